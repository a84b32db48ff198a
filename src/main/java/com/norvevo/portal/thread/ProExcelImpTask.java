/*
 * Imports spreadsheet rows as product records on a worker thread and returns how many rows were
 * saved. call first loads the form's cached configuration into reqs, then checkErrList keeps only
 * rows whose level-4 category name matches a known category and fills in category ids and a new
 * skuId, and checkRepList drops rows whose name and specification pair already exists in the
 * database. The remaining rows are sent in groups through the dymicSql RPC, and the error,
 * duplicate and pending counts are written into the caller's recordMap. The impMap field is
 * replaced by the filtered list along the way, so these steps must run in this order.
 */
package com.norvevo.portal.thread;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.IUSRequestParams;
import com.norvevo.client.UctProtoclClient;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.oscache.CacheHelper;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * @descript excel导入
 */
public class ProExcelImpTask implements Callable<Integer> {
    /**
     * 导入的数据
     */
    private List<Map<String, String>> impMap;
    /**
     * Request parameters; buildParams adds datasource, modelTypes, objName, rules and sqlKeyId to
     * this same map, and the later steps read them from here.
     */
    private Map<String, String> reqs;
    private LoginUser loginUser;
    /**
     * Output map shared with the caller: call fills errProList, errProCount, repeatCount and
     * objCount so the outcome of the import can be reported.
     */
    private Map<String, Object> recordMap;

    public ProExcelImpTask(Map<String, String> reqs, List<Map<String, String>> impMap, Map<String, Object> recordMap, LoginUser loginUser) {
        this.impMap = impMap;
        this.reqs = reqs;
        this.recordMap = recordMap;
        this.loginUser = loginUser;
    }

    @Override
    public Integer call() throws Exception {
        int count = 0;
        List<Map<String, String>> objList = new ArrayList<Map<String, String>>();
        List<Map> errProList = new ArrayList<Map>();//无效的商品类型
        List<Map> repeatList = new ArrayList<Map>();//重复的商品
        try {
            // Must run first, because the datasource, objName, rules and sqlKeyId used below all
            // come from the cached form configuration it loads.
            buildParams();
            String beanId = PortalPubFactory.getInstance().getBeanId(reqs.get("datasource"));
            // After this call the impMap field holds only the matched rows, so the duplicate check
            // below reads the filtered list and not the one given to the constructor.
            this.checkErrList(errProList, impMap);//过滤无效商品和组装商品数据
            //我们需要过滤掉已经存在数据库的商品（根据商品名称和规格则过滤掉）
            ResultEntity entityPro = this.getProData(beanId);
            //查询所有商品数据去重 过滤掉已经存在的商品
            objList = this.checkRepList(impMap, entityPro, repeatList);
            recordMap.put("errProList", errProList);
            recordMap.put("errProCount", errProList.size());
            //重复数据
            recordMap.put("repeatCount", repeatList.size());
            //待导入数据数量
            recordMap.put("objCount", objList.size());
            // result is the number of rows left to save; with zero rows no request is sent and 0
            // is returned.
            int result = objList.size();
            if (result > 0) {
                Map<String, String> params = null;
                //记录 excel 每个字段的key。
                String splitAttr = "";
                boolean mark = true;
                int j = 1;
                // params is rebuilt on each pass, so each group goes out as a separate request.
                do {
                    params = new HashMap<String, String>();
                    params.put("sqlKeyId", "sqlKeyId");
                    // Without rules the request keeps the literal sqlKeyId. With rules, rules
                    // names the procedure and is also bound under the cached evelName key when
                    // there is one, otherwise under beforMethodKey.
                    if (ToolsUtil.isNotNull(reqs.get("rules"))) {
                        params.put("sqlKeyId", reqs.get("rules"));
                        if (Validator.isNotNull(reqs.get("sqlKeyId"))) {
                            params.put(reqs.get("sqlKeyId"), reqs.get("rules"));
                        } else {
                            params.put("beforMethodKey", reqs.get("rules"));
                        }
                    }
                    // 执行存储过程
                    params.put("resultType", "processSql");
                    params.put("loginUser_userEname", this.loginUser.getUserEname());
                    params.put("modelTypes", reqs.get("modelTypes"));
                    params.put("sysPass", ConfigUtil.getInstance().interfacePass());
                    //使用数据源枚举标记
                    params.put("datasource", reqs.get("datasource"));
                    // 数据
                    List<Map<String, String>> subList = null;
                    // Up to 100 rows go in a single request. Above that the list is cut into
                    // 200-row slices: for 450 rows, pass 1 takes 0..200, pass 2 takes 200..400,
                    // and pass 3 caps nowNum at 450 and takes 400..450. For 150 rows the first
                    // slice already reaches the end and holds all of them.
                    if (100 >= result) {
                        subList = objList;
                        mark = true;
                    } else {
                        //按照200条为一组保存
                        int nowNum = j * 200;
                        int startNum = (j - 1) * 200;
                        if (nowNum >= result) {
                            nowNum = result;
                            subList = objList.subList(startNum, nowNum);
                            mark = true;
                        } else {
                            // j advances only while rows remain after this slice; the last slice
                            // leaves it unchanged.
                            j++;
                            subList = objList.subList(startNum, nowNum);
                        }
                    }
                    // All rows of the group are folded into one map: each column key collects the
                    // values of every row joined by "-#-", so rows with skuName A and B send
                    // "A-#-B". A null cell is given "-" through doNull.
                    for (Map<String, String> imp : subList) {
                        int i = 1;
                        for (String key : imp.keySet()) {
                            String value = StrUtil.doNull(imp.get(key), "-");
                            // The first key of each row, minus the objName prefix, becomes
                            // splitAttr. It is rewritten for every row, so the value from the last
                            // row of the group is the one sent.
                            if (i == 1) {
                                //取第一个参数的key，作为分割参数。
                                splitAttr = key.replace(reqs.get("objName") + ".", "");
                                params.put(reqs.get("objName") + ".splitAttr", splitAttr);
                            }
                            // 如果需要换行请将  "-#-" 修改成换行符即可。
                            params.put(key, StrUtil.isNull(params.get(key)) ? value : params.get(key) + "-#-" + value);
                            i++;
                        }
                    }
                    // 记录添加时间
                    params.put(reqs.get("objName") + ".createTime", DateUtils.format(new Date(),
                            "yyyy-MM-dd HH:mm:ss"));
                    //执行存储过程 ，分组保存灵活控制 成功或失败。防止某一组数据保存是失败重新导就
                    ResultEntity entity = LoadRpcService.service()
                            .doServiceClient(beanId, "dymicSql", params,
                                    PortalPubFactory.getInstance().getRpcInfo("ius"));
                    // A non-empty entity counts the whole group as saved. Once count equals result
                    // the loop ends; a failed group ends it too.
                    if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
                        count += subList.size();
                        if (count == result) {
                            mark = false;
                        }
                    } else {
                        break;
                    }
                } while (mark);
            }

        } catch (Exception e) {
            // Any exception returns 0, even when earlier groups were already saved, so the return
            // value does not show partial progress.
            e.printStackTrace();
            return 0;
        }
        return count;
    }

    /**
     * Reads skuName and modelSpecification of every existing product as a list; checkRepList uses
     * it to find rows already in the database.
     */
    private ResultEntity getProData(String beanId) {
        Map<String, Object> whereParam = new HashMap<String, Object>();
        whereParam.put("modelTypes", "s_caProduction");
        whereParam.put("resultType", "objInfo");
        whereParam.put("resultObjType", "list");
        whereParam.put("sysPass", ConfigUtil.getInstance().interfacePass());
        whereParam.put("result_column", "caProduction.skuName,caProduction.modelSpecification");
        return LoadRpcService.service()
                .doServiceClient(beanId, "dymicSql", whereParam,
                        PortalPubFactory.getInstance().getRpcInfo("ius"));
    }

    /**
     * 导入的数据除重（商品名称 和规格）
     *
     * @param impMap
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, String>> checkRepList(List<Map<String, String>> impMap, ResultEntity entityPro, List<Map> repeatList) {
        // Each existing product becomes a key of name and specification joined by "_", so skuName
        // Bolt with spec M6 gives "Bolt_M6". An import row is a repeat when its caProduction
        // fields build the same key; contains scans the whole list once per row.
        List<DataMap> entityData = (List<DataMap>) entityPro.getEntity();
        List<Map<String, String>> newImpMap = new ArrayList<Map<String, String>>();
        List<String> newEntityData = new ArrayList<String>();
        for (DataMap dataMap : entityData) {
            String strTmp = dataMap.get("skuName") + "_" + dataMap.get("modelSpecification");
            newEntityData.add(strTmp);
        }
        for (Map<String, String> imp : impMap) {
            String exStr = imp.get("caProduction.skuName") + "_" + imp.get("caProduction.modelSpecification");
            if (newEntityData.contains(exStr)) {
                repeatList.add(imp);
            } else {
                newImpMap.add(imp);
            }
        }
        //去除重复
        return newImpMap;
    }

    /**
     * Reads the form configuration cached under formName_pageName (form f with page p gives "f_p")
     * and copies its values into reqs. String.valueOf turns a missing entry into the text "null".
     */
    private void buildParams() {
        String pageName = reqs.get("pageName");
        String formName = reqs.get("formName");
        String key = formName + "_" + pageName;
        Map map = (Map) CacheHelper.getInstance().getIusParamCache(key);
        String modelTypes = String.valueOf(map.get("modelTypes"));
        reqs.put("datasource", String.valueOf(map.get("sysName")));
        reqs.put("modelTypes", modelTypes);
        // modelTypes i_caProduction gives objName caProduction, and ib_caProduction also gives
        // caProduction because ib_ fails the i_ test. Any other prefix leaves objName unset.
        if (modelTypes.startsWith("i_")) {
            //如果导入的就是主表，那么前缀直接以i_标识
            reqs.put("objName", modelTypes.substring(2));
        } else if (modelTypes.startsWith("ib_")) {
            reqs.put("objName", modelTypes.substring(3));
        }
        String rules = String.valueOf(map.get("rulesName"));
        reqs.put("rules", rules);
        String evelName = String.valueOf(map.get("evelName"));
        reqs.put("sqlKeyId", evelName);
    }

    /**
     * 无效商品校对
     *
     * @param errProList
     * @param list
     */
    private void checkErrList(List<Map> errProList, List<Map<String, String>> list) {
        // A row is valid when caProduction.categoryLevel4 equals a level-4 nodeName. Valid rows
        // get nodeNo in place of the name, nodeId as categoryId, and a new skuId. A row without
        // categoryLevel4 matches no node and goes to errProList.
        List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
        // Fetched once per import; every row is compared against the category list, so the work
        // grows with rows times categories.
        List<HashMap> typeList = getProType(reqs);
        for (int i = 0; i < list.size(); i++) {
            boolean flag = true;
            Map obj = list.get(i);
            String level4Name = String.valueOf(obj.get("caProduction.categoryLevel4"));
            for (int k = 0; k < typeList.size(); k++) {
                Map category = (HashMap) typeList.get(k).get("eProductCategory");
                String nodeName = category.get("nodeName").toString();
                if (level4Name.equals(nodeName)) {
                    flag = false;
                    obj.put("caProduction.categoryLevel4", category.get("nodeNo").toString());
                    //商品类型ID
                    obj.put("caProduction.categoryId", category.get("nodeId").toString());
                    //生成商品 skuID
                    String skuId = this.getSkuId();
                    obj.put("caProduction.skuId", skuId);
                    newList.add(obj);
                    // Stops at the first matching category, so when several nodes share a name the
                    // first one in list order is used.
                    break;
                }
            }
            if (flag) {
                errProList.add(obj);
            }
        }
        // Duplicate error rows are collapsed through a HashSet, which compares the row maps by
        // content and does not keep their original order.
        if (errProList.size() > 0) {
            HashSet hs = new HashSet(errProList);
            errProList.clear();
            errProList.addAll(hs);
        }
        this.impMap = newList;
    }

    /**
     * Queries level-4 product categories through the casc bean. Every branch clears mark, so the
     * do-while runs exactly once: a Page adds its page objects, a List replaces the result, and a
     * null or other entity leaves it empty. An exception returns null.
     */
    private List getProType(Map<String, String> reqs) {
        List list = new ArrayList();
        try {
            boolean mark = true;
            do {
                Map map = getParams(reqs);
                ResultEntity entity = LoadRpcService.service()
                        .doServiceClient(PortalPubFactory.getInstance().getBeanId("casc"), "dymicSql", map,
                                PortalPubFactory.getInstance().getRpcInfo("ius"));
                if (null == entity.getEntity()) {
                    mark = false;
                } else if (entity.getEntity() instanceof Page) {
                    Page page = (Page) entity.getEntity();
                    if (!Validator.isEmpty(page.getPageObjects())) {
                        list.addAll(page.getPageObjects());
                        mark = false;
                    } else {
                        mark = false;
                    }
                } else if (entity.getEntity() instanceof List) {
                    list = (List) entity.getEntity();
                    mark = false;
                } else {
                    mark = false;
                }
            } while (mark);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构建商品类型参数
     *
     * @param reqs
     * @return
     */
    private Map<String, String> getParams(Map<String, String> reqs) {
        // Always filters on tree level 4. When the category form or page name is missing, or
        // nothing is cached for them, the query falls back to the literal sqlKeyId with
        // categoryModelTypes to read all categories; otherwise the cached form settings, as parsed
        // by analyzeParams, are merged in.
        Map<String, String> params = new HashMap<String, String>();
        params.put("resultType", "objInfo");
        params.put("sysPass", ConfigUtil.getInstance().interfacePass());
        params.put("eProductCategory.w_treeLevel", "4");
        //获取商品类型业务表单
        String pageName = reqs.get("categoryPageName");
        String formName = reqs.get("categoryFormName");
        if (StrUtil.isNull(formName) || StrUtil.isNull(pageName)) {
            // 查询所有数据
            params.put("sqlKeyId", "sqlKeyId");
            params.put("modelTypes", reqs.get("categoryModelTypes"));
            return params;
        } else {
            String key = formName + "_" + pageName;
            Map map = (Map) CacheHelper.getInstance().getIusParamCache(key);
            if (ToolsUtil.isEmpty(map)) {
                // 查询所有数据
                params.put("sqlKeyId", "sqlKeyId");
                params.put("modelTypes", reqs.get("categoryModelTypes"));
                return params;
            } else {
                //获取业务页面参数
                Map resultMap = IUSRequestParams.analyzeParams(map);
                params.putAll(resultMap);
                return params;
            }
        }

    }

    /**
     * 获取 skuID
     *
     * @return
     */
    private String getSkuId() {
        // Asks the sequence service for the next value under prefix HCC and appends BK. When the
        // call does not report "true" or returns no value, the skuId is an empty string.
        String prefix = "HCC";
        String suffix = "BK";
        String userCode = "";
        ResultEntity entitySeq = UctProtoclClient.getInstance().getSeqNextValue(prefix, 7, 0);
        if ("true".equals(entitySeq.getResult()) && !Validator.isEmpty(entitySeq.getEntity())) {
            String nextCode = String.valueOf(entitySeq.getEntity());
            userCode = nextCode + suffix;
        }
        return userCode;
    }

}
