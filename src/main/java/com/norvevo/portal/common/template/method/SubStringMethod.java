/*
 * FreeMarker method that shortens text to a display-width budget: exec reads the text, a length
 * and an optional suffix, and getTitleToLength copies characters until a weighted count reaches
 * twice the length, appending the suffix only when text was cut.
 */
package com.norvevo.portal.common.template.method;

import com.norvevo.uct.common.ToolsUtil;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SubStringMethod implements TemplateMethodModel {
	
	@SuppressWarnings("unchecked")
	public Object exec(List arguments) throws TemplateModelException {
		
		 if(!ToolsUtil.isEmpty(arguments) && arguments.size() > 1){
			 String str = String.valueOf(arguments.get(0));
			 // Parsing sits outside the try, so a non-numeric length throws NumberFormatException
			 // from exec instead of returning an empty string.
			 int length = Integer.valueOf(arguments.get(1).toString());
			 String defStr = "";
			 if(arguments.size() > 2){
				 defStr = String.valueOf(arguments.get(2));
			 }
			 try {
				return getTitleToLength(str, length, defStr);
			} catch (Exception e) {
				return "";
			}
		 }	
		return "";
	}
	
	private String getTitleToLength(String str, int length, String defStr) throws Exception {
        int textLength = str.length();
        int byteLength = 0;
        StringBuffer returnStr = new StringBuffer();
        // The loop stops once the weighted count reaches length*2, so the last character may
        // overshoot it; e.g. length 2 on "abcdef" keeps "abcd" (count 4), and since 4 is below the
        // 6 UTF-8 bytes, defStr is appended.
        for(int i=0;i<textLength&&byteLength<length*2;i++){
            String str_i = str.substring(i, i+1);
            if(str_i.getBytes().length==1) //英文1字节，中文3字节
                byteLength++;
            else
                byteLength+=3;
            returnStr.append(str_i);
        }
        try {
			if(byteLength<str.getBytes("UTF-8").length)
			returnStr.append(defStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return returnStr.toString();
	}

}
