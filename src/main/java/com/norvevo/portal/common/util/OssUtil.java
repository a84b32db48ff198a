/*
 * Uploads a local file to Aliyun OSS and can also store a watermarked version and an
 * 800-pixel-high thumbnail, both produced by OSS image processing. Connection settings live in
 * static fields that initParams fills from the cached "oss_aliyun" config of the "plateform"
 * namespace. uploadFile calls initParams before each upload and builds its own client on every
 * call. The result map starts with flag "F" and becomes "T", with names, local paths and public
 * URLs, only when every step succeeds.
 */
package com.norvevo.portal.common.util;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.GetObjectRequest;
import com.norvevo.tools.StrUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.logging.log4j.util.Base64Util;

public class OssUtil {
	
	private static Logger log = Logger.getLogger(OssUtil.class);
	/**
	 * These stay blank until initParams finds the config; a blank endpoint is what makes
	 * initParams repeat the lookup on later calls.
	 */
	private static String accessKeyId = "";
    private static String accessKeySecret = "";
    private static String oss_endpoint = "";
	private static String oss_return_url_prefix = ""; //https://
	private static String oss_bucketName = "";
	
	
	/**
	 * 上传文件
	 * @方法名 uploadFile
	 * @param folder
	 * @param file
	 * @param isThumb
	 * @param isWater
	 * @param waterText
	 * @返回 Map<String,String> 
	 */
	public static Map<String,String> uploadFile(String folder,File file,boolean isThumb,boolean isWater,String waterText){
		Map<String,String> map = new HashMap<String,String>();
		map.put("flag", "F");
		try {
			String filePathRoot = file.getParent();
			String fileName = file.getName();
			String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
			
            initParams();
            log.info("oss upload [endpoint->"+oss_endpoint+"][bucketName->"+oss_bucketName+"]");
            log.info("oss upload [folder]-->"+folder);
            log.info("oss upload [file]-->"+file.getAbsolutePath());
            log.info("oss upload [isThumb="+isThumb+"],[isWater="+isWater+"][waterText="+waterText+"]");
            // Missing credentials stop the upload early with a msg, whereas later failures are
            // only logged, leaving flag F and no msg.
            if(StrUtil.isNull(accessKeySecret) || StrUtil.isNull(accessKeyId)){
            	map.put("msg", "缺少配置参数");
    			return map;
            }
            // 创建OSSClient实例。
            OSS ossClient = new OSSClientBuilder().build(oss_endpoint,accessKeyId,accessKeySecret);
            //图片原图
            String objName = folder+file.getName();
            ossClient.putObject(oss_bucketName, objName, file);
            // The public URL is the prefix, the bucket, a dot, the endpoint, a slash and the
            // object name.
            String fileUrl = oss_return_url_prefix+oss_bucketName +"."+oss_endpoint+"/"+objName;
            String cdnImgFlag = StrUtil.doNull(CacheAppConfigUtils.getConfigVal("CDN_IMG_FLAG"),"F");
            String cdnFileUrl = "";
            // A CDN_IMG_FLAG of "T" adds a CDN URL whose base is CND_IMG_URL from
            // config.properties, or the bucket host when that key is blank.
            if("T".equals(cdnImgFlag)){
            	 String cdnUrl = StrUtil.doNull(CacheAppConfigUtils.getConfigVal("CND_IMG_URL"),oss_return_url_prefix+oss_bucketName+"."+oss_endpoint);
            	 cdnFileUrl = cdnUrl+"/"+objName;
            }
            GetObjectRequest request = new GetObjectRequest(oss_bucketName, objName);
           
            //图片添加水印
            if(isWater){
            	// The text goes Base64-encoded into the OSS watermark style; the processed image
            	// overwrites the local file and is re-uploaded under the same object name,
            	// replacing the original there.
            	String waterTextBase64 = Base64Util.encode(waterText);
            	String style = "image/watermark,text_"+waterTextBase64+",color_FFFFFF,fill_1,size_24,t_15,rotate_45";
            	
            	request.setProcess(style);
                ossClient.getObject(request, file);
                ossClient.putObject(oss_bucketName, objName, file);
            }
            
            log.info("oss upload [objName]-->"+objName);
            String fileMinPath = "";
            String fileMinUrl = "";
            String fileMinName = "";
            if(isThumb){
            	// The thumbnail is saved beside the original as base_min.ext, e.g. photo_min.jpg,
            	// and is then uploaded under the same folder.
            	String newFileName = fileName.substring(0, fileName.lastIndexOf("."))+"_min"+"."+suffix;
            	File temFile = new File(filePathRoot + File.separator + newFileName);
            	fileMinName = temFile.getName();
            	//生成缩略图 
                request.setProcess("image/resize,h_800");
                ossClient.getObject(request, temFile);
            	//上传缩略图
            	objName = folder+temFile.getName();
            	ossClient.putObject(oss_bucketName, objName, temFile);
            	fileMinPath = temFile.getAbsolutePath();
            	fileMinUrl = oss_return_url_prefix+oss_bucketName +"."+oss_endpoint+"/"+objName;
            	log.info("oss upload [objName]-->"+objName);
            }
            //关闭client
            ossClient.shutdown();
            log.info("oss upload [fileUrl]-->"+fileUrl);
			map.put("flag", "T");
			map.put("fileName", fileName);
			map.put("filePath", file.getAbsolutePath());
			map.put("fileUrl", fileUrl);
			//CDN img
			map.put("cdnFileUrl", cdnFileUrl);
			map.put("fileMinName", fileMinName);
			map.put("fileMinPath", fileMinPath);
			map.put("fileMinUrl", fileMinUrl);
        } catch (Exception oe) {
        	log.error("oss 上传失败！"+oe.getMessage());
        	oe.printStackTrace();
        }
		return map;
	}
	
	private static void initParams(){
		if(StrUtil.isNull(oss_endpoint)){
			Map<String,Object> ossConfig = (Map<String,Object>)CacheAppConfigUtils.getCacheByAppConfig("oss_aliyun","plateform");
			if(ossConfig != null){
				Map<String,String> ossAliyunEndpointMap = (Map<String,String>)ossConfig.get("oss_aliyun_endpoint");
				Map<String,String> ossAliyunAccessKeyIdMap = (Map<String,String>)ossConfig.get("oss_aliyun_access_key_id");
				Map<String,String> ossAliyunAccessKeySecretMap = (Map<String,String>)ossConfig.get("oss_aliyun_access_key_secret");
				Map<String,String> ossAliyunReturnUrlPrefixMap = (Map<String,String>)ossConfig.get("oss_aliyun_return_url_prefix");
				Map<String,String> ossAliyunBucketNameMap = (Map<String,String>)ossConfig.get("oss_aliyun_bucketName");
		
				oss_endpoint = StrUtil.doNull(ossAliyunEndpointMap.get("appValue"), "");
				accessKeyId = StrUtil.doNull(ossAliyunAccessKeyIdMap.get("appValue"), "");
				accessKeySecret = StrUtil.doNull(ossAliyunAccessKeySecretMap.get("appValue"), "");
				oss_return_url_prefix = StrUtil.doNull(ossAliyunReturnUrlPrefixMap.get("appValue"), "https://");
				oss_bucketName = StrUtil.doNull(ossAliyunBucketNameMap.get("appValue"), "example-bucket");
			}
		}
	}
}
