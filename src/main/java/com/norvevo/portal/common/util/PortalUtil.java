/*
 * Resolves the current portal user and wraps a few remote calls behind one lazily created
 * instance. The getLoginUser variants use the SSO tools' request lookup or, for mobile requests
 * carrying a token, the OsCacheManager cache keyed by that token. A cache miss loads the user by
 * openId when userAgent is "wx" or from user-centre SSO otherwise, and caches the result.
 * getWxToken keeps Token objects under "token_" + openId in a second cache and obtains them
 * through a remote SSO login. createSeqNo asks the seq service for the next number, and
 * getOrderNum returns an ordering fragment that places nulls last.
 */
package com.norvevo.portal.common.util;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.passport.entity.Token;
import com.norvevo.portal.common.oscache.OsCacheManager;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 全局工具类
 */
public class PortalUtil {
	private static PortalUtil instance;
	
	private PortalUtil(){

     }
	
	 public static PortalUtil getInstance() 
	    {
		 if (null == instance)
		 {
			 instance = new PortalUtil();
		 }		 
		 return instance;
	    }
	 
	 
	 /**
	  * The request-based lookup runs first; the tokenId cache is used only for a mobile request
	  * where it found no user.
	  */
	 public LoginUser getLoginUser(HttpServletRequest request)
		{
			LoginUser loginUser=null;
			boolean isMobile=PortalPubFactory.getInstance().judgeIsMobile(request);		
			loginUser = PBOSSOTools.getLoginUser(request);
			if (isMobile&&loginUser==null)
			{
				String tokenId=request.getParameter("tokenId");
				Object objInfo=OsCacheManager.getInstance().getLoginUser(tokenId);
				if (ToolsUtil.isEmpty(objInfo))
				{
					if("wx".equalsIgnoreCase(request.getParameter("userAgent")))
					{
						loginUser = getUserForWx(tokenId);
					}
					else
					{
						loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(tokenId);
					}		
					OsCacheManager.getInstance().putLoginUser(tokenId, loginUser);
				}
				else
				{
					loginUser =(LoginUser)objInfo;
				}
			}
			
			return loginUser;
		}
		
		/**
		 * A non-empty userAgent argument treats the request as mobile without inspection;
		 * StrUtil.doNull chooses between the tokenId parameter and the argument, and without a
		 * token the request-based lookup is used.
		 */
		public LoginUser getLoginUser(HttpServletRequest request,String tokenId,String userAgent)
		{
			LoginUser loginUser=null;
			boolean isMobile=true;
			if (StrUtil.isNull(userAgent))
			{
				isMobile=PortalPubFactory.getInstance().judgeIsMobile(request);
			}
			
			String tokenid=StrUtil.doNull(request.getParameter("tokenId"), tokenId);
			if (isMobile&&StrUtil.isNotNull(tokenid))
			{
				Object objInfo=OsCacheManager.getInstance().getLoginUser(tokenid);
				if (ToolsUtil.isEmpty(objInfo))
				{
					if("wx".equalsIgnoreCase(request.getParameter("userAgent")))
					{
						loginUser = getUserForWx(tokenid);
					}
					else
					{
						loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(tokenid);
					}		
					OsCacheManager.getInstance().putLoginUser(tokenid, loginUser);
				}
				else
				{
					loginUser =(LoginUser)objInfo;
				}
			}
			else
			{
				loginUser = PBOSSOTools.getLoginUser(request);
			}
			
			return loginUser;
		}
		
		/**
		 * Queries the info-release service by openId with sysPass; only a Map reply leads to a
		 * user lookup by its userEname, any other reply yields null.
		 */
		public LoginUser getUserForWx(String openId)
		{
			LoginUser loginUser=null;
			Map<String,Object> map=new HashMap<String,Object>(2);
			map.put("sysPass", ConfigUtil.getInstance().interfacePass());
			map.put("openId", openId);
			Object obj=InfoReleaseCoreCleint.getInstance().selectInfo(map);
			if (obj instanceof Map)
			{
				@SuppressWarnings("unchecked")
				Map<String,String> wuser=(Map<String,String>)obj;
				loginUser = PBOSSOTools.getLoginUserFromUserCenter(wuser.get("userEname"),"token");
			}
			return loginUser;
		}
		
		/**
		 * 获取后台直接登录接口用户token
		 */
		public Token getWxToken(String openId)
		{
			// Checks the Token cache first, then the login-user cache by openId, and only then the
			// openId lookup; a null user ends with null and nothing cached.
			Token token=(Token)OsCacheManager.getInstance().getCustomerUser("token_"+openId);
			if (null==token)
			{
				LoginUser loginUser=OsCacheManager.getInstance().getLoginUser(openId);
				if (ToolsUtil.isEmpty(loginUser))
				{
					loginUser = getUserForWx(openId);
					if (null == loginUser)
					{
						return null;
					}
					OsCacheManager.getInstance().putLoginUser(openId, loginUser);
				}
				Map<String,Object> maps=new HashMap<String,Object>();
				String sysEname=ConfigUtil.getInstance().findValueByKey("sysEname");
				maps.put("userEname", loginUser.getUserEname());			
				maps.put("userPass", loginUser.getUserPass());
				maps.put("sysEname",sysEname);
				maps.put("addressIP","127.0.0.1");
				// Logs in over the sso endpoint with the stored user's name and password and a
				// loopback address; the token is cached only when the entity is a Token, so a
				// failed login is retried on the next call.
				ResultEntity entity = LoadRpcService.service().doServiceClient("ssoService", "outSideSocketLoginService", maps, PortalPubFactory.getInstance().getRpcInfo("sso"));
				if (!ToolsUtil.isEmpty(entity.getEntity()))
				{
					if (entity.getEntity() instanceof Token)
					{
						token=(Token)entity.getEntity();
						OsCacheManager.getInstance().putCustomerUser("token_"+openId, token);
					}
				}
			}
			
			return token;
		}
		
		/**
		 * 产生序列号
		 */
		@SuppressWarnings("unchecked")
		public String createSeqNo(String seqEname,String noLen)
		{
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("seqEname", seqEname);
			// An empty noLen falls back to "9".
			params.put("strLen", Validator.getDefaultStr(noLen, "9"));
			InterfaceRegister register = PortalPubFactory.getInstance().getRpcInfo("seq");
			ResultEntity entity = LoadRpcService.service().doServiceClient("seqService", "seqNextValue", params, register);
			// Any result other than "true", or an empty entity, gives "".
			if ("true".equals(entity.getResult()))
			{
				if (!Validator.isEmpty(entity.getEntity()))
				{
					return String.valueOf(entity.getEntity());
				}
			}	
			
			return "";
		}
		
		/**
		 * 参数物理列为字符型情况下的排序
		 */
		public String getOrderNum(String columnName)
		{
			// MySQL gets a sort expression, e.g. "seq" -> " IF(ISNULL(seq),1,0)", which puts nulls
			// after non-nulls in ascending order; other databases get a numeric conversion with
			// "asc nulls last".
			if ("mysql".equalsIgnoreCase(ToolsUtil.getInstance().getValueByKey("jdbc.properties", "database_type")))
			{
				return " IF(ISNULL("+columnName+"),1,0)";
			}
			return "to_number("+columnName+") asc nulls last";
		}
}
