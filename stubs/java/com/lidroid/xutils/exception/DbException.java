/*
 * Replacement for xUtils 2 (not served by any registry): a failed database operation.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException() {
	}

	public DbException(String message) {
		super(message);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
