package com.norvevo.website.entity;

/**
 * Stand-in for the content service's manuscript with its content (a Manuscript).
 */
public class ManuscriptVo extends Manuscript {
	private static final long serialVersionUID = 1L;
}
