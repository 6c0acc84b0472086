/*
 * A header row showing an object type's icon and a label of the form "connection › database ›
 * name"; the name part is left out when it is null or empty. The constructor is private: create
 * builds the panel and sets the connection without shortening. setConnection and setDatabase
 * shorten their text and then redraw the label.
 */
package t3.dataman.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.MongoConnection2;
import t3.utils.gui.images.IconProvider;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

/** A header row: the object's icon and "connection › database › name". */
public class HeaderPanel extends Composite {
	private final Label path;
	private final String name;
	/**
	 * Starts empty because the constructor draws the label before create sets the connection.
	 */
	private String connectionName = "";
	private String databaseName;

	private HeaderPanel(Composite parent, String database, String name, ObjectType type) {
		super(parent, SWT.NONE);
		this.databaseName = database;
		this.name = name;
		setLayout(LayoutFactory.fillDefaults().numColumns(2).spacing(6, 0).create());
		setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
		new Label(this, SWT.NONE).setImage(IconProvider.getImage(type.getIcon()));
		path = new Label(this, SWT.NONE);
		path.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
		showPath();
	}

	public static HeaderPanel create(Composite parent, MongoConnection2 connection, String database, String name,
			ObjectType type, Optional<?> detail) {
		HeaderPanel panel = new HeaderPanel(parent, database, name, type);
		// Integer.MAX_VALUE as the limit means the name is never shortened.
		panel.setConnection(connection, Integer.MAX_VALUE);
		return panel;
	}

	/** Shows the connection's name, shortened to maxChars characters. */
	public void setConnection(MongoConnection2 connection, int maxChars) {
		connectionName = shorten(connection.getName(), maxChars);
		showPath();
	}

	public void setDatabase(String database, int maxChars) {
		databaseName = shorten(database, maxChars);
		showPath();
	}

	private void showPath() {
		// StringBuilder.append writes a null database name as "null".
		StringBuilder sb = new StringBuilder(connectionName).append(" \u203a ").append(databaseName);
		if (name != null && !name.isEmpty()) sb.append(" \u203a ").append(name);
		path.setText(sb.toString());
	}

	private static String shorten(String s, int maxChars) {
		// Keeps maxChars - 1 characters and adds an ellipsis. For example, "Production" with limit
		// 5 becomes "Prod…", and a limit of 0 gives just "…". Null and short texts come back
		// unchanged.
		return s == null || s.length() <= maxChars ? s : s.substring(0, Math.max(0, maxChars - 1)) + "\u2026";
	}
}
