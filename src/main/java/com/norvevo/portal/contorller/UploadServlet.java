/*
 * Handles multipart file uploads for the portal and answers each request with a JSON result map.
 * doInvoke reads local settings from getLocalConfigMap, parses the request, and checks the file's
 * size, its declared content type and its name-based MIME type. It confirms that the target path
 * stays under the configured upload root, then writes the file under a date folder with a
 * generated numeric name. Depending on the config it then either makes a local thumbnail or pushes
 * the file to OSS. Write progress is published through ProgressSingleton, keyed by a per-upload
 * session id, so other requests can poll it while the bytes are written.
 */
package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.common.util.ImageUtil;
import com.norvevo.portal.common.util.OssUtil;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.common.vo.ProgressSingleton;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.NumberUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet entry point: BaseAction dispatches each request to doInvoke, and every outcome, success
 * or rejection, is reported as JSON through showJson.
 */
@SuppressWarnings("resource")
public class UploadServlet extends BaseAction{
	protected Logger log=LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Default per-file limit of 5 MB (5242880 = 5 × 1048576), used only when FILE_MAX_LENGTH is
	 * not configured.
	 */
	private static final long minLen=5242880;
	/**
	 * Hard 1 GB cap handed to the multipart parser; the configurable limit is checked separately
	 * after parsing.
	 */
	private static final long maxLen=1073741824;
	//上一个文件名（毫秒数），保证同一毫秒内上传的文件不重名
	private static final AtomicLong lastFileName=new AtomicLong();
	/*
	 * 返回的结果，如：
	 * {"flag":"T","id":"idtest","murl":"...","fileNum":1,"oss":{"url":"...","minUrl":"...","minPath":"..."}}
	 * murl:待插入的地址（启用OSS时为OSS地址）
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doInvoke(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		// CORS headers let pages on other origins post uploads and read the JSON reply.
		response.setHeader("Access-Control-Allow-Origin", "*");//允许所有来源访问
		response.setHeader("Access-Control-Allow-Methods", "POST,GET");//允许访问的方式
		response.setHeader("Access-Control-Allow-Credentials", "true");
		Map<String,Object> resultMap=new HashMap<String,Object>();
		// The map starts as a failure, so every early return below reports flag F unless the
		// success block overwrote it.
		resultMap.put("flag", "F");
		File file=null;//文件路径，用于OSS处理
		
		log.info("\n");
		log.info("File upload start...");
		long startTime=new Date().getTime();
		Map<String,String> fileConfigMap=getLocalConfigMap();
		// An empty map means UPLOAD_DIRECTORY or DOWNLOAD_URL is missing, since getLocalConfigMap
		// fills nothing in that case.
		if(fileConfigMap.size()==0){
			resultMap.put("msg", "服务端缺少相关配置");
			showJson(resultMap, request, response);
			return;
		}
		String maxLengthText=StrUtil.doNull(fileConfigMap.get("fileMaxLength"),String.valueOf(minLen));
		String allowType=fileConfigMap.get("fileAllowType");
		long fileMaxLength=Long.valueOf(maxLengthText);
		log.info("Config FILE_MAX_LENGTH->  "+maxLengthText+"="+getFileSize(fileMaxLength));
		log.info("Config ALLOW_TYPE->  "+allowType);
		
		log.info("Data source url->  "+request.getRequestURI()+" 参数解析中...");
		//临时文件内存阀值为10M，超过则存储在临时文件中
		DiskFileItemFactory factory=new DiskFileItemFactory();
		// Items up to 10 MB stay in memory; larger ones are buffered in the JVM temp directory
		// before being copied to their final place.
		factory.setSizeThreshold(1024*1024*10);
		//设置临时文件存放目录
		factory.setRepository(new File(System.getProperty("java.io.tmpdir")));
		ServletFileUpload upload=new ServletFileUpload(factory);
		//设置单个文件最大尺寸，单位为字节
		upload.setFileSizeMax(maxLen);
		//解决文件名乱码问题
		upload.setHeaderEncoding("UTF-8");
		
		//定义文件上传根路径和下载根路径
		String uploadRoot=fileConfigMap.get("fileUploadDirectory")+"/atta/";
		String downloadRoot=fileConfigMap.get("fileDownloadUrl")+"/atta/";
		
		String nowDateStr=new SimpleDateFormat("yyyyMMdd").format(new Date());//以当日日期为文件夹
		Map<String,String> paramMap=new HashMap<String,String>();//普通表单属性，如：上传用户，上传用途类型等
		try {
			FileItem fileItem=null;//真正的文件上传
			// Each form field is copied into both request attributes and paramMap; if several file
			// parts are sent, only the last one is kept in fileItem.
			List<FileItem> formItems=upload.parseRequest(request);
			if(formItems!=null&&formItems.size()>0){
				for (int i = 0; i < formItems.size(); i++) {
					FileItem item=formItems.get(i);
					if(!item.isFormField()){
						//非普通表单属性，为真实文件上传
						fileItem=item;
					}else{
						String name=item.getFieldName();
			            String value=item.getString();
			            request.setAttribute(name, value);
			            paramMap.put(name, value);
					}
				}
				// A per-request type list narrows the config list, but it cannot widen it: the
				// content type must also pass allowType below.
				String fileTypes=StrUtil.doNull(paramMap.get("upload_fileTypes"),allowType);//参考系统配置
				log.info("File request upload_fileTypes->  "+fileTypes);
				
				String sysEname=StrUtil.doNull(paramMap.get("upload_sysName"),"default");//项目标识简称，如：rg、main
				String uploadFolder=StrUtil.doNull(paramMap.get("upload_folder"),"");//上传子文件夹，不需要可以不传
				
				String confData=StrUtil.doNull(paramMap.get("confData"),"");//用户自定义配置，如：是否加水印
				String ossImgFlag=fileConfigMap.get("ossImgFlag");//此为配置文件定义,默认F，表示不启用
				log.info("File request sysEname->  "+sysEname);
				log.info("File request confData->  "+confData);
				
				//水印标识、水印文字、水印类型及OSS上传后是否删除本地文件
				String waterFlag="F";
				String waterText="";
				String waterType="";
				String ossReLocalFlag="F";
				String localCompressedFlag="F";
				// Every flag taken from confData is compared only with "T", so any other value,
				// including a missing key, leaves the feature off.
				if(!StrUtil.isNull(confData)){
					JSONObject jsonConf=JSONObject.fromObject(confData);
					waterFlag=StrUtil.doNull(String.valueOf(jsonConf.get("waterFlag")),"F");
					waterText=StrUtil.doNull(String.valueOf(jsonConf.get("waterText")),"水印文字LOGO");
					waterType=StrUtil.doNull(String.valueOf(jsonConf.get("waterType")),"1");
					ossReLocalFlag=StrUtil.doNull(String.valueOf(jsonConf.get("ossReLocalFlag")),"F");
					localCompressedFlag=StrUtil.doNull(String.valueOf(jsonConf.get("localCompressedFlag")),"F");
				}
				
				// For example, root /data, sysEname rg, folder img and date folder 20240101 give
				// /data/atta/rg/img/20240101. The string "undefined", which a browser client may
				// send, is treated like an absent folder.
				String uploadPath=uploadRoot+sysEname+"/";//本地路径
				if(!StrUtil.isNull(uploadFolder)&&!"undefined".equalsIgnoreCase(uploadFolder)){
					uploadPath=uploadPath+uploadFolder+"/";
				}
				uploadPath=uploadPath+nowDateStr;//按日期区分
				//临时会话标识，用于记录上传进度，未传时取当前会话ID
				String tempSessionId=StrUtil.doNull(paramMap.get("tempSessionId"), request.getSession().getId());
				
				String idName=paramMap.get("idname");
				String fileNum=paramMap.get("fileNum");
				// id and fileNum are echoed back so the caller can match this reply to the element
				// that started the upload.
				resultMap.put("id", idName);//用于回调，定位idname在此位置
				resultMap.put("fileNum", fileNum);//用以区别多张图片上传情形
				//定义输出流
				if(fileItem!=null){
					FileOutputStream out=null;
					try {
						String fileName=fileItem.getName();
						long fileSize=fileItem.getSize();
						String fileSizeStr=getFileSize(fileSize);
						log.info("File name->  "+fileName+" | size["+fileSizeStr+"] | tempSessionId["+tempSessionId+"]");
						// The size is compared against the configured limit, not maxLen, so
						// configuration can only tighten the parser's 1 GB cap.
						if(fileSize>fileMaxLength){
							resultMap.put("msg", "服务端暂不支持文件大小超过"+getFileSize(fileMaxLength));
							log.error("File size->  服务端暂不支持文件大小超过");
							showJson(resultMap, request, response);
							return;
						}
						String nameEx=FileOperate.getInstance().getExtension(fileName);//获取文件后缀名
						//声明的格式与文件后缀对应的格式均须满足系统配置
						String nameType=getServletContext().getMimeType(fileName);
						// All three checks must pass: the client's declared type against the
						// request list and the config list, and the MIME type guessed from the
						// file name against the config list. An unknown extension gives a null
						// nameType and is rejected.
						boolean isCheckOk=checkFileType(fileItem.getContentType(),fileTypes)&&checkFileType(fileItem.getContentType(),allowType)
								&&nameType!=null&&checkFileType(nameType,allowType);
						if(!isCheckOk){
							log.error("File contentType->  服务端暂不支持此格式文件上传");
							resultMap.put("msg", "服务端暂不支持此格式文件上传");
							showJson(resultMap, request, response);
							return;
						}
						log.info("File directory->  "+uploadPath);
						// Canonical paths catch sysEname or upload_folder values containing ".."
						// that would otherwise climb out of uploadRoot.
						if(!isInsideFolder(uploadRoot, uploadPath)){
							log.error("File directory->  上传路径无效");
							resultMap.put("msg", "上传路径无效");
							showJson(resultMap, request, response);
							return;
						}
						//判断目录是否存在，并新建文件
						if(!FileOperate.getInstance().checkFolder(uploadPath)){
							FileOperate.getInstance().newCreateFolder(uploadPath);
						}
						// updateAndGet returns max(previous + 1, clock), so names strictly
						// increase across threads. If the last name was N and the clock still
						// reads N, the next upload gets N + 1.
						String wrFileName=String.valueOf(lastFileName.updateAndGet(t->Math.max(t+1,System.currentTimeMillis())))+"."+nameEx;
						log.info("File new name->  "+wrFileName);
						String fileNewPath=uploadPath+"/"+wrFileName;
						if(!isInsideFolder(uploadPath, fileNewPath)){
							log.error("File name->  上传路径无效");
							resultMap.put("msg", "上传路径无效");
							showJson(resultMap, request, response);
							return;
						}
						log.info("File is uploading,complete path->  "+fileNewPath);
						//记录文件大小及写入进度
						ProgressSingleton.put(tempSessionId+"_size", fileItem.getSize());
						long progress=0;
						InputStream in=fileItem.getInputStream();
						String fileContentType=fileItem.getContentType();//文件格式
						// Small XML uploads are read fully as UTF-8 text and written in one call.
						// This path never updates _progress.
						if("text/xml".equals(fileContentType)&&fileSize<1024*1024){
							//判断是否为xml文件，是否小于1M
							log.info("文件格式是[xml]且小于1M，则不以文件流方式上传！");
							FileOperate.getInstance().newCreateFile(fileNewPath, IOUtils.toString(in,"UTF-8"));
							file=new File(fileNewPath);
						}else{
							file=new File(fileNewPath);
							file.createNewFile();
							out=new FileOutputStream(file);
							byte[] buffer=new byte[2048];
							int readNumber=0;
							while((readNumber=in.read(buffer))!=-1){
								progress+=readNumber;
								// Progress is updated after every 2048-byte read, each time with
								// the running byte total.
								ProgressSingleton.put(tempSessionId+"_progress", progress);
								out.write(buffer, 0, readNumber);
							}
						}
						String downloadPath=downloadRoot+sysEname+File.separator;
						if(!StrUtil.isNull(uploadFolder)&&!"undefined".equalsIgnoreCase(uploadFolder)){
							downloadPath=downloadPath+uploadFolder+File.separator;
						}
						downloadPath=downloadPath+nowDateStr+File.separator+wrFileName;//文件下载地址
						// The path is built with File.separator, so on Windows it contains
						// backslashes; they are turned into slashes to give a valid URL.
						downloadPath=downloadPath.replaceAll("\\\\", "/");//兼容Windows和Linux系统
						log.info("File download full path->  "+downloadPath);
						// Both progress keys are removed after a successful write. On an
						// IOException this step is skipped.
						ProgressSingleton.remove(tempSessionId+"_size");
						ProgressSingleton.remove(tempSessionId+"_progress");
						in.close();
						resultMap.put("flag", "T");
						resultMap.put("msg", "上传成功");
						resultMap.put("murl", downloadPath);
						resultMap.put("filePath", uploadPath+File.separator);//物理路径
						resultMap.put("fileSize", fileSizeStr);//文件大小
						resultMap.put("fileType", nameEx);//文件格式，如：png、jpg、xls、jpeg、xlsx
						resultMap.put("sysEname", sysEname);
						resultMap.put("ossFlag", ossImgFlag);//是否启用OSS
						resultMap.put("fileNameOld", fileName);//原文件名
						resultMap.put("fileNameNew", wrFileName);//新文件名
						resultMap.put("filesize", fileSizeStr);
						
						if(!"T".equals(ossImgFlag)){
							//本地小图压缩显示
							if("T".equals(localCompressedFlag)){
								// markThumb is asked for a half-scale copy. When it succeeds,
								// filePath is replaced with the folder it reports.
								Map<String,String> imgMap=ImageUtil.markThumb(fileNewPath,0.5);
								log.info("File image markThumb-> "+imgMap);
								if("T".equals(imgMap.get("flag"))){
									resultMap.put("fileNameMin", imgMap.get("fileName"));
									resultMap.put("filePath",imgMap.get("filePath"));
								}
							}
						}else{
							//ossImgFlag=T，默认本地小图片不作处理
							String ossFolder=uploadFolder+"/"+nowDateStr+"/";//OSS文件夹以日期为单位
							boolean oss_isWater=false;
							if("T".equals(waterFlag)){
								oss_isWater=true;
								log.info("File image upload oss add water-> "+waterText);
							}
							Map<String,String> ossMap=OssUtil.uploadFile(ossFolder, file, true, false,waterText);
							if("T".equals(ossMap.get("flag"))){
								Map<String,String> ossRetMap=new HashMap<String,String>();
								// With CDN enabled, murl points at the CDN address, while oss.url
								// still carries the OSS address.
								if("T".equals(fileConfigMap.get("cdnImgFlag"))){
									resultMap.put("murl",ossMap.get("cdnFileUrl"));//启用CDN时，取CDN地址
								}else{
									resultMap.put("murl",ossMap.get("fileUrl"));//取OSS地址
								}
								ossRetMap.put("url",ossMap.get("fileUrl"));
								ossRetMap.put("minUrl",ossMap.get("fileMinUrl"));
								ossRetMap.put("minPath",ossMap.get("fileMinPath"));
								// When ossReLocalFlag is T, the local copies named by the OSS
								// result, both the original and the thumbnail, are deleted once
								// the upload has succeeded.
								if("T".equals(ossReLocalFlag)){
									File ossFile=new File(ossMap.get("filePath")); 
									deleteFile(ossFile);
									File ossFileMin=new File(ossMap.get("fileMinPath")); 
									deleteFile(ossFileMin);
									downloadPath=ossMap.get("fileMinUrl");//重新定义地址
									log.info("File image upload oss success,remove local files["+ossFile.getName()+","+ossFileMin.getName()+"]");
								}
								resultMap.put("fileNameMin", ossMap.get("fileMinName"));	//加入缩略图名称信息
								resultMap.put("oss", ossRetMap);
							}
						}
						long timeLong=new Date().getTime()-startTime;
						resultMap.put("timeLong",timeLong+"ms");
						log.info("File upload time ->  "+timeLong+"ms");
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						// Closing happens here rather than beside in.close(), so the output stream
						// is released even when a check returns early or a write fails.
						if(out!=null)out.close();
					}
				}else{
					resultMap.put("msg", "参数缺失");
				}
				// Also reached when no file part was sent, and then the reply carries flag F and
				// the missing-parameter message.
				showJson(resultMap, request, response);
			}
		} catch (FileUploadException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both paths are resolved with getCanonicalPath, which removes "." and ".." and any links, and
	 * then compared. A separator is added to the base so that /data/atta2 is not taken as inside
	 * /data/atta.
	 */
	private boolean isInsideFolder(String baseDir,String path) throws IOException{
		String base=new File(baseDir).getCanonicalPath();
		String target=new File(path).getCanonicalPath();
		String basePrefix=base.endsWith(File.separator)?base:base+File.separator;
		return target.equals(base)||target.startsWith(basePrefix);
	}

	/**
	 * Files that do not exist are skipped, and the result of delete is ignored.
	 */
	private void deleteFile(File...files ){
		for (File file : files) {
			if(file.exists()){
				file.delete();
			}
		}
	}
	/**
	 * Returns all six keys or none at all. The OSS and CDN flags default to F, while ALLOW_TYPE
	 * and FILE_MAX_LENGTH may be stored as null.
	 */
	private Map<String,String> getLocalConfigMap(){
		Map<String,String> map=new HashMap<String,String>();
		String localFileName="config.properties";
		String fileUploadDirectory=ConfigUtil.getInstance().getLocalByKey(localFileName,"UPLOAD_DIRECTORY");
		String fileDownloadUrl=ConfigUtil.getInstance().getLocalByKey(localFileName, "DOWNLOAD_URL");
		String fileAllowType=ConfigUtil.getInstance().getLocalByKey(localFileName, "ALLOW_TYPE");
		String fileMaxLength=ConfigUtil.getInstance().getLocalByKey(localFileName, "FILE_MAX_LENGTH");
		String ossImgFlag=StrUtil.doNull(ConfigUtil.getInstance().getLocalByKey(localFileName, "OSS_IMG_FLAG"), "F");
		String cdnImgFlag=StrUtil.doNull(ConfigUtil.getInstance().getLocalByKey(localFileName, "CDN_IMG_FLAG"), "F");
		if(StrUtil.isNull(fileUploadDirectory)
		||StrUtil.isNull(fileDownloadUrl)){
			log.error(localFileName+"配置文件缺少[UPLOAD_DIRECTORY、DOWNLOAD_URL、ALLOW_TYPE、FILE_MAX_LENGTH]等相关配置");
		}else{
			map.put("fileUploadDirectory", fileUploadDirectory);
			map.put("fileDownloadUrl", fileDownloadUrl);
			map.put("fileAllowType", fileAllowType);
			map.put("fileMaxLength", fileMaxLength);
			map.put("ossImgFlag", ossImgFlag);	//是否启用OSS
			map.put("cdnImgFlag", cdnImgFlag);
		}
		return map;
	}
	/**
	 * JSON is written only when ToolsUtil reports the object as non-empty. If writing throws
	 * IOException, the request falls through to gotoErrorPage instead.
	 */
	private void showJson(Object obj,HttpServletRequest request,HttpServletResponse response)throws IOException, ServletException{
		if(!ToolsUtil.isEmpty(obj)){
			try {
				JSONObject json = JSONObject.fromObject(obj);
				log.info("File upload finish return->  "+json.toString());
				log.info("File upload end！！");
				outputJson(json.toString(), response);
			} catch (IOException e) {
				log.info("File upload end！！");
				gotoErrorPage(request,response,"请求的Action地址未定义");
			}
		}
	}
	//非法调取下提示信息
	protected void gotoErrorPage(HttpServletRequest request,
			HttpServletResponse response,String errors)throws IOException, ServletException{
		// Ajax and mobile callers get a JSON ResultMsg with flag F. Other callers are forwarded to
		// the error page with a fixed message, whatever errors holds.
		String header = request.getHeader("X-Requested-With");
		boolean isAjax="XMLHttpRequest".equalsIgnoreCase(header)?true:false;
		boolean isMobile=PortalPubFactory.getInstance().judgeIsMobile(request);
		if(isAjax || isMobile ){
			ResultMsg rmsg=new ResultMsg("F",StrUtil.doNull(errors,"请求的Action地址未定义"));
			JSONObject json = JSONObject.fromObject(rmsg);
			outputJson(json.toString(), response);
		}else{
			request.setAttribute("errors", "请求的Action地址未定义");
			request.getRequestDispatcher("/doSendPage?toPage=error").forward(request, response);
		}
	}
	/**
	 * 文件大小换成可读单位
	 */
	private String getFileSize(long length){
		String re=String.valueOf(length);
		// Takes the largest unit the length reaches. For example, 5242880 takes the M branch and
		// is divided by 1048576, giving 5M. Values under 1024 are returned without a unit.
		if(length>=1024*1024*1024){
			re=NumberUtils.divide(length, 1024*1024*1024.0, 0)+"G";
		}else if(length>=1024*1024){
			re=NumberUtils.divide(length, 1024*1024.0, 0)+"M";
		}else if(length>=1024){
			re=NumberUtils.divide(length, 1024.0, 0)+"KB";
		}else{
			re=length+"";
		}
		return re;
	}
	/**
	 * 文件类型检测
	 * fileTypesSetting-支持的所有类型，如：image/*,application/vnd.ms-excel
	 */
	private boolean checkFileType(String fileContentType,String fileTypesSetting){
		boolean isok=false;
		//如：application/vnd.ms-excel,image/png
		log.info("File contentType->  "+fileContentType);
		Map<String,String> settingMap=getSettingTypesMap(fileTypesSetting);
		log.info("File settingMap->  "+settingMap);
		String mainType=fileContentType.split("/")[0].toLowerCase();
		String subType=fileContentType.split("/")[1].toLowerCase();
		if(settingMap.containsKey(mainType)){
			String settingValues=settingMap.get(mainType);//获取设定的具体子类型
			if(settingValues.indexOf("*")>-1){
				isok=true;
			}else{
				if(settingValues.indexOf(subType)>-1){
					isok=true;
				}else{
					log.error("File contentType matching->  ["+fileContentType+"]不满足["+settingValues+"]内匹配规则！");
					isok=false;
				}	
			}
		}else{
			log.error("File contentType matching->  ["+fileContentType+"]不存在于["+fileTypesSetting+"]内！");
			isok=false;
		}
		return isok;
	}
	/**
	 * 转化校验文件格式为map
	 */
	private Map<String,String> getSettingTypesMap(String allowTypes){
		// Entries are grouped by main type, with their subtypes joined by commas. For example,
		// "image/png,image/jpeg" becomes {image: "png,jpeg"}. Each entry needs a slash, or the [1]
		// index fails.
		String[] settingArrays=allowTypes.split(",");
		Map<String,String> settingMap=new HashMap<String,String>();
		if(allowTypes!=null&&allowTypes.length()>0){
			for(int i=0;i<settingArrays.length;i++){
				String keys=settingArrays[i].split("/")[0].toLowerCase();
				String vals="";
				if(settingMap.containsKey(keys)){
					vals=settingMap.get(keys)+",";
				}
				vals+=settingArrays[i].split("/")[1].toLowerCase();
				settingMap.put(keys, vals);
			}
		}
		return settingMap;
	}
	protected void outputJson(String json,HttpServletResponse response) throws IOException{
		if(StrUtil.isNotNull(json)){
			// The writer is closed after flushing, which commits the response, so nothing else can
			// be written to it afterwards.
			response.setContentType("application/json;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(json);
			out.flush();
			out.close();
		}
	}
}
