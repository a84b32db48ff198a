package com.norvevo.tools;

import java.util.HashMap;

/**
 * Stand-in for the maker's DataMap: a row of the backend, a map of column names to values.
 */
public class DataMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public DataMap() {
		super();
	}
}
