/*
 * Decides whether to render the tag body by comparing a request attribute, turned into text, with
 * the test expression. The mode is set by the first separator found in test, checked in this
 * order: a comma means any part may match, "&&" means every part must match, an underscore means
 * no part may match, and with none of these test is compared as one value. judge picks the
 * comparison: "start" and "end" are case-sensitive prefix and suffix checks, and any other value
 * means equality ignoring case.
 */
package com.norvevo.portal.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *
 * @class: PortalJudgeTag.java
 * @package com.norvevo.portal.tags
 */


public class PortalJudgeTag extends TagSupport {

    /**
    * @fieldName: attrName
    * @fieldType: String
    * @Description: 变量名称 
    */ 
    private String attrName;
    
    /**
    * @fieldName: test
    * @fieldType: String
    * @Description: 比较的字符串内容
    */ 
    private String test;
    
    /**
    * @fieldName: judge
    * @fieldType: String
    * @Description: 比较类型 eq:相等，start:起始是否相等，end:结尾是否相等
    */ 
    private String judge = "eq";
    
    @Override
    public int doStartTag() throws JspException {
        boolean b = false;
        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            // A missing attribute becomes the text "null" and is compared like any other string.
            String attrStr = String.valueOf(request.getAttribute(attrName));
            // Commas are checked first, so "a,b&&c" is split on commas only, and "b&&c" is one
            // literal part. Example: attribute "news_list", test "news, blog", judge start gives
            // true, because "news" is a prefix.
            if (test.indexOf(",") != -1) {
                String[] parts = test.split(",");
                for (int i = 0; i < parts.length; i++) {
                    // Parts are trimmed, so spaces around separators don't matter. An empty part,
                    // such as the middle of "a,,b", is a prefix and suffix of every string, so in
                    // start or end mode it always matches.
                    String tt = parts[i].trim();
                    if ("start".equals(judge)) {
                        if (attrStr.startsWith(tt)) {
                            b = true;
                            break;
                        }
                    } else if ("end".equals(judge)) {
                        if (attrStr.endsWith(tt)) {
                            b = true;
                            break;
                        }
                    } else {
                        if (attrStr.equalsIgnoreCase(tt)) {
                            b = true;
                            break;
                        }
                    }
                }
            } else if (test.indexOf("&&") != -1) {
                // Every part must pass. The first part that fails sets flag to false and stops the
                // loop.
                String[] parts = test.split("&&");
                boolean flag = true;
                for (int i = 0; i < parts.length; i++) {
                    String tt = parts[i].trim();
                    if ("start".equals(judge)) {
                        if (!attrStr.startsWith(tt)) {
                            flag = false;
                            break;
                        }
                    } else if ("end".equals(judge)) {
                        if (!attrStr.endsWith(tt)) {
                            flag = false;
                            break;
                        }
                    } else {
                        if (!attrStr.equalsIgnoreCase(tt)) {
                            flag = false;
                            break;
                        }
                    }
                }
                b = flag;
            } else if (test.indexOf("_") != -1) {
                String[] parts = test.split("_");
                boolean flag = true;
                for (int i = 0; i < parts.length; i++) {
                    String tt = parts[i].trim();
                    if ("start".equals(judge)) {
                        if (attrStr.startsWith(tt)) {
                            flag = false;
                            break;
                        }
                    } else if ("end".equals(judge)) {
                        if (attrStr.endsWith(tt)) {
                            flag = false;
                            break;
                        }
                    } else {
                        if (attrStr.equalsIgnoreCase(tt)) {
                            flag = false;
                            break;
                        }
                    }
                }
                b = flag;
            } else {
                if ("start".equals(judge)) {
                    if (attrStr.startsWith(test)) {
                        b = true;
                    }
                } else if ("end".equals(judge)) {
                    if (attrStr.endsWith(test)) {
                        b = true;
                    }
                } else {
                    if (attrStr.equalsIgnoreCase(test)) {
                        b = true;
                    }
                }
            }
        } catch (Exception e) {
            // A null test throws at indexOf. b then stays false and the body is skipped.
            e.printStackTrace();
        }
        if (b) {
            return EVAL_BODY_INCLUDE;
        }
        return Tag.SKIP_BODY;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getJudge() {
        return judge;
    }

    public void setJudge(String judge) {
        this.judge = judge;
    }

}
