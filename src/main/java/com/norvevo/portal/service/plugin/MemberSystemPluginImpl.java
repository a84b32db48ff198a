/*
 * Handles member operations for the portal. doInvoke copies the string params into an
 * Object-valued map and adds the current user's userId when someone is logged in. It then sends
 * the doCode to one of four calls on the remote "memberService", using the "member" RPC settings.
 * An unrecognised doCode returns null. memberSave also copies the saved member's id, name and
 * mobile into the session's login user.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.DateUtils;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnntationBean(name = "member")
public class MemberSystemPluginImpl implements PortalPlugin{
	private Logger log = LoggerFactory.getLogger(MemberSystemPluginImpl.class);

	@Override
	public Object doInvoke(HttpServletRequest request, HttpServletResponse response, Map<String, String> params){
		String dotype = params.get("doCode");
		ResultMsg msg = null;
		
		// userId is added to this copy, so the caller's params map stays unchanged.
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.putAll(params);
		
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		
		if (loginUser != null) {
			paramsMap.put("userId", loginUser.getUserId());
		}
		
		if ("memberSave".equals(dotype)) {
			return this.memberSave(request, paramsMap);
		}else if ("memberInfo".equals(dotype)){
			return this.memberInfo(request, paramsMap);
		}else if ("memberList".equals(dotype)){
			return this.memberList(request, paramsMap);
		}else if ("memberDel".equals(dotype)){
			return this.memberDel(request, paramsMap);
		}
		return msg;
	}
	
	private ResultMsg memberSave(HttpServletRequest request, Map<String, Object> params){
		ResultMsg msg = new ResultMsg("F", "操作失败！");
		params.put("createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
		ResultEntity entity = LoadRpcService.service().doServiceClient("memberService", "memberSave", params, PortalPubFactory.getInstance().getRpcInfo("member"));
		// Success needs the result string "true" and a non-null entity; the entity's string form
		// is taken as the new member id.
		if ("true".equals(entity.getResult()) && null != entity.getEntity()) {
			msg = new ResultMsg("T", entity.getMessage());
			LoginUser loginUser = (LoginUser)request.getSession().getAttribute("loginUser");
			// Manager sessions are left as they are. For other users, memberCname is required,
			// because toString is called on it directly, and mobile is copied only when given.
			if (null != loginUser && !"manager".equals(loginUser.getUserType())) {
				String memberId = entity.getEntity().toString();
				User user = loginUser.getUser();
				user.setBjcaUserid(memberId);
				user.setUserCname(params.get("memberCname").toString());
				if (!Validator.isEmpty(params.get("mobile"))) {//会员信息中有电话，则同步到uct中的用户信息
					user.setMobile(params.get("mobile").toString());
				}
				loginUser.setUser(user);
				// The login user is stored again so the session holds the updated object.
				request.getSession().setAttribute("loginUser", loginUser);
			}
		}else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}
	
	private Object memberInfo(HttpServletRequest request, Map<String, Object> params){
		return LoadRpcService.service().doServiceClient("memberService", "memberInfo", params, PortalPubFactory.getInstance().getRpcInfo("member"));
	}
	
	private Object memberList(HttpServletRequest request, Map<String, Object> params){
		return LoadRpcService.service().doServiceClient("memberService", "memberList", params, PortalPubFactory.getInstance().getRpcInfo("member"));
	}
	
	private ResultMsg memberDel(HttpServletRequest request, Map<String, Object> params){
		// The result is "T" only when the remote result is "true" and the entity is non-empty.
		// When the result is not "true", the generic failure text is returned instead of the
		// remote message.
		ResultMsg msg = new ResultMsg("F", "操作失败！");
		ResultEntity entity = LoadRpcService.service().doServiceClient("memberService", "memberDel", params, PortalPubFactory.getInstance().getRpcInfo("member"));
		if ("true".equals(entity.getResult())) {
			if (!ToolsUtil.isEmpty(entity.getEntity())) {
				msg = new ResultMsg("T", entity.getMessage());
			}else {
				msg = new ResultMsg("F", entity.getMessage());
			}
		}
		return msg;
	}
}
