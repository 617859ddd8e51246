package cyrizo.core.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small helpers over the DOM for writing and reading elements, attributes and CDATA.
 */
public class XmlUtils
{
	public Node addNode(Node parent, String name) {
		return parent.appendChild(getDocument(parent).createElement(name));
	}

	public void addAttribute(Node node, String name, String value) {
		((Element) node).setAttribute(name, value);
	}

	public void addCData(Node node, String text) {
		node.appendChild(getDocument(node).createCDATASection(text));
	}

	public Node getChildNode(Node parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				return child;
		}
		return null;
	}

	/**
	 * Gives the empty string when the attribute is absent.
	 */
	public String getAttribute(Node node, String name) {
		return ((Element) node).getAttribute(name);
	}

	private Document getDocument(Node node) {
		return node instanceof Document ? (Document) node : node.getOwnerDocument();
	}
}
