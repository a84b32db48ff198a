package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the audit and log service (auditService): audits are rows of the store's table
 * audit (auditId), the operation log the rows of table log that LogClient writes. An audit that
 * names tableName, colName, pid and auditStatus writes the status into the audited row.
 */
public class AuditService implements Backend.Service {

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		if ("auditSave".equals(methodKey)) {
			return save(p);
		} else if ("auditList".equals(methodKey)) {
			return list("audit", p, "createTime desc");
		} else if ("auditInfo".equals(methodKey)) {
			Map<String, Object> audit = Store.get().find("audit", "auditId", p.get("auditId"));
			if (audit == null && p.get("pid") != null) {
				List<Map<String, Object>> audits = Store.get().select("audit", Store.eq("pid", p.get("pid")));
				audit = audits.isEmpty() ? null : audits.get(audits.size() - 1);
			}
			return audit == null ? new ResultEntity("false", "审核记录不存在", null) : new ResultEntity("true", "查询成功", UctService.data(audit));
		} else if ("logModelList".equals(methodKey)) {
			return new ResultEntity("true", "查询成功", Backend.paged(models(), p));
		} else if ("logOperationList".equals(methodKey) || "logModelDetailList".equals(methodKey)) {
			return list("log", p, "logTime desc");
		} else if ("viewLogDetail".equals(methodKey)) {
			return detail(p.get("id"));
		} else if ("logExecute".equals(methodKey)) {
			Map<String, Object> row = UctService.values(p);
			if (row.isEmpty()) {
				return new ResultEntity("false", "日志内容不能为空", null);
			}
			row.put("logTime", String.valueOf(System.currentTimeMillis()));
			return new ResultEntity("true", "记录成功", Store.get().insert("log", row));
		}
		return new ResultEntity("false", "auditService不支持的方法[" + methodKey + "]", null);
	}

	/** The rows of the table whose fields equal the parameters that are its fields, newest first, paged when asked. */
	private static ResultEntity list(String table, Map<String, ?> p, String order) {
		List<Map<String, Object>> rows = Store.get().select(table, Store.eqAll(Backend.where(table, p)));
		DymicSql.sort(rows, StrUtil.doNull(DymicSql.str(p.get("orderBy")), order));
		return new ResultEntity("true", "查询成功", Backend.paged(UctService.rows(rows), p));
	}

	/** The logged models (logClassName) with their count of entries. */
	private static List<Map<String, Object>> models() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> row : Store.get().select("log", null)) {
			String model = String.valueOf(row.get("logClassName"));
			counts.put(model, counts.containsKey(model) ? counts.get(model) + 1 : 1);
		}
		List<Map<String, Object>> models = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			Map<String, Object> model = new LinkedHashMap<String, Object>();
			model.put("logClassName", e.getKey());
			model.put("total", e.getValue());
			models.add(model);
		}
		return models;
	}

	/** One log entry: item, and its fields as rows {name, value}. */
	private static ResultEntity detail(Object id) {
		Map<String, Object> item = Store.get().find("log", "id", id);
		if (item == null) {
			return new ResultEntity("false", "日志不存在", null);
		}
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Object> e : item.entrySet()) {
			Map<String, Object> field = new LinkedHashMap<String, Object>();
			field.put("name", e.getKey());
			field.put("value", e.getValue());
			fields.add(field);
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("item", item);
		detail.put("total", fields.size());
		detail.put("rows", fields);
		return new ResultEntity("true", "查询成功", detail);
	}

	/** Records an audit (or, methodKey init, opens one); its status goes into the audited row. */
	private static ResultEntity save(Map<String, ?> p) {
		Map<String, Object> row = UctService.values(p);
		if (StrUtil.isNull(DymicSql.str(row.get("pid"))) && StrUtil.isNull(DymicSql.str(row.get("proId")))) {
			return new ResultEntity("false", "缺少参数[pid]", null);
		}
		String table = DymicSql.str(p.get("tableName"));
		String column = DymicSql.str(p.get("colName"));
		if (!"init".equals(p.get("methodKey")) && StrUtil.isNotNull(table) && StrUtil.isNotNull(column)
				&& p.get("pid") != null && p.get("auditStatus") != null) {
			Map<String, Object> status = new LinkedHashMap<String, Object>();
			status.put(DymicSql.camel(column), p.get("auditStatus"));
			Store.get().update(DymicSql.camel(table), Store.eq(Store.keyOf(DymicSql.camel(table)), p.get("pid")), status);
		}
		return new ResultEntity("true", "保存成功", Store.get().insert("audit", row));
	}
}
