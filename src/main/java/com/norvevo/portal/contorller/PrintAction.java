/*
 * Builds a contract document from request parameters and a Freemarker template, writes it as a
 * .doc file under the configured upload root, and reports its name and path. doInvoke resolves a
 * mapped handler method, calls it by reflection and writes its non-empty result as JSON or JSONP.
 * cteateDoc collects the template data, including today's date parts and a sequence number. It
 * also writes that sequence number out in Chinese numerals with the help of getCH. The file is
 * written only after the target folder exists.
 */
package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.common.util.PortalUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.MoneyUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ResultFullAnntation(name = "printAction",urlPatterns = {"/common/print/*"})
public class PrintAction extends SupperAction {

    private static Logger log = LoggerFactory.getLogger(PrintAction.class);

    @Override
    protected void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception {


        // The inherited lookup returns null when no handler matches the path and HTTP method. That
        // case gets the error page instead of a JSON body.
        Method method = doInvoke(this.getClass(),request,response,methodType,"");

        if(null != method){
            Object obj =method.invoke(this, request,response);
            // A non-empty handler result is serialized with the optional callback parameter, which
            // allows the body to be wrapped as JSONP.
            if(! ToolsUtil.isEmpty(obj)){
                JSONObject json = JSONObject.fromObject(obj);
                outputJson(json.toString(),response,request.getParameter("callback"));
            }
        }else{
            gotoErrorPage(request, response, "请求的Action地址未定义");
        }
    }

    // Returns "T" with a JSON string holding fileName and filePath on success. It returns "F" if
    // the write reports failure. Any exception leaves the initial "F" creation-failed message in
    // place, because the catch block only logs it.
    @RequestMapping(value = "cteateDoc", method = "post")
    public ResultMsg cteateDoc(HttpServletRequest request, HttpServletResponse response){
        ResultMsg msg = new ResultMsg("F","文档创建失败");
        String root_path = ToolsUtil.getInstance().getValueByKey(
                "UPLOAD_DIRECTORY");
        try {
            Map<String,Object>  data = new HashMap<String,Object>();
            String proName = request.getParameter("proName");
            request.getParameter("tempFile");

            data.put("year", DateUtils.format(new Date(),"yyyy"));
            data.put("month", DateUtils.format(new Date(),"MM"));
            data.put("day", DateUtils.format(new Date(),"dd"));
            data.put("proType", request.getParameter("proType"));
            data.put("proName", proName);
            data.put("contractNo", request.getParameter("contractNo"));
            // Optional fields are defaulted so the template always gets a value: proCount becomes
            // "0", and the text fields become empty strings.
            data.put("proCount", Validator.getDefaultStr(request.getParameter("proCount"),"0"));
            data.put("contractPrice", Validator.getDefaultStr(request.getParameter("contractPrice"),""));
            data.put("sellerCname", Validator.getDefaultStr(request.getParameter("sellerCname"),""));
            data.put("userCname", Validator.getDefaultStr(request.getParameter("userCname"),""));
            // contractPriceMax is derived from the same price parameter but defaults to "0"
            // instead of "", so the conversion always gets a number-like string.
            data.put("contractPriceMax",  MoneyUtil.CNValueOf(Validator.getDefaultStr(request.getParameter("contractPrice"),"0")));


            // The prefix "print" is stripped from the generated number and surrounding spaces are
            // trimmed. What remains is stored as conNum and converted digit by digit below.
            String printNo = PortalUtil.getInstance().createSeqNo("print","3");
            printNo = printNo.replace("print","").trim();
            data.put("conNum", printNo );
            char[] digits = printNo.toCharArray();
            String chNo = "";
            // 编号逐位转换为中文数字
            for(char c : digits){
                if(Validator.isNull(chNo)){
                    chNo = getCH(c-48);
                }else{
                    chNo = chNo + getCH(c-48);
                }
            }
            data.put("conNumMax",chNo);
            System.out.println(data);
            String tempPath = "coding/pages/zjsContract/jinan-contract.xml";
            String content = FreemarkerHelper.instance()
                    .getTemplateStr(data,tempPath);
            // 文件名中去掉路径分隔符，防止写出目标目录
            String safeName = null == proName ? null : proName.replaceAll("[\\\\/]", "_");
            // If proName is null, string concatenation produces the file name "null.doc".
            String fileName = safeName+".doc";
            // filePath is relative to the upload root and is what the client receives. path is the
            // absolute location actually written.
            String filePath = "/atta/print/"+fileName;
            String path = root_path + filePath;
            // The print folder is created before the file is written so that newCreateFile has a
            // parent directory.
            FileOperate.getInstance().newCreateFolder(root_path + "/atta/print");

            boolean flag = FileOperate.getInstance().newCreateFile(
                     path,content );

            if(flag){
                log.info("文件生成成功："+filePath );
                Map<String,String> resultMap = new HashMap<String,String>();
                resultMap.put("fileName",fileName);
                resultMap.put("filePath",filePath);
                msg = new ResultMsg("T", JSONObject.fromObject(resultMap).toString());
            }else{
                msg = new ResultMsg("F","生成失败");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return msg;
    }


    // Maps a single value from 0 to 9 to its Chinese numeral. Any other value yields an empty
    // string.
    private String getCH(int input){
        String sd = "";
        switch (input){
            case 0:
                sd= "零";
                break;
            case 1:
                sd= "一";
                break;
            case 2:
                sd= "二";
                break;
            case 3:
                sd= "三";
                break;
            case 4:
                sd= "四";
                break;
            case 5:
                sd= "五";
                break;
            case 6:
                sd= "六";
                break;
            case 7:
                sd= "七";
                break;
            case 8:
                sd= "八";
                break;
            case 9:
                sd= "九";
                break;
            default:
                break;
        }
        return sd;
    }

}
