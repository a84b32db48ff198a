/*
 * Base for template managers: supplies a logger, two helpers that send a parameter map to the
 * remote "dymicSql" service, and default create methods that only log and return false until a
 * subclass overrides them. init asks for a list result and returns the response entity, while
 * initSave sends a processSql request.
 */
package com.norvevo.portal.common.template.helper;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.portal.common.template.TemplateManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SupperTemplateManager implements TemplateManager {

    /**
     * getClass() names the runtime subclass, so messages are logged under e.g. PagesTempManager.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());

    protected Object init(Map map) {
        // The result-type, list-shape and password keys are written into the caller's own map, so
        // the caller sees them after the call; PagesTempManager casts the returned entity to a
        // list.
        map.put("resultType", "objInfo");
        map.put("resultObjType", "list");
        map.put("sysPass", ConfigUtil.getInstance().interfacePass());
        ResultEntity entity = LoadRpcService.service().doServiceClient(PortalPubFactory.getInstance().getBeanId(""), "dymicSql", map, PortalPubFactory.getInstance().getRpcInfo("ius"));
        return entity.getEntity();
    }
	
	protected void initSave(Map map) {
		map.put("resultType", "processSql");
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		// The response of this call is not read.
		LoadRpcService.service().doServiceClient(PortalPubFactory.getInstance().getBeanId(""), "dymicSql", map , PortalPubFactory.getInstance().getRpcInfo("ius"));
	}

    /*
     * 生成一个Action
     */
    @Override
    public boolean createAction(Map<String, Object> param) {
        log.info("执行生成action，此方法为父类方法请在子类中实现");
        return false;
    }

    /*
     * 生成Config
     */
    @Override
    public boolean createConfig(Map<String, Object> param) {
        log.info("执行生成配置，此方法为父类方法请在子类中实现");
        return false;
    }

    /**
     * 生成其他
     */
    @Override
    public boolean createOther(Map<String, Object> param) {
        log.info("执行生成其他，此方法为父类方法请在子类中实现");
        return false;
    }

    /**
     * 生成属性
     */
    @Override
    public boolean createEntity(Map<String, Object> param) {
        log.info("执行生成属性，此方法为父类方法请在子类中实现");
        return false;
    }

    /*
     * 生成页面模板
     */
    @Override
    public boolean createPage(Map<String, Object> param) {
        log.info("执行生成页面，此方法为父类方法请在子类中实现");
        return false;
    }

}
