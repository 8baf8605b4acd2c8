/*
 * Unchecked message-only exception that the service implementations return as a Mono error when
 * setup fails synchronously.
 */
package com.lanrizo.exception;

public class InternalErrorException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public InternalErrorException(String message) {
        super(message);
    }
}
