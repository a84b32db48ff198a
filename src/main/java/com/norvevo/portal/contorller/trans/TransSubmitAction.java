package com.norvevo.portal.contorller.trans;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.api.vo.Token;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.DictCoreClient;
import com.norvevo.dict.entity.DataCate;
import com.norvevo.excp.RuturnConfig;
import com.norvevo.excp.RuturnPropertyParam;
import com.norvevo.excp.core.impl.LoadManager;
import com.norvevo.excp.core.impl.imp.ImplExeclPluginsImpl;
import com.norvevo.excp.core.manager.ImportExecl;
import com.norvevo.excp.core.model.ExportVo;
import com.norvevo.excp.core.model.ImportVo;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.impl.AdapterFactory;
import com.norvevo.portal.common.oscache.CacheHelper;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.task.ScheduledExecutor;
import com.norvevo.portal.thread.ExcelImpTask;
import com.norvevo.portal.thread.ExceloutTask;
import com.norvevo.portal.thread.ProExcelImpTask;
import com.norvevo.portal.thread.TemplatesOutTask;
import com.norvevo.portal.thread.WordoutTask;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.NumberUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.websocket.WebsocketClient;
import com.norvevo.workday.Workday;
import com.norvevo.workday.WorkdayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName:TransSubmitAction
 * @Description: <p>交易数据提交处理action</p>
 */
@ResultFullAnntation(name="transSubmitAction",urlPatterns="/trans/submit/*")
public class TransSubmitAction extends SupperAction {
	
	/**
	 * Plugin beans looked up by name in init. Every handler reaches its back end only through one
	 * of these fields, so they must be set by init before the first request is dispatched.
	 */
	private PortalPlugin netPlugin,fusPlugin,orgPlugin,uctPlugin,memberPlugin,auditPlugin,dictPlugin,wcmPlugin;
	
	/**
	 * Fetches each plugin from the BeanFactory singleton by key and casts it to PortalPlugin. If
	 * getBeans returns null for a key, every handler using that field throws a
	 * NullPointerException on its first call.
	 */
	public void init() {
		netPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("net");
		fusPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("fus");
		orgPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("org");
		uctPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("uct");
		memberPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("member");
		auditPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("audit");
		dictPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("dict");
		wcmPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("wcm");
	}
	/**
	 * The logger is named after the runtime class, so a subclass logs under its own name.
	 */
	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public void doInvoke(HttpServletRequest request,
			HttpServletResponse response, String methodType)throws Exception {
		// doCode names the handler method to run. The same parameter usually travels on to the
		// plugin inside getParameterMap's result.
		String doCode = request.getParameter("doCode");
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		// With no login the request goes to the login page and no handler runs, so every handler
		// below may rely on a non-null loginUser.
		if (ToolsUtil.isEmpty(loginUser)) {
			this.gotoLogin(request, response, "");
			return;
		} 
		// 动态sql处理
		doCode = StrUtil.doNull(doCode, "dymicSql");
		// When doCode was absent, the line above made it dymicSql, so a bare request runs the
		// dynamic SQL handler. The superclass doInvoke resolves the method from this class,
		// methodType and doCode; a null result leads to the error page at the end.
		Method method = this.doInvoke(this.getClass(), request,response, methodType,doCode);
		if (null != method) {
			//执行之前对前端传来的token进行比较，看是否一致，不一致直接返回
			boolean flag = this.checkToken(request, method);
			if(!flag){
				log.info("token验证结果="+flag);
				return;
			}
			// Every handler is called reflectively with exactly (request, response, loginUser). An
			// exception thrown inside a handler reaches the caller wrapped in
			// InvocationTargetException.
			Object obj = method.invoke(this, request, response,loginUser);
			
			// An approval record is also saved when auditCode is auditSave and auditsId is
			// non-blank. This is skipped when the handler itself was auditSave, so one request
			// never saves twice. The return value of that extra auditSave call is discarded.
			String auditCode = request.getParameter("auditCode");			
			// 此处开始调用一下审批请求处理
			if(!"auditSave".equals(doCode)&&Validator.isNotNull(auditCode)&&"auditSave".equals(auditCode)&&StrUtil.isNotNull(request.getParameter("auditsId"))) {
				this.auditSave(request, response, loginUser);
			}
			// A handler that returns nothing, such as the void preViewAritce, gets no JSON written
			// here; its response is whatever the handler produced itself.
			if (!ToolsUtil.isEmpty(obj)) {
				
				//流程判断
				//doCode=flowCode
				//判断结果为成功T
				String flowCode = request.getParameter("flowCode");
				// Defaults used when the result type carries no flag or id. A ResultMsg or
				// ResultEntity result always leaves id as an empty string.
				String resultFlag="F";
				String id="";
				// Only a HashMap result supplies an id. For example, dealSave returning {flag:T,
				// id:42} gives resultFlag "T" and id "42". A map without an id yields the text
				// "null", because String.valueOf is used.
				if (obj instanceof HashMap) {
					Map rMap = (Map) obj;
					resultFlag = String.valueOf(rMap.get("flag"));
					id=String.valueOf(rMap.get("id"));
				}else if (obj instanceof ResultMsg) {
					ResultMsg resultMsg = (ResultMsg)obj;
					resultFlag = resultMsg.getFlag();
				}else{
					// Any result that is neither a HashMap nor a ResultMsg is cast to
					// ResultEntity. An object of another type throws ClassCastException here.
					ResultEntity resultEntity = (ResultEntity)obj;
					resultFlag = Validator.isEmpty(resultEntity.getEntity())?"F":"T";
				}
				Map<String,String> params=new HashMap<String,String>();
				params.put("id", id);
				log.info("本次业务处理结果resultFlag="+resultFlag); 
				// The follow-up flow handler runs only when flowCode is non-blank and the main
				// handler reported exactly "T".
				if (StrUtil.isNotNull(flowCode)&&"T".equals(resultFlag)) {
					//需要调用流程后续处理判断
					log.info("开始调用工作流flowCode="+flowCode);
					// The flow method is resolved the same way as the main handler, using flowCode
					// in place of doCode.
					Method methodFlow = this.doInvoke(this.getClass(), request,response, methodType,flowCode);
					if(null != methodFlow) {
						//执行
						Object objTemp = methodFlow.invoke(this, request, response,loginUser,params);
						if(!ToolsUtil.isEmpty(objTemp)){
							log.info("流程处理完成！");
						}
					}
				}
				// The JSON written is always the main handler's result, never the flow handler's
				// return value. The callback parameter is passed to outputJson unchanged.
				JSONObject json = JSONObject.fromObject( obj );
				this.outputJson(json.toString(), response,request.getParameter("callback"));
			}
		} else {
			this.gotoErrorPage(request, response, "请求方式有误或请求地址未定义");
		}
		
	}
	
	/**
	 * @Description:重大事项报名调用接口
	*/
	@RequestMapping(value = "baoMing", method = "post")
	@Token(remove=true)
	protected ResultMsg baoMing(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		// Starts as a failure with a generic message and is replaced on either branch below.
		ResultMsg msg = new ResultMsg("F","操作失败");
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// Success needs a non-null entity with a non-empty payload. Otherwise the plugin's own
		// message becomes the failure text.
		if(null!=entity&&!Validator.isEmpty(entity.getEntity())){
			msg = new ResultMsg("T","提交成功");
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		
		return msg;
	}

	/**
	 * @Description:成员编辑处理
	*/
	@RequestMapping(value = "memberSave", method = "post")
	@Token(remove=true)
	protected ResultMsg memberSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		// The member plugin's reply is cast to ResultMsg and returned unchanged. memberDel makes
		// the identical call, so the two differ only in the request parameters they forward.
		msg = (ResultMsg)memberPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:成员删除处理
	*/
	@RequestMapping(value = "memberDel", method = "post")
	@Token(remove=true)
	protected ResultMsg memberDel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		msg = (ResultMsg)memberPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:组织机构编辑处理
	*/
	@RequestMapping(value = "orgSave", method = "post")
	@Token(remove=true)
	protected ResultMsg OrgSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		// Like memberSave but sent to the org plugin. orgDel, deptSave, deptDel and roleSave
		// repeat this same pass-through call.
		msg = (ResultMsg)orgPlugin.doInvoke(request, response, params);
		return msg;
	} 
	
	/**
	 * @Description:项目资金账户检测
	*/
	@RequestMapping(value = "F002", method = "post")
	protected Object F002(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)fusPlugin.doInvoke(request, response, params);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		// Preset to failure with a communication-failure message. It stays that way whenever the
		// plugin's result is not "true".
		resultMap.put("flag", "F");
		resultMap.put("msg","钱包检测通信失败");
		if ("true".equals(entity.getResult())) {
			// The wallet check counts as passed only for a non-null payload whose text is not
			// "false". On success the session gets fundsLogin=T and fundsUser set to that payload,
			// for later requests in the same session to read.
			if(null!=entity.getEntity()&&!"false".equals(entity.getEntity().toString())){
				resultMap.put("flag", "T");
				resultMap.put("msg",entity.getMessage());
				request.getSession().setAttribute("fundsLogin","T");
				request.getSession().setAttribute("fundsUser",entity.getEntity());
			}else{
				resultMap.put("msg",entity.getMessage());
			}
		}
		
		return resultMap;
	}
	
	
	/**
	 * @Description:标的款项拨发至借款人
	*/
	@RequestMapping(value = "F005", method = "post")
	protected Object F005(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)fusPlugin.doInvoke(request, response, params);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("flag", "F");
		resultMap.put("msg","操作失败");
		// Success depends only on the payload's text being "true"; getResult is not consulted
		// here.
		if ("true".equals(String.valueOf(entity.getEntity()))) {
			resultMap.put("flag", "T");
			resultMap.put("msg","操作成功");
		}else if(entity.getMessage().indexOf("F005")>-1){
			resultMap.put("msg","可操作余额不足");
		}
		
		return resultMap;
	}
	
	
	/**
	 * @Description:资金账号登录口令校验
	*/
	@RequestMapping(value = "F008", method = "post")
	protected Object F008(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)fusPlugin.doInvoke(request, response, params);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("flag", "F");
		resultMap.put("msg","登录口令校验失败");
		if("true".equals(entity.getResult())){
			log.info("资金账号登录口令校验结果："+entity.getMessage());
			// Login needs all three: result "true", a payload whose text is not "false", and a
			// message containing "F000". Only then are the same session keys as in F002 set.
			if(!"false".equals(entity.getEntity().toString())&&entity.getMessage().indexOf("F000")>-1){
				request.getSession().setAttribute("fundsLogin","T");
				request.getSession().setAttribute("fundsUser",entity.getEntity());
				resultMap.put("flag", "T");
				resultMap.put("msg","钱包登录成功");
			}
		}
		return resultMap;
	}
	
	/**
	 * @Description:钱包检测
	*/
	@RequestMapping(value = "F010", method = "post")
	protected Object F010(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)fusPlugin.doInvoke(request, response, params);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("flag","F");
		resultMap.put("msg","钱包检测通信失败");
		if("true".equals(entity.getResult())){
			// Same test as F002, but nothing is written to the session. F010 only reports the
			// check.
			if(null!=entity.getEntity()&&!"false".equals(entity.getEntity().toString())){
				resultMap.put("flag","T");
				resultMap.put("msg",entity.getMessage());
			}else{
				resultMap.put("msg",entity.getMessage());
			}
		}
		return resultMap;
	}
	
	
	/**
	 * @Description:组织机构删除处理
	*/
	@RequestMapping(value = "orgDel", method = "post")
	protected ResultMsg orgDel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		msg = (ResultMsg)orgPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:项目编辑处理
	*/
	@RequestMapping(value = "proSave", method = "post")
	protected Object proSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,Object> result = new HashMap<String, Object>();
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// An empty payload fails with the plugin's message. Otherwise the payload must be a Map
		// whose flag entry decides success.
		if(Validator.isEmpty(entity.getEntity())){
			result.put("flag", "F");
			result.put("msg", entity.getMessage());
		}else{
			Map map=(Map)entity.getEntity();
			String flag=StrUtil.doNull(String.valueOf(map.get("flag")), "F");
			result.put("flag",flag);
			result.put("msg", entity.getMessage());
			// The flag is compared without regard to case, so "t" also counts. proId and infoId
			// are returned only on success.
			if("T".equalsIgnoreCase(flag)){
				result.put("proId", StrUtil.doNull(String.valueOf(map.get("proId")), ""));
				result.put("infoId", StrUtil.doNull(String.valueOf(map.get("infoId")), ""));
			}
		}
		return result;
	}
	
	/**
	 * @Description:项目修改处理
	*/
	@RequestMapping(value = "proEdit", method = "post")
	@Token(remove=true)
	protected Object proEdit(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,Object> result = new HashMap<String, Object>();
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// Success requires the payload's text to be exactly "true". Any other non-null payload is
		// reported as failure.
		if(null!=entity.getEntity()&&"true".equals(String.valueOf(entity.getEntity()))){
			result.put("flag", "T");
			result.put("msg", "操作成功");
		}else{
			result.put("flag", "F");
			result.put("msg", entity.getMessage());
		}
		return result;
	}
	
	
	/**
	 * @Description:项目启动工作流
	*/
	@RequestMapping(value = "proStartFlow", method = "post")
	@Token(remove=true)
	protected Object proStartFlow(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,Object> result = new HashMap<String, Object>();
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(Validator.isEmpty(entity.getEntity())){
			result.put("flag", "F");
			result.put("msg", entity.getMessage());
		}else{
			Map map=(Map)entity.getEntity();
			String flag=StrUtil.doNull(String.valueOf(map.get("flag")), "F");
			// Unlike proSave, the comparison here is case-sensitive, so only an upper-case "T"
			// starts the flow.
			if("T".equals(flag)){
				
				result.put("flag",flag);
				result.put("msg", entity.getMessage());
				result.put("proId", StrUtil.doNull(String.valueOf(map.get("proId")), ""));
				// After the result is filled, the plugin's own map gets an id equal to proId.
				// initAudit then uses that id as the fallback for pid and proId when the request
				// has none.
				result.put("infoId", StrUtil.doNull(String.valueOf(map.get("infoId")), ""));
				//流程启动处理
				map.put("id",StrUtil.doNull(String.valueOf(map.get("proId")), ""));
				//创建审查初始化数据
				initAudit(request, response, loginUser, params, map);
			}else{
				result.put("flag", "F");
				result.put("msg", entity.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * @Description:字典分类删除
	*/
	@RequestMapping(value = "dictCateDel", method = "post")
	protected ResultMsg dictCateDel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		msg = (ResultMsg)dictPlugin.doInvoke(request, response, params);
		// After a successful delete, the category list file for sysEname is rebuilt; a missing
		// sysEname becomes "default".
		if("T".equals(msg.getFlag())){	
			Map<String,String> searchMap = new HashMap<String, String>();
			searchMap.put("sysEname",StrUtil.doNull(params.get("sysEname"),"default"));
			this.createDictCateListDataFile(request, response, searchMap);
			
		}
		return msg;
	}
	
	/**
	 * @Description:字典节点删除
	*/
	@RequestMapping(value = "dictItemDel", method = "post")
	protected ResultMsg dictItemDel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)dictPlugin.doInvoke(request, response, params);
		// msg stays null when the payload is empty, so the dispatcher gets no result to write.
		if(!ToolsUtil.isEmpty(entity.getEntity())){	
			// On a "true" payload, the select data file for the category named by cateEname in the
			// request parameters is regenerated.
			if("true".equals(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T","删除成功");
				//生成静态selectjson文件
				this.createDictSelectDataFile(params);
			}else{
				msg = new ResultMsg("F",entity.getMessage());
			}
		}
		return msg;
	}
	
	/**
	 * @Description:字典分类编辑
	*/
	@RequestMapping(value = "dictCateSave", method = "post")
	@Token(remove=true)
	protected ResultMsg dictCateSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		msg = (ResultMsg)dictPlugin.doInvoke(request, response, params);
		// Same refresh as in dictCateDel: a successful save rewrites the category list file for
		// the requested system.
		if("T".equals(msg.getFlag())){	
			Map<String,String> searchMap = new HashMap<String, String>();
			searchMap.put("sysEname",StrUtil.doNull(params.get("sysEname"),"default"));
			this.createDictCateListDataFile(request, response, searchMap);
			
		}
		return msg;
	} 
	
	/**
	 * @Description:字典节点编辑
	*/
	@RequestMapping(value = "dictItemSave", method = "post")
	protected ResultMsg dictItemSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)dictPlugin.doInvoke(request, response, params);
		if(!ToolsUtil.isEmpty(entity.getEntity())){
			// Same rule as in dictItemDel. Only a "true" payload counts, and it triggers the
			// select-file rebuild.
			if("true".equals(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T","保存成功");
				//生成静态selectjson文件
				this.createDictSelectDataFile(params);
			}else{
				msg = new ResultMsg("F",entity.getMessage());
			}
		}
		return msg;
	}
	
	
	/**
	 * @Description:品牌发布项目修改处理
	*/
	@RequestMapping(value = "regBrandPro", method = "post")
	@Token(remove=true)
	protected ResultMsg regBrandPro(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// Any non-null payload counts as success, whatever its value. The plugin's message is
		// returned in both cases.
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	} 
	
	/**
	 * @Description:品牌项目融资修改处理
	*/
	@RequestMapping(value = "pickBrandPro", method = "post")
	protected ResultMsg pickBrandPro(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			String flag=String.valueOf(entity.getEntity());
			// A payload of "H" is passed through as its own flag, beside T and F, so the page can
			// tell that third outcome apart.
			if("H".equals(flag)){
				msg = new ResultMsg("H",entity.getMessage());
			}else{
				msg = new ResultMsg("T",entity.getMessage());
			}
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * @Description:用户账户编辑处理
	*/
	@RequestMapping(value = "userSave", method = "post")
	@Token(remove=true)
	protected ResultMsg userSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// Same non-null rule as regBrandPro. userEdit, applyEdit, sendInvoice, bailOut and billIn
		// below repeat it unchanged.
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * @Description:用户账户关联邮箱处理
	*/
	@RequestMapping(value = "userEdit", method = "post")
	@Token(remove=true)
	protected ResultMsg userEdit(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * @Description:债权人申请处理
	*/
	@RequestMapping(value = "applyEdit", method = "post")
	protected ResultMsg applyEdit(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * @Description:电子发票创建处理
	*/
	@RequestMapping(value = "sendInvoice", method = "post")
	protected ResultMsg sendInvoice(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * @Description:保证金账户明细保存
	*/
	@RequestMapping(value = "bailOut", method = "post")
	@Token(remove=true)
	protected ResultMsg bailOut(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * @Description:充值提现业务处理
	*/
	@RequestMapping(value = "billIn", method = "post")
	@Token(remove=true)
	protected ResultMsg billIn(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	
	/**
	 * @Description:充值提现业务处理完成确认
	*/
	@RequestMapping(value = "billOut", method = "post")
	protected ResultMsg billOut(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// Stricter than billIn: the payload must read "true", ignoring case.
		if(null!=entity.getEntity()&&"true".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	
	/**
	 * @Description:供应链采购支付与本平台支付方式对接
	*/
	@RequestMapping(value = "billPay", method = "post")
	@Token(remove=true)
	protected ResultMsg billPay(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		//用户登录状态检测
				ResultMsg msg = new ResultMsg("F","通信失败");
				Map<String,String> params = this.getParameterMap(request);
				// Manager accounts skip every wallet check. The request goes straight to the net
				// plugin, marked with ifManager.
				if("manager".equals(loginUser.getUserType())){
					params.put("ifManager", "manager");
					ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
					if(null!=entity.getEntity()){
						msg = new ResultMsg("T","支付成功");
					}else{
						msg = new ResultMsg("F",entity.getMessage());
					}
					return msg;
				}else{
					
					// A separate parameter map is built for the funds plugin, so overwriting its
					// doCode never changes the params later sent to the net plugin.
					Map<String,String> fusMap = this.getParameterMap(request);
					// F001 fetches the caller's wallet record. The codes F00 to F04 returned below
					// tell the page which stage failed.
					fusMap.put("doCode", "F001");
					ResultEntity entity = (ResultEntity)fusPlugin.doInvoke(request, response, fusMap);
					if(!"true".equals(entity.getResult())){
						return new ResultMsg("F00","通信失败");
					}
					if (entity.getEntity() == null) {
		            	return new ResultMsg("F01","您还未开通钱包，请先开通钱包！");
		            }
					
					//资金账户
					String pass = String.valueOf(params.get("payPas"));
					// payPas is read through String.valueOf, so a missing parameter arrives as the
					// text "null", not as null.
					if (StrUtil.isNull(pass)) {
						return new ResultMsg("F01","资金账户口令不能为空！");
					}
		            JSONObject fusJson = (JSONObject) entity.getEntity();
					
					try {
						// The entered password is hashed with MD5, a fixed suffix is appended, and
						// the result is hashed again; this is compared with the stored passWord. A
						// NoSuchAlgorithmException is only printed, and the flow then goes on to
						// the balance query.
						if (!MD5Utils.crypt(MD5Utils.crypt(pass) + "SALT_PLACEHOLDER").equals(fusJson.getString("passWord"))) {
							return new ResultMsg("F02","资金账户口令有误，请重新输入！");
			            }
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					//账户所属
		            String fundsAccount = fusJson.getString("userName");
		            
		            //查询余额
		            fusMap.put("doCode", "F004");
		            // fusMap is reused with doCode switched to F004 to query the balance.
		            // Rejection happens only when the payload reads exactly "false".
		            entity = (ResultEntity)fusPlugin.doInvoke(request, response, fusMap);
		            if(null!=entity.getEntity()&&"false".equals(entity.getEntity().toString())){
		            	return new ResultMsg("F03","余额查询失败，请联系管理员！");
		            }
					Map<String,Object> funsBalMap=(Map<String,Object>)entity.getEntity();
		            // Assumes the payload is a Map with an m1 entry that parses as a long. m1 is
		            // compared directly with billAmount.
		            long m1= Long.parseLong(funsBalMap.get("m1").toString());
		   
					// Converts the amount to cents by multiplying by 100 and rounding, with 0d
					// passed as the fallback. For example, "10.50" gives 1050, so an m1 of 1000 is
					// rejected with F04.
					long billAmount = Math.round(NumberUtils.getDouble(params.get("billAmount"), 0d, true) * 100);//转换为分
		            if(m1<billAmount){
		            	return new ResultMsg("F04","您当前有效资金不足，请及时充值！");
		            }
		            
					//业务处理
		            params.put("payAcountNo", fundsAccount);
					// Reached only after the wallet, password and balance checks pass. The
					// wallet's userName is sent as payAcountNo.
					entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
					if(null!=entity.getEntity()){
						msg = new ResultMsg("T","支付成功，请等待交易所确认！");
					}else{
						msg = new ResultMsg("F",entity.getMessage());
					}
					return msg;
				}
	}
	
	
	/**
	 * @Description:供应链采购支付与本平台支付方式对接(线下单独出金)
	*/
	@RequestMapping(value = "billPayBelow", method = "post")
	@Token(remove=true)
	protected ResultMsg billPayBelow(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		//用户登录状态检测
		ResultMsg msg = new ResultMsg("F","通信失败");
		Map<String,String> params = this.getParameterMap(request);
		// Same manager shortcut as billPay.
		if("manager".equals(loginUser.getUserType())){
			params.put("ifManager", "manager");
			ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
			if(null!=entity.getEntity()){
				msg = new ResultMsg("T","支付成功");
			}else{
				msg = new ResultMsg("F",entity.getMessage());
			}
			return msg;
		}else{
			
			Map<String,String> fusMap = this.getParameterMap(request);
			fusMap.put("doCode", "F001");
			ResultEntity entity = (ResultEntity)fusPlugin.doInvoke(request, response, fusMap);
			if(!"true".equals(entity.getResult())){
				return new ResultMsg("F00","通信失败");
			}
			if (entity.getEntity() == null) {
            	return new ResultMsg("F01","您还未开通钱包，请先开通钱包！");
            }
			
			
			 // The offline variant checks only that a wallet exists. It skips the password and
			 // balance checks before attaching the wallet's userName.
			 JSONObject fusJson = (JSONObject) entity.getEntity();
				//账户所属
	            String fundsAccount = fusJson.getString("userName");
				//业务处理
	            params.put("payAcountNo", fundsAccount);
				entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
				if(null!=entity.getEntity()){
					msg = new ResultMsg("T","支付成功，请等待交易所确认！");
				}else{
					msg = new ResultMsg("F",entity.getMessage());
				}
				return msg;
			}
	}
	
	/**
	 * @Description:F006-分账
	*/
	@RequestMapping(value = "dealSave", method = "post")
	@Token(remove=true)
	protected Object dealSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("flag", "F");
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			result.put("flag", "T");
			result.put("msg", entity.getMessage());
			// The payload's text becomes id. Because the result is a HashMap, the dispatcher
			// passes this id on to any flow handler named by flowCode.
			result.put("id",String.valueOf(entity.getEntity()));
		}else{
			result.put("flag", "F");
			result.put("msg", entity.getMessage());
		}
		
		return result;
	}
	
	/**
	 * @Description:共用审批处理接口
	 * @return
	*/
	@RequestMapping(value = "auditSave", method = "post")
	@Token(remove=true)
	protected ResultEntity auditSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultEntity resultEntity = null;
		Map<String,String> params = this.getParameterMap(request);
		// The approver is always the logged-in user, whatever the request sent.
		params.put("checkUser", loginUser.getUserEname());//项目审查
		String doCode=params.get("doCode");
		// Any doCode not starting with "audit" is replaced by auditSave. So when the dispatcher
		// calls this after another handler, such as proEdit, the audit plugin still receives a
		// save request.
		if(!doCode.startsWith("audit")){
			params.put("doCode", "auditSave");
		}
		resultEntity= (ResultEntity)auditPlugin.doInvoke(request, response, params);
		return resultEntity;
	}

	/**
	 * @Description:方法功能简述:初始化审查插件支持
	 * @param request
	 * @param response
	 * @param loginUser
	 * @param params
	 * @param map
	 * @return void
	*/
	private void initAudit(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser, Map<String,String> params, Map map) {
		
		Map<String,String> maps=new HashMap<String,String>();
		// pid and proId come from the request when present, otherwise from the id the caller put
		// in map. proStartFlow sets that id to proId.
		maps.put("pid", StrUtil.doNull(String.valueOf(params.get("pid")), String.valueOf(map.get("id"))));
		maps.put("proId", StrUtil.doNull(String.valueOf(params.get("proId")), String.valueOf(map.get("id"))));
		maps.put("doCode", "auditSave");
		String tableName = params.get("tableName");
		String colName = params.get("colName");
		// Approval data is initialised only when both tableName and colName are present; without
		// them this method does nothing.
		if (Validator.isNotNull(tableName) && Validator.isNotNull(colName)) {	
			maps.put("tableName", tableName);
			maps.put("colName", params.get("colName"));
			maps.put("taskName", params.get("taskName"));
			maps.put("checkUser", loginUser.getUserEname());
			// methodKey=init asks the audit plugin to create the starting records rather than
			// record a decision.
			maps.put("methodKey", "init");//初始化处理
			// auditType falls back to the auditId in the plugin's reply map when the request has
			// none.
			maps.put("auditType", Validator.getDefaultStr(params.get("auditType"), String.valueOf(map.get("auditId"))));
			maps.put("sysPass", ConfigUtil.getInstance().interfacePass());
			// The audit plugin's reply is ignored, so a failed initialisation does not change the
			// result proStartFlow returns.
			auditPlugin.doInvoke(request, response, maps);
		}
	} 
	
	
	//以下是WCM流程调用接口
	
	/**
	 * @Description:频道信息处理
	*/
	@RequestMapping(value = "saveChannel", method = "post")
	@Token(remove=true)
	protected ResultMsg saveChannel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		// creatorId is always the logged-in user's English name, overriding any value in the
		// request.
		params.put("creatorId", loginUser.getUserEname());
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:文章信息处理到具体频道
	*/
	@RequestMapping(value = "saveArtice", method = "post")
	protected ResultMsg saveArtice(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		params.put("creatorId", loginUser.getUserEname());
		String sysName=request.getParameter("sysName");
		// The WCM datasource is the sysName parameter, defaulting to "cms". The other article and
		// channel handlers below set it the same way.
		sysName= Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:文章删除处理
	*/
	@RequestMapping(value = "delArtice", method = "post")
	protected ResultMsg delArtice(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		String sysName=request.getParameter("sysName");
		sysName= Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	
	
	/**
	 * @Description:频道删除处理
	*/
	@RequestMapping(value = "dealChannel", method = "post")
	protected ResultMsg dealChannel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		String sysName=request.getParameter("sysName");
		sysName= Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:文章发布处理
	*/
	@RequestMapping(value = "publishArtice", method = "post")
	protected ResultMsg publishArtice(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		String sysName=request.getParameter("sysName");
		sysName= Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:文章取消发布处理
	*/
	@RequestMapping(value = "unpublishArtice", method = "post")
	protected ResultMsg unpublishArtice(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		String sysName=request.getParameter("sysName");
		sysName= Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:文章批量推送到频道处理
	*/
	@RequestMapping(value = "pushArticeToChannel", method = "post")
	protected ResultMsg pushArticeToChannel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map params = this.getParameterMap(request);
		request.getParameterValues("");
		log.info("pushArticeToChannel.params->"+params.toString());
		// status is forced to "0" for every pushed article, whatever the request carried.
		params.put("status","0");
		String sysName=request.getParameter("sysName");
		sysName= Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:后台预览文章内容
	*/
	@RequestMapping(value = "preViewAritce", method = "post")
	protected void preViewAritce(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException, ServletException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		String sysName=request.getParameter("sysName");
		sysName= Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		msg = (ResultMsg)wcmPlugin.doInvoke(request, response, params);
		// Forwards to the preview page with the plugin's message as infoStr only on success. The
		// method returns nothing, so on failure the response gets no body from this handler or the
		// dispatcher.
		if("T".equals(msg.getFlag())){
			request.setAttribute("infoStr", msg.getMsg());
			request.getRequestDispatcher("/WEB-INF/pages/wcm/viewAricte.jsp").forward(request, response);
		}
	}
	
	
	/**
	 * 	保存-修改凭证
	 * @param request
	 * @param response
	 * @param loginUser
	 * @throws IOException
	*/
	@RequestMapping(value = "saveCred", method = "post")
	protected ResultMsg saveCred(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		// The failure message is kept unless the payload is non-null; there is no else branch.
		ResultMsg msg = new ResultMsg("F","生成凭证失败");				
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * 	删除凭证
	 * @param request
	 * @param response
	 * @param loginUser
	 * @return
	 * @throws IOException
	*/
	@RequestMapping(value = "delCred", method = "post")
	@Token(remove=true)
	protected ResultMsg delCred(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// The flag is T or F from whether the payload is null. The message always comes from the
		// plugin.
		msg = new ResultMsg(null!=entity.getEntity()?"T":"F",entity.getMessage());
		return msg;
	}
	
	/**
	 * 	编辑单据状态
	 * @param request
	 * @param response
	 * @param loginUser
	 * @return
	 * @throws IOException
	*/
	@RequestMapping(value = "editBillStatus", method = "post")
	protected ResultMsg editBillStatus(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = new ResultMsg("F","正在处理");
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		// Same non-null rule as saveCred, but the plugin's message replaces the placeholder on
		// both branches. billCashier and editBillInOut follow this same pattern.
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * 	编辑单据-出纳
	 * @param request
	 * @param response
	 * @param loginUser
	 * @return
	 * @throws IOException
	*/
	@RequestMapping(value = "billCashier", method = "post")
	@Token(remove=true)
	protected ResultMsg billCashier(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = new ResultMsg("F","正在处理");
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	/**
	 * @Description:动态sql处理
	*/
	@RequestMapping(value = "dymicSql", method = "post")
	protected Object dymicSql(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		//内容过滤注入方法参数：setReqParam,createInfo
		Map<String,String> params = this.getParameterMap(request);
		// doCode and resultType are forced, so the plugin always receives a dynamic SQL request
		// even if the request named something else.
		params.put("doCode", "dymicSql");
		params.put("resultType", "processSql");
		Map<String,Object> result = new HashMap<String,Object>();
		// The login name is added before the adapter hooks run, so they can see it.
		params.put("loginUser_userEname", loginUser.getUserEname());
		// The adapter runs the named hooks setReqParam and createInfo over the params, and the map
		// it returns replaces params for the rest of the method.
		params=AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo", params, request, response);
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
		// The hooks report problems through execptionMsg. A non-blank value stops the method
		// before the plugin is called.
		if (StrUtil.isNotNull(execptionMsg)) {
			ResultMsg msg = new ResultMsg("F", execptionMsg);
			return msg;
		}
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		result.put("flag",String.valueOf(entity.getResult()));
		// The flag normally mirrors getResult. A String payload of exactly "T" or "F" overrides
		// it; for example, result "true" with payload "F" gives flag F.
		if((entity.getEntity() instanceof String)&&("F".equals(String.valueOf(entity.getEntity()))||"T".equals(String.valueOf(entity.getEntity())))){
			result.put("flag",entity.getEntity());
		}
		result.put("msg",String.valueOf(entity.getMessage()));
		// ids carries the raw payload, whatever its type.
		result.put("ids", entity.getEntity());
		return result;
	}
	
	
	/**
	 * @Description:动态sql测试处理
	*/
	@RequestMapping(value = "testDymicSql", method = "get")
	protected Object testDymicSql(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		//内容过滤注入方法参数：setReqParam,createInfo
		Map<String,String> params = this.getParameterMap(request);
		// The GET test variant keeps the request's own doCode and lacks the T/F payload override
		// that dymicSql applies.
		params.put("resultType", "processSql");
		Map<String,Object> result = new HashMap<String,Object>();
		params.put("loginUser_userEname", loginUser.getUserEname());
		params=AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo", params, request, response);
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
		if (StrUtil.isNotNull(execptionMsg)) {
			ResultMsg msg = new ResultMsg("F", execptionMsg);
			return msg;
		}
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		result.put("flag",String.valueOf(entity.getResult()));
		result.put("msg",String.valueOf(entity.getMessage()));
		result.put("ids", entity.getEntity());
		return result;
	}
	
	/**
	 * 	编辑出入纳
	 * @param request
	 * @param response
	 * @param loginUser
	 * @return
	 * @throws IOException
	*/
	@RequestMapping(value = "editBillInOut", method = "post")
	protected ResultMsg editBillInOut(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = new ResultMsg("F","正在处理");
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)netPlugin.doInvoke(request, response, params);
		if(null!=entity.getEntity()){
			msg = new ResultMsg("T",entity.getMessage());
		}else{
			msg = new ResultMsg("F",entity.getMessage());
		}
		return msg;
	}
	
	
	
	
	/**
	 * @Description:部门设置保存
	*/
	@RequestMapping(value = "deptSave", method = "post")
	protected ResultMsg deptSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		msg = (ResultMsg)orgPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:部门设置删除
	*/
	@RequestMapping(value = "deptDel", method = "post")
	protected ResultMsg deptDel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		msg = (ResultMsg)orgPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:角色设置保存
	*/
	@RequestMapping(value = "roleSave", method = "post")
	protected ResultMsg roleSave(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		msg = (ResultMsg)orgPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:角色基本信息删除
	*/
	@RequestMapping(value = "roleDel", method = "post")
	protected ResultMsg roleDel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = new ResultMsg("F","删除操作失败");
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)orgPlugin.doInvoke(request, response, params);
		// Success only when the payload's text is "T". A null payload yields "null" from
		// String.valueOf, which fails the comparison.
		if("T".equals(StrUtil.doNull(String.valueOf(entity.getEntity()), "F"))){
			msg = new ResultMsg("T","删除操作成功"); 
		}
		return msg; 
	}
	
	/**
	 * @Description:动作数据保存
	*/
	@RequestMapping(value = "saveAct", method = "post")
	@Token(remove=true)
	protected ResultMsg saveAct(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		params.put("doCode", "saveAct");
		msg = (ResultMsg)uctPlugin.doInvoke(request, response, params);
		return msg;
	}
	
	/**
	 * @Description:动作数据删除
	*/
	@RequestMapping(value = "delAct", method = "post")
	protected ResultMsg delAct(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		// The preset message is always overwritten by the plugin's reply.
		ResultMsg msg = new ResultMsg("T","删除操作失败");
		Map<String,String> params = this.getParameterMap(request);
		params.put("doCode", "delAct");
		msg = (ResultMsg)uctPlugin.doInvoke(request, response, params);
		return msg; 
	}
	
	/**
	 * @Description:系统参数数据保存
	*/
	@RequestMapping(value = "saveSys", method = "post")
	protected ResultMsg saveSys(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		params.put("doCode", "saveSys");
		ResultEntity entity = (ResultEntity)orgPlugin.doInvoke(request, response, params);
		if(Validator.isEmpty(entity.getEntity())){
			msg = new ResultMsg("F",entity.getMessage());
		}else{
			// On success the message field carries the payload's text rather than the plugin's
			// message. logExecute below does the same using the uct plugin.
			msg = new ResultMsg("T",String.valueOf(entity.getEntity()));
		}
		return msg;
	}
	
	/**
	 * @Description:用户相应操作记录
	*/
	@RequestMapping(value = "logExecute", method = "post")
	protected ResultMsg logExecute(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		
		ResultMsg msg = null;
		Map<String,String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity)uctPlugin.doInvoke(request, response, params);
		if(Validator.isEmpty(entity.getEntity())){
			msg = new ResultMsg("F",entity.getMessage());
		}else{
			msg = new ResultMsg("T",String.valueOf(entity.getEntity()));
		}
		return msg;
	}
	
	/**
	 * 
	 * Excel导入：根据页面与表单配置解析上传的Excel并导入数据
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	*/
	@RequestMapping(value = "impexcel", method = "post")
	protected ResultMsg impExecl(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		ResultMsg msg = new ResultMsg("F","操作失败");
		Map<String, String> params = new HashMap<String, String>();
		String pageName = request.getParameter("pageName");
		String formName = request.getParameter("formName");
		String sysName = StrUtil.doNull(request.getParameter("sysName"),"");
		// The name of the request parameter holding the file URL comes from config.properties, key
		// excel_file_path_name.
		String filePathName = ConfigUtil.getInstance().getLocalByKey("config.properties", "excel_file_path_name");
		String excelFile = request.getParameter(filePathName);

		params.put("pageName",pageName);
		params.put("formName", formName);
		params.put("excelFile", excelFile);
		// Missing parameters return flag T with a diagnostic message, not F, so the page must read
		// the message to notice.
		if (StrUtil.isNull(excelFile)) {
			msg = new ResultMsg("T","未检测到相应的参数设置，代码号：【excelFile="+excelFile+"】");
			return msg;
		}
		// 判断是否做过配置,获取配置缓存
		if (StrUtil.isNull(formName) || StrUtil.isNull(pageName)) {
			msg = new ResultMsg("T","未检测到相应的参数设置，代码号：【" + pageName + ":" + formName + "】");
			return msg;
		}
		// The form and page must have a cached import configuration, keyed formName_pageName,
		// before any file is touched.
		if (null == CacheHelper.getInstance().getIusParamCache(formName + "_" + pageName)) {
			msg = new ResultMsg("T","未检测到相应的参数设置，代码号：【" + pageName + ":" + formName + "】");
			return msg;
		}
		try {
			long startTime = System.currentTimeMillis();
			String modelName = request.getParameter("modelName");//导入类型
			String DOWNLOAD_URL = ConfigUtil.getInstance().getLocalByKey("config.properties", "DOWNLOAD_URL");
			String UPLOAD_DIRECTORY = ConfigUtil.getInstance().getLocalByKey("config.properties", "UPLOAD_DIRECTORY");
			String filePath = excelFile.replace(DOWNLOAD_URL, UPLOAD_DIRECTORY);
			// The resolved path must lie inside UPLOAD_DIRECTORY, so input like "../" in the URL
			// cannot reach files elsewhere.
			if(!isInsideFolder(UPLOAD_DIRECTORY, filePath)){
				msg = new ResultMsg("F","文件路径不合法");
				return msg;
			}
			long startTime2 = System.currentTimeMillis();
			ImportVo vo = new ImportVo();
			vo.setFilePath(filePath);//文件路径
			vo.setModelName(modelName);
			params.put("modelName",modelName);//设置模板名称
			// Builds the text-to-code lookup used to convert dictionary columns. null means a
			// dictionary file could not be read, and the import stops.
			Map map = getDictMap(params);
			if(map == null){
				sendSocketMessage("数据字典文件读取出错！",sysName);
				msg = new ResultMsg("F","数据字典文件读取出错！");
				return msg;
			}
			vo.setParams("valueMap",map);
			// Progress notices go to the websocket channel named by sysName, so the page can show
			// each stage.
			sendSocketMessage("正在解析Excel，请稍后。。。",sysName);
			ImportExecl impExcel = LoadManager.getInstance().getImp();
			List list = (List)impExcel.importData(vo);
			
			sendSocketMessage("Excel解析完成",sysName);
			// No parsed rows counts as a parse failure, not as an empty successful import.
			if(list==null||list.size()==0){
				sendSocketMessage("文件解析出错",sysName);
				msg = new ResultMsg("F","文件解析出错");
				return msg;
			}
			int result = 0;
			Map<String,Object> recordMap = new HashMap<String,Object>();
			Future<Integer> future1 = null;
			sendSocketMessage("正在进行Excel导入，请稍后。。。",sysName);
			// caProduction imports use ProExcelImpTask, which receives recordMap (preset with
			// totalCount) and the category page, form and model parameters. Every other model uses
			// ExcelImpTask, and recordMap stays empty.
			if ("caProduction".equals(modelName)) {
				recordMap.put("totalCount", list.size());
				params.put("categoryPageName", request.getParameter("categoryPageName"));
				params.put("categoryFormName", request.getParameter("categoryFormName"));
				params.put("categoryModelTypes", request.getParameter("categoryModelTypes"));
				ProExcelImpTask task1 = null;
				task1 = new ProExcelImpTask(params, list,recordMap,loginUser);
				future1 = ScheduledExecutor.newInstance().getService().submit(task1);
			}else {
				ExcelImpTask task1 = null;
				task1 = new ExcelImpTask(params, list,loginUser);
				future1 = ScheduledExecutor.newInstance().getService().submit(task1);
			}
			 // Blocks the request thread until the task finishes. Its integer result is only
			 // printed.
			 result = future1.get();
			
			JSONArray jsonArray = new JSONArray();
			jsonArray.add(recordMap);
			
			sendSocketMessage("Excel导入完成",sysName);
			System.out.println("num=："+result);
			long stopTime = System.currentTimeMillis();
			long totalTime = stopTime-startTime;
			System.out.println("加上传时间："+totalTime);
			System.out.println("不加上传时间："+(stopTime -startTime2)+"result="+result);
			
			// The message is a JSON array holding recordMap as the task left it. For a
			// non-caProduction import this is [{}].
			msg = new ResultMsg("T",jsonArray.toString());
			return msg;
		} catch (Exception ex) {
			ex.printStackTrace();
			msg = new ResultMsg("F","文件解析出错");
			return msg;
		}
	}
	
	/**
	 * 向前端推送socket消息
	 */
	private void sendSocketMessage(String msg,String sysName){
		// The pass is formatted as a query-string fragment; sendMessageJson receives it separately
		// from the URI and the sysName channel.
		String sysPass = "?sysPass="+ConfigUtil.getInstance().findValueByKey("websocket_code_pass");
		String uri = ConfigUtil.getInstance().findValueByKey("public_websocket_url");
		WebsocketClient.getInstance().sendMessageJson(uri, sysName, sysPass, msg);
	}

	/**
	 * 解析数据字典的值用于excel解析时的转换
	 * @return
	 */
	private Map getDictMap(Map params){
		Map map = null;
		try {
			map = new HashMap();
			// Writes methodName=getModel into the caller's params map, so impExecl's params keep
			// that entry for the import task.
			params.put("methodName", "getModel");
			RuturnConfig config = (RuturnConfig)new ImplExeclPluginsImpl().execute(params);
			Map<String,RuturnPropertyParam> propertyMap = config.getPropertyMap();
			JSONArray json = null;
			FileInputStream fis = null;
			InputStreamReader isr = null;
			BufferedReader bufferedReader = null;
			for(String key:propertyMap.keySet()){
				RuturnPropertyParam ruturnPropertyParam = propertyMap.get(key);
				// Properties without a code table name need no conversion and are skipped.
				if("".equals(ruturnPropertyParam.getCodeTableName())||ruturnPropertyParam.getCodeTableName() == null){//如果字典名为空,直接跳过
					continue;
				}
				// Reads web-root js/dictData/dict-data-<table>.js, using the table name as it is.
				// createDictSelectDataFile writes that folder with the category name lower-cased.
				String filePath = ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "")+"js/dictData/dict-data-"+ruturnPropertyParam.getCodeTableName()+".js";
				try {
					//1.添加流
					fis = new FileInputStream(filePath);
					isr = new InputStreamReader(fis, "UTF-8");//这里统一设置为UTF-8,字节流转成字符流
					bufferedReader = new BufferedReader(isr);//将字符流放入到缓存里面
					//2.读取
					String str = bufferedReader.readLine();//读取文件第一行
					if(str!=null){
						json = JSONArray.fromObject(str);//将json字符串转换成JSONArray对象
						
						// The loop starts at index 1, so the first array element is never mapped.
						// Each key is the table name followed by the item text. For example, table
						// "sex" with {id:"1",text:"Male"} maps "sexMale" to "1".
						for(int i=1;i<json.size();i++){
							JSONObject obj = json.getJSONObject(i);
							map.put(ruturnPropertyParam.getCodeTableName()+obj.get("text"), obj.get("id"));
						}
						System.out.println("str="+str);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Any unreadable dictionary file makes the whole lookup return null, and
					// impExecl reports a dictionary read error.
					return null;
				}finally{
					//3.关闭流
					if(fis!=null)fis.close();
					// The stream variables are shared across loop iterations, so each pass closes
					// its own streams here before the next opens new ones.
					if(isr!=null)isr.close();
					if(bufferedReader!=null)bufferedReader.close();
				}
			}
			return map;
		} catch (Exception e) {
			// Other failures, such as reading the model, are printed and the map built so far is
			// returned; impExecl then proceeds with it.
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 通用导出
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	*/
	@RequestMapping(value = "outexcel", method = "post")
	protected ResultMsg outexcel(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		ResultMsg msg = new ResultMsg("F","操作失败");
		Map<String,String> params = this.getParameterMap(request);
		ExportVo vo = new ExportVo();
		//设置临时生成文件的目录
		String filePath = ToolsUtil.getClassLoaderPath().replace("/WEB-INF/classes/", "/loadFile-out/");
		vo.setFilePath(filePath);
		String fileName = params.get("newFileName");
		vo.setNewFileName(fileName);
		vo.setTemplateName(params.get("templateName"));
		// The file-control keys are removed, so the task's params carry only the query fields.
		// They are read into vo before removal.
		params.remove("templateName");
		params.remove("filePath");
		params.remove("newFileName");
		ExceloutTask task1 = new ExceloutTask(params.get("objName"), params, loginUser, vo);
		Future<Integer> future1 = ScheduledExecutor.newInstance().getService().submit(task1);
		try {
			if(future1.get()>0){
				String path_ = request.getContextPath();
				String basePath_ = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort() + path_;
				basePath_ = basePath_+"/loadFile-out/"+fileName;
				msg = new ResultMsg("T",basePath_);
			}
			return msg;
		} catch (Exception ex) {
			ex.printStackTrace();
			msg = new ResultMsg("F","导出出错");
			return msg;
		}
	}
	
	/**
	 * 通用导出模板
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	*/
	@RequestMapping(value = "outtemplates", method = "post")
	protected ResultMsg outtemplates(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		ResultMsg msg = new ResultMsg("F","操作失败");
		Map<String,String> params = this.getParameterMap(request);
		//模板文件所在目录
		String filePath = ToolsUtil.getClassLoaderPath().replace("/WEB-INF/classes/", "/loadTempFile-out/");
		String pageName = params.get("pageName");
		String formName = params.get("formName");
		String tempEname = params.get("smExpTemplates.tempEname");
		// The template name gets ".xls" appended when it lacks that suffix, and the parameter is
		// updated so the task sees the same name.
		if(!tempEname.endsWith(".xls")){
			tempEname += ".xls";
			params.put("smExpTemplates.tempEname",tempEname);
		}
		//判断前台是否配置相应的页面与formname
		if (StrUtil.isNull(formName) || StrUtil.isNull(pageName)) {
			// As in impExecl, a missing page or form configuration returns flag T with a
			// diagnostic message.
			msg = new ResultMsg("T", "未检测到相应的参数设置，代码号：【" + pageName + ":" + formName + "】");
			return msg;
		}
		if (null == CacheHelper.getInstance().getIusParamCache(formName + "_" + pageName)) {
			msg = new ResultMsg("T", "未检测到相应的参数设置，代码号：【" + pageName + ":" + formName + "】");
			return msg;
		}
		params.remove("templateName");
		params.remove("filePath");
		params.remove("newFileName");
		TemplatesOutTask task1 = new TemplatesOutTask(filePath, params,loginUser);
		Future<Integer> future1 = ScheduledExecutor.newInstance().getService().submit(task1);
		try {
			if(future1.get()>0){
				String path_ = request.getContextPath();
				String basePath_ = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort() + path_;
				// The download link uses the possibly suffixed tempEname inside loadTempFile-out.
				basePath_ = basePath_+"/loadTempFile-out/"+tempEname;//使用新的文件夹loadTempFile-out,用以区分
				msg = new ResultMsg("T",basePath_);
			}
			return msg;
		} catch (Exception ex) {
			ex.printStackTrace();
			msg = new ResultMsg("F","导出出错");
			return msg;
		}
	}
	
	
	/**
	 * 工作日相应操作处理方法
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	*/
	@RequestMapping(value = "workday", method = "post")
	protected ResultMsg workday(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		ResultMsg msg = new ResultMsg("F","操作失败");
		Map<String,String> params = this.getParameterMap(request);
		String act = params.get("act");
		String day = params.get("day");
		String year = params.get("year");
		// 设置指定日期是否为工作日
		if("set".equals(act)){
			log.info("设置是否工作日："+day);
			String isWorkday = params.get("isWorkday");
			// Marks day as a workday only when isWorkday is exactly "T"; any other value marks it
			// a non-workday.
			WorkdayUtils.getInstance().setDay(day, "T".equals(isWorkday));
			msg = new ResultMsg("T",day+"设置为["+isWorkday+"]完成");
		}else if("after".equals(act)){
			// 获取指定日期之后第ndays个工作日的日期
			String ndays = request.getParameter("ndays");
			String endDay=null;
			try {
				// ndays falls back to 0 when missing or not a number. A failure still returns flag
				// T, with the error text in the message.
				endDay = WorkdayUtils.getInstance().afterWorkday(day, NumberUtils.getInt(ndays, 0));
				msg = new ResultMsg("T",endDay.trim());
			} catch (Exception e) {
				msg = new ResultMsg("T","获取失败："+e.getMessage());
				e.printStackTrace();
			}
		}else{
			// 查询指定年的工作日数据
			log.info("查询"+year+"年的工作日数据");
			// With no year given, the current year from DateUtils is used. The day list is
			// returned as a JSON array string.
			year = StrUtil.doNull(year, DateUtils.Now.fmt_yyyy());
			List<Workday> list = WorkdayUtils.getInstance().getDayListOfYear(year);
			String jsonStr = JSONArray.fromObject(list).toString();
			msg = new ResultMsg("T",jsonStr);
		}
		log.info(JSONObject.fromObject(msg).toString());
		return msg;
	}
	
	//创建数据字典的缓存模式json文件
	private void createDictCateListDataFile(HttpServletRequest request, HttpServletResponse response,Map<String,String> params){
		
		String sysEname = params.get("sysEname");
		// The category list is always queried from the default datasource, whichever sysEname the
		// file is built for.
		params.put("datasource", "default");
		params.put("doCode", "dictCateList");
		String sysPass = ConfigUtil.getInstance().interfacePass();
		params.put("sysPass", sysPass);
		log.info("系统【"+sysEname+"】数据字典列表查询->"+params);
		ResultEntity entity = (ResultEntity)dictPlugin.doInvoke(request, response,params);
		Map<String,Object> data = new HashMap<String,Object>();
		// A null payload is only logged, and the existing file is left as it was.
		if(null==entity.getEntity()){
			log.info("dictCateList 获取失败："+entity.getMessage());
		}else{
			// Each list element must be a DataCate. Missing remarks and view types are written as
			// empty strings.
			List list = (List)entity.getEntity();
			data.put("total",list.size());
			JSONArray jsonArray = new JSONArray();
			if(list.size()>0){
				for (Object obj : list) {
					DataCate dataCate = (DataCate)obj;
					Map<String,String> item = new HashMap<String,String>();
					item.put("cateId", dataCate.getCateId());
					item.put("cateEname", dataCate.getCateEname());
					item.put("cateCname", dataCate.getCateCname());
					item.put("cateRemark",StrUtil.doNull(dataCate.getCateRemark(),""));
					item.put("viewType",StrUtil.doNull(dataCate.getViewType(),""));
					jsonArray.add(item);
				}
			}
			data.put("rows", jsonArray);
			
			// The file goes to web-root common/<sysEname>/dict-cate-list-<sysEname>.js and holds
			// {total, rows}.
			String fileName = "dict-cate-list-"+sysEname+".js";
			log.info("系统【"+sysEname+"】数据字典列表生成js文件 start ->"+fileName);
			String commonDir = ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "")+"common/";
			String filePath = commonDir+sysEname+"/"+fileName;
			// A sysEname containing path parts that lead outside the common folder is refused, and
			// nothing is written.
			if(!isInsideFolder(commonDir, filePath)){
				log.info("系统【"+sysEname+"】数据字典列表js文件路径不合法 ->"+fileName);
				return;
			}
			String enstr = JSONObject.fromObject(data).toString();
			log.info("系统【"+sysEname+"】数据字典列表数据 ->"+enstr);
			boolean fileResult = FileOperate.getInstance().newCreateFile(filePath, enstr);
			log.info("系统【"+sysEname+"】数据字典列表生成js文件 end ->"+fileResult);
		}
	
	}
	
	
	//创建select数据字典的缓存模式json文件
	private void createDictSelectDataFile(Map<String,String> params){
		System.out.println(params);
		// viewType "2" selects the tree query getTreeList; any other value, including none,
		// selects the flat getList.
		String viewType=StrUtil.doNull(String.valueOf(params.get("viewType")), "");
		String doCode="";
		Map<String,Object> dataMap = new HashMap<String,Object>();
		String cateEname = params.get("cateEname");
		if(!StrUtil.isNull(cateEname)){
			if("2".equals(viewType)){
				doCode ="getTreeList";
			}else{
				doCode="getList";
			}
			String fileName = "dict-data-"+cateEname.toLowerCase()+".js";
			dataMap.put("cateEname",cateEname);
			// fatherValue "0" asks for the dictionary from its root.
			dataMap.put("fatherValue", "0");
			dataMap.put("doCode", doCode);
			ResultEntity entity = DictCoreClient.getInstance().dictSelect(dataMap);
			
			Map data = new HashMap();
			String enstr = "";
			if(null!=entity&&"true".equals(entity.getResult())){							
				if("getTreeList".equals(doCode)){
					//树状字典要转换成treegrid的格式
					net.sf.json.JSONArray jsonArray = listToTreeDataJson(net.sf.json.JSONArray.fromObject(entity.getEntity()),"0");
					enstr = jsonArray.toString();
				}else{
					enstr = String.valueOf(entity.getEntity());
				}
				log.info("数据字典["+cateEname+"]查询结果："+enstr);
				
				log.info("开始生成json文件："+fileName);
				String dictDir = ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "")+"js/dictData/";
				String filePath = dictDir+fileName;
				// Keeps a cateEname with path parts from writing outside js/dictData. The file
				// name uses the lower-cased cateEname.
				if(!isInsideFolder(dictDir, filePath)){
					log.info("数据字典["+cateEname+"]json文件路径不合法："+fileName);
					return;
				}
				boolean fileResult = FileOperate.getInstance().newCreateFile(filePath, enstr);
				log.info("数据字典["+cateEname+"]json文件生成结果："+fileResult);
			}else{
				// On a failed query no file is written; the failure is only logged.
				enstr = "{}";
				data = JSONObject.fromObject(enstr);
				log.info("数据字典["+cateEname+"]数据查询异常="+entity.getMessage());
			}
		}else{
			log.info("请求的cateEname参数为空，不能生成json文件");
		}
	}

	/** 判断文件路径是否位于指定目录之内 */
	private boolean isInsideFolder(String baseDir, String filePath){
		try {
			// Canonical paths resolve "." and ".." segments and symbolic links before comparing,
			// so a path that only looks as if it starts with the base is not accepted.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// The separator is appended so a sibling folder sharing the prefix does not match. For
			// example, base /data/up accepts /data/up/a.xls but rejects /data/upload/a.xls.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/** json转成easyui tree json 递归*/
	private net.sf.json.JSONArray listToTreeDataJson(net.sf.json.JSONArray listData,String pid){
		
		net.sf.json.JSONArray  jsonArray= new net.sf.json.JSONArray();
		// Scans the whole list for children of pid and recurses for each child's itemId, so every
		// tree level rescans all items. Values are copied with String.valueOf, so missing fields
		// become the text "null".
		for (Object obj: listData) {
			Map<String, String> dms = (Map<String, String>)obj; 
			String fatherId=String.valueOf(dms.get("fatherId"));
			String treeLevel=String.valueOf(dms.get("treeLevel"));
			String itemValue=String.valueOf(dms.get("itemValue"));
			String itemId=String.valueOf(dms.get("itemId"));
			String itemText=String.valueOf(dms.get("itemText"));
			if(fatherId.equals(pid)){
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("fatherId", fatherId);
				jsonObj.put("treeLevel", treeLevel);
				jsonObj.put("itemId",itemId);
				jsonObj.put("itemText",itemText);
				jsonObj.put("itemValue",itemValue);
				net.sf.json.JSONArray array = listToTreeDataJson(listData,itemId);
				// items is added only when a node has children, so leaf nodes carry no empty
				// array.
				if(array.size()>0){
					jsonObj.put("items",array);
				}
				jsonArray.add(jsonObj);
			}
		}
		return jsonArray;
	}
	
	/**
	 * Word导出
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	*/
	@RequestMapping(value = "outword", method = "post")
	protected ResultMsg outword(HttpServletRequest request, HttpServletResponse response,
			LoginUser loginUser) throws IOException {
		ResultMsg msg = new ResultMsg("F","操作失败");
		Map<String,String> params = this.getParameterMap(request);
		ExportVo vo = new ExportVo();
		//设置临时生成文件的目录
		String filePath = ToolsUtil.getClassLoaderPath().replace("/WEB-INF/classes/", "/loadFile-out/");
		vo.setFilePath(filePath);
		// The file name and template are fixed and no request parameters reach the task, so every
		// call writes the same file.
		String fileName = "tempceshi.doc";
		vo.setNewFileName(fileName);
		vo.setTemplateName("outfile.ftl");
		WordoutTask task1 = new WordoutTask(vo);
		Future<Integer> future1 = ScheduledExecutor.newInstance().getService().submit(task1);
		try {
			if(future1.get()>0){
				String path_ = request.getContextPath();
				String basePath_ = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort() + path_;
				basePath_ = basePath_+"/loadFile-out/"+fileName;
				msg = new ResultMsg("T",basePath_);
			}
			return msg;
		} catch (Exception ex) {
			ex.printStackTrace();
			msg = new ResultMsg("F","导出出错");
			return msg;
		}
	}
	
	
	/**
	 * Builds two DataMaps and prints them as a JSON array. The request handlers never call it.
	 */
	public static void main(String[] args) {
		List<DataMap> list = new ArrayList<DataMap>();
		DataMap dataMap = new DataMap();
		dataMap.put("111", "aaa");
		dataMap.put("222", "sss");
		dataMap.put("333", "ddd");
		dataMap.put("444", "fff");
		DataMap dataMap2 = new DataMap();
		dataMap2.put("111", "aaa");
		dataMap2.put("222", "sss");
		dataMap2.put("333", "ddd");
		dataMap2.put("444", "fff");
		list.add(dataMap);
		list.add(dataMap2);
		JSONArray jsonArray = JSONArray.fromObject(list);
		System.out.println(jsonArray.toString());
	}
}
