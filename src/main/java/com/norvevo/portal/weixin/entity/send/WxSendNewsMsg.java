package com.norvevo.portal.weixin.entity.send;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 回复图文消息
 */
public class WxSendNewsMsg extends WxSendMsg {
	/**
	 * Items keep their insertion order, which is the order they appear under Articles.
	 */
	private List<Element> items = new ArrayList<Element>();

	public WxSendNewsMsg(WxSendMsg msg) {
		super(msg, "news");
	}

	public void addItem(String title, String description, String picUrl, String url) {
		Element item = new Element("item");
		item.addContent(new Element("Title").setText(title));
		item.addContent(new Element("Description").setText(description));
		item.addContent(new Element("PicUrl").setText(picUrl));
		item.addContent(new Element("Url").setText(url));
		items.add(item);
	}

	@Override
	public Document toDocument() {
		Document doc = super.toDocument();
		Element articles = new Element("Articles");
		for (Element item : items) {
			articles.addContent((Element) item.clone());
		}
		// Two addItem calls give ArticleCount "2"; with none it is "0" and Articles is empty.
		doc.getRootElement().addContent(new Element("ArticleCount").setText(String.valueOf(items.size())));
		doc.getRootElement().addContent(articles);
		return doc;
	}
}
