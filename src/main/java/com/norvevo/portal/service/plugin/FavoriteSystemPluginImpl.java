/*
 * Portal plugin registered under "favorite" that saves, edits, deletes and counts two kinds of
 * records through the favorite core client: favorites under the sort code "keep_info" and messages
 * under "notice". doInvoke resolves doCode to an InfoMethodEnum constant, adds the interface
 * password and user fields to the caller's own parameter map, and hands that same map on. Save
 * checks the payload against the field metadata for the sort code. Edit and delete first confirm
 * by primary key that the logged-in user owns the record, and each successful write is logged
 * without the password.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.InfoFavoriteCoreClient;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.client.LogClient;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.enums.InfoMethodEnum;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 收藏信息和留言的插件。
 *   Fsave:收藏一条信息 Fedit:编辑一条收藏的信息 Fdel:取消一条收藏的记录
 *   
 *   Msave:发起一条留言 Medit:编辑一条留言的信息 Mdel:删除一条留言的记录
 *   
 *   Fcount:查看用户的收藏数量 Mcount:查看用户的留言数量
 */
@AnntationBean(name = "favorite")
public class FavoriteSystemPluginImpl implements PortalPlugin {

	@Override
	public Object doInvoke(HttpServletRequest request,
			HttpServletResponse response, Map<String, String> params) {
		Object result = null;
		// The doCode request parameter wins; the params map is consulted only when StrUtil.isNull
		// rejects it.
		String doCode = request.getParameter("doCode");
		if (StrUtil.isNull(doCode)) {
			doCode = params.get("doCode");
		}
		LoginUser loginUser = (LoginUser)request.getSession().getAttribute("loginUser");
		String sysPass = ConfigUtil.getInstance().interfacePass();
		// The password goes into the same map that every handler and client call receives, which
		// is why addLogInfo removes it before logging.
		params.put("sysPass", sysPass);
		switch (InfoMethodEnum.getName(doCode)) {
		case Fsave: // 收藏一条信息
			params.put("userEname", loginUser.getUserEname());
			result = this.saveInfo(request, params, "keep_info");
			break;
		case  Fedit: // 编辑一条收藏的信息 
			result = this.editInfo(request, params, "keep_info");
			break;
		case  Fdel: // 取消一条收藏的记录
			result = this.delInfo(request, params, "keep_info");
			break;
		case  Msave: // 发起一条留言
			params.put("createdUser", loginUser.getUserEname());
			params.put("noticeStatus", "0");
			result = this.saveInfo(request, params, "notice");
			break;
		case Medit: // 编辑一条留言的信息
			result = this.editInfo(request, params, "notice");
			break;
		case  Mdel: // 删除一条留言的记录
			result = this.delInfo(request, params, "notice");
			break;
		// Counts are filtered by the login user's name and the sort code, and are returned as a
		// Long rather than a ResultMsg.
		case  Fcount: { // 查看用户的收藏数量
			
			params.put("userEname", loginUser.getUserEname());
			params.put("sortCode", "keep_info");
			
			long fcount = InfoFavoriteCoreClient.getInstance().countInfo(params);
			
			result = Long.valueOf(fcount);
			break;
		}
		case Mcount: { // 查看用户的留言数量
			params.put("userEname", loginUser.getUserEname());
			params.put("sortCode", "notice");
			
			long mcount = InfoFavoriteCoreClient.getInstance().countInfo(params);

			result =  Long.valueOf(mcount);
		}
			break;
		// Any other constant leaves result null.
		default:
			break;
		}

		return result;
	}

	/**
	 * 添加一条收藏或留言的信息
	 */
	private ResultMsg saveInfo(HttpServletRequest request,Map<String, String> params,String sortCode) {
		ResultMsg json = null;
		
		params.put("sortCode", sortCode); // 指定信息的分类标记
		
		// Field metadata for the sort code and the caller's sysName drives the checks below. When
		// no metadata list comes back, nothing is saved and null is returned.
		List<PubMetadata> list = InfoReleaseCoreCleint.getInstance().getMetadatas(sortCode, params.get("sysName"));
		if (null == list) return null;
		for (PubMetadata pm : list) {
			// The first matching rule wins, in this order: restrict "1" always gets a new
			// 32-character UUID with dashes removed, type "6" is filled with the time only when
			// empty, and restrict "2" must be non-empty. A required type "6" field therefore gets
			// the time instead of failing.
			if ("1".equals(pm.getDataRestrict())) {
				// 主键的UUID
				params.put(pm.getDataAttr(), UUID.randomUUID().toString().replaceAll("-", ""));
			} else if ("6".equals(pm.getDataType())) {
				// 默认当前时间
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					params.put(pm.getDataAttr(),DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}
			} else if ("2".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					json = new ResultMsg("F", "表单的必填项不可为空");
					return json;
				}
			}
		}
		// Only a reply flagged "T" is logged; a null reply is returned as null.
		json = InfoFavoriteCoreClient.getInstance().saveInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			addLogInfo("save", "com.norvevo.pubInfo."+sortCode, request, params);
		}
		return json;
	}
	
	/**
	 * 编辑一条收藏或留言的信息
	 */
	private ResultMsg editInfo(HttpServletRequest request,Map<String, String> params,String sortCode) {
		ResultMsg json = null;
		params.put("sortCode", sortCode); // 指定信息的分类标记
		// The primary-key metadata names the parameter that identifies the record. With no
		// metadata, or a restrict other than "1", the update is sent without the key and ownership
		// checks.
		PubMetadata pm = InfoReleaseCoreCleint.getInstance().getMetadataPrimarykey(sortCode, params.get("sysName"));
		if (null == pm) {
			
		} else if ("1".equals(pm.getDataRestrict())) {
			if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
				json = new ResultMsg("F", "非空参数不可为空");
				return json;
			}
			// A record the user does not own gets the same "not found" reply as a missing one.
			if (!isOwner(request, sortCode, pm.getDataAttr(), params.get(pm.getDataAttr()))) {
				return new ResultMsg("F", "记录不存在");
			}
		}
		json = InfoFavoriteCoreClient.getInstance().updateInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			addLogInfo("edit", "com.norvevo.pubInfo."+sortCode, request, params);
		}
		return json;
	}
	/**
	 * 删除一条收藏或留言的信息
	 */
	private ResultMsg delInfo(HttpServletRequest request,Map<String, String> params,String sortCode) {
		ResultMsg json = null;
		params.put("sortCode", sortCode); // 指定信息的分类标记
		// Same key and ownership rules as editInfo, applied before the delete.
		PubMetadata pm = InfoReleaseCoreCleint.getInstance().getMetadataPrimarykey(sortCode,params.get("sysName"));
		if (null == pm) {
			
		} else if ("1".equals(pm.getDataRestrict())) {
			if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
				json = new ResultMsg("F", "非空参数不可为空");
				return json;
			}
			if (!isOwner(request, sortCode, pm.getDataAttr(), params.get(pm.getDataAttr()))) {
				return new ResultMsg("F", "记录不存在");
			}
		}
		json = InfoFavoriteCoreClient.getInstance().deleteInfo(params);
		if (null != json && "T".equals(json.getFlag())) {
			addLogInfo("del", "com.norvevo.pubInfo."+sortCode, request, params);
		}
		return json;
	}

	/**
	 * 记录是否属于登录用户：收藏看userEname，留言看发起人createdUser或接收人userEname
	 */
	private boolean isOwner(HttpServletRequest request, String sortCode, String keyAttr, String keyValue) {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
		// Owner fields are tried in turn, and the first single-record match ends the search. For
		// example, a notice created by someone else but addressed to the user fails the
		// createdUser lookup and passes the userEname one.
		String[] owners = "notice".equals(sortCode) ? new String[] { "createdUser", "userEname" } : new String[] { "userEname" };
		for (String owner : owners) {
			// A new filter is built for each owner field, so the two owner conditions never end up
			// in one query.
			Map<String, String> where = new HashMap<String, String>();
			where.put("sysPass", ConfigUtil.getInstance().interfacePass());
			where.put("sortCode", sortCode);
			where.put(keyAttr, keyValue);
			where.put(owner, loginUser.getUserEname());
			if (null != InfoFavoriteCoreClient.getInstance().selectSingle(where)) {
				return true;
			}
		}
		return false;
	}

	private void addLogInfo(String logType, String className,
			HttpServletRequest request, Map map) {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
		// Without a login user in the session, nothing is logged.
		if(null != loginUser) {
			Map<String, Object> logMap = new HashMap<String, Object>();
			logMap.put("logType", logType);
			logMap.put("logClassName", className);
			logMap.put("logIp", RequestTools.getIp(request));
			logMap.put("log_userEname", loginUser.getUserEname());
			// Caller parameters are merged after the log fields, so a parameter named logType,
			// logClassName, logIp or log_userEname replaces the value set above.
			logMap.putAll(map);
			//接口密码不写入日志
			logMap.remove("sysPass");
			LogClient.getInstance().execute(logMap);
		}
	}
}
