package t3.analysis.model;

import java.util.Map;

/**
 * A field of one type, or a type entry of a ResultGroup. An array field analysed with array
 * elements kept has one child per index.
 */
public class LeafNode extends TreeNode {

	public LeafNode(TreeNode parent, String name, int count, int total, Map<String, Integer> types) {
		super(parent, name, count, total, types);
	}

	/**
	 * A new array on each call; it is empty for a plain field or a type entry.
	 */
	public Object[] getChildArray() {
		return children.toArray();
	}
}
