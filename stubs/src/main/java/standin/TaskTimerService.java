package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the scheduled-task registry of the rpc server (rpcService.taskTimerAction), the
 * tasks of the database mode (setting read.file.database other than "file") kept in the table
 * taskTimer, keyed by taskKey. Parameter method: list (the tasks, of sysName when given, as
 * TaskEntity beans), info (the TaskEntity of taskKey), save (adds a task, a new taskKey, or
 * changes the task of taskKey; className is required), del (drops the task of taskKey, unless it
 * is started), startOrStop (records openStatus as the task's openStart).
 */
public class TaskTimerService implements Backend.Service {
	static {
		Store.setKey("taskTimer", "taskKey");
	}

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		String method = DymicSql.str(p.get("method"));
		String taskKey = DymicSql.str(p.get("taskKey"));
		Map<String, Object> columns = Backend.columns(p);
		if ("list".equals(method)) {
			List<TaskEntity> tasks = new ArrayList<TaskEntity>();
			for (Map<String, Object> row : Store.get().select("taskTimer", null)) {
				if (StrUtil.isNull(DymicSql.str(p.get("sysName"))) || p.get("sysName").equals(row.get("sysName"))) {
					tasks.add(Beans.fill(TaskEntity.class, row));
				}
			}
			return new ResultEntity("true", "查询成功", tasks);
		}
		if ("save".equals(method)) {
			if (StrUtil.isNull(DymicSql.str(p.get("className")))) {
				return new ResultEntity("false", "缺少参数[className]", null);
			}
			if (StrUtil.isNotNull(taskKey) && Store.get().update("taskTimer", Store.eq("taskKey", taskKey), columns) > 0) {
				return new ResultEntity("true", "修改成功", taskKey);
			}
			columns.remove("taskKey");
			columns.put("openStart", "false");
			return new ResultEntity("true", "保存成功", Store.get().insert("taskTimer", columns));
		}
		Map<String, Object> row = Store.get().find("taskTimer", "taskKey", taskKey);
		if (row == null) {
			return new ResultEntity("false", StrUtil.isNull(method) ? "缺少参数[method]" : "任务[" + taskKey + "]不存在", null);
		}
		if ("info".equals(method)) {
			return new ResultEntity("true", "查询成功", Beans.fill(TaskEntity.class, row));
		}
		if ("del".equals(method)) {
			if ("true".equals(String.valueOf(row.get("openStart")))) {
				return new ResultEntity("false", "任务已开启不能删除", null);
			}
			Store.get().delete("taskTimer", Store.eq("taskKey", taskKey));
			return new ResultEntity("true", "删除成功", taskKey);
		}
		if ("startOrStop".equals(method)) {
			columns.clear();
			columns.put("openStart", String.valueOf(p.get("openStatus")));
			Store.get().update("taskTimer", Store.eq("taskKey", taskKey), columns);
			return new ResultEntity("true", "操作成功", taskKey);
		}
		return new ResultEntity("false", "taskTimerAction不支持的方法[" + method + "]", null);
	}
}
