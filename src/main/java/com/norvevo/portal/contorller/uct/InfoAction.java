package com.norvevo.portal.contorller.uct;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.CmdUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 
 * @description 平台级信息接口
 */
@ResultFullAnntation(name = "infoAction", urlPatterns = "/info/*")
public class InfoAction extends SupperAction {

	/**
	 * Shared by all handlers; it is looked up from BeanFactory under the key "info" and stays null
	 * until init runs.
	 */
	private PortalPlugin plugin;

	/**
	 * Called before requests are served; the cast throws ClassCastException if the bean registered
	 * as "info" is not a PortalPlugin.
	 */
	@Override
	public void init() {
		plugin = (PortalPlugin) BeanFactory.getInstance().getBeans("info");
	}

	/**
	 * Dispatches one request: the inherited lookup resolves a handler method of this class from
	 * the request and methodType, and that method is then invoked reflectively with (request,
	 * response).
	 */
	@Override
	protected void doInvoke(HttpServletRequest request,
			HttpServletResponse response, String methodType) throws Exception {
		Method method = doInvoke(this.getClass(), request, response, methodType, "");
		// A null Method means no handler matched, which is reported through the error page instead
		// of as JSON.
		if (null != method) {
			Object obj = method.invoke(this, new Object[] { request,
					response });
			// A null or empty handler result writes nothing here; a non-empty one, a ResultMsg or
			// a Map, is converted with JSONObject.fromObject and written out together with the
			// request's callback parameter.
			if (!ToolsUtil.isEmpty(obj)) {
				JSONObject json = JSONObject.fromObject(obj);
				this.outputJson(json.toString(), response,
						request.getParameter("callback"));
			}
		} else {
			this.gotoErrorPage(request, response, "请求的Action地址未定义");
		}
	}

	/** 保存分类表数据信息 */
	@RequestMapping(value = "saveInfo", method = "post")
	protected ResultMsg saveSortInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		// The doCode entry tells the plugin which operation to run; put overwrites any doCode the
		// client sent, so a client cannot pick a different operation through this endpoint.
		params.put("doCode", "saveSortInfo");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		// Success is judged only by the entity's text: non-null text becomes the body of a "T"
		// message, otherwise the plugin's message is returned with "F". The same pattern recurs in
		// the other save, delete and stop handlers.
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}

	/** 删除分类表数据信息 */
	@RequestMapping(value = "delInfo", method = "get")
	protected ResultMsg delSortInfo(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "delSortInfo");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}

	/** 创建数据库 */
	@RequestMapping(value = "createDatabase", method = "post")
	protected ResultMsg createDatabase(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Starts as a failure, so a null entity from the plugin still yields "F".
		ResultMsg msg = new ResultMsg("F", "数据库创建失败");
		Map<String, String> params = getParameterMap(request);
		// The datasource defaults to "plateform" when the parameter is absent and is written back,
		// so the plugin always receives a value.
		String useDatasource = StrUtil.doNull(params.get("useDatasource"),
				"plateform");
		String databaseName = params.get("databaseName");
		// An empty databaseName returns before the plugin is called.
		if (StrUtil.isNull(databaseName)) {
			msg = new ResultMsg("F", "数据库名不能为空！");
			return msg;
		}
		params.put("useDatasource", useDatasource);
		params.put("doCode", "createDatabase");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (entity != null) {
			String entityResult = String.valueOf(entity.getEntity());
			// Stricter than the save handlers: only the exact text "T" counts as success. For
			// example, an entity of "1" or "OK" gives "F" with the plugin's message.
			if (StrUtil.isNotNull(entityResult) && "T".equals(entityResult)) {
				msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
			} else {
				msg = new ResultMsg("F", entity.getMessage());
			}
		}
		log.info("数据库创建结果：" + msg);
		return msg;
	}

	/** 启用数据表 */
	@RequestMapping(value = "publish", method = "get")
	protected ResultMsg publish(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Same flow as createDatabase: failure by default, and success only when the entity text
		// is "T".
		ResultMsg msg = new ResultMsg("F", "启用失败");
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "publish");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (entity != null) {
			String entityResult = String.valueOf(entity.getEntity());
			if (StrUtil.isNotNull(entityResult) && "T".equals(entityResult)) {
				msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
			} else {
				msg = new ResultMsg("F", entity.getMessage());
			}
		}
		log.info("数据表启用结果：" + msg);
		return msg;
	}

	/** 停用 */
	@RequestMapping(value = "stop", method = "get")
	protected ResultMsg stopInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 获取参数
		Map<String, String> params = getParameterMap(request);
		ResultMsg msg = null;
		params.put("doCode", "stop");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}

	/** 获取分类表数据列表 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "listInfo", method = "get")
	protected Object listInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 获取参数
		Map<String, String> params = getParameterMap(request);
		Map<String, Object> data = new HashMap<String, Object>();
		params.put("doCode", "listSortInfo");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		// Builds the {total, rows} shape. A Page supplies its count and its current page objects;
		// any other non-empty entity is treated as a List, so a list of 3 rows gives total 3. An
		// empty entity yields total "0" as a string and no rows key.
		if (!ToolsUtil.isEmpty(entity.getEntity())) {
			if (entity.getEntity() instanceof Page) {
				Page pageList = (Page) entity.getEntity();
				data.put("total", pageList.getCount());
				data.put("rows", pageList.getPageObjects());
			} else {
				List list = (List) entity.getEntity();
				data.put("total", list.size());
				data.put("rows", list);
			}
		} else {
			data.put("total", "0");
		}
		return data;
	}

	/******************************* 元数据配置 ***************************************/

	/** 保存元数据信息 */
	@RequestMapping(value = "saveMetadata", method = "post")
	protected ResultMsg saveMetadata(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "saveMetadata");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}

	/** 删除元数据表数据信息 */
	@RequestMapping(value = "delMetadata", method = "get")
	protected ResultMsg delMetadata(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "delMetadata");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}

	/** 获取元数据表数据列表 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "listMetadata", method = "get")
	protected Object listMetadata(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 获取参数
		Map<String, String> params = getParameterMap(request);
		Map<String, Object> data = new HashMap<String, Object>();
		params.put("doCode", "listMetadata");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		// Same total/rows shaping as listInfo, here applied to the listMetadata operation.
		if (!ToolsUtil.isEmpty(entity.getEntity())) {
			if (entity.getEntity() instanceof Page) {
				Page pageList = (Page) entity.getEntity();
				data.put("total", pageList.getCount());
				data.put("rows", pageList.getPageObjects());
			} else {
				List list = (List) entity.getEntity();
				data.put("total", list.size());
				data.put("rows", list);
			}
		} else {
			data.put("total", "0");
		}
		return data;
	}

	/******************************* 协议类型和地址配置 ***************************************/

	/** 保存接口协议地址信息 */
	@RequestMapping(value = "saveProtocol", method = "post")
	protected ResultMsg saveProtocol(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "saveProtocol");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		log.info("saveProtocol-RPC接口保存结果：" + msg);
		return msg;
	}

	/** 获取协议类配置表数据列表 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "listProtocol", method = "post")
	protected Object listProtocol(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "listProtocol");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		Map<String, Object> data = new HashMap<String, Object>();
		// Unlike listInfo, a non-empty entity is always cast to Page. An empty one returns an
		// empty map with neither total nor rows.
		if (!Validator.isEmpty(entity.getEntity())) {
			Page pageList = (Page) entity.getEntity();
			data.put("total", pageList.getCount());
			data.put("rows", pageList.getPageObjects());
		}
		return data;
	}

	/** 客户端配置信息刷新导入 */
	@RequestMapping(value = "loadCache", method = "post")
	protected ResultMsg loadCache(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "loadCache");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			// On success the reply carries a fixed confirmation text instead of the entity's
			// value.
			msg = new ResultMsg("T", "缓存刷新成功");
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}

	/** 根据协议编码查询接口协议的详细信息 */
	@RequestMapping(value = "infoProtocol", method = "post")
	protected Object infoProtocol(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "infoProtocol");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		// Returns the plugin's entity as is; doInvoke serialises it only when it is not empty.
		return entity.getEntity();
	}

	/******************************* 数据源配置 ***************************************/

	/** 保存数据源配信息 */
	@RequestMapping(value = "saveDatasource", method = "post")
	protected ResultMsg saveDatasource(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "saveDatasource");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		log.info("saveDatasource-数据源保存结果：" + msg);
		return msg;
	}

	/** 获取数据源配置表数据列表 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "listDatasource", method = "post")
	protected Object listDatasource(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "listDatasource");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		Map<String, Object> data = new HashMap<String, Object>();
		// Same Page-only shaping as listProtocol.
		if (!Validator.isEmpty(entity.getEntity())) {
			Page pageList = (Page) entity.getEntity();
			data.put("total", pageList.getCount());
			data.put("rows", pageList.getPageObjects());
		}
		return data;
	}

	/** 客户端数据源缓存刷新 */
	@RequestMapping(value = "loadDatasource", method = "post")
	protected ResultMsg loadDatasource(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "loadDatasource");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			// As in loadCache, success returns the fixed confirmation text rather than the entity.
			msg = new ResultMsg("T", "缓存刷新成功");
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		log.info("loadDatasource-数据源缓存刷新：" + msg);
		return msg;
	}

	/** 根据Id查询数据源详情信息 */
	@RequestMapping(value = "infoDatasource", method = "post")
	protected Object infoDatasource(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "infoDatasource");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		return entity.getEntity();
	}

	/** 启动服务jar包 */
	@RequestMapping(value = "startServerProjet", method = "post")
	protected Object startServerProjet(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		ResultMsg msg = new ResultMsg("F", "服务启动失败");
		String jarName = params.get("jarName");
		// jarName is the path given to java -jar; an empty value returns before anything runs.
		if (StrUtil.isNull(jarName)) {
			msg = new ResultMsg("F", "启动的jar文件路径不能为空！！");
			return msg;
		}
		log.info("本次操作JAR文件：" + jarName);
		// 拒绝含命令分隔符的路径
		if (jarName.matches("(?s).*[;&|<>`$\\r\\n].*")) {
			// The (?s) flag lets the pattern span line breaks, so any ; & | < > ` $ or CR/LF
			// anywhere in the name is matched; a match returns the default failure message with no
			// separate reason.
			return msg;
		}
		// The command is passed as separate arguments rather than as one command string, so the
		// jar path stays a single argument.
		String[] cmd_startJar = { "java", "-jar", jarName };
		try {
			// Success is reported whenever exeCmd returns without throwing, whatever its output;
			// an exception is printed and the default failure message is returned.
			String result = CmdUtils.exeCmd(cmd_startJar);
			System.out.println(result);
			msg = new ResultMsg("T", "启动成功！");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/** 初始化缓存 */
	@RequestMapping(value = "initCache", method = "get")
	protected ResultMsg initCache(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		// sysName is checked on the raw request before the parameter map is built, and a missing
		// value returns before the plugin is called.
		if (StrUtil.isNull(request.getParameter("sysName"))) {
			msg = new ResultMsg("F", "系统标识不能为空");
			return msg;
		}
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "initCache");
		ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response,
				params);
		if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			// On success the "T" reply carries the plugin's message text, not the entity.
			msg = new ResultMsg("T", String.valueOf(entity.getMessage()));
		} else {
			msg = new ResultMsg("F", entity.getMessage());
		}
		return msg;
	}
}
