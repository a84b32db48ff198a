/*
 * Writes resized or watermarked copies of an image file next to the original using Thumbnailator.
 * Both methods return a map whose flag stays "F" until the copy is written, then becomes "T" along
 * with the new file name and path. msg carries a status text or the exception message, since
 * exceptions are caught.
 */
package com.norvevo.portal.common.util;

import com.norvevo.tools.ConfigUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.apache.log4j.Logger;

public class ImageUtil {
	
	private static Logger log = Logger.getLogger(ImageUtil.class);
	
	/**
	 * 按比例缩放 
	 * @方法名 markThumb
	 * @param imgPath
	 * @param scale
	 * @返回 Map<String,String> 
	 */
	public static Map<String,String> markThumb(String imgPath,double scale){
		Map<String,String> map = new HashMap<String,String>();
		map.put("flag", "F");
		String pfx = "";
		String type = "";
		try {
			log.info("image path -->"+imgPath);
			File file = new File(imgPath);
			log.info("image path exists -->"+file.exists());
			if(!file.exists()){
				map.put("msg", "文件不存在");
				return map;
			}
			// A scale of exactly 1 counts as shrinking and gets the _min suffix.
			if(scale > 1){
				pfx = "_max";
				type = "图片放大";
			}else{
				pfx = "_min";
				type = "图片压缩";
			}
			String filePathRoot = file.getParent();
			String fileName = file.getName();
			// The suffix is inserted before the extension, e.g. /img/photo.jpg at scale 0.5
			// becomes /img/photo_min.jpg; a name without a dot makes substring(0, -1) throw, and
			// that message ends up in msg.
			String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
			String newFileName = fileName.substring(0, fileName.lastIndexOf("."))+pfx+"."+suffix;
			String newFilePath = filePathRoot + File.separator + newFileName;	
			log.info("image "+type+"-->"+newFilePath);
			Thumbnails.of(file).scale(scale).toFile(newFilePath);
			map.put("flag", "T");
			map.put("msg", type + "操作成功");
			map.put("fileName", newFileName);
			map.put("filePath", newFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("msg", e.getMessage());
		}
		return map;  
	}
	
	/**
	 * 添加水印  
	 * @方法名 markWater
	 * @param imgPath
	 * @param isMin
	 * @param scale
	 * @throws Exception
	 * @返回 Map<String,String> 
	 */
	public static Map<String,String> markWater(String imgPath,boolean isMin,double scale) throws Exception{
		Map<String,String> map = new HashMap<String,String>();
		map.put("flag", "F");
		try {
			File file = new File(imgPath);  
			if(!file.exists()){
				map.put("msg", "文件不存在");
				return map;
			}
			
			// The watermark image is config/shuiyin.jpg under the class-loader path and is read
			// again on every call.
			String shuiYinFilePath = ConfigUtil.getClassLoaderPath()+"config/shuiyin.jpg";
			File shuiYinFile = new File(shuiYinFilePath); 
			
			String filePathRoot = file.getParent();
			String fileName = file.getName();
			String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
			String newFileName = fileName.substring(0, fileName.lastIndexOf("."))+"_sy"+"."+suffix;
			String newFilePath = filePathRoot + File.separator + newFileName;
			// Only this branch resizes. In both branches scale is also passed as output quality,
			// which Thumbnailator accepts only from 0 to 1, so a larger value fails into the
			// catch.
			if(isMin){ //压缩带水印
				log.info("image 压缩并添加水印->"+newFilePath);
				Thumbnails.of(file).scale(scale)  
				      .watermark(Positions.BOTTOM_RIGHT, ImageIO.read(shuiYinFile), 0.5f)  
				      .outputQuality(scale).toFile(newFilePath);  
			}else{
				log.info("image 添加水印->"+newFilePath);
				//添加水印
				Thumbnails.of(file) 
				      .watermark(Positions.BOTTOM_RIGHT, ImageIO.read(shuiYinFile), 0.5f)  
				      .outputQuality(scale).toFile(newFilePath);  
			}
			map.put("flag", "T");
			map.put("msg", "添加水印操作成功");
			map.put("fileName", newFileName);
			map.put("filePath", newFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("msg", e.getMessage());
		} 
		return map;
	}

}
