package com.norvevo.portal.common.oscache;

import com.norvevo.uct.common.LoginUser;

/**
 * 
 * OS缓存类
 */
public class OsCacheManager {

	/**
	 * Session tokens, login users and customers share this one cache and its "mobile_" key space.
	 * Entries count as stale after 1800 seconds (30 minutes).
	 */
	private BaseOsCache newsCache = new BaseOsCache("mobile", 1800);// 资讯缓存
	private static OsCacheManager instance;

	public static synchronized OsCacheManager getInstance() {
		if (instance == null) {
			instance =new OsCacheManager();
		}
		return instance;
	}

	/**
	 * 获取缓存: sessionId-->tokenId
	 * 
	 * @param sessionId
	 * @return
	 */
	public String getSessionTokenId(String sessionId) {
		try {
			// A missing entry comes back as the text "null", because String.valueOf turns a null
			// reference into that string.
			return String.valueOf(newsCache.get(sessionId));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 存放缓存: sessionId-->tokenId
	 * 
	 * @param sessionId
	 * @param tokenId
	 */
	public void putSessionTokenId(String sessionId, String tokenId) {
		newsCache.put(sessionId, tokenId);
	}

	/**
	 * 通过tokenId存放资讯缓存:tokenId-->loginUser
	 * 
	 * @param tokenId
	 * @param loginUser
	 */
	public void putLoginUser(String tokenId, LoginUser loginUser) {
		newsCache.put(tokenId, loginUser);
	}

	/**
	 * 移除资讯tokenId-->loginUser
	 * 
	 * @param tokenId
	 */
	public void removeLoginUser(String tokenId) {
		newsCache.remove(tokenId);
	}

	/**
	 * 通过tokenId获取资讯loginUser
	 * 
	 * @param tokenId
	 * @return
	 */
	public LoginUser getLoginUser(String tokenId) {
		try {
			// An entry of another type fails the cast, and the method returns null.
			return (LoginUser) newsCache.get(tokenId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 存放资讯缓存:key-->customer
	 * 
	 * @param key
	 * @param customer
	 */
	public void putCustomerUser(String key, Object customer) {
		newsCache.put(key, customer);
	}

	/**
	 * 移除资讯key-->customer
	 * 
	 * @param key
	 */
	public void removeCustomerUser(String key) {
		newsCache.remove(key);
	}

	/**
	 * 通过key获取资讯customer
	 * 
	 * @param key
	 * @return
	 */
	public Object getCustomerUser(String key) {
		try {
			return newsCache.get(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 清空资讯的所有缓存
	 */
	public void removeAllNews() {
		// Also clears session tokens and login users, since they share the same cache.
		newsCache.removeAll();
	}



}
