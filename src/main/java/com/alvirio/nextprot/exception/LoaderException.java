/*
 * Unchecked loading failure that carries a message, a cause or both.
 */
package com.alvirio.nextprot.exception;

/**
 * Unchecked failure while loading data.
 */
public class LoaderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LoaderException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, or null when the cause is null.
	 */
	public LoaderException(Throwable cause) {
		super(cause);
	}

	public LoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
