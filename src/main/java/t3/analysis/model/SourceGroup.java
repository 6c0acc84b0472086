package t3.analysis.model;

import java.util.Collection;
import java.util.Map;

/**
 * Root row of a result: the analysed collection and the number of sampled documents. Its child
 * nodes are the top-level fields. A relative group shows the members of another group instead.
 */
public class SourceGroup extends ElementGroup {

	private final ElementGroup relativeGroup;

	public SourceGroup(String name, int total, ElementGroup relativeGroup) {
		super(null, name, "", total, total, Map.of());
		this.relativeGroup = relativeGroup;
	}

	public boolean isRelative() {
		return relativeGroup != null;
	}

	public ElementGroup getRelativeGroup() {
		return relativeGroup;
	}

	public Collection<TreeNode> getChildNodes() {
		return children;
	}

	@Override
	public boolean hasChildNodes() {
		return isRelative() ? relativeGroup.hasChildNodes() : super.hasChildNodes();
	}
}
