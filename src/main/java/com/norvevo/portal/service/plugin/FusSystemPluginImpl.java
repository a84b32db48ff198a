/*
 * Handles the funds-account requests of a portal plugin registered under the name fus, picking an
 * action from the doCode parameter and forwarding it over RPC to fundsService. doInvoke requires a
 * logged-in user, copies the request parameters into a mutable map and works out the target
 * account number once through getAccountNo. Each FusMethodEnum case then adds or rewrites fields,
 * MD5-hashes any password, in most cases strips empty entries with toMapDelNull, and calls one
 * fundsService method at the endpoint given by getInterfaceRegister. Opening an account first
 * takes a new card number from a sequence service, then writes it back to the user's profile.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.UctCoreClient;
import com.norvevo.client.UctProtoclClient;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.enums.FusMethodEnum;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.NumberUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.User;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnntationBean(name="fus")
public class FusSystemPluginImpl implements PortalPlugin{
	
	private Logger log = LoggerFactory.getLogger( FusSystemPluginImpl.class );

	@Override
	public Object doInvoke(HttpServletRequest request,
							HttpServletResponse response,
							Map<String, String> params) {
		String doCode = params.get("doCode");
		
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		// The copy keeps params unchanged, because F006 and F009 still read paging values from the
		// original request parameters.
		paramsMap.putAll(params);
		
		ResultEntity erEntity = new ResultEntity();
		// The result starts as false, so validation failures and early breaks return false with
		// only a message set.
		erEntity.setResult("false");
		if(null == loginUser){
			erEntity.setMessage("未登录，请重新登录！");
			return erEntity;
		}
		// This flag gates recharging in F005, opening accounts for others in F010 and the
		// back-office branch of F006.
		boolean manager = "manager".equals(loginUser.getUserType());//管理用户
		
		// The account number is resolved once, before the switch, and F003 to F008 share it.
		// String.valueOf turns a missing settleAccountNo into the text "null", and that is what
		// getAccountNo receives.
		String accountNo = this.getAccountNo(request, String.valueOf(paramsMap.get("settleAccountNo")));
		switch (FusMethodEnum.getName(doCode)) {
		case F001: //查询账户信息
			String userId = loginUser.getUserId();
			paramsMap.put("userId", userId);
			// F001 looks the account up by the session user's id and ignores the resolved account
			// number.
			paramsMap = toMapDelNull(paramsMap);
			erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsMyAccountByUserId", paramsMap, getInterfaceRegister());
			break;
		case F002://开通账户F002
			// The new card number serves twice: as the userEname of the new funds account and,
			// after success, as the cardNum saved to the user's profile.
			String accountNewNo = getAccountCreateNo();//向服务器拉信息
			paramsMap.put("userId", loginUser.getUserId());
			paramsMap.put("userEname", accountNewNo);
			paramsMap.put("createUser", loginUser.getUserEname());
			paramsMap.put("createUserName", loginUser.getUserCname());
			String fundPas = String.valueOf(paramsMap.get("fundPas"));
			if(StrUtil.isNull(fundPas)){
				erEntity.setMessage("口令不能为空");
			}else{
				try {
					// A NoSuchAlgorithmException is only printed, so the RPC call below still goes
					// ahead.
					paramsMap.put("password", MD5Utils.crypt(fundPas));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				paramsMap = toMapDelNull(paramsMap);//剔除掉为空的参数，和class的参数
				// withoutPass removes the password keys from a copy, so the log line leaves them
				// out while the full map is still sent.
				log.info("开通资金账号，请求参数：paramsMap="+withoutPass(paramsMap));
				
				erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsOpenAccount", paramsMap, getInterfaceRegister());
				log.info("处理结果返回："+erEntity.getMessage());
				// Opening counts as a success only when the result is "true", the entity is
				// non-null and the entity's text is not "false".
				if("true".equals(erEntity.getResult())&&null != erEntity.getEntity()&&!"false".equals(erEntity.getEntity().toString())){
					//只开通资金账号后再更新卡号
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("userEname", loginUser.getUserEname());
					String cardType = "1";
					String cardNum = accountNewNo;
					map.put("cardType", cardType);
					map.put("cardNum", cardNum);
					// The session is refreshed only when the profile edit also returns "true" with
					// a non-empty entity. The reply below is forced to success either way.
					ResultEntity editEntity = UctCoreClient.editUserInfo(map);
					if("true".equals(editEntity.getResult())&&!ToolsUtil.isEmpty(editEntity.getEntity())){
						//更新session中用户卡号信息
						LoginUser loginUserReq = (LoginUser) request.getSession().getAttribute("loginUser");
						User user = loginUser.getUser();
						user.setCardType(cardType);
						user.setCardNum(cardNum);
						loginUserReq.setUser(user);
						// Setting the attribute again after changing the user stores the updated
						// card details back in the session.
						request.getSession().setAttribute("loginUser", loginUserReq);
					}
					erEntity.setResult("true");
					erEntity.setMessage("开通成功");
					erEntity.setEntity(erEntity.getEntity());
				}else{
					erEntity.setMessage("开通失败");
				}
			}
			break;
		case F003: //查询账户信息
			// F003 and F004 both pass the resolved account number as userEname.
			paramsMap.put("userEname", accountNo);
			paramsMap = toMapDelNull(paramsMap);
			erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsMyAccount", paramsMap, getInterfaceRegister());
			log.info("处理结果返回："+erEntity.getMessage());
			break;
		case F004: //查询账户余额
			log.info("查询账户余额："+accountNo);
			paramsMap.put("userEname", accountNo);
			paramsMap = toMapDelNull(paramsMap);
			erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsMyCache", paramsMap, getInterfaceRegister());
			
			log.info("处理结果返回："+JSONObject.fromObject(erEntity).toString());
			break;
		case F005://充值或提现
			String amount = String.valueOf(paramsMap.get("amount"));
			String direction = String.valueOf(paramsMap.get("direction"));
			if(StrUtil.isNull(accountNo)||StrUtil.isNull(amount)||StrUtil.isNull(direction)){
				erEntity.setMessage("参数不能为空");
			}else if(!"out".equals(direction)&&!manager){//充值只由管理用户办理
				erEntity.setMessage("无权充值");
			}else{
				try {
					// This parse only checks the format; break leaves the switch with the format
					// message as the result.
					Double.parseDouble(amount);
				} catch (NumberFormatException e1) {
					erEntity.setMessage("输入操作数量格式不对");
					break;
				}
				double amountL=NumberUtils.getDouble(amount, 0.0, false);//输入是元，转换成分
				// The amount is converted to whole fen, for example "12.5" becomes 12.5 × 100 =
				// 1250.
				long amountLong = Math.round(NumberUtils.multiply(amountL, 100.0, 2));
				erEntity = sendFunds(accountNo,direction,String.valueOf(amountLong));
				log.info("处理结果返回："+erEntity.getMessage());
			}
			break;
		case F006: //查询流水信息
			String pageSize = params.get("pageSize");
			String pageIndex = params.get("pageIndex");
			// Values from pageSize/pageIndex come first, then the grid-style rows/page, then the
			// defaults 10 and 1.
			pageSize = StrUtil.doNull(pageSize, params.get("rows"));
			pageIndex = StrUtil.doNull(pageIndex, params.get("page"));
			paramsMap.put("pageSize", StrUtil.doNull(pageSize,"10"));
			paramsMap.put("pageIndex", StrUtil.doNull(pageIndex,"1"));

			// A manager with source=manager queries with the empty account number that
			// getAccountNo returns; any other caller needs an account number. If neither applies,
			// the false default is returned without a message.
			if(("manager".equals(params.get("source"))&&manager)||!StrUtil.isNull(accountNo)){
				//风控管理数据查询,不能不传主键
				// 个人查询自己账户
				paramsMap.put("userId", accountNo);
				String actype = String.valueOf(params.get("actype"));
				if(StrUtil.isNotNull(actype)){
					// A comma list such as A,B becomes 'A','B' for use in an SQL IN clause.
					paramsMap.put("actype", getSqlInStr(actype));
				}
				erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsFlowing", paramsMap, getInterfaceRegister());
				
			}
			break;
		case F007://修改账户口令
			String passold = String.valueOf(paramsMap.get("passold"));
			String passnew = String.valueOf(paramsMap.get("passnew"));
			if(StrUtil.isNull(passold)||StrUtil.isNull(passnew)){
				erEntity.setMessage("口令不能为空");
			}else{
				// F007 and F008 skip toMapDelNull, so every request parameter is forwarded as
				// received, apart from the hashed passwords, which overwrite the plain values
				// under the same keys.
				paramsMap.put("userEname", accountNo);
				try {
					paramsMap.put("passold",MD5Utils.crypt(passold));
					paramsMap.put("passnew",MD5Utils.crypt(passnew));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsAccountPass", paramsMap, getInterfaceRegister());
			}
			break;
		case F008:
			String pass = String.valueOf(paramsMap.get("pass"));
			if(StrUtil.isNull(pass)){
				erEntity.setMessage("口令不能为空");
			}else{
				paramsMap.put("userEname", accountNo);
				try {
					paramsMap.put("password",MD5Utils.crypt(pass));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				// F008 sends the account number and the hashed password to fundsAccountLogin.
				erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsAccountLogin", paramsMap, getInterfaceRegister());
			}
			break;
		case F009: //查询资金账户列表
			// F009 reads only rows and page, not pageSize and pageIndex.
			paramsMap.put("pageSize",StrUtil.doNull(params.get("rows"), "10"));
			paramsMap.put("pageIndex",StrUtil.doNull(String.valueOf(params.get("page")), "1"));
			paramsMap = toMapDelNull(paramsMap);
			erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsUserList", paramsMap, getInterfaceRegister());
			break;
		case F010://内部开通账户F010
			if(!manager){//只由管理用户为他人开通
				erEntity.setMessage("无权开通");
				break;
			}
			// In F010 the request's userEname is the target's login account. It becomes
			// createUser, while the request's settleAccountNo becomes the new account's userEname
			// and card number.
			String userEname = String.valueOf(paramsMap.get("userEname"));//登录帐号
			String userSettleNewAccountNo = String.valueOf(paramsMap.get("settleAccountNo"));
			paramsMap.put("userId", String.valueOf(paramsMap.get("userId")));
			paramsMap.put("userEname", userSettleNewAccountNo);
			paramsMap.put("createUser", userEname);
			paramsMap.put("createUserName", String.valueOf(paramsMap.get("userCname")));
			String userFundPas = String.valueOf(paramsMap.get("userFundPas"));
			if(StrUtil.isNull(userFundPas)){
				erEntity.setMessage("口令不能为空");
			}else{
				try {
					paramsMap.put("password",MD5Utils.crypt(userFundPas));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				paramsMap = toMapDelNull(paramsMap);//剔除掉为空的参数，和class的参数
				log.info("开通资金账号，请求参数：paramsMap="+withoutPass(paramsMap));
				
				erEntity = LoadRpcService.service().doServiceClient("fundsService", "fundsOpenAccount", paramsMap, getInterfaceRegister());
				log.info("处理结果返回："+erEntity.getMessage());
				if("true".equals(erEntity.getResult())&&null != erEntity.getEntity()&&!"false".equals(erEntity.getEntity().toString())){
					//只开通资金账号后再更新卡号
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("userEname", userEname);
					String cardType = "1";
					String cardNum = userSettleNewAccountNo;
					map.put("cardType", cardType);
					map.put("cardNum", cardNum);
					// The profile edit's result is not checked, and the session is left alone
					// because the account belongs to another user.
					UctCoreClient.editUserInfo(map);
					
					erEntity.setResult("true");
					erEntity.setMessage("开通成功");
					erEntity.setEntity(erEntity.getEntity());
				}else{
					erEntity.setMessage("开通失败");
				}
			}
			break;
			
		}
		
		return erEntity;
	}
	
	
	/**
	 * 调用资金操作接口（充值或提现）
	 */
	private ResultEntity sendFunds(String userEname ,String direction,String amount){
		// Builds a funds list with a single entry and an actionId taken from the current time in
		// milliseconds. "out" maps to FOUT and every other direction maps to FINT.
		Map<String, String> paramMap=new HashMap<String, String>();
		paramMap.put("userId", userEname );
		paramMap.put("amt", amount);
		
		Map<String,Object> fundsMap=new HashMap<String,Object>();
		if("out".equals(direction)){
			paramMap.put("tradeType", "FOUT"); 
			List<Map<String, String>> list=new ArrayList<Map<String, String>>();
			list.add(paramMap);
			fundsMap.put("funds", list);
			fundsMap.put("remark", "提现");
			fundsMap.put("actionId", String.valueOf(new Date().getTime()));
			
		}else{
			
			paramMap.put("tradeType", "FINT");
			List<Map<String, String>> list=new ArrayList<Map<String, String>>();
			list.add(paramMap);
			fundsMap.put("funds", list);
			fundsMap.put("remark", "充值");
			fundsMap.put("actionId", String.valueOf(new Date().getTime()));
		}
		return LoadRpcService.service().doServiceClient("fundsService", "fundsPublicOperate", fundsMap, getInterfaceRegister());
	}
	
	/**
	 * 获取最新的卡号
	 */
	private String getAccountCreateNo(){
			String startNo = "6228";//卡号前缀
			String accountNo = startNo+"XXXXXX";//默认一个，为了替换第4位开始的6个占位符
			ResultEntity entity = UctProtoclClient.getInstance().getSeqNextValue(startNo, 4, 1);
			// On any reply that is not "true", or that has a null entity, the placeholder number
			// is kept and returned.
			if("true".equals(entity.getResult()) && null != entity.getEntity()){
				accountNo = String.valueOf(entity.getEntity());
			}
			log.info("本次获取的AccountNo = "+accountNo);
		
		return accountNo;
	}
	
	/**
	 * 获取银行卡号
	 */
	private String getAccountNo(HttpServletRequest req,String settleAccountNo){
		// Resolution order: a manager who passes settleAccountNo gets that number; a manager with
		// source=manager gets the empty string; everyone else gets the user's card number, or else
		// userName from the session's fundsUser. loginUser is used without a null check, so
		// callers must make sure someone is logged in.
		String accountNo = "";
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(req);
		//指定的结算账号和管理后台的查询只对管理用户有效
		boolean manager = "manager".equals(loginUser.getUserType());
		if(StrUtil.isNull(settleAccountNo)||!manager){
			String source = req.getParameter("source");
			if("manager".equals(source)&&manager){//管理后台
				accountNo = "";
			}else{//个人（登录后）
				accountNo = loginUser.getUser().getCardNum();
				if(StrUtil.isNull(accountNo)){
					Object obj = req.getSession().getAttribute("fundsUser");
					if(obj!=null){
						// The session's fundsUser object is converted to JSON so that its userName
						// field can be read.
						accountNo = JSONObject.fromObject(obj).getString("userName");
					}
				}
			}
		}else{
			accountNo = settleAccountNo;
		}
		return accountNo;
	}
	
	private InterfaceRegister getInterfaceRegister() {
		// The funds endpoint is looked up by the funds service name together with its URL and port
		// keys.
		return UctProtoclClient.getInstance().getInterfaceRegister("funds","funds_server_url","funds_server_port");
	}

	private InterfaceRegister getInterfaceRegisterBySeq(){
		return UctProtoclClient.getInstance().getInterfaceRegister("seq", "info_release_url", "info_release_port");
	}
	
	/**
	 * 写日志用的参数：不含口令和接口密码
	 */
	private Map<String, Object> withoutPass(Map<String, Object> map){
		// A copy is made so that removing keys for the log leaves the map sent over RPC unchanged.
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("fundPas");
		logMap.remove("userFundPas");
		logMap.remove("password");
		logMap.remove("sysPass");
		return logMap;
	}
	
	/**
	 * Returns a new map without the "class" key and without entries whose string form
	 * StrUtil.isNull rejects. The input map is left unchanged.
	 */
	public Map<String, Object> toMapDelNull(Map<String,Object> map){
		Map<String,Object> result = new HashMap<String,Object>();
		for(String key:map.keySet()){
			if(!"class".equals(key)&&!StrUtil.isNull(String.valueOf(map.get(key)))){
				result.put(key, map.get(key));
			}
		}
		return result;
	}
	
	private String getSqlInStr(String str){
		String[] strArr = str.split(",");
		String sqlStr = "";
		for(String item:strArr){
			// 转义单引号，防止拼入SQL时被注入
			sqlStr = sqlStr + "'"+item.replace("'", "''")+"',";
		}
		// The substring drops the trailing comma, for example 'A','B', becomes 'A','B'. An empty
		// input yields a single '' item.
		return sqlStr.substring(0,sqlStr.length()-1);
	}
}
