package com.gitlab.summercattle.commons.utils.auxiliary;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * XML 读取（stand-in：外部库 summercattle commons 的替代实现），交给 dom4j
 */
public class Dom4jUtils {

	public static Document getDocument(InputStream in) throws DocumentException {
		return new SAXReader().read(in);
	}
}
