package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Stand-in for the bank depository service (sbmService), whose methods are the bank codes
 * BANK_CNP_*. An instruction (the T…, N… and F… codes) is recorded in the table sbmTrade: the
 * code (bankCode), a new serial number (trxNo), the user and the columns given; the message tells
 * the serial number. A query (the Q… codes, FundBala, BalaChg, DZ) answers the user's recorded
 * instructions whose fields equal the columns given (createTime aside), as JSON in its message.
 */
public class SbmService implements Backend.Service {

	public ResultEntity call(String methodKey, Map<String, ?> params) {
		if (!methodKey.startsWith("BANK_CNP_")) {
			return new ResultEntity("false", "sbmService不支持的方法[" + methodKey + "]", null);
		}
		if (StrUtil.isNull(DymicSql.str(params.get("userId")))) {
			return new ResultEntity("false", "缺少参数[userId]", null);
		}
		Map<String, Object> columns = Backend.columns(params);
		if (methodKey.substring("BANK_CNP_".length()).matches("[TNF]\\d+")) {
			String trxNo = "CNP" + Backend.pad(Store.get().nextSeq("sbmTrade"), 12);
			columns.put("bankCode", methodKey);
			columns.put("trxNo", trxNo);
			Store.get().insert("sbmTrade", columns);
			return new ResultEntity("true", "业务[" + methodKey + "]已受理，流水号" + trxNo, trxNo);
		}
		columns.remove("createTime");
		List<Map<String, Object>> rows = Backend.filter("sbmTrade", columns);
		return new ResultEntity("true", JSONArray.fromObject(rows).toString(), rows);
	}
}
