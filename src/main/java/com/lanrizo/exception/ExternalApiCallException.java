/*
 * Unchecked message-only exception that ApiServiceImpl throws when a Salesforce call or response
 * mapping fails.
 */
package com.lanrizo.exception;

public class ExternalApiCallException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public ExternalApiCallException(String message) {
        super(message);
    }
}
