/*
 * JSP tag that reads a user's favorites or notices through the favorite and message clients and
 * places them in request attributes for its body. It starts from the PortalPubFactory parameter
 * map and adds the session user's id and name when logged in. It then fixes sortCode to keep_info
 * for the F branches and to notice for the M branches. Paging branches unpack a Page through
 * gotoPageInfo. Viewing an unread notice also marks it read through the release client. Any
 * exception skips the body.
 */
package com.norvevo.portal.tags;

import com.norvevo.client.InfoFavoriteCoreClient;
import com.norvevo.client.InfoMQCoreClient;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.enums.InfoMethodEnum;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class FavoriteOrMqTag extends TagSupport {

	/**
	 * 调用标注
	 */
	private String doCode;

	/**
	 * 每页条数
	 */
	private String pageSize;

	/**
	 * 调用名称
	 */
	private String attrName;

	@Override
	public int doStartTag() throws JspException {

		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
			Map<String, Object> params = PortalPubFactory.getInstance().getMethodParams(request);
			// Without a login the user keys are simply absent; Mpages reads the user again and
			// throws in that case.
			if (null != loginUser) {
				params.put("userId", loginUser.getUserId());
				params.put("userEname", loginUser.getUserEname());
			}

			switch (InfoMethodEnum.getName(doCode)) {
			case Flist:
				params.put("sortCode", "keep_info");
				Object favorites = InfoFavoriteCoreClient.getInstance().selectInfo(params);
				request.setAttribute(attrName, favorites);
				break;
			case Fpages:
				params.put("sortCode", "keep_info");
				params.put("pageSize", StrUtil.doNull(pageSize, "10"));
				params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")), "1"));
				Object favoritePage = InfoFavoriteCoreClient.getInstance().selectInfo(params);
				gotoPageInfo(favoritePage, request);
				break;
			case Fview:
				params.put("sortCode", "keep_info");
				Object favorite = InfoFavoriteCoreClient.getInstance().selectSingle(params);
				if (null != favorite) {
					request.setAttribute(attrName, favorite);
				}
				break;
			case Mlist:
				params.put("sortCode", "notice");
				Object notices = InfoMQCoreClient.getInstance().selectInfo(params);
				request.setAttribute(attrName, notices);
				break;
			case Mpages:
				params.put("sortCode", "notice");
				// Restricts the notice page to notices addressed to the logged-in user.
				params.put("toUserEname", loginUser.getUserEname());
				params.put("pageSize", StrUtil.doNull(pageSize, "10"));
				params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")), "1"));
				Object noticePage = InfoMQCoreClient.getInstance().selectInfo(params);
				gotoPageInfo(noticePage, request);
				break;
			case Mview:
				params.put("sortCode", "notice");
				Object notice = InfoMQCoreClient.getInstance().selectSingle(params);
				if (null != notice) {
					Map<String, Object> info = (Map<String, Object>) notice;
					// Status 0 is switched to 1 before the notice is shown, but the notice object
					// stored below still carries status 0.
					if ("0".equals(String.valueOf(info.get("noticeStatus")))) {
						String sysPass = String.valueOf(params.get("sysPass"));
						// Clearing the map means the update sends only sysPass, sortCode, noticeId
						// and the new status, not the query filters used for the lookup.
						params.clear();
						params.put("sysPass", sysPass);
						params.put("sortCode", "notice");
						params.put("noticeId", String.valueOf(info.get("noticeId")));
						params.put("noticeStatus", "1");
						InfoReleaseCoreCleint.getInstance().updateInfo(params);
					}
					request.setAttribute(attrName, notice);
				}
				break;
			default:
				break;
			}

			return Tag.EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			return Tag.SKIP_BODY;
		}

	}

	/**
	 * Rows go under attrName, with pageSize, pageIndex from getPageNeeded, and total; a null
	 * result sets nothing.
	 */
	private void gotoPageInfo(Object obj, HttpServletRequest request) {
		if (null != obj) {
			Page page = (Page) obj;
			request.setAttribute(attrName, page.getPageObjects());
			request.setAttribute("pageSize", page.getPageSize());
			request.setAttribute("pageIndex", page.getPageNeeded());
			request.setAttribute("total", page.getCount());
		}
	}

	public String getDoCode() {
		return doCode;
	}

	public void setDoCode(String doCode) {
		this.doCode = doCode;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

}
