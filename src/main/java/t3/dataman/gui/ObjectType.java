package t3.dataman.gui;

import t3.utils.gui.images.IconResources;

/** Kinds of server objects a header names, with their icon. */
public enum ObjectType {
	/**
	 * Each constant is given its icon here, and getIcon returns exactly that icon.
	 */
	COLLECTION(IconResources.OpenConnectionsTreeCollection);

	private final IconResources icon;

	ObjectType(IconResources icon) {
		this.icon = icon;
	}

	public IconResources getIcon() {
		return icon;
	}
}
