package com.alvirio.nextprot.exception;

/**
 * Unchecked failure of the semantic text analysis.
 */
public class TextAnalysisException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TextAnalysisException(String message) {
		super(message);
	}
}
