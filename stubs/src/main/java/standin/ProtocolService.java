package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RPC server's interface protocols and datasources (rpcService.protocolAction and
 * rpcService.datasourceAction), by their parameter "method": save, del, list (always a page), info,
 * loadCache. The protocols are the store's protocol rows (key protocolId), the datasources the
 * datasource rows (key datasourceId).
 */
public class ProtocolService implements Backend.Service {

	static {
		Store.setKey("protocol", "protocolId");
		Store.setKey("datasource", "datasourceId");
	}

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		String table = "datasourceAction".equals(methodKey) ? "datasource" : "protocol";
		String method = DymicSql.str(p.get("method"));
		if ("list".equals(method)) {
			Map<String, Object> paged = new HashMap<String, Object>(p);
			paged.put("pageSize", StrUtil.doNull(DymicSql.str(p.get("pageSize")), StrUtil.doNull(DymicSql.str(p.get("rows")), "10")));
			paged.put("pageIndex", StrUtil.doNull(DymicSql.str(p.get("pageIndex")), StrUtil.doNull(DymicSql.str(p.get("page")), "1")));
			return Backend.generic("rpcService", table + "List", paged);
		}
		if ("loadCache".equals(method)) {
			// the clients read the rows from the store on each call: the refresh counts them
			int count = Store.get().select(table, null).size();
			return new ResultEntity("true", "缓存刷新成功：" + count + "条", String.valueOf(count));
		}
		if ("save".equals(method) || "del".equals(method) || "info".equals(method)) {
			return Backend.generic("rpcService", table + Character.toUpperCase(method.charAt(0)) + method.substring(1), p);
		}
		return new ResultEntity("false", methodKey + "不支持的操作[" + method + "]", null);
	}
}
