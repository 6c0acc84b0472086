package t3.utils.connman.elements;

import java.util.ArrayList;
import java.util.List;

/** A node of the connection tree (connection, its databases, their collections), used for names. */
public class ConnectionElement {
	private final String name;
	private final boolean timeSeries;
	private final List<ConnectionElement> children = new ArrayList<>();

	public ConnectionElement(String name, boolean timeSeries) {
		this.name = name;
		this.timeSeries = timeSeries;
	}

	public String getName() {
		return name;
	}

	public boolean isTimeSeries() {
		return timeSeries;
	}

	/** The child nodes; the tree is built by adding to this list. */
	public List<ConnectionElement> getChildren() {
		// The live list, not a copy, so changes to it change the tree.
		return children;
	}

	public ConnectionElement getChild(String childName) {
		// The first child with exactly this name, or null when there is none.
		return children.stream().filter(c -> c.name.equals(childName)).findFirst().orElse(null);
	}
}
