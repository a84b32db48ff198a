package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import standin.DymicSql;
import standin.Store;

/**
 * Stand-in for the dictionary server's client: the items of a category (cateEname) are the
 * dataItem rows of the backend stand-in, a tree by fatherValue.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DictCoreClient {
	private static final DictCoreClient instance = new DictCoreClient();

	public static DictCoreClient getInstance() {
		return instance;
	}

	private static List<Map<String, Object>> items(Object cateEname, String fatherValue) {
		List<Map<String, Object>> rows = Store.get().select("dataItem", Store.eq("cateEname", cateEname));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (fatherValue == null || fatherValue.equals(StrUtil.doNull(DymicSql.str(row.get("fatherValue")), "0"))) {
				found.add(row);
			}
		}
		DymicSql.sort(found, "itemValue");
		return found;
	}

	/**
	 * The options of a category as JSON text: for getList (the default) an array whose first entry
	 * is the empty choice, then {id, text, remark} of each item under fatherValue; for getTreeList
	 * every item with its fatherId and treeLevel.
	 */
	public ResultEntity dictSelect(Map params) {
		Object cateEname = params.get("cateEname");
		if (StrUtil.isNull(DymicSql.str(cateEname))) {
			return new ResultEntity("false", "缺少参数[cateEname]", null);
		}
		JSONArray array = new JSONArray();
		if ("getTreeList".equals(params.get("doCode"))) {
			for (Map<String, Object> row : items(cateEname, null)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("itemId", row.get("itemId"));
				item.put("itemText", row.get("itemText"));
				item.put("itemValue", row.get("itemValue"));
				item.put("fatherId", StrUtil.doNull(DymicSql.str(row.get("fatherValue")), "0"));
				item.put("treeLevel", StrUtil.doNull(DymicSql.str(row.get("treeLevel")), "1"));
				array.add(item);
			}
		} else {
			Map<String, Object> empty = new LinkedHashMap<String, Object>();
			empty.put("id", "");
			empty.put("text", "--请选择--");
			empty.put("remark", "");
			array.add(empty);
			for (Map<String, Object> row : items(cateEname, StrUtil.doNull(DymicSql.str(params.get("fatherValue")), "0"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", row.get("itemValue"));
				item.put("text", row.get("itemText"));
				item.put("remark", StrUtil.doNull(DymicSql.str(row.get("itemRemark")), ""));
				array.add(item);
			}
		}
		return new ResultEntity("true", "查询成功", array.toString());
	}

	/**
	 * The three levels of a category under fatherValue, as the city selector reads them:
	 * {citylist:[{p:"value:text", c:[{n:"value:text", a:[{s:"value:text"}]}]}]}; null when the
	 * category has no items.
	 */
	public Map dictCityInfo(Map params) {
		Object cateEname = params.get("cateEname");
		List<Map<String, Object>> level1 = items(cateEname, StrUtil.doNull(DymicSql.str(params.get("fatherValue")), "0"));
		if (level1.isEmpty()) {
			return null;
		}
		List<Map<String, Object>> citylist = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> province : level1) {
			List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> city : items(cateEname, DymicSql.str(province.get("itemValue")))) {
				List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> area : items(cateEname, DymicSql.str(city.get("itemValue")))) {
					areas.add(entry("s", area));
				}
				Map<String, Object> cityEntry = entry("n", city);
				cityEntry.put("a", areas);
				cities.add(cityEntry);
			}
			Map<String, Object> provinceEntry = entry("p", province);
			provinceEntry.put("c", cities);
			citylist.add(provinceEntry);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("citylist", citylist);
		return result;
	}

	private static Map<String, Object> entry(String name, Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(name, row.get("itemValue") + ":" + row.get("itemText"));
		return m;
	}
}
