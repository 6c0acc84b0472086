package t3.analysis.model;

import java.util.Collection;
import java.util.Map;

/** A field holding embedded documents; its members are the sub-fields. */
public class ElementGroup extends TreeNode {

	public ElementGroup(TreeNode parent, String name, int count, int total, Map<String, Integer> types) {
		super(parent, name, count, total, types);
	}

	/**
	 * The node's own children list, which grows as nodes are built with this group as parent.
	 */
	public Collection<TreeNode> getMembers() {
		return children;
	}
}
