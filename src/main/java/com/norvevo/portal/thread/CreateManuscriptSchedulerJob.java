/*
 * Publishes pending manuscripts as static HTML when the scheduler runs. run reads manuscripts with
 * status "1" over the website RPC service, fetches each one's channel and content, and renders a
 * Freemarker template to the html path. It then updates the manuscript's status through
 * publishStatus. A static flag stops a second run from starting while one is active, and the loop
 * repeats until a query returns nothing or a round changes no status.
 */
package com.norvevo.portal.thread;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.website.entity.Channel;
import com.norvevo.website.entity.Manuscript;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CreateManuscriptSchedulerJob implements ISchedulerJob {

    private Logger log = Logger.getLogger(CreateManuscriptSchedulerJob.class);

    private final String serviceName = "websiteService";

    /**
     * Shared by all instances, where true means idle; run clears it on entry and restores it when
     * it ends.
     */
    private static transient boolean CreateManuscriptTaskMark = true;
    /**
     * Templates receive this as ctx; the no-argument constructor uses "portal".
     */
    private String reqPath ="";
    public CreateManuscriptSchedulerJob(String reqPath){
        this.reqPath=reqPath;
    }

    public CreateManuscriptSchedulerJob(){
        this.reqPath="portal";
    }
    public void run() {
        boolean started = false;
        try{
            if(CreateManuscriptTaskMark){
                log.info("定时发布稿件信息 start....") ;
                CreateManuscriptTaskMark=false;
                // Records that this call took the flag, so finally releases it only for the run
                // that owns it.
                started = true;
                String filePath  = ToolsUtil.getInstance().getValueByKey("portal_config.properties","html_path");
                String defStr =ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "wcm");
                // The html_path property is used when set; otherwise /app/WEB-INF/classes/ becomes
                // /app/wcm. A slash is appended before each manuscript url.
                filePath = StrUtil.doNull(filePath,defStr) + "/";
                boolean mark = true;
                Map<String, Object> bodyMap = new HashMap<String, Object>();
                String sysPass = ConfigUtil.getInstance().interfacePass();
                bodyMap.put("sysPass", sysPass);
                bodyMap.put("status","1");
                // pageIndex stays 1 for every round, because published manuscripts leave status
                // "1" and the next query of the first page returns the remaining ones.
                bodyMap.put("pageIndex",1);
                bodyMap.put("pageSize","100");
                do{
                    Page pageList = (Page)findManuscripts(bodyMap);
                    log.info("本次需发布记录数："+pageList.getPageObjects().size());
                    if(!ToolsUtil.isEmpty(pageList.getPageObjects())){
                        int published = 0;//本轮已改状态的稿件数，为0时结束，避免重复读取不能发布的稿件
                        List<Manuscript> list = pageList.getPageObjects();
                        for(int i = 0,len = list.size();i<len;i++){
                            Map<String, Object> data = new HashMap<String, Object>();
                            Manuscript mt =  list.get(i);
                            // Channel-less manuscripts are not rendered; they are set to status
                            // "3" and count as progress.
                            if(StrUtil.isNull(mt.getChannelId())){
                                if("T".equals(publishStatus(mt.getManuscriptId(),sysPass,"3").getFlag())){
                                    published++;
                                }
                            }else{
                                Map<String, Object> clMap = new HashMap<String, Object>();
                                clMap.put("sysPass", sysPass);
                                clMap.put("channelId", mt.getChannelId());
                                Channel channel = (Channel) selectChannelInfo(clMap);
                                clMap.put("manuscriptId", mt.getManuscriptId());
                                String content =getManuscriptContent(clMap);
                                data.put("ctx", reqPath);
                                data.put("manuscript", mt);
                                data.put("channel", channel);
                                data.put("manuscriptContent", content);
                                // Without both a url and a channel, no HTML is written and the
                                // status is unchanged, so the manuscript is read again next round.
                                if(ToolsUtil.isNotNull(mt.getUrl()) && null != channel){
                                    String htmlPath=filePath+mt.getUrl();
                                    String ftlPath="wcm/article.inc";
                                    if(ToolsUtil.isNotNull(channel.getTempName())){
                                        ftlPath="wcm/" + channel.getTempName();
                                    }
                                    boolean flag = FreemarkerHelper.instance().createHtml(ftlPath,data,htmlPath);
                                    // The && runs the status update only after createHtml
                                    // succeeds; the empty status is resolved by StrUtil.doNull in
                                    // publishStatus with "2".
                                    if(flag && "T".equals(publishStatus(mt.getManuscriptId(),sysPass,"").getFlag())){
                                        published++;
                                    }
                                }
                            }
                        }
                        // Example: a page of 100 where 60 publish and 40 lack a url gives 60, so
                        // another round runs. That round returns the 40, none publish, and the
                        // loop stops.
                        mark = published > 0;
                    }else{
                        mark = false;
                    }
                } while(mark);
                CreateManuscriptTaskMark =true;
                log.info("定时发布稿件信息 end....") ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            // This restores the flag after an exception; on normal completion it was already
            // restored above.
            if(started){
                CreateManuscriptTaskMark=true;
            }
        }

    }

    /**
     * 更新稿件发布状态
     * @param manuscriptId
     * @param sysPass
     * @param status
     * @return
     */
    public ResultMsg publishStatus(String manuscriptId,String sysPass,String status){
        // Sends editManuscriptStatus to the wcm RPC endpoint with the status defaulted to "2" by
        // StrUtil.doNull.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("manuscriptId", manuscriptId);
        map.put("status", StrUtil.doNull(status,"2"));
        map.put("sysPass", sysPass);
        ResultMsg msg = new ResultMsg("F", "操作失败");
        ResultEntity entity = LoadRpcService.service().doServiceClient(serviceName, "editManuscriptStatus", map,
                PortalPubFactory.getInstance().getRpcInfo("wcm"));
        // Returns "T" only for a "true" result with a non-empty entity string; otherwise it
        // returns "F" with the service message.
        if ("true".equals(entity.getResult()) && StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
            msg = new ResultMsg("T", "操作成功");
        } else {
            msg.setMsg(entity.getMessage());
        }
        return msg;
    }

    /**
     * Returns the raw entity without checking the result, so run's Page cast depends on the
     * service.
     */
    private Object findManuscripts(Map map) {
        ResultEntity entity = LoadRpcService.service().doServiceClient(serviceName, "manuscriptList", map,
                PortalPubFactory.getInstance().getRpcInfo("wcm"));
        log.info("findManuscripts="+entity.getMessage());
        return entity.getEntity();
    }


    /**
     * 取得栏目信息
     * @param map
     * @return
     */
    private Object selectChannelInfo(Map map) {
        //查询栏目信息
        ResultEntity entity = LoadRpcService.service().doServiceClient(serviceName, "channelEntity", map,
                PortalPubFactory.getInstance().getRpcInfo("wcm"));
        log.info("selectChannelInfo="+entity.getMessage());
        if ("true".equals(entity.getResult()) && null != entity.getEntity()) {
            return entity.getEntity();
        }
        return null;
    }

    /**
     * 取得稿件内容
     * @param map
     * @return
     */
    private String getManuscriptContent(Map map) {
        ResultEntity entity = LoadRpcService.service().doServiceClient(serviceName, "manuscriptContent", map,
                PortalPubFactory.getInstance().getRpcInfo("wcm"));
        log.info("getManuscriptContent="+entity.getMessage());
        // A failed or empty lookup yields an empty string, so the template still renders.
        if ("true".equals(entity.getResult()) && null != entity.getEntity()) {
            return String.valueOf(entity.getEntity());
        }
        return "";
    }

}
