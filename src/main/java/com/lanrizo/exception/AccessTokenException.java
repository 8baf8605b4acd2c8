/*
 * Unchecked exception that carries only a message, with no chained cause.
 */
package com.lanrizo.exception;

public class AccessTokenException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public AccessTokenException(String message) {
        super(message);
    }
}
