/*
 * Holds two string-keyed registries, one of PortalPlugin and one of SendService, and groups the
 * portal's helpers for requests, users and endpoints behind one lazily created instance.
 * getMethodParams flattens servlet parameters into a map. judgeIsMobile and getLoginUser classify
 * the client and resolve the user, checking the OsCacheManager cache by token before asking the
 * SSO tools. getRpcInfo maps a short system name to an InterfaceRegister, mostly through
 * UctProtoclClient with pairs of config keys, and builds the sbm and sso descriptors from
 * configuration. getBeanId falls back to a default bean when no matching interface registry is
 * cached, and static helpers produce random strings and the host IP.
 */
package com.norvevo.portal.common.util;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.client.UctProtoclClient;
import com.norvevo.portal.common.oscache.OsCacheManager;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.SendService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class PortalPubFactory {
	private static PortalPubFactory instance;
	
	/**
	 * Keyed by caller-chosen names; setPlugin replaces any existing entry for the same key.
	 */
	private Map<String,PortalPlugin> plugins=new HashMap<String,PortalPlugin>();
	
	/**
	 * Unlike plugins, the first registration for a key is kept: setSends only stores a value when
	 * the current one is empty per ToolsUtil.isEmpty.
	 */
	private Map<String,SendService> sends=new HashMap<String,SendService>();
	
	private PortalPubFactory(){

     }
	
	 /**
	  * Creates the instance on the first call and returns that same object on every later call.
	  */
	 public static PortalPubFactory getInstance() 
	    {
		 if (null == instance)
		 {
			 instance = new PortalPubFactory();
		 }		 
		 return instance;
	    }
	 
	 public PortalPlugin getPlugin(String key)
	 {
		 return plugins.get(key);
	 }
	 
	 public void setPlugin(String key,PortalPlugin value)
	 {
		 plugins.put(key, value);
	 }
	 
	 public void setSends(String key,SendService value)
	 {
		 if (ToolsUtil.isEmpty(sends.get(key)))
		 {
			 sends.put(key, value);
		 }		 
	 }
	 
	 public SendService getSends(String key)
	 {
		 return sends.get(key);
	 }
	 
	 /**
	  * Result holds Client-IP, every parameter whose chosen value is non-null, and sysPass from
	  * configuration; sysPass is put last, so a request parameter with that name is overwritten.
	  */
	 public Map<String, Object> getMethodParams(HttpServletRequest request)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			
			String reqIp = RequestTools.getIp(request);
			
			map.put("Client-IP", reqIp);
			
			Set keSet = request.getParameterMap().entrySet();
			// Any exception ends the loop silently, so parameters after the failing one are left
			// out while Client-IP and sysPass are still set.
			try {
				Iterator itr = keSet.iterator();
				while (itr.hasNext()) {
					Map.Entry me = (Map.Entry) itr.next();
					String paramName = String.valueOf(me.getKey());
					Object paramValue=me.getValue();
					String value="";
					// Multi-valued parameters keep only their first value, e.g. a=1&a=2 yields a
					// -> "1".
					if (paramValue instanceof String[])
					{
						String[] vls=(String[])paramValue;
						value=vls[0];
					}
					else
					{
						value=String.valueOf(paramValue);
					}
					
					if(StrUtil.isNotNull(value))
					{
						// A value whose characters all fit ISO-8859-1 comes back equal and is
						// reassigned; other characters turn into '?' in str, the check fails and
						// the original value is stored.
						String str = new String(value.getBytes("iso8859-1"), "iso8859-1");
						if (value.equals(str)) {	
							value=str;
						}
						map.put(paramName, value);
					}
				}
			} catch (Exception e) {

			}
			map.put("sysPass", ConfigUtil.getInstance().interfacePass());
			return map;
		}
		
		 /**
		  * Appends maxNum random numbers, each in 1..maxNum, e.g. maxNum 3 can give "213"; for
		  * maxNum of 10 or more a pick can be two digits, so the length can exceed maxNum, and 0
		  * yields "".
		  */
		 public static String getRandomNumber(int maxNum)
		    {
		        int intRd = 0;
		 
		        Random rdm = new Random();
		        String num = "";
		 
		        for (int i = 0; i < maxNum; i++)
		        {
		            intRd = Math.abs(rdm.nextInt()) % maxNum + 1;
		            num = num + String.valueOf(intRd);
		        }
		        return num;
		    }
		 
		    /**
		     * type "1" gives digits, "2" letters starting at the code point choice (65 gives
		     * 'A'..'Z', 97 gives 'a'..'z'), "3" picks letter or digit per position by coin flip,
		     * and any other type gives digits.
		     */
		    public static String getRandomStr(String type, int maxNum,int choice)
		    {
		        String str = "";
		        Random random = new Random();
		        for (int i = 0; i < maxNum; i++)
		        {
		            if (type.equals("1"))
		            {
		                str = str + String.valueOf(random.nextInt(10));
		            }
		            else if (type.equals("2"))
		            {
		                str = str + (char) (choice + random.nextInt(26));
		            }
		            else if (type.equals("3"))
		            {
		                boolean b = random.nextBoolean();
		 
		                if (b)
		                {
		                    str = str + (char) (choice + random.nextInt(26));
		                }
		                else
		                {
		                    str = str + String.valueOf(random.nextInt(10));
		                }
		            }
		            else
		            {
		                str = str + String.valueOf(random.nextInt(10));
		            }
		        }
		        
		        // A leading '0' becomes '1', so numeric output never starts with zero, e.g. "0427"
		        // becomes "1427".
		        if (str.startsWith("0"))
		    	{
		    		StringBuffer sb=new StringBuffer(str);
		    		sb.replace(0, 1, "1");
		    		return sb.toString();
		    	}
		        else
		        {
		        	 return str;
		        }
		       
		    }
		    
		    /**
		     * Only an UnknownHostException from the local-host lookup maps to loopback; getLinuxIP
		     * handles its own failures.
		     */
		    public static String getLocalIp()
		    {
		    	String localIp = null;
				try {					
					if ("linux".equals(OsUtils.getSystemType()))
					{						
						localIp = getLinuxIP();
					}
					else
					{
						localIp = InetAddress.getLocalHost().getHostAddress();
					}
					
					return localIp;
				} catch (UnknownHostException e) {
					return "127.0.0.1";
				}
		    }
		    
		    
		    /**
			 * 获取Linux下的IP地址
			 * 
			 * @return IP地址
			 */
			private static String getLinuxIP() 
			{
				// Returned unchanged when no eth0 or eth1 address qualifies or enumeration fails.
				String localIp = "127.0.0.1";
				Enumeration<NetworkInterface> netInterfaces = null;
				try {
					netInterfaces = NetworkInterface.getNetworkInterfaces();
					while (netInterfaces.hasMoreElements()) {
						NetworkInterface ni = netInterfaces.nextElement();
						String name = ni.getName();// 获取网卡设备名
						
						Enumeration<InetAddress> ips = ni.getInetAddresses();// 获取网卡IP
						while (ips.hasMoreElements()) {
							String ip = ips.nextElement().getHostAddress();
							if ("127.0.0.1".equals(ip))/* 非127段的IP */
							{
								continue;
							}
							// IPv6 addresses contain ':' and are skipped; break leaves only the
							// inner loop, so if both eth0 and eth1 carry IPv4 addresses the
							// interface enumerated last wins.
							if (("eth0".equalsIgnoreCase(name) || "eth1".equalsIgnoreCase(name)) && ip.indexOf(":") == -1) {/* eth0设备IP或者在eth1设备IP */
								localIp = ip;
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return localIp;
			}
			
			/**
			 * Either the userAgent or the userKeys parameter marks the request as mobile before
			 * the User-Agent header is consulted; with neither parameter and no header the result
			 * is false.
			 */
			public boolean judgeIsMobile(HttpServletRequest request) 
			{
				boolean isMobile = false;

				String mobileType=request.getParameter("userAgent");
				String randCode=request.getParameter("userKeys");
				if (StrUtil.isNotNull(mobileType)||StrUtil.isNotNull(randCode))
				{
					return true;
				}
				
				if (request.getHeader("User-Agent") != null) 
				{
					String userAgent = request.getHeader("User-Agent");
					isMobile=IsModel.check(userAgent);
				}
				return isMobile;
			}
			
			public LoginUser getLoginUser(HttpServletRequest request)
			{
				// Empty strings mean only the PassportHelper token can select the cached path.
				return getLoginUser(request, "",  "");
			}
			
			public LoginUser getLoginUser(HttpServletRequest request,String tokenId,String userAgent)
			{
				LoginUser loginUser=null;
				// StrUtil.doNull chooses between the PassportHelper token and the tokenId
				// argument; userAgent is not read here.
				String tokenid=StrUtil.doNull(PassportHelper.getInstance().getTokenId(request), tokenId);		
				if (StrUtil.isNotNull(tokenid))
				{
					// Cache is keyed by token; on a miss the user-centre SSO result is stored even
					// when it is null.
					Object objInfo=OsCacheManager.getInstance().getLoginUser(tokenid);
					if (ToolsUtil.isEmpty(objInfo))
					{
						loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(tokenid);
						OsCacheManager.getInstance().putLoginUser(tokenid,loginUser);
					}
					else
					{
						loginUser =(LoginUser)objInfo;
					}
				}
				else
				{
					// Without any token the SSO tools resolve the user from the request itself.
					loginUser = PBOSSOTools.getLoginUser(request);
				}
				
				return loginUser;
			}
			
			@SuppressWarnings("static-access")
			public InterfaceRegister getRpcInfo(String sysEname)
			{
				// Unknown names return null. seq, info and wcm share the info_release config keys,
				// so they read the same endpoint settings under different system names.
				if("funds".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("funds",
							"funds_server_url", "funds_server_port");				
				}
				else if("net".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("net",
							"net_server_url", "net_server_port");
				}
				else if("ius".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("ius",
							"ius_server_url", "ius_server_port");
				}
				else if("sbm".equals(sysEname))
				{
					return this.getInterfaceRegister("sbm_server_url",
							"sbm_server_port","/sbm/service/doService.action");
				}
				else if("seq".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("seq",
							"info_release_url", "info_release_port");
				}
				else if("info".equals(sysEname))//信息发布
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("info",
							"info_release_url", "info_release_port");
				}
				else if("wcm".equals(sysEname))//内容管理
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("wcm",
							"info_release_url", "info_release_port");
				}
				else if("audit".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("audit",
							"audit_server_url", "audit_server_port");
				}
				else if("atta".equals(sysEname))//附件
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("atta",
							"attaServer_ip", "attaServer_port");
				}
				else if("member".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("member",
							"member_server_url", "member_server_port");
				}
				else if("dict".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("dict",
							"dictServer_ip", "dictServer_port");
				}
				else if("uct".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("uct",
							"uctServer_ip", "uctServer_port");
				}
				else if("sso".equals(sysEname))
				{
					return getSsoRegister();
				}
				else if("rpc".equals(sysEname))
				{
					return UctProtoclClient.getInstance().getInterfaceRegister("rpc",
							"rpc_service_ip", "rpc_service_port");
				}
				
				return null;
				
			}
			
			/**
			 * Checks the default ("") cache manager for "interfaceRegister_" + beanId, e.g.
			 * "shopService" -> "interfaceRegister_shopService"; a null or empty beanId is false.
			 */
			public boolean isExites(String beanId)
			{
				if (StrUtil.isNull(beanId))
				{
					return false;
				}
				String cacheKey="interfaceRegister_"+beanId;
				return LoadCacheFactory.getInstance().getCacheManager("").checkCacheObject(cacheKey);
			}
			
			/**
			 * Examples: null or empty -> "iusService", "cms" -> "websiteService", "shop" ->
			 * "shopService" when that registry entry is cached, otherwise "iusService".
			 */
			public String getBeanId(String datasourceName)
			{
				String beanId="iusService";
				if (StrUtil.isNotNull(datasourceName))
				{
					if ("cms".equals(datasourceName))
					{
						beanId="websiteService";
					}
					else
					{
						beanId=datasourceName+"Service";
						if (!isExites(beanId))
						{
							beanId="iusService";
						}
					}
				}
				return beanId;
			}
			
			private InterfaceRegister getInterfaceRegister(String urlKey,String portKey,String urlSuffix)
			{
				InterfaceRegister register = new InterfaceRegister();
				if(StrUtil.isNull(ConfigUtil.getInstance().findValueByKey("registry_protocol")))
				{
					String reqUrl = ConfigUtil.getInstance().findValueByKey(urlKey);
					String infoUrl = reqUrl + urlSuffix;
					if (reqUrl.startsWith("https:")) {
						register.setCallType("https");
						register.setAddress(infoUrl);
					} else if (reqUrl.startsWith("http:")) {
						register.setCallType("http");
						register.setAddress(infoUrl);
					} else {/** 走socket协议 */
						String port = ConfigUtil.getInstance().findValueByKey(portKey);
						register.setAddress(reqUrl);
						register.setPort(port);
						register.setCallType("socket");
					}
				}
				else
				{
					register.setCallType("socket");
				}
				
				return register;
			}
			
			/**
			 * req_type "socket" uses check_url and check_port; any other value uses req_url as-is,
			 * https when it starts with "https:", otherwise http.
			 */
			private InterfaceRegister getSsoRegister()
			{
				InterfaceRegister register = new InterfaceRegister();
				String type=ConfigUtil.getInstance().findValueByKey("req_type");
				if ("socket".equals(type))
				{
					String ip=ConfigUtil.getInstance().findValueByKey("check_url");
					String port=ConfigUtil.getInstance().findValueByKey("check_port");
					register.setAddress(ip);
					register.setPort(port);
					register.setCallType("socket");
				}
				else
				{
					String ssoPath=ConfigUtil.getInstance().findValueByKey("req_url");
					register.setAddress(ssoPath);
					if (ssoPath.startsWith("https:")) {
						register.setCallType("https");
					} else{
						register.setCallType("http");
					}
				}
				return register;
			}
}
