/*
 * Makes a new DocumentBuilder from a fresh default DocumentBuilderFactory on every call, so
 * callers never share one builder.
 */
package es.zensavia.transport.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class k {

	public static DocumentBuilder a() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}
