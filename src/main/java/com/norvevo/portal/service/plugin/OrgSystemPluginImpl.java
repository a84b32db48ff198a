/*
 * Dispatches portal requests on the doCode parameter to calls on a remote "uctService" endpoint
 * that save, read, list and delete organizations, departments, roles and system entries. doInvoke
 * copies the request parameters into a mutable map and adds fields taken from the logged-in user.
 * It then either returns the raw ResultEntity from getRpcResult or passes it through a save/delete
 * helper. Each helper starts from a generic failure ResultMsg and switches to "T" or "F" only when
 * the remote result string is "true". Some codes require a login; the rest run without one and
 * simply omit userId.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnntationBean(name = "org")
public class OrgSystemPluginImpl implements PortalPlugin {
    @SuppressWarnings("unused")
	private Logger log = LoggerFactory.getLogger(OrgSystemPluginImpl.class);

    @SuppressWarnings("unchecked")
    @Override
    public Object doInvoke(HttpServletRequest request,
            HttpServletResponse response, Map<String, String> params) {
        // A null or unrecognised doCode falls through every branch, and the method returns null.
        String doCode = params.get("doCode");
        ResultMsg msg = null;
        // The copy holds Object values, so later puts such as userId go into this map and leave
        // the caller's params map unchanged.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.putAll(params);
        LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(
                request);
        if (loginUser != null) {
            paramsMap.put("userId", loginUser.getUserId());
        } else if ("deptSave".equals(doCode) || "roleSave".equals(doCode)) {//按登录用户处理的操作，未登录时不执行
            return new ResultMsg("F", "未登录，请重新登录！");
        } else if (",orgList,roleList,orgActData,saveSys,".contains("," + doCode + ",")) {
            ResultEntity entity = new ResultEntity();
            entity.setResult("false");
            entity.setMessage("未登录，请重新登录！");
            return entity;
        }
        // Codes not stopped above can reach here with loginUser null. orgSave, deptSave and
        // roleSave set msg, which is returned at the end; every other branch returns directly.
        if ("orgSave".equals(doCode)) {
            msg = this.orgSave(request, paramsMap);
        } else if ("orgInfo".equals(doCode)) {
            return this.orgInfo(request, paramsMap);
        } else if ("orgList".equals(doCode)) {
            if (StrUtil.isNotNull(params.get("orgAll"))) {
                paramsMap.put("orgAll", params.get("orgAll"));
            }
            // pageIndex and pageSize are put even when absent, so the remote call then sees these
            // keys with null values.
            paramsMap.put("pageIndex", params.get("pageIndex"));
            paramsMap.put("pageSize", params.get("pageSize"));
            paramsMap.put("userId", loginUser.getUserId());
            return this.orgList(request, paramsMap);
        } else if ("orgDel".equals(doCode)) {
            return this.orgDel(request, paramsMap);
        } else if ("deptSave".equals(doCode)) {
            paramsMap.put("nowUserEname", loginUser.getUserEname());
            msg = this.deptSave(request, paramsMap);
        } else if ("deptInfo".equals(doCode)) {
            return this.getRpcResult("deptEntity", paramsMap);
        } else if ("deptList".equals(doCode)) {
            return this.deptList(request, paramsMap);
        } else if ("deptDel".equals(doCode)) {
            return this.deptDel(request, paramsMap);
        } else if ("roleSave".equals(doCode)) {
            paramsMap.put("nowUserEname", loginUser.getUserEname());
            paramsMap.put("sysFlag", loginUser.getSysFlag());
            // The user's orgId is sent under the key "delStatus" only when the user's sysFlag is
            // not "1".
            if(!"1".equals(loginUser.getSysFlag())){
                paramsMap.put("delStatus", loginUser.getOrgId());
            }
            msg = this.roleSave(request, paramsMap);
        } else if ("roleList".equals(doCode)) {
            return this.roleList(request, paramsMap);
        } else if ("roleDel".equals(doCode)) {
            paramsMap.put("method", "delete");
            return this.getRpcResult("roleAction", paramsMap);
        } else if ("orgActData".equals(doCode)) {
            // The remote method name is the doCode itself, and the user's org and sys flag travel
            // with it; ParamType is set to "json".
            paramsMap.put("method", doCode);
            paramsMap.put("nowOrgId",loginUser.getOrgId());
            paramsMap.put("nowSysUser",loginUser.getSysFlag());
            paramsMap.put("ParamType","json");
            return this.getRpcResult("orgAction", paramsMap);
        } else if ("roleInfo".equalsIgnoreCase(doCode)) {
            paramsMap.put("method", "roleInfo");
            return this.getRpcResult("roleAction", paramsMap);
        } else if ("sysInfo".equalsIgnoreCase(doCode)) {
            // Looks the system entry up by a property name/value pair, the same shape orgInfo uses
            // for organizations.
            paramsMap.put("propertyName", "sysId");
            paramsMap.put("propertyValue", params.get("sysId"));
            return this.getRpcResult("sysEntity", paramsMap);
        }else if ("saveSys".equalsIgnoreCase(doCode)) {
            paramsMap.put("method", "sysSave");
            paramsMap.put("userEname", loginUser.getUserEname());
            return this.getRpcResult("sysEntity", paramsMap);
        }else if ("listSys".equalsIgnoreCase(doCode)) {
            paramsMap.put("method", "sysData");
            return this.getRpcResult("sysEntity", paramsMap);
        } else if ("actList".equals(doCode)) {
            return this.getRpcResult("actList", paramsMap);
        } 
        return msg;
    }

    /**
     * 保存组织
     */
    private ResultMsg orgSave(HttpServletRequest request,
            Map<String, Object> params) {
        ResultMsg msg = new ResultMsg("F", "操作失败！");
        // sys_ename is read from configuration on every call and sent as sysEname; deptSave,
        // deptDel and roleSave do the same.
        String sysEname = ConfigUtil.getInstance().findValueByKey("sys_ename");
        params.put("sysEname", sysEname);
        // Creation time is sent as epoch milliseconds in text form, e.g. "1700000000000".
        params.put("createTime", Long.toString(System.currentTimeMillis()));
        ResultEntity entity = this.getRpcResult("orgSave", params);
        // A result other than "true" keeps the generic failure. "true" with an empty entity gives
        // "F" with the service's message, and a non-empty entity gives "T" carrying the entity's
        // string form instead of the message.
        if ("true".equals(entity.getResult())) {
            if (!ToolsUtil.isEmpty(entity.getEntity())) {
                msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
            } else {
                msg = new ResultMsg("F", entity.getMessage());
            }
        }
        return msg;
    }

    private Object orgInfo(HttpServletRequest request,
            Map<String, Object> params) {
        // orgEname takes precedence over orgId when both are given
        if (Validator.isNotNull(String.valueOf(params.get("orgId")))) {
            params.put("propertyName", "orgId");
            params.put("propertyValue", String.valueOf(params.get("orgId")));
        }
        if (Validator.isNotNull(String.valueOf(params.get("orgEname")))) {
            params.put("propertyName", "orgEname");
            params.put("propertyValue",
                    String.valueOf(params.get("orgEname")));
        }
        return this.getRpcResult("orgEntity", params);
    }

    private Object orgList(HttpServletRequest request,
            Map<String, Object> params) {
        return this.getRpcResult("orgList", params);
    }

    private Object deptList(HttpServletRequest request,
            Map<String, Object> params) {
        // orgId and fatherId come from the raw request parameters, not the params map, and
        // overwrite any copied value.
        if (Validator.isNotNull(request.getParameter("orgId"))) {
            params.put("orgId", request.getParameter("orgId"));
        }
        // fatherId falls back to "0", the default passed to getDefaultStr, when the request does
        // not supply it.
        String fatherId = Validator.getDefaultStr(
                request.getParameter("fatherId"), "0");
        params.put("fatherId", fatherId);
        return this.getRpcResult("deptList", params);
    }

    private Object roleList(HttpServletRequest request,
            Map<String, Object> params) {
        // The login user is fetched again here; doInvoke reaches this method only after its login
        // check has returned early for a null user.
        LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(
                request);
        if (Validator.isNotNull(request.getParameter("orgId"))) {
            params.put("orgId", request.getParameter("orgId"));
        }
        // The page and rows values are renamed: rows feeds pageSize and page feeds pageIndex, e.g.
        // page=2, rows=20 gives pageIndex "2" and pageSize "20".
        params.put("pageSize", params.get("rows"));
        params.put("pageIndex", params.get("page"));
        params.put("sysUser", loginUser.getSysFlag());
        params.put("userOrgId", loginUser.getOrgId());
        return this.getRpcResult("roleList", params);
    }

    private ResultMsg orgDel(HttpServletRequest request,
            Map<String, Object> params) {
        ResultMsg msg = new ResultMsg("F", "操作失败！");
        params.put("infoType", "org");
        ResultEntity entity = this.getRpcResult("orgDel", params);
        if ("true".equals(entity.getResult())) {
            // Unlike orgSave, success here returns the service's message, not the entity.
            if (!ToolsUtil.isEmpty(entity.getEntity())) {
                msg = new ResultMsg("T", entity.getMessage());
            } else {
                msg = new ResultMsg("F", entity.getMessage());
            }
        }
        return msg;
    }

    private ResultMsg deptSave(HttpServletRequest request,
            Map<String, Object> params) {
        ResultMsg msg = new ResultMsg("F", "操作失败！");
        String sysEname = ConfigUtil.getInstance().findValueByKey("sys_ename");
        params.put("sysEname", sysEname);
        // deptDel calls the same remote key, "deptAction", with the same added field, so only the
        // incoming parameters differ between the two.
        ResultEntity entity = this.getRpcResult("deptAction", params);
        if ("true".equals(entity.getResult())) {
            if (!ToolsUtil.isEmpty(entity.getEntity())) {
                msg = new ResultMsg("T", entity.getMessage());
            } else {
                msg = new ResultMsg("F", entity.getMessage());
            }
        }
        return msg;
    }

    private ResultMsg deptDel(HttpServletRequest request,
            Map<String, Object> params) {
        ResultMsg msg = new ResultMsg("F", "操作失败！");
        String sysEname = ConfigUtil.getInstance().findValueByKey("sys_ename");
        params.put("sysEname", sysEname);
        ResultEntity entity = this.getRpcResult("deptAction", params);
        if ("true".equals(entity.getResult())) {
            if (!ToolsUtil.isEmpty(entity.getEntity())) {
                msg = new ResultMsg("T", entity.getMessage());
            } else {
                msg = new ResultMsg("F", entity.getMessage());
            }
        }
        return msg;
    }

    private ResultMsg roleSave(HttpServletRequest request,
            Map<String, Object> params) {
        ResultMsg msg = new ResultMsg("F", "操作失败！");
        String sysEname = ConfigUtil.getInstance().findValueByKey("sys_ename");
        params.put("sysEname", sysEname);
        // method "save" selects the operation on roleAction, which doInvoke also uses for roleDel
        // ("delete") and roleInfo.
        params.put("method", "save");
        ResultEntity entity = this.getRpcResult("roleAction", params);
        if ("true".equals(entity.getResult())) {
            if (!ToolsUtil.isEmpty(entity.getEntity())) {
                // On success the service message is replaced by a fixed save-succeeded text.
                msg = new ResultMsg("T", "保存成功");
            } else {
                msg = new ResultMsg("F", entity.getMessage());
            }
        }
        return msg;
    }

    private ResultEntity getRpcResult(String methodKey,
            Map<String, Object> params) {
        // Every remote call in this class passes through here. The "uct" registration is looked up
        // on each call, and methodKey names the operation on the "uctService" endpoint.
        InterfaceRegister rpcRegister = PortalPubFactory.getInstance()
                .getRpcInfo("uct");
        return LoadRpcService.service().doServiceClient("uctService",
                methodKey, params, rpcRegister);
    }
}
