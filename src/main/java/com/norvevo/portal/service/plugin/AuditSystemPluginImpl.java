/*
 * Portal plugin registered under "audit" that routes a request by its doCode to one of three calls
 * on the remote auditService, using the RPC settings the portal factory holds for "audit".
 * doInvoke copies the string parameters into an Object map that each handler passes on as the RPC
 * payload. Only auditSave reshapes the reply; the other two handlers return it as is.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.DateUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnntationBean(name = "audit")
public class AuditSystemPluginImpl implements PortalPlugin {
	private Logger log = LoggerFactory.getLogger(AuditSystemPluginImpl.class);

	@Override
	public Object doInvoke(HttpServletRequest request,HttpServletResponse response, Map<String, String> params) {
		String doCode = params.get("doCode");
		// Fallback reply for a missing or unknown doCode: result "F" with a generic failure
		// message.
		ResultEntity resultEntity = new ResultEntity();
		resultEntity.setResult("F");
		resultEntity.setMessage("执行失败！");
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.putAll(params);
		if ("auditSave".equals(doCode)) {
			return auditSave(request,paramsMap);

		} else if ("auditList".equals(doCode)) {
			return auditList(request,paramsMap);
		} else if ("auditInfo".equals(doCode)) {
			return auditInfo(request,paramsMap);
		}
		return resultEntity;
	}
	private ResultEntity auditSave(HttpServletRequest request,Map<String, Object> params){
		ResultEntity resultEntity = new ResultEntity();
		// The save payload is stamped with the portal's current time under createTime before the
		// call.
		params.put("createTime",DateUtils.Now.fmt_yyyyMMdd_HHmmss());
		ResultEntity entity=LoadRpcService.service().doServiceClient("auditService", "auditSave", params,PortalPubFactory.getInstance().getRpcInfo("audit"));
		// Success needs both the string "true" and a non-null entity, whose text becomes the
		// returned id. A "true" reply with no entity still yields "F".
		if ("true".equals(entity.getResult()) && null!=entity.getEntity()) {
			resultEntity.setResult("T");
			String id = entity.getEntity().toString();
			resultEntity.setEntity(id);
		} else {
			resultEntity.setResult("F");
		}
		// The remote message is passed through in both the success and the failure case.
		resultEntity.setMessage(entity.getMessage());
		return resultEntity;
	}
	
	private Object auditList(HttpServletRequest request,Map<String, Object> params){
		return LoadRpcService.service().doServiceClient("auditService", "auditList", params,PortalPubFactory.getInstance().getRpcInfo("audit"));
	}
	
	private Object auditInfo(HttpServletRequest request, Map<String, Object> params){
		return LoadRpcService.service().doServiceClient("auditService", "auditInfo", params,PortalPubFactory.getInstance().getRpcInfo("audit"));
	}
	
	
}
