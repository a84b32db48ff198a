package com.norvevo.uct.common.filter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;

/**
 * Stand-in for the user centre's base sign-in filter: the system code and its white list.
 */
@SuppressWarnings("rawtypes")
public abstract class UctSupperFilter implements Filter {
	protected String sysCode;
	protected Map whiteMap = new HashMap();
}
