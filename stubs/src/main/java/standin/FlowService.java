package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Act;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the workflow side of the backend servers:
 * <ul>
 * <li>uctService.flowCore, methodType getUsersStr: the users who may take a task, those holding
 * the role roleId or the act actId (directly or through a role) in the department deptId or, with
 * deptcross "1", in it and the departments below it (uctDept.fatherId); the entity is their
 * userEnames, comma-separated, "" when none.</li>
 * <li>auditService.auditSave: saves the audit as AuditService does; methodKey "init" also starts its
 * process on the workflow server, whose instance is the audit row's key: the first task (a
 * flowTask row, named taskName, assigned to checkUser, for the form pid of tableName, placed as
 * the process's second node of its diagram) and the start step (a flowHistory row).</li>
 * </ul>
 */
public class FlowService {

	public static final Backend.Service FLOW_CORE = new Backend.Service() {
		public ResultEntity call(String methodKey, Map<String, ?> p) {
			if (!"getUsersStr".equals(p.get("methodType"))) {
				return new ResultEntity("false", "flowCore不支持的方法[" + p.get("methodType") + "]", null);
			}
			String deptId = DymicSql.str(p.get("deptId"));
			String roleId = DymicSql.str(p.get("roleId"));
			String actId = DymicSql.str(p.get("actId"));
			if (StrUtil.isNull(deptId) || (StrUtil.isNull(roleId) && StrUtil.isNull(actId))) {
				return new ResultEntity("false", "缺少参数[deptId、roleId或actId]", "");
			}
			List<String> depts = new ArrayList<String>();
			depts.add(deptId);
			for (int i = 0; "1".equals(DymicSql.str(p.get("deptcross"))) && i < depts.size(); i++) {
				for (Map<String, Object> dept : Store.get().select("uctDept", Store.eq("fatherId", depts.get(i)))) {
					depts.add(String.valueOf(dept.get("deptId")));
				}
			}
			StringBuilder users = new StringBuilder();
			for (Map<String, Object> user : Store.get().select("uctUser", null)) {
				String userId = String.valueOf(user.get("userId"));
				if (!depts.contains(String.valueOf(user.get("deptId")))) {
					continue;
				}
				boolean holds = StrUtil.isNotNull(roleId) && !Store.get()
						.select("uctUserRole", Store.eqAll(pair("userId", userId, "roleId", roleId))).isEmpty();
				for (Act act : StrUtil.isNull(actId) || holds ? new ArrayList<Act>() : Sso.acts(userId)) {
					holds = holds || actId.equals(act.getActId());
				}
				if (holds) {
					users.append(users.length() == 0 ? "" : ",").append(user.get("userEname"));
				}
			}
			return new ResultEntity("true", users.length() == 0 ? "没有符合条件的用户" : "查询成功", users.toString());
		}
	};

	private static final AuditService AUDIT = new AuditService();

	public static final Backend.Service AUDIT_SAVE = new Backend.Service() {
		public ResultEntity call(String methodKey, Map<String, ?> p) {
			ResultEntity saved = AUDIT.call(methodKey, p);
			if (!"init".equals(p.get("methodKey")) || !"true".equals(saved.getResult())) {
				return saved;
			}
			String instance = String.valueOf(saved.getEntity());
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String starter = StrUtil.doNull(DymicSql.str(p.get("checkUser")), "flow");
			Map<String, Object> step = new LinkedHashMap<String, Object>();
			step.put("executionId", instance);
			step.put("assignee", starter);
			step.put("createDate", now);
			step.put("endDate", now);
			step.put("activityName", "开始");
			Store.get().insert("flowHistory", step);
			Map<String, Object> task = new LinkedHashMap<String, Object>();
			task.put("taskName", StrUtil.doNull(DymicSql.str(p.get("taskName")), "审批"));
			task.put("assignee", starter);
			task.put("formId", p.get("pid"));
			task.put("formInfo", p.get("taskName"));
			task.put("formName", p.get("tableName"));
			task.put("formType", p.get("auditType"));
			task.put("createTime", now);
			task.put("processInstanceId", instance);
			task.put("proId", p.get("proId"));
			task.put("proNo", p.get("proNo"));
			task.put("proName", p.get("proName"));
			int node = Store.get().select("flowHistory", Store.eq("executionId", instance)).size();
			task.put("x", String.valueOf(40 + 160 * node));
			task.put("y", "40");
			task.put("width", "120");
			task.put("height", "60");
			Store.get().insert("flowTask", task);
			return saved;
		}
	};

	private static Map<String, Object> pair(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(k1, v1);
		map.put(k2, v2);
		return map;
	}
}
