/*
 * Exports the given ExportVo through the word exporter from LoadManager after setting six fixed
 * parameters, k1 to k6, on it. call returns 1 on success and 0 when the export throws.
 */
package com.norvevo.portal.thread;

import com.norvevo.excp.core.impl.LoadManager;
import com.norvevo.excp.core.manager.ExportExecl;
import com.norvevo.excp.core.model.ExportVo;

import java.util.concurrent.Callable;

/**
 * @descript word导出
 */
public class WordoutTask implements Callable<Integer> {
    /**
     * 待导出数据
     */
    private ExportVo vo;

    public WordoutTask(ExportVo vo) {
        this.vo = vo;
    }

    @Override
    public Integer call() throws Exception {
        int count = 1;
        try {
            // 定义一个导出对象
            ExportExecl word = LoadManager.getInstance().getExpWord();
            vo.setParams("k1", "kkkkkkk111111");
            vo.setParams("k2", "kkkkkkk222222");
            vo.setParams("k3", "kkkkkkk333333");
            vo.setParams("k4", "kkkkkkk444444");
            vo.setParams("k5", "kkkkkkk555555");
            vo.setParams("k6", "kkkkkkk6666666");
            // Errors are printed and turned into 0 rather than thrown, so a Future for this task
            // completes normally.
            word.exportData(vo);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return count;
    }
}
