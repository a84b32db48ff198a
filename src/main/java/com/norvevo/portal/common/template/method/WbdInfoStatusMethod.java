/*
 * FreeMarker method that maps a status code to a Chinese display label. The second argument
 * chooses the table: "session" and "item" match ignoring case, while "bidMode" must match exactly.
 * Any other type, or fewer than two arguments, gives an empty string.
 */
package com.norvevo.portal.common.template.method;

import com.norvevo.uct.common.ToolsUtil;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class WbdInfoStatusMethod implements TemplateMethodModel {
	
	@SuppressWarnings("unchecked")
	public Object exec(List arguments) throws TemplateModelException {
		
		 if(!ToolsUtil.isEmpty(arguments) && arguments.size() > 1){
			 String str = String.valueOf(arguments.get(0));
			 String strType = String.valueOf(arguments.get(1));
			 if("session".equalsIgnoreCase(strType)){
				 return getSessionStatus(str);
			 }else if("item".equalsIgnoreCase(strType)){
				 return getItemStatus(str);
			 }else if("bidMode".equals(strType)){
				 return getItemBidMode(str);
			 }
		 }	
		return "";
	}
	
	
	/**
	 * Session codes 0 to 4 and 9 have their own labels; any other code, including the "null" text
	 * produced from a null argument, falls back to the unpublished label.
	 */
	private String getSessionStatus(String status) {
		if("0".equals(status)){
	    	   return "未发布";
	    }else if("1".equals(status)){
	    	   return "审核中";
	    }else if("2".equals(status)){
	    	   return "已发布";
	    }else if("3".equals(status)){
	    	   return "暂停中";
	    }else if("4".equals(status)){
	    	   return "发布未通过";
	    }else if("9".equals(status)){
	    	   return "已结束";
	    }else{
	    	return "未发布";
	    }	 
	}


	/**
	 * 拍品状态
	 */
	private String getItemStatus(String key){
		
		// Item codes extend the session set with the letter phases B, C, D, E and Z and the
		// results 5 and 6; an empty string gets its own not-started label, and unknown codes fall
		// back to the unpublished label.
		if("0".equals(key)){
	    	   return "未发布";
	    }else if("1".equals(key)){
	    	   return "审核中";
	    }else if("2".equals(key)){
	    	   return "已发布";
	    }
		
		else if("".equals(key)){
	    	   return "未开始";
	    }else if("B".equals(key)){
	    	   return "自由报价期";
	    }else if("C".equals(key)){
	    	   return "限时报价期";
	    }else if("D".equals(key)){
	    	   return "加价期 ";
	    }else if("E".equals(key)){
	    	   return "行权期";
	    }else if("Z".equals(key)){
	    	   return "结果处理中";
	    }else if("3".equals(key)){
	    	   return "暂停中";
	    }else if("4".equals(key)){
	    	   return "发布未通过";
	    }else if("5".equals(key)){
	    	   return "竞价成功";
	    }else if("6".equals(key)){
	    	   return "竞价失败";
	    }else if("9".equals(key)){
	    	   return "已结束";
	    }else{
	    	return "未发布";
	    }		
	}
	

	/**  出价方式
	 * getItemBidMode:(竞拍方式)
	 * 1:正向多次竞价;2:反向多次竞价;3:正向一次竞价;4:反向一次竞价;5:正向份额竞价;6:反向份额竞价;其他:荷兰式竞价
	 */
	private String getItemBidMode(String status) {
		// The checks compare exact strings, so values such as " 1" or "01" do not match and take
		// the final branch.
		if("1".equals(status)){
			return "正向多次竞价";
		}else if("2".equals(status)){
			return "反向多次竞价";
		}else if("3".equals(status)){
			return "正向一次竞价";
		}else if("4".equals(status)){
			return "反向一次竞价";
		}else if("5".equals(status)){
			return "正向份额竞价";
		}else if("6".equals(status)){
			return "反向份额竞价";
		}else {
			return "荷兰式竞价";
		}	
	}


}
