/*
 * Three-phase check run on a shared ParamsVo: AdapterFactory calls one of these methods for each
 * adapter key, and a false return stops the chain.
 */
package com.norvevo.portal.common.connector;

import com.norvevo.api.vo.ParamsVo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface InterceptorAdapter {
	
	boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param);
  
    boolean preHandle(HttpServletRequest request, HttpServletResponse response,ParamsVo param);
    
    boolean afterHandle(HttpServletRequest request, HttpServletResponse response,ParamsVo param);
}
