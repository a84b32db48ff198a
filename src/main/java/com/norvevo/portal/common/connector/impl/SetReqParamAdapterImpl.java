/*
 * Before-phase adapter that prepares query parameters from a page form configuration. When the
 * request names neither sqlKeyId nor modelTypes, it loads the configuration cached under
 * formName_pageName, checks the logged-in user's permission for it and merges the analysed
 * parameters into the map. Otherwise it keeps the caller's settings. It then trims the
 * sysParamManager fields and, when data permission applies, limits s_ models to the user's data
 * organisations. It either returns true or throws BusinessException, which AdapterFactory turns
 * into an execptionMsg entry.
 */
package com.norvevo.portal.common.connector.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.IUSRequestParams;
import com.norvevo.exception.BusinessException;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.connector.BeforlerInterceptorAdapter;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.CacheHelper;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.Act;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@AnntationBean(name="setReqParam")
public class SetReqParamAdapterImpl extends BeforlerInterceptorAdapter {

    @Override
    public boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
        Map<String, Object> resultMap = param.getParams();
        param.setParams("ParamType","json");
        String modelTypes = String.valueOf(resultMap.get("modelTypes"));
        String ifDataAct =  String.valueOf(resultMap.get("ifDataAct"));
        String userOwner = null;
        String sqlKeyId = String.valueOf(resultMap.get("sqlKeyId"));
        LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
        // A request that already carries sqlKeyId or modelTypes skips both the configuration
        // lookup and the permission check.
        if(!Validator.isNull(sqlKeyId) || !Validator.isNull(modelTypes)){
        }else{
            String pageName = StrUtil.doNull(request.getParameter("pageName"),String.valueOf(param.getParams("pageName")));
            String formName = StrUtil.doNull(request.getParameter("formName"),String.valueOf(param.getParams("formName")));
            if(StrUtil.isNull(formName) || StrUtil.isNull(pageName)){
                throw new BusinessException("未检测到相应的参数设置，代码号：【"+pageName+":"+formName+"】");
            }
            // Example: formName "edit" and pageName "user" give the cache key "edit_user".
            String key = formName+"_"+pageName;
            Map map = (Map) CacheHelper.getInstance().getIusParamCache(key);
            if(ToolsUtil.isEmpty(map)){
                throw new BusinessException("未检测到相应的参数设置，代码号：【"+pageName+":"+formName+"】");
            }
            String iusId = String.valueOf(map.get("infoId"));
            modelTypes = String.valueOf(map.get("modelTypes"));
            userOwner = String.valueOf(map.get("userOwner"));
            // The check runs only when a user is logged in and the configuration has an infoId;
            // otherwise flag stays true and the request continues.
            boolean flag = true;
            if(!Validator.isEmpty(loginUser) && Validator.isNotNull(iusId)){
                //是否有权限
                flag = checkAct(loginUser,iusId);
            }
            if(!flag){
                throw new BusinessException("您暂时还没有被授予此项操作权限");
            }
            //进行参数处理
            Map params = IUSRequestParams.analyzeParams(map,resultMap);
            // Analysed values overwrite request values that have the same key. pageName and
            // formName are then removed from the map.
            resultMap.putAll(params);
            resultMap.remove("pageName");
            resultMap.remove("formName");
            param.setParams(resultMap);
        }
        //系统配置表关联信息
        if(modelTypes.contains("sysParamManager")){
            // When s_relation is empty, the plain relation value is trimmed instead; resultColumn
            // is trimmed only when it is present.
            String relation = String.valueOf(param.getParams("sysParamManager.s_relation"));
            if(StrUtil.isNull(relation))
                param.setParams("sysParamManager.relation",StrUtil.doNull(String.valueOf(param.getParams("sysParamManager.relation")).trim(),""));
            else
                param.setParams("sysParamManager.s_relation",StrUtil.doNull(relation.trim(),""));
            String columns = String.valueOf(param.getParams("sysParamManager.resultColumn"));
            if(StrUtil.isNotNull(columns))
                param.setParams("sysParamManager.resultColumn",StrUtil.doNull(columns.trim(),""));
        }
        // Data filtering needs the T flag, either from the request's ifDataAct or from the
        // configuration's userOwner, plus a logged-in user whose delStatus is not "1". userOwner
        // is only set on the configuration path.
        if(("T".equals(ifDataAct) || "T".equals(userOwner))  && !Validator.isEmpty(loginUser) && !"1".equals(loginUser.getDelStatus())){
            //数据权限控制处理
            String[] str = modelTypes.split(",");
            for (int i=0;i<str.length;i++) {
                if(str[i].startsWith("s_")){
                    String prefix = str[i].substring(2);
                    if (ToolsUtil.isNull(String.valueOf(resultMap.get(prefix + ".wi_orgId")))) {
                        // Only s_ entries are filtered, and only when no wi_orgId was supplied.
                        // The value is the user's data organisation ids followed directly by their
                        // own orgId, with no separator added here.
                        param.setParams(prefix + ".wi_orgId",loginUser.getDataOrgIds() + loginUser.getUser().getOrgId());
                    }
                }
            }
        }
        return true;
    }

    /**
     * 验证是否有权限
     */
    private boolean checkAct(LoginUser loginUser,String iusId){
        // Permission rows for an infoId are cached in the ius_port cache under act_ius_ plus the
        // id, so repeated checks skip the remote query.
        String cacheKey = "act_ius_"+iusId;
        BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("ius_port",600);
        Object obj = oscache.get(cacheKey);
        ResultEntity entity = null;
        // On a cache miss, the action rows bound to this infoId are fetched as a list through the
        // dymicSql service of the ius RPC endpoint.
        if(Validator.isEmpty(obj)){
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("modelTypes", "s_uctActIus");
            param.put("resultType", "objInfo");
            param.put("sqlKeyId", "objInfo");
            param.put("resultObjType", "list");
            param.put("uctActIus.w_iusId", iusId);
            param.put("sysPass", ConfigUtil.getInstance().interfacePass());
            entity = LoadRpcService.service().doServiceClient(PortalPubFactory.getInstance().getBeanId(""), "dymicSql",param , PortalPubFactory.getInstance().getRpcInfo("ius"));
            // Only results with a non-null entity are cached, so a null result is fetched again on
            // the next check.
            if(null != entity.getEntity()){
                oscache.put(cacheKey,entity);
            }
        }else{
            entity = (ResultEntity) obj;
        }
        // A null entity or an empty list grants access.
        if(null == entity.getEntity()) return true;
        List list = (List)entity.getEntity();
        if(list.isEmpty()){
            return true;
        }
        Map<String, Act> acts = loginUser.getActMap();
        // Access is granted as soon as any listed actEname is in the user's action map; if none
        // matches, the check fails.
        for(int i=0;i<list.size();i++){
            Map data = (Map) list.get(i);
            String actEname = String.valueOf(data.get("actEname"));
            if(null != acts.get(actEname)){
                return true;
            }
        }
        return false;
    }
}
