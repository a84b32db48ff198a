/*
 * FreeMarker method that turns an epoch-millisecond value into a date string: exec parses the
 * first argument as a long and takes an optional second argument as the SimpleDateFormat pattern,
 * then long2TimezoneDefault formats it. An empty argument list, a zero time or no date from
 * DateUtils all give an empty string.
 */
package com.norvevo.portal.common.template.method;

import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FormatDateMethod implements TemplateMethodModel {
	
	@SuppressWarnings("unchecked")
	public Object exec(List arguments) throws TemplateModelException {
		
		 if(!ToolsUtil.isEmpty(arguments)){
			 // A non-numeric first argument makes Long.valueOf throw NumberFormatException out of
			 // exec.
			 Long time = Long.valueOf(StrUtil.doNull(String.valueOf(arguments.get(0)),"0"));
			 String simpleFormat = "";
			 if(arguments.size()>1){
				 simpleFormat = String.valueOf(arguments.get(1));
			 }
			 return long2TimezoneDefault(time, simpleFormat);
		 }	
		return "";
	}
	
	private String long2TimezoneDefault(Long timer,String simpleFormat)
    {
       // Zero is handled like null and yields an empty string; a pattern that ToolsUtil.isNull
       // rejects falls back to yyyy-MM-dd HH:mm:ss.
       if (timer != null && timer != 0)
        {      
       	// 时分秒格式设置
           if(ToolsUtil.isNull(simpleFormat)){
       	   simpleFormat = "yyyy-MM-dd HH:mm:ss";
           }
           Date dt = DateUtils.fromLong(timer);
           if(dt == null){
        	   return "";
           }else{
        	   SimpleDateFormat sdf = new SimpleDateFormat(simpleFormat);
        	   sdf.format(dt);
        	   return sdf.format(dt);
           }
        }else{
        	return "";
        }
    }
	
	/**
	 * Prints one fixed sample millisecond value with the default pattern.
	 */
	public static void main(String[] args){
		long d = 1463717067280L;
		FormatDateMethod fd = new FormatDateMethod();
		System.out.println(fd.long2TimezoneDefault(d, "yyyy-MM-dd HH:mm:ss"));
	}


}
