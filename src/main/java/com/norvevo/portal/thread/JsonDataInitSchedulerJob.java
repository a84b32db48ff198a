/*
 * Scheduled job that refreshes JSON data files. run fetches a list of data-URL records over RPC,
 * then for each record downloads dataUrl with an HTTP GET and saves the body as channelCode.json.
 * The target folder is html_path from config.properties with "/wcm" removed, followed by the
 * record's dataAddress. A static flag shared by all instances makes a run that starts while
 * another is in progress return at once.
 */
package com.norvevo.portal.thread;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.exception.BusinessException;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步数据站点文件
 */
public class JsonDataInitSchedulerJob implements ISchedulerJob {
	
	private Logger log=LoggerFactory.getLogger(JsonDataInitSchedulerJob.class);
	
	private static transient boolean JsonDataInitTaskMark=true;
	
	public JsonDataInitSchedulerJob() {
		
	}
	
	@Override
	public void run() {
		boolean started = false;
		try{
			
			if (!JsonDataInitTaskMark){
				return;
			}
			JsonDataInitTaskMark=false;
			started = true;
			List list = initCache();
			if(null != list && list.size() > 0){
				int count = list.size();
				// initJson throws BusinessException on any failure, so one bad record stops the
				// records after it for this run; the catch below only prints it.
				for (int i = 0; i < count; i++){
					Map<String, String> data = (Map<String, String>) list.get(i);
					initJson(data);
				}
				JsonDataInitTaskMark=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Reset in finally, so an exception cannot leave later runs skipped forever; a run that
			// returned at once leaves the flag to the run in progress.
			if (started) {
				JsonDataInitTaskMark=true;
			}
		}
	}
	
	private List initCache() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("modelTypes", "s_sysDataUrl");
		param.put("resultType", "objInfo");
		param.put("sqlKeyId", "objInfo");
		param.put("datasource", "cms");
		param.put("sysPass", ConfigUtil.getInstance().interfacePass());
		ResultEntity entity = LoadRpcService.service().doServiceClient(
				PortalPubFactory.getInstance().getBeanId("cms"), "dymicSql",
				param, PortalPubFactory.getInstance().getRpcInfo("wcm"));
		// run treats a null result as nothing to do.
		if (!ToolsUtil.isEmpty(entity.getEntity())) {
			return (List) entity.getEntity();
		} else {
			log.error("没有获取到DataUrl信息");
		}
		return null;
	}
	
	@SuppressWarnings("static-access")
	private void initJson(Map<String, String> data){
		try {
			String path = ToolsUtil.getInstance().getValueByKey("config.properties", "html_path");
			// replaceAll takes a regular expression, but "/wcm" has no special characters, so
			// every occurrence is removed: "/srv/wcm/html" becomes "/srv/html".
			path = path.replaceAll("/wcm", "");
			String folderPath=Validator.getDefaultStr(String.valueOf(data.get("dataAddress")), "");
			String channelCode=String.valueOf(data.get("channelCode"));
			String dataUrl=String.valueOf(data.get("dataUrl"));
			if(Validator.isNotNull(channelCode)&&Validator.isNotNull(dataUrl)){
				URL url = new URL(dataUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();
				String responseStr = IOUtils.toString(inputStream, "UTF-8");
				System.out.println(responseStr);
				
				// Example: path "/srv/html", dataAddress "/data" and channelCode "news" give
				// "/srv/html/data/news.json"; an existing file there is overwritten.
				String fileName = path + folderPath + "/" + channelCode + ".json";
				FileOperateUtil.newCreateFolder(path + folderPath);
				boolean created = FileOperateUtil.newCreateFile(fileName, responseStr,"UTF-8");
				log.info("数据文件生成：" + fileName + "   |   " + created);
			}
		} catch (Exception e) {
			throw new BusinessException("数据静态化失败："+e.getMessage());
		}
	}
}
