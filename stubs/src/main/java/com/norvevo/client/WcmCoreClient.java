package com.norvevo.client;

import com.norvevo.database.model.Page;
import com.norvevo.tools.StrUtil;
import com.norvevo.website.entity.Channel;
import com.norvevo.website.entity.ManuscriptVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Backend;
import standin.Beans;
import standin.DymicSql;

/**
 * Stand-in for the content (WCM) server's client: channels and manuscripts are the tChannel and
 * tManuscript rows of the backend stand-in.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WcmCoreClient {
	private static final WcmCoreClient instance = new WcmCoreClient();

	public static WcmCoreClient getInstance() {
		return instance;
	}

	/** Beans of the matching rows: a list, or a Page when pageSize/pageIndex are given. */
	private static <T> Object find(String table, Class<T> type, Map params) {
		List<Map<String, Object>> rows = Backend.filter(table, params);
		List<T> beans = new ArrayList<T>();
		for (Map<String, Object> row : rows) {
			beans.add(Beans.fill(type, row));
		}
		String size = StrUtil.doNull(DymicSql.str(params.get("pageSize")), DymicSql.str(params.get("rows")));
		String index = StrUtil.doNull(DymicSql.str(params.get("pageIndex")), DymicSql.str(params.get("page")));
		if (StrUtil.isNotNull(size)) {
			return new Page<T>(beans, Integer.parseInt(size.trim()), Integer.parseInt(StrUtil.doNull(index, "1").trim()));
		}
		return beans;
	}

	private static <T> T one(String table, Class<T> type, Map params) {
		List<Map<String, Object>> rows = Backend.filter(table, params);
		return rows.isEmpty() || Backend.where(table, params).isEmpty() ? null : Beans.fill(type, rows.get(0));
	}

	public Object findChannels(Map params) {
		return find("tChannel", Channel.class, params);
	}

	public Object findManuscripts(Map params) {
		return find("tManuscript", ManuscriptVo.class, params);
	}

	public Object selectChannelInfo(Map params) {
		return one("tChannel", Channel.class, params);
	}

	public Object selectManuscriptInfo(Map params) {
		return one("tManuscript", ManuscriptVo.class, params);
	}

	/** The content of the manuscript manuscriptId, "" when it has none. */
	public String getManuscriptContent(Map params) {
		ManuscriptVo vo = one("tManuscript", ManuscriptVo.class, params);
		return vo == null || vo.getManuscriptContent() == null ? "" : vo.getManuscriptContent();
	}
}
