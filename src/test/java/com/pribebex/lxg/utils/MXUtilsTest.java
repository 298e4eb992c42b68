/*
 * Checks the JSON path walk, where a too-large index, a non-numeric step into an array, a step
 * past a string, or a null object each give null. Also checks that absolute urls pass through
 * getHttpUrl unchanged.
 */
package com.pribebex.lxg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MXUtilsTest {

	@Test
	public void pathsThatLeadNowhereGiveNull() {
		JSONObject json = JSON.parseObject("{data:{content:[{title:'a'}]}}");
		assertEquals("a", MXUtils.getStringFromJson(json, "data/content/0/title"));
		assertNull(MXUtils.getObjectFromJson(json, "data/content/1"));
		assertNull(MXUtils.getObjectFromJson(json, "data/content/first"));
		assertNull(MXUtils.getObjectFromJson(json, "data/content/0/title/more"));
		assertNull(MXUtils.getStringFromJson(null, "data"));
	}

	@Test
	public void absoluteUrlsStayAsTheyAre() {
		assertEquals("https://example.org/a.png", MXUtils.getHttpUrl("https://example.org/a.png"));
	}
}
