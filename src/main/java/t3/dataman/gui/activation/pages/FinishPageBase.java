package t3.dataman.gui.activation.pages;

/** Summary after a successful activation by the licence server. */
public class FinishPageBase extends ImportPageBase {

    public FinishPageBase(String pageTitle) {
        super(pageTitle);
    }

    @Override
    String heading() {
        // Only the heading changes; the summary still comes from ImportPageBase.
        return "Product activated";
    }
}
