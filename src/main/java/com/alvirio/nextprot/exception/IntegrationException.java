package com.alvirio.nextprot.exception;

/**
 * Unchecked failure of the annotation integration (annotations in a state the integration forbids).
 */
public class IntegrationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IntegrationException(String message) {
		super(message);
	}
}
