package t3.analysis.model;

import java.util.Collection;
import java.util.Map;

/** A field holding values of more than one type; its results are one entry per type. */
public class ResultGroup extends TreeNode {

	public ResultGroup(TreeNode parent, String name, int count, int total, Map<String, Integer> types) {
		super(parent, name, count, total, types);
	}

	/**
	 * The per-type LeafNodes. The group's own count is the number of documents holding the field.
	 */
	public Collection<TreeNode> getResults() {
		return children;
	}
}
