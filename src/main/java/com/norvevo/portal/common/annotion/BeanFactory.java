/*
 * Process-wide registry of two keyed maps, one of plain objects and one of servlet handlers. The
 * single instance is created on the first getInstance call. Each setter keeps the first value
 * stored under a key and ignores later ones, so registration order decides which object wins.
 * AdapterFactory resolves its interceptor adapters by key from the object map.
 */
package com.norvevo.portal.common.annotion;

import com.norvevo.portal.common.restfull.ResultFullServletSupper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BeanFactory {

    private static BeanFactory instance;
    
    private Map<String,Object> beans = new HashMap<String,Object>();
    
    /**
     * A linked map, so iterating getServlets() yields the handlers in registration order.
     */
    private Map<String,ResultFullServletSupper> servlets = new LinkedHashMap<String,ResultFullServletSupper>();
    
    private BeanFactory() {}

    public static BeanFactory getInstance() {
        if(null == instance) {
            instance = new BeanFactory();
        }
        return instance;
    }

    public Object getBeans(String key) {
        return beans.get(key);
    }

    public void setBeans(String key,Object value) {
        if(!this.beans.containsKey(key)) {
            this.beans.put(key,value);
        }
    }

    /**
     * Returns the field itself, so callers that add or remove entries change the registry
     * directly.
     */
    public Map<String, ResultFullServletSupper> getServlets() {
        return servlets;
    }


    public ResultFullServletSupper getServlets(String key) {
        return servlets.get(key);
    }

    public void setServlets(String key, ResultFullServletSupper value) {
        if(!this.servlets.containsKey(key)) {
            this.servlets.put(key,value);
        }
    }

    public void checkSysFlag() {
    	
    }
}
