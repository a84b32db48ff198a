/*
 * Exposes scheduled-task management over HTTP: listing, loading one task for editing, saving,
 * deleting, starting and stopping. Each handler branches on a source mode read once in init: in
 * "file" mode it works on the task list held by ScheduledExecutor and persists it through
 * XmlReader.writeXml, and in any other mode it forwards the request parameters to the portal
 * plugin with an operation code in "doCode". Handlers are found by their RequestMapping path and
 * called reflectively by doInvoke, and whatever they return is written back as JSON.
 */
package com.norvevo.portal.task;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.model.Page;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * <p/>
 * 定时任务管理Action
 *
 */
@ResultFullAnntation(name = "timeTaskAction", urlPatterns = "/task/*")
public class TimeTaskAction extends SupperAction {

    /**
     * Plugin bean looked up under "info" in init; used only by the non-file branches to run doCode
     * operations.
     */
    private PortalPlugin plugin;
    /**
     * Source mode from read.file.database in config.properties, defaulting to "file" when the key
     * is absent; every handler compares it with "file" to pick its branch.
     */
    private String isFile;

    /**
     * Must run before any handler, since both fields stay null until then and every branch reads
     * isFile.
     */
    public void init() {
        plugin = (PortalPlugin) BeanFactory.getInstance().getBeans("info");
        isFile = StrUtil.doNull(ConfigUtil.getInstance().getLocalByKey("config.properties", "read.file.database"), "file");
    }

    @Override
    protected void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception {
        // The superclass resolves the handler for this request path and method type; a null result
        // means no RequestMapping matched.
        Method method = doInvoke(this.getClass(), request, response, methodType, "");
        if (null != method) {
            Object obj = method.invoke(this, new Object[]{request, response});
            // An empty result writes nothing, so a handler that writes its own response can return
            // nothing.
            if (!ToolsUtil.isEmpty(obj)) {
                JSONObject json = JSONObject.fromObject(obj);
                // When a "callback" parameter is present it is passed along with the JSON text.
                outputJson(json.toString(), response, request.getParameter("callback"));
            }
        } else {
            gotoErrorPage(request, response, "请求方式有误或请求地址未定义");
        }
    }

    /**
     * Builds the grid payload: "total", "rows" and "source" (the current mode), so the page can
     * tell which store it is showing.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @RequestMapping("list!data.action")
    public Object data(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> mapData = new HashMap<String, Object>();
        // Starts as the string "0" and is replaced by a number only when rows are found; a remote
        // call with no entity returns this default.
        mapData.put("total", "0");
        mapData.put("source", isFile);

        if ("file".equals(isFile)) {
            List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
            mapData.put("total", list.size());
            mapData.put("rows", list);
        } else {
            Map<String, String> params = getParameterMap(request);
            params.put("doCode", "listTaskTimer");
            ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response, params);
            if (entity.getEntity() == null) {
                return mapData;
            }

            // A Page result reports the full count, which may exceed the rows on this page; a
            // plain list reports its own size.
            if (entity.getEntity() instanceof Page) {
                Page page = (Page) entity.getEntity();
                mapData.put("total", page.getCount());
                mapData.put("rows", page.getPageObjects());
            } else {
                List list = (List) entity.getEntity();
                mapData.put("total", list.size());
                mapData.put("rows", list);
            }
        }
        return mapData;
    }

    /**
     * Returns the task to prefill the edit form, or a blank TaskEntity when the key is empty or no
     * task matches.
     */
    @RequestMapping("add.action")
    public TaskEntity add(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String key = request.getParameter("key");
        TaskEntity task = new TaskEntity();
        if (StrUtil.isNotNull(key)) {
            if ("file".equals(isFile)) {
                List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
                for (TaskEntity te : list) {
                    if (key.equals(te.getTaskKey())) {
                        task = te;
                        break;
                    }
                }
            } else {
                Map<String, String> params = getParameterMap(request);
                params.put("doCode", "infoTaskTimer");
                // A missing serverIp is filled with this host's IP, so the remote lookup is scoped
                // to the current server.
                if (StrUtil.isNull(params.get("serverIp"))) {
                    String serverIp = PortalPubFactory.getLocalIp();
                    params.put("serverIp", serverIp);
                }
                params.put("taskKey", request.getParameter("key"));
                ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response, params);
                if (null != entity.getEntity()) {
                    task = (TaskEntity) entity.getEntity();
                }
            }
        }
        return task;
    }

    /**
     * Creates a task when taskKey is empty and otherwise replaces the task with that key; the
     * reply carries flag "T" or "F" with a message.
     */
    @RequestMapping(value = "save.action", method = "post")
    public ResultMsg save(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ResultMsg rmsg = new ResultMsg("T", "操作成功！");
        if ("file".equals(isFile)) {
            TaskEntity item = new TaskEntity();
            item.setClassName(request.getParameter("className"));
            item.setDescription(request.getParameter("description"));
            // Absent numeric fields fall back to defaults (hour 1, the rest 0); a value that is
            // not a number makes valueOf throw.
            item.setEndTime(Integer.valueOf(StrUtil.doNull(request.getParameter("endTime"), "0")));
            item.setStartTime(Integer.valueOf(StrUtil.doNull(request.getParameter("startTime"), "0")));
            item.setHour(Long.valueOf(StrUtil.doNull(request.getParameter("hour"), "1")));
            item.setIntervalType(Long.valueOf(StrUtil.doNull(request.getParameter("intervalType"), "0")));
            item.setMinute(Long.valueOf(StrUtil.doNull(request.getParameter("minute"), "0")));
            item.setSecond(Long.valueOf(StrUtil.doNull(request.getParameter("second"), "0")));
            item.setTaskKey(StrUtil.doNull(request.getParameter("taskKey"), ""));
            item.setTaskStatus(Integer.valueOf(StrUtil.doNull(request.getParameter("taskStatus"), "0")));

            String isAdd = "false";
            if (StrUtil.isNull(item.getTaskKey())) {
                isAdd = "true";
            }

            //当isAdd为true时用于标识任务key
            String id = "";
            //写配置文件是否成功
            boolean mark = false;

            // Interval type 1 needs an hour of at least 1: a request with hour 0 is saved with
            // hour 1.
            if (item.getIntervalType() == 1 && item.getHour() <= 1) {
                item.setHour(1L);
            }

            if ("false".equals(isAdd) && item != null) {
                //编辑
                List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
                // i counts the tasks before the match, so the edited task goes back in the same
                // slot and the file order is kept.
                int i = 0;
                for (TaskEntity te : list) {
                    if (!item.getTaskKey().equals(te.getTaskKey())) {
                        i++;
                        continue;
                    } else {
                        // A task that is running cannot be edited; the request is rejected before
                        // the list or the file is touched.
                        if (te.isOpenStart()) {//先判断原任务是否开启，如果开启的不让编辑直接返回，不开启的情况下在去编辑
                            rmsg.setFlag("F");
                            rmsg.setMsg("任务已开启不能修改");
                            return rmsg;
                        } else {
                            // Breaking right after removing keeps the loop from iterating the list
                            // it just changed.
                            list.remove(te);//删除原任务信息
                        }
                        break;
                    }
                }
                // If no key matched, i has reached the list size, so the item is appended, e.g. 3
                // tasks and an unknown key give i = 3.
                list.add(i, item);
                mark = XmlReader.newInstance().writeXml(list);//写文件

            } else {
                //新增
                List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
                //生成任务key，与读取配置文件时的key同一形式
                id = "task-" + XmlReader.newInstance().getRandomStr("", 9);
                // Uses the same "task-" plus nine random characters form that XmlReader gives
                // tasks when it reads the file.
                item.setTaskKey(id);//设置任务key

                list.add(item);

                mark = XmlReader.newInstance().writeXml(list);//写配置文件

                // The new task is started only after the list has been written, and only when
                // taskStatus is 1.
                if (item.getTaskStatus() == 1) {
                    //开启新添加的任务定时器
                    ScheduledExecutor.newInstance().start(id);
                }
            }

            // Edits fail when the file write fails; adds fail when no key was generated.
            if (("false".equals(isAdd) && !mark) || ("true".equals(isAdd) && StrUtil.isNull(id))) {
                rmsg.setFlag("F");
                rmsg.setMsg("操作失败！");
            }
        } else {
            Map<String, String> params = getParameterMap(request);
            if (StrUtil.isNull(params.get("serverIp"))) {
                String serverIp = PortalPubFactory.getLocalIp();
                params.put("serverIp", serverIp);
            }
            params.put("doCode", "saveTaskTimer");
            ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response, params);
            // The entity's string form becomes the success message; otherwise the failure message
            // comes from the entity.
            if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
                rmsg = new ResultMsg("T", String.valueOf(entity.getEntity()));
            } else {
                rmsg = new ResultMsg("F", entity.getMessage());
            }
        }
        return rmsg;
    }

    /**
     * Deletes by key; an empty key does nothing and still reports success.
     */
    @RequestMapping("del.action")
    public ResultMsg delTask(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String key = request.getParameter("key");
        ResultMsg rmsg = new ResultMsg("T", "操作成功！");
        if (StrUtil.isNotNull(key)) {
            if ("file".equals(isFile)) {
                List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
                for (TaskEntity te : list) {
                    if (!key.equals(te.getTaskKey())) {
                        continue;
                    } else {
                        // A running task cannot be deleted, matching the rule in save.
                        if (te.isOpenStart()) {
                            rmsg.setFlag("F");
                            rmsg.setMsg("任务已开启不能删除");
                            return rmsg;
                        } else {
                            list.remove(te);
                        }
                        break;
                    }
                }
                // The list is written back whether or not a task was removed, so an unknown key
                // rewrites the file unchanged.
                XmlReader.newInstance().writeXml(list);//写文件
            } else {
                Map<String, String> params = getParameterMap(request);
                if (StrUtil.isNull(params.get("serverIp"))) {
                    String serverIp = PortalPubFactory.getLocalIp();
                    params.put("serverIp", serverIp);
                }
                params.put("doCode", "delTaskTimer");
                params.put("taskKey", request.getParameter("key"));
                ResultEntity entity = (ResultEntity) plugin.doInvoke(request, response, params);
                if (StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
                    rmsg = new ResultMsg("T", String.valueOf(entity.getEntity()));
                } else {
                    rmsg = new ResultMsg("F", entity.getMessage());
                }
            }
        }
        return rmsg;
    }

    /**
     * <p/>
     * stop task
     */
    @RequestMapping("stop.action")
    public ResultMsg stop(HttpServletRequest request, HttpServletResponse response) {
        // An empty key stops all tasks; otherwise only the task with that key.
        String key = request.getParameter("key");
        if ("file".equals(isFile)) {
            log.info("[定时任务停用][本地文件内]->[key=" + key + "]");
            if (StrUtil.isNull(key)) {
                ScheduledExecutor.newInstance().stopTasks();
                log.info("[定时任务停用][全部停用]");
            } else {
                //修改指定定时任务状态
                ScheduledExecutor.newInstance().stopTaskByKey(key);
            }
        } else {
            // In remote mode the scope is always this host's IP together with the sysName
            // parameter; a serverIp parameter is not read here.
            String serverIp = PortalPubFactory.getLocalIp();
            String sysName = request.getParameter("sysName");
            log.info("[定时任务停用][远程数据库内]->[serverIp=" + serverIp + "][sysName=" + sysName + "][key=" + key + "]");
            if (StrUtil.isNull(key)) {
                ScheduledExecutor.newInstance().stopTasks(sysName, serverIp);
                log.info("[定时任务停用][全部停用]");
            } else {
                ScheduledExecutor.newInstance().stopTaskByKey(sysName, key, serverIp);
            }
        }
        // Reports success whatever the executor did.
        return new ResultMsg("T", "操作成功！");
    }

    /**
     * <p/>
     * start task
     */
    @RequestMapping("start.action")
    public ResultMsg start(HttpServletRequest request, HttpServletResponse response) {
        // Mirrors stop: an empty key starts all tasks, otherwise only the task with that key.
        String key = request.getParameter("key");
        if ("file".equals(isFile)) {
            log.info("[定时任务启用][本地文件内]->[key=" + key + "]");
            if (StrUtil.isNull(key)) {
                ScheduledExecutor.newInstance().start();
                log.info("[定时任务启用][全部启用]");
            } else {
                //修改指定定时任务状态
                ScheduledExecutor.newInstance().start(key);
            }
        } else {
            // As in stop, the remote scope is this host's IP plus sysName.
            String serverIp = PortalPubFactory.getLocalIp();
            String sysName = request.getParameter("sysName");
            log.info("[定时任务启用][远程数据库内]->[serverIp=" + serverIp + "][sysName=" + sysName + "][key=" + key + "]");
            if (StrUtil.isNull(key)) {
                ScheduledExecutor.newInstance().startBySysName(sysName, serverIp);
                log.info("[定时任务启用][全部启用]");
            } else {
                ScheduledExecutor.newInstance().start(sysName, key, serverIp);
            }
        }
        return new ResultMsg("T", "操作成功！");
    }
}
