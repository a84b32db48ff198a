/*
 * Exports an Excel import template. call loads the form's cached configuration into params, saves
 * the template row through the dymicSql RPC, then writes the columns listed in the
 * smExpTemplates.objColumn JSON into a file named by smExpTemplates.tempEname under filePath.
 * getParams must run before anything else, because it supplies the datasource and procedure
 * settings the save uses. call returns 1 on success and 0 when the path check, the save or the
 * write fails.
 */
package com.norvevo.portal.thread;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.excp.ConfigConstant;
import com.norvevo.excp.core.impl.exp.utils.ExcelExpTemplateUtil;
import com.norvevo.portal.common.oscache.CacheHelper;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @descript excel模板导出
 */
public class TemplatesOutTask implements Callable<Integer> {
    /**
     * 导出excel模板的目录
     */
    private String filePath;
    /**
     * 遍历模板参数
     */
    private Map<String, String> params;

    private LoginUser loginUser;

    public TemplatesOutTask(String filePath, Map<String, String> params, LoginUser loginUser) {
        this.filePath = filePath;
        this.params = params;
        this.loginUser = loginUser;
    }

    @Override
    public Integer call() throws Exception {
        this.getParams();
        // 模板名称
        String tempEname = params.get("smExpTemplates.tempEname");

        //获取项目跟目录
        if (ConfigConstant.isNull(filePath)) {
            // With no folder given, templates go to a templates folder under the class loader
            // path, which is created if needed.
            filePath = ConfigConstant.getClassLoaderPath() + "templates/";
            //创建文件
            ConfigConstant.newCreateFolder(filePath);
        }
        int count = 1;
        try {
            // The target file must resolve inside filePath; a name such as ../x.xls that resolves
            // above the folder ends the export with 0.
            if (!isInsideFolder(filePath, filePath + tempEname)) {
                return 0;
            }
            boolean mark = true;
            String beanId = PortalPubFactory.getInstance().getBeanId(params.get("datasource"));
            // The template row is saved first; a failed save ends the export.
            do {
                ResultEntity entity = LoadRpcService.service()
                        .doServiceClient(beanId, "dymicSql", params,
                                PortalPubFactory.getInstance().getRpcInfo("ius"));
                // The loop body runs once: a true result leaves the loop, and any other result
                // returns 0.
                if ("true".equals(entity.getResult())) {
                    mark = false;
                } else {
                    return 0;
                }
            } while (mark);
            //获取模板字段中json数组
            String jsonArr = params.get("smExpTemplates.objColumn");
            // objColumn holds an array of objects, each with objName and objColumns. The map keys
            // the column arrays by objName, so a repeated objName keeps only its last columns.
            JSONArray jsonArrays = JSONArray.fromObject(jsonArr);
            // 获取类别名称对应的字段名称的
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < jsonArrays.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArrays.get(i);
                JSONArray jsonColumnsArray = (JSONArray) jsonObject.get("objColumns");
                String objNamestr = (String) jsonObject.get("objName");
                map.put(objNamestr, jsonColumnsArray);
            }
            OutputStream out = null;
            try {
                // Each objName opens a stream on the same filePath + tempEname and passes it the
                // column list to write.
                for (String key : map.keySet()) {
                    out = new FileOutputStream(filePath + tempEname);
                    // 导出Excel
                    ExcelExpTemplateUtil expTemplateUtil = new ExcelExpTemplateUtil();
                    expTemplateUtil.exportExcel(key, (List) map.get(key), out);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return count;
    }

    /**
     * Finds the folder as the parent of folder + "_", so "/data/templates/" and "/data/templates"
     * both give /data/templates. Comparing canonical paths against that folder plus a trailing
     * separator keeps a sibling such as /data/templates2/x from passing the prefix test.
     */
    private static boolean isInsideFolder(String folder, String target) throws IOException {
        File base = new File(folder + "_").getAbsoluteFile().getParentFile();
        if (base == null) {
            return false;
        }
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return new File(target).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Reads the form configuration cached under formName_pageName and removes those two keys from
     * params so they do not reach the RPC call. With no cached entry, params is left otherwise as
     * given; with one, it fills objName from the i_ or ib_ prefix, the procedure settings, the
     * user name, modelTypes, sysPass and datasource.
     */
    private void getParams() {
        String pageName = params.get("pageName");
        String formName = params.get("formName");
        String key = formName + "_" + pageName;
        /**
         * 移除url参数
         */
        params.remove("pageName");
        params.remove("formName");

        Map map = (Map) CacheHelper.getInstance().getIusParamCache(key);
        if (ToolsUtil.isEmpty(map)) {
            return;
        }
        String modelType = String.valueOf(map.get("modelTypes"));
        String datasource = String.valueOf(map.get("sysName"));
        if (modelType.startsWith("i_")) {
            //如果导入的就是主表，那么前缀直接以i_标识
            params.put("objName", modelType.substring(2));
        } else if (modelType.startsWith("ib_")) {
            params.put("objName", modelType.substring(3));
        }
        String rules = String.valueOf(map.get("rulesName"));
        String evelName = String.valueOf(map.get("evelName"));
        params.put("sqlKeyId", "sqlKeyId");
        // rules names the procedure and is also bound under the cached evelName key when there is
        // one, otherwise under beforMethodKey.
        if (ToolsUtil.isNotNull(rules)) {
            params.put("sqlKeyId", rules);
            if (Validator.isNotNull(evelName)) {
                params.put(evelName, rules);
            } else {
                params.put("beforMethodKey", rules);
            }
        }

        // 执行存储过程
        params.put("resultType", "processSql");
        params.put("loginUser_userEname", this.loginUser.getUserEname());
        params.put("modelTypes", modelType);
        params.put("sysPass", ConfigUtil.getInstance().interfacePass());
        //使用数据源枚举标记
        params.put("datasource", datasource);
    }


    public static void main(String[] args) {

    }
}
