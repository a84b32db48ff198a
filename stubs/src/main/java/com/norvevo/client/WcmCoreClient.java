package com.norvevo.client;

import com.norvevo.website.entity.Channel;
import com.norvevo.website.entity.ManuscriptVo;

import java.util.List;
import java.util.Map;

import standin.Backend;
import standin.Beans;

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

	private static <T> T one(String table, Class<T> type, Map params) {
		List<Map<String, Object>> rows = Backend.filter(table, params);
		return rows.isEmpty() || Backend.where(table, params).isEmpty() ? null : Beans.fill(type, rows.get(0));
	}

	public Object findChannels(Map params) {
		return Backend.beans("tChannel", Channel.class, params);
	}

	public Object findManuscripts(Map params) {
		return Backend.beans("tManuscript", ManuscriptVo.class, params);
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
