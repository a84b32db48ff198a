package com.norvevo.portal.common;

import java.util.Map;

public abstract  interface SendService {
   
   public boolean sendMessage(Map<String,String> params);
   
}
