/*
 * Unchecked message-only exception that GlobalExceptionHandler answers with HTTP 401 Unauthorized.
 */
package com.lanrizo.exception;

public class GeneratingJwtException extends RuntimeException {

	 	private static final long serialVersionUID = 1L;
	 
	    public GeneratingJwtException(String message) {
	        super(message);
	    }
	}
