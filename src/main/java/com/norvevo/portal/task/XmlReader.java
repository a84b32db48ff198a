/*
 * Loads and stores the scheduled-task list, either as a taskconfig.xml file or, for
 * readerDatabase, through an RPC service call. readerConfig parses the file from the config folder
 * under the class-loader path, falls back to the copy on the classpath, and gives an empty list
 * when both fail; initTaskEntitys turns each child element into a TaskEntity. writeXml builds the
 * whole document as text and overwrites the file through newCreateFile, which first creates the
 * folder and file if needed. A single shared instance is created lazily by newInstance, and
 * getRandomStr also supplies the task keys used by TimeTaskAction.
 */
package com.norvevo.portal.task;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.model.Page;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p/>
 * 读取解析xml
 *
 */
public class XmlReader {

    /**
     * Folder only, ending in "/"; every read and write appends fileName to it.
     */
    private String filePath;
    private static XmlReader instance = null;
    private String fileName = "taskconfig.xml";

    /**
     * <p/>
     * XmlReader constructor
     */
    private XmlReader() {
        filePath = ConfigUtil.getClassLoaderPath() + "config/";
    }

    /**
     * <p/>
     * get instance object
     *
     * @return XmlReader
     */
    public synchronized static XmlReader newInstance() {
        // Synchronized, so concurrent first calls still create a single instance.
        if (null == instance) {
            instance = new XmlReader();
        }
        return instance;
    }

    /**
     * <p/>
     * get xml content
     *
     * @return List
     */
    public List<TaskEntity> readerConfig() {
        // Any failure reading the file, including a missing file or a bad number, leads to the
        // classpath copy; if that fails as well the error is printed and an empty list is
        // returned.
        try {
            return validate();
        } catch (Exception e) {
            try {
                return validateJar();
            } catch (Exception e1) {
                e1.printStackTrace();
                return new ArrayList<>();
            }
        }
    }

    /**
     * <p/>
     * get database content
     *
     * @return List
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<TaskEntity> readerDatabase(String sysName) {
        // Asks the "taskTimerAction" remote service for the "list" method filtered by sysName,
        // using the registered "rpc" endpoint.
        Map map = new HashMap<>();
        map.put("sysName", sysName);
        map.put("method", "list");
        InterfaceRegister register = PortalPubFactory.getInstance().getRpcInfo("rpc");
        ResultEntity entity = LoadRpcService.service()
                .doServiceClient("rpcService", "taskTimerAction", map, register);

        if (null != entity.getEntity()) {
            // A paged result yields only the objects on that page; a null entity yields an empty
            // list.
            if (entity.getEntity() instanceof Page) {
                return ((Page) entity.getEntity()).getPageObjects();
            } else {
                return (List<TaskEntity>) entity.getEntity();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * <p/>
     * validate xml file
     *
     * @return List
     * @throws Exception Exception
     */
    @SuppressWarnings({"rawtypes"})
    private List<TaskEntity> validate() throws Exception {
        InputStream in = new FileInputStream(filePath + fileName);
        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(in);

        return initTaskEntitys(doc);
    }

    /**
     * <p/>
     * from jar package find xml file
     *
     * @return List
     * @throws Exception Exception
     */
    @SuppressWarnings({"rawtypes"})
    private List<TaskEntity> validateJar() throws Exception {
        // Reads the bundled default; a missing resource gives a null stream, which makes build
        // throw and sends readerConfig to its empty-list fallback.
        InputStream in = getClass().getResourceAsStream("/config/" + fileName);
        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(in);

        return initTaskEntitys(doc);
    }

    /**
     * <p/>
     * convert xml to java object
     *
     * @param doc doc
     * @return List
     * @throws Exception Exception
     */
    @SuppressWarnings({"unused", "rawtypes"})
    private List<TaskEntity> initTaskEntitys(Document doc) throws Exception {
        List<TaskEntity> result = new ArrayList<TaskEntity>();
        Element rootElement = doc.getRootElement(); //根节点：taskconfig
        List<Element> childs = rootElement.getChildren();
        for (int i = 0; i < childs.size(); i++) {
            TaskEntity tModel = new TaskEntity();//子节点:task

            // Keys are random and made fresh on every read, so the same task gets a different key
            // each time the file is loaded.
            tModel.setTaskKey("task-" + getRandomStr("", 9));
            tModel.setClassName(childs.get(i).getChildText("class"));

            String intervalType = StrUtil.doNull(childs.get(i).getChildText("intervalType"), "0");
            tModel.setIntervalType(Long.valueOf(intervalType));

            //时分秒
            tModel.setHour(Long.valueOf(childs.get(i).getChildText("hour")));
            tModel.setMinute(Long.valueOf(childs.get(i).getChildText("minute")));
            tModel.setSecond(Long.valueOf(childs.get(i).getChildText("second")));

            // startTime, endTime and taskStatus are optional and keep the entity's defaults when
            // absent or empty.
            if (StrUtil.isNotNull(childs.get(i).getChildText("startTime"))) {
                tModel.setStartTime(Integer.valueOf(childs.get(i).getChildText("startTime")));
            }
            if (StrUtil.isNotNull(childs.get(i).getChildText("endTime"))) {
                tModel.setEndTime(Integer.valueOf(childs.get(i).getChildText("endTime")));
            }
            if (StrUtil.isNotNull(childs.get(i).getChildText("taskStatus"))) {
                tModel.setTaskStatus(Integer.valueOf(childs.get(i).getChildText("taskStatus")));
            }
            tModel.setDescription(childs.get(i).getChildText("description"));
            result.add(tModel);
        }

        return result;
    }

    /**
     * <p/>
     * write xml file
     *
     * @param tasks tasks
     * @return boolean
     */
    public boolean writeXml(List<TaskEntity> tasks) {
        // Rewrites the whole file from the list, so a task left out of the list is removed from
        // disk.
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("  <taskconfig>\n");
        // An empty or null list still writes a valid document with an empty root.
        if (!StrUtil.isEmpty(tasks)) {
            for (TaskEntity task : tasks) {
                sb.append("    <task>\n");
                // Only the free-text fields are escaped; the numeric fields are written as they
                // are.
                sb.append("       <class>" + escapeXml(task.getClassName()) + "</class>\n");
                sb.append("       <intervalType>" + task.getIntervalType() + "</intervalType>\n");
                sb.append("       <hour>" + task.getHour() + "</hour>\n");
                sb.append("       <minute>" + task.getMinute() + "</minute>\n");
                sb.append("       <second>" + task.getSecond() + "</second>\n");
                sb.append("       <startTime>" + task.getStartTime() + "</startTime>\n");
                sb.append("       <endTime>" + task.getEndTime() + "</endTime>\n");
                sb.append("       <description>" + escapeXml(task.getDescription()) + "</description>\n");
                sb.append("       <taskStatus>" + task.getTaskStatus() + "</taskStatus>\n");
                sb.append("    </task>\n");
            }
        }
        sb.append("  </taskconfig>");
        return newCreateFile(filePath, sb.toString());
    }

    /**
     * 转义xml文本中的特殊字符
     */
    private String escapeXml(Object value) {
        // A null value is written as the text "null", since String.valueOf turns null into that
        // word.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * <p/>
     * generate a number of string
     *
     * @param key   key
     * @param length  length
     * @param align align
     * @return String
     */
    public String noZero(String key, int length, String align) {
        // Adds length zeros to key rather than padding up to a width: key "7", length 3 gives
        // "0007" with align "l" and "7000" otherwise.
        String zeros = "";
        String value = "";
        for (int i = 0; i < length; i++) {
            zeros += "0";
        }

        if ("l".equals(align)) {
            value = zeros + key;
        } else {
            value += key + zeros;
        }
        return value;
    }

    /**
     * <p/>
     * generate a set number of character strings
     *
     * @param type   word 字母；number 数字；其他 字母和数字
     * @param maxNum 产生字符个数
     * @return String
     */
    public String getRandomStr(String type, int maxNum) {
        String numStr = "";
        // count must equal the length of the chosen character set; the default set has 36
        // characters.
        int count = 36;
        if ("word".equalsIgnoreCase(type)) {
            numStr = "abcdefghigkmnopqrstuvwsyzl";
            count = 26;
        } else if ("number".equalsIgnoreCase(type)) {
            numStr = "0123456789";
            count = 10;
        } else {
            numStr += "ab0cde2fgh8ig6klm9no3pqr7stu4vws5yz1";
        }
        String result = "";
        int index = 0;
        // Each index is used at most once, so the result never repeats a character and maxNum must
        // not exceed count or the loop below cannot finish.
        boolean[] used = new boolean[count];
        Random random = new Random();
        for (int i = 0; i < maxNum; i++) {
            do {
                index = random.nextInt(count);
            } while (used[index]);
            used[index] = true;
            result += numStr.charAt(index);
        }
        return result;
    }

    /**
     * 创建文本文件
     *
     * @param filePathAndName 文件夹路径
     * @param fileContent     文本文件内容
     * @return boolean
     */
    private boolean newCreateFile(String filePathAndName, String fileContent) {
        boolean result = true;
        // Makes sure the folder and an empty file exist first; its result is not checked, because
        // the write below reports its own failure.
        newCreateFolder(filePathAndName);

        FileOutputStream outputStream = null;
        OutputStreamWriter writer = null;
        PrintWriter printWriter = null;
        try {
            // Opening the stream replaces the previous content; the document is written as UTF-8
            // to match its declaration.
            outputStream = new FileOutputStream(filePathAndName + fileName);
            writer = new OutputStreamWriter(outputStream, "UTF-8");
            printWriter = new PrintWriter(writer);
            printWriter.println(fileContent);

            printWriter.close();
            writer.close();
            outputStream.close();
        } catch (Exception e) {
            // Any write error returns false, and finally still closes each stream quietly.
            return false;
        } finally {
            IOUtils.closeQuietly(printWriter);
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(outputStream);
        }
        return result;
    }

    /**
     * 判断是否存在指定文件夹，如果不存在则创建
     *
     * @param folderPath 文件夹路径
     * @return boolean
     */
    private boolean newCreateFolder(String folderPath) {
        boolean result = false;
        try {
            // A null or empty path creates nothing and returns false.
            if (!StrUtil.isNotNull(folderPath)) {
                return result;
            }
            File newFilePath = new File(folderPath);
            if (!newFilePath.exists()) {
                result = newFilePath.mkdirs();
            }
            File newFile = new File(folderPath + fileName);
            if (newFile.exists()) {
                // An existing file is left as it is; the result is true only if this call just
                // created the folder.
                return result;
            }
            return newFile.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }
}
