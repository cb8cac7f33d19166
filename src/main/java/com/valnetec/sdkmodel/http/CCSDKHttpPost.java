/*
 * Holds the URL, encoded body and content type of one POST for CCSDKHttpEnginer, which reads the
 * package-private fields.
 */
package com.valnetec.sdkmodel.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 一个 POST 请求：JSON 或表单内容
 */
public class CCSDKHttpPost {
	final String url;
	final String body;
	final String contentType;

	public CCSDKHttpPost(String url, JSONObject data) {
		this.url = url;
		this.body = data.toString();
		this.contentType = "application/json; charset=utf-8";
	}

	public CCSDKHttpPost(String url, List<NameValuePair> data) {
		this.url = url;
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : data) {
				// Pairs are joined with "&" and both sides URL-encoded; e.g. ("a","x y") and
				// ("b",null) give "a=x+y&b=".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.body = sb.toString();
		this.contentType = "application/x-www-form-urlencoded; charset=utf-8";
	}
}
