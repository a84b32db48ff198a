/*
 * Generates one entity class source file per sort from a FreeMarker template. For each entry of
 * sortList it looks up that sort's metadata rows through init, keyed by sortId, and renders them
 * with the sort map into entity/ObjName.inc. The result is written as objName.java under the
 * package's entity directory. True is returned only when every sort has been written; any
 * exception is logged and yields false.
 */
package com.norvevo.portal.common.template.helper;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Description:实体类模版生成方法</p>
 * @className EntityTempManager 
 */
public class EntityTempManager extends SupperTemplateManager {

	/**
	 * 生成实体类
	 */
	@Override
	public boolean createEntity(Map<String,Object> param) {
		boolean mark = false;
		List<Map> list = (List<Map>) param.get("sortList");
		String jarPath = String.valueOf(param.get("packPath"));
		String prefix = String.valueOf(param.get("projectName"))+"/src/main/";
		String xmlPath = String.valueOf(param.get("filePath"))+"/"+prefix+"java/"+jarPath.replace(".", "/")+"/entity/";
		FileOperate.getInstance().newCreateFolder(xmlPath);
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("packPath", jarPath);
		try {
			ParamsVo vo = new ParamsVo();
			PubMetadata metadata = new PubMetadata();
			Map<String, Object> paramVo = new HashMap<String, Object>();
			for(Map map:list){
				data.put("sort", map);
				metadata.setSortId(String.valueOf(map.get("sortId")));
				vo.setObj(metadata);
				// Both query keys are overwritten on each pass, so the same map is reused for
				// every sort without carrying an old sortId.
				paramVo.put("metadata.w_sortId", metadata.getSortId());
				paramVo.put("modelTypes", "s_metadata");
				List<Map<String,Object>> mts = (List<Map<String,Object>>)init(paramVo);
				data.put("metadatas", mts);
				String result = FreemarkerHelper.instance().getTemplateStr(data, "entity/ObjName.inc");
				FileOperate.getInstance().newCreateFile(xmlPath+String.valueOf(map.get("objName"))+".java", result);
			}
			mark = true;
		} catch (Exception e) {
			log.error("生成实体失败", e);
		}
		return mark;
	}
}
