/*
 * Static factories that build Apache HttpClient POST and GET requests for a URL.
 */
package com.ralrero.pricticeteach.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 说明：创建请求对象
 *
 */
public class Method {

	public static HttpPost post(String url) {
		return new HttpPost(url);
	}

	public static HttpGet get(String url) {
		return new HttpGet(url);
	}

}
