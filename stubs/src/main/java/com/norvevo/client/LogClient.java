package com.norvevo.client;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Store;

/**
 * Stand-in for the log server's client: each entry becomes a row of the backend stand-in's log
 * table.
 */
public class LogClient {
	private static final LogClient instance = new LogClient();

	public static LogClient getInstance() {
		return instance;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void execute(Map logMap) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(logMap);
		row.remove("sysPass");
		row.put("logTime", String.valueOf(System.currentTimeMillis()));
		Store.get().insert("log", row);
	}
}
