/*
 * Lets a DOM NodeList drive a for-each loop by index. length is read once in the constructor, so
 * later changes to a live list do not change how many items are visited.
 */
package garriRel.Utils;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IterableNodeList implements Iterable<Node> {
	private final NodeList list;
	public final int length;

	public IterableNodeList(NodeList list) {
		this.list = list;
		length = list.getLength();
	}

	@Override
	public Iterator<Node> iterator() {
		return new Iterator<Node>() {
			private int index = 0;

			@Override
			public boolean hasNext() {
				return index < length;
			}

			@Override
			public Node next() {
				return list.item(index++);
			}
		};
	}
}
