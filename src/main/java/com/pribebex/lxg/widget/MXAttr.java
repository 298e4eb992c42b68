/*
 * Wraps the parsed attribute JSON as a JSONObject so the layout code can read named attributes.
 * Each string getter returns null for an absent key, and isRel returns false when rel is absent.
 */
package com.pribebex.lxg.widget;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A layout node's attributes, written as JSON, e.g. {tag:'text',field:'title'}.
 */
public class MXAttr extends JSONObject{

	public MXAttr(String json) {
		super(JSON.parseObject(json));
	}

	public String getTag() {
		return getString("tag");
	}

	public boolean isRel() {
		return getBooleanValue("rel");
	}

	public String getField() {
		return getString("field");
	}

	public String getCount_path() {
		return getString("count_path");
	}

	public String getData_src() {
		return getString("data_src");
	}

	public String getOnclick() {
		return getString("onclick");
	}

	public String getOnload_success() {
		return getString("onload_success");
	}
}
