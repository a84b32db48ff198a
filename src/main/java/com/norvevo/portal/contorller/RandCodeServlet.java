package com.norvevo.portal.contorller;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图片验证码：生成4位数字验证码图片，验证码保存在session的randCode中
 */
public class RandCodeServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final int WIDTH = 80;
	private static final int HEIGHT = 30;
	private final Random random = new SecureRandom();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String randCode = "";
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(240, 240, 240));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		//干扰线
		for (int i = 0; i < 20; i++) {
			g.setColor(new Color(160 + random.nextInt(80), 160 + random.nextInt(80), 160 + random.nextInt(80)));
			g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		for (int i = 0; i < 4; i++) {
			String digit = String.valueOf(random.nextInt(10));
			randCode += digit;
			g.setColor(new Color(20 + random.nextInt(110), 20 + random.nextInt(110), 20 + random.nextInt(110)));
			g.drawString(digit, 13 * i + 12, 23);
		}
		g.dispose();
		request.getSession().setAttribute("randCode", randCode);
		response.setContentType("image/png");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		ImageIO.write(image, "png", response.getOutputStream());
	}
}
