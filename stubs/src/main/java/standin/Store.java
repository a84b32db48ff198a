package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the backend servers' databases: one in-memory store of tables of rows (maps),
 * shared by every backend stand-in of this process. A first start loads standin/seed.json.
 */
public class Store {
	/** Key field of a table; a table not listed has the key field "id". */
	private static final Map<String, String> KEYS = new java.util.concurrent.ConcurrentHashMap<String, String>();
	static {
		String[][] keys = { { "uctUser", "userId" }, { "sysParamManager", "infoId" }, { "token", "tokenId" },
				{ "uctOrg", "orgId" }, { "uctDept", "deptId" }, { "uctRole", "roleId" }, { "uctAct", "actId" },
				{ "workday", "day" }, { "flowTask", "taskId" },
				{ "tChannel", "channelId" }, { "tManuscript", "manuscriptId" }, { "tWebsite", "siteId" }, { "dataItem", "itemId" } };
		for (String[] key : keys) {
			KEYS.put(key[0], key[1]);
		}
		KEYS.put("uctSys", "sysId");
		KEYS.put("member", "memberId");
		KEYS.put("memberRole", "memberRoleId");
		KEYS.put("audit", "auditId");
		KEYS.put("dataCate", "cateId");
	}

	private static final Store instance = new Store();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Long> sequences = new HashMap<String, Long>();

	public interface Where {
		boolean test(Map<String, Object> row);
	}

	private Store() {
		InputStream in = Store.class.getResourceAsStream("/standin/seed.json");
		if (in != null) {
			try {
				JSONObject seed = JSONObject.fromObject(IOUtils.toString(in, "UTF-8"));
				for (Object table : seed.keySet()) {
					for (Object row : (JSONArray) seed.get(table)) {
						insert(String.valueOf(table), toMap((JSONObject) row));
					}
				}
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("standin/seed.json", e);
			}
		}
	}

	public static Store get() {
		return instance;
	}

	/** Names the key field of a table whose key is set at run time (a form's primary key). */
	public static void setKey(String table, String key) {
		KEYS.put(table, key);
	}

	public static String keyOf(String table) {
		String key = KEYS.get(table);
		return key == null ? "id" : key;
	}

	public static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Object k : json.keySet()) {
			Object v = json.get(k);
			row.put(String.valueOf(k), v instanceof JSONObject && ((JSONObject) v).isNullObject() ? null : v);
		}
		return row;
	}

	private List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Inserts a copy of the values; a missing key gets a new UUID. Answers the key. */
	public synchronized String insert(String table, Map<String, ?> values) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(values);
		String key = keyOf(table);
		if (row.get(key) == null || "".equals(row.get(key))) {
			row.put(key, UUID.randomUUID().toString().replace("-", ""));
		}
		table(table).add(row);
		return String.valueOf(row.get(key));
	}

	/** Copies of the rows that pass the test, in insertion order. */
	public synchronized List<Map<String, Object>> select(String table, Where where) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (where == null || where.test(row)) {
				found.add(new LinkedHashMap<String, Object>(row));
			}
		}
		return found;
	}

	/** The first row whose field equals the value, a copy, or null. */
	public Map<String, Object> find(String table, final String field, final Object value) {
		List<Map<String, Object>> rows = select(table, eq(field, value));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized int update(String table, Where where, Map<String, ?> values) {
		int count = 0;
		for (Map<String, Object> row : table(table)) {
			if (where.test(row)) {
				row.putAll(values);
				count++;
			}
		}
		return count;
	}

	public synchronized int delete(String table, Where where) {
		int count = 0;
		for (Iterator<Map<String, Object>> it = table(table).iterator(); it.hasNext();) {
			if (where.test(it.next())) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	/** True when some row of the table has the field. */
	public synchronized boolean hasField(String table, String field) {
		for (Map<String, Object> row : table(table)) {
			if (row.containsKey(field)) {
				return true;
			}
		}
		return false;
	}

	public synchronized long nextSeq(String name) {
		Long value = sequences.get(name);
		value = value == null ? 1L : value + 1;
		sequences.put(name, value);
		return value;
	}

	public static Where eq(final String field, final Object value) {
		return new Where() {
			public boolean test(Map<String, Object> row) {
				return value != null && String.valueOf(value).equals(String.valueOf(row.get(field)));
			}
		};
	}

	/** Rows whose fields equal every value of the map. */
	public static Where eqAll(final Map<String, ?> values) {
		return new Where() {
			public boolean test(Map<String, Object> row) {
				for (Map.Entry<String, ?> e : values.entrySet()) {
					if (!String.valueOf(e.getValue()).equals(String.valueOf(row.get(e.getKey())))) {
						return false;
					}
				}
				return true;
			}
		};
	}
}
