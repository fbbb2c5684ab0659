package com.galsavio.http;

import org.apache.http.HttpResponse;

/*
 * TEMPORARY stand-in committed on branch `app` only so that this branch compiles on its own
 * (UMOHttpTask and UMOImageTask need it). Drop it in favour of the real class when merging.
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
