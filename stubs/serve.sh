#!/usr/bin/env bash
# Stand-in for the app's server: serves the files of stubs/ at http://localhost:8080/, MXUtils' default.
cd "$(dirname "$0")" && exec python3 -m http.server 8080 --bind 127.0.0.1
