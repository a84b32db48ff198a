/*
 * Makes beforePreHandle warn and return false as well, so with the inherited defaults all three
 * phases reject unless a subclass overrides the ones it uses.
 */
package com.norvevo.portal.common.connector;

import com.norvevo.api.vo.ParamsVo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SuperInterceptorAdapter extends  BeforlerInterceptorAdapter {

    @Override
    public boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
        log.warn("请自行在子类中实现次方法[boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param)]");
        return false;
    }
}
