package com.norvevo.portal.common.restfull;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Scans packages for the classes to register (see AnnotationServletContainer).
 */
public class ResultServletContainer extends AnnotationServletContainer {
	private final String[] packages;

	public ResultServletContainer(String[] packages) {
		this.packages = packages;
	}

	@Override
	public void initContainer() {
		initContainer(packages);
	}

	@Override
	public void initContainer(String[] classPackages) {
		for (String pkg : classPackages) {
			String path = pkg.trim().replace('.', '/');
			try {
				Enumeration<URL> urls = getClassLoader().getResources(path);
				while (urls.hasMoreElements()) {
					URL url = urls.nextElement();
					if ("jar".equals(url.getProtocol())) {
						scanJar(((JarURLConnection) url.openConnection()).getJarFile(), path);
					} else if ("file".equals(url.getProtocol())) {
						scanFolder(new File(URLDecoder.decode(url.getFile(), "UTF-8")), pkg.trim());
					}
				}
			} catch (Exception e) {
				log.error("扫描包[" + pkg + "]失败", e);
			}
		}
	}

	private void scanFolder(File folder, String pkg) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanFolder(file, pkg + "." + file.getName());
			} else if (file.getName().endsWith(".class")) {
				scanClass(pkg + "." + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}

	private void scanJar(JarFile jar, String path) {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			String name = entries.nextElement().getName();
			if (name.startsWith(path + "/") && name.endsWith(".class")) {
				scanClass(name.substring(0, name.length() - 6).replace('/', '.'));
			}
		}
	}

	private void scanClass(String className) {
		try {
			register(Class.forName(className, false, getClassLoader()));
		} catch (Throwable e) {
			log.warn("类[" + className + "]未注册：" + e);
		}
	}
}
