/*
 * Loads one record for the proId request parameter through the "proEntity" RPC and exposes it to
 * the tag body as the "trpPro" request attribute.
 */
package com.norvevo.portal.tags;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class ProInfoTag extends TagSupport {

    @SuppressWarnings("unchecked")
    @Override
    public int doStartTag() throws JspException {
        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            ResultEntity entity = null;
            Map<String, Object> params = new HashMap<String, Object>();
            String proId = request.getParameter("proId");
            // Without a proId no call is made, and the body still renders, just without trpPro.
            if(proId != null && !"".equals(proId)){
                params.put("proId", proId);
                String sysPass = ConfigUtil.getInstance().interfacePass();
                params.put("sysPass", sysPass);
                entity = LoadRpcService.service().doServiceClient("nytService", "proEntity", params, PortalPubFactory.getInstance().getRpcInfo("net"));
                // The map is stored only when the call reports the result "true" and carries an
                // entity; otherwise the body renders without it. If the call returns null,
                // getResult throws, and the catch skips the body.
                if("true".equals(entity.getResult()) && null != entity.getEntity()){
                    Map<String, Object> resMap = (Map<String, Object>) entity.getEntity();
                    request.setAttribute("trpPro", resMap);
                }
            }
            return Tag.EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Tag.SKIP_BODY;
    }

}
