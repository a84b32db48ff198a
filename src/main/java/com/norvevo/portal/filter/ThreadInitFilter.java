/*
 * At servlet filter startup, reads read.file.database from config.properties (default "file") and
 * hands it to ScheduledExecutor, starting that executor right away only in "file" mode. It then
 * registers and starts two background jobs with ThreadScheduler and loads the website records over
 * RPC into a cache. All the work happens once, in init. The request and shutdown hooks have empty
 * bodies.
 */
package com.norvevo.portal.filter;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.task.ScheduledExecutor;
import com.norvevo.portal.thread.CreateDictInfoSchedulerJob;
import com.norvevo.portal.thread.CreateParamManagerInfoJob;
import com.norvevo.portal.thread.ISchedulerJob;
import com.norvevo.portal.thread.JobConfig;
import com.norvevo.portal.thread.ThreadScheduler;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadInitFilter implements Filter {
	private Logger log = LoggerFactory.getLogger(ThreadInitFilter.class);

	@Override
	public void destroy() {

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// 启动配置线程
		String isFile = StrUtil.doNull(
				ConfigUtil.getInstance().getLocalByKey("config.properties",
						"read.file.database"), "file");
		// The mode is recorded in every case, but initStart runs only for "file"; any other
		// configured value, such as "database", is stored without starting the executor here.
		ScheduledExecutor.newInstance().setStartWay(isFile);
		if ("file".equals(isFile)) {
			ScheduledExecutor.newInstance().initStart();
		}
		// The jobs are started before the website load, so a slow or failing RPC call in
		// initWebSite does not keep them from being scheduled.
		startThread();
		initWebSite();
	}

	/**
	 * The dictionary job is registered and started only when checkJob("dict") returns true, while
	 * the parameter job is registered and started on every call.
	 */
	private void startThread() {
		// 数据字典信息加载
		if (ThreadScheduler.newInstance().checkJob("dict")) {
			JobConfig seJobConfig = new JobConfig();
			ISchedulerJob seJob = new CreateDictInfoSchedulerJob();
			seJobConfig.setJob(seJob);
			// 1 * 60 * 60 * 1000 = 3,600,000 ms; the (long) cast makes the final multiplication
			// long arithmetic.
			seJobConfig.setSleepInterval(1 * 60 * 60 * (long) 1000);// 默认1小时
			ThreadScheduler.newInstance().setThreadMap("dict", seJobConfig);
			ThreadScheduler.newInstance().startBykey("dict");
		}

		// 定时加载参数业务信息
		JobConfig seJobConfig = new JobConfig();
		ISchedulerJob seJob = new CreateParamManagerInfoJob();
		seJobConfig.setJob(seJob);
		// 20 * 60 * 60 * 1000 = 72,000,000 ms, the 20 hours the trailing comment names.
		seJobConfig.setSleepInterval(20 * 60 * 60 * (long) 1000);// 20小时
		ThreadScheduler.newInstance().setThreadMap("paramManager",
				seJobConfig);
		ThreadScheduler.newInstance().startBykey("paramManager");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

	}

	/**
	 * Asks the cms bean's dymicSql service, through the wcm RPC settings, for s_tWebsite rows as
	 * objInfo. The interface password from ConfigUtil goes along with the request. Each returned
	 * row is cached under both its siteHost and its siteCode.
	 */
	private void initWebSite() {
		log.info("开始加载站点：");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("modelTypes", "s_tWebsite");
		param.put("resultType", "objInfo");
		param.put("sqlKeyId", "objInfo");
		param.put("sysPass", ConfigUtil.getInstance().interfacePass());
		ResultEntity entity = LoadRpcService.service().doServiceClient(
				PortalPubFactory.getInstance().getBeanId("cms"), "dymicSql",
				param, PortalPubFactory.getInstance().getRpcInfo("wcm"));

		if (!ToolsUtil.isEmpty(entity.getEntity())) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) entity
					.getEntity();
			// The region lifetime is 60 * 60 * 24 * 30 = 2,592,000, which the trailing comment
			// equates to 30 days, so the unit is seconds.
			BaseOsCache oscache = OsCacheOtherManager.getInstance()
					.getBaseOsCache("sys_website_data_", 60 * 60 * 24 * 30);// 默认设定为30天
			for (int i = 0; i < list.size(); i++) {
				// Both variables point to the same row map, so the very same object is stored
				// under the host key and the code key.
				Map<String, Object> map_siteHost = list.get(i),
						map_siteCode = list.get(i);
				log.info("第[" + (i + 1) + "]域名：" + map_siteHost);
				log.info("第[" + (i + 1) + "]站点：" + map_siteCode);
				// String.valueOf turns a missing siteHost into the text "null" rather than a Java
				// null before the isNotNull check.
				String key_siteHost = String
						.valueOf(map_siteHost.get("siteHost"));
				if (StrUtil.isNotNull(key_siteHost)) {
					oscache.put(key_siteHost, map_siteHost);
				}

				String key_siteCode = String.valueOf(map_siteCode
						.get("siteCode"));
				if (StrUtil.isNotNull(key_siteCode)) {
					oscache.put(key_siteCode, map_siteCode);
				}
			}
		}
	}
}
