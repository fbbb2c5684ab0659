package com.galsavio.http;

/**
 * What UMOHttpTask posts to its Handler: success is false when no response was read; body,
 * errorCode and errorMsg may be null; isStateError is true for a status other than 200, 400
 * and 500.
 */
public class UMOResponse {

	public final boolean success;
	public final String body;
	public final String errorCode;
	public final String errorMsg;
	public final boolean isStateError;

	public UMOResponse(boolean success, String body, String errorCode, String errorMsg,
			boolean isStateError) {
		this.success = success;
		this.body = body;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.isStateError = isStateError;
	}
}
