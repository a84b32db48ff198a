/*
 * Either loads user data or checks the logged-in user's permission before rendering its body. When
 * userEname or userId is given, it asks the "uct" plugin for the user and stores the answer as the
 * "userInfo" request attribute. Otherwise it reads loginUser from the session. lockType "bank"
 * reloads that user's record and stores it back in the session; the lock types pass actFullEname
 * and the user to AuthUtil checks. The body renders only after a passed permission check, and
 * doEndTag always continues with the rest of the page.
 */
package com.norvevo.portal.tags;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.UctCoreClient;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.AuthUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *
 * @brief:     判断权限和身份
 * @class: UctPortalTag.java
 * @package com.norvevo.portal.tags
 */


public class UctPortalTag extends TagSupport {

    /**
    * @fieldName: actFullEname
    * @fieldType: String
    * @Description: 权限code包-功能-操作描述 
    */ 
    private String actFullEname;
    
    /**
    * @fieldName: lockType
    * @fieldType: String
    * @Description: 判断类型，strictLock(严格匹配),sysLock(系统权限),childLock(包含子集),famillyLock（上下级共有）,fatherLock(反向继承),bank(重新加载登录用户)
    */ 
    private String lockType;
    
    /**
    * @fieldName: userId
    * @fieldType: String
    * @Description: 用于用户查询或加载 
    */ 
    private String userId;
    
    /**
    * @fieldName: userEname
    * @fieldType: String
    * @Description: 用于用户查询或加载 
    */ 
    private String userEname;
    
    @SuppressWarnings("unchecked")
    @Override
    public int doStartTag() throws JspException {
        boolean b = false;
        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            // Either attribute switches the tag to lookup mode. b stays false, so the body is
            // skipped even when the lookup succeeds.
            if (StrUtil.isNotNull(userEname) || StrUtil.isNotNull(userId)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("userEname", userEname);
                params.put("doCode", "U0007");
                Object obj = ((PortalPlugin) BeanFactory.getInstance().getBeans("uct")).doInvoke(request, null, params);
                request.setAttribute("userInfo", obj);
            } else {
                LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
                // "bank" is checked before the null test on loginUser. With no session user,
                // getUserId throws, the catch swallows it and the body is skipped. A successful
                // reload also leaves b false.
                if ("bank".equalsIgnoreCase(lockType)) {
                    ResultEntity entity = UctCoreClient.getUserByProperty("userId", loginUser.getUserId());
                    loginUser.setUser((User) entity.getEntity());
                    request.getSession().setAttribute("loginUser", loginUser);
                } else if (loginUser != null) {
                    // lockType matching ignores case, so "StrictLock" also selects the strict
                    // check.
                    if ("strictLock".equalsIgnoreCase(lockType)) {
                        b = AuthUtil.openStrictLock(actFullEname, loginUser);
                    } else if ("childLock".equalsIgnoreCase(lockType)) {
                        b = AuthUtil.openChildLock(actFullEname, loginUser);
                    } else if ("famillyLock".equalsIgnoreCase(lockType)) {
                        b = AuthUtil.openFamillyLock(actFullEname, loginUser);
                    } else if ("fatherLock".equalsIgnoreCase(lockType)) {
                        b = AuthUtil.openFatherLock(actFullEname, loginUser);
                    } else if ("sysLock".equalsIgnoreCase(lockType)) {
                        // sysLock splits actFullEname on "-" and passes when the second part
                        // occurs inside the first. "abc-b" passes and "abc-d" fails. With fewer
                        // than two parts the indexing throws, and the body is skipped.
                        String[] str = actFullEname.split("-");
                        b = (str[0].indexOf(str[1]) != -1);
                    }
                }
            }
        } catch (Exception e) {
        }
        if (b) {
            return EVAL_BODY_INCLUDE;
        }
        return Tag.SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        return Tag.EVAL_PAGE;
    }

    /**
     * @return the actFullEname
     */
    public String getActFullEname() {
        return actFullEname;
    }

    /**
     * @param actFullEname the actFullEname to set
     */
    public void setActFullEname(String actFullEname) {
        this.actFullEname = actFullEname;
    }

    /**
     * @return the lockType
     */
    public String getLockType() {
        return lockType;
    }

    /**
     * @param lockType the lockType to set
     */
    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userEname
     */
    public String getUserEname() {
        return userEname;
    }

    /**
     * @param userEname the userEname to set
     */
    public void setUserEname(String userEname) {
        this.userEname = userEname;
    }

}
