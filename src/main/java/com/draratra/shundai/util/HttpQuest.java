/*
 * Static wrapper around one shared AsyncHttpClient that sends GET requests to whatever the static
 * url field holds at call time, so callers set url before each call.
 */
package com.draratra.shundai.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络接口
 * 
 */
public class HttpQuest {

	private static AsyncHttpClient client = new AsyncHttpClient();
	public static String url;

	public static void doGet(ResponseHandlerInterface resphand) {
		// Null params means the request goes to url with no added query string.
		client.get(url, null, resphand);

	}

	public static void doGet(RequestParams params,
			ResponseHandlerInterface resphand) {
		client.get(url, params, resphand);
	}

}
