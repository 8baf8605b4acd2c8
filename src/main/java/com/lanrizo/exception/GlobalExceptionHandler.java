/*
 * Maps exceptions escaping WebFlux controllers to an ErrorDetails body holding the current time,
 * the exception message and the request URI.
 */
package com.lanrizo.exception;

import java.util.Date;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class GlobalExceptionHandler {

	/**
	 * Spring picks this more specific handler over the Exception one, so JWT generation failures
	 * answer 401 instead of 500.
	 */
	@ExceptionHandler(GeneratingJwtException.class)
    public ResponseEntity<?> handleGeneratingJwtException(GeneratingJwtException ex, ServerHttpRequest request) {
	ErrorDetails errorDetails = new ErrorDetails(new Date(), ex.getMessage(), request.getURI().toString());
	return new ResponseEntity<>(errorDetails, HttpStatus.UNAUTHORIZED);
    }
    
    /**
     * Catch-all: every other exception, including ExternalApiCallException and
     * InternalErrorException, answers 500 with the same body shape.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<?> handleGlobalException(Exception ex, ServerHttpRequest request) {
	ErrorDetails errorDetails = new ErrorDetails(new Date(), ex.getMessage(), request.getURI().toString());
	return new ResponseEntity<>(errorDetails, HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
