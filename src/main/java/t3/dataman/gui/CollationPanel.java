/*
 * A two-column SWT form that builds a MongoDB Collation from label and field pairs. The locale
 * combo is editable and starts blank, which means no collation. The other combos are read-only and
 * start at strength 3, case first off, non-ignorable and punct. A dispose listener keeps a
 * snapshot, so getCollation still answers after the widgets are gone.
 */
package t3.dataman.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

/** Fields of a collation; without a locale there is no collation. */
public class CollationPanel extends Composite {
	/**
	 * Index 0 is the empty entry, so a new panel gives no collation until a locale is chosen or
	 * typed.
	 */
	private static final String[] LOCALES = { "", "simple", "ar", "de", "en", "en_US", "es", "fr", "it", "ja", "nl",
			"pt", "ru", "sv", "zh" };
	final Combo locale;
	final Combo strength, caseFirst, alternate, maxVariable;
	final Button caseLevel, numericOrdering, normalization, backwards;
	/** Read when the dialog asks after closing. */
	private Optional<Collation> lastCollation = Optional.empty();

	public CollationPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(LayoutFactory.swtDefaults().margins(10, 10).numColumns(2).create());
		locale = combo("Locale:", SWT.DROP_DOWN, LOCALES, 0);
		// Selecting index 2 picks the item "3", the tertiary strength.
		strength = combo("Strength:", SWT.READ_ONLY, new String[] { "1", "2", "3", "4", "5" }, 2);
		caseFirst = combo("Case first:", SWT.READ_ONLY, new String[] { "off", "upper", "lower" }, 0);
		alternate = combo("Alternate:", SWT.READ_ONLY, new String[] { "non-ignorable", "shifted" }, 0);
		maxVariable = combo("Max variable:", SWT.READ_ONLY, new String[] { "punct", "space" }, 0);
		caseLevel = check("Case level");
		numericOrdering = check("Numeric ordering");
		normalization = check("Normalization");
		backwards = check("Backwards (secondary differences)");
		// The snapshot is stored in lastCollation here, and getCollation returns it once the
		// locale combo reports disposed.
		addDisposeListener(e -> lastCollation = getCollation());
	}

	private Combo combo(String label, int style, String[] items, int selected) {
		new Label(this, SWT.NONE).setText(label);
		Combo c = new Combo(this, SWT.BORDER | style);
		c.setItems(items);
		c.select(selected);
		c.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
		return c;
	}

	private Button check(String label) {
		Button b = new Button(this, SWT.CHECK);
		b.setText(label);
		b.setLayoutData(LayoutDataFactory.swtDefaults().span(2, 1).create());
		return b;
	}

	/** Empty when no locale is given; after the panel is closed, what it held then. */
	public Optional<Collation> getCollation() {
		if (locale.isDisposed()) {
			return lastCollation;
		}
		String loc = locale.getText().trim();
		// A locale of only spaces trims to empty and also gives no collation.
		if (loc.isEmpty()) {
			return Optional.empty();
		}
		// Each read-only combo holds only its own items, so parseInt sees one of the digits 1 to
		// 5, and the other texts are the driver's string forms given to fromString. For example,
		// the defaults with locale "de" give strength 3, case first off, alternate non-ignorable
		// and max variable punct.
		return Optional.of(Collation.builder().locale(loc)
				.collationStrength(CollationStrength.fromInt(Integer.parseInt(strength.getText())))
				.caseLevel(caseLevel.getSelection()).collationCaseFirst(CollationCaseFirst.fromString(caseFirst.getText()))
				.numericOrdering(numericOrdering.getSelection())
				.collationAlternate(CollationAlternate.fromString(alternate.getText()))
				.collationMaxVariable(CollationMaxVariable.fromString(maxVariable.getText()))
				.normalization(normalization.getSelection()).backwards(backwards.getSelection()).build());
	}
}
