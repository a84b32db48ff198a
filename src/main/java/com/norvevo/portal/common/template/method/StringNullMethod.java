/*
 * FreeMarker method that echoes its first argument as a string, returning an empty string when the
 * list is empty or StrUtil.isNull rejects the text; String.valueOf turns a null argument into the
 * text "null" before that check.
 */
package com.norvevo.portal.common.template.method;

import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StringNullMethod implements TemplateMethodModel {
	
	@SuppressWarnings("unchecked")
	public Object exec(List arguments) throws TemplateModelException {
		
		 if(!ToolsUtil.isEmpty(arguments)){
			 String str = String.valueOf(arguments.get(0));
			 if(StrUtil.isNull(str)){
				 return "";
			 }else{
				 return str;
			 }
			
		 }	
		return "";
	}
	
	/**
	 * Adds the raw offset of the JVM default time zone to timer, then formats the result with a
	 * formatter set to that same zone, using yyyy-MM-dd HH:mm:ss when the pattern is blank; a null
	 * timer returns null. Example: in a zone at UTC+8, 28800000 ms is added before formatting.
	 */
	private String long2TimezoneDefault(Long timer,String simpleFormat)
    {
       if (timer != null && !"".equals(timer))
        {
           if(ToolsUtil.isNull(simpleFormat)){
       	   simpleFormat = "yyyy-MM-dd HH:mm:ss";
           }
            String zoneId = TimeZone.getDefault().getID();
            TimeZone tz = TimeZone.getTimeZone(zoneId);

           SimpleDateFormat sdf = new SimpleDateFormat(simpleFormat);
           sdf.setTimeZone(tz);

         // 得到用户当前时区与系统基准时区的时间差
         Calendar calendar = Calendar.getInstance(tz);
         int offset = calendar.getTimeZone().getRawOffset();
         Date date = new Date(timer+offset);
           return sdf.format(date);
        }else{
              return null;
        }
    }


}
