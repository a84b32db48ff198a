/*
 * Contract for a pluggable handler that takes the servlet request, response and string parameters
 * and returns any result object.
 */
package com.norvevo.portal.common;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PortalPlugin {
  public Object doInvoke(HttpServletRequest request, HttpServletResponse response, Map<String, String> params);
}
