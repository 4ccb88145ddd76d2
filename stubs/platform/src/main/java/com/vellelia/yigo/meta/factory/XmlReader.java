// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.factory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Small DOM helpers for the solution's description files.
 */
public class XmlReader {

	public static Element parse(InputStream is) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
	}

	/**
	 * Elements with the tag below the given one, at any depth.
	 */
	public static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			result.add((Element) node);
		}
		return result;
	}
}
