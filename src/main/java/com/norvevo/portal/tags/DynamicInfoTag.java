/*
 * JSP tag that turns request parameters and tag attributes into a query map, calls an info service
 * client chosen by doCode, and stores the result in request attributes for the tag body.
 * doStartTag first collects filtered request parameters with getMethodParams. It then adds
 * sortCode and tabName, and finally merges the sqlQuery JSON through json2map, so JSON keys win
 * over both earlier sources. Each branch adds ordering or paging keys. It then either stores the
 * raw result under attrName or unpacks a Page through gotoPageInfo. Any exception makes the tag
 * skip its body.
 */
package com.norvevo.portal.tags;

import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.enums.InfoMethodEnum;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONObject;

public class DynamicInfoTag extends TagSupport {

	private String doCode;

	/**
	 * Page size as text; the paging branches fall back to "10" through StrUtil.doNull.
	 */
	private String pageSize;

	private String sortCode;

	/**
	 * Comma-separated pair such as main,sub that subTables splits for the Sublist, Subpages and
	 * Subview branches; it is also passed on unchanged as the tabName key.
	 */
	private String tabName;

	/**
	 * JSON object text whose keys json2map merges into the query map, after handling the extra
	 * keys selectUser and nowtimeafter.
	 */
	private String sqlQuery;

	/**
	 * Request attribute name that receives the list, the single record or the page rows.
	 */
	private String attrName;

	@Override
	public int doStartTag() throws JspException {
		try {

			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

			Map<String, Object> params = getMethodParams(request);
			if (StrUtil.isNotNull(sortCode)) {
				params.put("sortCode", sortCode);
			}

			if (StrUtil.isNotNull(tabName)) {
				params.put("tabName", tabName);
			}
			json2map(params, request);

			// doCode picks the branch through InfoMethodEnum; any other constant reaches default,
			// which stores nothing but still evaluates the body.
			switch (InfoMethodEnum.getName(doCode)) {
			case List:
				params.put("orderby", "create_time desc");
				Object objs = InfoReleaseCoreCleint.getInstance().selectInfo(params);
				request.setAttribute(attrName, objs);
				break;
			case Pages:
				// Turns the title into a ready condition fragment, e.g. abc becomes like '%abc%',
				// with single quotes doubled by escapeSql.
				if (StrUtil.isNotNull(String.valueOf(params.get("infoTitle")))) {
					params.put("infoTitle", "like '%" + escapeSql(String.valueOf(params.get("infoTitle"))) + "%'");
				}
				// A present isTop value switches ordering from create_time to is_top_time.
				if (StrUtil.isNotNull(String.valueOf(params.get("isTop")))) {
					params.put("orderby", "is_top_time desc");
				} else {
					params.put("orderby", "create_time desc");
				}
				params.put("pageSize", StrUtil.doNull(pageSize, "10"));
				// pageIndex comes from the request parameter when given, else page 1.
				params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")), "1"));
				// 输出参数时不带接口密码
				Map<String, Object> logParams = new HashMap<String, Object>(params);
				logParams.remove("sysPass");
				System.out.println(logParams);
				Object page = InfoReleaseCoreCleint.getInstance().selectInfo(params);
				gotoPageInfo(page, request);
				break;
			case View:
				Object obj = InfoReleaseCoreCleint.getInstance().selectSingle(params);
				// An empty result leaves any earlier value of the attribute in place.
				if (null != obj) {
					request.setAttribute(attrName, obj);
				}
				break;
			case Sublist:
				// subTables must run first so the master/slave call receives mainSortCode and
				// subSortCode.
				subTables(params);
				Object subObjs = InfoReleaseCoreCleint.getInstance().selectMasterSlaveInfo(params);
				request.setAttribute(attrName, subObjs);
				break;
			case Subpages:
				subTables(params);
				params.put("pageSize", StrUtil.doNull(pageSize, "10"));
				params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")), "1"));
				Object subPage = InfoReleaseCoreCleint.getInstance().selectMasterSlaveInfo(params);
				gotoPageInfo(subPage, request);
				break;
			case Subview:
				subTables(params);
				Object subobj = InfoReleaseCoreCleint.getInstance().selectMasterSlaveSingle(params);
				if (null != subobj) {
					request.setAttribute(attrName, subobj);
				}
				break;
			case ufsql:
				selectUnionFormDataBySql(request, params);
				break;
			default:
				break;
			}

			return Tag.EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			// A bad sort code, a tabName without a comma, a between value without a colon or a
			// non-Page paging result all end here and suppress the body.
			return Tag.SKIP_BODY;
		}

	}

	/**
	 * Splits tabName such as news,comments into mainSortCode news and subSortCode comments, then
	 * drops any tableName key; a null tabName or one without a comma throws.
	 */
	private void subTables(Map<String, Object> params) {
		String[] sortCodes = tabName.split(",");
		params.put("mainSortCode", sortCodes[0]);
		params.put("subSortCode", sortCodes[1]);
		params.remove("tableName");
	}

	/**
	 * Builds one UNION query across several pub_ tables for the ufsql branch, stores it as
	 * dynamicSql and fetches it as a page. A non-empty sortCodeSingle takes precedence over the
	 * comma list in sortCodeStr.
	 */
	private void selectUnionFormDataBySql(HttpServletRequest request, Map<String, Object> params) {
		// 格式：select * from ( select '' as sort_code, info_id, info_title, ...
		// from pub_table1
		// union
		// select '' as sort_code, info_id, info_title, ... from pub_table2
		// ) t
		String[] scs = new String[] {};
		String sortCodeSingle = String.valueOf(params.get("sortCodeSingle"));
		if (StrUtil.isNotNull(sortCodeSingle)) {
			scs = new String[] { sortCodeSingle };
		} else {
			String sortCodeStr = String.valueOf(params.get("sortCodeStr"));
			scs = sortCodeStr.split(",");
		}

		StringBuffer sqlStr = new StringBuffer("select * from ( ");
		for (int i = 0; i < scs.length; i++) {
			// Each code becomes part of a table name, so it must pass checkSortCode; e.g.
			// sortCodeStr news,jobs yields select 'news' as sort_code,... from pub_news union
			// select 'jobs' as sort_code,... from pub_jobs.
			String str = checkSortCode(scs[i]);
			sqlStr.append(
					"select  '" + str + "' as sort_code,info_id,info_title,info_type,is_top,is_top_time,pic_url, status,create_time,create_user,industry,info_price from pub_" + str);
			// union is placed only between entries, never after the last one.
			if (!(i >= (scs.length - 1))) {
				sqlStr.append(" union ");
			}
		}
		sqlStr.append(" ) t");
		// where 1=1 lets every optional filter below begin with and.
		sqlStr.append(" where 1=1 ");
		if (StrUtil.isNotNull(String.valueOf(params.get("createUser")))) {
			sqlStr.append(" and t.create_user='" + escapeSql(String.valueOf(params.get("createUser"))) + "' ");
		}

		if (StrUtil.isNotNull(String.valueOf(params.get("infoTitle")))) {
			sqlStr.append(" and t.info_title like '%" + escapeSql(String.valueOf(params.get("infoTitle")).trim()) + "%' ");
		}

		if (StrUtil.isNotNull(String.valueOf(params.get("status")))) {
			sqlStr.append(" and t.status = '" + escapeSql(String.valueOf(params.get("status"))) + "' ");
		}

		if (StrUtil.isNotNull(String.valueOf(params.get("isTop")))) {
			sqlStr.append(" and t.is_top = '" + escapeSql(String.valueOf(params.get("isTop"))) + "' ");
			sqlStr.append(" order by t.is_top_time desc");
		} else {
			sqlStr.append(" order by t.create_time desc");
		}
		params.put("dynamicSql", sqlStr.toString());
		System.out.println(params.get("dynamicSql"));
		params.put("pageSize", StrUtil.doNull(pageSize, "10"));
		params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")), "1"));
		Object pageList = InfoReleaseCoreCleint.getInstance().selectInfo(params);
		gotoPageInfo(pageList, request);
	}

	// 转义单引号，避免拼接SQL时被注入
	private String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien, which stays inside the surrounding quotes; callers
		// pass String.valueOf results, so the value is never null.
		return value.replace("'", "''");
	}

	// 分类编码用作表名，只允许字母、数字和下划线
	private String checkSortCode(String code) {
		// String.matches must cover the whole string, so empty codes and codes with spaces, dots
		// or quotes throw IllegalArgumentException.
		if (code == null || !code.matches("\\w+")) {
			throw new IllegalArgumentException("invalid sortCode: " + code);
		}
		return code;
	}

	/**
	 * Puts the Page rows under attrName, with pageSize, pageIndex taken from getPageNeeded, and
	 * total; a null result sets nothing and a non-Page value throws ClassCastException.
	 */
	private void gotoPageInfo(Object obj, HttpServletRequest request) {
		if (null != obj) {
			Page page = (Page) obj;
			request.setAttribute(attrName, page.getPageObjects());
			request.setAttribute("pageSize", page.getPageSize());
			request.setAttribute("pageIndex", page.getPageNeeded());
			request.setAttribute("total", page.getCount());
		}
	}

	/**
	 * The session user is read up front but used only when selectUser is true; in that case a
	 * missing login throws and the tag skips its body.
	 */
	private void json2map(Map<String, Object> params, HttpServletRequest request) {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");

		// 处理sql版本的判断参数
		if (StrUtil.isNotNull(sqlQuery)) {
			JSONObject jsonObject = JSONObject.fromObject(sqlQuery);
			Map<String, Object> jsonMap = JSONObject.fromObject(jsonObject);
			// select 参数
			String selectUser = String.valueOf(jsonMap.get("selectUser"));
			if ("true".equals(selectUser)) {
				params.put("createUser", loginUser.getUserEname()); // 发布人编号
			}

			// 特殊处理查询
			if (jsonMap.containsKey("nowtimeafter")) {
				// The value of nowtimeafter names a field that receives a between range in epoch
				// milliseconds, from now to the time DateUtils.after gives for 30; e.g.
				// {"nowtimeafter":"end_time"} sets end_time, and the nowtimeafter key itself stays
				// in the map.
				jsonMap.put(String.valueOf(jsonMap.get("nowtimeafter")),
						"between " + System.currentTimeMillis() + " and " + DateUtils.after(new Date(), 30).getTime());
			}

			// 剔除不必要参数
			jsonMap.remove("selectUser");
			// putAll runs last, so JSON keys overwrite request parameters, sortCode and tabName
			// that share a name.
			params.putAll(jsonMap);
		}
	}

	/**
	 * Copies each request parameter's first value into the query map, starting with Client-IP and
	 * ending with sysPass from ConfigUtil, so no request parameter can replace sysPass.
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
			// A non-array value is wrapped in a one-element array so both shapes are read through
			// value[0].
			String[] value = new String[1];
			if (paramValue instanceof String[]) {
				value = (String[]) paramValue;
			} else {
				value[0] = paramValue.toString();
			}
			// 参数名会作为字段名拼入查询：只收字母、数字和下划线，且不收SQL语句、排序等查询控制参数
			String name = String.valueOf(paramKey);
			// Names must consist only of word characters, which also drops a parameter called
			// Client-IP. After like_ and between_ are stripped everywhere, names equal to
			// dynamicSql or orderby are dropped too, e.g. like_orderby.
			if (!name.matches("\\w+") || name.replaceAll("like_|between_", "").matches("dynamicSql|orderby")) {
				continue;
			}
			if (value.length > 0) {
				// 处理like语句的要素 添加:like_ 固定参数名前缀
				if (String.valueOf(paramKey).startsWith("like_") && StrUtil.isNotNull(value[0])) {
					bodyMap.put(String.valueOf(paramKey).replaceAll("like_", ""), "like '%" + escapeSql(value[0]) + "%'");
					continue;
				}
				// 处理between的要素 添加:between_ 固定参数名前缀,特定分割参数组成:***:***
				if (String.valueOf(paramKey).startsWith("between_") && StrUtil.isNotNull(value[0])) {
					// between_price=10:20 stores key price as between '10' and '20'; a value
					// without a colon throws on str[1].
					String[] str = value[0].split(":");
					bodyMap.put(String.valueOf(paramKey).replaceAll("between_", ""),
							"between '" + escapeSql(str[0]) + "' and '" + escapeSql(str[1]) + "'");
					continue;
				}
				bodyMap.put(paramKey.toString(), value[0]);
				// Plain parameters are also exposed to the page as request attributes with their
				// raw value.
				request.setAttribute(paramKey.toString(), value[0]);
			}
		}
		String sysPass = ConfigUtil.getInstance().interfacePass();
		bodyMap.put("sysPass", sysPass);
		return bodyMap;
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

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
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
