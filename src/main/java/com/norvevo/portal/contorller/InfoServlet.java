/*
 * Answers data requests for released information. The operation is chosen by the doCode parameter,
 * and every other request parameter is passed on as a filter map to InfoReleaseCoreCleint. The map
 * is built in a fixed order: request parameters first, then the interface password, then the
 * sqlQuery JSON and the current user. Each branch that is handled here turns the client's answer
 * into a JSON string. Any operation left without a result is handed to the "info" portal plugin.
 * The final string is always written as the JSON response.
 */
package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.portal.common.enums.InfoMethodEnum;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class InfoServlet extends BaseHttpServlet {

  @Override
  protected void doInvoke(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    String methodKey = request.getParameter("doCode");
    LoginUser loginUser = getSessionUser(request);
    String result = "";
    // Keys merged in later steps replace earlier ones with the same name: sysPass, and then the
    // sqlQuery entries added by json2map.
    Map<String, String> params = getParameterMap(request);
    String sysPass = ConfigUtil.getInstance().interfacePass();
    params.put("sysPass", sysPass);
    json2map(params, request, loginUser);

    // Every listed case sets a non-empty result, because counts become digits and getQuery returns
    // at least "{}". Only operations that reach default fall through to the plugin below.
    switch(InfoMethodEnum.getName(methodKey)){
      // The count operations always filter by the logged-in user, replacing any createUser value
      // that came from the request or from sqlQuery.
      case Subcount:
        params.put("createUser", loginUser.getUserEname());
        long scount = InfoReleaseCoreCleint.getInstance().countMasterSlaveInfo(params);
        result = scount + "";
        break;
      case Count:
        params.put("createUser", loginUser.getUserEname());
        long count = InfoReleaseCoreCleint.getInstance().countStatistics(params);
        result = count + "";
        break;
      case List:
        Object objs = InfoReleaseCoreCleint.getInstance().selectInfo(params);
        result = getQuery(objs);
        break;
      case Pages:
        // Paged lookups use the same client calls as the plain list calls. They differ only in
        // these defaults, so a request with no paging values asks for page 1 with 10 rows.
        params.put("pageSize",StrUtil.doNull(params.get("pageSize"), "10"));
        params.put("pageIndex",StrUtil.doNull(params.get("pageIndex"), "1"));
        Object page = InfoReleaseCoreCleint.getInstance().selectInfo(params);
        result = getQuery(page);
        break;
      case View:
        Object obj = InfoReleaseCoreCleint.getInstance().selectSingle(params);
        result = getQuery(obj);
        break;
      case Sublist:
        Object subObjs = InfoReleaseCoreCleint.getInstance().selectMasterSlaveInfo(params);
        result = getQuery(subObjs);
        break;
      case Subpages:
        params.put("pageSize",StrUtil.doNull(params.get("pageSize"), "10"));
        params.put("pageIndex",StrUtil.doNull(params.get("pageIndex"), "1"));
        Object subPage = InfoReleaseCoreCleint.getInstance().selectMasterSlaveInfo(params);
        result = getQuery(subPage);
        break;
      case Subview:
        Object subobj = InfoReleaseCoreCleint.getInstance().selectMasterSlaveSingle(params);
        result = getQuery(subobj);
        break;
      case Check:
        // Reuses the list query as an existence test: any matching row gives "T" (already
        // registered), and no rows or null gives "F" (registration allowed). The result is assumed
        // to be a List.
        Object dubmsg = InfoReleaseCoreCleint.getInstance().selectInfo(params);
        ResultMsg rmsgd = new ResultMsg("F", "可以意向登记");
        if(dubmsg != null && ((List)dubmsg).size() > 0){
          rmsgd = new ResultMsg("T", "已经意向登记过");
        }
        result = JSONObject.fromObject(rmsgd).toString();
        break;
      default:
        break;
    }

    if (StrUtil.isNull(result)) {
      Object msg = PortalPubFactory.getInstance().getPlugin("info")
          .doInvoke(request, response, params);
      // A null plugin result is replaced by a generic failure message, so the client still
      // receives valid JSON.
      if (null == msg) {
        msg = new ResultMsg("F", "操作失败");
      }
      result = JSONObject.fromObject(msg).toString();
    }

    outputJson(result, response);
  }


  /**
   * A null client result becomes an empty JSON object rather than an empty string. This keeps
   * handled operations from falling through to the plugin.
   */
  private String getQuery(Object obj){
    if(null != obj){
      return JSONSerializer.toJSON(obj).toString();
    }
    return "{}";
  }

  /**
   * json 条件处理转换
   * */
  private void json2map(Map<String,String> params,HttpServletRequest request,LoginUser loginUser){
    // With sqlQuery present, createUser is set only when its selectUser entry is the text "true".
    // A missing entry becomes "null" through String.valueOf and does not match.
    if(StrUtil.isNotNull(request.getParameter("sqlQuery"))){
      JSONObject jsonObject = JSONObject.fromObject(request.getParameter("sqlQuery"));
      Map<String,String > jsonMap = JSONObject.fromObject(jsonObject);
      String selectUser = String.valueOf(jsonMap.get("selectUser"));
      if("true".equals(selectUser) && null != loginUser){
        params.put("createUser",loginUser.getUserEname());
      }
      // selectUser is a control flag and is removed before merging. Any createUser key inside
      // sqlQuery is merged after the one set above and overwrites it.
      jsonMap.remove("selectUser");
      params.putAll(jsonMap);
    }else if(null != loginUser){
      params.put("createUser",loginUser.getUserEname());
    }
  }

}
