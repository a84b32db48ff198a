/*
 * Serves requests under /flow/, choosing a handler from the doCode parameter and the HTTP method
 * type, and writing any non-empty return value as JSON, with an optional callback parameter. The
 * task and history handlers send query maps to the workflow engine through FlowUtils, which
 * returns dom4j Documents. Each record element in those Documents is copied into a FlowVo, and the
 * results go back in the grid shape {total, rows}. picNode returns the coordinates and size of a
 * process instance's current node. The actUsers and actRoles handlers query user-centre services
 * and report flag "T" or "F" with a message. Workflow errors are printed rather than rethrown, so
 * those handlers return partial or empty data.
 */
package com.norvevo.portal.contorller.flow;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.UctCoreClient;
import com.norvevo.client.UctProtoclClient;
import com.norvevo.client.flow.FlowUtils;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 流程管理主控类
 *
 */
@ResultFullAnntation(name="FlowAction",  urlPatterns="/flow/")
public class FlowAction extends SupperAction{

	@Override
	public void doInvoke(HttpServletRequest request, HttpServletResponse response,String methodType)
			throws Exception {
		String doCode=request.getParameter("doCode");
		// The inherited overload resolves doCode against this class for the given methodType; a
		// null result means no matching handler, which leads to the error page.
		Method  method=doInvoke(this.getClass(),  request,  response,methodType, doCode);
		if(null!=method){
			Object obj=method.invoke(this, new Object[] { request, response });
			// A handler that returns an empty value writes no response body here.
			if(!ToolsUtil.isEmpty(obj)){
			    JSONObject json= JSONObject.fromObject(obj);
			    this.outputJson(json.toString(), response,request.getParameter("callback"));
			}
		}else{
			this.gotoErrorPage(request, response, "请求的Action地址未定义");
		}
	}

	@RequestMapping(value="flowList",method="get")
	protected Object flowList(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		String formInfo="";
		String formName="";
		String formType="";
		String proId="";
		String proNo="";
		String proName="";
		String startDate="";
		String endDate="";
		String pageNo="0";
		String pageSize="20";
		formInfo = params.get("formInfo");
		formName = params.get("formName");
		formType = params.get("formType");
		proId = params.get("proId");
		proNo = params.get("proNo");
		proName = params.get("proName");
		startDate = params.get("startDate");
		endDate = params.get("endDate");
		// The grid sends "page" and "rows"; when they are absent, page 1 with 10 rows is
		// requested.
		pageNo=Validator.getDefaultStr(params.get("page"), "1");
		pageSize=Validator.getDefaultStr(params.get("rows"), "10");
		List<FlowVo> list = new ArrayList<FlowVo>(); 
		FlowVo vo=null;
		
		Element e = null;
		String totalCount="0";
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		try {
			Map<String,String> map = new HashMap<String, String>();
			map.put("pageNo",String.valueOf(pageNo));
			map.put("pageSize", String.valueOf(pageSize));
			map.put("startDate", startDate);
			map.put("endDate", endDate);
			map.put("formName", formName);
			map.put("formType", formType);
			map.put("formInfo", formInfo);
			
			map.put("proId", proId);
			map.put("proNo", proNo);
			map.put("proName", proName);
			
			// Without a logged-in user, tasks are looked up for assignee "flow"; otherwise they
			// are looked up for the user's English name.
			if(StrUtil.isEmpty(loginUser)){
				map.put("assignee", "flow");
			}else{
				map.put("assignee", loginUser.getUserEname());
			}
			
			Document document =FlowUtils.findTasksByOptions(map) ;
			
			if(document != null){
				// Expects root > records > record; if records is missing, element() returns null
				// and the resulting exception leaves rows empty and total "0".
				Iterator<Element> it=document.getRootElement().element("records").elementIterator("record");
				while(it != null && it.hasNext()){
					e=it.next();
					vo=new FlowVo();
					vo.setTaskId(e.elementText("taskId"));
					vo.setTaskName(e.elementText("taskName"));
					vo.setFormId(e.elementText("formId"));
					vo.setFormInfo(e.elementText("formInfo"));
					vo.setFormName(e.elementText("formName"));
					vo.setFormType(e.elementText("formType"));
					vo.setCreateTime(e.elementText("createTime"));
					vo.setFormResourceUrl(e.elementText("formResourceUrl"));
					vo.setProcessInstanceId(e.elementText("processInstanceId"));
					vo.setProId(e.elementText("proId"));
					vo.setProNo(e.elementText("proNo"));
					vo.setProName(e.elementText("proName"));
					list.add(vo);
				}
				// total is the engine's overall count, not the size of this page; for example, 10
				// records with totalCount 35 give total "35" and 10 rows.
				totalCount=document.getRootElement().elementText("totalCount");
				
			}
		} catch (Exception ex) {
			// Rows collected before a failure are still returned.
			ex.printStackTrace();
		     
		}
		resultMap.put("total",totalCount);
		resultMap.put("rows", list);
		return resultMap;
	}
	@RequestMapping(value="picNode",method="get")
	protected Object picNode(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		String processInsId="";
		List<FlowVo> list = new ArrayList<FlowVo>(); 
		FlowVo vo=null;
		
		Element e = null;
		String flag="F";
		String msg="";
		String hurl="";
		String acx="";
		String acy="";
		String height="";
		String width="";
		processInsId = params.get("processInsId");
		PortalPubFactory.getInstance().getLoginUser(request);
		try {
			
			// The root's result text becomes flag and errmsg becomes msg, and hurl is read from
			// the flow_server setting whatever the flag.
			Document document=FlowUtils.getPicNode(processInsId);
			if(null!=document){
				Element rootElement=document.getRootElement();
				flag=rootElement.elementText("result");
				msg=rootElement.elementText("errmsg");
				hurl=(String)UctCoreClient.getConf_Map().get("flow_server");
				// Coordinates and size are copied only when the engine reports "T"; otherwise they
				// stay empty strings.
				if("T".equals(flag)){
					acx=rootElement.elementText("x");
					acy=rootElement.elementText("y");
					height=rootElement.elementText("height");
					width=rootElement.elementText("width");
				}
			}else{
				// A null document keeps flag "F" with every other field empty.
				log.error("发生异常");
			}
		     
		} catch (Exception ex) {
			ex.printStackTrace();
		     
		}
		// Every key is always returned, so the caller also gets processInsId back on failure.
		resultMap.put("flag",flag);
		resultMap.put("msg", msg);
		resultMap.put("hurl", hurl);
		resultMap.put("acx", acx);
		resultMap.put("acy", acy);
		resultMap.put("height", height);
		resultMap.put("width", width);
		resultMap.put("processInsId", processInsId);
		return resultMap;
	}
	
	/**
	 * A Page entity supplies its own total count and page objects; any other entity is cast to
	 * List and its size is used as total, so the entity must be a Page or a non-null List.
	 */
	@SuppressWarnings("rawtypes")
	private void getListData(ResultEntity entity,Map<String, Object> data){
		data.put("flag", "T");
		if(entity.getEntity() instanceof  com.norvevo.database.model.Page){
			Page page=(Page)entity.getEntity();
			data.put("total",page.getCount());
			data.put("rows",page.getPageObjects());
		}else{
			List list=(List)entity.getEntity();
			data.put("total", list.size());
			data.put("rows", list);
		}
	}
	
	@RequestMapping(value="flowHisList",method="get")
	protected Object flowHisList(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		String pageNo="0";
		String pageSize="20";
		String auditId="";
		auditId = params.get("auditId");
		pageNo=Validator.getDefaultStr(params.get("page"), "1");
		pageSize=Validator.getDefaultStr(params.get("rows"), "10");
		List<FlowVo> list = new ArrayList<FlowVo>(); 
		FlowVo vo=null;
		
		Element e = null;
		String totalCount="0";
		try {
			Map<String,String> map = new HashMap<String, String>();
			map.put("pageNo",String.valueOf(pageNo));
			map.put("pageSize", String.valueOf(pageSize));
			// auditId is sent to the history query as executionId.
			map.put("executionId", auditId);
			Document document =FlowUtils.tranHistTask(map);
			
			if(document != null){
				Iterator<Element> it=document.getRootElement().element("records").elementIterator("record");
				while(it != null && it.hasNext()){
					e=it.next();
					vo=new FlowVo();
					vo.setProcessInstanceId(e.elementText("executionId"));
					// Commas are stripped from the assignee; a record without an assignee element
					// makes elementText return null, and the replace call then fails, which ends
					// the loop with the rows read so far.
					vo.setAssignee(e.elementText("assignee").replace(",", ""));
					vo.setCreateTime(e.elementText("createDate"));
					vo.setEndTime(e.elementText("endDate"));
					// The activity name is stored in the formResourceUrl field of the row.
					vo.setFormResourceUrl(e.elementText("activityName"));
					list.add(vo);
				}
				totalCount=document.getRootElement().elementText("totalCount");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		     
		}
		resultMap.put("total",totalCount);
		resultMap.put("rows", list);
		return resultMap;
	}
	
	@RequestMapping(value="actUsers",method="get")
	public Object getUserStr(HttpServletRequest request, HttpServletResponse response) {
		Map<String,Object> data=new HashMap<String,Object>();
		data.put("flag","F");
		
		LoginUser user = PBOSSOTools.getLoginUser(request);
		// deptId comes from the request and falls back to the logged-in user's department.
		String deptId=StrUtil.doNull(request.getParameter("deptId"), user.getDeptId());
		// At least one of roleId or actId, plus a department, is required; otherwise flag "F" is
		// returned with a message.
		if((StrUtil.isNull(request.getParameter("roleId")) && StrUtil.isNull(request.getParameter("actId"))) || StrUtil.isNull(deptId)){
			data.put("msg", "缺少必要的方法参数！");
			return data;
		}
		
		Map<String,Object> paramMap=new HashMap<String,Object>();
		if(StrUtil.isNotNull(request.getParameter("roleId"))){
			paramMap.put("roleId",request.getParameter("roleId"));
		}
		if(StrUtil.isNotNull(request.getParameter("actId"))){
			paramMap.put("actId",request.getParameter("actId"));
		}
		
		// deptcross defaults to "1" when not supplied.
		paramMap.put("deptcross", StrUtil.doNull(request.getParameter("deptcross"),"1"));
		paramMap.put("deptId",deptId);
		paramMap.put("sysPass",ConfigUtil.getInstance().interfacePass());
		
		
		// methodType selects the getUsersStr operation within uctService's flowCore call.
		paramMap.put("methodType","getUsersStr");
		ResultEntity root=UctProtoclClient.getInstance().doService("uctService", "flowCore", paramMap);
		// Success depends on String.valueOf of the entity passing StrUtil's non-null test; on
		// failure, the service's message is passed on.
		if(StrUtil.isNotNull(String.valueOf(root.getEntity()))){
			data.put("flag","T");
			data.put("data",root.getEntity());
		}else{
			data.put("msg",root.getMessage());
		}
		return data;
	}
	
	@RequestMapping(value="actRoles",method="get")
	public Object getActRoles(HttpServletRequest request, HttpServletResponse response) {
		Map<String,Object> data=new HashMap<String,Object>();
		data.put("flag","F");
		
		LoginUser user = PBOSSOTools.getLoginUser(request);
		
		// The target organisation comes from the request and falls back to the user's own
		// organisation.
		String orgId=StrUtil.doNull(request.getParameter("orgId"), user.getOrgId());
		if(StrUtil.isNull(orgId)){
			data.put("msg", "缺少必要的方法参数！");
			return data;
		}
		Map<String,Object> paramMap=new HashMap<String,Object>();
		paramMap.put("orgId", orgId);
		// The user's system flag and own organisation are sent along with the target orgId.
		paramMap.put("sysUser",user.getSysFlag());
		paramMap.put("userOrgId", user.getOrgId());
		paramMap.put("sysPass",ConfigUtil.getInstance().interfacePass());
		ResultEntity root=UctCoreClient.searchRoleByReflect(paramMap);
		if(!ToolsUtil.isEmpty(root.getEntity())){
			data.put("flag","T");
			data.put("rows",root.getEntity());
		}else{
			data.put("msg",root.getMessage());
		}
		return data;
	}

}
