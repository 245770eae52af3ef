/*
 * Nests class a, which keeps one DOM Element and sets attributes on it by name; setting an
 * existing name again replaces its value.
 */
package es.zensavia.transport.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class b {

	/**
	 * Writes attributes on one element of a document.
	 */
	public static final class a {

		private final Element element;

		public a(Document document, Element element) {
			this.element = element;
		}

		public final void a(String name, String value) {
			element.setAttribute(name, value);
		}
	}
}
