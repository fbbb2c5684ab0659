/*
 * Groups three things into one value handed to a task's execute: the client, the request to run on
 * it, and a type label, which UMOHttpService sets to "GET" or "POST". All three fields can still
 * be set after construction, and none is checked for null.
 */
package com.galsavio.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public class TaskRequest {
	private HttpClient client;
	private HttpRequestBase request;
	private String type;

	public HttpClient getClient() {
		return client;
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}

	public HttpRequestBase getRequest() {
		return request;
	}

	public void setRequest(HttpRequestBase request) {
		this.request = request;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public TaskRequest(HttpClient client, HttpRequestBase request, String type) {
		super();
		this.client = client;
		this.request = request;
		this.type = type;
	}

}
