/*
 * Permissive base adapter whose before and after phases do nothing and return true, so a subclass
 * only has to implement preHandle and is never blocked in the other phases.
 */
package com.norvevo.portal.common.connector;

import com.norvevo.api.vo.ParamsVo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HandlerInterceptorAdapter implements InterceptorAdapter {
    protected Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
        return true;
    }

    @Override
    public boolean afterHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
        return true;
    }


}
