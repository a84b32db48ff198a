/*
 * JSP tag that fetches the logged-in user's funds data over RPC from fundsService and exposes it
 * as request attributes. It needs a session user with a non-empty card number; otherwise it
 * returns early and sets no attributes. Request parameters and the sqlQuery JSON form the
 * parameter map, empty values are dropped, and the card number is added as userEname. F001 reports
 * account status, F004 calls fundsMyCache, and F006 pages fundsFlowing results through a cache.
 * Exceptions are printed and the body is skipped.
 */
package com.norvevo.portal.tags;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.enums.FusMethodEnum;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONObject;

public class FusPortalTag extends TagSupport {

	/**
	 * 调用标注
	 */
	private String doCode;

	/**
	 * 每页条数
	 */
	private String pageSize;

	private String objectId;

	private String sqlQuery;

	private String attrName;

	@Override
	public int doStartTag() throws JspException {

		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
			if (loginUser == null) {
				System.out.println("用户未登录..." + loginUser);
				return Tag.EVAL_BODY_INCLUDE;
			}
			ResultEntity entity = null;
			Map<String, Object> params = getMethodParams(request);
			json2map(params);
			// Empty values from both the request and the JSON are removed here; keys added later
			// are not filtered.
			params = toMapDelNull(params);

			String userEname;
			// The card number, not the login name, identifies the user to the funds service.
			userEname = loginUser.getUser().getCardNum();

			if (StrUtil.isNull(userEname)) {
				System.out.println("资金编号为空，不访问资金钱包模块");
				return Tag.EVAL_BODY_INCLUDE;
			}
			params.put("userEname", userEname);

			// The cache is fetched on every call but only F006 reads or writes it.
			BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("fus_my_data_", 60);

			switch (FusMethodEnum.getName(doCode)) {
			case F001:
				entity = LoadRpcService.service().doServiceClient("fundsService", "fundsMyAccount", params,
						PortalPubFactory.getInstance().getRpcInfo("funds"));
				// Opened means result "true" and an entity whose text is not "false"; the entity
				// goes under attrName, defaulting to fusAccout.
				if (entity != null && "true".equals(entity.getResult())
						&& !"false".equals(String.valueOf(entity.getEntity()))) {
					request.setAttribute("openFunds", "T"); // 已开通
					request.setAttribute(StrUtil.doNull(attrName, "fusAccout"), entity.getEntity());
				} else {
					System.out.println(net.sf.json.JSONObject.fromObject(entity));
					String msg = "正在检测您的钱包状态";
					// Result "true" without a usable entity gives openFunds F and the not-opened
					// message; any other outcome clears openFunds and keeps the checking message.
					if (entity != null && "true".equals(entity.getResult())) {
						request.setAttribute("openFunds", "F"); // 已经开通，只是资金账户未开通
						if (entity != null) {
							msg = "您还未开通资金账户";
						}
					} else {
						// Setting null on a servlet request removes the attribute.
						request.setAttribute("openFunds", null); // 获取失败
					}
					request.setAttribute("msg", msg);
				}
				break;
			case F004:
				entity = LoadRpcService.service().doServiceClient("fundsService", "fundsMyCache", params,
						PortalPubFactory.getInstance().getRpcInfo("funds"));

				if (entity != null && "true".equals(entity.getResult()) && entity.getEntity() != null
						&& !"false".equals(String.valueOf(entity.getEntity()))) {
					request.setAttribute(StrUtil.doNull(attrName, "fus"), entity.getEntity());
				}
				break;
			case F006:
				params.put("pageSize", StrUtil.doNull(pageSize, "10"));
				params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")), "1"));
				// F006 also sends the card number as userId.
				params.put("userId", userEname);
				String actype = String.valueOf(params.get("actype"));
				// 多流水查询
				if (StrUtil.isNotNull(actype)) {
					// e.g. actype 1,2 becomes '1','2', ready for an SQL IN list.
					params.put("actype", getSqlInStr(actype));
				}
				// 从缓存中获取
				String cacheKey = oscache.getCacheKey(doCode, params);
				entity = (ResultEntity) oscache.get(cacheKey);
				if (ToolsUtil.isEmpty(entity)) {
					entity = LoadRpcService.service().doServiceClient("fundsService", "fundsFlowing", params,
							PortalPubFactory.getInstance().getRpcInfo("funds"));
					// Only non-empty results are cached, so failures and empty results are
					// requested again on the next call.
					if (entity != null && !ToolsUtil.isEmpty(entity.getEntity())) {
						oscache.put(cacheKey, entity);
					}
				}
				if (entity != null && "true".equals(entity.getResult()) && entity.getEntity() != null) {
					gotoPageInfo(entity.getEntity(), request);
				} else {
					System.out.println("未获取到对象：" + entity);
				}
				break;
			default:
				break;
			}
			return Tag.EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			e.printStackTrace();
			return Tag.SKIP_BODY;
		}

	}

	/**
	 * Quotes each comma-separated item and doubles quotes inside it; an empty input yields ''
	 * because split returns one empty item.
	 */
	private String getSqlInStr(String str) {
		String[] strArr = str.split(",");
		String sqlStr = "";
		for (String item : strArr) {
			sqlStr += "'" + item.replace("'", "''") + "',";
		}
		return sqlStr.substring(0, sqlStr.length() - 1);
	}

	/**
	 * JSON keys are merged without any filtering and overwrite request parameters of the same
	 * name.
	 */
	private void json2map(Map<String, Object> params) {
		// 处理sql版本的判断参数
		if (StrUtil.isNotNull(sqlQuery)) {
			JSONObject jsonObject = JSONObject.fromObject(sqlQuery);
			@SuppressWarnings("unchecked")
			Map<String, Object> jsonMap = JSONObject.fromObject(jsonObject);
			params.putAll(jsonMap);
		}
	}

	/**
	 * Rows go under attrName, defaulting to fusPages, with pageSize, pageIndex and total beside
	 * them.
	 */
	private void gotoPageInfo(Object entity, HttpServletRequest request) {
		if (null != entity) {
			Page page = (Page) entity;
			request.setAttribute(StrUtil.doNull(attrName, "fusPages"), page.getPageObjects());
			request.setAttribute("pageSize", page.getPageSize());
			request.setAttribute("pageIndex", page.getPageNeeded());
			request.setAttribute("total", page.getCount());
		}
	}

	public String getDoCode() {
		return doCode;
	}

	public void setDoCode(String doCode) {
		this.doCode = doCode;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Copies the first value of every request parameter into the map and into request attributes,
	 * after Client-IP, then sets sysPass last so a request cannot override it.
	 */
	private Map<String, Object> getMethodParams(HttpServletRequest request) {
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		bodyMap.put("Client-IP", RequestTools.getIp(request));
		Set entrySet = request.getParameterMap().entrySet();
		Iterator iterator = entrySet.iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Object paramKey = entry.getKey();
			Object paramValue = entry.getValue();
			String[] value = new String[1];
			if (paramValue instanceof String[]) {
				value = (String[]) paramValue;
			} else {
				value[0] = paramValue.toString();
			}
			if (value.length > 0) {
				bodyMap.put(paramKey.toString(), value[0]);

				request.setAttribute(paramKey.toString(), value[0]);
			}
		}
		String sysPass = ConfigUtil.getInstance().interfacePass();
		bodyMap.put("sysPass", sysPass);
		return bodyMap;
	}

	/**
	 * Returns a new map without the key class and without entries whose String.valueOf text
	 * StrUtil.isNull rejects; the input map is left unchanged.
	 */
	public Map<String, Object> toMapDelNull(Map<String, Object> map) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (String key : map.keySet()) {
			if ("class".equals(key) || StrUtil.isNull(String.valueOf(map.get(key))))
				continue;
			result.put(key, map.get(key));
		}
		return result;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

}
