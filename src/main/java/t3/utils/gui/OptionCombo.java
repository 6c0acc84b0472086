package t3.utils.gui;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/** A read-only combo over a list of options, each shown by its label. */
public class OptionCombo<T> extends Composite {
    private final List<T> options;
    private final Combo combo;

    public OptionCombo(Composite parent, List<T> options, T initial, Function<T, String> label) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.options = options;
        this.combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Combo entry i is options.get(i), so the list must not change after construction.
        for (T option : options)
            combo.add(label.apply(option));
        // An initial value not in the list gives index -1, which leaves nothing selected.
        combo.select(options.indexOf(initial));
    }

    /** The option behind the selected entry, or null if none is selected. */
    public T getSelectedValue() {
        int index = combo.getSelectionIndex();
        return index < 0 ? null : options.get(index);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the composite alone leaves the combo looking enabled, so the combo is set as
        // well.
        combo.setEnabled(enabled);
    }
}
