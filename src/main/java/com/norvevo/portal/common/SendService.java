/*
 * Contract for sending a message described by a map of string parameters, with a boolean outcome.
 */
package com.norvevo.portal.common;

import java.util.Map;

public interface SendService {
   
   public boolean sendMessage(Map<String,String> params);
   
}
