package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.model.Page;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend servers (ius, sso, uct, info, wcm, dict, member, audit, funds, net, sbm,
 * seq, rpc, log): answers every service call from the in-memory store. dymicSql goes to DymicSql,
 * a method or service with a handler of its own to that handler, any other named method works on
 * the table its name names, by its verb.
 */
public class Backend {

	/** A backend service with rules of its own. */
	public interface Service {
		ResultEntity call(String methodKey, Map<String, ?> params);
	}

	private static final Map<String, Service> SERVICES = new HashMap<String, Service>();
	/** Parameters that are not columns. */
	private static final Set<String> CONTROL = new HashSet<String>(Arrays.asList("sysPass", "Client-IP", "doCode",
			"method", "methodKey", "pageSize", "pageIndex", "rows", "page", "orderBy", "callback", "userAgent",
			"userKeys", "formToken", "ParamType", "logReqIp", "logOperatorUser", "loginUser_userEname", "datasource",
			"resultType", "resultObjType", "sqlKeyId", "tokenId"));
	private static final List<String> VERBS = Arrays.asList("save", "add", "open", "edit", "update", "status",
			"del", "delete", "list", "flowing", "info", "entity", "my", "view", "detail", "count");

	static {
		register("ssoService", new Service() {
			public ResultEntity call(String methodKey, Map<String, ?> params) {
				return Sso.call(methodKey, params);
			}
		});
		register("uctService", new UctService());
		register("rpcService.configAction", new UctService());
		register("memberService", new MemberService());
		register("auditService", new AuditService());
		register("dictService", new DictService());
		register("sbmService", new SbmService());
		register("uctService.flowCore", FlowService.FLOW_CORE);
		register("auditService.auditSave", FlowService.AUDIT_SAVE);
		register("rpcService.taskTimerAction", new TaskTimerService());
		register("seqService", new Service() {
			public ResultEntity call(String methodKey, Map<String, ?> params) {
				String name = StrUtil.doNull(DymicSql.str(params.get("seqEname")), "default");
				int len = Integer.parseInt(StrUtil.doNull(DymicSql.str(params.get("strLen")), "9"));
				return new ResultEntity("true", "操作成功", pad(Store.get().nextSeq(name), len));
			}
		});
		register("infoService", new InfoService());
		register("rpcService.protocolAction", new ProtocolService());
		register("rpcService.datasourceAction", new ProtocolService());
		register("nytService", new NytService());
		register("fundsService", new FundsService());
		register("websiteService", new WebsiteService());
	}

	/** A service of its own for every method of beanId, or (key "beanId.methodKey") for one method. */
	public static void register(String key, Service service) {
		SERVICES.put(key, service);
	}

	public static String pad(long value, int len) {
		String s = String.valueOf(value);
		while (s.length() < len) {
			s = "0" + s;
		}
		return s;
	}

	/** Never null: a failure is result "false" with its message. */
	public static ResultEntity call(String beanId, String methodKey, Map<String, ?> params) {
		try {
			Map<String, ?> p = params == null ? new HashMap<String, Object>() : params;
			if ("dymicSql".equals(methodKey)) {
				return DymicSql.run(p);
			}
			Service service = SERVICES.get(beanId + "." + methodKey);
			if (service == null) {
				service = SERVICES.get(beanId);
			}
			if (service != null) {
				return service.call(methodKey, p);
			}
			return generic(beanId, methodKey, p);
		} catch (RuntimeException e) {
			return new ResultEntity("false", String.valueOf(e.getMessage()), null);
		}
	}

	/** The column values among the parameters. */
	public static Map<String, Object> columns(Map<String, ?> p) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, ?> e : p.entrySet()) {
			if (!CONTROL.contains(e.getKey()) && e.getValue() != null) {
				row.put(e.getKey(), e.getValue());
			}
		}
		return row;
	}

	/** The parameters that are columns of the table. */
	public static Map<String, Object> where(String table, Map<String, ?> p) {
		Map<String, Object> where = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : columns(p).entrySet()) {
			if (Store.get().hasField(table, e.getKey())) {
				where.put(e.getKey(), e.getValue());
			}
		}
		return where;
	}

	/** Rows of the table whose fields equal those of the parameters that are columns of the table. */
	public static List<Map<String, Object>> filter(String table, Map<String, ?> p) {
		List<Map<String, Object>> rows = Store.get().select(table, Store.eqAll(where(table, p)));
		DymicSql.sort(rows, DymicSql.str(p.get("orderBy")));
		return rows;
	}

	/** A list, or a Page when pageSize/pageIndex (or rows/page) are given. */
	public static Object listOrPage(List<? extends Map<String, Object>> rows, Map<String, ?> p) {
		List<DataMap> list = new ArrayList<DataMap>();
		for (Map<String, Object> row : rows) {
			DataMap data = new DataMap();
			data.putAll(row);
			list.add(data);
		}
		return paged(list, p);
	}

	/** The items, or their Page when pageSize/pageIndex (or rows/page) are given. */
	public static <T> Object paged(List<T> items, Map<String, ?> p) {
		String size = StrUtil.doNull(DymicSql.str(p.get("pageSize")), DymicSql.str(p.get("rows")));
		String index = StrUtil.doNull(DymicSql.str(p.get("pageIndex")), DymicSql.str(p.get("page")));
		if (StrUtil.isNotNull(size) && StrUtil.isNotNull(index)) {
			return new Page<T>(items, Integer.parseInt(size.trim()), Integer.parseInt(index.trim()));
		}
		return items;
	}

	/** Beans of the rows of the table whose fields match the parameters: a list, or a Page. */
	public static <T> Object beans(String table, Class<T> type, Map<String, ?> p) {
		List<T> beans = new ArrayList<T>();
		for (Map<String, Object> row : filter(table, p)) {
			beans.add(Beans.fill(type, row));
		}
		return paged(beans, p);
	}

	/**
	 * A named method (memberSave, dictList, channelEntity …): the words of the name other than its
	 * verb name the table, the verb the work — save/add/open insert or update by the key field,
	 * edit/update/status update, del delete, list/flowing list, info/entity/my/view/detail one row,
	 * count count.
	 */
	public static ResultEntity generic(String beanId, String methodKey, Map<String, ?> p) {
		String verb = null;
		StringBuilder noun = new StringBuilder();
		for (String word : methodKey.split("(?=[A-Z])")) {
			String w = word.toLowerCase();
			if (verb == null && VERBS.contains(w)) {
				verb = w;
			} else if (!VERBS.contains(w)) {
				noun.append(noun.length() == 0 ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1));
			}
		}
		String table = noun.length() == 0 ? beanId.replace("Service", "") : noun.toString();
		String key = Store.keyOf(table);
		Map<String, Object> values = columns(p);
		Object id = values.get(key);
		if (verb == null) {
			return new ResultEntity("false", beanId + "不支持的方法[" + methodKey + "]", null);
		}
		if (Arrays.asList("save", "add", "open").contains(verb)) {
			if (id != null && Store.get().update(table, Store.eq(key, id), values) > 0) {
				return new ResultEntity("true", "保存成功", String.valueOf(id));
			}
			return new ResultEntity("true", "保存成功", Store.get().insert(table, values));
		}
		if (Arrays.asList("edit", "update", "status").contains(verb)) {
			if (id == null) {
				return new ResultEntity("false", "缺少参数[" + key + "]", null);
			}
			int count = Store.get().update(table, Store.eq(key, id), values);
			return count > 0 ? new ResultEntity("true", "修改成功", "true") : new ResultEntity("false", "记录不存在", null);
		}
		if (Arrays.asList("del", "delete").contains(verb)) {
			if (id == null) {
				return new ResultEntity("false", "缺少参数[" + key + "]", null);
			}
			int count = Store.get().delete(table, Store.eq(key, id));
			return count > 0 ? new ResultEntity("true", "删除成功", "true") : new ResultEntity("false", "记录不存在", null);
		}
		List<Map<String, Object>> rows = filter(table, p);
		if ("count".equals(verb)) {
			return new ResultEntity("true", "查询成功", (long) rows.size());
		}
		if (Arrays.asList("list", "flowing").contains(verb)) {
			return new ResultEntity("true", "查询成功", listOrPage(rows, p));
		}
		if (rows.isEmpty() || where(table, p).isEmpty()) {
			return new ResultEntity("false", "记录不存在", null);
		}
		DataMap one = new DataMap();
		one.putAll(rows.get(0));
		return new ResultEntity("true", "查询成功", one);
	}
}
