package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.NumberUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the trading server (nytService) on the store: projects are trpPro rows (key proId),
 * applications trpApply rows, deals trpDeal rows (the tables trp_pro, trp_apply, trp_deal that the
 * audits name), settlement bills settleBill rows, payment flows
 * settleFlow rows, vouchers transBill rows, trading users user rows. The methods named by their
 * table and verb (proList, dealSave, applyInfo, transBillList …) work as Backend's named methods;
 * the others are mapped here onto their table.
 */
public class NytService implements Backend.Service {

	static {
		String[][] keys = { { "trpPro", "proId" }, { "trpApply", "applyId" }, { "trpDeal", "dealId" },
				{ "settleBill", "billId" }, { "settleFlow", "flowId" }, { "transBill", "transBillId" },
				{ "user", "userId" }, { "invoice", "invoiceId" }, { "brandPro", "brandId" }, { "cate", "cateId" } };
		for (String[] key : keys) {
			Store.setKey(key[0], key[1]);
		}
	}

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		if ("proSave".equals(methodKey) || "proStartFlow".equals(methodKey)) {
			ResultEntity saved = generic("proSave", p);
			DataMap pro = new DataMap();
			pro.put("flag", "T");
			pro.put("proId", saved.getEntity());
			pro.put("infoId", saved.getEntity());
			pro.put("auditId", p.get("auditId"));
			return new ResultEntity("true", "proSave".equals(methodKey) ? "项目保存成功" : "项目流程已启动", pro);
		}
		if ("proListAll".equals(methodKey)) {
			return generic("proList", p);
		}
		if ("baoMingApply".equals(methodKey)) {
			Map<String, Object> pro = Store.get().find("trpPro", "proId", p.get("proId"));
			if (pro == null) {
				return new ResultEntity("false", "项目不存在", null);
			}
			DataMap apply = new DataMap();
			apply.put("applyId", generic("applySave", p).getEntity());
			apply.put("applyAuditId", pro.get("applyAuditId"));
			return new ResultEntity("true", "意向登记成功", apply);
		}
		if ("dealBillIn".equals(methodKey) || "dealBillOut".equals(methodKey)) {
			Map<String, Object> bill = Backend.columns(p);
			bill.put("billType", "dealBillIn".equals(methodKey) ? "in" : "out");
			bill.put("payStatus", "0");
			String billId = Store.get().insert("settleBill", bill);
			if ("dealBillOut".equals(methodKey)) {
				return new ResultEntity("true", "结算单已生成", "true");
			}
			Map<String, Object> pro = Store.get().find("trpPro", "proId", p.get("proId"));
			DataMap result = new DataMap();
			result.put("billId", billId);
			result.put("processId", pro == null ? null : pro.get("processId"));
			return new ResultEntity("true", "结算单已生成", result);
		}
		if ("billPay".equals(methodKey)) {
			Map<String, Object> bill = Store.get().find("settleBill", "billId", p.get("billId"));
			if (bill == null || "1".equals(bill.get("payStatus"))) {
				return new ResultEntity("false", bill == null ? "结算单不存在" : "结算单已支付", null);
			}
			if ("billPay".equals(p.get("doCode")) && p.get("payAcountNo") != null) {
				// paid online: the bill's price and buyer's fee leave the payer's wallet
				Map<String, Object> fund = new HashMap<String, Object>();
				fund.put("userId", p.get("payAcountNo"));
				fund.put("amt", Math.round((NumberUtils.getDouble(String.valueOf(bill.get("proPriceAmount")), 0d, false)
						+ NumberUtils.getDouble(String.valueOf(bill.get("buyerFeeAmount")), 0d, false)) * 100));
				fund.put("tradeType", "FOUT");
				Map<String, Object> operate = new HashMap<String, Object>();
				operate.put("funds", Collections.singletonList(fund));
				operate.put("remark", "支付结算单");
				operate.put("actionId", p.get("billId"));
				ResultEntity debit = Backend.call("fundsService", "fundsPublicOperate", operate);
				if (!"true".equals(debit.getResult())) {
					return new ResultEntity("false", debit.getMessage(), null);
				}
			}
			Map<String, Object> paid = new HashMap<String, Object>();
			paid.put("payStatus", "1");
			paid.put("payAcountNo", p.get("payAcountNo"));
			paid.put("payTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
			Store.get().update("settleBill", Store.eq("billId", p.get("billId")), paid);
			return new ResultEntity("true", "支付成功", "true");
		}
		if ("bailOut".equals(methodKey)) {
			Map<String, Object> flow = new HashMap<String, Object>(p);
			flow.put("transType", "bailout");
			return generic("settleFlowSave", flow);
		}
		if ("editBillStatus".equals(methodKey) || "billCashier".equals(methodKey) || "editBillInOut".equals(methodKey)) {
			return generic("transBillEdit", p);
		}
		if ("regBrandPro".equals(methodKey)) {
			return generic("brandProSave", p);
		}
		if ("pickBrandPro".equals(methodKey)) {
			return generic("brandProEdit", p);
		}
		if ("sendInvoice".equals(methodKey)) {
			return generic("invoiceSave", p);
		}
		if ("pushBid".equals(methodKey)) {
			return generic("bidPushSave", p);
		}
		return generic(methodKey, p);
	}

	private static ResultEntity generic(String methodKey, Map<String, ?> p) {
		if (methodKey.matches("(pro|apply|deal)[A-Z].*")) {
			methodKey = "trp" + Character.toUpperCase(methodKey.charAt(0)) + methodKey.substring(1);
		}
		return Backend.generic("nytService", methodKey, p);
	}
}
