/*
 * Static DOM helpers that read text and attributes into strings and lists, giving "" instead of
 * null for missing parts.
 */
package garriRel.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

	/** Text of the node, "" when there is none. */
	public static String getValueInTag(Node node) {
		return node == null ? "" : node.getTextContent();
	}

	/** Text of the first element of the list, "" when the list is empty. */
	public static String getValueInTag(NodeList list) {
		Node first = list.item(0);
		// Reads the text of the first element's first child: <t>Roma</t> gives "Roma", an empty
		// <t/> gives "".
		return first == null ? "" : getValueInTag(first.getFirstChild());
	}

	/** Values of the named attributes, "" for the missing ones. */
	public static String[] getAttributesOutOfElement(Element element, String[] names) {
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++)
			values[i] = element.getAttribute(names[i]);
		return values;
	}

	/** One list of attribute values for every childTag element inside the parents. */
	public static List<List<String>> getListOutOfNode(NodeList parents, String childTag, String[] attributes) {
		List<List<String>> result = new ArrayList<List<String>>();
		// Every parent must be an Element; getElementsByTagName finds matches at any depth in
		// document order, so <testate><testata dir="roma" label="Roma"/></testate> with names
		// {dir, label} gives [[roma, Roma]].
		for (Node parent : new IterableNodeList(parents))
			for (Node child : new IterableNodeList(((Element) parent).getElementsByTagName(childTag)))
				result.add(Arrays.asList(getAttributesOutOfElement((Element) child, attributes)));
		return result;
	}

	public static List<Node> nodeListToListOfNodes(NodeList list) {
		List<Node> nodes = new ArrayList<Node>();
		for (Node n : new IterableNodeList(list))
			nodes.add(n);
		return nodes;
	}
}
