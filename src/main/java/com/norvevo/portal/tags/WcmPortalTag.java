/*
 * Serves channel and manuscript data to JSP pages through a tag configured by doCode, pageSize,
 * sqlQuery and attrName. On start it copies each request parameter into a query map and into
 * request attributes. It then merges the sqlQuery JSON over that map and dispatches on doCode to a
 * WcmCoreClient query, storing the result under attrName. Paged listings go through gotoPageInfo,
 * which also sets paging attributes. Any exception skips the tag body without logging.
 */
package com.norvevo.portal.tags;

import com.norvevo.client.WcmCoreClient;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.enums.WcmMethodEnum;
import com.norvevo.portal.thread.FileOperateUtil;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.website.entity.Manuscript;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONObject;

public class WcmPortalTag extends TagSupport {

    private String doCode;
    /**
     * When non-empty, channel and manuscript listings become paged queries; the single-record
     * cases ignore it, and clOneMt always uses a page size of 1.
     */
    private String pageSize;
    /**
     * Its keys are merged after request parameters and sysPass, so they override any entry with
     * the same name.
     */
    private String sqlQuery;
    private String attrName;

    @Override
    public int doStartTag() throws JspException {
        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            Map<String, Object> params=getMethodParams(request);
            json2map(params,request);
            Object objs = null;
            switch (WcmMethodEnum.getName(doCode)) {
                case channles:
                    // This is set after the merge, so orderBy and pageSize here replace any value
                    // from the request or sqlQuery.
                    params.put("orderBy","create_time");
                    // Example: pageSize "10" with request parameter pageIndex=3 sends orderBy
                    // create_time, pageSize "10" and pageIndex "3". The rows then land under
                    // attrName, with pageSize, pageIndex and total beside them.
                    if (ToolsUtil.isNotNull(pageSize)) {
                        params.put("pageSize", pageSize);
                        params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")),"1"));
                        objs = WcmCoreClient.getInstance().findChannels(params);
                        gotoPageInfo(objs, request);
                    } else {
                        objs = WcmCoreClient.getInstance().findChannels(params);
                        request.setAttribute(attrName, objs);
                    }
                    break;
                case channel:
                    objs = WcmCoreClient.getInstance().selectChannelInfo(params);
                    request.setAttribute(attrName, objs);
                    break;
                case manuscripts:
                    params.put("orderBy","published_time");

                    if (ToolsUtil.isNotNull(pageSize)) {
                        params.put("pageSize", pageSize);
                        params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")),"1"));
                        objs = WcmCoreClient.getInstance().findManuscripts(params);
                        gotoPageInfo(objs, request);
                    } else {
                        objs = WcmCoreClient.getInstance().findManuscripts(params);
                        request.setAttribute(attrName, objs);
                    }
                    break;
                case manuscript:
                    objs = WcmCoreClient.getInstance().selectManuscriptInfo(params);
                    request.setAttribute(attrName, objs);
                    break;
                // Takes the first manuscript with status "2" and records whether its generated
                // file exists under the webapp's wcm/ folder. This is the same location
                // CreateManuscriptSchedulerJob writes to when html_path is absent.
                case clOneMt://判断稿件文件是否生成
                    params.put("orderBy","published_Time");
                    params.put("pageSize","1");
                    params.put("status","2");
                    params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")),"1"));
                    objs = WcmCoreClient.getInstance().findManuscripts(params);
                    // A null result fails on getPageObjects and skips the body.
                    Page pageList = (Page) objs;
                    if(!ToolsUtil.isEmpty(pageList.getPageObjects())){
                        Manuscript manuscript = (Manuscript)pageList.getPageObjects().get(0);
                        request.setAttribute(attrName, manuscript);

                        // Maps the classes directory onto the wcm folder, so /app/WEB-INF/classes/
                        // becomes /app/wcm/, and the manuscript url is appended to that.
                        String filePath = ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "wcm/");
                        boolean mark = FileOperateUtil.checkFolder(filePath + manuscript.getUrl());
                        request.setAttribute("fileFlag", mark);
                    }else{
                        // With no matching manuscript, fileFlag is false and attrName is left
                        // unset.
                        request.setAttribute("fileFlag", false);
                    }
                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            return TagSupport.SKIP_BODY;
        }
        return TagSupport.EVAL_BODY_INCLUDE;

    }

    /**
     * 分页抽取
     * @param objs
     * @param request
     */
    private void gotoPageInfo(Object objs, HttpServletRequest request) {
        // A null result sets no attributes, so the page sees neither rows nor paging values.
        if (null != objs) {
            Page page = (Page) objs;
            request.setAttribute(attrName, page.getPageObjects());
            request.setAttribute("pageSize", page.getPageSize());
            // This overwrites the request-parameter attribute pageIndex set in getMethodParams
            // with the Page's own value.
            request.setAttribute("pageIndex", page.getPageNeeded());
            request.setAttribute("total", page.getCount());
        }
    }

    /**
     * 合并参数
     * @param params
     * @param request
     */
    private void json2map(Map<String, Object> params,HttpServletRequest request) {
        // fromObject throws on invalid text or a JSON array, and that skips the tag body.
        if(StrUtil.isNotNull(sqlQuery)){
            JSONObject jsonObject = JSONObject.fromObject(sqlQuery);
            Map<String, Object> jsonMap = JSONObject.fromObject(jsonObject);
            params.putAll(jsonMap);
        }
    }

    /**
     * Puts the client IP first, then the first value of each request parameter, then sysPass last,
     * so a parameter named sysPass cannot replace it.
     */
    private Map<String, Object> getMethodParams(HttpServletRequest request) {
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("Client-IP", RequestTools.getIp(request));
        Set entrySet = request.getParameterMap().entrySet();
        for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object paramKey = entry.getKey();
            Object paramValue = entry.getValue();
            String[] value = new String[1];
            if (paramValue instanceof String[]) {
                value = (String[]) paramValue;
            } else {
                value[0] = paramValue.toString();
            }
            // Parameters with an empty value array appear in neither the map nor the attributes.
            if (value.length > 0) {
                bodyMap.put(paramKey.toString(), value[0]);
                request.setAttribute(paramKey.toString(),value[0]);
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
