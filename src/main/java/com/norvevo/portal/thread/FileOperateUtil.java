/*
 * Static helpers for local file work used by the scheduler jobs: existence checks, counting,
 * creating, writing, copying, moving, emptying, deleting and renaming files and folders, plus path
 * formatting and a random number. Many public methods catch exceptions, log them and report the
 * outcome as a boolean, so callers see false rather than an exception. Moves are built from
 * copyFile or copyFiles followed by delFile or delFolder. The delete-all methods recurse through
 * delAllFile and delFolder together. Folder copies and emptying walk the tree breadth-first, with
 * a LinkedList queue handed to a private overload.
 */
package com.norvevo.portal.thread;

import com.norvevo.uct.common.ToolsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件操作相关方法封装
 *
 */
public class FileOperateUtil {
	private static Logger log = LoggerFactory.getLogger(FileOperateUtil.class);
	public FileOperateUtil() {
	}
	  
	/**
	 * 判断路径或文件是否存在，存在返回true，不存在返回false
	 * @param folderPath 参数为文件或文件夹路径
	 * @return
	 */
	public static boolean checkFolder(String folderPath) {
		// True for an existing file as well as a folder; a path that ToolsUtil.isNotNull rejects
		// gives false without touching the disk.
		boolean result=false;
		if(ToolsUtil.isNotNull(folderPath)){
			File newFilePath=new File(folderPath);		
			result=newFilePath.exists();
		}
		return result;
	}
	
	/**
	 * 获取文件夹下文件的数量
	 * @param path 参数路径
	 * @param fileNamePrefix 匹配字符串，该参数可为空，为空为所有文件数量
	 * @return
	 */
    public static int getFileNumber(String path,String fileNamePrefix) {
    	// Counts only regular files, never subfolders. The filter matches anywhere in the name,
    	// not just at the start: "log" counts both "log1.txt" and "app_log.txt". A path that is
    	// missing or not a folder counts 0.
    	int fileCount=0;
    	if(ToolsUtil.isNotNull(path)){
    		 File d = new File(path);
    	     File[] list = d.listFiles();
    	     for(int i=0;null!=list&&i<list.length;i++)
    	     {
    	        if(list[i].isFile())
    	        {
    	        	if(ToolsUtil.isNotNull(fileNamePrefix)){
	    	    		if(list[i].getName().indexOf(fileNamePrefix)!=-1){
	    	    			fileCount++;
	    	    		}
    	        	}else{
    	        		fileCount++;
    	        	}
    	        }
    	   }
    	}
        return fileCount;
    }
	
	/**
	 * 传入文件夹路径，新建文件夹（可创建多级文件夹），文件夹已存在时不创建
	 * @param folderPath 新建文件夹路径
	 * @return 返回true为文件夹创建成功 
	 */
    public static boolean newCreateFolder(String folderPath) {
    	// result is set only by mkdirs, so false means either that creation failed or that the
    	// folder already existed; the callers in this document ignore it and only need the folder
    	// to be present afterwards.
    	boolean result=false;
      try { 
         if(ToolsUtil.isNotNull(folderPath)){
	         File newFilePath=new File(folderPath);
	         if (!newFilePath.exists()) {
	        	 result=newFilePath.mkdirs();//错误不提示
	         }
         }
      }catch (Exception e) {
    	  log.error("新建目录操作出错ERROR KEY:"+e.getMessage());
      }
      return result;
    }
    
	/**
	 * 传入文件路径和名称，新建文件
	 * @param filePathAndName 新建文件路径和名称，该参数为文件的绝对路径
	 * @return 返回true为文件创建成功 
	 */
    public static boolean newCreateFile(String filePathAndName, String fileContent) {
    	boolean result=false;
	    try { 
	      if(ToolsUtil.isNotNull(filePathAndName)){
		      File newFilePath=new File(filePathAndName);
		      // createNewFile throws IOException when the parent folder is missing; that is caught
		      // below and the method returns false. An existing file is overwritten, not appended
		      // to.
		      if (!newFilePath.exists()) {
		    	  newFilePath.createNewFile();
		      }
		      // Without an encoding argument commons-io writes with the platform default charset;
		      // use the three-argument overload for a fixed encoding.
		      FileUtils.writeStringToFile(newFilePath,fileContent);
		      result=true;
	      }
	    }catch (Exception e) {
		   log.error("新建文件操作出错ERROR KEY:"+e.getMessage());
		}
	    return result;
    }
    
	/**
	 * 传入文件路径和名称，新建文件
	 * @param filePathAndName 新建文件路径和名称，该参数为文件的绝对路径
	 * @param fileContent 文件内容字符
	 * @param encoding 文件编码
	 * @return 返回true为文件创建成功 
	 */
    public static boolean newCreateFile(String filePathAndName, String fileContent,String encoding) {
    	boolean result=false;
	    try { 
	      if(ToolsUtil.isNotNull(filePathAndName)){
		      File newFilePath=new File(filePathAndName);
		      if (!newFilePath.exists()) {
		    	  newFilePath.createNewFile();
		      }
		      // encoding is a charset name such as "UTF-8"; an unknown name throws, which the
		      // catch turns into false.
		      FileUtils.writeStringToFile(newFilePath,fileContent,encoding);
		      result=true;
	      }
	    }catch (Exception e) {
		   log.error("新建文件操作出错ERROR KEY:"+e.getMessage());
		}
	    return result;
    }
    
	/**
	 * 
	 * @param inputStream 输入流信息
	 * @param filePath 文件保存路径
	 * @return 返回true为文件创建成功 
	 */
    public static boolean newCreateFile(InputStream inputStream, String filePath) {
        boolean result=false;
        if(inputStream == null){
            return false;
        }
        FileOutputStream output = null; 
    	try {
    	    // An existing file at filePath is deleted first, so the result holds only the stream's
    	    // bytes. The parent folder must already exist, or FileOutputStream throws
    	    // FileNotFoundException.
    	    if(checkFolder(filePath)){
    	        delFile(filePath);
    	    }
    	    output = new FileOutputStream(filePath);
    		byte[] buffer = new byte[1024];    
    		int bytesRead = 0;
    		// read returns up to 1024 bytes per pass and -1 at end of stream; only bytesRead bytes
    		// are written, so a short last chunk is not padded.
    		while ((bytesRead = inputStream.read(buffer, 0, 1024)) != -1){    
    		   	output.write(buffer, 0, bytesRead);
        	}
    	    result = true;
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		log.error("新建文件操作出错ERROR KEY:"+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			log.error("新建文件操作出错ERROR KEY:"+e.getMessage());
		}finally{
		    // Both streams are closed here, including the caller's inputStream, so the caller must
		    // not reuse it after this call, whatever the outcome.
		    IOUtils.closeQuietly(output);  
	        IOUtils.closeQuietly(inputStream);  
		}
		return result;
    }
    
    /**
     * 删除文件，可以是单个文件或文件夹
     * @param filePathAndName 文件路径和名称
     * @return
     */
    public static boolean delFile(String filePathAndName) {
    	boolean result=false;
	    try { 
	      if(ToolsUtil.isNotNull(filePathAndName)){
	    	  //判断文件或文件夹是否存在
	    	  if(checkFolder(filePathAndName)){
			      File delFile=new File(filePathAndName);
			      result=delFile.delete(); 
	    	  }
	    	  result=true;
	      }
	    }catch (Exception e) {
		   log.error("删除文件操作出错ERROR KEY:"+e.getMessage());
		}
	    return result;
    }
    
    /**
     * 删除文件夹所有内容信息
     * @param folderPath
     * @param isDelFolderPath 是否删除文件夹
     */
    public static void delFolder(String folderPath,boolean isDelFolderPath) {
        try {
           if(ToolsUtil.isNotNull(folderPath)){
        	   delAllFile(folderPath); //删除完里面所有内容
        	   // The folder is removed only after delAllFile has emptied it, because File.delete
        	   // fails on a non-empty folder; with isDelFolderPath false the empty folder stays.
        	   if(isDelFolderPath){
	               File delFilePath=new File(folderPath);
	               delFilePath.delete(); //删除空文件夹
        	   }
           }
        }catch (Exception e) {
    	   log.error("删除文件夹操作出错ERROR KEY:"+e.getMessage());
        }
    }
    
    /**
     * 删除指定文件夹下所有文件
     * @param path 文件夹完整绝对路径
     * @return
     */
    public static boolean delAllFile(String path) {
        // Returns false for an empty path, a missing path or a plain file, and true once a
        // folder's entries have been processed, without reporting whether each delete succeeded.
        if(ToolsUtil.isNull(path)) return false;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Joins folder and entry with one separator whether or not path already ends in one:
            // "/tmp/a/" and "/tmp/a" both give "/tmp/a/x".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // Subfolders are emptied and then removed, so the whole tree under path goes while
            // path itself stays.
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 删除完里面所有内容
                delFolder(path + "/" + tempList[i],true);// 再删除空文件夹
            }
        }
        return true;
    }
    
    /**
     * 删除文件夹
     * @param folderPath
     * @return map 删除记录信息 susm：成功删除信息
     */
    public static Map<String,String> delFolder(String folderPath,Map<String,String> map) {
        // Unlike the boolean overload, this always tries to remove folderPath itself after
        // emptying it, and it returns the tallies gathered by getDelFileMap.
        try {
           if(ToolsUtil.isNotNull(folderPath)){
        	   	map=delAllFile(folderPath,map); //删除完里面所有内容
               File delFilePath=new File(folderPath);
               delFilePath.delete(); //删除空文件夹
           }
        }catch (Exception e) {
    	   log.error("删除文件夹操作出错ERROR KEY:"+e.getMessage());
        }
        
        // delAllFile returns null for a missing or non-folder path; an empty result is swapped for
        // a new HashMap so callers get a map to read.
        if(ToolsUtil.isEmpty(map)){
        	map=new HashMap();
        }
        
        return map;
    }
    
    /**
     * 删除指定文件夹下所有文件
     * @param path 文件夹完整绝对路径
     * @return
     */
    public static Map<String,String> delAllFile(String path,Map<String,String> map) {
        // Returns null, dropping the caller's map, for an empty, missing or non-folder path. The
        // map must be non-null when the folder holds files, since getDelFileMap reads from it.
        if(ToolsUtil.isNull(path)) return null;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        if (!file.isDirectory()) {
            return null;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            
            // Deletes temp if it is a file and updates the counts; folders pass through unchanged
            // here and are handled below.
            map=getDelFileMap(temp,map);
            
            if (temp.isDirectory()) {
                map=delAllFile(path + "/" + tempList[i],map);// 删除完里面所有内容
                map=delFolder(path + "/" + tempList[i],map);// 再删除空文件夹
            }
        }
        return map;
    }

    
	/**
	 * 传入文件路径和名称，复制文件
	 * @param oldPath 原文件路径和名称
	 * @param newPath 新文件路径和名称
	 * @return 返回true为文件复制成功 
	 */
    public static boolean copyFile(String oldPath, String newPath) {
    	boolean result=false;
    	try {
		      if(ToolsUtil.isNotNull(oldPath)&&ToolsUtil.isNotNull(newPath)){
		    	  // Paths that are equal ignoring case count as success without copying. result is
		    	  // true for any two non-empty paths unless FileUtils.copyFile throws, including
		    	  // when the source is absent and nothing is copied.
		    	  if(oldPath.equalsIgnoreCase(newPath)){
		    		  return true;
		    	  }
			      File oldfile=new File(oldPath);
			      if (oldfile.exists()) { //文件存在时
			    	  // FileUtils.copyFile overwrites an existing target and creates its parent
			    	  // folders.
			    	  FileUtils.copyFile(oldfile, new File(newPath));
			      }
		    	  result=true;
		      }
	    }catch (Exception e) { 
		   log.error("复制文件操作出错ERROR KEY:"+e.getMessage());
		}
	    return result;
    }

    /**
     * 复制整个文件夹内容 如果原文件夹不存在，则不做复制 如果原文件已经存在，则覆盖，如果无权操作该文件，也直接覆盖
     * @param oldPath 准备拷贝的目录
     * @param newPath 指定绝对路径的新目录
     */
    public static void copyFolder(String oldPath, String newPath, String type) {
       try {
    	   if(ToolsUtil.isNotNull(oldPath)&&ToolsUtil.isNotNull(newPath)){
    		   if(oldPath.equalsIgnoreCase(newPath)){
	    	  		return;
	    	   }
	    	   newCreateFolder(newPath); //如果文件夹不存在 则建立新文件夹
	    	   File oldFilePath=new File(oldPath);
	    	   // The true argument makes commons-io keep each copied file's last-modified date;
	    	   // existing target files are overwritten.
	    	   FileUtils.copyDirectory(oldFilePath, new File(newPath),true);
    	   }
       }catch (Exception e) {
    	   log.error("复制整个文件夹内容操作出错 ERROR KEY:"+e.getMessage());
       }
    }
    
    /**
     * 复制整个文件夹内容及子文件夹
     * @param filePath 准备拷贝的目录
     * @param newFilePath 指定绝对路径的新目录
     * @return true when every file was copied; false when a copy failed or the two paths are the same
     */
    public static boolean copyFiles(String filePath,String newFilePath) {
    	boolean result=false;
    	if(ToolsUtil.isNotNull(filePath)&&ToolsUtil.isNotNull(newFilePath)){   
    		if(filePath.equalsIgnoreCase(newFilePath)){
    			return result;
    		}
	    	// list is the queue of source folders still to copy, and filePaths maps each queued
	    	// source folder path to its target path; the private overload drains both.
	    	LinkedList<File> list=new LinkedList<File>();
	    	Map<String,String> filePaths=new HashMap<String,String>();
	    	
	    	//如果文件夹不存在 则建立新文件夹
	    	newCreateFolder(filePath);
	        File file = new File(filePath);    
	        if(file.exists()){
	        	newCreateFolder(newFilePath);
	        	result=true;
		        if(file.isDirectory()){
		        	File[] fileArray=file.listFiles();
		        	if(!ToolsUtil.isNull(fileArray)){
			        	for(int i=0;i<fileArray.length;i++){
			        		if(fileArray[i].isDirectory()){
			        			//复制文件夹内容
			        			String path=newFilePath+"/"+fileArray[i].getName();  
			        			// The target subfolder is created before the source folder is
			        			// queued, so its files have a folder to land in.
			        			newCreateFolder(path);   
			        			filePaths.put(fileArray[i].getPath(), path);
			        			list.add(fileArray[i]);
			        		}else{
			        			//复制文件内容
			        			result=copyFile(fileArray[i].toString(),newFilePath + "/" + fileArray[i].getName().toString())&&result;   
			        		}
			        	} 
		        	}
		        	
		        	// copyFile and copyFiles sit left of &&, so every entry is still copied after
		        	// a failure and only result turns false: file copies that give true, true,
		        	// false leave result false.
		        	result=copyFiles(filePaths,list)&&result;
		        }
		        else{
		            // A plain file source is copied into newFilePath under its own name:
		            // "/a/b.txt" with "/out" gives "/out/b.txt".
		            result=copyFile(file.toString(),newFilePath + "/" + file.getName().toString());
		        }
	        }else{
	        	log.error("The File/Folder doesn't exist!");
	        }
    	}
    	return result;
    }
    
    /**
     * 清空文件夹下所有带类型文件内容
     * @param folderPath 文件夹路径
     */
	public static void fileToEmpty(String folderPath){
        // Files are emptied by deleting and recreating them with no content, so each keeps its
        // name and location; folders are kept and queued so nested files are emptied too.
        // folderPath must be non-null, since new File(null) throws NullPointerException.
        LinkedList<File> list = new LinkedList<File>(); 
        File file = new File(folderPath);
          
        if (file.exists()) { 
            if (file.isDirectory()) { 
            	File[] fileArray=file.listFiles();
            	if(!ToolsUtil.isNull(fileArray)){
					for(int i=0;i<fileArray.length;i++){
						if(fileArray[i].isDirectory()){
						    list.add(fileArray[i]); 
						} else { 
							fileArray[i].delete();
							newCreateFile(fileArray[i].getPath(),"");
						} 
					}  
            	}
				fileToEmpty(list);
            } else { 
                // A single file path is emptied in place the same way.
                file.delete();
                newCreateFile(folderPath,"");
            } 
        } else { 
        	log.error("The File/Folder doesn't exist!");
        } 
	}
	
	/**
	 * 获取目录下的文件数量（不含子文件夹）
	 * @param f
	 */
	public static long getlist(File f){ 
		// f must be an existing folder: listFiles returns null otherwise and flist.length throws
		// NullPointerException. Example: two files and one subfolder give 3 - 1 = 2.
		long size=0;
		File flist[] = f.listFiles(); 
		size=flist.length;
		for(int i=0;i<flist.length;i++){ 
			if(flist[i].isDirectory()){
				size--;
			}
		} 
		return size;
	} 

	/**
	 * 移动文件到指定目录
	 * @param oldPath 原文件路径和名称
	 * @param newPath 新文件路径和名称
	 */
	public static void moveFile(String oldPath, String newPath) {
	    // Moves by copying and then deleting the source; a failed copy keeps the source.
	    if(copyFile(oldPath,newPath)){
	    	delFile(oldPath);
	    }
	}

  	/**
	 * 移动文件到指定目录
	 * @param oldPath 原文件路径和名称
	 * @param newPath 新文件路径和名称
	 */
	public static void moveFolder(String oldPath, String newPath,boolean isOldPath) {
	    // isOldPath decides whether the emptied source folder itself is removed after the copy; a
	    // failed copy keeps the source.
	    if(copyFiles(oldPath,newPath)){
	    	delFolder(oldPath,isOldPath);
	    }
	}
	  
	/**
	 * 生产Js文件
	 * @param savePath	文件路径
	 * @param fileName	文件名称
	 * @param content	文件内容
	 */
	public static void WriteJs(String savePath,String fileName,String content) {
		// savePath and fileName are joined as they are, so savePath must end with a separator:
		// "/out/" + "a.js" writes "/out/a.js".
		newCreateFolder(savePath);
		FileOutputStream fo = null;
		PrintWriter out = null;
		OutputStreamWriter osw=null;
		try {
			fo = new FileOutputStream(savePath + fileName);
			osw=new OutputStreamWriter(fo,"UTF-8");
			out = new PrintWriter(osw);
			// println adds a line separator after content. The explicit closes flush the writer
			// chain on success; the quiet closes in finally release the streams when an exception
			// came first.
			out.println(content);
			out.close();
			osw.close();
			fo.close();
		} catch (Exception e) {
			log.error("生成文件"+fileName+"出错ERROR KEY:" + e.getMessage());
		}finally{
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(osw);
			IOUtils.closeQuietly(fo);
		}
	}
	
	/**
	 * 读取文件内容，文件不存在时返回空字符串
	 * @param fileName
	 * @return
	 * @throws Exception 
	 */
	public static String getContentManager(String fileName) throws Exception {
		File file = new File(fileName);
		// Read errors on an existing file are thrown to the caller, not logged.
		if (file.exists()) {
			return FileUtils.readFileToString(new File(fileName),"UTF-8");
		}
		return "";
	}
	
	
	/**
	 * isAppend true keeps every line and appends key=resourcePath with no trailing newline. isAppend
	 * false drops every line that contains taskId anywhere. The file is then rewritten in UTF-8, as
	 * it was read, through newCreateFile.
	 */
	public static void removePropertyContent(String pathName,String taskId,String resourcePath,boolean isAppend,String key){
		//此处添加了编码
        StringBuffer result = new StringBuffer();
        BufferedReader br=null;
        try {
        	br = new BufferedReader(new InputStreamReader (new FileInputStream(pathName), "utf8"));
          while(br.ready()){
              String str = br.readLine();
              if(isAppend){
            	  // readLine strips line endings and each line is written back with "\n", so a
            	  // file read with "\r\n" endings is rewritten with "\n" only.
            	  result.append(str+"\n");
              }else{
            	  if(str.indexOf(taskId)==-1){
            		  result.append(str+"\n");
            	  }
              }
          }
          // The reader is closed before newCreateFile rewrites the same file; the closeQuietly in
          // finally only matters when an exception came first.
          br.close();
          
          if(isAppend){
        	  result.append(key+"="+resourcePath);
          }
          
          newCreateFile(pathName,result.toString(),"UTF-8");
        } catch (Exception e) {
        	log.error("property文件夹操作出错"+"ERROR KEY:"+e.getMessage());
        }finally{
        	IOUtils.closeQuietly(br);
        }
	}
	
	/**
	 * 过滤不符合条件的文件
	 * @param fileName 文件名
	 * @param oldPath 文件路径
	 * @param type 过滤类型
	 * @return 文件或 null
	 */
	private static File getFile(String fileName,String oldPath,String type) {
		File temp = null;
		boolean flag=false;
		if(fileName.toUpperCase().indexOf("."+type)!=-1){ //添加过滤文件条件
			flag=true;
		}
		
		//过滤zip文件
		if(!flag){
			flag=fileName.toUpperCase().indexOf(".ZIP") != -1;
		}
		
        if (oldPath.endsWith(File.separator)) {
            if(!flag){
            	temp = new File(oldPath + fileName);
            }else{
            	temp=null;
            }
        } else {
            if(!flag){
            	temp = new File(oldPath + File.separator +fileName);
            }else{
            	temp=null;
            }
        }
        
        return temp;
	}
	
    /**
     * 复制整个文件夹内容及子文件夹
     * @param filePaths 原目录与新目录的对应关系
     * @param list 待复制的目录
     * @return true when every file was copied
     */
    private static boolean copyFiles(Map<String,String> filePaths, LinkedList<File> list) {
    	// Breadth-first: each dequeued folder's subfolders are created at the target and queued,
    	// and their target is recorded in filePaths under their source path, which is the key that
    	// later lookups use.
    	boolean result=true;
    	while (!list.isEmpty()) {  
    		File fileInList=list.removeFirst();  
            if (fileInList.isDirectory()) {  
            	File[] fileArray= fileInList.listFiles();  
	            // A folder that cannot be listed ends the whole copy with false, and the folders
	            // still queued are not copied.
	            if (fileArray == null)  {
	                return false;
	            }
	            for(int i=0;i<fileArray.length;i++){
	            	if(fileArray[i].isDirectory()){
	            		String paths=filePaths.get(fileInList.getPath())+"/"+fileArray[i].getName();
	            		newCreateFolder(paths);
	            		list.add(fileArray[i]);
	            		filePaths.put(fileArray[i].getPath(),paths);
	            	}else{
	            		result=copyFile(fileArray[i].toString(),filePaths.get(fileInList.getPath())+"/"+fileArray[i].getName() )&&result;
	            	}
	            }    
            } 
    	} 
    	return result;
    }
    
    /**
     * 清空文件夹下所有带类型文件内容
     * @param list 待处理的文件夹
     */
	private static void fileToEmpty(LinkedList<File> list){
        while (!list.isEmpty()) {  
    		File fileInList=list.removeFirst();  
            if (fileInList.isDirectory()) {  
            	File[] fileArray= fileInList.listFiles();  
	            // A folder that cannot be listed stops the walk, so the folders still queued are
	            // left as they are.
	            if (fileArray == null)  {
	                return;
	            }
	            for(int i=0;i<fileArray.length;i++){
	            	if(fileArray[i].isDirectory()){
	            		list.add(fileArray[i]);
	            	}else{
	            		fileArray[i].delete();
	        			newCreateFile(fileArray[i].getPath(),"");
	            	}
	            }    
            }else{
            	fileInList.delete();
            	newCreateFile(fileInList.getPath(),"");
            } 
	    }  
	}
	
	/**
	 * 获取删除文件信息
	 * @param temp
	 * @param map
	 * @return
	 */
	private static Map<String,String> getDelFileMap(File temp,Map<String,String> map) {
        // Counts are kept as decimal strings in the map: "susm" counts deleted files whose name
        // contains ".html" or ".shtml", and "error" counts files that failed to delete, whatever
        // their name. Folders are left unchanged.
        int susNum=0,errorNum=0;
        if (temp.isFile()) {
            boolean flag= temp.delete();
            if(flag){
            	if(!ToolsUtil.isEmpty(map.get("susm"))){
            		susNum=Integer.parseInt(map.get("susm"));
            	}
            	
            	// Example: deleting "a.html" with susm "4" stores "5"; deleting "a.css" stores "4"
            	// again.
            	if(temp.getName().indexOf(".html")!=-1||temp.getName().indexOf(".shtml")!=-1){
            		susNum++;
            	}
            	map.put("susm",String.valueOf(susNum));
            }else{
            	errorNum++;
            	if(!ToolsUtil.isEmpty(map.get("error"))){
            		errorNum+=Integer.parseInt(map.get("error"));
            	}
            	map.put("error",String.valueOf(errorNum));
            }
        }
        
        return map;
	}
	
	/**
	 * 文件重命名
	 * 
	 * @param filePath 文件路径
	 * @param namePrefix 文件名前缀
	 * @param flag 添加或删除前缀，true为添加false为删除
	 * */
	public static boolean reFileName(String filePath,String namePrefix,boolean flag){
		boolean mark = false;
		if(ToolsUtil.isNotNull(filePath) && ToolsUtil.isNotNull(namePrefix)){
			File file = new File(filePath);
			 if(file.isFile()){
				 String fileName = file.getName();
				 //原路径，也是存储路径
				 String path = file.getPath();
				 
				 // Strips the name from the full path to get the folder: "/d/a.txt" gives "/d/".
				 path = path.replace(fileName,"");
				 
				 // Adding prefix "news" turns "a.txt" into "news_a.txt"; removing replaces every
				 // "news_" in the name, not only a leading one.
				 if(flag){
					 fileName=namePrefix+"_"+fileName;
				 }else{
					 fileName = fileName.replace(namePrefix+"_", "");
				 }
				 
				 // The result is renameTo's, which is false when the rename does not happen.
				 mark = file.renameTo(new File(path+fileName));
			 }
		}
		
		return mark;
	}

	/**
	 * 格式化路径，替换 "\" 为 "/"
	 * @param path 文件路径
	 * @return
	 */
	public static String getFormatFilePath(String path){
		if(ToolsUtil.isNull(path)){
			return "";
		}
		// Each replace is one pass, so C:\data\\x becomes "C:/data//x" and then "C:/data/x"; a run
		// of three slashes shrinks only to two.
		path=path.replace("\\", "/");
		path=path.replace("//", "/");
		return path;
	}
	
	/**
	 * 产生不超过maxNum的随机数
	 * @param maxNum
	 * @return String
	 */
	public static String getRandomNumber(int maxNum) {

		// The result lies in 1..maxNum as a string; maxNum of 0 or below skips the loop and gives
		// "0". Each pass overwrites intRd, so only the last draw counts.
		int intRd = 0;
		Random rdm = new Random();
		for (int i = 0; i < maxNum; i++) {
			int randomValue = rdm.nextInt();
			// Math.abs(Integer.MIN_VALUE) stays negative, hence the swap. Example: a draw of -17
			// with maxNum 5 gives 17 % 5 + 1 = 3.
			if (randomValue == Integer.MIN_VALUE) {
				randomValue = Integer.MAX_VALUE;
			}
			intRd = Math.abs(randomValue) % (maxNum) + 1; // 根据绝对值控制随机数
		}
		return String.valueOf(intRd);
	}


}
