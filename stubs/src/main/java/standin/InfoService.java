package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the information server's form administration (infoService): sortInfoAction and
 * metadataAction, by their parameter "method". The forms are the store's sortInfo rows (key sortId,
 * sortCode naming the records' table pub_sortCode, sortStatus "1" when published), their columns
 * the metadata rows (key metadataId, sortId, dataAttr, dataRestrict, dataType …) that InfoRecords
 * reads; the databases created are database rows.
 */
public class InfoService implements Backend.Service {

	static {
		Store.setKey("sortInfo", "sortId");
		Store.setKey("metadata", "metadataId");
		Store.setKey("database", "databaseName");
	}

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		String method = DymicSql.str(p.get("method"));
		if ("sortInfoAction".equals(methodKey)) {
			return sortInfo(method, p);
		}
		if ("metadataAction".equals(methodKey)) {
			return metadata(method, p);
		}
		return new ResultEntity("false", "infoService不支持的方法[" + methodKey + "]", null);
	}

	private static ResultEntity sortInfo(String method, Map<String, ?> p) {
		Object sortId = p.get("sortId");
		if ("save".equals(method)) {
			String sortCode = DymicSql.str(p.get("sortCode"));
			if (sortId == null && (StrUtil.isNull(sortCode) || !sortCode.matches("\\w+"))) {
				return new ResultEntity("false", "分类编码不能为空，且只能由字母、数字和下划线组成", null);
			}
			Map<String, Object> same = Store.get().find("sortInfo", "sortCode", sortCode);
			if (same != null && !String.valueOf(same.get("sortId")).equals(String.valueOf(sortId))) {
				return new ResultEntity("false", "分类编码[" + sortCode + "]已存在", null);
			}
			return save(p);
		}
		if ("del".equals(method)) {
			if (sortId == null || Store.get().delete("sortInfo", Store.eq("sortId", sortId)) == 0) {
				return new ResultEntity("false", "表单不存在", null);
			}
			Store.get().delete("metadata", Store.eq("sortId", sortId));
			return new ResultEntity("true", "删除成功", "true");
		}
		if ("list".equals(method)) {
			return new ResultEntity("true", "查询成功", Backend.listOrPage(Backend.filter("sortInfo", p), p));
		}
		if ("publish".equals(method) || "stop".equals(method)) {
			Map<String, Object> sort = Store.get().find("sortInfo", "sortId", sortId);
			if (sort == null) {
				return new ResultEntity("false", "表单不存在", null);
			}
			if ("publish".equals(method) && Store.get().select("metadata", Store.eq("sortId", sortId)).isEmpty()) {
				return new ResultEntity("false", "表单[" + sort.get("sortCode") + "]还没有字段，不能启用", null);
			}
			Map<String, Object> status = new HashMap<String, Object>();
			status.put("sortStatus", "publish".equals(method) ? "1" : "0");
			Store.get().update("sortInfo", Store.eq("sortId", sortId), status);
			return new ResultEntity("true", "publish".equals(method) ? "启用成功" : "停用成功", "T");
		}
		if ("createDatabase".equals(method)) {
			if (Store.get().find("database", "databaseName", p.get("databaseName")) != null) {
				return new ResultEntity("false", "数据库[" + p.get("databaseName") + "]已存在", null);
			}
			Map<String, Object> database = new HashMap<String, Object>();
			database.put("databaseName", p.get("databaseName"));
			database.put("useDatasource", p.get("useDatasource"));
			Store.get().insert("database", database);
			return new ResultEntity("true", "数据库创建成功", "T");
		}
		return new ResultEntity("false", "sortInfoAction不支持的操作[" + method + "]", null);
	}

	/** Updates the form sortId, or adds a new one, not published. */
	private static ResultEntity save(Map<String, ?> p) {
		Map<String, Object> values = Backend.columns(p);
		Object sortId = values.get("sortId");
		if (sortId != null && Store.get().update("sortInfo", Store.eq("sortId", sortId), values) > 0) {
			return new ResultEntity("true", "保存成功", String.valueOf(sortId));
		}
		values.put("sortStatus", "0");
		return new ResultEntity("true", "保存成功", Store.get().insert("sortInfo", values));
	}

	private static ResultEntity metadata(String method, Map<String, ?> p) {
		if ("save".equals(method)) {
			if (p.get("metadataId") == null) {
				if (Store.get().find("sortInfo", "sortId", p.get("sortId")) == null
						|| StrUtil.isNull(DymicSql.str(p.get("dataAttr")))) {
					return new ResultEntity("false", "字段必须属于已有的表单，且字段名不能为空", null);
				}
				Map<String, Object> same = new HashMap<String, Object>();
				same.put("sortId", p.get("sortId"));
				same.put("dataAttr", p.get("dataAttr"));
				if (!Store.get().select("metadata", Store.eqAll(same)).isEmpty()) {
					return new ResultEntity("false", "字段[" + p.get("dataAttr") + "]已存在", null);
				}
			}
			return Backend.generic("infoService", "metadataSave", p);
		}
		if ("del".equals(method)) {
			return Backend.generic("infoService", "metadataDel", p);
		}
		if ("list".equals(method)) {
			return Backend.generic("infoService", "metadataList", p);
		}
		if ("initCache".equals(method)) {
			// the forms and columns are read from the store on each call: the refresh counts them
			String sysName = DymicSql.str(p.get("sysName"));
			List<Map<String, Object>> sorts = StrUtil.isNull(sysName) ? Store.get().select("sortInfo", null)
					: Store.get().select("sortInfo", Store.eq("sysName", sysName));
			int columns = 0;
			for (Map<String, Object> sort : sorts) {
				columns += Store.get().select("metadata", Store.eq("sortId", sort.get("sortId"))).size();
			}
			return new ResultEntity("true", "缓存刷新成功：" + sorts.size() + "个表单，" + columns + "个字段",
					String.valueOf(sorts.size()));
		}
		return new ResultEntity("false", "metadataAction不支持的操作[" + method + "]", null);
	}
}
