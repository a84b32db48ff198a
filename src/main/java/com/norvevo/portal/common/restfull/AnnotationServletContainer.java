package com.norvevo.portal.common.restfull;

import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.util.PortalPubFactory;

import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the named classes: each @ResultFullAnntation action under every url pattern, each
 * @AnntationBean in BeanFactory (and a PortalPlugin also in PortalPubFactory). A "*" in a pattern
 * stands for one path segment; the segments it matches become the path parameters.
 */
public class AnnotationServletContainer implements ServletContainer {
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	@Override
	public void initContainer() {
	}

	@Override
	public void initContainer(String[] classNames) {
		for (String className : classNames) {
			try {
				register(Class.forName(className.trim(), false, getClassLoader()));
			} catch (Throwable e) {
				log.error("类[" + className + "]注册失败", e);
			}
		}
	}

	protected ClassLoader getClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	protected void register(Class<?> clazz) throws Exception {
		ResultFullAnntation action = clazz.getAnnotation(ResultFullAnntation.class);
		if (action != null && HttpServlet.class.isAssignableFrom(clazz)) {
			ResultFullServletSupper supper = new ResultFullServletSupper(action.name(), (HttpServlet) clazz.newInstance());
			for (String pattern : action.urlPatterns()) {
				BeanFactory.getInstance().setServlets(pattern.trim(), supper);
			}
		}
		AnntationBean bean = clazz.getAnnotation(AnntationBean.class);
		if (bean != null) {
			Object obj = clazz.newInstance();
			BeanFactory.getInstance().setBeans(bean.name(), obj);
			if (obj instanceof PortalPlugin) {
				PortalPubFactory.getInstance().setPlugin(bean.name(), (PortalPlugin) obj);
			}
		}
	}

	@Override
	public ResultFullServletSupper getServlet(String path) {
		String pattern = match(path);
		return pattern == null ? null : BeanFactory.getInstance().getServlets(pattern);
	}

	@Override
	public String[] getParamsInUri(String uri) {
		String pattern = match(uri);
		if (pattern == null) {
			return new String[0];
		}
		String[] ps = pattern.split("/", -1);
		String[] us = uri.split("/", -1);
		int count = 0;
		for (String p : ps) {
			if ("*".equals(p)) {
				count++;
			}
		}
		String[] params = new String[count];
		for (int i = 0, j = 0; i < ps.length; i++) {
			if ("*".equals(ps[i])) {
				params[j++] = us[i];
			}
		}
		return params;
	}

	/**
	 * The pattern that matches the path, the one with the most literal segments when several do.
	 */
	private String match(String path) {
		if (path == null) {
			return null;
		}
		String[] us = path.split("/", -1);
		String best = null;
		int bestLiterals = -1;
		for (Map.Entry<String, ResultFullServletSupper> entry : BeanFactory.getInstance().getServlets().entrySet()) {
			String[] ps = entry.getKey().split("/", -1);
			if (ps.length != us.length) {
				continue;
			}
			int literals = 0;
			boolean matched = true;
			for (int i = 0; i < ps.length && matched; i++) {
				if ("*".equals(ps[i])) {
					continue;
				}
				matched = ps[i].equals(us[i]);
				literals++;
			}
			if (matched && literals > bestLiterals) {
				best = entry.getKey();
				bestLiterals = literals;
			}
		}
		return best;
	}
}
