/*
 * Helpers for the view tree: join relative urls to serverUrl, read the text inside [http], [json]
 * and [field] tags, walk slash paths through parsed JSON, fill row fields into a clause, and store
 * answers in mx_cache.
 */
package com.pribebex.lxg.utils;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.lxg.db.MXDBHelper;
import com.pribebex.lxg.widget.MXAbsListView;
import com.pribebex.lxg.widget.MXView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MXUtils {

	// The app's server, that relative urls are joined to
	public static String serverUrl = "http://localhost:8080/";
	private static final Pattern FIELD = Pattern.compile("\\[field\\](.*?)\\[/field\\]");

	public static String getHttpUrl(String url) {
		// Only http and https prefixes count as absolute; 'b.png' becomes serverUrl followed by
		// b.png.
		if(url.startsWith("http://") || url.startsWith("https://")){
			return url;
		}
		return serverUrl + url;
	}

	// The text between [tag] and [/tag], or null
	private static String getTagged(String src, String tag) {
		int start = src.indexOf("[" + tag + "]");
		int end = src.indexOf("[/" + tag + "]");
		if(start < 0 || end < start){
			return null;
		}
		// Adding 2 skips the brackets: for "[http]{url:'a'}[/http]", start is 0, so the text
		// begins at index 6. A missing tag, or a closing tag before the opening one, gives null.
		return src.substring(start + tag.length() + 2, end);
	}

	public static boolean isHttpJson(String src) {
		return getTagged(src, "http") != null;
	}

	public static String getHttpJson(String src) {
		return getTagged(src, "http");
	}

	public static boolean isJson(String src) {
		return getTagged(src, "json") != null;
	}

	public static String getJson(String src) {
		return getTagged(src, "json");
	}

	// Follows a path such as data/content/1/title through objects and arrays
	public static Object getObjectFromJson(JSONObject json, String path) {
		Object obj = json;
		for(String key : path.split("/")){
			if(obj instanceof JSONObject){
				obj = ((JSONObject) obj).get(key);
			}else if(obj instanceof JSONArray && key.matches("\\d+") && Integer.parseInt(key) < ((JSONArray) obj).size()){
				obj = ((JSONArray) obj).get(Integer.parseInt(key));
			}else{
				return null;
			}
		}
		return obj;
	}

	public static String getStringFromJson(JSONObject json, String path) {
		Object obj = json == null ? null : getObjectFromJson(json, path);
		return obj == null ? null : obj.toString();
	}

	// Replaces each [field]name[/field] with name's value in the row that the view shows
	public static String parseClause(MXView view, JSONObject json, String clause) {
		MXView list = view;
		// The view must lie inside an MXAbsListView; the walk climbs parents until it reaches one,
		// whose count_path says where the rows are.
		while(!(list instanceof MXAbsListView)){
			list = list.getMXParent();
		}
		String path = list.getAttr().getCount_path();
		if(TextUtils.isEmpty(path)){
			path = "data/content";
		}
		Matcher matcher = FIELD.matcher(clause);
		StringBuffer text = new StringBuffer();
		while(matcher.find()){
			// position comes from the view or its nearest ancestor; with position 1,
			// [field]title[/field] reads data/content/1/title.
			String value = getStringFromJson(json, path + "/" + view.get("position") + "/" + matcher.group(1));
			// quoteReplacement keeps $ and backslashes in values literal, and a missing field
			// becomes an empty string.
			matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(text);
		return text.toString();
	}

	public static void updateCache(String url, String content) {
		ContentValues values = new ContentValues();
		values.put("key", url);
		values.put("value", content);
		// replace overwrites any row with the same key, so each url keeps only its latest answer.
		MXDBHelper.getInstance().getWritableDatabase().replace("mx_cache", null, values);
	}
}
