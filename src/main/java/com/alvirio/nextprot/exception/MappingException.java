package com.alvirio.nextprot.exception;

/**
 * Unchecked failure while mapping sequences or positions.
 */
public class MappingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MappingException(String message) {
		super(message);
	}
}
