package t3.dataman.gui.activation.pages;

/** The activation wizard's steps; the text is the page title. */
public enum WizardPageId {
    /**
     * Each text must match a page title exactly, or getPageId throws.
     */
    Eula("License Agreement"), ProductActivation("Product Activation"), LoginPage("Activation"), Finish("Finish");

    private final String text;

    WizardPageId(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
