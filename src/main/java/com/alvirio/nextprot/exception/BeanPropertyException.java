package com.alvirio.nextprot.exception;

/**
 * Unchecked failure to read or write a bean property by reflection.
 */
public class BeanPropertyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BeanPropertyException(String message) {
		super(message);
	}

	public BeanPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
