/*
 * Portal plugin registered under "dict" that maps doCode values onto calls to the remote
 * dictService for dictionary categories and items, using the RPC settings held for "dict".
 * Category save and delete turn the reply into a T/F ResultMsg, while category info and list and
 * every item operation return the raw RPC result. All item operations share the single remote
 * method dataItemInfo. Except for listing, they are told apart by the exeType value put into the
 * payload before the call.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnntationBean(name = "dict")
public class DictSystemPluginImpl implements PortalPlugin {
    private Logger log = LoggerFactory.getLogger(DictSystemPluginImpl.class);

    @Override
    public Object doInvoke(HttpServletRequest request, HttpServletResponse response, Map<String, String> params) {
        String doCode = params.get("doCode");
        ResultMsg msg = null;
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.putAll(params);
        PortalPubFactory.getInstance().getLoginUser(request);
        if ("dictCateSave".equals(doCode)) {
        	// Only category save falls through to the final return. Every other matched branch
        	// returns directly, and an unmatched code returns null.
        	msg = dictCateSave(request,paramsMap);
        } else if ("dictCateInfo".equals(doCode)) {
            return dictCateInfo(request, paramsMap);
        } else if ("dictCateList".equals(doCode)) {
            return dictCateList(request, paramsMap);
        } else if ("dictCateDel".equals(doCode)) {
        	return dictCateDel(request, paramsMap);
        } else if ("dictItemList".equals(doCode)) {
                // Listing sets no exeType, so the remote side sees whatever the caller passed
                // under that key, if anything.
                return dictItemInfo(request, paramsMap);
        } else if ("dictItemSave".equals(doCode)) {
            // put overwrites any exeType the client sent, so the doCode alone decides the item
            // operation; the same holds for del, view and initCache below.
            paramsMap.put("exeType", "insert");
            return dictItemInfo(request, paramsMap);
        } else if ("dictItemDel".equals(doCode)) {
            paramsMap.put("exeType", "del");
            return dictItemInfo(request, paramsMap);
        } else if ("dictItemView".equals(doCode)) {
            paramsMap.put("exeType", "view");
            return dictItemInfo(request, paramsMap);
        } else if ("initCache".equals(doCode)) {
            paramsMap.put("exeType", "initCache");
            return dictItemInfo(request, paramsMap);
        }
         
        return msg;
    }

    // 添加编辑
    private ResultMsg dictCateSave(HttpServletRequest request,Map<String, Object> params){
		ResultMsg msg = new ResultMsg("F", "操作失败！");
		ResultEntity entity = LoadRpcService.service().doServiceClient("dictService", "dictSave", params,PortalPubFactory.getInstance().getRpcInfo("dict"));
		// Success needs the string "true" and an entity that ToolsUtil.isEmpty does not treat as
		// empty. A "true" reply with an empty entity is still reported as "F" with the remote
		// message.
		if ("true".equals(entity.getResult())) {
			if(!ToolsUtil.isEmpty(entity.getEntity())){
				msg = new ResultMsg("T", entity.getMessage());
			}else{
				msg = new ResultMsg("F", entity.getMessage());
			}
			
		}else{
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}
    // 信息查询
    private Object dictCateInfo(HttpServletRequest request, Map<String, Object> params){
    	return LoadRpcService.service().doServiceClient("dictService", "dictInfo", params,PortalPubFactory.getInstance().getRpcInfo("dict"));
    }
    
    private Object dictCateList(HttpServletRequest request, Map<String, Object> params){
    	return LoadRpcService.service().doServiceClient("dictService", "dictList", params,PortalPubFactory.getInstance().getRpcInfo("dict"));
    }
    
    private ResultMsg dictCateDel(HttpServletRequest request, Map<String, Object> params){
    	ResultMsg msg = new ResultMsg("F", "操作失败！");
		ResultEntity entity = LoadRpcService.service().doServiceClient("dictService", "dictDel", params,PortalPubFactory.getInstance().getRpcInfo("dict"));
		// Same success rule as dictCateSave; the remote message is carried into whichever
		// ResultMsg is built.
		if ("true".equals(entity.getResult())) {
			if(!ToolsUtil.isEmpty(entity.getEntity())){
				msg = new ResultMsg("T", entity.getMessage());
			}else{
				msg = new ResultMsg("F", entity.getMessage());
			}
		}else if (entity != null) {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
    }
    private Object dictItemInfo(HttpServletRequest request, Map<String, Object> params){
    	// Shared entry point for all item operations; the remote service picks the operation from
    	// exeType.
    	return LoadRpcService.service().doServiceClient("dictService", "dataItemInfo", params,PortalPubFactory.getInstance().getRpcInfo("dict"));
    }
}
