/*
 * Template for dialogs that set the paid editions against the free one. createDialogArea builds a
 * fixed layout: a title, a separator, a two-line description block, then three bordered sections,
 * one per edition, each a blue header bar over a row of icon-and-text feature tiles. Subclasses
 * supply only the wording, through getTitle, getDescription, getFooter and getEditionLabel, plus
 * their own buttons. The feature lists and icons are fixed here, so each subclass shows the same
 * features.
 */
package t3.common.trial.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Edition;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconProvider;
import t3.utils.gui.images.IconResources;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public abstract class SwitchToFreeDialogBase extends BaseDialog {

    public SwitchToFreeDialogBase(Shell parentShell) {
        super(parentShell);
    }

    protected abstract String getTitle();
    protected abstract String getDescription();
    protected abstract String getFooter();
    /**
     * Called once each for CORE, PRO and ENTERPRISE, in that order; the returned string becomes
     * that section's header text.
     */
    protected abstract String getEditionLabel(Edition edition);

    /**
     * Builds one edition section in panel. The holder's 1 px margins keep the painted border at
     * its edge clear of the children, and the header strip and its label both get the same blue,
     * since a Label does not take its parent's background by default.
     */
    private static void addEditionSection(Composite panel, String title, List<FeatureItem> features) {
         final Composite holder = new Composite(panel, SWT.NONE);
         holder.setLayout(LayoutFactory.fillDefaults().margins(1,1).create());
         holder.setLayoutData(LayoutDataFactory.fillDefaults().create());

        // The border is redrawn on every paint of the holder, in the same blue as the header bar.
        holder.addPaintListener(event-> {
            UiThread.drawBorder(event.gc, holder, ColorUtils.rgb(0, 120, 215));
        });


         final ColoredPanel headerHolder = new ColoredPanel(holder, SWT.NONE);
         headerHolder.setLayout(LayoutFactory.fillDefaults().margins(0, 5).create());
         headerHolder.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
         headerHolder.setBackground(ColorUtils.rgb(0, 120, 215));

         final Label header = new Label(headerHolder, SWT.NONE);
         header.setText(title);
         header.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).grab(true, false).create());
         header.setBackground(ColorUtils.rgb(0, 120, 215));
         header.setForeground(UiThread.getDisplay().getSystemColor(SWT.COLOR_WHITE));

         final Composite tileRow = new Composite(holder, SWT.NONE);
         // One column per feature puts all tiles on a single row; the six basic tiles give six
         // columns and five 15 px gaps, 75 px in all.
         tileRow.setLayout(
                 LayoutFactory.fillDefaults()
                         .extendedMargins(5,5,10,15)
                         .spacing(15, 0)
                         .numColumns(features.size())
                         .create()
         );
         // The row is centred rather than stretched, so tiles keep their natural width inside the
         // full-width holder.
         tileRow.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).grab(true, false).create());
         for (FeatureItem feature : features) {
             new FeatureItemComposite(tileRow, feature);
         }

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutFactory.fillDefaults().extendedMargins(14, 14, 10, 20).create());

        // The title gets its own composite so it can be centred horizontally in the panel.
        final Composite headerHolder = new Composite(panel, SWT.NONE);
        headerHolder.setLayout(LayoutFactory.fillDefaults().margins(0, 10).create());
        headerHolder.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).create());

        final Label header = new Label(headerHolder, SWT.NONE);
        header.setText(getTitle());
        header.setFont(Fonts.getFont(FontKey.DIALOG_SWITCH_TO_FREE_TITLE_FONT, UiThread.getDisplay ()));

        UiThread.addSeparator(panel);

        // Description and footer are stacked with zero spacing so they read as one paragraph;
        // UnlockFeaturesDialog splits a single sentence across them.
        final Composite descriptionHolder = new Composite(panel, SWT.NONE);
        descriptionHolder.setLayout(LayoutFactory.fillDefaults().extendedMargins(0,0,5,10).spacing(0,0).create());
        descriptionHolder.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).create());

        final Label description = new Label(descriptionHolder, SWT.NONE);
        description.setText(getDescription());
        description.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).create());

        final Label footer = new Label(descriptionHolder, SWT.NONE);
        footer.setText(getFooter());
        footer.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).create());

        // Holds the three edition sections, 15 px apart.
        final Composite sections = new Composite(panel, SWT.NONE);
        sections.setLayout(LayoutFactory.fillDefaults().spacing(0, 15).create());
        sections.setLayoutData(LayoutDataFactory.fillDefaults().create());


        // Six basic-edition tiles; list order is left-to-right tile order.
        List<FeatureItem> coreFeatures = new ArrayList<>(Arrays.<FeatureItem>asList(new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarCollection),
                        "Collection viewer"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarVisualQueryBuilder),
                        "Visual Query Builder"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarAggregation),
                        "Aggregation editor"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarImport),
                        "Advanced Import"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarExport),
                        "Advanced Export"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarTasks),
                        "Tasks and scheduler")
        ));


        // Sections are added in turn, so they appear top to bottom as CORE, PRO, ENTERPRISE.
        addEditionSection(sections, getEditionLabel(Edition.CORE), coreFeatures);


        // Five tiles for the PRO section.
        List<FeatureItem> proFeatures = new ArrayList<>(Arrays.<FeatureItem>asList(
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarSQLQuery),
                "SQL Query"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarSQLImportExport),
                        "SQL Import and Export"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarQueryCode),
                        "Query code"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarSchema),
                        "Schema explorer"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarDCS),
                        "Data Compare and Sync")
        ));
        addEditionSection(sections, getEditionLabel(Edition.PRO), proFeatures);

        // Five tiles for the ENTERPRISE section.
        List<FeatureItem> enterpriseFeatures =  new ArrayList<>(Arrays.<FeatureItem>asList(
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarSQLMigration2),
                        "Migration from SQL"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarSQLMigration),
                        "Migration to SQL"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarDataMasking),
                        "Data Masking"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarReschema),
                        "Reschema"),
                new FeatureItem(IconProvider.getImage(IconResources.GlobalToolBarKerberos),
                        "Kerberos / LDAP / AWS (IAM)")
        ));
        addEditionSection(sections, getEditionLabel(Edition.ENTERPRISE), enterpriseFeatures);
        // Added to parent rather than panel, so the line falls after the whole dialog area and
        // before the button bar.
        UiThread.addSeparator(parent);
        return panel;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }
}
