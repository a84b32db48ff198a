/*
 * Looks up a portal member over RPC when a JSP tag starts and hands the result to the page. The id
 * comes from the session's loginUser unless a manager supplies a memberId parameter. On success
 * the tag sets three request attributes: the Member, its role list, and a JSON string that
 * combines both. The tag body is shown in every case except a thrown exception.
 */
package com.norvevo.portal.tags;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.member.entity.Member;
import com.norvevo.member.entity.MemberRole;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MemberTag extends TagSupport {

    public int doStartTag() throws JspException {
        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            ResultEntity entity = null;
            Map<String, Object> params = new HashMap<String, Object>();
            String memberId=request.getParameter("memberId");
            LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
            //外部统一取个人信息时没有传入memberId；他人的会员信息只给管理员(manager)看，其他人取自己的
            if(memberId == null || "".equals(memberId) || loginUser == null || !"manager".equals(loginUser.getUserType())){
                // With no session user there is no id to look up, so no attributes are set but the
                // body still renders.
                if(loginUser == null){
                    return TagSupport.EVAL_BODY_INCLUDE;
                }
                params.put("memberId", loginUser.getUserId());
            }else{
                params.put("memberId", memberId);
            }
            // The configured interface pass travels as sysPass next to the id in the RPC call.
            String sysPass = ConfigUtil.getInstance().interfacePass();
            params.put("sysPass",  sysPass);
            entity = LoadRpcService.service().doServiceClient("memberService", "memberEntity", params, PortalPubFactory.getInstance().getRpcInfo("member"));
            // Attributes are set only for a "true" result with a non-null entity; otherwise the
            // body renders without member, memberRoles or memberJson.
            if ("true".equals(entity.getResult()) && null != entity.getEntity()) {
                Map<String, Object> resMap = (Map<String, Object>) entity.getEntity();
                Member member = (Member) resMap.get("member");
                List<MemberRole> memberRoles = (List<MemberRole>) resMap.get("memberRoles");
                request.setAttribute("member", member);
                request.setAttribute("memberRoles",memberRoles );
                // memberJson has the shape {"data": member object, "rolesData": roles array},
                // built by json-lib from the bean properties.
                JSONObject jvo = new JSONObject();
                jvo.put("data",JSONObject.fromObject(member));
                jvo.put("rolesData",JSONArray.fromObject(memberRoles));
                request.setAttribute("memberJson", jvo.toString());
            }

        } catch (Exception e) {
            // Any failure, including the casts of the RPC payload, is printed and the body is
            // skipped.
            e.printStackTrace();
            return TagSupport.SKIP_BODY;
        }
        return TagSupport.EVAL_BODY_INCLUDE;
    }
}
