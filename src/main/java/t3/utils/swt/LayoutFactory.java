/*
 * Builds SWT GridLayouts fluently: each Builder wraps one GridLayout, every setter changes it in
 * place, and create() and build() return that same object, so using a builder after create()
 * changes the layout already handed out.
 */
package t3.utils.swt;

import org.eclipse.swt.layout.GridLayout;

/**
 * Static entry points for {@link GridLayout} builders: swtDefaults(), create(), builder() and
 * defaults() start from new GridLayout(); fillDefaults() has no margins.
 */
public class LayoutFactory {

    /**
     * 5 is GridLayout's own default margin, so this leaves the new layout's margins as they were.
     */
    public static Builder swtDefaults() { return new Builder(5); }
    public static Builder fillDefaults() { return new Builder(0); }
    public static Builder create() { return swtDefaults(); }
    public static Builder builder() { return swtDefaults(); }
    public static Builder defaults() { return swtDefaults(); }

    public static final class Builder {
        private final GridLayout layout = new GridLayout();

        Builder(int margin) { margins(margin, margin); }

        public Builder numColumns(int n) { layout.numColumns = n; return this; }
        public Builder columns(int n) { return numColumns(n); }
        public Builder equalWidth(boolean equal) { layout.makeColumnsEqualWidth = equal; return this; }
        public Builder margins(int width, int height) { layout.marginWidth = width; layout.marginHeight = height; return this; }
        /** Same order as extendedMargins: left, right, top, bottom. */
        public Builder margins(int left, int right, int top, int bottom) { return extendedMargins(left, right, top, bottom); }

        public Builder extendedMargins(int left, int right, int top, int bottom) {
            // GridLayout adds marginWidth and marginHeight to the side margins, so they are
            // zeroed: left 4 over the default width 5 would give 9.
            margins(0, 0);
            layout.marginLeft = left;
            layout.marginRight = right;
            layout.marginTop = top;
            layout.marginBottom = bottom;
            return this;
        }

        /** A negative h keeps the horizontal spacing at its default. */
        public Builder spacing(int h, int v) {
            if (h >= 0)
                layout.horizontalSpacing = h;
            // The vertical spacing is set whatever its sign.
            return verticalSpacing(v);
        }

        public Builder verticalSpacing(int v) {
            layout.verticalSpacing = v;
            return this;
        }

        public GridLayout create() { return layout; }
        public GridLayout build() { return layout; }
    }
}
