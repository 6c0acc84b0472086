package t3.dataman.gui.activation.pages;

/** Summary after the licence server started a new trial. */
public class FinishStepBase extends FinishPageBase {

    public FinishStepBase(String pageTitle) {
        super(pageTitle);
    }

    @Override
    String heading() {
        // Only the heading differs from the activation summary.
        return "Your trial has started";
    }
}
