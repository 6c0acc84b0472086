package t3.analysis.model;

import java.util.Collection;
import java.util.Map;

/**
 * Root row of a result: the analysed collection and the number of sampled documents. Its child
 * nodes are the top-level fields. An analysis builds no relative groups.
 */
public class SourceGroup extends ElementGroup {

	public SourceGroup(String name, int total) {
		// count equals total, so the root shows 100 %, or 0 % for an empty sample. It has no
		// parent and no types.
		super(null, name, total, total, Map.of());
	}

	public boolean isRelative() {
		return false;
	}

	public ElementGroup getRelativeGroup() {
		return null;
	}

	public Collection<TreeNode> getChildNodes() {
		return children;
	}
}
