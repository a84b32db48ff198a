/*
 * Handles content-management requests by using the doCode parameter to pick, through reflection, a
 * method declared in this class that takes the request and response. Any failure during lookup or
 * invocation is logged and answered with a JSON flag "F". unPublish asks the "wcm" RPC service to
 * change a manuscript's status, then deletes its generated HTML file, but only if that file
 * resolves inside the configured html_path folder. viewArtice loads a manuscript with its channel
 * and content, renders them through a Freemarker template into the infoStr request attribute, and
 * forwards to a preview JSP.
 */
package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.WcmCoreClient;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.thread.FileOperateUtil;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.website.entity.Channel;
import com.norvevo.website.entity.Manuscript;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

@SuppressWarnings("rawtypes")
public class WcmServlet extends BaseHttpServlet {
	private Logger logger=Logger.getLogger(this.getClass().getName());
	@Override
	protected void doInvoke(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String doCode=request.getParameter("doCode");
		try {
			 // getDeclaredMethod searches only methods declared in WcmServlet itself, and the
			 // signature must be exactly (HttpServletRequest, HttpServletResponse); a null or
			 // unknown doCode throws here and lands in the catch below.
			 Method method=WcmServlet.class.getDeclaredMethod(doCode, new Class[]{HttpServletRequest.class,HttpServletResponse.class});
			 method.invoke(this, new Object[]{request,response});
		} catch (Exception e) {
			// Exceptions thrown inside the invoked handler arrive here too, wrapped by invoke, so
			// they also produce the "F" JSON reply.
			logger.error(e);
			JSONObject json=new JSONObject();
			json.put("flag","F");
			json.put("msg", "系统执行异常,请稍后重试");
			this.outputJson(json.toString(), response);
		}
	}
	
	protected void serach(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// No search runs here; the title is only handed on to the JSP as a request attribute.
		String title=request.getParameter("title");
		request.setAttribute("title", title);
		request.getRequestDispatcher("/WEB-INF/pages/web/wcm/serachAritcle.jsp").forward(request, response);
	}
	
	/*
	 * 撤销文章
	 */
	protected void unPublish(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Map params=new HashMap();
		String sysPass=ConfigUtil.getInstance().interfacePass();
		params.put("sysPass", sysPass);
		params.put("status", "3");
		params.put("manuscriptId",request.getParameter("manuscriptId"));
		
		ResultEntity entity=LoadRpcService.service().doServiceClient("websiteService",
				"editManuscriptStatus",params,PortalPubFactory.getInstance().getRpcInfo("wcm"));
		// The file is removed only after the RPC reports result "true" and the returned entity is
		// non-null by StrUtil's test.
		if("true".equals(entity.getResult()) && StrUtil.isNotNull(String.valueOf(entity.getEntity()))){
			//执行文件清除操作
			String path=request.getParameter("url");
			// The trailing separator lets the relative url parameter be appended directly under
			// html_path.
			String filePath=ConfigUtil.getInstance().getLocalByKey("config.properties", "html_path")+"/";
			// When the resolved path falls outside html_path, nothing is deleted, yet the reply
			// below still reports success.
			if(isInsideFolder(filePath, filePath+path)){
				FileOperateUtil.delFile(filePath+path);
			}
			
			ResultMsg result=new ResultMsg("T","撤销成功");
			JSONObject json=JSONObject.fromObject(result);
			this.outputJson(json.toString(), response);
		}else{
			ResultMsg result=new ResultMsg("F","撤销失败");
			JSONObject json=JSONObject.fromObject(result);
			this.outputJson(json.toString(), response);
		}
	}
	
	/**
	 * Both paths are canonicalised, which resolves ".." and links, before comparing prefixes; with
	 * base /data/html, a url of a/../../etc/x becomes /data/etc/x and is rejected, and the added
	 * separator keeps /data/html2/x from matching /data/html.
	 */
	private static boolean isInsideFolder(String baseDir, String fullPath) throws IOException {
		String base=new File(baseDir).getCanonicalPath();
		String target=new File(fullPath).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base+File.separator);
	}
	
	//文章预览
	protected void viewArtice(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Map<String,Object> data=new HashMap<String,Object>();
		String infoId=request.getParameter("infoId");
		String sysPass=ConfigUtil.getInstance().interfacePass();
		data.put("manuscriptId", infoId);
		data.put("sysPass", sysPass);
		ResultEntity entity=LoadRpcService.service().doServiceClient("websiteService",
				"manuscriptEntity",data,PortalPubFactory.getInstance().getRpcInfo("wcm"));
        
        // This message stays as the result unless rendering below completes.
        request.setAttribute("infoStr", "信息预览失败");
		if(!ToolsUtil.isEmpty(entity.getEntity())){
			try {
				// A failed cast, a missing channel or a template error is swallowed by the empty
				// catch, leaving the default message.
				Manuscript mt=(Manuscript)entity.getEntity();
				Map<String,Object> clMap=new HashMap<String,Object>();
				clMap.put("sysPass", sysPass);
				clMap.put("channelId",mt.getChannelId());
				Channel channel=(Channel)WcmCoreClient.getInstance().selectChannelInfo(clMap);
				
				// clMap is reused, so the content call receives sysPass, channelId and
				// manuscriptId together.
				clMap.put("manuscriptId",mt.getManuscriptId());
				String content=WcmCoreClient.getInstance().getManuscriptContent(clMap);
				
				data.put("ctx",request.getContextPath());
				data.put("manuscript",mt);
				data.put("channel", channel);
				data.put("manuscriptContent", content);
				// A template is rendered only for manuscripts that have a url; the channel's
				// tempName under wcm/ overrides the default wcm/article.inc.
				if(ToolsUtil.isNotNull(mt.getUrl())){
					String ftlPath="wcm/article.inc";
					if(ToolsUtil.isNotNull(channel.getTempName())){
						ftlPath="wcm/"+channel.getTempName();
					}
					String htmls=FreemarkerHelper.instance().getTemplateStr(data, ftlPath);
					request.setAttribute("infoStr", htmls);
				}
			} catch (Exception e) {}
		}
		request.getRequestDispatcher("/WEB-INF/pages/wcm/viewAricte.jsp").forward(request, response);
	}
	
}
