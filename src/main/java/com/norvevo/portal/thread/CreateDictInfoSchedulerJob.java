/*
 * Rebuilds the JavaScript dictionary data files in the web app's js/dictData folder from the
 * dictionary service. run guards the work with a static flag. It writes the area file through
 * createCityDict, then writes one select file per category through createCommonDictSelectDataFile,
 * which first gets the category list from addDictFileMap. Both steps pass the fetched text to
 * newFile, which replaces the target file's content in UTF-8, and a category that fails is logged
 * and skipped.
 */
package com.norvevo.portal.thread;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.DictCoreClient;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateDictInfoSchedulerJob implements ISchedulerJob{

	private Logger log = LoggerFactory.getLogger(CreateDictInfoSchedulerJob.class);
	
	/**
	 * Shared by every instance. It is cleared while a run is in progress so that a run starting
	 * meanwhile skips its body. The finally block of the run that cleared it sets it again.
	 */
	private static transient boolean CreateDictInfoTaskMark = true;
	
	
	@Override 
	public void run() {
		boolean started = false;
		try {
			if (CreateDictInfoTaskMark) {
				CreateDictInfoTaskMark = false;
				started = true;
				log.info("定时从【基础平台】服务端初始化加载数据字典信息start....");
				createCityDict("area");
				createCommonDictSelectDataFile();
				log.info("定时从【基础平台】服务端初始化加载数据字典信息end....");
				CreateDictInfoTaskMark = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			// Reset even when a step throws, so one failed run does not make every later run skip;
			// a run that skipped leaves the flag to the run in progress.
			if (started) {
				CreateDictInfoTaskMark = true;
			}
		}
	}

	/**
	 * 创建地区相关数据
	 */
	private void createCityDict(String cateEname){
		
		// run passes only "area", which keeps the cityselect name; any other category would be
		// written as jquery.select-dict-data-<cateEname>.js, so "bank" would give
		// jquery.select-dict-data-bank.js.
		String jsFileName = "jquery.cityselect-dict-data.js";
		if("area".equals(cateEname)){
			jsFileName = "jquery.cityselect-dict-data.js";
		}else{
			jsFileName = "jquery.select-dict-data-"+cateEname+".js";
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("cateEname", cateEname);
		dataMap.put("fatherValue", "0");
		log.info("加载【"+cateEname+"】文件【"+jsFileName+"】 ，本次请求参数="+dataMap);		
		Map result = DictCoreClient.getInstance().dictCityInfo(dataMap);
		
		// A null result gets one retry after a five-second pause. If the retry is also null, the
		// existing file is left as it was and the method returns.
		if(null == result){
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			
			result = DictCoreClient.getInstance().dictCityInfo(dataMap);
			if(null == result){
				JSONObject json = JSONObject.fromObject("{}");
				log.info("未获取到[area]数据="+json.toString());
				return;
			}
		}
		JSONObject json = JSONObject.fromObject(result);
		log.info("获取[area]的数据="+result);
		newFile(json.toString(),jsFileName);
	}
	
	/**
	 * 新建数据字典选择菜单内容js
	 */
	private void createCommonDictSelectDataFile(){
		Map<String, String> dictFileMap = new HashMap<String, String>();
		// The area entry is added first so its select file is built even when the category list
		// call returns nothing; a listed category with the key "area" replaces its label.
		dictFileMap.put("area", "省市地区");
		addDictFileMap(dictFileMap,"");
		if(dictFileMap.containsKey("userstatus")){
			System.out.println(dictFileMap.get("userstatus"));
		}
		int i = 0;
		// HashMap iteration order is unspecified, so i only numbers the log lines of this run.
		for(Map.Entry<String, String> et : dictFileMap.entrySet()) { 
			i++;
			String cateEname = et.getKey();
			String cateTextName = et.getValue();
			if(cateEname.equals("userstatus")){
				System.out.println(cateTextName);
			}
			// The key is lower-cased only for the file name and is sent in its original case, so
			// "UserStatus" is requested as is and written to dict-data-userstatus.js.
			String fileName = "dict-data-"+cateEname.toLowerCase()+".js";
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("cateEname", cateEname);
			dataMap.put("fatherValue", "0");
			ResultEntity result = DictCoreClient.getInstance().dictSelect(dataMap);
			// Anything other than a result whose getResult() is the text "true" counts as a
			// failure, and that category's previous file stays untouched.
			if(null == result || !"true".equals(result.getResult())){
				JSONObject json = JSONObject.fromObject("{}");
				log.info("数据字典["+i+"]加载["+cateEname+"-"+cateTextName+"]数据异常="+json.toString());
				continue;
			}
			String enstr = String.valueOf(result.getEntity());
			log.info("数据字典["+i+"]加载["+cateEname+"-"+cateTextName+"]数据完成="+enstr);
			newFile(enstr,fileName);
		}
	}
	
	/**
	 * Adds one entry per category returned by the dictionary service, keyed by cateEname with the
	 * value "cateCname-sysEname". The sysEname filter is sent only when sysName passes
	 * StrUtil.isNotNull. A null entity is logged with the service message and leaves the map
	 * unchanged.
	 */
	private void addDictFileMap(Map<String, String> dictFileMap, String sysName) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("doCode", "dictCateList");
		if (StrUtil.isNotNull(sysName)) {
			paramsMap.put("sysEname", sysName);
		}
		paramsMap.put("sysPass", ConfigUtil.getInstance().interfacePass());
		ResultEntity entity = LoadRpcService.service().doServiceClient("dictService", "dictList", paramsMap, PortalPubFactory.getInstance().getRpcInfo("dict"));
		if (null == entity.getEntity()) {
			log.info("获取失败：" + entity.getMessage());
		} else {
			List list = new ArrayList();
			if (entity.getEntity() instanceof Page) {
				Page page = (Page) entity.getEntity();
				list = page.getPageObjects();
			} else {
				list = (List) entity.getEntity();
			}
			for (Object object : list) {
				JSONObject js = JSONObject.fromObject(object);
				// When cateEname repeats, only the last row's label is kept.
				dictFileMap.put(js.getString("cateEname"), js.getString("cateCname")+"-"+js.getString("sysEname"));
			}
		}
	}
	
	/**
	 * 创建文件
	 * @param strRes	文本内容
	 * @param fileName	文件名称
	 */
	private void newFile(String strRes,String fileName){
        // The path is the class-loader path with "WEB-INF/classes/" removed, followed by
        // js/dictData/. With classes under <app>/WEB-INF/classes/, the file lands in
        // <app>/js/dictData/<fileName>.
        File filePath = new File(ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "") + "js/dictData/" + fileName);
        FileOutputStream fo = null;
		OutputStreamWriter osw = null;
		PrintWriter out = null;
		
		try {
			if (!filePath.exists()) {
				// Only the file is created, not the folder; if js/dictData does not exist, the
				// exception is logged and nothing is written.
				filePath.createNewFile();
			} 
			log.info("存储数据至："+filePath.getPath());
		
			// FileOutputStream opened without append truncates an existing file, so each run
			// replaces the whole content.
			fo = new FileOutputStream(filePath);
			osw = new OutputStreamWriter(fo, "UTF-8");
			out = new PrintWriter(osw);
			
			out.println(strRes);

			out.close();
			osw.close();
			fo.close();
        } catch (Exception e) {
            log.error("操作文件["+filePath.getPath()+"]出错ERROR KEY:"+e.getMessage());
        } finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(osw);
			IOUtils.closeQuietly(fo);
		}
        
	}
}
