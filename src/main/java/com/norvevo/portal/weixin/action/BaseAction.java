/*
 * Abstract servlet that routes GET and POST alike. Without a doCode parameter it runs execute.
 * Otherwise it reflectively calls the public method named doCode + "Do" taking (request,
 * response), and answers 404 when no such method exists.
 */
package com.norvevo.portal.weixin.action;

import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信页面请求：参数doCode为空时执行execute，否则执行方法 doCode+"Do"，例如 doCode=bind 执行 bindDo
 */
public abstract class BaseAction extends HttpServlet {
	protected Logger log = LoggerFactory.getLogger(this.getClass().getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET shares POST's dispatch, so both verbs reach the same handlers.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String doCode = request.getParameter("doCode");
		if (StrUtil.isNull(doCode)) {
			execute(request, response);
			return;
		}
		Method method;
		try {
			// getMethod sees only public methods, inherited ones included, so a handler must be
			// public with exactly these two parameter types; for doCode=bind that is bindDo.
			method = this.getClass().getMethod(doCode + "Do", HttpServletRequest.class, HttpServletResponse.class);
		} catch (NoSuchMethodException e) {
			log.info("请求的方法不存在：" + doCode);
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			method.invoke(this, request, response);
		} catch (InvocationTargetException e) {
			// The handler's own exception is unwrapped, so the container sees it as the
			// ServletException cause rather than the reflection wrapper.
			throw new ServletException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new ServletException(e);
		}
	}

	public abstract void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

	/**
	 * Writes the text unchanged with content type text/html in UTF-8. It then closes the writer,
	 * so nothing further can be written to this response.
	 */
	protected void outputJson(String json, HttpServletResponse response) throws IOException {
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.print(json);
		out.flush();
		out.close();
	}
}
