package standin;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the information-release server's records: the records of a form (sortCode) are the
 * rows of table pub_<sortCode>; the forms are sortInfo rows, their columns metadata rows. The
 * release, favourite and message clients share these records.
 */
public class InfoRecords {

	public static String table(String sortCode) {
		return "pub_" + sortCode;
	}

	/** The columns of a form; null when the form is unknown. */
	public static List<PubMetadata> metadatas(String sortCode, String sysName) {
		Map<String, Object> sort = Store.get().find("sortInfo", "sortCode", sortCode);
		if (sort == null) {
			return null;
		}
		List<PubMetadata> list = new ArrayList<PubMetadata>();
		for (Map<String, Object> row : Store.get().select("metadata", Store.eq("sortId", sort.get("sortId")))) {
			list.add(Beans.fill(PubMetadata.class, row));
		}
		return list;
	}

	/** The primary-key column (dataRestrict "1") of a form, or null. */
	public static PubMetadata primaryKey(String sortCode, String sysName) {
		List<PubMetadata> list = metadatas(sortCode, sysName);
		if (list != null) {
			for (PubMetadata m : list) {
				if ("1".equals(m.getDataRestrict())) {
					return m;
				}
			}
		}
		return null;
	}

	private static String key(String sortCode) {
		PubMetadata pk = primaryKey(sortCode, null);
		String key = pk == null ? "infoId" : pk.getDataAttr();
		Store.setKey(table(sortCode), key);
		return key;
	}

	private static String sortCode(Map<String, ?> p) {
		return DymicSql.str(p.get("sortCode"));
	}

	public static ResultMsg save(Map<String, ?> p) {
		String sortCode = sortCode(p);
		if (StrUtil.isNull(sortCode)) {
			return new ResultMsg("F", "缺少参数[sortCode]");
		}
		key(sortCode);
		return new ResultMsg("T", Store.get().insert(table(sortCode), Backend.columns(p)));
	}

	public static ResultMsg update(Map<String, ?> p) {
		String sortCode = sortCode(p);
		String key = key(sortCode);
		Map<String, Object> values = Backend.columns(p);
		Object id = values.get(key);
		if (id == null || Store.get().update(table(sortCode), Store.eq(key, id), values) == 0) {
			return new ResultMsg("F", "记录不存在");
		}
		return new ResultMsg("T", "修改成功");
	}

	/** A record of sortCode by its key, or a main record (mainSortCode) with its sub record. */
	public static ResultMsg delete(Map<String, ?> p) {
		String main = DymicSql.str(p.get("mainSortCode"));
		if (StrUtil.isNotNull(main)) {
			Object id = p.get("infoId");
			int count = id == null ? 0 : Store.get().delete(table(main), Store.eq("infoId", id));
			Store.get().delete(table(DymicSql.str(p.get("subSortCode"))), Store.eq("subId", id));
			return count > 0 ? new ResultMsg("T", "删除成功") : new ResultMsg("F", "记录不存在");
		}
		String sortCode = sortCode(p);
		String key = key(sortCode);
		Object id = p.get(key);
		if (id == null || Store.get().delete(table(sortCode), Store.eq(key, id)) == 0) {
			return new ResultMsg("F", "记录不存在");
		}
		return new ResultMsg("T", "删除成功");
	}

	/** The records whose fields match the parameters ("like '%x%'" and "between 'a' and 'b'" too). */
	public static List<Map<String, Object>> find(final String sortCode, Map<String, ?> p) {
		final Map<String, Object> where = Backend.where(table(sortCode), p);
		where.remove("sortCode");
		List<Map<String, Object>> rows = Store.get().select(table(sortCode), new Store.Where() {
			public boolean test(Map<String, Object> row) {
				for (Map.Entry<String, Object> e : where.entrySet()) {
					if (!matches(String.valueOf(row.get(e.getKey())), String.valueOf(e.getValue()))) {
						return false;
					}
				}
				return true;
			}
		});
		// the information server's clients send "orderby"
		DymicSql.sort(rows, StrUtil.doNull(DymicSql.str(p.get("orderby")), DymicSql.str(p.get("orderBy"))));
		return rows;
	}

	static boolean matches(String value, String cond) {
		String c = cond.trim();
		if (c.startsWith("like '") && c.endsWith("'")) {
			String s = c.substring(6, c.length() - 1).replace("''", "'");
			// Every % is dropped and the rest is looked for anywhere in the value, so "like 'ab%'"
			// also matches "xaby". This is unlike SQL LIKE, where % stands only at its own place
			// and _ matches one character; here _ is matched literally.
			return value.contains(s.replace("%", ""));
		}
		if (c.startsWith("between '") && c.endsWith("'")) {
			String[] range = c.substring(9, c.length() - 1).split("' and '");
			return range.length == 2 && value.compareTo(range[0]) >= 0 && value.compareTo(range[1]) <= 0;
		}
		return cond.equals(value);
	}

	public static Object select(Map<String, ?> p) {
		return Backend.listOrPage(find(sortCode(p), p), p);
	}

	public static Object single(Map<String, ?> p) {
		List<Map<String, Object>> rows = find(sortCode(p), p);
		if (rows.isEmpty() || Backend.where(table(sortCode(p)), p).isEmpty()) {
			return null;
		}
		DataMap one = new DataMap();
		one.putAll(rows.get(0));
		return one;
	}

	public static long count(Map<String, ?> p) {
		return find(sortCode(p), p).size();
	}

	/** A main record (mainSortCode) and its sub record (subSortCode), joined on infoId = subId. */
	public static ResultMsg saveMasterSlave(Map<String, ?> p) {
		String main = DymicSql.str(p.get("mainSortCode"));
		String sub = DymicSql.str(p.get("subSortCode"));
		if (StrUtil.isNull(main) || StrUtil.isNull(sub)) {
			return new ResultMsg("F", "缺少参数[mainSortCode,subSortCode]");
		}
		Store.setKey(table(main), "infoId");
		Store.setKey(table(sub), "subId");
		Map<String, Object> values = Backend.columns(p);
		String id = Store.get().insert(table(main), values);
		values.put("infoId", id);
		values.put("subId", id);
		Store.get().insert(table(sub), values);
		return new ResultMsg("T", id);
	}

	public static ResultMsg updateMasterSlave(Map<String, ?> p) {
		Map<String, Object> values = Backend.columns(p);
		Object id = values.get("infoId");
		int count = Store.get().update(table(DymicSql.str(p.get("mainSortCode"))), Store.eq("infoId", id), values);
		Store.get().update(table(DymicSql.str(p.get("subSortCode"))), Store.eq("subId", id), values);
		return count > 0 ? new ResultMsg("T", "修改成功") : new ResultMsg("F", "记录不存在");
	}

	public static List<Map<String, Object>> findMasterSlave(Map<String, ?> p) {
		String main = DymicSql.str(p.get("mainSortCode"));
		String sub = DymicSql.str(p.get("subSortCode"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : find(main, p)) {
			Map<String, Object> joined = new LinkedHashMap<String, Object>(row);
			Map<String, Object> subRow = Store.get().find(table(sub), "subId", row.get("infoId"));
			if (subRow != null) {
				joined.putAll(subRow);
			}
			rows.add(joined);
		}
		return rows;
	}
}
