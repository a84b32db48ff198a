/*
 * Before-phase adapter that fills audit fields for each insert or update model named in
 * modelTypes, then records the caller's IP and operator. Each comma-separated entry with an i_ or
 * ib_ prefix gets a creation time and a delete status. When a user is logged in, it also gets the
 * creator, organisation and department. Entries with u_ or ub_ get the modifier and modification
 * time. Values the request already supplied are kept. It always returns true, so it never stops
 * the adapter chain.
 */
package com.norvevo.portal.common.connector.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.connector.BeforlerInterceptorAdapter;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@AnntationBean(name="createInfo")
public class SetCreateInfoAdapterImpl extends BeforlerInterceptorAdapter {

    @Override
    public boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
        Map<String, Object> resultMap = param.getParams();
        // A missing modelTypes becomes the text "null", which matches no prefix, so only the IP
        // and operator entries are added.
        String modelTypes = String.valueOf(resultMap.get("modelTypes"));
        LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
        String[] str = modelTypes.split(",");
        for (int i=0;i<str.length;i++) {
            if((str[i].startsWith("i_") || str[i].startsWith("u_")) || str[i].startsWith("ib_") || str[i].startsWith("ub_")){
                // Stripping the prefix gives the key stem, so "i_dept" becomes "dept". For
                // three-letter prefixes the next line strips again, so "ub_dept" also becomes
                // "dept".
                String prefix = str[i].substring(2);
                if(str[i].startsWith("ib_") || str[i].startsWith("ub_")){
                    prefix = str[i].substring(3);
                }
                if((str[i].startsWith("i_") || str[i].startsWith("ib_"))){
                    if (ToolsUtil.isNull(String.valueOf(resultMap.get(prefix + ".createTime")))) {
                        resultMap.put(prefix + ".createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
                    }

                    if (ToolsUtil.isNull(String.valueOf(resultMap.get(prefix + ".delStatus")))) {
                        // The uctUser model gets the delete status "0", and every other model gets
                        // "F".
                        if("uctUser".equals(prefix)){
                            resultMap.put(prefix + ".delStatus", "0");
                        }else{
                            resultMap.put(prefix + ".delStatus", "F");
                        }
                    }

                    // Organisation and department are filled only inside this branch. A request
                    // that already names its creator therefore keeps whatever orgId and deptId it
                    // sent.
                    if (ToolsUtil.isNull(String.valueOf(resultMap.get(prefix + ".createUser"))) && null != loginUser) {
                        resultMap.put(prefix + ".createUser", loginUser.getUserEname());
                        if (StrUtil.isNull(String.valueOf(resultMap.get(prefix + ".orgId")))) {
                            resultMap.put(prefix + ".orgId", loginUser.getOrgId());
                        }
                        if (StrUtil.isNull(String.valueOf(resultMap.get(prefix + ".deptId")))) {
                            resultMap.put(prefix + ".deptId", loginUser.getDeptId());
                        }
                    }
                }else{
                    // An update entry with no logged-in user still gets a modification time, but
                    // no modifier.
                    if (ToolsUtil.isNull(String.valueOf(resultMap.get(prefix + ".modifyUser"))) && null != loginUser) {
                        resultMap.put(prefix + ".modifyUser", loginUser.getUserEname());
                    }
                    if (ToolsUtil.isNull(String.valueOf(resultMap.get(prefix + ".modifyTime")))) {
                        resultMap.put(prefix + ".modifyTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
                    }
                }
            }
        }
        // The IP entry is written on every call, and the operator entry only when a user is logged
        // in.
        resultMap.put("logReqIp",RequestTools.getIp(request));
        if(null != loginUser){
            resultMap.put("logOperatorUser",loginUser.getUserEname());
        }
        param.setParams(resultMap);
        return true;
    }

    /**
     * Takes the first value that is non-empty and not "unknown" from x-forwarded-for,
     * Proxy-Client-IP and WL-Proxy-Client-IP, in that order, falling back to the remote address.
     * The result is cut to 32 characters. Any exception leaves the last value read.
     */
    private String getUserIp(HttpServletRequest request) {
        String ip = "";
        try {
            ip = request.getHeader("x-forwarded-for");
            if (ToolsUtil.isNull(ip) || "unknown".equalsIgnoreCase(ip)) {
                ip = request.getHeader("Proxy-Client-IP");
            }
            if (ToolsUtil.isNull(ip) || "unknown".equalsIgnoreCase(ip)) {
                ip = request.getHeader("WL-Proxy-Client-IP");
            }
            if (ToolsUtil.isNull(ip) || "unknown".equalsIgnoreCase(ip)) {
                ip = request.getRemoteAddr();
            }
            if(ToolsUtil.isNotNull(ip) && ip.length() > 32){
                ip = ip.substring(0,32);
            }
        }catch(Exception e){}
        return ip;
    }

}
