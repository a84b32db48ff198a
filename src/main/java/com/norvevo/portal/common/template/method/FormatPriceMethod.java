/*
 * FreeMarker method that divides the first argument by the second and returns the quotient,
 * rounded half-up to two decimals, as a double; with fewer than two arguments it returns an empty
 * string.
 */
package com.norvevo.portal.common.template.method;

import com.norvevo.uct.common.ToolsUtil;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class FormatPriceMethod implements TemplateMethodModel {
	
	@SuppressWarnings("unchecked")
	public Object exec(List arguments) throws TemplateModelException {
		
		 if(!ToolsUtil.isEmpty(arguments) && arguments.size() > 1){
			 Long price = Long.valueOf(arguments.get(0).toString());
			 int num = Integer.valueOf(arguments.get(1).toString());
			 // Example: 12345 and 100 give 123.45; a divisor of 0 gives an infinite or NaN double,
			 // which new BigDecimal rejects with NumberFormatException.
			 double f = (double) price / num;
			 BigDecimal b = new BigDecimal(f);
			 double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			 return f1;
		 }	
		return "";
	}

}
