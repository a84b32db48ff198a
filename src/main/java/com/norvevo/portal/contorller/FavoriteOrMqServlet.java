/*
 * Dispatches favorite-plugin calls by doCode. Counts are written as plain numbers and all other
 * results as a JSON ResultMsg.
 */
package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.portal.common.enums.InfoMethodEnum;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class FavoriteOrMqServlet extends BaseHttpServlet {

	@Override
	protected void doInvoke(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String result = "";
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		String methodKey = request.getParameter("doCode");
		switch (InfoMethodEnum.getName(methodKey)) {
			// For Fcount and Mcount the plugin must return a Long, written as text such as "5";
			// any other code leaves result empty.
			case Fcount:
				long fcount = (Long) PortalPubFactory.getInstance().getPlugin("favorite").doInvoke(request, response,params);
				result = fcount + "";
				break;
			case Mcount:
				long mcount = (Long) PortalPubFactory.getInstance().getPlugin("favorite").doInvoke(request, response,params);
				result = mcount + "";
				break;
			default:
				break;
		}
		
		// An empty result sends the request to the same plugin again, which must return a
		// ResultMsg. A null return becomes F with 操作失败.
		if(StrUtil.isNull(result)){
			msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("favorite").doInvoke(request, response,params);
			if(null == msg){
				msg = new ResultMsg("F","操作失败");
			}
			result = JSONObject.fromObject(msg).toString();
		}
		
		outputJson(result,response);
	}	
}
