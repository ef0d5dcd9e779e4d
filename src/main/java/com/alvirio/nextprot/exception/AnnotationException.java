package com.alvirio.nextprot.exception;

/**
 * Unchecked failure while building an annotation, e.g. an unknown feature type.
 */
public class AnnotationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AnnotationException(String message) {
		super(message);
	}
}
