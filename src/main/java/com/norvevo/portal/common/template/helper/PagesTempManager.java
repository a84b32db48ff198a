/*
 * Generates one page file from a FreeMarker template, driven by a parameter map holding a
 * "template" settings map and an optional "detail" list of sub-tables. createPage delegates to
 * newMethod, which keeps the output path under the configured jsp_path root and looks up the main
 * table's sort row and metadata through the inherited init query. It then fills blank defaults
 * into the template map and gathers per-sub-table metadata into the model. For each detail row it
 * calls buildTemplateManager to insert parameter-manager records that are not yet cached. The
 * rendered text has "###" turned into "$" before being written, and any exception in that stage
 * makes the result false.
 */
package com.norvevo.portal.common.template.helper;

import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.thread.CreateParamManagerInfoJob;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态生成页面类
 *
 */
public class PagesTempManager extends SupperTemplateManager {
    /*
     * 生成页面
     */

    @Override
    public boolean createPage(Map<String, Object> param) {
        return newMethod(param);
    }

    /**
     * 重构核心代码区域
     *
     * @param param
     * @return
     */
    private boolean newMethod(Map<String, Object> param) {
        // Stays false on every early return and on any caught exception; only a completed file
        // write sets it true.
        boolean mark = false;
        // 模板信息的map
        Map<String, String> temp = (Map<String, String>) param.get("template");
        // 自动生成代码的根路径
        String root = ConfigUtil.getInstance().getLocalByKey("config.properties", "jsp_path");
        // Guarantees one separator between root and codeUrl, e.g. "/web/jsp" and "admin" give
        // "/web/jsp/admin/".
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        // 获取jsp页面存放的路径
        String xmlPath = root + temp.get("codeUrl") + "/";
        String pageFile = xmlPath + String.valueOf(temp.get("pageName"));
        // Both the folder and the final file are checked, so a codeUrl or pageName containing ".."
        // that resolves outside root is refused before any folder is created.
        if (!isUnderFolder(root, xmlPath) || !isUnderFolder(root, pageFile)) {
            log.info(pageFile + "不在页面生成目录内");
            return mark;
        }
        String projectName = String.valueOf(temp.get("projectName"));
        Map<String, Object> data = new HashMap<>();
        // 获取主表表明
        String infoTableName = String.valueOf(temp.get("mainObj"));
        // 定义单例sort对象的list
        List<Map> sortInfoList = null;
        // 判定主表表明是否存在，存在则根据表名，去拿单例sort，不存在说明没有主表
        if (StrUtil.isNotNull(infoTableName)) {
            // 将实体类名转换为数据库表名
            infoTableName = upperCharToUnderLine(infoTableName, false);
            // 组装请求参数，去sort表判断是否存在
            Map<String, Object> sortInfoParamVo = new HashMap<>();
            // The main object name was converted with its first segment kept, e.g. "UserInfo"
            // becomes "user_info", and is matched here against infoTableName in the sort table.
            sortInfoParamVo.put("sortInfo.w_infoTableName", infoTableName);
            sortInfoParamVo.put("modelTypes", "s_sortInfo");
            sortInfoList = (List<Map>) init(sortInfoParamVo);
            // No matching sort row means the main object is unknown, so nothing is generated and
            // false is returned.
            if (ToolsUtil.isEmpty(sortInfoList)) {
                log.info(infoTableName + "表没有获取到数据表信息");
                return mark;
            }
        } else {
            // 不满足条件，则将main_obj填充空
            temp.put("main_obj", "");
            // The blanks are stored under the underscore-style keys main_obj and main_id,
            // alongside the camel-case keys that were read.
            temp.put("main_id", "");
        }
        // 判定标题名是否存在，不存在填充大标题空
        if (StrUtil.isNull(String.valueOf(temp.get("titleName")))) {
            temp.put("title_name", "");
        }
        // 判定portName是否存在（暂时不用，保留）
        if (StrUtil.isNull(String.valueOf(temp.get("portName")))) {
            temp.put("port_name", "");
        }
        // 判断是否含有查询条件，如果没有，查询条件和删除按钮都填空
        if (StrUtil.isNull(String.valueOf(temp.get("formSearch")))) {
            temp.put("form_search", "");
            temp.put("form_del", "");
        }
        // 判断是否单表，不是单表用F
        if (StrUtil.isNull(String.valueOf(temp.get("ifSingle")))) {
            // "F" is the default for if_single when ifSingle is absent.
            temp.put("if_single", "F");
        }
        // 判断菜单信息是否存在，不存在填空，存在说明已绑定菜单，可以加权限
        if (StrUtil.isNull(String.valueOf(temp.get("menuId")))) {
            temp.put("menu_id", "");
        }
        // 定义动态sortCode、objName、primaryKeyId、dataPrimaryKey
        String sortCode = "";
        String objName = "";
        String primaryKeyId = "";
        String dataPrimaryKey = "";
        // 如果表单存在，去sort表获取metadata查询动态数据
        if (null != sortInfoList) {
            // 获取sortCode 和实体类名
            for (Map map : sortInfoList) {
                // Every row overwrites these, so with several matching rows sortCode and objName
                // come from the last one, while the "sort" entry below is the first.
                sortCode = String.valueOf(map.get("sortId"));
                objName = String.valueOf(map.get("objName"));
            }
            // 组装请求参数，请求查询核心字段
            Map<String, Object> metadataParamVo = new HashMap<>();
            // Sorting on reserved1 fixes the order of the metadata rows handed to the template.
            metadataParamVo.put("metadata.w_sortId", sortCode);
            metadataParamVo.put("modelTypes", "s_metadata");
            metadataParamVo.put("orderBy", "metadata.reserved1");
            List<Map> metadataList = (List<Map>) init(metadataParamVo);
            // 获取数据权限字段和主键id
            for (Map map : metadataList) {
                // Only rows flagged dataRestrict "1" count, and the last such row wins; with none,
                // both keys stay empty strings.
                if ("1".equals(String.valueOf(map.get("dataRestrict")))) {
                    primaryKeyId = String.valueOf(map.get("dataAttr"));
                    dataPrimaryKey = String.valueOf(map.get("dataAttr"));
                }
            }
            // 将查询出来的数据放入data容器中，供第一个sort里面的信息使用
            data.put("sort", sortInfoList.get(0));
            data.put("objName", objName);
            data.put("primaryKeyId", primaryKeyId);
            data.put("dataPrimaryKey", dataPrimaryKey);
            data.put("metadatas", metadataList);
        } else {// 如果表单没有值，则将自定义的各原始数据放入data容器中，供第一个sort里面的信息使用
            // objName and primaryKeyId are always still empty strings here; the template's mainObj
            // and mainId are passed as StrUtil.doNull's second argument, and no metadatas entry is
            // added in this branch.
            data.put("sort", null);
            data.put("objName", StrUtil.doNull(objName, String.valueOf(temp.get("mainObj"))));
            data.put("primaryKeyId", StrUtil.doNull(primaryKeyId, String.valueOf(temp.get("mainId"))));
            data.put("dataPrimaryKey", dataPrimaryKey);
        }
        try {
            data.put("projectName", projectName);
            // 创建生成对应的页面文件夹
            FileOperate.getInstance().newCreateFolder(xmlPath);
            // 子表字段容器
            Map<String, Object> mtData = new HashMap<>();
            // 子表对象名容器
            Map<String, Object> bns = new HashMap<>();
            // 子表实体类对条码字段容器
            Map<String, Object> objNameAllMap = new HashMap<>();
            // 获取从表对象
            List<Map> listDetail = (List<Map>) param.get("detail");
            // 将从表对象放入data容器中，页面使用
            data.put("detailList", listDetail);
            // A null detail list still leaves empty metadataList, objNameMap and objNameAllMap
            // maps in the model.
            if (null != listDetail) {
                // 根据从表数据条数循环，每个主表对应一个或几个从表，把从表数据获取成集合进行使用
                for (int i = 0; i < listDetail.size(); i++) {
                    Map detail = listDetail.get(i);
                    // 根据从表获取所有对象
                    String objNames = String.valueOf(detail.get("objName"));
                    // 判定是否含有逗号，有多个子表，需要分隔开
                    String[] objNameParts = objNames.split(",");
                    // Index 0, 1 and 2 hold the i_, u_ and s_ lists and pair with the addForm,
                    // editForm and searchForm names built below.
                    String[] modelTypesNo = new String[3];
                    // 合并的3个modelTypes存入modelTypesNo数组
                    modelTypesNo[0] = "i_" + objNameParts[0];
                    modelTypesNo[1] = "u_" + objNameParts[0];
                    modelTypesNo[2] = "s_" + objNameParts[0];
                    // 向data容器中存入表单字段
                    data.put("size_" + detail.get("tabNo").toString(), objNameParts.length);
                    List<String> oNames = new ArrayList<>();
                    String bkey = "objName_" + detail.get("tabNo").toString();
                    for (int j = 0; j < objNameParts.length; j++) {
                        // 将子表变量名转为sort表的sortId，用于查询数据
                        String sortId = upperCharToUnderLine(objNameParts[j]);
                        // Skipped parts are left out of oNames and the metadata maps, and for j >
                        // 0 out of modelTypesNo; part 0 is always in modelTypesNo because it was
                        // seeded above.
                        if (!StrUtil.isNull(sortId)) {
                            // 根据多个sort表的sortId去获取字段
                            Map<String, Object> paramVo = new HashMap<>();
                            paramVo.put("metadata.w_sortId", sortId);
                            paramVo.put("modelTypes", "s_metadata");
                            paramVo.put("orderBy", "metadata.reserved1");
                            List<Map> mts = (List<Map>) init(paramVo);
                            // 将从表的实体类名存入oNames中
                            oNames.add(objNameParts[j]);
                            // 将每个子表字段的条码生成字段放入容器中
                            objNameAllMap.put(objNameParts[j], mts);
                            // 将子表的所有类字段放入容器中，供页面使用
                            mtData.put("metadata_" + objNameParts[j] + detail.get("tabNo").toString(), mts);
                            // 拼接上从表表名
                            if (j > 0) {
                                // With parts "orderItem,orderLog" the three entries end as
                                // "i_orderItem,i_orderLog", "u_orderItem,u_orderLog" and
                                // "s_orderItem,s_orderLog".
                                modelTypesNo[0] = modelTypesNo[0] + ",i_" + objNameParts[j];
                                modelTypesNo[1] = modelTypesNo[1] + ",u_" + objNameParts[j];
                                modelTypesNo[2] = modelTypesNo[2] + ",s_" + objNameParts[j];
                            }
                        }
                    }
                    bns.put(bkey, oNames);
                    String pageName = String.valueOf(temp.get("pageName"));
                    String[] modelTypes = new String[]{modelTypesNo[0], modelTypesNo[1], modelTypesNo[2]};
                    String[] formNames = new String[]{"addForm" + detail.get("tabNo"), "editForm" + detail.get("tabNo"),
                            "searchForm" + detail.get("tabNo")};
                    // Called once per detail row, so each tab's forms, e.g. "addForm1", get
                    // parameter records tied to this page name.
                    buildTemplateManager(pageName, modelTypes, formNames);
                }
            }
            // 子表所有字段放入data容器中，供页面使用
            data.put("metadataList", mtData);
            // 子表对象放入data容器中，供页面使用
            data.put("objNameMap", bns);
            // 子表所有实体类和对应字段条码集合
            data.put("objNameAllMap", objNameAllMap);

            // 根据模板名称和模板位置生成对应的页面，获取模板位置
            String templateRoot = temp.get("templateUrl");
            // 判定模板路径是否以/结尾，不是说明结尾只是文件夹名称，和模板名称拼接一下可取到路径
            templateRoot = templateRoot + (templateRoot.endsWith("/") ? "" : "/");
            // 将模板位置和模板名称拼接得到模板路径
            String templateDefaultName = templateRoot + temp.get("templateName");
            // 获取该模板对应新生成文件的名字
            String pageName = String.valueOf(temp.get("pageName"));
            // 将模板信息放入data容器中，供页面使用
            data.put("template", temp);
            // 根据模板生成页面内容
            String result = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateDefaultName);
            // 全局替换页面中的###为$
            result = result.replace("###", "$");
            FileOperate.getInstance().newCreateFile(xmlPath + pageName, result);
            mark = true;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("生成页面失败", e);
        }
        return mark;
    }

    /**
     * 页面生成时，为这个页面初始化权限（条码）
     *
     * @param pageName   页面名称
     * @param modelTypes 对应权限的查询条件
     * @param formNames  该权限对应的用处
     */
    private void buildTemplateManager(String pageName, String[] modelTypes, String[] formNames) {
        //每次生成新页面，需要携带着生成页面用的条码
        BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("param_manager_data_", 86400);
        // paramVo is reused across forms, but every key is set again before each save, so no value
        // from an earlier form carries into the next.
        Map<String, Object> paramVo = new HashMap<String, Object>();
        for (int k = 0; k < formNames.length; k++) {
            String pName = pageName;
            String formName = formNames[k];
            String key = formName + "_" + pName;
            // The cache key is form name plus page name, e.g. "addForm1_orders.jsp"; this method
            // only reads the cache, so a record is inserted whenever no entry is found.
            Object obj = oscache.get(key);
            if (ToolsUtil.isEmpty(obj)) {
                // modelTypes[k] pairs with formNames[k], so modelTypes must be at least as long as
                // formNames.
                paramVo.put("sysParamManager.modelTypes", modelTypes[k]);
                paramVo.put("sysParamManager.formName", formName);
                paramVo.put("sysParamManager.delStatus", "F");
                paramVo.put("sysParamManager.createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
                paramVo.put("sysParamManager.pageName", pageName);
                paramVo.put("modelTypes", "i_sysParamManager");
                initSave(paramVo);
            }
        }
        // Runs after the loop whether or not any record was inserted.
        CreateParamManagerInfoJob.getInstance().initParamManagerInfo();
    }

    private boolean isUnderFolder(String base, String path) {
        try {
            // Canonical paths resolve ".", ".." and symbolic links before the comparison.
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as "/web/jsp2" from passing as inside
            // "/web/jsp".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the base.
            return false;
        }
    }

    /**
     * 方法描述 : 大写字母转下划线
     */
    protected String upperCharToUnderLine(String param) {
        Pattern p = Pattern.compile("[A-Z]");
        if (param == null || param.equals("")) {
            return "";
        }
        StringBuilder builder = new StringBuilder(param);
        Matcher mc = p.matcher(param);
        // Each replacement lengthens the builder by one character, so i shifts later match
        // positions: in "orderItemLog", "L" found at 9 is replaced at 10.
        int i = 0;
        while (mc.find()) {
            builder.replace(mc.start() + i, mc.end() + i, "_" + mc.group().toLowerCase());
            i++;
        }

        // Only a leading capital produces a leading underscore, so "Order" gives "order" rather
        // than "_order".
        if ('_' == builder.charAt(0)) {
            builder.deleteCharAt(0);
        }
        String result = builder.toString();
        // If no underscore remains, indexOf is -1 and the whole string is returned.
        return result.substring(result.indexOf("_") + 1);
    }

    protected String toCamelNamed(String text) {
        // "USER_INFO" gives "user" then "Info", returning "userInfo"; an empty segment, as in
        // "a__b", makes substring(0, 1) throw.
        String[] names = text.split("_");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                sb.append(names[i].toLowerCase());
            } else {
                sb.append(names[i].substring(0, 1).toUpperCase() + names[i].substring(1).toLowerCase());
            }
        }

        return sb.toString();
    }

    protected String upperCharToUnderLine(String param, boolean type) {
        Pattern p = Pattern.compile("[A-Z]");
        if (param == null || param.equals("")) {
            return "";
        }
        StringBuilder builder = new StringBuilder(param);
        Matcher mc = p.matcher(param);
        int i = 0;
        while (mc.find()) {
            builder.replace(mc.start() + i, mc.end() + i, "_" + mc.group().toLowerCase());
            i++;
        }

        if ('_' == builder.charAt(0)) {
            builder.deleteCharAt(0);
        }
        String result = builder.toString();
        // With type true the result matches the one-argument method; with false the first segment
        // is kept, e.g. "orderItem" gives "order_item".
        if (type) {
            result = result.substring(result.indexOf("_") + 1);
        }
        return result;
    }
}
