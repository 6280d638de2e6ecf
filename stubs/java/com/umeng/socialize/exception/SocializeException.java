/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * a failed call.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}
