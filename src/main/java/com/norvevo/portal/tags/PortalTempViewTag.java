/*
 * Renders a Freemarker template named by tempName into the page. Its data model is filled from the
 * request, the session or a passed object. The source is chosen by priority: first a request
 * attribute named by valueName, then the value object, both stored under "listInfo", then a comma
 * list of names in varNames copied one by one. The context path is always added as "ctx". On
 * success the rendered text is written and the body is included; on an error the error is logged
 * and the body is skipped.
 */
package com.norvevo.portal.tags;

import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @brief:     读模板生成视图
 * @class: PortalTempViewTag.java
 * @package com.norvevo.portal.tags
 */

@SuppressWarnings("unused")
public class PortalTempViewTag extends TagSupport {

    private Logger log = LoggerFactory.getLogger(PortalTempViewTag.class);

    /**
    * @fieldName: tempName
    * @fieldType: String
    * @Description: 模板名称
    */
    private String tempName;
    
    /**
    * @fieldName: valueName
    * @fieldType: String
    * @Description: servlet域属性KEY值
    */ 
    private String valueName;
    
    /**
     * 数据对象（valueName为空时使用）
     */
    private Object value;
    
     /**
      * 变量名(String,String)
      */
    private String varNames;

    @Override
    public int doStartTag() throws JspException {
        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            Map<String, Object> map = new HashMap<String,Object>();
            // Only the first source that is set is used. For example, when both valueName and
            // varNames are set, varNames is ignored.
            if(StrUtil.isNotNull(valueName)) {
                map.put("listInfo", request.getAttribute(valueName));
            } else if(null != value) {
                map.put("listInfo", value);
            } else if(StrUtil.isNotNull(varNames)) {
                // Names are not trimmed, so "a, b" looks up " b" with its leading space. Empty
                // names, such as those from ",,", are skipped.
                String[] vars = varNames.split(",");
                for (int i = 0; i < vars.length; i++) {
                    String var = vars[i];
                    // loginUser is the only name read from the session instead of from the request
                    // attributes.
                    if("loginUser".equals(var)) {
                        map.put("loginUser", request.getSession().getAttribute("loginUser"));
                    }else if(StrUtil.isNotNull(vars[i])) {
                        map.put(var, request.getAttribute(var));
                    }
                }
            }
            // This is put after the variables, so a variable named ctx is replaced by the context
            // path.
            map.put("ctx", request.getContextPath());
            String html = FreemarkerHelper.instance().getTemplateStr(map,tempName);
            JspWriter writer = pageContext.getOut();
            writer.print(html);
            return EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            log.error("异常", e);
            return Tag.SKIP_BODY;
        }
    }
    
    /**
     * @return the tempName
     */
    public String getTempName() {
        return tempName;
    }

    /**
     * @param tempName the tempName to set
     */
    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    /**
     * @return the valueName
     */
    public String getValueName() {
        return valueName;
    }

    /**
     * @param valueName the valueName to set
     */
    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return the varNames
     */
    public String getVarNames() {
        return varNames;
    }

    /**
     * @param varNames the varNames to set
     */
    public void setVarNames(String varNames) {
        this.varNames = varNames;
    }

}
