/*
 * Single-method contract for the services LoadService creates by class name and stores by key.
 */
package com.norvevo.portal.weixin.core.common;

import com.norvevo.portal.weixin.entity.BaseVo;

public interface BaseService {

    public Object execute(BaseVo vo) throws Exception;
}
