/*
 * Builds CREATE TABLE scripts for Oracle, MySQL or SQL Server from table and column metadata
 * fetched over RPC. createTable first queries the table list for a data source. For each table it
 * then queries the columns through init and passes them to the generator for the chosen database
 * type, joining the results. Lines are separated with "<br>", so the script is produced as HTML
 * text. init, initCount and initSave share one RPC call pattern and differ in the result type they
 * request.
 */
package com.norvevo.portal.common.template;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目生成的数据表脚本
 */
public class CreateTableSql {
	private static CreateTableSql instance;

	private CreateTableSql() {
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CreateTableSql instance(){
		if(null == instance)
			instance = new CreateTableSql();
		return instance;
	}
	
	/**
	 * 根据条件生成对应的数据库脚本
	 * @param params
	 * @return
	 */
	public String createTable(Map<String, String> params) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.putAll(params);
		
		// paramVo is reused for every query. The loop overwrites modelTypes and the sort id each
		// time, while datasource and the RPC keys added by init stay set.
		Map<String, Object> paramVo = new HashMap<String, Object>();
		paramVo.put("datasource", map.get("datasource"));
		paramVo.put("modelTypes", "s_sortInfo");
		List list = (List) this.init(paramVo);
		if (ToolsUtil.isEmpty(list)) {
			// No tables gives an empty script.
			return "";
		}
		int count = list.size();
		StringBuffer sb = new StringBuffer();
		// The database type defaults to oracle through StrUtil.doNull, and matching ignores case.
		// An unknown type appends nothing for any table, so the result is empty.
		String databaseType = StrUtil.doNull(params.get("databaseType"), "oracle");
		for(int i=0; i<count; i++){
			Map sortInfo = (Map) list.get(i);
			paramVo.put("modelTypes", "s_metadata");
			paramVo.put("metadata.w_sortId", sortInfo.get("sortId"));
			List mlist = (List) this.init(paramVo);
			String sql = "";
			if("oracle".equalsIgnoreCase(databaseType))
				sql = getTableOracleSql(sortInfo,params,mlist);
			else if("mySql".equalsIgnoreCase(databaseType))
			  sql = getTableMysqlSql(sortInfo,params,mlist);
			else if("sqlserver".equalsIgnoreCase(databaseType))
				sql = getTableSqlServerSql(sortInfo,params,mlist);
			sb.append(sql);
		}
		return sb.toString();
	}
	
	/**
	 * 初始查找内容
	 * @param map
	 * @return
	 */
	public Object init(Map map){
		map.put("resultType", "objInfo");
		map.put("resultObjType", "list");
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		// The data source name picks the RPC bean; a missing key becomes the text "null" through
		// String.valueOf.
		String dataSource = String.valueOf(map.get("datasource"));
		String beanId = PortalPubFactory.getInstance().getBeanId(dataSource);
		ResultEntity entity = LoadRpcService.service().doServiceClient(beanId, "dymicSql", map, PortalPubFactory.getInstance().getRpcInfo("ius"));
		return entity.getEntity();
	}
	
	/**
	 * 计算查找内容
	 * @param map
	 * @return
	 */
	public Object initCount(Map map){
		map.put("resultType", "objInfo");
		// Same call as init, but it asks for a count instead of a row list.
		map.put("resultObjType", "count");
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		String dataSource = String.valueOf(map.get("datasource"));
		String beanId = PortalPubFactory.getInstance().getBeanId(dataSource);
		ResultEntity entity = LoadRpcService.service().doServiceClient(beanId, "dymicSql", map, PortalPubFactory.getInstance().getRpcInfo("ius"));
		return entity.getEntity();
	}
	
	/**
	 * 保存\操作查找内容
	 * @param map
	 * @return
	 */
	public ResultEntity initSave(Map map){
		// Asks for statement processing instead of a query and returns the whole ResultEntity
		// rather than only its entity.
		map.put("resultType", "processSql");
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		String dataSource = String.valueOf(map.get("datasource"));
		String beanId = PortalPubFactory.getInstance().getBeanId(dataSource);
		ResultEntity entity = LoadRpcService.service().doServiceClient(beanId, "dymicSql", map, PortalPubFactory.getInstance().getRpcInfo("ius"));
		return entity;
	}
	
	private String getTableOracleSql(Map info,Map param,List<Map> list){
		StringBuffer sb = new StringBuffer();
		// A table without columns yields no statement at all.
		if(ToolsUtil.isEmpty(list))
			return "";
		String pk = "";
		sb.append("create table "+ String.valueOf(info.get("infoTableName")) + "( <br>");
		for(Map mp : list){
			sb.append(String.valueOf(mp.get("dataShortName"))+" ");
			String dataType = String.valueOf(mp.get("dataType"));
			String dataLength = String.valueOf(mp.get("dataLength"));
			String dataRestrict = String.valueOf(mp.get("dataRestrict"));
			// Type codes 1 and 2 become number(n), 3 becomes number(n,6), 4 char(n), 6 date and 7
			// clob; any other code becomes varchar2(n), where n is the column's dataLength.
			if("1".equals(dataType) || "2".equals(dataType))
				sb.append(" number("+dataLength+") ");
			else if("3".equals(dataType))
				sb.append(" number("+dataLength+",6) ");
			else if("4".equals(dataType))
				sb.append(" char("+dataLength+") ");
			else if("6".equals(dataType))
				sb.append(" date ");
			else if("7".equals(dataType))
				sb.append(" clob ");
			else
				sb.append(" varchar2("+dataLength+") ");
			// Restriction 1 or 2 adds not null. Restriction 1 also makes the column the primary
			// key, and when several columns have 1 the last one wins.
			if("1".equals(dataRestrict) || "2".equals(dataRestrict)){
				sb.append(" not null ");
				if("1".equals(dataRestrict))
					pk = String.valueOf(mp.get("dataShortName"));;
			}
			sb.append(", <br>");
		}
		// Every column line ends with ", <br>". With a key, the primary key clause follows that
		// comma. Without one, the last comma is deleted, so the final ", <br>" becomes " <br>".
		if(ToolsUtil.isNotNull(pk))
			sb.append(" primary key("+ pk +") <br>");
		else
			sb.deleteCharAt(sb.lastIndexOf(","));
		sb.append("); <br>");
		return sb.toString();
	}
	
	private String getTableMysqlSql(Map info,Map param,List<Map> list){
		StringBuffer sql = new StringBuffer();
		if(ToolsUtil.isEmpty(list))
			return "";
		String pk = "";
		sql.append("create table "+ String.valueOf(info.get("infoTableName")) + "( <br>");
		for(Map mp : list){
			String dataType = String.valueOf(mp.get("dataType"));
			String dataLength = String.valueOf(mp.get("dataLength"));
			String dataRestrict = String.valueOf(mp.get("dataRestrict"));
			sql.append(" "+String.valueOf(mp.get("dataShortName"))+" ");
			// MySQL codes map as 1 int, 2 bigint, 3 float, 4 char(n), 6 datetime, 7 text and 8
			// decimal(n); any other code becomes varchar(n).
			if("1".equals(dataType))
				sql.append(" int ");
			else if("2".equals(dataType))
				sql.append(" bigint ");
			else if("3".equals(dataType))
				sql.append(" float");
			else if("4".equals(dataType))
				sql.append(" char("+dataLength+") ");
			else if("6".equals(dataType))
				sql.append(" datetime ");
			else if("7".equals(dataType))
				sql.append(" text ");
			else if("8".equals(dataType))
				sql.append(" decimal("+dataLength+") ");
			else
				sql.append(" varchar("+dataLength+") ");
			if("1".equals(dataRestrict) || "2".equals(dataRestrict)){
				sql.append(" not null ");
				if("1".equals(dataRestrict))
					pk = String.valueOf(mp.get("dataShortName"));
			}
			sql.append(", <br>");
		}
		if(ToolsUtil.isNotNull(pk))
			sql.append(" primary key("+ pk +") <br>");
		else
			sql.deleteCharAt(sql.lastIndexOf(","));
		sql.append("); <br>");
		return sql.toString();
	}
	
	private String getTableSqlServerSql(Map info,Map param,List<Map> list){
		StringBuffer sql = new StringBuffer();
		if(ToolsUtil.isEmpty(list))
			return "";
		String pk = "";
		sql.append("create table "+ String.valueOf(info.get("infoTableName")) + "( <br>");
		for(Map mp : list){
			String dataType = String.valueOf(mp.get("dataType"));
			String dataLength = String.valueOf(mp.get("dataLength"));
			String dataRestrict = String.valueOf(mp.get("dataRestrict"));
			sql.append(" "+String.valueOf(mp.get("dataShortName"))+" ");
			// Uses the same code table, restriction rules and comma handling as the MySQL
			// generator.
			if("1".equals(dataType))
				sql.append(" int ");
			else if("2".equals(dataType))
				sql.append(" bigint ");
			else if("3".equals(dataType))
				sql.append(" float");
			else if("4".equals(dataType))
				sql.append(" char("+dataLength+") ");
			else if("6".equals(dataType))
				sql.append(" datetime ");
			else if("7".equals(dataType))
				sql.append(" text ");
			else if("8".equals(dataType))
				sql.append(" decimal("+dataLength+") ");
			else
				sql.append(" varchar("+dataLength+") ");
			if("1".equals(dataRestrict) || "2".equals(dataRestrict)){
				sql.append(" not null ");
				if("1".equals(dataRestrict))
					pk = String.valueOf(mp.get("dataShortName"));
			}
			sql.append(", <br>");
		}
		if(ToolsUtil.isNotNull(pk))
			sql.append(" primary key("+ pk +") <br>");
		else
			sql.deleteCharAt(sql.lastIndexOf(","));
		sql.append("); <br>");
		return sql.toString();
	}
	
}
