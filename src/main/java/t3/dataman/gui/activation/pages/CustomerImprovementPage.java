/*
 * Builds a consent page for usage data. It shows a bold title, then a two-column block with a
 * rationale text and an image, an opt-out checkbox, and an italic explanation spanning both
 * columns. The checkbox takes its initial state from the preference store under OPT_OUT_KEY, with
 * false meaning not opted out, and writes every toggle straight back, so there is no separate save
 * step. The class is abstract and supplies only buildContent, so the other page members come from
 * subclasses or WizardPageBase.
 */
package t3.dataman.gui.activation.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.ImageCache;
import t3.utils.prefs.Preferences;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public abstract class CustomerImprovementPage extends WizardPageBase{

    /** Setting that holds the user's opt-out from personalised data collection. */
    public static final String OPT_OUT_KEY = "telemetry.personalized.optOut";

    public CustomerImprovementPage(final String pageTitle) {
        super(pageTitle);
    }

    @Override
    void buildContent(Composite parent) {
        final Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(LayoutFactory.create()
                .margins(30, 30, 30, 0)
                .build());
        root.setLayoutData(LayoutDataFactory.create()
                .grab(true, true)
                .build());

        // The trailing newline belongs to the styled text, so the bold range below covers it too.
        String statementFieldTitle = "Please help us to improve Studio 3T \n";
        final StyledText styledText = createStyledText(
                root,
                statementFieldTitle
        );
        StyleRange styleRange = new StyleRange();
        styleRange.font = Fonts.get(
                FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT,
                UiThread.getDisplay()
        );
        styleRange.start = 0;
        // A range from 0 to the full text length applies the title font and bold to the whole
        // title.
        styleRange.length = styledText.getText().length();
        styleRange.fontStyle = SWT.BOLD;
        styledText.setStyleRange(styleRange);
        styledText.setWordWrap(true);

        final Composite telemetryComposite = new Composite(root, SWT.NONE);
        telemetryComposite.setLayoutData(LayoutDataFactory.create()
                .grab(true, true)
                .build());
        telemetryComposite.setLayout(
                LayoutFactory.create()
                        .columns(2)
                        .build()
        );
        applyBackground(telemetryComposite);
        final StyledText telemetryText = new StyledText(telemetryComposite,
                SWT.WRAP);
        telemetryText.setEditable(false);
        telemetryText.setLayout(LayoutFactory.create()
                .margins(0, 0, 20, 0)
                .build());
        // The rationale fills the row width and sits at the top of its cell, with the image in the
        // second column beside it.
        telemetryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
        // The initial size is half the parent's width and its full height, taken when the page is
        // built; the grid layout can resize it afterwards.
        telemetryText.setSize(parent.getSize().x / 2, parent.getSize().y);

        String telemetryRationale = "Help us to improve Studio 3T by allowing Example Corp to collect data while you are using the application, this will help us to understand customers needs and make your experience better.";
        telemetryText.append(telemetryRationale);
        final Label telemetryImage = new Label(telemetryComposite, SWT.NONE);
        telemetryImage.setLayoutData(LayoutDataFactory.create()
                .build());

        telemetryImage.setImage(ImageCache.load("t3/utils/setup/customer-improvement-program.png"));

        String optOutTelemetryMessage = "Opt-out from collecting personalized data \n";
        // The checkbox starts the second grid row. The opt-out text below spans two columns, so it
        // cannot share that row and starts a third.
        final Button optOutTelemetryButton = new Button(telemetryComposite, SWT.CHECK);
        optOutTelemetryButton.setText(optOutTelemetryMessage);
        // The choice is kept in the settings store at once, and shown again when the page is rebuilt.
        optOutTelemetryButton.setSelection(Preferences.instance().store().getBoolean(OPT_OUT_KEY, false));
        optOutTelemetryButton.addListener(SWT.Selection, e -> Preferences.instance().store().putBoolean(OPT_OUT_KEY, optOutTelemetryButton.getSelection()));

        final StyledText optOutText = new StyledText(telemetryComposite, SWT.WRAP);
        optOutText.setEditable(false);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        optOutText.setLayoutData(gridData);

        String optOutTelemetryText = "I object that Example Corp collects data about my use of the software and processes " +
          "it in a personalized way linked to my user profile for analysis, marketing, and market research purposes. " +
          "If I object by clicking the box I understand that anonymous usage data will be collected nonetheless. " +
          "I am aware that the collection of anonymous telemetry may be switched off in Studio 3T preferences. Find more information in the privacy policy.";
        optOutText.setText(optOutTelemetryText);

        StyleRange styleRange1 = new StyleRange();
        styleRange1.start = 0;
        // Italic style covers the whole opt-out text, from 0 to its length.
        styleRange1.length = optOutText.getText().length();
        styleRange1.fontStyle = SWT.ITALIC;
        optOutText.setStyleRange(styleRange1);
        optOutText.setWordWrap(true);

        // The background is applied to root last, after all of its children exist.
        applyBackground(root);

    }
}
