/*
 * Portal plugin registered under "bank" that forwards a fixed set of operation codes to the remote
 * sbmService, using each code unchanged as the RPC method name. doInvoke builds the payload from
 * the request parameters plus the logged-in user's id. CNP_Method then stamps a creation time,
 * makes the call and turns the reply into a T/F ResultMsg. Codes outside the list return null.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnntationBean(name = "bank")
public class BankSystemPluginImpl implements PortalPlugin {
	private Logger log = LoggerFactory.getLogger(BankSystemPluginImpl.class);

	@Override
	public Object doInvoke(HttpServletRequest request ,HttpServletResponse response, Map<String, String> params) {
		// The code comes from the doCode parameter, with StrUtil.doNull falling back to the
		// PathAttr0 request attribute. String.valueOf turns an absent attribute into the text
		// "null", which matches no branch.
		String doCode = StrUtil.doNull(params.get("doCode"), String.valueOf(request.getAttribute("PathAttr0")));
		ResultMsg msg = null;
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.putAll(params);
		// userId is added only when a login user is found, so anonymous calls reach the service
		// without it.
		LoginUser loginUser  =PortalPubFactory.getInstance().getLoginUser(request);
		if(loginUser!=null){
			paramsMap.put("userId", loginUser.getUserId());
		}
		
		// Every listed code takes the same path, because the code itself selects the remote
		// method. A new operation only needs its code added to this chain.
		if ("BANK_CNP_T000001".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_T000002".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_T000003".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_T000008".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_T000011".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_T000017".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_T000022".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_T000025".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_N000004".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_Q000001".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_Q000002".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_Q000003".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_Q000005".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_Q000006".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_Q000007".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_F000001".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_FundBala".equals(doCode)) 
			return CNP_Method(doCode,request,paramsMap);
		 else if("BANK_CNP_BalaChg".equals(doCode)) 
				return CNP_Method(doCode,request,paramsMap);	 
		 else if("BANK_CNP_DZ".equals(doCode)) 
		 return CNP_Method(doCode,request,paramsMap);
		
		
		return msg;
	}
 
	private ResultMsg CNP_Method(String doCode,HttpServletRequest request,Map<String, Object> params){
		ResultMsg msg = new ResultMsg("F", "操作失败！");
		// put writes the portal's current time into the shared paramsMap and replaces any
		// createTime the client sent.
		params.put("createTime",DateUtils.Now.fmt_yyyyMMdd_HHmmss());
		ResultEntity entity = LoadRpcService.service().doServiceClient("sbmService", doCode, params,PortalPubFactory.getInstance().getRpcInfo("sbm"));
		// A reply counts as success only when its result is the string "true" and an entity came
		// back. Otherwise the reply becomes "F", and both branches carry the remote message.
		if ("true".equals(entity.getResult()) && null!=entity.getEntity()) {
			msg = new ResultMsg("T", entity.getMessage());
			LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
			
		}else{
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}

	 
	 
	
	 
 
}
