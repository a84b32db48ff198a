/*
 * Dispatches portal requests, selected by the doCode parameter, to remote services over RPC and
 * returns the ResultEntity they produce. doInvoke copies the incoming string parameters into an
 * object map and picks a branch through NetMethodEnum. Most branches forward that map to
 * getRpcResult under a method key, sometimes under a different key, for example sellerList becomes
 * userList. The save, edit, start-flow and deal-save branches first stamp login-user fields and
 * timestamps onto the map. The two bill branches call dealBillIn or dealBillOut once per deal
 * returned by dealList, and the apply and buyer-bill paths then call auditInit to start an
 * approval process on the audit service.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.enums.NetMethodEnum;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under the name "net" through AnntationBean; apart from the logger it keeps no fields,
 * so each call works only on its own request and parameter maps.
 */
@AnntationBean(name = "net")
public class NetSystemPluginImpl implements PortalPlugin{
    private  Logger log = LoggerFactory.getLogger(NetSystemPluginImpl.class);

    @Override
    public Object doInvoke(HttpServletRequest request, HttpServletResponse response, Map<String, String> params) {

        // doCode is the only parameter that chooses the branch; every other entry is passed on to
        // the remote method.
        String doCode = params.get("doCode");
        //登录用户
        LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
        // Copying into a Map<String,Object> lets the helpers add or overwrite entries without
        // touching the caller's params map.
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.putAll(params);
        // Returned as is when doCode matches none of the cases below.
        ResultEntity entity = new ResultEntity();
        switch (NetMethodEnum.getName(doCode)) {
            case proList://项目列表
            	// Only the paged project list has blank values stripped; toMapDelNull returns a
            	// new map, so the result has to be assigned back.
            	paramsMap = toMapDelNull(paramsMap);//delete null value
                entity = getRpcResult("proList",paramsMap);
                break;
            case proListAll://项目列表
                entity = getRpcResult("proListAll",paramsMap);
                break;
            case proInfo://项目详情
                entity = getRpcResult("proInfo",paramsMap);
                break;
            case proSave://保存项目
            	 entity = savePro(request,loginUser,paramsMap);
                 break;
            case proEdit://修改项目
            	 entity = editPro(request,loginUser,paramsMap);
                 break;
            case proStartFlow://开始项目流程
           	 entity = proStartFlow(request,loginUser,paramsMap);
                break;
            case proEntity://外围项目
            	 entity = getRpcResult("proEntity",paramsMap);
                break;
            case sellerList://出让方列表
                // Seller lists reuse the generic userList method, and this forced userType
                // replaces any value the caller sent.
                paramsMap.put("userType","seller");
           	    entity = getRpcResult("userList",paramsMap);
                break;
            case dealList://成交项目列表
            	entity = getRpcResult("dealList",paramsMap);
            	break;
            case dealSave://保存成交项目
            	entity = saveDeal(request,loginUser,paramsMap);
            	break;
            case baoMing://项目意向登记
            	entity = baoMing(request,loginUser,paramsMap);
            	break;	
            case applyList://我的报名列表
            	entity = getRpcResult("applyList",paramsMap);
            	break;
            case applyInfo://我的报名详情
            	entity = getRpcResult("applyInfo",paramsMap);
            	break;
            case regBrandPro://获取品牌项目
            	entity = getRpcResult("regBrandPro",paramsMap);
            	break;
            case pickBrandPro://获取品牌项目
            	entity = getRpcResult("pickBrandPro",paramsMap);
            	break;
            case transUserSave://保存企业用户信息
            	entity = getRpcResult("userSave",paramsMap);
            	break;
            case transUserEdit://修改企业用户信息
            	entity = getRpcResult("userEdit",paramsMap);
            	break;
            case transUserInfo://企业详情
            	entity = getRpcResult("userInfo",paramsMap);
            	break;
            case applyEdit://修改报名信息
            	entity = getRpcResult("applyEdit",paramsMap);
            	break;
            case sendInvoice://发票申请
            	entity = getRpcResult("sendInvoice",paramsMap);
            	break;
            case bailOut://退保证金
            	entity = getRpcResult("bailOut",paramsMap);
            	break;
            case billIn://买方生成结算单
            	entity = buildBillIn(request,response,paramsMap);
            	break;
            case billOut://卖方生成结算单
            	entity = buildBillOut(request,paramsMap);
            	break;
            case settleFlowList://获取打款流水
            	entity = getRpcResult("settleFlowList",paramsMap);
            	break;
            case settleFlowEntity:
            	entity = getRpcResult("settleFlowEntity",paramsMap);
            	break;
            case settleBillList:
            	entity = getRpcResult("settleBillList",paramsMap);
            	break;
            case settleBillEntity://获取结算单信息
            	entity = getRpcResult("settleBillEntity",paramsMap);
            	break;
            case billPay://确认打款按钮
            	entity = getRpcResult("billPay",paramsMap);
            	break;
            case billPayBelow://线下打款
            	// Offline payment uses the same remote billPay method as the confirm-payment
            	// button; only the doCode differs.
            	entity = getRpcResult("billPay",paramsMap);
            	break;
            case auditSave://审核操作更新方法
            	entity = getRpcResult("auditSave",paramsMap);
            	break;
            case auditList://审核列表
            	entity = getRpcResult("auditList",paramsMap);
            	break;
            case pubEdit://通用编辑
            	entity = getRpcResult("pubEdit",paramsMap);
            	break;
            case dymicSql://test dymic jdbc 
            	// Both SQL test codes use the key dymicSql, which getRpcResult sends to a
            	// datasource-specific bean instead of nytService.
            	entity = getRpcResult("dymicSql",paramsMap);
            	break;
            case testDymicSql://test dymic jdbc 
            	entity = getRpcResult("dymicSql",paramsMap);
            	break;
            case saveCred:
            	// The request code and the remote method name differ here: saveCred is served by
            	// saveTransBill.
            	entity = getRpcResult("saveTransBill",paramsMap);
            	break;
            case delTransBill:
            	entity = getRpcResult("delTransBill",paramsMap);
            	break;
            case transBillInfo:
            	entity = getRpcResult("transBillInfo",paramsMap);
            	break;
            case transBillList:
            	entity = getRpcResult("transBillList",paramsMap);
            	break;
            case editBillStatus:
            	entity = getRpcResult("editBillStatus",paramsMap);
            	break;
            case dealInfo:
            	entity = getRpcResult("dealInfo",paramsMap);
            	break;
            case billCashier:
            	entity = getRpcResult("billCashier",paramsMap);
            	break;
            case editBillInOut:
            	entity = getRpcResult("editBillInOut",paramsMap);
            	break;
            case pushBid:
            	entity = getRpcResult("pushBid",paramsMap);
            	break; 
            case cateInfo:
            	entity = getRpcResult("cateInfo",paramsMap);
            	break;
       
        }
        return entity;
    }
    
    /**
     * Registers a buyer's intent on a project and, on success, starts the apply approval flow. The
     * audit row is keyed by table trp_apply, column apply_id and the applyId from the reply, with
     * applyAuditId as the process type. checkUser is the userEname sent in the request, not the
     * logged-in user.
     */
    private ResultEntity baoMing(HttpServletRequest request, LoginUser loginUser, Map<String, Object> paramsMap) {

        // String.valueOf turns a missing proId into the text "null", which is then passed on to
        // auditInit.
        String proId = String.valueOf(paramsMap.get("proId"));
        ResultEntity entity = getRpcResult("baoMingApply",paramsMap);
        // A reply without an entity is replaced by a failure result, so auditInit only runs when
        // the remote side returned data.
        if(null == entity.getEntity()){
            ResultEntity entity2 = new ResultEntity();
            entity2.setResult("false");
            entity2.setMessage("没有获取到项目成交信息");
            return entity2;
        }else{ //init audit process
            if(null != entity.getEntity()) {
                Map<String,Object> resultMap = (Map<String, Object>) entity.getEntity();
                this.auditInit(proId,"trp_apply","apply_id",String.valueOf(resultMap.get("applyId")),
                        String.valueOf(paramsMap.get("userEname")),String.valueOf(resultMap.get("applyAuditId")),"意向登记流程初始化");
            }
        }
        return entity;
    }
    /**
     * Builds buyer-side settlement bills. dealList fetches the project's deals, then each deal is
     * sent to dealBillIn with its fields renamed to the bill's names: settlePrice to
     * proPriceAmount, buyFee to buyerFeeAmount, settleType to payType, applyId to buyerId. A
     * deal-price audit flow is started for every bill that returns an entity.
     */
    private ResultEntity buildBillIn(HttpServletRequest request, HttpServletResponse response, Map<String, Object> paramsMap) {

        String proId = String.valueOf(paramsMap.get("proId"));
        String proNo = String.valueOf(paramsMap.get("proNo"));
        if(ToolsUtil.isNull(proId)){
            ResultEntity entity = new ResultEntity();
            entity.setResult("false");
            entity.setMessage("缺少方法执行参数");
            return entity;
        }
        // The client IP and the configured interface pass go into every request this method sends,
        // both the dealList lookup and each dealBillIn call.
        String clientIp = RequestTools.getIp(request);
        String sysPass = ConfigUtil.getInstance().interfacePass();
        //调用成交项目列表
        Map<String,Object> data = new HashMap<>();
        data.put("sysPass",sysPass);
        data.put("proId", proId);
        data.put("proNo",proNo);
        data.put("Client-IP",clientIp);
        ResultEntity entity = getRpcResult("dealList",data);
        if(null == entity.getEntity()){
            ResultEntity entity2 = new ResultEntity();
            entity2.setResult("false");
            entity2.setMessage("没有获取到项目成交信息");
            return entity2;
        }

        // The dealList reply is assumed to be a list of maps, one per deal.
        List<Map> list = (List<Map>) entity.getEntity();
        for (Map map:list) {
            // The same map is reused for every deal, so clearing it keeps one deal's fields from
            // leaking into the next. Seller bank fields are added only for payType "1" deals and
            // would otherwise carry over.
            data.clear();
            data.put("Client-IP",clientIp);
            data.put("sysPass",sysPass);
            data.put("proId", proId);
            data.put("dealId",String.valueOf(map.get("dealId")));
            data.put("proPriceAmount",String.valueOf(map.get("settlePrice")));
            data.put("buyerFeeAmount",String.valueOf(map.get("buyFee")));
            data.put("payType",String.valueOf(map.get("settleType")));
            data.put("buyerEname",String.valueOf(map.get("buyUserEname")));
            data.put("buyerName",String.valueOf(map.get("buyUserCname")));
            data.put("buyerId",String.valueOf(map.get("applyId")));
            data.put("proNo",proNo);
            // The deal record's own payType decides this. The value "1" pulls the bailin
            // settlement flow for this buyer, so the bill carries the seller bank details and the
            // settlement number.
            if("1".equals(String.valueOf(map.get("payType")))){//如果是保证金，获取卖方打款信息
                getSbmSettleFlow(data,"bailin", String.valueOf(map.get("proId")), String.valueOf(map.get("applyId")),true);
            }
            // entity is overwritten on every pass, so the method returns the last deal's bill
            // result. With an empty deal list it returns the dealList reply itself.
            entity = getRpcResult("dealBillIn",data);//执行生成结算单方法
            if(null != entity.getEntity()) {//init audit process
                Map<String, String> resultMap = (Map<String, String>) entity.getEntity();
                // The audit row is keyed by trp_deal.deal_id of the current deal, and the
                // processId from the bill reply becomes the audit type.
                this.auditInit(proId, "trp_deal", "deal_id", String.valueOf(map.get("dealId")),
                        String.valueOf(paramsMap.get("userEname")), String.valueOf(resultMap.get("processId")), "交易价款流程初始化");
            }
        }
        return entity;
    }

    /**
     * Asks the audit service to initialise an approval record, always with methodKey "init", for
     * the row that tableName, colName and pid identify. It goes over the "audit" RPC channel and
     * not through getRpcResult. The reply is discarded, so the caller's result does not depend on
     * it.
     */
    private void auditInit(String proId, String tableName, String colName, String pid,String checkUserEname,String auditFlowProcessId,String taskName) {
        Map<String,Object> maps = new HashMap<>();
        maps.put("pid", pid);//申请的主键
        maps.put("doCode","auditSave");
        maps.put("tableName", tableName);
        maps.put("colName", colName);
        maps.put("proId", proId);
        maps.put("checkUser", checkUserEname);
        maps.put("methodKey","init");
        maps.put("taskName",taskName);
        maps.put("auditType", auditFlowProcessId);
        maps.put("sysPass",ConfigUtil.getInstance().interfacePass());
        LoadRpcService.service().doServiceClient("auditService", "auditSave", maps,
                PortalPubFactory.getInstance().getRpcInfo("audit"));
    }

    /**
     * Looks up one settlement flow of the given transType for a project. isApply chooses whether
     * userId is sent as buyerId or as sellId. When a flow is found, the seller bank fields and
     * userSettleNo (stored as settleUserNo) are written into the caller's map. When none is found
     * the map is left unchanged.
     */
    private void getSbmSettleFlow(Map<String, Object> paramsMap, String transType, String proId, String userId ,boolean isApply) {
        Map<String,Object> data = new HashMap<>();
        data.put("sysPass",ConfigUtil.getInstance().interfacePass());
        data.put("proId", proId);
        data.put("transType", transType);
        if(isApply){
            data.put("buyerId",userId);
        }else{
            data.put("sellId", userId);
        }
        ResultEntity entity = getRpcResult("settleFlowEntity",data);
        if(null != entity.getEntity()){
            // The reply entity is cast to DataMap here, unlike the plain Map and List casts
            // elsewhere.
            DataMap apply = (DataMap) entity.getEntity();
            paramsMap.put("sellBankUserName",String.valueOf(apply.get("sellBankUserName")));
            paramsMap.put("sellBankName",String.valueOf(apply.get("sellBankName")));
            paramsMap.put("sellBankNo",String.valueOf(apply.get("sellBankNo")));
            paramsMap.put("sellBankAdr",String.valueOf(apply.get("sellBankAdr")));
            paramsMap.put("settleUserNo", String.valueOf(apply.get("userSettleNo")));
        }
    }

    /**
     * Builds seller-side settlement bills: one dealBillOut call per deal from dealList. Price,
     * seller fee and seller identity come from each deal, while the payout method and bank details
     * come from the request.
     */
    private ResultEntity buildBillOut(HttpServletRequest request,Map<String, Object> paramsMap) {
        String proId = String.valueOf(paramsMap.get("proId"));
        if(ToolsUtil.isNull(proId)){
            ResultEntity entity = new ResultEntity();
            entity.setResult("false");
            entity.setMessage("缺少方法执行参数");
            return entity;
        }
        String sysPass = ConfigUtil.getInstance().interfacePass();
        Map<String,Object> data = new HashMap<>();
        data.put("sysPass",sysPass);
        data.put("proId", proId);
        String clientIp = RequestTools.getIp(request);
        data.put("Client-IP",clientIp);
        ResultEntity entity = getRpcResult("dealList",data);
        if(null == entity.getEntity()){
            ResultEntity entity2 = new ResultEntity();
            entity2.setResult("false");
            entity2.setMessage("没有获取到项目成交信息");
            return entity2;
        }

        List<Map> list = (List<Map>) entity.getEntity();
        for (Map map:list) {
            data.clear();
            data.put("Client-IP",clientIp);
            data.put("sysPass",sysPass);
            data.put("proId", proId);
            data.put("dealId",String.valueOf(map.get("dealId")));
            data.put("proPriceAmount",String.valueOf(map.get("settlePrice")));
            data.put("sellerFeeAmount",String.valueOf(map.get("sellFee")));
            data.put("payType",String.valueOf(map.get("settleType")));
            data.put("sellerName",String.valueOf(map.get("sellUserCname")));
            data.put("sellerEname",String.valueOf(map.get("sellUserEname")));
            data.put("sellerId",String.valueOf(map.get("sellerId")));
            // This second put replaces the deal's settleType with the payType from the request, so
            // the request decides the payout method for every deal.
            data.put("payType",String.valueOf(paramsMap.get("payType")));
            // Only "0" sends userSettleNo. Any other value, including a missing payType that
            // String.valueOf turns into "null", sends the four seller bank fields.
            if("0".equals(String.valueOf(paramsMap.get("payType")))){
                data.put("userSettleNo",String.valueOf(paramsMap.get("userSettleNo")));
            }else{
                data.put("sellBankUserName",String.valueOf(paramsMap.get("sellBankUserName")));
                data.put("sellBankName",String.valueOf(paramsMap.get("sellBankName")));
                data.put("sellBankNo",String.valueOf(paramsMap.get("sellBankNo")));
                data.put("sellBankAdr",String.valueOf(paramsMap.get("sellBankAdr")));
            }
            // As in buildBillIn, only the last deal's result is returned, and no audit flow is
            // started on this side.
            entity = getRpcResult("dealBillOut",data);//执行生成结算单方法
        }
        return entity;
    }

    /**
     * Stamps ownership and default status fields before dealSave. loginUser must be non-null,
     * because its getters are called directly. dealStatus keeps the caller's value unless
     * Validator.getDefaultStr falls back to "10".
     */
    private ResultEntity saveDeal(HttpServletRequest request, LoginUser loginUser, Map<String, Object> paramsMap) {
        paramsMap.put("createUser",loginUser.getUserEname());
        paramsMap.put("operatorUser",loginUser.getUserEname());
        paramsMap.put("orgId",loginUser.getOrgId());
        paramsMap.put("deptId",loginUser.getDeptId());
        paramsMap.put("delStatus","0");
        paramsMap.put("expStatus","0");
        paramsMap.put("dealStatus",Validator.getDefaultStr(String.valueOf(paramsMap.get("dealStatus")),"10"));
        return getRpcResult("dealSave",paramsMap);
    }
    /**
     * createTime and modifyTime come from two separate Now calls, so they can differ if a second
     * boundary passes between them. proStatus keeps the caller's value unless StrUtil.doNull falls
     * back to "0".
     */
    private ResultEntity savePro(HttpServletRequest request,LoginUser loginUser, Map<String, Object> paramsMap) {
    	paramsMap.put("createUser",loginUser.getUserEname());
    	paramsMap.put("createTime",DateUtils.Now.fmt_yyyyMMdd_HHmmss());
    	paramsMap.put("modifyTime",DateUtils.Now.fmt_yyyyMMdd_HHmmss());
        String proStatus = StrUtil.doNull(String.valueOf(paramsMap.get("proStatus")),"0");
        paramsMap.put("proStatus",proStatus);
    	paramsMap.put("expStatus","0");
        System.out.println(StrUtil.doNull(String.valueOf(paramsMap.get("delStatus")),"F"));
        return getRpcResult("proSave",paramsMap);
	}
    /**
     * Only modifyTime is refreshed; the creator and status fields are left as the caller sent
     * them.
     */
    private ResultEntity editPro(HttpServletRequest request,LoginUser loginUser, Map<String, Object> paramsMap) {
    	paramsMap.put("modifyTime",DateUtils.Now.fmt_yyyyMMdd_HHmmss());
        return getRpcResult("proEdit",paramsMap);
	}
    /**
     * Starting a flow always sets proStatus to "10", whatever the request says. Each operator
     * field (ope*) keeps a value the request supplied, otherwise StrUtil.doNull fills it from the
     * logged-in user's id, name, org or dept.
     */
    private ResultEntity proStartFlow(HttpServletRequest request,LoginUser loginUser, Map<String, Object> paramsMap) {
    	paramsMap.put("createUser",loginUser.getUserEname());
    	paramsMap.put("createTime",DateUtils.Now.fmt_yyyyMMdd_HHmmss());
    	paramsMap.put("modifyTime",DateUtils.Now.fmt_yyyyMMdd_HHmmss());
    	paramsMap.put("proStatus","10");
    	paramsMap.put("expStatus","0");
    	paramsMap.put("opeUserId",StrUtil.doNull(String.valueOf(paramsMap.get("opeUserId")),loginUser.getUserId()));
    	paramsMap.put("opeUserName",StrUtil.doNull(String.valueOf(paramsMap.get("opeUserName")),loginUser.getUserCname()));
    	paramsMap.put("opeOrgId",StrUtil.doNull(String.valueOf(paramsMap.get("opeOrgId")),loginUser.getOrgId()));
        paramsMap.put("opeDeptId",StrUtil.doNull(String.valueOf(paramsMap.get("opeDeptId")),loginUser.getDeptId()));
        return getRpcResult("proStartFlow",paramsMap);
	}
    // dymicSql goes to the bean of the requested datasource over "ius", everything else to nytService over "net"
    private ResultEntity getRpcResult(String methodKey,Map<String, Object> params) {
    	// nytService is the default bean; only the dymicSql branch replaces it.
    	String beanId = "nytService";
    	if("dymicSql".equalsIgnoreCase(methodKey)){
    		// The bean is resolved from the request's datasource entry, so a request without it
    		// looks up the text "null".
    		String dataSource = String.valueOf(params.get("datasource"));
    		 beanId = PortalPubFactory.getInstance().getBeanId(dataSource);
    		 return LoadRpcService.service().doServiceClient(beanId,methodKey, params,
                     PortalPubFactory.getInstance().getRpcInfo("ius"));
    	}
    	 return LoadRpcService.service().doServiceClient(beanId,methodKey, params,
                 PortalPubFactory.getInstance().getRpcInfo("net"));
    }



    /**
     * Returns a new map without the "class" key and without any entry whose string form
     * StrUtil.isNull flags. The input map is left untouched, and the "class" key is dropped even
     * when its value is not blank.
     */
    public Map<String,Object> toMapDelNull(Map<String,Object> map){
        Map<String,Object> result = new HashMap<>();
        for(String key:map.keySet()){
            if(!"class".equals(key)){
                if(!StrUtil.isNull(String.valueOf(map.get(key)))){
                    result.put(key,map.get(key));
                }
            }
        }
        return result;
    }
}
