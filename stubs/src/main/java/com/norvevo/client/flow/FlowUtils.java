package com.norvevo.client.flow;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import standin.Store;

/**
 * Stand-in for the maker's workflow server client. It answers from the store's tables "flowTask"
 * (the open tasks: taskId, taskName, assignee, formId, formInfo, formName, formType, createTime,
 * formResourceUrl, processInstanceId, proId, proNo, proName and, for the process diagram, the
 * node's x, y, width, height) and "flowHistory" (the done steps: executionId, assignee, createDate,
 * endDate, activityName), in the XML the server sends:
 * &lt;root&gt;&lt;records&gt;&lt;record&gt;&lt;field&gt;…&lt;/record&gt;…&lt;/records&gt;&lt;totalCount&gt;n&lt;/totalCount&gt;&lt;/root&gt;.
 * <p>
 * An option with a value filters the rows: startDate/endDate bound the creation time, assignee
 * matches one of the row's comma-separated assignees, formInfo, formName, proName, taskName and
 * activityName match a part of the text, any other option the whole value. pageNo/pageSize (or
 * page/rows) page the rows; totalCount counts them all.
 */
public class FlowUtils {
	private static final String[] TASK_FIELDS = { "taskId", "taskName", "formId", "formInfo", "formName",
			"formType", "createTime", "formResourceUrl", "processInstanceId", "proId", "proNo", "proName" };
	private static final String[] HISTORY_FIELDS = { "executionId", "assignee", "createDate", "endDate",
			"activityName" };
	private static final Set<String> PAGING = new HashSet<String>(Arrays.asList("pageNo", "pageSize", "page", "rows"));
	private static final Set<String> TEXT_SEARCH = new HashSet<String>(Arrays.asList("formInfo", "formName",
			"proName", "taskName", "activityName"));

	/** The open tasks, newest first. */
	public static Document findTasksByOptions(Map<String, String> options) {
		return answer("flowTask", "createTime", false, TASK_FIELDS, options);
	}

	/** The history of a process (option executionId), oldest first. */
	public static Document tranHistTask(Map<String, String> options) {
		return answer("flowHistory", "createDate", true, HISTORY_FIELDS, options);
	}

	/**
	 * The position of the current node of the process in its diagram: root {result "T", errmsg, x,
	 * y, height, width} from the newest open task of the process, or result "F" with errmsg.
	 */
	public static Document getPicNode(String processInsId) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("root");
		if (isEmpty(processInsId)) {
			return fail(root, "缺少参数[processInsId]");
		}
		List<Map<String, Object>> tasks = Store.get().select("flowTask", Store.eq("processInstanceId", processInsId));
		if (tasks.isEmpty()) {
			return fail(root, "流程实例[" + processInsId + "]没有待办节点");
		}
		sort(tasks, "createTime", false);
		Map<String, Object> task = tasks.get(0);
		for (String field : new String[] { "x", "y", "height", "width" }) {
			if (isEmpty(text(task.get(field)))) {
				return fail(root, "节点[" + text(task.get("taskName")) + "]没有位置信息[" + field + "]");
			}
		}
		root.addElement("result").addText("T");
		root.addElement("errmsg").addText("");
		for (String field : new String[] { "x", "y", "height", "width" }) {
			root.addElement(field).addText(text(task.get(field)));
		}
		return doc;
	}

	private static Document fail(Element root, String message) {
		root.addElement("result").addText("F");
		root.addElement("errmsg").addText(message);
		return root.getDocument();
	}

	private static Document answer(String table, String timeField, boolean ascending, String[] fields,
			Map<String, String> options) {
		final Map<String, String> given = options == null ? Collections.<String, String> emptyMap() : options;
		List<Map<String, Object>> rows = Store.get().select(table, new Store.Where() {
			public boolean test(Map<String, Object> row) {
				return matches(row, given, timeField);
			}
		});
		sort(rows, timeField, ascending);
		int total = rows.size();
		int size = number(first(given.get("pageSize"), given.get("rows")), 0);
		if (size > 0) {
			int page = Math.max(1, number(first(given.get("pageNo"), given.get("page")), 1));
			int from = Math.min(total, (page - 1) * size);
			rows = rows.subList(from, Math.min(total, from + size));
		}
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("root");
		Element records = root.addElement("records");
		for (Map<String, Object> row : rows) {
			Element record = records.addElement("record");
			for (String field : fields) {
				record.addElement(field).addText(text(row.get(field)));
			}
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (!Arrays.asList(fields).contains(e.getKey()) && e.getKey().matches("[A-Za-z_][A-Za-z0-9_.-]*")) {
					record.addElement(e.getKey()).addText(text(e.getValue()));
				}
			}
		}
		root.addElement("totalCount").addText(String.valueOf(total));
		return doc;
	}

	private static boolean matches(Map<String, Object> row, Map<String, String> options, String timeField) {
		for (Map.Entry<String, String> option : options.entrySet()) {
			String key = option.getKey();
			String value = option.getValue();
			if (isEmpty(value) || PAGING.contains(key)) {
				continue;
			}
			value = value.trim();
			String field = text(row.get(key));
			if ("startDate".equals(key)) {
				String at = text(row.get(timeField));
				if (at.length() == 0 || at.compareTo(value) < 0) {
					return false;
				}
			} else if ("endDate".equals(key)) {
				String at = text(row.get(timeField));
				String end = value.length() == 10 ? value + " 23:59:59" : value;
				if (at.length() == 0 || at.compareTo(end) > 0) {
					return false;
				}
			} else if ("assignee".equals(key)) {
				if (!Arrays.asList(field.split("\\s*,\\s*")).contains(value)) {
					return false;
				}
			} else if (TEXT_SEARCH.contains(key)) {
				if (!field.contains(value)) {
					return false;
				}
			} else if (!field.equals(value)) {
				return false;
			}
		}
		return true;
	}

	private static void sort(List<Map<String, Object>> rows, final String field, final boolean ascending) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = text(a.get(field)).compareTo(text(b.get(field)));
				return ascending ? c : -c;
			}
		});
	}

	private static String first(String a, String b) {
		return isEmpty(a) ? b : a;
	}

	private static int number(String text, int def) {
		try {
			return isEmpty(text) ? def : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0 || "null".equals(text.trim());
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}
