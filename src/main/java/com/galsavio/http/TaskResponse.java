/*
 * Wraps the Apache HttpResponse of one request unchanged and hands it back through getResponse.
 */
package com.galsavio.http;

import org.apache.http.HttpResponse;

/**
 * The response of one TaskRequest.
 */
public class TaskResponse {

	private HttpResponse response;

	public TaskResponse(HttpResponse response) {
		this.response = response;
	}

	public HttpResponse getResponse() {
		return response;
	}
}
