/*
 * Prints one value from a properties file under config/ into the page and shows the tag body only
 * when that value is non-empty. With no varFileName set, the file defaults to unity_config, so
 * varKey is read from config/unity_config.properties.
 */
package com.norvevo.portal.tags;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONObject;

/**
 *
 * @class: PortalParamsTag.java
 * @package com.norvevo.portal.tags
 */


public class PortalParamsTag extends TagSupport {

    /**
    * @fieldName: varKey
    * @fieldType: String
    * @Description: 参数key值
    */ 
    private String varKey;
    
    /**
    * @fieldName: varFileName
    * @fieldType: String
    * @Description: 配置文件路径
    */ 
    private String varFileName;
    
    /**
    * @fieldName: sqlQuery
    * @fieldType: String
    * @Description: 请求参数 
    */ 
    private String sqlQuery;
    
    @SuppressWarnings("deprecation")
    @Override
    public int doStartTag() throws JspException {
        boolean b = false;
        try {
            String value = "";
            
            if (StrUtil.isNull(varFileName)) {
                // The default is written into the field itself, so it stays set on this tag
                // instance after the call.
                varFileName = "unity_config";
            }
            value = ConfigUtil.getInstance().getValueByProperty("config/" + varFileName + ".properties", varKey);
            // An empty or missing value writes nothing and skips the body.
            if (StrUtil.isNotNull(value)) {
                JspWriter writer = pageContext.getOut();
                writer.print(value);
                b = true;
                writer.flush();
            }
        } catch (IOException e) {
        }
        // Only IOException is caught above. Any other exception leaves doStartTag and reaches the
        // page.
        if (b) {
            return EVAL_BODY_INCLUDE;
        }
        return Tag.SKIP_BODY;
    }
        
    @SuppressWarnings("unchecked")
    private void json2map(Map<String, Object> params, HttpServletRequest request) {
        if (StrUtil.isNotNull(sqlQuery)) {
            JSONObject jsonObject = JSONObject.fromObject(sqlQuery);
            Map<String, Object> jsonMap = JSONObject.fromObject(jsonObject);
            params.putAll(jsonMap);
        }
    }


    /**
     * @return the varKey
     */
    public String getVarKey() {
        return varKey;
    }

    /**
     * @param varKey the varKey to set
     */
    public void setVarKey(String varKey) {
        this.varKey = varKey;
    }

    /**
     * @return the varFileName
     */
    public String getVarFileName() {
        return varFileName;
    }

    /**
     * @param varFileName the varFileName to set
     */
    public void setVarFileName(String varFileName) {
        this.varFileName = varFileName;
    }

    /**
     * @return the sqlQuery
     */
    public String getSqlQuery() {
        return sqlQuery;
    }

    /**
     * @param sqlQuery the sqlQuery to set
     */
    public void setSqlQuery(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }
}
