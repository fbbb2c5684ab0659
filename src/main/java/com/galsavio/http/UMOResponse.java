package com.galsavio.http;

/*
 * TEMPORARY stand-in committed on branch `app` only so that this branch compiles on its own
 * (UMOHttpTask needs it). Drop it in favour of the real class when merging.
 */
public class UMOResponse {
	private boolean success;
	private String body;
	private String errorCode;
	private String errorMsg;
	private boolean isStateError;

	public UMOResponse(boolean success, String body, String errorCode, String errorMsg,
			boolean isStateError) {
		this.success = success;
		this.body = body;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.isStateError = isStateError;
	}
}
