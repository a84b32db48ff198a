/*
 * Lazily created singleton holding the WeiXinTools instance and a map of BaseService objects. init
 * reads the configured value of each msgKey entry as a class name, creates it by reflection and
 * registers it under that key, where getBeans later finds it.
 */
package com.norvevo.portal.weixin.core.common;

import com.norvevo.portal.common.util.WeiXinTools;
import com.norvevo.tools.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

public class LoadService {
    private Map<String, BaseService> beans = new HashMap<String, BaseService>();
    private Map<String, String> msgKey = new HashMap<String, String>();
    private static LoadService instance;
    private WeiXinTools tools;

    private LoadService() {
        // Every key is flagged "0" and nothing shown changes the flags, so init processes all five
        // on each call.
        this.msgKey.put("service_text", "0");
        this.msgKey.put("service_news", "0");
        this.msgKey.put("service_pic", "0");
        this.msgKey.put("service_orther", "0");
        this.msgKey.put("service_event", "0");
        this.tools = new WeiXinTools();
    }

    public static synchronized LoadService getInstance() {
        if (null == instance) {
            instance = new LoadService();
        }
        return instance;
    }

    @SuppressWarnings("rawtypes")
    public void init() {
        for (String key : msgKey.keySet()) {
            if ("0".equals(msgKey.get(key))) {
                // The value must name a class with a public no-argument constructor that
                // implements BaseService; otherwise the exception, a failed cast included, is
                // printed and the key stays unregistered.
                String classurl = ConfigUtil.getInstance().findValueByKey(key).trim();
                try {
                    Class clazz = Class.forName(classurl);
                    getInstance().setBeans(key, (BaseService) clazz.newInstance());
                } catch (Exception e) {
                    System.out.println("注入接口" + key + ";className=" + classurl + "失败！");
                }
            }
        }
    }

    public WeiXinTools getTools() {
        return tools;
    }

    public void setTools(WeiXinTools tools) {
        this.tools = tools;
    }

    /**
     * Returns null for a key whose class failed to load.
     */
    public BaseService getBeans(String key) {
        return beans.get(key);
    }

    /**
     * Replaces the whole map, including services init has already registered.
     */
    public void setBeans(Map<String, BaseService> beans) {
        this.beans = beans;
    }

    /**
     * Keeps the first service stored under a key, so later init calls never replace it.
     */
    public void setBeans(String key, BaseService value) {
        if (null == this.beans.get(key)) {
            this.beans.put(key, value);
        }
    }
}
