/*
 * Base adapter whose preHandle logs a warning asking subclasses to implement it and returns false.
 * A subclass that keeps this default fails the center phase in AdapterFactory. beforePreHandle and
 * afterHandle stay abstract.
 */
package com.norvevo.portal.common.connector;

import com.norvevo.api.vo.ParamsVo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AfterlerInterceptorAdapter implements InterceptorAdapter {
  protected Logger log = LoggerFactory.getLogger(getClass());

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
    log.warn("请自行在子类中实现次方法[boolean preHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param)]");
    return false;
  }

}
