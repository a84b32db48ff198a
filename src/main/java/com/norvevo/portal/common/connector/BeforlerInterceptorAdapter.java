/*
 * Keeps the inherited preHandle default and adds an afterHandle that warns and returns false,
 * leaving beforePreHandle as the only abstract phase. Subclasses that implement just that phase
 * pass it and fail the other two.
 */
package com.norvevo.portal.common.connector;

import com.norvevo.api.vo.ParamsVo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BeforlerInterceptorAdapter extends AfterlerInterceptorAdapter {
  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
    return super.preHandle(request, response, param);
  }

  @Override
  public boolean afterHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
    log.warn("请自行在子类中实现次方法[boolean afterHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param)]");
    return false;
  }
}
