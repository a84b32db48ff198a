/*
 * Routes portal requests for the information-publishing backend. doInvoke reads a doCode from the
 * params map, or from the request if the map has none, and maps it through InfoMethodEnum. Record
 * add, edit and delete codes are handled here through InfoReleaseCoreCleint. Other codes are sent
 * over RPC to "infoService" or "rpcService", with a "method" entry written into params. The local
 * handlers fill audit fields (user, timestamps, generated ids), check required fields against
 * PubMetadata, call the client, and write an audit log through addLogInfo when the result flag is
 * "T". The same params map is changed in place along the whole path, so entries added early, such
 * as createTime, reach both the backend call and the log.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.client.LogClient;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.enums.InfoMethodEnum;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@AnntationBean(name = "info")
public class InfoSystemPluginImpl implements PortalPlugin{
	@Override
	public Object doInvoke(HttpServletRequest request, HttpServletResponse response, Map<String, String> params){
		Object result = null;
		// The value in params takes priority; the request parameter is read only when
		// StrUtil.isNull judges the map value empty.
		String dotype = params.get("doCode");
		if (StrUtil.isNull(dotype)) {
			dotype = request.getParameter("doCode");
		}
		// Enum constants without a case below go to default and are handled by rpcManager.
		switch (InfoMethodEnum.getName(dotype)) {
			case Add:
				result = this.saveInfo(request, params);
				break;
			case Edit:
				result = this.editInfo(request, params);
				break;
			case Del:
				result = this.delInfo(request, params);
				break;
			case Subsave:
				result = this.saveSubInfo(request, params);
				break;
			case Subeidt:
				result = this.editsubInfo(request, params);
				break;
			case Subdel:
				result = this.delSubInfo(request, params);
				break;
			// These pass-through cases only set "method", which picks the operation inside the
			// remote action named by the first argument ("sortInfoAction" or "metadataAction").
			case   createDatabase :
				params.put("method", "createDatabase");
				result = this.getInfoResultInfo("sortInfoAction", params);
				break;
			case saveSortInfo :
				params.put("method", "save");
				result = this.getInfoResultInfo("sortInfoAction", params);
				break;
			case   delSortInfo :
				params.put("method", "del");
				result = this.getInfoResultInfo("sortInfoAction", params);
				break;
			case listSortInfo :
				params.put("method", "list");
				result = this.getInfoResultInfo("sortInfoAction", params);
				break;
			case publish :
				params.put("method", "publish");
				result = this.getInfoResultInfo("sortInfoAction", params);
				break;
			case sotp :
				params.put("method", "stop");
				result = this.getInfoResultInfo("sortInfoAction", params);
				break;
			case  saveMetadata :
				params.put("method", "save");
				result = this.getInfoResultInfo("metadataAction", params);
				break;
			case delMetadata :
				params.put("method", "del");
				result = this.getInfoResultInfo("metadataAction", params);
				break;
			case    listMetadata :
				params.put("method", "list");
				result = this.getInfoResultInfo("metadataAction", params);
				break;
			case initCache:
				params.put("method", "initCache");
				result = this.getInfoResultInfo("metadataAction", params);
				break;
	        // The default branch returns straight away, so rpcManager's result does not pass
	        // through the result variable.
	        default :
	        	return this.rpcManager(request, params);
		}
		return result;
	}
	
	/**
	 * methodKey names the remote action; the "info" key selects which RPC connection settings
	 * PortalPubFactory supplies.
	 */
	private ResultEntity getInfoResultInfo(String methodKey, Map params){
		return LoadRpcService.service().doServiceClient("infoService", methodKey, params, PortalPubFactory.getInstance().getRpcInfo("info"));
	}
	
	/**
	 * rpc管理求求SERVICE
	 * @param request
	 * @param params
	 * @return
	 */
	private ResultEntity rpcManager(HttpServletRequest request, Map<String, String> params){
		// StrUtil.doNull chooses between the map value and the request parameter. For example, a
		// doCode of "listDatasource" sets method "list" and targets "datasourceAction".
		String doCode = StrUtil.doNull(params.get("doCode"), request.getParameter("doCode"));
		// A doCode that matches no branch below keeps this action and leaves "method" as it
		// already was in params.
		String methodKey = "protocolAction";
		if ("saveProtocol".equals(doCode)) {
			params.put("method", "save");
		}else if ("loadCache".equals(doCode)) {
			params.put("method", "loadCache");
		}else if ("listProtocol".equals(doCode)) {
			params.put("method", "list");
		}else if ("infoProtocol".equals(doCode)) {
			params.put("method", "info");
		}else if ("saveDatasource".equals(doCode)) {
			params.put("method", "save");
			methodKey = "datasourceAction";
		}else if ("loadDatasource".equals(doCode)) {
			params.put("method", "loadCache");
			methodKey = "datasourceAction";
		}else if ("listDatasource".equals(doCode)) {
			params.put("method", "list");
			methodKey = "datasourceAction";
		}else if ("infoDatasource".equals(doCode)) {
			params.put("method", "info");
			methodKey = "datasourceAction";
		}else if ("saveTaskTimer".equals(doCode)) {
			params.put("method", "save");
			methodKey = "taskTimerAction";
		}else if ("loadTaskTimer".equals(doCode)) {
			params.put("method", "loadCache");
			methodKey = "taskTimerAction";
		}else if ("listTaskTimer".equals(doCode)) {
			params.put("method", "list");
			methodKey = "taskTimerAction";
		}else if ("infoTaskTimer".equals(doCode)) {
			params.put("method", "info");
			methodKey = "taskTimerAction";
		}else if ("delTaskTimer".equals(doCode)) {
			params.put("method", "del");
			methodKey = "taskTimerAction";
		}
		return this.getRpcResultInfo(methodKey, params);
	}
	
	/**
	 * rpc服务请求实例
	 * @param params
	 * @return
	 */
	private ResultEntity getRpcResultInfo(String methodKey, Map params){
		// Works like getInfoResultInfo, but calls "rpcService" with the "rpc" connection settings.
		return LoadRpcService.service().doServiceClient("rpcService", methodKey, params, PortalPubFactory.getInstance().getRpcInfo("rpc"));
	}

	/**
	 * 保存主从表信息
	 * @param request
	 * @param params
	 * @return
	 */
	private ResultMsg saveSubInfo(HttpServletRequest request, Map<String, String> params){
		ResultMsg json = null;
		// tabName holds comma-separated sort codes, main code first and sub code second. For
		// example, "news,newsAttach" gives mainSortCode "news" and subSortCode "newsAttach".
		String tabName = params.get("tabName");
		String[] sortCodes = tabName.split(",");
		//验证字段必填但是没有数据
		List<PubMetadata> list = new ArrayList<PubMetadata>();
		// Metadata from every listed sort code is merged, so the required-field check covers both
		// tables; a code with no metadata adds nothing.
		for (int i = 0; i < sortCodes.length; i++) {
			List<PubMetadata> pms = InfoReleaseCoreCleint.getInstance().getMetadatas(sortCodes[i],params.get("sysName"));
			if (null != pms) {
				list.addAll(pms);
			}
		}
		if (null == list) {
			return null;
		}
		// A "loginUser" must be in the session, because its getters are called without a null
		// check.
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
		params.put("userOrg", loginUser.getOrgEname());
		params.put("createUser", loginUser.getUserEname());
		params.put("createTime", DateUtils.getNow());
		// infoId is a random UUID with its dashes removed (32 hex characters); subId copies it so
		// the main and sub records share one key.
		params.put("infoId", UUID.randomUUID().toString().replaceAll("-", ""));
		params.put("subId", params.get("infoId"));
		
		params.put("mainSortCode", sortCodes[0]);
		params.put("subSortCode", sortCodes[1]);
		params.put("subSortId", sortCodes[1]);
		
		// Fields with dataType "6" and restrict "2" default to the current time when missing.
		// Other restrict "2" fields must be present, or the method returns "F" before anything is
		// saved.
		for (PubMetadata pm : list){
			if ("6".equals(pm.getDataType()) && "2".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					params.put(pm.getDataAttr(), DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}
				continue;
			}
			if ("2".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					json = new ResultMsg("F","表单的必填项不可为空");
            		return json;
				}
			}
		}
		// The log entry is written only on flag "T", and its class name uses the sub sort code.
		json = InfoReleaseCoreCleint.getInstance().saveMasterSlaveInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			this.addLogInfo("save", "com.norvevo.pubInfo." + sortCodes[1], request, params);
		}
		return json;
	}
	
	/**
	 * Updates a main/sub record pair. The modify fields are set before the infoId check, and subId
	 * is then set to the same infoId.
	 */
	private ResultMsg editsubInfo(HttpServletRequest request, Map<String, String> params){
		ResultMsg json = null;
		String tabName = params.get("tabName");
		String[] sortCodes = tabName.split(",");
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
		params.put("mainSortCode", sortCodes[0]);
		params.put("subSortCode", sortCodes[1]);
		params.put("modifyUser", loginUser.getUserEname());
		params.put("modifyTime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		if (StrUtil.isNull(params.get("infoId"))) {
			json = new ResultMsg("F","非空参数不可为空");
    		return json;
		}
		params.put("subId", params.get("infoId"));
		json = InfoReleaseCoreCleint.getInstance().updateMasterSlaveInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			this.addLogInfo("edit", "com.norvevo.pubInfo." + sortCodes[1], request, params);
		}
		return json;
	}
	
	/**
	 * Deletes a main/sub pair through the same deleteInfo call used for single records; the two
	 * sort codes in params carry the difference.
	 */
	private ResultMsg delSubInfo(HttpServletRequest request, Map<String, String> params){
		ResultMsg json = null;
		String tabName = params.get("tabName");
		String[] sortCodes = tabName.split(",");
		params.put("mainSortCode", sortCodes[0]);
		params.put("subSortCode", sortCodes[1]);
		if (StrUtil.isNull(params.get("infoId"))) {
			json = new ResultMsg("F","非空参数不可为空");
    		return json;
		}
		params.put("subId", params.get("infoId"));
		json = InfoReleaseCoreCleint.getInstance().deleteInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			this.addLogInfo("del", "com.norvevo.pubInfo." + sortCodes[1], request, params);
		}
		return json;
	}

	/**
	 * 保存信息
	 * @param request
	 * @param params
	 * @return
	 */
	private ResultMsg saveInfo(HttpServletRequest request, Map<String, String> params){
		// Saves one record whose form is described by the metadata of params "sortCode".
		ResultMsg json = null;
		//验证字段必填但是没有数据
		List<PubMetadata> list = InfoReleaseCoreCleint.getInstance().getMetadatas(params.get("sortCode"),params.get("sysName"));
		if (null == list) {
			json = new ResultMsg("F",params.get("sortCode") + "表单未找到相关属性");
			return json;
		}
		// A createUser supplied by the caller is kept; the session user is used only when it is
		// blank.
		if (StrUtil.isNull(params.get("createUser"))) {
			LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
			params.put("createUser", loginUser.getUserEname());
		}
		params.put("createTime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// isTopTime starts equal to createTime.
		params.put("isTopTime", params.get("createTime"));
		//验证是否必填但是没有数据
		for (PubMetadata pm : list){
			if ("1".equals(pm.getDataRestrict())) {
				params.put(pm.getDataAttr(), UUID.randomUUID().toString().replaceAll("-", ""));
				continue;
			}
			
			if ("6".equals(pm.getDataType()) && "2".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					params.put(pm.getDataAttr(), DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}
				continue;
			}
			
			if ("2".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					json = new ResultMsg("F","表单的必填项不可为空");
            		return json;
				}
			}
		}
		json = InfoReleaseCoreCleint.getInstance().saveInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			this.addLogInfo("save", "com.norvevo.pubInfo." + params.get("sortCode"), request, params);
		}
		return json;
	}
	
	/**
	 * Only the primary-key metadata is checked here: when its restrict is "1", its value must be
	 * in params. When no such metadata is found, the update goes ahead without a check.
	 */
	private ResultMsg editInfo(HttpServletRequest request, Map<String, String> params){
		ResultMsg json = null;
		PubMetadata pm = InfoReleaseCoreCleint.getInstance().getMetadataPrimarykey(params.get("sortCode"),params.get("sysName"));
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
		params.put("modifyUser", loginUser.getUserEname());
		params.put("modifyTime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		if (null != pm) {
			if ("1".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					json = new ResultMsg("F","非空参数不可为空");
            		return json;
				}
			}
		}
		json = InfoReleaseCoreCleint.getInstance().updateInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			this.addLogInfo("edit", "com.norvevo.pubInfo." + params.get("sortCode"), request, params);
		}
		return json;
	}
	
	/**
	 * "T" here means a matching record already exists (selectSingle returned non-null); "F" means
	 * none was found.
	 */
	private ResultMsg checkInfo(HttpServletRequest request, Map<String, String> params){
		ResultMsg json = new ResultMsg("F","信息不存在");
		Object objs = InfoReleaseCoreCleint.getInstance().selectSingle(params);
		if (null != objs) {
			return new ResultMsg("T","信息已存在");
		}
		return json;
	}
	
	/**
	 * Uses the same primary-key presence check as editInfo before deleting.
	 */
	private ResultMsg delInfo(HttpServletRequest request, Map<String, String> params){
		ResultMsg json = null;
		PubMetadata pm = InfoReleaseCoreCleint.getInstance().getMetadataPrimarykey(params.get("sortCode"),params.get("sysName"));
		if (null != pm) {
			if ("1".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					json = new ResultMsg("F","非空参数不可为空");
            		return json;
				}
			}
		}
		json = InfoReleaseCoreCleint.getInstance().deleteInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			this.addLogInfo("del", "com.norvevo.pubInfo." + params.get("sortCode"), request, params);
		}
		return json;
	}
	
	@SuppressWarnings("rawtypes")
	private void addLogInfo(String logType, String className, HttpServletRequest request, Map map){
		LoginUser loginUser = (LoginUser)request.getSession().getAttribute("loginUser");
		if (null != loginUser) {
			Map<String, Object> logMap = new HashMap<String, Object>();
			logMap.put("logType", logType);
			logMap.put("logClassName", className);
			logMap.put("logIp", RequestTools.getIp(request));
			logMap.put("log_userEname",loginUser.getUserEname());
			logMap.putAll(map);
			//接口密码不写入日志
			logMap.remove("sysPass");
			LogClient.getInstance().execute(logMap);
		}
	}
}
