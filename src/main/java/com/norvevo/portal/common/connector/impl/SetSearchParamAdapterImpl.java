/*
 * Before-phase adapter that adds organisation and department filters for search models and always
 * returns true.
 */
package com.norvevo.portal.common.connector.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.connector.BeforlerInterceptorAdapter;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@AnntationBean(name="setSearchParam")
public class SetSearchParamAdapterImpl extends BeforlerInterceptorAdapter {

    @Override
    public boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
        Map<String, String> resultMap = param.getParams();
        String modelTypes = String.valueOf(resultMap.get("modelTypes"));
        LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
        String[] str = modelTypes.split(",");
        // Only the start of the whole string is tested. So in "s_a,u_b" the second entry also has
        // its first two characters stripped and gets filters under "b".
        if(modelTypes.startsWith("s_")) {
            for (int i = 0; i < str.length; i++) {
                String prefix = str[i].substring(2);
                // The else-if chain fills at most one filter per entry: the first empty one of
                // wi_orgId, w_orgId, wi_deptId and w_deptId. So w_orgId is set only when wi_orgId
                // was already given.
                if (StrUtil.isNull(resultMap.get(prefix + ".wi_orgId"))) {
                    // The organisation and department lists are built by appending the user's own
                    // id directly to their data ids.
                    resultMap.put(prefix + ".wi_orgId", loginUser.getDataOrgIds() + loginUser.getOrgId());
                }else if (StrUtil.isNull(resultMap.get(prefix + ".w_orgId"))) {
                    resultMap.put(prefix + ".w_orgId", loginUser.getOrgId());
                }else if (StrUtil.isNull(resultMap.get(prefix + ".wi_deptId"))) {
                    resultMap.put(prefix + ".wi_deptId", loginUser.getDataDeptIds() + loginUser.getDeptId());
                }else if (StrUtil.isNull(resultMap.get(prefix + ".w_deptId"))) {
                    resultMap.put(prefix + ".w_deptId", loginUser.getDeptId());
                }
            }
        }
        param.setParams(resultMap);
        return true;
    }

}
