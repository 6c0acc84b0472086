package t3.utils.swt;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;

/**
 * Static entry points for {@link GridData} builders (JFace GridDataFactory semantics). create(),
 * builder() and defaults() start from fill alignment, so grab alone makes a control fill its cell.
 */
public class LayoutDataFactory {

    public static Builder swtDefaults() { return new Builder(GridDataFactory.swtDefaults()); }
    public static Builder fillDefaults() { return new Builder(GridDataFactory.fillDefaults()); }
    public static Builder create() { return fillDefaults(); }
    public static Builder builder() { return fillDefaults(); }
    public static Builder defaults() { return fillDefaults(); }

    public static final class Builder {
        private final GridDataFactory factory;

        Builder(GridDataFactory factory) { this.factory = factory; }

        public Builder align(int h, int v) { factory.align(h, v); return this; }
        public Builder grab(boolean h, boolean v) { factory.grab(h, v); return this; }
        public Builder span(int h, int v) { factory.span(h, v); return this; }
        /** -1 (SWT.DEFAULT) leaves that size to the layout. */
        public Builder hint(int width, int height) { factory.hint(width, height); return this; }
        public Builder minSize(int width, int height) { factory.minSize(width, height); return this; }
        public Builder indent(int h, int v) { factory.indent(h, v); return this; }
        public GridData create() { return factory.create(); }
        public GridData build() { return factory.create(); }
    }
}
