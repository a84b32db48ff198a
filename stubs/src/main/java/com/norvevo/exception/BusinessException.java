package com.norvevo.exception;

/**
 * Stand-in for the maker's BusinessException: an unchecked exception carrying a message for the user.
 */
public class BusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}
}
