/*
 * Resolves the site record for the current request and publishes it to the tag body as the
 * "website" request attribute. doStartTag picks a lookup key and reads it from the shared
 * "sys_website_data_" cache. The key is the siteCode attribute when it is set, or the request's
 * server name otherwise. On a cache miss, initWebSite fetches the site rows over RPC, caches each
 * row it passes by both host and code, and returns the row that matches. When no row matches, a
 * small map is used instead, holding "nyt" as sysName and siteCode and an empty indexTemp.
 */
package com.norvevo.portal.tags;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class HostTag extends TagSupport {

    /**
     * Optional tag attribute. When it is non-empty it replaces the request host as both the cache
     * key and the value compared in initWebSite.
     */
    private String siteCode;

    @Override
    public int doStartTag() throws JspException {
        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            Map<String, Object> params = new HashMap<String, Object>();
            String hostName = request.getServerName();
            // The value 30 * 24 * 3600 = 2592000 is passed with the cache name. initWebSite asks
            // for the same name and value, so both methods read and write one cache in which host
            // names and site codes sit side by side as keys.
            BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("sys_website_data_", 30 * 24 * 3600);
            Map<String, Object> website = new HashMap<String, Object>();
            if (!StrUtil.isNull(siteCode)) {
                website = (Map<String, Object>) oscache.get(siteCode);
                if (website == null) {
                    // Besides returning the match, this call may also put other rows into the
                    // cache as it scans them.
                    website = initWebSite(siteCode, null);
                    if (website == null) {
                        // This map is built fresh on each request and is never put in the cache,
                        // so every later request for the same unknown key calls the RPC again.
                        website = new HashMap<String, Object>();
                        website.put("sysName", "nyt");
                        website.put("siteCode", "nyt");
                        website.put("indexTemp", "");
                    }
                }
            } else {
                website = (Map<String, Object>) oscache.get(hostName);
                if (website == null) {
                    website = initWebSite(null, hostName);
                    if (website == null) {
                        website = new HashMap<String, Object>();
                        website.put("sysName", "nyt");
                        website.put("siteCode", "nyt");
                        website.put("indexTemp", "");
                    }
                }

            }
            // The attribute is set even when the built-in map is used, so the body can always read
            // website.siteCode.
            request.setAttribute("website", website);
            return Tag.EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws. The body is then skipped.
        return Tag.SKIP_BODY;
    }

    private InterfaceRegister getInterfaceRegister() {
        InterfaceRegister ir = new InterfaceRegister();
        String reqUrl = ConfigUtil.getInstance().findValueByKey("info_release_url");
        String infoUrl = reqUrl + "/wcm/service/doService.action";
        if (reqUrl.startsWith("https:")) {
            ir.setCallType("https");
            ir.setAddress(infoUrl);
        } else if (reqUrl.startsWith("http:")) {
            ir.setCallType("http");
            ir.setAddress(infoUrl);
        } else {
            String port = ConfigUtil.getInstance().findValueByKey("info_release_port");
            ir.setAddress(reqUrl);
            ir.setPort(port);
            ir.setCallType("socket");
        }
        return ir;
    }

    /**
     * Queries the site rows through the "dymicSql" RPC and scans them in order. It looks for a row
     * whose siteHost equals siteHost, or whose siteCode equals siteCode, in both cases ignoring
     * case. doStartTag passes exactly one of the two as non-null, so only that comparison can
     * succeed. Returns null when the result is empty or when no row matches.
     */
    private Map<String, Object> initWebSite(String siteCode, String siteHost) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("modelTypes", "s_tWebsite");
        params.put("resultType", "objInfo");
        params.put("sqlKeyId", "objInfo");
        params.put("sysPass", ConfigUtil.getInstance().interfacePass());
        // The bean id and the RPC target are looked up in PortalPubFactory under "cms" and "wcm".
        // sysPass comes from ConfigUtil.interfacePass().
        ResultEntity entity = LoadRpcService.service().doServiceClient(PortalPubFactory.getInstance().getBeanId("cms"), "dymicSql", params, PortalPubFactory.getInstance().getRpcInfo("wcm"));
        Map<String, Object> result = null;
        if (!ToolsUtil.isEmpty(entity.getEntity())) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) entity.getEntity();
            BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("sys_website_data_", 30 * 24 * 3600);
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map_siteHost = list.get(i);
                // String.valueOf turns a missing siteHost into the text "null", which is then
                // passed to StrUtil.isNotNull.
                String key_siteHost = String.valueOf(map_siteHost.get("siteHost"));
                if (StrUtil.isNotNull(key_siteHost)) {
                    // A match returns at once, so later rows are neither compared nor cached in
                    // this call. Example with rows A (host a, code x) and B (host b, code y),
                    // looking up siteHost b: A is put under a and under x, then B is returned.
                    if (StrUtil.isNotNull(siteHost) && key_siteHost.equalsIgnoreCase(siteHost)) {
                        result = map_siteHost;
                        return result;
                    }
                    oscache.put(key_siteHost, map_siteHost);
                }
                // The same row is read again, checked by its siteCode and cached under that code,
                // so a later lookup by code can hit the cache.
                Map<String, Object> map_siteCode = list.get(i);
                String key_siteCode = String.valueOf(map_siteCode.get("siteCode"));
                if (StrUtil.isNotNull(key_siteCode)) {
                    if (StrUtil.isNotNull(siteCode) && key_siteCode.equalsIgnoreCase(siteCode)) {
                        result = map_siteCode;
                        return result;
                    }
                    oscache.put(key_siteCode, map_siteCode);
                }
            }
        }
        return result;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

}
