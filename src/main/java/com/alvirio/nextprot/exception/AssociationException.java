package com.alvirio.nextprot.exception;

/**
 * Unchecked failure to build or resolve an association between beans.
 */
public class AssociationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AssociationException() {
		super();
	}

	public AssociationException(String message) {
		super(message);
	}

	public AssociationException(Throwable cause) {
		super(cause);
	}
}
