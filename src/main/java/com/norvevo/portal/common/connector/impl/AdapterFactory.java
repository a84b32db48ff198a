/*
 * Runs a comma-separated chain of interceptor adapters over one request's parameters. The three
 * public methods pick the phase (before, center or after). getRequestParam calls that phase on
 * each adapter in list order, and all of them share one ParamsVo, so later adapters see what
 * earlier ones wrote. Failures are never thrown to the caller; instead the returned map carries
 * the message under execptionMsg.
 */
package com.norvevo.portal.common.connector.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.exception.BusinessException;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.InterceptorAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdapterFactory {
    private static AdapterFactory instance;

    private Map<String,InterceptorAdapter> adapters = new HashMap<String,InterceptorAdapter>();

    private AdapterFactory() {
        this.adapters.put("createInfo",new SetCreateInfoAdapterImpl());
        this.adapters.put("setReqParam",new SetReqParamAdapterImpl());
    }

    public static AdapterFactory getInstance() {
        if(null == instance) {
            instance = new AdapterFactory();
        }
        return instance;
    }

    /**
     * Looks the adapter up by key in BeanFactory's object registry. A key that was never
     * registered yields null, and the call made on it in getRequestParam then lands in the catch
     * block.
     */
    public InterceptorAdapter getAdapter(String key) {
        return (InterceptorAdapter) BeanFactory.getInstance().getBeans(key);
    }
    
    public Map getReqParamForBefor(String keys,Map param,HttpServletRequest request,HttpServletResponse response) {
    	return getRequestParam("before",keys,param, request, response);
    }
    
   public Map getReqParamForAfter(String keys,Map param,HttpServletRequest request,HttpServletResponse response) {
	   return getRequestParam("after",keys,param, request, response);
    }
    
   public Map getReqParam(String keys,Map param,HttpServletRequest request,HttpServletResponse response) {
	   return getRequestParam("center",keys,param, request, response);
   }
    
    private Map getRequestParam(String methodType,String keys,Map param,HttpServletRequest request,HttpServletResponse response) {
    	ParamsVo vo = new ParamsVo();
    	try {
    		//请求参数认证
    		String[] key = keys.split(",");
    		vo.setParams(param);
    		for(int i=0;i<key.length;i++) {
    			boolean pass = true;
    			// A methodType other than the three literals leaves pass true, so no adapter is
    			// called and the map comes back unchanged.
    			if("before".equals(methodType)) {
    				pass = this.getAdapter(key[i]).beforePreHandle(request, response, vo);
    			}else if("center".equals(methodType)) {
    				//请求参数认证
    				pass = this.getAdapter(key[i]).preHandle(request, response, vo);
    			}else if("after".equals(methodType)) {
    				pass = this.getAdapter(key[i]).afterHandle(request, response, vo);
    			}
    			// Example: with keys "createInfo,setReqParam" in the before phase, if setReqParam
    			// returns false this exception names that key and no later key is tried.
    			if(!pass) {
    				throw new BusinessException("请求参数验证未通过【"+key[i]+"】");
    			}
    		}
    		return vo.getParams();
		} catch (Exception e) {
			// Callers must check for this entry, because the returned map otherwise looks like a
			// normal result and still holds whatever earlier adapters added.
			vo.setParams("execptionMsg", e.getMessage());
			return vo.getParams();
		}
    }
}
