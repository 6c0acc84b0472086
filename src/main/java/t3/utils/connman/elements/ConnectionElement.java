package t3.utils.connman.elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A node of the connection tree (connection, its databases, their collections), used for names. */
public class ConnectionElement {
	public enum Type {
		CONNECTION, DATABASE, COLLECTION, VIEW
	}

	private final String name;
	private final Type type;
	private final boolean timeSeries;
	private final List<ConnectionElement> children = new ArrayList<>();

	public ConnectionElement(String name, Type type) {
		this(name, type, false);
	}

	public ConnectionElement(String name, Type type, boolean timeSeries) {
		this.name = name;
		this.type = type;
		this.timeSeries = timeSeries;
	}

	/** Adds a child and returns it. */
	public ConnectionElement add(ConnectionElement child) {
		children.add(child);
		return child;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public boolean isTimeSeries() {
		return timeSeries;
	}

	public List<ConnectionElement> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public ConnectionElement getChild(String childName) {
		return children.stream().filter(c -> c.name.equals(childName)).findFirst().orElse(null);
	}
}
