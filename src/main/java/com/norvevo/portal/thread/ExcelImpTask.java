/*
 * Imports spreadsheet rows by sending them to the ius gateway as dynamic SQL calls and returns how
 * many rows were accepted. buildParams first fills reqs from the cached form configuration. call
 * then packs each batch of rows into one parameter map, joining the values of the same column with
 * "-#-", and sends the batches in turn. Any exception, including an empty row list failing at
 * impMap.get(0), makes call return 0.
 */
package com.norvevo.portal.thread;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.portal.common.oscache.CacheHelper;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExcelImpTask implements Callable<Integer> {

	private List<Map<String, String>> impMap;
	private Map<String, String> reqs;
	private LoginUser loginUser;

	public ExcelImpTask(Map<String, String> reqs, List<Map<String, String>> impMap, LoginUser loginUser) {
		this.impMap = impMap;
		this.reqs = reqs;
		this.loginUser = loginUser;
	}

	@Override
	public Integer call() throws Exception {
		int count = 0;
		try {
			buildParams();
			Map<String, String> params = null;
			Map<String, String> mm = impMap.get(0);
			mm.size();
			String splitAttr = "";
			boolean mark = true;
			int result = impMap.size();
			int j = 1;
			List<Map<String, String>> subList = null;
			String beanId = PortalPubFactory.getInstance().getBeanId(reqs.get("datasource"));
			// The loop ends when count reaches the total row count or a batch fails.
			do {
				params = new HashMap<String, String>();
				params.put("sqlKeyId", "sqlKeyId");
				// When rules is set, sqlKeyId carries the rule name. The evelName stored in reqs
				// under sqlKeyId then names a further key that also receives the rule name;
				// without it, beforMethodKey receives it.
				if(ToolsUtil.isNotNull(reqs.get("rules"))) {
					params.put("sqlKeyId", reqs.get("rules"));
					if(Validator.isNotNull(reqs.get("sqlKeyId"))) {
						params.put(reqs.get("sqlKeyId"), reqs.get("rules"));
					}else {
						params.put("beforMethodKey", reqs.get("rules"));
					}
				}
				if (ToolsUtil.isNotNull(reqs.get("ifBatch"))) {
					params.put("ifBatch", reqs.get("ifBatch"));
				}
				params.put("resultType", "processSql");
				params.put("loginUser_userEname", loginUser.getUserEname());
				params.put("loginUser_orgId", loginUser.getUser().getOrgId());
				params.put("modelTypes", reqs.get("modelTypes"));
				params.put("sysPass", ConfigUtil.getInstance().interfacePass());
				params.put("datasource", reqs.get("datasource"));
				// 数据量太多时 分批导入
				subList = null;
				// Up to 100 rows go in one call, and larger lists go in slices of 200. For 450
				// rows, j=1 sends 0–200 and j=2 sends 200–400. At j=3, nowNum is 600, which is
				// clamped to 450, so 400–450 is sent and count then equals 450.
				if (100 >= result) {
					subList = impMap;
					mark = true;
				} else {
					int nowNum = j * 200;
					int startNum = (j - 1) * 200;
					if (nowNum >= result) {
						nowNum = result;
						subList = impMap.subList(startNum, nowNum);
						mark = true;
					} else {
						j++;
						subList = impMap.subList(startNum, nowNum);
					}
				}
				for (Map<String, String> imp : subList) {
					int i = 1;
					for (String key : imp.keySet()) {
						// A null value becomes "-" so it still takes its slot in the joined
						// string. The first key of each row sets splitAttr with the objName prefix
						// removed.
						String value = StrUtil.doNull(imp.get(key),"-");
						if (i == 1) {
							splitAttr = key.replace(reqs.get("objName") + ".", "");
							params.put(reqs.get("objName") + ".splitAttr", splitAttr);
						}
						params.put(key, StrUtil.isNull(params.get(key)) ? value : params.get(key) + "-#-" + value);
						i++;
					}
				}
				ResultEntity entity = LoadRpcService.service().doServiceClient(beanId, "dymicSql", params, PortalPubFactory.getInstance().getRpcInfo("ius"));
				if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
					count += subList.size();
					if (count == result) {
						mark = false;
					}
				} else {
					// A failed batch ends the import; count holds the rows saved before it.
					break;
				}
			} while (mark);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return count;
	}

	/**
	 * 装载参数
	 */
	private void buildParams() {
		String pageName = reqs.get("pageName");
		String formName = reqs.get("formName");
		String key = formName + "_" + pageName;
		Map map = (Map) CacheHelper.getInstance().getIusParamCache(key);
		// A modelTypes of "i_x" gives objName "x", and "ib_x" gives objName "x" plus ifBatch "T";
		// any other prefix leaves objName as reqs already had it. A missing cache entry leaves map
		// null, so this line throws and call returns 0.
		String modelTypes = String.valueOf(map.get("modelTypes"));
		reqs.put("datasource", String.valueOf(map.get("sysName")));
		reqs.put("modelTypes", modelTypes);
		if (modelTypes.startsWith("i_")) {
			reqs.put("objName", modelTypes.substring(2));
		}else if (modelTypes.startsWith("ib_")) {
			reqs.put("objName", modelTypes.substring(3));
			reqs.put("ifBatch", "T");
		}
		String rules = String.valueOf(map.get("rulesName"));
		reqs.put("rules", rules);
		String evelName= String.valueOf(map.get("evelName"));
		reqs.put("sqlKeyId", evelName);
	}

}
