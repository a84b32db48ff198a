package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the funds server (fundsService, the wallet): the accounts are the store's
 * fundsAccount rows (key userName, the card number; userId the owner; m1 the balance in fen;
 * passWord = MD5(MD5(password) + salt), the client sending MD5(password)), their movements the
 * fundsFlowing rows. A refusal answers entity "false" and a message led by its code: F001 no
 * account, F002 wrong password, F003 bad amount, F004 unknown trade type, F005 balance too low.
 */
public class FundsService implements Backend.Service {
	/** The salt of the stored password, the one the portal's billPay checks against. */
	private static final String SALT = "SALT_PLACEHOLDER";
	private static final String ACCOUNT = "fundsAccount";
	private static final String FLOW = "fundsFlowing";

	static {
		Store.setKey(ACCOUNT, "userName");
		Store.setKey(FLOW, "flowId");
	}

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		if ("fundsOpenAccount".equals(methodKey)) {
			return open(p);
		}
		if ("fundsMyAccountByUserId".equals(methodKey)) {
			Map<String, Object> row = Store.get().find(ACCOUNT, "userId", p.get("userId"));
			return new ResultEntity("true", row == null ? "未开通钱包" : "查询成功", row == null ? null : json(row, true));
		}
		Map<String, Object> row = Store.get().find(ACCOUNT, "userName", p.get("userEname"));
		if ("fundsMyAccount".equals(methodKey)) {
			return row == null ? refuse("F001:此用户未开通钱包") : new ResultEntity("true", "查询成功", json(row, false));
		}
		if ("fundsMyCache".equals(methodKey)) {
			if (row == null) {
				return refuse("F001:此用户未开通钱包");
			}
			DataMap cache = new DataMap();
			cache.put("userName", row.get("userName"));
			cache.put("m1", row.get("m1"));
			return new ResultEntity("true", "查询成功", cache);
		}
		if ("fundsAccountLogin".equals(methodKey)) {
			if (row == null) {
				return refuse("F001:账户不存在");
			}
			return hash(p.get("password")).equals(row.get("passWord"))
					? new ResultEntity("true", "F000:登录成功", json(row, false)) : refuse("F002:口令错误");
		}
		if ("fundsAccountPass".equals(methodKey)) {
			if (row == null) {
				return refuse("F001:账户不存在");
			}
			if (!hash(p.get("passold")).equals(row.get("passWord"))) {
				return refuse("F002:原口令错误");
			}
			Map<String, Object> pass = new HashMap<String, Object>();
			pass.put("passWord", hash(p.get("passnew")));
			Store.get().update(ACCOUNT, Store.eq("userName", row.get("userName")), pass);
			return new ResultEntity("true", "口令修改成功", "true");
		}
		if ("fundsPublicOperate".equals(methodKey)) {
			return operate(p);
		}
		if ("fundsFlowing".equals(methodKey)) {
			return flowing(p);
		}
		if ("fundsUserList".equals(methodKey)) {
			List<Map<String, Object>> rows = Backend.filter(ACCOUNT, p);
			for (Map<String, Object> account : rows) {
				account.remove("passWord");
			}
			return new ResultEntity("true", "查询成功", Backend.listOrPage(rows, p));
		}
		return new ResultEntity("false", "fundsService不支持的方法[" + methodKey + "]", null);
	}

	private static ResultEntity refuse(String message) {
		return new ResultEntity("false", message, "false");
	}

	private static String hash(Object password) {
		return MD5Utils.MD5(String.valueOf(password) + SALT);
	}

	private static JSONObject json(Map<String, Object> row, boolean withPass) {
		Map<String, Object> account = new LinkedHashMap<String, Object>(row);
		if (!withPass) {
			account.remove("passWord");
		}
		return JSONObject.fromObject(account);
	}

	/** Opens the account userEname (the card number) for userId; one account a card and a user. */
	private static synchronized ResultEntity open(Map<String, ?> p) {
		String cardNo = DymicSql.str(p.get("userEname"));
		if (StrUtil.isNull(cardNo) || StrUtil.isNull(DymicSql.str(p.get("userId")))
				|| StrUtil.isNull(DymicSql.str(p.get("password")))) {
			return refuse("开户缺少参数[userEname,userId,password]");
		}
		if (Store.get().find(ACCOUNT, "userName", cardNo) != null
				|| Store.get().find(ACCOUNT, "userId", p.get("userId")) != null) {
			return refuse("账户已开通");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userName", cardNo);
		row.put("userId", p.get("userId"));
		row.put("createUser", p.get("createUser"));
		row.put("createUserName", p.get("createUserName"));
		row.put("passWord", hash(p.get("password")));
		row.put("m1", 0L);
		row.put("createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
		Store.get().insert(ACCOUNT, row);
		return new ResultEntity("true", "开户成功", json(row, false));
	}

	/**
	 * Moves funds: every entry of funds [{userId, amt (fen), tradeType FINT in / FOUT out}] is checked
	 * first, then all are booked, each with a flow row.
	 */
	private static synchronized ResultEntity operate(Map<String, ?> p) {
		JSONArray funds = JSONArray.fromObject(p.get("funds"));
		Map<String, Long> balances = new HashMap<String, Long>();
		List<Object[]> moves = new ArrayList<Object[]>();
		for (Object o : funds) {
			JSONObject fund = (JSONObject) o;
			String cardNo = fund.optString("userId");
			Map<String, Object> row = Store.get().find(ACCOUNT, "userName", cardNo);
			if (row == null) {
				return refuse("F001:账户不存在[" + cardNo + "]");
			}
			long amt;
			try {
				amt = Long.parseLong(fund.optString("amt"));
			} catch (NumberFormatException e) {
				return refuse("F003:金额无效");
			}
			String type = fund.optString("tradeType");
			if (amt <= 0) {
				return refuse("F003:金额无效");
			}
			if (!"FINT".equals(type) && !"FOUT".equals(type)) {
				return refuse("F004:不支持的交易类型[" + type + "]");
			}
			Long balance = balances.get(cardNo);
			balance = balance == null ? Long.parseLong(String.valueOf(row.get("m1"))) : balance;
			balance = "FINT".equals(type) ? balance + amt : balance - amt;
			if (balance < 0) {
				return refuse("F005:可用余额不足");
			}
			balances.put(cardNo, balance);
			moves.add(new Object[] { cardNo, type, amt, balance });
		}
		for (Object[] move : moves) {
			Map<String, Object> m1 = new HashMap<String, Object>();
			m1.put("m1", move[3]);
			Store.get().update(ACCOUNT, Store.eq("userName", move[0]), m1);
			Map<String, Object> flow = new LinkedHashMap<String, Object>();
			flow.put("userId", move[0]);
			flow.put("actype", move[1]);
			flow.put("amt", move[2]);
			flow.put("balance", move[3]);
			flow.put("remark", p.get("remark"));
			flow.put("actionId", p.get("actionId"));
			flow.put("createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
			Store.get().insert(FLOW, flow);
		}
		return new ResultEntity("true", "操作成功", "true");
	}

	/** The flow of the account userId (every account when empty), newest first; actype "'a','b'". */
	private static ResultEntity flowing(Map<String, ?> p) {
		final String cardNo = DymicSql.str(p.get("userId"));
		String actype = DymicSql.str(p.get("actype"));
		final List<String> types = new ArrayList<String>();
		if (StrUtil.isNotNull(actype)) {
			for (String type : actype.split(",")) {
				types.add(type.trim().replaceAll("^'|'$", "").replace("''", "'"));
			}
		}
		List<Map<String, Object>> rows = Store.get().select(FLOW, new Store.Where() {
			public boolean test(Map<String, Object> row) {
				return (StrUtil.isNull(cardNo) || cardNo.equals(row.get("userId")))
						&& (types.isEmpty() || types.contains(String.valueOf(row.get("actype"))));
			}
		});
		Collections.reverse(rows);
		return new ResultEntity("true", "查询成功", Backend.listOrPage(rows, p));
	}
}
