package com.norvevo.client;

import java.util.Map;

import standin.InfoRecords;

/**
 * Stand-in for the information server's message client: records of the form notice on the backend
 * stand-in (standin.InfoRecords).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class InfoMQCoreClient {
	private static final InfoMQCoreClient instance = new InfoMQCoreClient();

	public static InfoMQCoreClient getInstance() {
		return instance;
	}

	public Object selectInfo(Map params) {
		return InfoRecords.select(params);
	}

	public Object selectSingle(Map params) {
		return InfoRecords.single(params);
	}
}
