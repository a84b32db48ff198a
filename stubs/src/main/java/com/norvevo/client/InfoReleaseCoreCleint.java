package com.norvevo.client;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.tools.DataMap;

import java.util.List;
import java.util.Map;

import standin.Backend;
import standin.InfoRecords;

/**
 * Stand-in for the information-release server's client: form records on the backend stand-in
 * (standin.InfoRecords).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class InfoReleaseCoreCleint {
	private static final InfoReleaseCoreCleint instance = new InfoReleaseCoreCleint();

	public static InfoReleaseCoreCleint getInstance() {
		return instance;
	}

	public List<PubMetadata> getMetadatas(String sortCode, String sysName) {
		return InfoRecords.metadatas(sortCode, sysName);
	}

	public PubMetadata getMetadataPrimarykey(String sortCode, String sysName) {
		return InfoRecords.primaryKey(sortCode, sysName);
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

	public Object selectInfo(Map params) {
		return InfoRecords.select(params);
	}

	public Object selectSingle(Map params) {
		return InfoRecords.single(params);
	}

	public long countStatistics(Map params) {
		return InfoRecords.count(params);
	}

	public ResultMsg saveMasterSlaveInfo(Map params) {
		return InfoRecords.saveMasterSlave(params);
	}

	public ResultMsg updateMasterSlaveInfo(Map params) {
		return InfoRecords.updateMasterSlave(params);
	}

	public Object selectMasterSlaveInfo(Map params) {
		return Backend.listOrPage(InfoRecords.findMasterSlave(params), params);
	}

	public Object selectMasterSlaveSingle(Map params) {
		List<Map<String, Object>> rows = InfoRecords.findMasterSlave(params);
		if (rows.isEmpty()) {
			return null;
		}
		DataMap one = new DataMap();
		one.putAll(rows.get(0));
		return one;
	}

	public long countMasterSlaveInfo(Map params) {
		return InfoRecords.findMasterSlave(params).size();
	}
}
