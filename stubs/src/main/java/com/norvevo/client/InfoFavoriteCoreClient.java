package com.norvevo.client;

import com.norvevo.api.vo.ResultMsg;

import java.util.Map;

import standin.InfoRecords;

/**
 * Stand-in for the information server's favourites client: records of the forms keep_info and
 * notice on the backend stand-in (standin.InfoRecords).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class InfoFavoriteCoreClient {
	private static final InfoFavoriteCoreClient instance = new InfoFavoriteCoreClient();

	public static InfoFavoriteCoreClient getInstance() {
		return instance;
	}

	public ResultMsg saveInfo(Map params) {
		return InfoRecords.save(params);
	}

	public ResultMsg updateInfo(Map params) {
		return InfoRecords.update(params);
	}

	public ResultMsg deleteInfo(Map params) {
		return InfoRecords.delete(params);
	}

	public long countInfo(Map params) {
		return InfoRecords.count(params);
	}

	public Object selectInfo(Map params) {
		return InfoRecords.select(params);
	}

	public Object selectSingle(Map params) {
		return InfoRecords.single(params);
	}
}
