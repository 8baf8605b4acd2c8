/*
 * JSON body of every error answer built by GlobalExceptionHandler.
 */
package com.lanrizo.exception;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ErrorDetails {

	private Date timestamp;
	private String message;
	private String details;
}
