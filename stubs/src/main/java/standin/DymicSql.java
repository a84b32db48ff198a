package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's generic query service (dymicSql) over the in-memory store.
 * modelTypes names the tables with an operation prefix: s_ select, i_ insert, u_ update, d_ delete,
 * ib_/ub_ batch insert/update. "table.w_field" filters on equality, "wi_" on a comma list, "wn_" on
 * inequality; "table.field" carries a written value (in a select, it filters on equality too).
 */
public class DymicSql {
	private static final String BATCH = "-#-";

	public static ResultEntity run(Map<String, ?> p) {
		if ("ius_param".equals(str(p.get("sqlKeyId"))) || "ius_param".equals(str(p.get("beforMethodKey")))) {
			return loadParamCache();
		}
		String modelTypes = str(p.get("modelTypes"));
		if (StrUtil.isNull(modelTypes)) {
			return new ResultEntity("false", "缺少参数[modelTypes]", null);
		}
		List<String> written = new ArrayList<String>();
		for (String model : modelTypes.split(",")) {
			model = model.trim();
			int cut = model.indexOf('_');
			if (cut < 1) {
				return new ResultEntity("false", "无效的modelTypes[" + model + "]", null);
			}
			String op = model.substring(0, cut);
			String table = model.substring(cut + 1);
			if ("s".equals(op)) {
				return new ResultEntity("true", "查询成功", select(table, p));
			} else if ("i".equals(op) || "ib".equals(op)) {
				for (Map<String, Object> row : values(table, p)) {
					written.add(Store.get().insert(table, row));
				}
			} else if ("u".equals(op) || "ub".equals(op)) {
				written.add(String.valueOf(update(table, p)));
			} else if ("d".equals(op)) {
				Store.Where where = where(table, p, false);
				if (where == null) {
					return new ResultEntity("false", "删除操作缺少条件", null);
				}
				written.add(String.valueOf(Store.get().delete(table, where)));
			} else {
				return new ResultEntity("false", "无效的modelTypes[" + model + "]", null);
			}
		}
		return new ResultEntity("true", "操作成功", join(written));
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(sb.length() == 0 ? "" : ",").append(part);
		}
		return sb.toString();
	}

	public static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/** "create_time" -> "createTime". */
	public static String camel(String name) {
		StringBuilder sb = new StringBuilder();
		boolean up = false;
		for (char c : name.trim().toCharArray()) {
			if (c == '_') {
				up = sb.length() > 0;
			} else {
				sb.append(up ? Character.toUpperCase(c) : c);
				up = false;
			}
		}
		return sb.toString();
	}

	/** The conditions on table given in the parameters; null when there are none. */
	static Store.Where where(String table, Map<String, ?> p, boolean plainFilters) {
		final List<String[]> conds = new ArrayList<String[]>();
		String prefix = table + ".";
		for (Map.Entry<String, ?> e : p.entrySet()) {
			if (!e.getKey().startsWith(prefix) || e.getValue() == null) {
				continue;
			}
			String f = e.getKey().substring(prefix.length());
			String v = String.valueOf(e.getValue());
			if (f.startsWith("wi_")) {
				conds.add(new String[] { "in", camel(f.substring(3)), v });
			} else if (f.startsWith("wn_")) {
				conds.add(new String[] { "ne", camel(f.substring(3)), v });
			} else if (f.startsWith("w_")) {
				conds.add(new String[] { "eq", camel(f.substring(2)), v });
			} else if (plainFilters) {
				conds.add(new String[] { "eq", camel(f), v });
			}
		}
		if (conds.isEmpty()) {
			return null;
		}
		return new Store.Where() {
			public boolean test(Map<String, Object> row) {
				for (String[] c : conds) {
					Object field = row.get(c[1]);
					String value = field == null ? "" : String.valueOf(field);
					boolean pass;
					if ("is null".equals(c[2])) {
						pass = StrUtil.isNull(value);
					} else if ("in".equals(c[0])) {
						pass = Arrays.asList(c[2].split(",")).contains(value);
					} else if ("ne".equals(c[0])) {
						pass = !c[2].equals(value);
					} else {
						pass = c[2].equals(value);
					}
					if (!pass) {
						return false;
					}
				}
				return true;
			}
		};
	}

	/** The rows to write: "table.field" values, split on "-#-" into several rows for a batch ("table.splitAttr" names the batch's first column). */
	static List<Map<String, Object>> values(String table, Map<String, ?> p) {
		String prefix = table + ".";
		Map<String, String[]> columns = new LinkedHashMap<String, String[]>();
		int count = 1;
		for (Map.Entry<String, ?> e : p.entrySet()) {
			String f = e.getKey();
			if (!f.startsWith(prefix) || f.substring(prefix.length()).matches("(w|wi|wn)_.*|splitAttr") || e.getValue() == null) {
				continue;
			}
			String[] parts = String.valueOf(e.getValue()).split(BATCH, -1);
			columns.put(camel(f.substring(prefix.length())), parts);
			count = Math.max(count, parts.length);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < count; i++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, String[]> c : columns.entrySet()) {
				String[] parts = c.getValue();
				row.put(c.getKey(), parts.length == 1 ? parts[0] : i < parts.length ? parts[i] : null);
			}
			rows.add(row);
		}
		return rows;
	}

	/** Updates the rows the conditions name, or each row by its key field when there are none. */
	private static int update(String table, Map<String, ?> p) {
		Store.Where where = where(table, p, false);
		int count = 0;
		String key = Store.keyOf(table);
		for (Map<String, Object> row : values(table, p)) {
			Store.Where w = where;
			if (w == null) {
				Object id = row.remove(key);
				if (id == null) {
					continue;
				}
				w = Store.eq(key, id);
			}
			count += Store.get().update(table, w, row);
		}
		return count;
	}

	private static Object select(String table, Map<String, ?> p) {
		List<Map<String, Object>> rows = Store.get().select(table, where(table, p, true));
		sort(rows, str(p.get("orderBy")));
		String sqlKeyId = str(p.get("sqlKeyId"));
		boolean nested = StrUtil.isNotNull(sqlKeyId) && !"objInfo".equals(sqlKeyId);
		List<DataMap> shaped = new ArrayList<DataMap>();
		for (Map<String, Object> row : rows) {
			DataMap data = new DataMap();
			data.putAll(row);
			if (nested) {
				DataMap outer = new DataMap();
				outer.put(table, data);
				data = outer;
			}
			shaped.add(data);
		}
		String type = StrUtil.doNull(str(p.get("resultObjType")), "list");
		if ("count".equals(type)) {
			return (long) shaped.size();
		}
		if ("obj".equals(type)) {
			return shaped.isEmpty() ? null : shaped.get(0);
		}
		return Backend.paged(shaped, p);
	}

	/** Sorts on "a desc, b" (table prefixes dropped, snake_case names as camelCase). */
	public static void sort(List<Map<String, Object>> rows, String orderBy) {
		if (StrUtil.isNull(orderBy)) {
			return;
		}
		final List<String[]> keys = new ArrayList<String[]>();
		for (String part : orderBy.split(",")) {
			String[] words = part.trim().split("\\s+");
			String name = words[0].substring(words[0].lastIndexOf('.') + 1);
			keys.add(new String[] { camel(name), words.length > 1 ? words[1].toLowerCase() : "asc" });
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				for (String[] k : keys) {
					int c = compareValues(a.get(k[0]), b.get(k[0]));
					if (c != 0) {
						return "desc".equals(k[1]) ? -c : c;
					}
				}
				return 0;
			}
		});
	}

	static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		String x = String.valueOf(a);
		String y = String.valueOf(b);
		try {
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		} catch (NumberFormatException e) {
			return x.compareTo(y);
		}
	}

	/** The sysParamManager rows into the form-parameter cache, each under formName_pageName. */
	private static ResultEntity loadParamCache() {
		int count = 0;
		for (Map<String, Object> row : Store.get().select("sysParamManager", null)) {
			Map<String, String> cfg = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (e.getValue() != null) {
					cfg.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			String key = cfg.get("formName") + "_" + cfg.get("pageName");
			if (JedisSsoUtil.getInstance().isRedisCache()) {
				JedisSsoUtil.getInstance().setIusparamcache(key, cfg);
			} else {
				LoadCacheFactory.getInstance().getCacheManager("iusparamcache").createCacheObject(key, cfg);
			}
			count++;
		}
		return new ResultEntity("true", "加载参数" + count + "条", String.valueOf(count));
	}
}
