package com.norvevo.portal.contorller.trans;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.exception.BusinessException;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.impl.AdapterFactory;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.template.BuildProjectFactory;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.template.TemplateConverter;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.thread.FileOperateUtil;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * templateAction
 * Template访问请求入口定义
 * 定义请求地址、提交方式(请求方式,多种方式以逗号分隔)
 */
@ResultFullAnntation(name = "transTemplateAction", urlPatterns = "/trans/template/*")
public class TransTemplateAction extends SupperAction {

	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Looked up in the bean factory under "net" by init; saveTemp hands the prepared parameter map
	 * to it to perform the save.
	 */
	private PortalPlugin netPlugin;

	/**
	 * Empty until init sets it to the configured html_path plus "/template/"; every template path
	 * in editTemp and uploadTemplate is built from it.
	 */
	private String fileRootPath = "";

	// upload settings
	/**
	 * 3MB,最大内存缓存大小
	 */
	private static final int MEMORY_THRESHOLD = 1024 * 1024 * 3;

	/**
	 * Loads the plugin and the template root; handlers that read these fields depend on this
	 * having run first.
	 */
	public void init() {
		netPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("net");
		fileRootPath = ConfigUtil.getInstance().getLocalByKey("config.properties", "html_path") + "/template/";
	}

	/**
	 * doInvoke
	 * 请求方法实际控制器,定义请求方法,所有处理方法均参考后续
	 * @param request 请求对象
	 * @param response 响应对象
	 * @param methodType 请求方式
	 */
	@Override
	protected void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception {
		// 根据请求地址直接锁定处理方法
		Method method = super.doInvoke(this.getClass(), request, response, methodType, "");
		// A null method means no RequestMapping matched the path, so the error page is shown
		// instead of a JSON body.
		if (null != method) {
			log.info("start doInvoke [" + method.getName() + "] [" + methodType + "].....");
			// Each handler takes exactly (request, response); a different signature would make
			// this reflective call fail.
			Object obj = method.invoke(this, request, response);
			// Only a result that ToolsUtil.isEmpty does not treat as empty is written, so handlers
			// that forward or return null produce no extra output here.
			if (!ToolsUtil.isEmpty(obj)) {
				JSONObject json = JSONObject.fromObject(obj);
				// The callback parameter is passed to outputJson together with the JSON text.
				outputJson(json.toString(), response, request.getParameter("callback"));
			}
		} else {
			gotoErrorPage(request, response, "请求的Action地址未定义");
		}
	}

	/**
	 * Uploads a template file and then registers it: the upload must succeed before the record is
	 * saved through netPlugin.
	 */
	@RequestMapping(value = "saveTemp", method = "post")
	public ResultMsg saveTemp(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		// uploadTemplate adds the multipart form fields into params; a non-empty message means the
		// file was not stored and nothing is saved.
		String msg = uploadTemplate(request, params);
		if (StrUtil.isNotNull(msg)) {
			return new ResultMsg("F", msg);
		}
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		// Fixed values that the adapter and plugin read to pick the operation to run.
		params.put("doCode", "dymicSql");
		params.put("resultType", "processSql");
		Map<String, Object> result = new HashMap<String, Object>();
		params.put("loginUser_userEname", loginUser.getUserEname());
		// The adapter returns the map to use from here on, with the steps named in the first
		// argument applied to it.
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo", params, request, response);
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
		if (StrUtil.isNotNull(execptionMsg)) {
			return new ResultMsg("F", execptionMsg);
		}
		// The plugin result is expected to be a ResultEntity; its result flag and message become
		// the response.
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		result.put("flag", String.valueOf(entity.getResult()));
		result.put("msg", String.valueOf(entity.getMessage()));
		result.put("ids", entity.getEntity());
		return new ResultMsg(String.valueOf(entity.getResult()), String.valueOf(entity.getMessage()));
	}

	/**
	 * 创建页面
	 * 
	 * @Title: createPage
	 * @param request
	 * @param response
	 * @return ResultMsg
	 */
	@RequestMapping(value = "createPage", method = "post")
	public ResultMsg createPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String tempId = request.getParameter("templateId");
		String codeUrl = request.getParameter("codeUrl");
		String pageName = request.getParameter("pageName");
		String mainObj = request.getParameter("mainObj");
		String primaryKeyId = request.getParameter("primaryKeyId");
		if (StrUtil.isNull(tempId)) {
			return new ResultMsg("F", "缺少方法参数");
		}
		// Returning null once templateId is present means doInvoke writes no body.
		return null;
	}

	/**
	 * 编辑模版
	 * 
	 * @Title: editTemp
	 * @param request
	 * @param response
	 * @return Object
	 */
	@RequestMapping(value = "editTemp", method = "post")
	public Object editTemp(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// exeType "saveTemp" (any case) writes the file; any other value reads it back for
		// editing.
		String exeType = request.getParameter("exeType");
		if ("saveTemp".equalsIgnoreCase(exeType)) {
			ResultMsg msg = new ResultMsg("T", "保存成功");
			Map<String, String> params = getParameterMap(request);
			// The && short-circuits, so the file is written only when the name resolves inside
			// fileRootPath; for example "../x.ftl" resolves outside and the result is a failure.
			boolean mark = isInsideFolder(fileRootPath, fileRootPath + params.get("fileName"))
					&& FileOperate.getInstance().newCreateFile(fileRootPath + params.get("fileName"), params.get("fileText"));
			if (!mark) {
				msg = new ResultMsg("F", "保存失败");
			}
			return msg;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		String fileName = request.getParameter("fileName");
		String filePath = fileRootPath + fileName;
		File file = new File(filePath);
		// Content is read only for an existing regular file inside the root; otherwise the map
		// carries just the echoed fileName.
		if (file.isFile() && isInsideFolder(fileRootPath, filePath)) {
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
			data.put("content", IOUtils.toString(read));
			read.close();
		}
		data.put("fileName", fileName);
		return data;
	}

	/**
	 * 模板预览
	 * 
	 * @Title: previewPage
	 * @param request
	 * @param response
	 * @return ResultMsg
	 */
	@RequestMapping(value = "previewPage", method = "get")
	public ResultMsg previewPage(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Renders the stored template for templateId into temp/temp.jsp and forwards to it, so the
		// browser sees the generated page.
		String tempId = request.getParameter("templateId");
		if (StrUtil.isNull(tempId)) {
			return new ResultMsg("F", "缺少方法参数");
		}
		// Strips "WEB-INF/classes/" from the class loader path to reach the web root, e.g.
		// ".../app/WEB-INF/classes/" becomes ".../app/temp/".
		String path = Validator.getClassLoaderPath().replaceAll("WEB-INF/classes/", "") + "temp/";
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> paramVo = new HashMap<String, Object>();
		paramVo.put("sysTemplate.w_templateId", tempId);
		paramVo.put("modelTypes", "s_sysTemplate");
		// Only the first template record returned for the id is used.
		List<Map> list = (List<Map>) BuildProjectFactory.instance().init(paramVo);
		if (ToolsUtil.isEmpty(list)) {
			return new ResultMsg("F", "没有获取到定义的模板");
		}

		Map temp = list.get(0);
		map.put("template", temp);

		String projectName = String.valueOf(temp.get("projectName"));

		Map<String, Object> data = new HashMap<String, Object>();
		// 模块代码：如：sys_user 其中完全项目模拟；项目名.模块代码 如：xtnd.sys_user
		String infoTableName = String.valueOf(temp.get("mainObj")); // 全内容模式对应灵活分类的代码
		List<Map> sortInfoList = null;
		// Without a mainObj the main_obj and main_id keys are blanked so the template sees empty
		// values.
		if (!StrUtil.isNotNull(infoTableName)) {
			temp.put("main_obj", "");
			temp.put("main_id", "");
		}

		// These defaults are written under snake_case keys alongside the camelCase ones; ifSingle
		// falls back to "F".
		if (StrUtil.isNull(String.valueOf(temp.get("titleName")))) {
			temp.put("title_name", "");
		}
		if (StrUtil.isNull(String.valueOf(temp.get("portName")))) {
			temp.put("port_name", "");
		}
		if (StrUtil.isNull(String.valueOf(temp.get("formSearch")))) {
			temp.put("form_search", "");
			temp.put("form_del", "");
		}
		if (StrUtil.isNull(String.valueOf(temp.get("ifSingle")))) {
			temp.put("if_single", "F");
		}
		if (StrUtil.isNull(String.valueOf(temp.get("menuId")))) {
			temp.put("menu_id", "");
		}

		String sortCode = "";
		String objName = "";
		String primaryKeyId = "";
		String dataPrimaryKey = "";

		// The object name and primary key fall back to the template's mainObj and mainId through
		// StrUtil.doNull when the local values are empty.
		if (null == sortInfoList) {
			data.put("sort", null);
			data.put("objName", StrUtil.doNull(objName, String.valueOf(temp.get("mainObj"))));
			data.put("primaryKeyId", StrUtil.doNull(primaryKeyId, String.valueOf(temp.get("mainId"))));
			data.put("dataPrimaryKey", dataPrimaryKey);
		}
		data.put("detailList", new ArrayList<Map>());

		// 根据项目名加载查询模板
		try {
			// 获取JSP页面路径
			String path2 = Validator.getClassLoaderPath().replaceAll("classes/", "") + "/pages/" + projectName;
			if (!FileOperate.getInstance().checkFolder(path2)) {
				projectName = "plateform";
			}
			data.put("projectName", projectName);

			data.put("metadataList", new HashMap());
			data.put("objNameMap", new HashMap());
			data.put("objNameAllMap", new HashMap());
			// 根据项目名加载查询模板
			String templateDefaultName = String.valueOf(temp.get("templateUrl")) + "/" + String.valueOf(temp.get("templateName"));
			data.put("template", temp);
			FileOperate.getInstance().newCreateFolder(path);
			String result = FreemarkerHelper.instance().getTemplateStr(data, templateDefaultName);
			// Text rendered as "###" reaches the page as "$", and the project's left.jsp include
			// is removed from the preview.
			result = result.replace("###", "$");
			result = result.replace("<%@include file=\"/common/" + projectName + "/left.jsp\" %>", "");
			// Each preview overwrites the same temp.jsp file.
			FileOperate.getInstance().newCreateFile(path + "temp.jsp", result);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("预览页面失败", e);
		}
		// The response is committed by the forward, which is why null is returned to doInvoke.
		request.getRequestDispatcher("/temp/temp.jsp").forward(request, response);
		return null;
	}

	/**
	 * 功能描述：实现模板上传
	 * 
	 * @Title: uploadTemplate
	 * @Description:模板文件保存
	 * @param request
	 * @param params 表单参数,解析出的字段写入其中
	 * @return String 出错时的错误信息,成功为空串
	 */
	private String uploadTemplate(HttpServletRequest request, Map<String, String> params) {
		// 配置上传参数
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// MEMORY_THRESHOLD serves as both the in-memory limit and the per-file size cap, so a file
		// over 3 MB (3,145,728 bytes) makes parseRequest throw and the catch below returns its
		// message.
		factory.setSizeThreshold(MEMORY_THRESHOLD);
		factory.setRepository(new File(System.getProperty("java.io.tmpdir")));
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setFileSizeMax(MEMORY_THRESHOLD);
		upload.setHeaderEncoding("UTF-8");
		try {
			// 解析请求的内容提取文件数据
			List<FileItem> formItems = upload.parseRequest(request);
			if (formItems != null && formItems.size() > 0) {
				// k ends as the index of the last file item; it stays 0 when the request holds no
				// file.
				int k = 0;
				for (int i = 0; i < formItems.size(); i++) {
					// 迭代表单数据
					FileItem item = formItems.get(i);
					if (!item.isFormField()) {
						k = i;
					} else {
						// Form fields are decoded as UTF-8, matching the header encoding set
						// above.
						String value = IOUtils.toString(item.getInputStream(), "UTF-8");
						String fieldName = item.getFieldName();
						if (StrUtil.isNotNull(value)) {
							String str = new String(value.getBytes("iso8859-1"), "iso8859-1");
							if (value.equals(str)) {
								value = str;
							}
							params.put(fieldName, value);
						} else if (fieldName.indexOf("s_") != -1) {
							params.put(fieldName, "is null");
						}
					}
				}

				// Both the target folder and the final file path must resolve inside fileRootPath,
				// e.g. a templateName of "../../a.ftl" is rejected.
				String filePath = fileRootPath + params.get("sysTemplate.templateUrl");
				if (!isInsideFolder(fileRootPath, filePath) || !isInsideFolder(fileRootPath, filePath + File.separator + params.get("sysTemplate.templateName"))) {
					return "错误信息: 模板路径不合法";
				}
				if (!FileOperate.getInstance().checkFolder(filePath)) {
					FileOperate.getInstance().newCreateFolder(filePath);
				}
				// When no file item was present, k is 0 and item 0 is a form field, so nothing is
				// written and success is still returned.
				FileItem item = formItems.get(k);
				if (!item.isFormField()) {
					// 保存文件到硬盘
					String file = filePath + File.separator + params.get("sysTemplate.templateName");
					File storeFile = new File(file);
					item.write(storeFile);
				}
			}
			// An empty string signals success to saveTemp; any message aborts it.
			return "";
		} catch (Exception ex) {
			ex.printStackTrace();
			return "错误信息: " + ex.getMessage();
		}
	}

	/**
	 * 功能描述：实现模板选择后将模板复制至项目运行环境； 其实就是把模板从部署环境拷贝到运行环境
	 * @return ResultMsg
	 */
	@RequestMapping(value = "copyTemp", method = "post")
	public ResultMsg copyTemp(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String,String> params=getParameterMap(request);
		String ctxRoot=ConfigUtil.getInstance().getLocalByKey("config.properties","html_path")+"/";
		log.info("ctxRoot->"+ctxRoot);
		//源模板路径
		String sysTempPath=ctxRoot+"template"+params.get("tempPath");
		log.info("sysTempPath->"+sysTempPath);
		//获取当前站点根目录和新的模板路径
		String siteCode=params.get("siteCode");
		File oldfile=new File(sysTempPath);
		String templateRoot=ctxRoot+siteCode+"/template/";
		// The source must resolve inside html_path/template and the site template folder inside
		// html_path.
		if(!isInsideFolder(ctxRoot+"template", sysTempPath)||!isInsideFolder(ctxRoot, templateRoot)){
			return new ResultMsg("F","文件拷贝操作失败！");
		}
		if (!FileOperate.getInstance().checkFolder(templateRoot)) {
			FileOperate.getInstance().newCreateFolder(templateRoot);
		}
		// The copy keeps the source file's name under the site's template folder.
		String targetPath=templateRoot+oldfile.getName();
		log.info("targetPath->"+targetPath);
		File targetfile=new File(targetPath);
		// The result stays "F" when the source does not exist or copy fails; on success the
		// message carries the file name.
		boolean flag=false;
		ResultMsg msg=new ResultMsg("F","文件拷贝操作失败！");
		try {
			if(oldfile.exists()){
				flag=copy(oldfile,targetfile);
			}
		}  catch (IOException e) {
			e.printStackTrace();
		}
		String newFileP=oldfile.getName();
		 if(flag){
			 msg=new ResultMsg("T", newFileP);
		 }
		return msg;
	}
	/**
	 * 功能描述：模板选择后复制整个目录至项目运行环境
	 * @return ResultMsg
	 */
	@RequestMapping(value = "copyDir", method = "post")
	public ResultMsg copyDir(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String,String> params=getParameterMap(request);
		String ctxRoot=ConfigUtil.getInstance().getLocalByKey("config.properties","html_path")+"/";
		//获取当前站点根目录和新的模板路径
		String siteCode=params.get("siteCode");
		String tempDir=params.get("tempDir");
		
		String[] tempDirArray=new String[]{"common","images"};
		// Copies a whole template folder into the site root; both ends must resolve inside their
		// allowed roots.
		String sourcePath=ctxRoot+"template/"+tempDir;		
		String targetSiteRoot=ctxRoot+siteCode;
		if(!isInsideFolder(ctxRoot+"template/", sourcePath)||!isInsideFolder(ctxRoot, targetSiteRoot)){
			return new ResultMsg("F","文件拷贝操作失败！");
		}
		log.info("开始复制文件目录："+sourcePath + " -> "+targetSiteRoot);
		FileOperate.getInstance().copyDir(sourcePath, targetSiteRoot);
		ResultMsg msg=new ResultMsg("T", "文件拷贝操作完成！");
		return msg;
	}
	/**
	 * 功能描述：保存关键词
	 * @return ResultMsg
	 */
	@RequestMapping(value = "saveKeyWord", method = "post")
	public ResultMsg saveKeyWord(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ResultMsg msg = new ResultMsg("T", "保存成功");
		String content=request.getParameter("keyWords");
		// The keyword file under the class loader path is replaced entirely by the keyWords
		// parameter.
		String filePath=ToolsUtil.getClassLoaderPath()+"config/keyword.properties";
		FileOperate.getInstance().newCreateFile(filePath, content);
		return msg;
	}
	
	/**
	 * 功能描述：查看关键词
	 * @return Object
	 */
	@RequestMapping(value = "viewKeyWord", method = "get")
	public Object viewKeyWord(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path=ToolsUtil.getClassLoaderPath()+"config/keyword.properties";
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		// The file is decoded as UTF-8.
		String content = IOUtils.toString(in,"UTF-8");//有可能会出现乱码，把in参数游览器编码，如果是gbk改成gbk。
		Map<String,String> data=new HashMap<String,String>();
		data.put("content",content);
		return data;
	}
	/**
	 * 按模板转换内容
	 * filePath    引入文件路径
	 * code    转换模板id
	 * newContent     转换内容 
	 */
	@RequestMapping("setTemplateParams")
	public Object setTemplateParams(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String,String> data=new HashMap<String,String>();
		String filePath=request.getParameter("filePath");
		String tempCode=request.getParameter("code");
		String newContent=request.getParameter("newContent");
		String str = new String(newContent.getBytes("iso8859-1"), "iso8859-1");
		if(newContent.equals(str)) {
			newContent = str;
		}
		Map<String, String> param = new HashMap<String,String>();
		// The converter receives the include path, content and template id under these keys.
		param.put("incFileName",filePath);
		param.put("converContent", newContent);
		param.put("tempId", tempCode);
		String flagType=request.getParameter("flagType");
		// Any non-empty flagType is turned into the value "admin".
		if(StrUtil.isNotNull(flagType)){
			param.put("flagType","admin");
		}
		TemplateConverter tc=new TemplateConverter();
		// The converter's result, turned into text, is returned as the flag.
		String content=String.valueOf(tc.execute(param));
		data.put("flag", content);
		data.put("msg", "操作成功");
		return data;
	}
	/**
	 * 
	 * 读取dataUrl返回的数据并保存为json静态文件
	 * @return ResultMsg
	 */
	@RequestMapping(value = "convertData", method = "post")
	public ResultMsg convertData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String path=ConfigUtil.getInstance().getLocalByKey("config.properties","html_path")+"/";
			// replaceAll removes every "/wcm" in the configured path, e.g. "/data/wcm/" becomes
			// "/data/".
			path=path.replaceAll("/wcm", "");
			String folderPath=Validator.getDefaultStr(String.valueOf(request.getParameter("folderPath")), "");
			String channelCode=String.valueOf(request.getParameter("fileName"));
			String dataUrl=String.valueOf(request.getParameter("dataUrl"));
			// When fileName or dataUrl is missing nothing is fetched or written, yet success is
			// still returned.
			if(Validator.isNotNull(channelCode)&&Validator.isNotNull(dataUrl)){
				URL url = new URL(dataUrl);
	            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");
	            urlConnection.connect();
	            // The body of a plain GET to dataUrl is read as UTF-8 and saved unchanged as
	            // <fileName>.json.
	            InputStream inputStream = urlConnection.getInputStream();
	            String responseStr = IOUtils.toString(inputStream,"UTF-8");
	            System.out.println(responseStr);
	            String fileName=path+folderPath+"/"+channelCode+".json";
				// The check runs after the fetch, so a rejected path still costs the remote
				// request.
				if(!isInsideFolder(path, path+folderPath)||!isInsideFolder(path, fileName)){
					return new ResultMsg("F", "数据静态化失败：文件路径不合法");
				}
				FileOperateUtil.newCreateFolder(path+folderPath);
				boolean returnFlag=FileOperateUtil.newCreateFile(fileName, responseStr, "UTF-8");
				log.info("数据文件生成："+fileName+"   |   "+returnFlag);
			}
			return new ResultMsg("T", "数据静态化成功！");
		} catch (Exception e) {
			// Any failure, including the HTTP call, is rethrown as a BusinessException carrying
			// the cause's message.
			throw new BusinessException("数据静态化失败："+e.getMessage());
		} 
	}
	
	/**
	 * 
	 * 文件读取操作
	 * @return Object
	 */
	@RequestMapping(value = "doFile", method = "post")
	protected Object doFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String basePath=ConfigUtil.getInstance().getLocalByKey("config.properties", "temp_path");
		String root=Validator.getDefaultStr(request.getParameter("fileRoot"), basePath);
		// The relative file is "id/fileName", e.g. id "a" and fileName "b.txt" give "a/b.txt".
		String id=request.getParameter("id")+"/"+request.getParameter("fileName");
		String filePath=FileOperate.getInstance().formatFilePath(root);
		if(ToolsUtil.isNotNull(id)){
			filePath=filePath+id;
		}
		File file =new File(filePath);
		StringBuffer sb=new StringBuffer();
		Map<String,Object>resultMap=new HashMap<String,Object>();
		// Containment is checked against temp_path, not fileRoot, so a fileRoot outside temp_path
		// always yields "F".
		if(file.isFile()&&isInsideFolder(basePath, filePath)){
			InputStreamReader read = new InputStreamReader (new FileInputStream(file),"UTF-8");
			sb.append(IOUtils.toString(read));
			read.close();
			resultMap.put("flag", "T");
			resultMap.put("msg", "读取成功");
		}else{
			resultMap.put("flag", "F");
			resultMap.put("msg", "未找到文件，请检查对应目录下此文件是否存在！");
		}
		// On failure content is the empty string.
		resultMap.put("content", sb.toString());
		resultMap.put("fileName",id);
		return resultMap;
	}
	/**
	 * 文件保存
	 */
	@RequestMapping(value = "saveFile", method = "post")
	protected ResultMsg saveFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ResultMsg msg = new ResultMsg("T", "保存成功");
		String basePath=ConfigUtil.getInstance().getLocalByKey("config.properties", "temp_path");
		String root=Validator.getDefaultStr(request.getParameter("fileRoot"), basePath);
		Map<String, String> params = getParameterMap(request);
		String filePath=FileOperate.getInstance().formatFilePath(root);
		// As in doFile, the written path must resolve inside temp_path whatever fileRoot is given.
		boolean mark = isInsideFolder(basePath, filePath+params.get("fileName"))
				&& FileOperate.getInstance().newCreateFile(filePath+params.get("fileName"), params.get("fileText"));
		log.info("filePath >>> "+ filePath+params.get("fileName") +" edit is "+mark);
		if (!mark) {
			msg = new ResultMsg("F", "保存失败");
		}
		return msg;
	}

	/**
	 * 文件目录查询     
	 */
	@RequestMapping(value = "fileList", method = "get")
	protected Object fileList(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String basePath=ConfigUtil.getInstance().getLocalByKey("config.properties", "temp_path");
		String root=Validator.getDefaultStr(request.getParameter("fileRoot"), basePath);
		//floderName值例如:WCMLibrary-wce12115889960965835655063-com12170965728652835596-pub_file-images ，需要替换成文件路径的形式
		String floderName=FileOperate.getInstance().formatFilePath(request.getParameter("floderName"));
		Map<String,Object> resultMap=new HashMap<String,Object>();
		String filePath=FileOperate.getInstance().formatFilePath(root);
		String parentId="0";
		// The dash-separated folder id becomes a path, e.g. "a-b" lists root + "a/b" with parentId
		// "a-b".
		if(ToolsUtil.isNotNull(floderName)){
			filePath=filePath+floderName.replace("-", "/");
			parentId=floderName.replace("/", "-");
		}
		// An out-of-range folder yields an empty map, without total or rows.
		if(!isInsideFolder(basePath, filePath)){
			log.info("目录不在允许范围内；"+filePath);
			return resultMap;
		}
		log.info("读取指定目录下文件；"+filePath);
		File[] files = FileOperate.getInstance().getFileList(filePath);
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		if (null!=files && files.length>0) {
			// Filtering is substring matching on one configured string: a folder is skipped if its
			// name occurs in it, a file if its suffix does; a name without a dot uses the whole
			// name as suffix.
			String filters=ToolsUtil.getInstance().getLocalByKey("config.properties", "filter_temp");
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {//如果是文件夹
					if(filters.indexOf(file.getName())!=-1){//过滤文件夹
						log.info("过滤目录；"+file.getName());
						continue;
					}
				}else{//如果是文件
					String fileName=file.getName();//获取文件名
					String suffix=fileName.substring(fileName.lastIndexOf(".")+1);//获取文件后缀名
					if(filters.indexOf(suffix.toLowerCase())>-1){//按后缀过滤文件
						log.info("过滤文件；"+fileName);
						continue;
					}
				}
				Map<String,String> map=new HashMap<String,String>();
				//floder:WCMLibrary/wce12115889960965835655063/com12170965728652835596/pub_file/visio
				//path:CWMS\registry\MyDoc
				//objId:WCMLibrary-wce12115889960965835655063-com12170965728652835596-pub_file-visio-译文正确1.doc
				String path=FileOperate.getInstance().formatFilePath(file.getPath());
				map.put("floder", floderName.replace("-", "/"));
				//例如：WCMLibrary-wce12115889960965835655063-com12170965728652835596-pub_file-visio
				map.put("id", path.replace(FileOperate.getInstance().formatFilePath(root), "").replace("/", "-"));
				//标示：文件夹T  文件F
				map.put("isfloder",file.isDirectory()?"T":"F");
				//parentId:-WCMLibrary-wce12115889960965835655063-com12170965728652835596-pub_file
				map.put("parentId", parentId);
				//文件名称
				map.put("text", file.getName());
				list.add(map);
			}
			// total and rows are set only when the folder has entries; an empty folder returns an
			// empty map.
			resultMap.put("total", list.size());
			resultMap.put("rows", list);
		}
		return resultMap;
	}
	/** 判断路径是否位于指定目录之内(含目录本身) */
	private boolean isInsideFolder(String baseDir, String path) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links before comparing, so
		// "base/../x" counts as outside.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator suffix keeps a sibling such as "/base2" from passing as inside "/base";
		// the folder itself counts as inside.
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Copies a single file in 1024-byte chunks; directories return false without copying.
	 */
	private boolean copy(File file,File target) throws IOException{
		if(file.isDirectory()){
			return false;
		}else{
			FileInputStream fi=null;
			FileOutputStream fo = null;
			try {   
		         fi=new FileInputStream(file);
				 fo=new FileOutputStream(target);
				 byte[]buff = new byte[1024];
				 int n =0;
				 while((n=fi.read(buff))!=-1){
					 fo.write(buff, 0, n);
				 }
				 return true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(fo!=null){
					fo.close();
				}
				if(fi!=null){
					fi.close();
				}
			}
		}
		return false;
	}
}
