package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;
import com.norvevo.website.entity.Channel;
import com.norvevo.website.entity.ManuscriptVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content server's websiteService: channels, manuscripts and sites are the
 * tChannel, tManuscript and tWebsite rows of the store, which dymicSql (s_tChannel …) reads too.
 */
public class WebsiteService implements Backend.Service {
	private static final String CHANNEL = "tChannel";
	private static final String MANUSCRIPT = "tManuscript";

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		if ("channelList".equals(methodKey)) {
			return new ResultEntity("true", "查询成功", Backend.listOrPage(Backend.filter(CHANNEL, p), p));
		} else if ("manuscriptList".equals(methodKey)) {
			return new ResultEntity("true", "查询成功", Backend.beans(MANUSCRIPT, ManuscriptVo.class, p));
		} else if ("channelEntity".equals(methodKey)) {
			Map<String, Object> row = one(CHANNEL, p);
			return row == null ? missing() : new ResultEntity("true", "查询成功", Beans.fill(Channel.class, row));
		} else if ("manuscriptEntity".equals(methodKey)) {
			Map<String, Object> row = one(MANUSCRIPT, p);
			return row == null ? missing() : new ResultEntity("true", "查询成功", Beans.fill(ManuscriptVo.class, row));
		} else if ("manuscriptContent".equals(methodKey)) {
			Map<String, Object> row = one(MANUSCRIPT, p);
			return row == null ? missing() : new ResultEntity("true", "查询成功", StrUtil.doNull(DymicSql.str(row.get("manuscriptContent")), ""));
		} else if ("saveChannel".equals(methodKey)) {
			return save(CHANNEL, Backend.columns(p));
		} else if ("saveManuscript".equals(methodKey)) {
			Map<String, Object> values = Backend.columns(p);
			withChannelCode(values);
			return save(MANUSCRIPT, values);
		} else if ("delChannel".equals(methodKey)) {
			return delete(CHANNEL, p);
		} else if ("delManuscript".equals(methodKey)) {
			return delete(MANUSCRIPT, p);
		} else if ("editManuscriptStatus".equals(methodKey)) {
			return editStatus(p);
		} else if ("pushArticeToChannel".equals(methodKey)) {
			return push(p);
		} else if ("clOneMt".equals(methodKey)) {
			return newest(p);
		}
		return new ResultEntity("false", "websiteService不支持的方法[" + methodKey + "]", null);
	}

	private static ResultEntity missing() {
		return new ResultEntity("false", "记录不存在", null);
	}

	/** The row of the key given, or the first row matching the columns given. */
	private static Map<String, Object> one(String table, Map<String, ?> p) {
		Object id = p.get(Store.keyOf(table));
		if (StrUtil.isNotNull(DymicSql.str(id))) {
			return Store.get().find(table, Store.keyOf(table), id);
		}
		List<Map<String, Object>> rows = Backend.filter(table, p);
		return rows.isEmpty() || Backend.where(table, p).isEmpty() ? null : rows.get(0);
	}

	/** Updates the row of the key given, else inserts a new row; answers the key. */
	private static ResultEntity save(String table, Map<String, Object> values) {
		String key = Store.keyOf(table);
		Object id = values.get(key);
		if (StrUtil.isNotNull(DymicSql.str(id)) && Store.get().update(table, Store.eq(key, id), values) > 0) {
			return new ResultEntity("true", "保存成功", String.valueOf(id));
		}
		return new ResultEntity("true", "保存成功", Store.get().insert(table, values));
	}

	private static ResultEntity delete(String table, Map<String, ?> p) {
		String key = Store.keyOf(table);
		String id = DymicSql.str(p.get(key));
		if (StrUtil.isNull(id)) {
			return new ResultEntity("false", "缺少参数[" + key + "]", null);
		}
		int count = Store.get().delete(table, Store.eq(key, id));
		return count > 0 ? new ResultEntity("true", "删除成功", "true") : missing();
	}

	/** A manuscript keeps the code of its channel. */
	private static void withChannelCode(Map<String, Object> values) {
		Map<String, Object> channel = Store.get().find(CHANNEL, "channelId", values.get("channelId"));
		if (channel != null && StrUtil.isNull(DymicSql.str(values.get("channelCode")))) {
			values.put("channelCode", channel.get("channelCode"));
		}
	}

	private static ResultEntity editStatus(Map<String, ?> p) {
		String id = DymicSql.str(p.get("manuscriptId"));
		if (StrUtil.isNull(id) || StrUtil.isNull(DymicSql.str(p.get("status")))) {
			return new ResultEntity("false", "缺少参数[manuscriptId,status]", null);
		}
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("status", p.get("status"));
		if (p.get("publishedTime") != null) {
			values.put("publishedTime", p.get("publishedTime"));
		}
		int count = Store.get().update(MANUSCRIPT, Store.eq("manuscriptId", id), values);
		return count > 0 ? new ResultEntity("true", "修改成功", "true") : missing();
	}

	/** Copies each manuscript of manuscriptId (a comma list) into each channel of channelId (a comma list). */
	private static ResultEntity push(Map<String, ?> p) {
		String ids = DymicSql.str(p.get("manuscriptId"));
		String channels = DymicSql.str(p.get("channelId"));
		if (StrUtil.isNull(ids) || StrUtil.isNull(channels)) {
			return new ResultEntity("false", "缺少参数[manuscriptId,channelId]", null);
		}
		List<String> copies = new ArrayList<String>();
		for (String id : ids.split(",")) {
			Map<String, Object> row = Store.get().find(MANUSCRIPT, "manuscriptId", id.trim());
			if (row == null) {
				return new ResultEntity("false", "稿件[" + id + "]不存在", null);
			}
			for (String channelId : channels.split(",")) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
				copy.remove("manuscriptId");
				copy.remove("channelCode");
				copy.remove("publishedTime");
				copy.put("channelId", channelId.trim());
				copy.put("status", StrUtil.doNull(DymicSql.str(p.get("status")), "0"));
				withChannelCode(copy);
				copies.add(Store.get().insert(MANUSCRIPT, copy));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String copy : copies) {
			sb.append(sb.length() == 0 ? "" : ",").append(copy);
		}
		return new ResultEntity("true", "推送成功", sb.toString());
	}

	/** The last published manuscript (status 2) of the channel channelId. */
	private static ResultEntity newest(Map<String, ?> p) {
		String channelId = DymicSql.str(p.get("channelId"));
		if (StrUtil.isNull(channelId)) {
			return new ResultEntity("false", "缺少参数[channelId]", null);
		}
		List<Map<String, Object>> rows = Store.get().select(MANUSCRIPT, Store.eq("channelId", channelId));
		DymicSql.sort(rows, "published_time desc");
		for (Map<String, Object> row : rows) {
			if ("2".equals(DymicSql.str(row.get("status")))) {
				return new ResultEntity("true", "查询成功", Beans.fill(ManuscriptVo.class, row));
			}
		}
		return missing();
	}
}
