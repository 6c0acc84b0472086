package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of the analysis result tree: a field (or a type entry) with the number of sampled
 * documents that contain it and its count per BSON type. A node adds itself to its parent.
 */
public abstract class TreeNode {

	/**
	 * Filled only by child constructors; subclasses expose it under their own getter names.
	 */
	final List<TreeNode> children = new ArrayList<>();
	private final TreeNode parent;
	private final String name;
	private final int count;
	private final int total;
	private final Map<String, Integer> types;

	protected TreeNode(TreeNode parent, String name, int count, int total, Map<String, Integer> types) {
		this.parent = parent;
		this.name = name;
		this.count = count;
		this.total = total;
		this.types = types;
		// Building a node is enough to attach it; nothing here removes or moves a node.
		if (parent != null)
			parent.children.add(this);
	}

	public TreeNode getParentNode() {
		return parent;
	}

	public boolean hasChildNodes() {
		return !children.isEmpty();
	}

	public String getName() {
		return name;
	}

	/** Number of sampled documents that hold this path (or this type at the path). */
	public int getCount() {
		return count;
	}

	/** Share of the sampled documents, 0 to 100. */
	public double getPercentage() {
		// An empty sample (total 0) gives 0 rather than NaN. Count 3 of total 8 gives 37.5.
		return total == 0 ? 0 : count * 100.0 / total;
	}

	/** Type name to number of documents holding a value of that type, sorted by name. */
	public Map<String, Integer> getTypes() {
		// The map is returned as given, not copied.
		return types;
	}
}
