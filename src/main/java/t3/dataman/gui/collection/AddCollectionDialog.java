/*
 * Collects the settings for a new MongoDB collection in a modal dialog: the name, capped limits,
 * time series or clustered options, storage engine JSON, validator rules and collation.
 * createDialogArea builds a header and name row above a tab folder, and the server version decides
 * which radio buttons, editors and tabs exist, so many widget fields can stay null. Pressing
 * Create, or Enter in the name field, runs validateInput, which reads the widgets into plain
 * fields and keeps the dialog open on the first error. The getters are meant to be read after the
 * dialog closes with OK. The small listener classes call back into updateFieldStates and
 * updateButtonBarVisibility when a radio button or tab changes.
 */
package t3.dataman.gui.collection;

import com.google.common.base.Strings;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.CollationPanel;
import t3.dataman.gui.HeaderPanel;
import t3.dataman.gui.ObjectType;
import t3.utils.BsonUtils;
import t3.utils.NameValidator;
import t3.utils.OsUtils;
import t3.utils.connman.MongoConnection2;
import t3.utils.connman.version.ServerVersion;
import t3.utils.convert.DocumentConverter;
import t3.utils.convert.json.parser.JsonDocumentParser;
import t3.utils.document.JsonDocument;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.errors.InvalidJsonException;
import t3.utils.gui.LayoutUtils;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.mongo.DatabaseNames;
import t3.utils.ui.DialogTabFolder;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Dialog for creating a new collection.
 */
public class AddCollectionDialog extends BaseDialog {
  
  /**
   * Holds the Options, Storage Engine and Validator tabs, plus Collation on newer servers; error
   * paths call showTab on it to bring the faulty field into view.
   */
  protected DialogTabFolder tabFolder;
  
  /**
   * Every server-version check that decides which widgets are created, and whether a collection
   * name is accepted, goes through this connection.
   */
  protected final MongoConnection2 connection;
  
  protected final String databaseName;
  
  /**
   * Starts empty, is passed to the header panel and written into the name field by initValues,
   * then replaced by the typed text once validateInput reaches the name check.
   */
  protected String collectionName = "";

  /**
   * Read by initValues to prefill the validator editor and combos when it is set beforehand;
   * validateInput replaces it with a fresh object built from the editor.
   */
  protected ValidationOptions validationOptions = null;

  private Text collectionNameText;

  // validator
  private CodeEditor validatorText;

  private Combo validationLevelCombo;

  private Combo validationActionCombo;

  /**
   * Created in both branches of createStorageEngineTab, so it is non-null after the dialog area is
   * built; initValues picks its text by server version.
   */
  private Label storageEngineLabel = null;

  /**
   * Created by both branches of createValidationTab, which is why initValues can set its text in
   * the version checks without a null test.
   */
  protected Label validatorMessageLabel = null;

  private Composite optionsComposite;

  protected HeaderPanel collectionPanel;
  
  private CodeEditor storageEngineText;

  /**
   * Raw editor text, kept only after it parses as JSON; it stays null on servers below 3.0, where
   * no editor exists.
   */
  private String storageEngineConfigText = null;

  private Composite storageEngineComposite;

  private Composite validatorComposite;

  private Button cappedButton;

  private Text cappedSizeText;

  private Text maxDocumentsText;

  /**
   * Copied from the capped radio button at the start of every validateInput call.
   */
  private boolean cappedEnabled = false;

  /**
   * Set only when the capped option is chosen and the size parses to a value of at least 1.
   */
  private long maxSizeBytes = 0;

  /**
   * Stays 0 when the capped option is chosen but the document limit field is left blank.
   */
  private long maxDocuments = 0;

  /**
   * Cached after the button bar is built so that the name modify listener can enable or disable
   * it.
   */
  protected Button okButton;

  /**
   * Null below server 3.4; getCollation then returns an empty Optional.
   */
  private CollationPanel collationPanel;
  
  /**
   * Null below server 5.3, so updateFieldStates and validateInput both test it first.
   */
  private Button clusteredButton;
  
  private Text indexNameText;
  
  /**
   * Stays null unless the clustered option is chosen and a non-blank name is typed, so
   * getClusteredIndexOptions leaves the name unset.
   */
  private String indexName;
  
  private boolean clusteredEnabled;
  
  /**
   * Null below server 5.0.6; the time field, meta field, granularity combo and expiry field are
   * created only together with it.
   */
  private Button timeSeriesButton;
  
  private Text timeFieldText;
  
  private Text metaFieldText;
  
  private OptionCombo granularityCombo;
  
  private Text expireAfterText;
  
  /**
   * Built by validateInput only while the time series option is selected.
   */
  private TimeSeriesOptions timeSeriesOptions;
  
  /**
   * Stays 0 unless a value is typed in the expiry field.
   */
  private long expireAfterSeconds;
  
  private boolean timeSeriesEnabled;
  
  /**
   * Selected at start; all four radio buttons share the options composite, so SWT lets only one of
   * them be selected at a time, and choosing this one makes validateInput apply none of the
   * capped, time series or clustered settings.
   */
  private Button defaultButton;

  /**
   * Instantiates a new add collection dialog.
   *
   * @param parentShell the parent shell
   * @param connection the connection
   * @param databaseName the database name
   */
  public AddCollectionDialog(Shell parentShell, MongoConnection2 connection, String databaseName) {
    super(parentShell);
    this.connection = connection;
    this.databaseName = databaseName;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Add New Collection");
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createButtonBar(Composite parent) {
    Control buttonBar = super.createButtonBar(parent);
    // Lets the button bar stretch across the full dialog width instead of keeping its natural
    // size.
    buttonBar.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    return buttonBar;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The JSON check button uses the DETAILS id so that buttonPressed can tell it apart; it starts
    // hidden because the Options tab is shown first, and updateButtonBarVisibility reveals it on
    // the storage engine and validator tabs.
    Button btn = createButton(parent, IDialogConstants.DETAILS_ID, "Validate JSON", false);
    btn.setVisible(false);
    createSpacer(parent);

    // Passing true makes Create the default button of the shell.
    createButton(parent, IDialogConstants.OK_ID, "Create", true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

    // Fetched after creation because getButton only finds buttons already built by createButton.
    this.okButton = getButton(IDialogConstants.OK_ID);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {

    // The header panel is created inside createDialogPanel, so it sits above the name row built
    // next.
    Composite mainContainer = createDialogPanel(parent);

    createNameSection(mainContainer);

    this.tabFolder = new DialogTabFolder(mainContainer, true);
    this.tabFolder.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    // The listener is attached before any tab is added, so later tab changes always refresh the
    // JSON check button.
    this.tabFolder.addSelectionListener(new TabSelectionListener(this));

    // options tab
    this.optionsComposite = createOptionsTab(this.tabFolder);
    this.tabFolder.addTab("Options", this.optionsComposite);

    // storage engine tab
    this.storageEngineComposite = createStorageEngineTab(this.tabFolder);
    this.tabFolder.addTab("Storage Engine", this.storageEngineComposite);

    // validator tab
    this.validatorComposite = createValidationTab(this.tabFolder);
    this.tabFolder.addTab("Validator", this.validatorComposite);

    // collation
    if (this.connection.supportsVersion(ServerVersion.of(3, 4))) {
      this.collationPanel = new CollationPanel(this.tabFolder, SWT.NONE);
      this.tabFolder.addTab("Collation", this.collationPanel);
    }

    // Keeps Create enabled only while the name field has text; whitespace-only names still enable
    // it and are rejected later by NameValidator.
    this.collectionNameText.addModifyListener(event -> {
      okButton.setEnabled(!Strings.isNullOrEmpty(collectionNameText.getText()));
    });
    // Focus is requested on a later turn of the UI thread instead of immediately, while the dialog
    // is still being built.
    UiThread.asyncExec(this.collectionNameText, collectionNameText::setFocus);

    return mainContainer;
  }

  /**
   * Creates the dialog panel.
   *
   * @param parent the parent
   * @return the composite
   */
  private Composite createDialogPanel(Composite parent) {
    Composite dialogPanel = (Composite) super.createDialogArea(parent);
    // Asks for 600 by 525 pixels; on Linux the minimum height is raised to 585, elsewhere it
    // matches the 525 hint.
    Object dialogPanelLD = LayoutDataFactory.fillDefaults()
        .hint(600, 525)
        .minSize(600, OsUtils.isLinux() ? 585 : 525)
        .grab(true, true)
        .create();
    dialogPanel.setLayoutData(dialogPanelLD);
    dialogPanel.setLayout(LayoutFactory.fillDefaults().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).create());
    // Built before the name section and tab folder, so the header is the first row of the
    // single-column layout.
    createHeaderPanel(dialogPanel);
    UiThread.styleComposite(dialogPanel);
    return dialogPanel;
  }

  /**
   * Creates the header panel.
   *
   * @param parent the parent
   * @wbp.parser.entryPoint
   */
  protected void createHeaderPanel(Composite parent) {
    // At this point collectionName is still the empty string, because the user has not typed
    // anything yet.
    this.collectionPanel = HeaderPanel.create(parent, this.connection, this.databaseName, this.collectionName, ObjectType.COLLECTION, Optional.empty());
  }

  /**
   * Creates the name section.
   *
   * @param mainPanel the main panel
   */
  protected void createNameSection(Composite mainPanel) {
    // Collection Name Section

    Composite nameComp = new Composite(mainPanel, SWT.NONE);
    nameComp.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    nameComp.setLayout(LayoutUtils.gridLayout(2));

    Label label = new Label(nameComp, SWT.NONE);
    label.setText("Collection Name:");

    this.collectionNameText = (Text) WidgetFactory.TEXT.create(nameComp);
    this.collectionNameText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());

    // add a traverse listener for when the user hits enter
    this.collectionNameText.addTraverseListener(e -> {
      // Enter in the name field submits the dialog through okPressed, so the same validation runs
      // as for the Create button.
      if (e.detail == SWT.TRAVERSE_RETURN) {
        // Cancelling the traversal stops SWT from also handling Enter as its default return action
        // after okPressed has already run.
        e.doit = false;
        okPressed();
      }
    });
  }

  /**
   * Creates the options tab.
   *
   * @param parent the parent
   * @return the composite
   * @wbp.parser.entryPoint
   */
  private Composite createOptionsTab(Composite parent) {

    // create the composite for the tab
    Composite optionsComposite = new Composite(parent, SWT.NONE);
    // Two columns; every radio button and indented group spans both, so each takes its own row.
    optionsComposite.setLayout(LayoutFactory.swtDefaults().margins(10, 10).numColumns(2).create());

    // create the default radio button
    this.defaultButton = new Button(optionsComposite, SWT.RADIO);
    this.defaultButton.setText("Create default collection");
    this.defaultButton.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).span(2, 1).create());
    // With the default option selected, the capped, time series and clustered input fields all
    // start disabled.
    this.defaultButton.setSelection(true);

    // create the capped radio button
    this.cappedButton = new Button(optionsComposite, SWT.RADIO);
    this.cappedButton.setText("Create capped collection");
    this.cappedButton.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).span(2, 1).create());

    Composite cappedComposite = new Composite(optionsComposite, SWT.NONE);
    cappedComposite.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
    // The 20 pixel left margin indents the capped inputs under their radio button.
    cappedComposite.setLayout(LayoutFactory.swtDefaults().margins(20, 5).numColumns(2).create());

    // Max size section

    Label label = new Label(cappedComposite, SWT.NONE);
    label.setText("Maximum size in bytes:");

    this.cappedSizeText = (Text) WidgetFactory.TEXT.create(cappedComposite);
    this.cappedSizeText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    // Enabled state follows the capped radio button, which is not selected at this point, so the
    // field starts disabled.
    this.cappedSizeText.setEnabled(this.cappedButton.getSelection());

    // Max documents section

    label = new Label(cappedComposite, SWT.NONE);
    label.setText("Maximum number of documents:");

    this.maxDocumentsText = (Text) WidgetFactory.TEXT.create(cappedComposite);
    this.maxDocumentsText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    this.maxDocumentsText.setEnabled(this.cappedButton.getSelection());

    // The listener receives the dialog itself so it can call back into it.
    this.cappedButton.addSelectionListener(new CappedSelectionListener(this));
    
    Composite timeSeriesComposite;
    
    // Time series collections are offered only from server 5.0.6; below that every time series
    // widget field stays null.
    if (this.connection.isVersionAtLeast(ServerVersion.of(5, 0, 6))) {
      this.timeSeriesButton = new Button(optionsComposite, SWT.RADIO);
      this.timeSeriesButton.setText("Create Time Series collection");
      this.timeSeriesButton.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).span(2, 1).create());
      
      timeSeriesComposite = new Composite(optionsComposite, SWT.NONE);
      timeSeriesComposite.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
      timeSeriesComposite.setLayout(LayoutFactory.swtDefaults().margins(20, 5).numColumns(2).create());
      
      label = new Label(timeSeriesComposite, SWT.NONE);
      label.setText("Time Field:");
      this.timeFieldText = (Text) WidgetFactory.TEXT.create(timeSeriesComposite);
      this.timeFieldText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
      this.timeFieldText.setEnabled(this.timeSeriesButton.getSelection());
      
      label = new Label(timeSeriesComposite, SWT.NONE);
      label.setText("Meta Field:");
      this.metaFieldText = (Text) WidgetFactory.TEXT.create(timeSeriesComposite);
      this.metaFieldText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
      this.metaFieldText.setEnabled(this.timeSeriesButton.getSelection());
      // The hint text marks the field as optional; a blank meta field leaves metaField unset in
      // validateInput.
      this.metaFieldText.setMessage("Optional");
      
      label = new Label(timeSeriesComposite, SWT.NONE);
      label.setText("Granularity:");
      ArrayList<String> granularities = new ArrayList<>();
      
      // Combo entries are the lowercased enum names, for example SECONDS becomes seconds;
      // validateInput uppercases the choice again and calls valueOf, so the round trip depends on
      // toString matching the constant name.
      for (TimeSeriesGranularity tsg : Arrays.asList(TimeSeriesGranularity.SECONDS, 
          TimeSeriesGranularity.MINUTES, TimeSeriesGranularity.HOURS)) {
        granularities.add(tsg.toString().toLowerCase());
      }
      
      // seconds is preselected, so a granularity is always set when the time series option is
      // used.
      this.granularityCombo = new OptionCombo<>(timeSeriesComposite, granularities, "seconds", String::toString);
      this.granularityCombo.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
      this.granularityCombo.setEnabled(this.timeSeriesButton.getSelection());
      
      label = new Label(timeSeriesComposite, SWT.NONE);
      label.setText("Expire After Seconds:");
      this.expireAfterText = (Text) WidgetFactory.TEXT.create(timeSeriesComposite);
      this.expireAfterText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
      this.expireAfterText.setEnabled(this.timeSeriesButton.getSelection());
      this.expireAfterText.setMessage("Optional");
      
      
      this.timeSeriesButton.addSelectionListener(new TimeSeriesSelectionListener(this));
    }
    
    // Clustered collections are offered only from server 5.3; below that clusteredButton and
    // indexNameText stay null.
    if (this.connection.isVersionAtLeast(ServerVersion.of(5, 3))) {
      this.clusteredButton = new Button(optionsComposite, SWT.RADIO);
      this.clusteredButton.setText("Create clustered collection");
      
      this.clusteredButton.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).span(2, 1).create());
      
      this.clusteredButton.addSelectionListener(new ClusteredSelectionListener(this));
      
      Composite clusteredComposite = new Composite(optionsComposite, SWT.NONE);
      clusteredComposite.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
      // Three columns, while only the index name label and text are added here before the info
      // tooltip.
      clusteredComposite.setLayout(LayoutFactory.swtDefaults().margins(20, 5).numColumns(3).create());
      
      label = new Label(clusteredComposite, SWT.NONE);
      label.setText("Index Name:");

      this.indexNameText = (Text) WidgetFactory.TEXT.create(clusteredComposite);
      this.indexNameText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
      this.indexNameText.setMessage("Optional");
      this.indexNameText.setEnabled(this.clusteredButton.getSelection());
      
      UiThread.addInfoTooltip(clusteredComposite, "A clustered collection is created with a clustered index. " +
          "This clustered index is always created on _id field.\n\n" +
          "Clustered collection stores the index and the documents together in _id value order. " +
          "This requires one write for inserts, updates, and deletes, and one read for queries.\n\n" +
          "Clustered collections have a lower storage size, which improves performance for queries and bulk inserts.", 400);
    }
    

    

    return optionsComposite;
  }
  
  /**
   * Enables only the inputs of the selected radio option; each group is tested for null because
   * its widgets exist only on servers that support it. The selection listeners call this whenever
   * an option is toggled.
   */
  final void updateFieldStates() {
    if (timeSeriesButton != null) {
      this.timeFieldText.setEnabled(this.timeSeriesButton.getSelection());
      this.metaFieldText.setEnabled(this.timeSeriesButton.getSelection());
      this.granularityCombo.setEnabled(this.timeSeriesButton.getSelection());
      this.expireAfterText.setEnabled(this.timeSeriesButton.getSelection());
    }
    if (cappedButton != null) {
      this.cappedSizeText.setEnabled(this.cappedButton.getSelection());
      this.maxDocumentsText.setEnabled(this.cappedButton.getSelection());
    }
    if (clusteredButton != null) {
      this.indexNameText.setEnabled(this.clusteredButton.getSelection());
    }
  }

  /**
   * Creates the storage engine tab.
   *
   * @param parent the parent
   * @return the composite
   */
  private Composite createStorageEngineTab(Composite parent) {
    // Single column, so the label sits above the editor that takes the rest of the tab.
    Composite storageEngineComposite = new Composite(parent, SWT.NONE);
    storageEngineComposite.setLayout(LayoutFactory.swtDefaults().margins(10, 10).numColumns(1).create());

    // Below 3.0 no editor is created, so storageEngineText stays null and the storage engine
    // config is neither parsed nor returned.
    if (this.connection.isVersionAtLeast(ServerVersion.of(3, 0))) {

      // Storage Engine section
      this.storageEngineLabel = new Label(storageEngineComposite, SWT.WRAP);
      this.storageEngineLabel.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
      // On macOS the editor is drawn without a border, elsewhere with one.
      int style = OsUtils.isMac() ? SWT.NONE : SWT.BORDER;
      this.storageEngineText = new CodeEditor(storageEngineComposite, style,
          EditorLanguage.JAVA_JSON, 1030);
      this.storageEngineText.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
      // Starts as an empty JSON object, so an untouched editor parses and yields an empty storage
      // engine configuration.
      this.storageEngineText.setText("{\n}");
    } else {
      // store engine option is available in mongo DB version 3.0 or better
      this.storageEngineLabel = new Label(storageEngineComposite, SWT.WRAP);
      // On older servers only the centred label fills the tab; initValues sets its explanation
      // text.
      this.storageEngineLabel
          .setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
      this.storageEngineLabel.setAlignment(SWT.CENTER);
    }
    return storageEngineComposite;
  }

  /**
   * Create the validator section.
   *
   * @param tabParent the parent
   * @return the composite
   */
  protected Composite createValidatorSection(Composite tabParent) {
    // Holds the level and action combos, a message label and the validator editor in one column.
    Composite mainComposite = new Composite(tabParent, SWT.NONE);
    mainComposite.setLayout(LayoutFactory.swtDefaults().numColumns(1).create());

    // Validation Level section

    Composite levelActionComp = new Composite(mainComposite, SWT.NONE);
    levelActionComp.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    // Four columns put both label and combo pairs on a single row.
    levelActionComp.setLayout(LayoutFactory.swtDefaults().numColumns(4).create());

    Label label;
    label = new Label(levelActionComp, SWT.NONE);
    label.setText("Validation Level:");

    this.validationLevelCombo = (Combo) WidgetFactory.COMBO.create(levelActionComp);
    this.validationLevelCombo.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    this.validationLevelCombo.setItems(ValidationConstants.VALIDATION_LEVELS);
    // Preselects the second validation level; initValues may replace it from validationOptions.
    this.validationLevelCombo.select(1);

    // Validation Action section

    label = new Label(levelActionComp, SWT.NONE);
    label.setText("Validation Action:");

    this.validationActionCombo = (Combo) WidgetFactory.COMBO.create(levelActionComp);
    this.validationActionCombo.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    this.validationActionCombo.setItems(ValidationConstants.VALIDATION_ACTIONS);
    // Preselects the first validation action; initValues may replace it from validationOptions.
    this.validationActionCombo.select(0);

    // Validator text element section

    this.validatorMessageLabel = new Label(mainComposite, SWT.WRAP);
    this.validatorMessageLabel.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());

    int style = OsUtils.isMac() ? SWT.NONE : SWT.BORDER;
    this.validatorText = new CodeEditor(mainComposite, style, EditorLanguage.JAVA_JSON,
        1030);
    this.validatorText.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    // Starts as an empty JSON object so that an untouched validator parses.
    this.validatorText.setText("{\n}");

    return mainComposite;
  }

  /**
   * Creates the validation tab.
   *
   * @param parent the parent
   * @return the composite
   */
  protected Composite createValidationTab(Composite parent) {
    Composite validatorComposite;
    // The validator editor is built only on server 3.2 or later and for user databases; otherwise
    // only a message label exists, validatorText stays null and validateInput leaves
    // validationOptions as it was.
    if (this.connection.isVersionAtLeast(ServerVersion.of(3, 2)) && DatabaseNames.isUserDatabase(this.databaseName)) {
      validatorComposite = createValidatorSection(parent);
    } else {
      validatorComposite = new Composite(parent, SWT.NONE);
      this.validatorMessageLabel = new Label(validatorComposite, SWT.WRAP);
      this.validatorMessageLabel.setAlignment(SWT.CENTER);
      this.validatorMessageLabel
          .setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
    }

    // add content to this composite
    validatorComposite.setLayout(LayoutFactory.swtDefaults().margins(10, 10).numColumns(1).create());

    return validatorComposite;
  }

  /**
   * Handles the Validate button.
   *
   * @param buttonId the button id
   */
  @Override
  protected void buttonPressed(int buttonId) {
    // Runs the JSON check for whichever editor is on the visible tab; on failure the parse methods
    // show the error and move the caret, so only success is reported here.
    if (buttonId == IDialogConstants.DETAILS_ID) {
      // storageEngineText is null below server 3.0, so the check is skipped there.
      if (this.tabFolder.getSelection().getControl() == this.storageEngineComposite) {
        if (this.storageEngineText != null) {
          JsonDocument storageEngineDoc = parseStorageEngineDocument();
          if (storageEngineDoc != null) {
            MessageBox.showMessage(getShell(), "JSON Validation", "Storage engine configuration contains valid JSON");
          }
        }
      }
      if (this.tabFolder.getSelection().getControl() == this.validatorComposite) {
        if (this.validatorText != null) {
          JsonDocument validatorDoc = parseValidatorDocument();
          if (validatorDoc != null) {
            MessageBox.showMessage(getShell(), "JSON Validation", "Validator document contains valid JSON");
          }
        }
      }
    }
    // Always passed on; JFace handles only the OK and Cancel ids here, so the DETAILS button
    // leaves the dialog open.
    super.buttonPressed(buttonId);
  }

  /* (non-Javadoc)
   * @see t3.utils.gui.dialogs.BaseDialog#initValues()
   */
  @Override
  protected void initValues() {

    this.collectionPanel.setConnection(this.connection, 25);
    this.collectionPanel.setDatabase(this.databaseName, 25);

    // Lays out the header again so the connection and database texts set above are sized
    // correctly.
    this.collectionPanel.layout(true, true);

    if (this.validatorMessageLabel != null) {
      this.validatorMessageLabel.setText("Enter the validator document for this collection:");
    }
    if (this.validatorText != null) {
      // Prefills the editor with the preset validator as indented JSON, or with an empty object
      // when none is set.
      if (this.validationOptions != null && (this.validationOptions.validator != null)) {
        this.validatorText.getDocument()
            .set(this.validationOptions.validator
                .toJson(JsonWriterSettings.builder().indent(true).build()));
      } else {
        this.validatorText.setText("{\n}");
      }
    }

    if ((this.validationLevelCombo != null) && (this.validationOptions != null)) {
      // The combo text is changed only when the preset level matches one of the known constants;
      // an unknown value keeps the preselected entry.
      for (int i = 0; i < ValidationConstants.VALIDATION_LEVELS.length; i++) {
        if (ValidationConstants.VALIDATION_LEVELS[i].equals(this.validationOptions.validationLevel)) {
          this.validationLevelCombo.setText(this.validationOptions.validationLevel);
        }
      }
    }

    // Same matching as for the level, applied to the validation action.
    if ((this.validationActionCombo != null) && (this.validationOptions != null)) {
      for (int i = 0; i < ValidationConstants.VALIDATION_ACTIONS.length; i++) {
        if (ValidationConstants.VALIDATION_ACTIONS[i].equals(this.validationOptions.validationAction)) {
          this.validationActionCombo.setText(this.validationOptions.validationAction);
        }
      }
    }

    if (this.storageEngineLabel != null) {
      if (this.connection.isVersionAtLeast(ServerVersion.of(3, 0))) {
        this.storageEngineLabel.setText("Enter the configuration to the storage engine:");
      } else {
        this.storageEngineLabel.setText("Store engine support is available as of MongoDB 3.0");
      }
    }

    // These messages overwrite the prompt set earlier, explaining why no validator editor is shown
    // on old servers or system databases.
    if (!this.connection.isVersionAtLeast(ServerVersion.of(3, 2))) {
      this.validatorMessageLabel.setText("Validation support is available as of MongoDB 3.2");
    } else if (!DatabaseNames.isUserDatabase(this.databaseName)) {
      this.validatorMessageLabel
          .setText("Validation is not available for databases admin, local, config.");
    }

    // Writes collectionName, empty by default, into the name field.
    this.collectionNameText.setText(this.collectionName);
  }

  /**
   * Perform validation on text fields and validator.
   */
  @Override
  protected void okPressed() {

    // A failed check leaves the dialog open; validateInput has already shown the message.
    if (!validateInput()) {
      return;
    }
    super.okPressed();
  }

  /**
   * Checks if is blank text.
   *
   * @param textControl the text control
   * @return true, if is blank text
   */
  private boolean isBlankText(Text textControl) {
    // Returns false for a disposed control, so a disposed field counts neither as blank nor as
    // filled.
    return !UiThread.isDisposed(textControl) && StringUtils.isBlank(textControl.getText());
  }

  /**
   * Checks if is non blank text.
   *
   * @param textControl the text control
   * @return true, if is non blank text
   */
  private boolean isNonBlankText(Text textControl) {
    return !UiThread.isDisposed(textControl) && !StringUtils.isBlank(textControl.getText());
  }

  /**
   * Validate input.
   *
   * @return true, if successful
   */
  protected boolean validateInput() {
    if (this.cappedButton != null) {
      // The capped state is read again on every attempt, so unchecking it after a failed try
      // clears the capped path.
      this.cappedEnabled = this.cappedButton.getSelection();
    }

    // validate capped enabled then maxSize
    if (this.cappedEnabled) {
      // A blank size shows a message, switches to the Options tab and focuses the size field; the
      // same three steps follow every error below.
      if (isBlankText(this.cappedSizeText)) {
        MessageBox.showMessage(getShell(), "Maximum Size",
            "Please enter a valid size in order to create capped collection.");
        this.tabFolder.showTab(this.optionsComposite);
        this.cappedSizeText.setFocus();
        return false;
      }

      try {
        // Plain decimal digits only: "1024" passes, "0" and "-5" fail the range check, and "1e6"
        // or any value above 9223372036854775807 throws NumberFormatException.
        this.maxSizeBytes = Long.parseLong(this.cappedSizeText.getText());
        if (this.maxSizeBytes < 1) {
          MessageBox.showMessage(getShell(), "Maximum Size",
              "Please enter a valid size. Valid range is 0 < size \u2264 9223372036854775807.");
          this.tabFolder.showTab(this.optionsComposite);
          this.cappedSizeText.setFocus();
          return false;
        }
      } catch (NumberFormatException e) {
        MessageBox.showMessage(getShell(), "Maximum Size", "Please enter a valid size.");
        this.tabFolder.showTab(this.optionsComposite);
        this.cappedSizeText.setFocus();
        return false;
      }

      try {
        if (isNonBlankText(this.maxDocumentsText)) {
          this.maxDocuments = Long.parseLong(this.maxDocumentsText.getText());
          // Accepts 1 to 2147483647; for example 2147483648 is rejected. A blank field skips
          // parsing and keeps the earlier value.
          if (this.maxDocuments < 1 || this.maxDocuments >= (long) Integer.MAX_VALUE + 1L) {
            MessageBox.showMessage(getShell(), "Maximum Number Of Documents",
                "Please enter a valid maximum number of documents. "
                    + "Valid range is 0 < number < 2147483648.");
            this.tabFolder.showTab(this.optionsComposite);
            this.maxDocumentsText.setFocus();
            return false;
          }
        }
      } catch (NumberFormatException e) {
        MessageBox.showMessage(getShell(), "Maximum Number Of Documents",
            "Please enter a valid maximum number of documents. "
                + "Valid range is 0 < number < 2147483648.");
        this.tabFolder.showTab(this.optionsComposite);
        this.maxDocumentsText.setFocus();
        return false;
      }
    }

    // The storage engine JSON is checked before the name; a parse failure has already been
    // reported and focused by parseStorageEngineDocument.
    if (this.storageEngineText != null) {
      JsonDocument storageEngineDoc = parseStorageEngineDocument();
      if (storageEngineDoc == null) {
        return false;
      }
      // The raw editor text is kept for getStorageEngineConfig, not the parsed document.
      this.storageEngineConfigText = this.storageEngineText.getText();
    }

    // validate name next
    this.collectionName = this.collectionNameText.getText();
    // Local name rules come first and only the first error is shown; the second check also
    // receives the connection and database name.
    List<String> nameErrors = NameValidator.validateCollectionName(this.collectionName);
    if (!nameErrors.isEmpty()) {
      MessageBox.showMessage(getShell(), "Add Collection", nameErrors.get(0));
      return false;
    }
    // The Optional is untyped here, so its value is cast to String for the message.
    Optional nameError = NameValidator.checkCollectionName(this.connection, this.databaseName,
        this.collectionName);
    if (nameError.isPresent()) {
      MessageBox.showMessage(getShell(), "Add Collection", (String) nameError.get());
      return false;
    }

    // validator
    if (this.validatorText != null) {
      // On success a new ValidationOptions replaces any preset one, holding the parsed validator
      // as a BsonDocument and the current combo texts.
      JsonDocument validationDoc = parseValidatorDocument();
      if (validationDoc == null) {
        return false;
      }
      this.validationOptions = new ValidationOptions();
      this.validationOptions.validator = BsonUtils.toBsonDocument(DocumentConverter.toDocument(validationDoc));
      this.validationOptions.validationLevel = this.validationLevelCombo.getText();
      this.validationOptions.validationAction = this.validationActionCombo.getText();
    }
    
    // TimeSeries
    if (this.timeSeriesButton != null) {
      // Time series settings are read only when its radio button exists and is selected.
      this.timeSeriesEnabled = this.timeSeriesButton.getSelection();
      if (this.timeSeriesEnabled) {
        if (isBlankText(this.timeFieldText)) {
          MessageBox.showMessage(getShell(), "Time Field",
              "Please enter a valid time field in order to create time series collection.");
          this.tabFolder.showTab(this.optionsComposite);
          this.timeFieldText.setFocus();
          return false;
        }
        
        // The time field text is used as typed, without trimming; it has already been checked to
        // be non-blank.
        final TimeSeriesOptions t = new TimeSeriesOptions(this.timeFieldText.getText());
        
        if (this.metaFieldText != null && isNonBlankText(this.metaFieldText))
          t.metaField(this.metaFieldText.getText());
        
        if (this.granularityCombo != null)
          t.granularity(TimeSeriesGranularity.valueOf(((String) this.granularityCombo
              .getSelectedValue()).toUpperCase()));
        
        this.timeSeriesOptions = t;
        
        if (this.expireAfterText != null && isNonBlankText(this.expireAfterText)) {
          try {
            // Zero and positive values pass; a negative number shows the must-be-non-negative
            // message and text that is not a number shows the range message.
            this.expireAfterSeconds = Long.parseLong(this.expireAfterText.getText());
            if (this.expireAfterSeconds < 0) {
              MessageBox.showMessage(getShell(), "Expire After Seconds", "Please enter a valid Expire After Seconds. " +
                  "Must be >=0. ");
              this.tabFolder.showTab(this.optionsComposite);
              this.expireAfterText.setFocus();
              return false;
            }
          
          } catch (NumberFormatException nfe) {
            MessageBox.showMessage(getShell(), "Expire After Seconds", "Please enter a valid Expire After Seconds. " +
                "Valid range is 0 < number < 2147483648.");
            this.tabFolder.showTab(this.optionsComposite);
            this.expireAfterText.setFocus();
            return false;
          }
        }
      }
    } 
    
    // clustered
    if (this.clusteredButton != null) {
      // The clustered state is copied even when unchecked, so getClusteredIndexOptions returns
      // null in that case.
      this.clusteredEnabled = this.clusteredButton.getSelection();
      if (this.clusteredEnabled) {
        if (isNonBlankText(this.indexNameText)) {
          this.indexName = this.indexNameText.getText();
        }
      }
    }
    
    // Reached only when every check passed; the getters now hold the values to use.
    return true;
  }
  
  /**
   * Parses the validator document and returns null if it can't be parsed.
   */
  private JsonDocument parseValidatorDocument() {
    try {
      // On a parse error the message gives the line and column, and the caret is moved to the
      // error offset as an empty selection; null is returned so callers stop.
      return new JsonDocumentParser().parse(this.validatorText.getText(), false);
    } catch (InvalidJsonException ex) {
      MessageBox.showMessage(getShell(), "JSON Validation",
          "Validator contains invalid JSON:\n\n" + ex.getMessage() + " at line " + ex.getLine()
              + ", col " + ex.getColumn());
      showValidatorError(ex.getOffset(), ex.getOffset());
    }
    return null;
  }

  /**
   * When tabs change we need to update the button bar.
   */
  protected void updateButtonBarVisibility() {
    // The button does not exist until createButtonsForButtonBar has run, so earlier calls do
    // nothing.
    Button btn = getButton(IDialogConstants.DETAILS_ID);
    if (btn == null) {
      return;
    }
    boolean showButton = false;
    // The button is shown only when the visible tab is the storage engine or validator tab.
    Control curTabControl = this.tabFolder.getSelection().getControl();
    if (curTabControl != null) {
      if (curTabControl == this.storageEngineComposite) {
        showButton = true;
      } else if (curTabControl == this.validatorComposite) {
        showButton = true;
      }
    }
    btn.setVisible(showButton);
  }

  /**
   * Parses the storage engine document and returns null if it can't be parsed.
   */
  private JsonDocument parseStorageEngineDocument() {
    try {
      // Mirrors parseValidatorDocument for the storage engine editor, switching to its tab and
      // placing the caret at the error offset before returning null.
      return new JsonDocumentParser().parse(this.storageEngineText.getText(), false);
    } catch (InvalidJsonException ex) {
      MessageBox.showMessage(getShell(), "JSON Validation", "Storage engine configuration contains invalid JSON:\n\n"
          + ex.getMessage() 
          + " at line " + ex.getLine() 
          + ", col " + ex.getColumn());
      this.tabFolder.showTab(this.storageEngineComposite);
      this.storageEngineText.setSelectionRange(ex.getOffset(), ex.getOffset());
      this.storageEngineText.setFocus();
      return null;
    }
  }

  /**
   * Show validator error.
   *
   * @param start the start offset
   * @param end the end offset
   */
  protected void showValidatorError(int start, int end) {
    // Shows the validator tab first so the selection and focus land on a visible editor.
    this.tabFolder.showTab(this.validatorComposite);
    this.validatorText.setSelectionRange(start, end);
    this.validatorText.setFocus();
  }


  /**
   * Checks if is capped.
   *
   * @return true, if is capped
   */
  public boolean isCapped() {
    // Like the other getters, meaningful only after validateInput has returned true.
    return this.cappedEnabled;
  }

  /**
   * Gets the max size bytes.
   *
   * @return the max size bytes
   */
  public long getMaxSizeBytes() {
    return this.maxSizeBytes;
  }

  /**
   * Gets the max documents.
   *
   * @return the max documents
   */
  public long getMaxDocuments() {
    return this.maxDocuments;
  }

  /**
   * Gets the storage engine config.
   *
   * @return the storage engine config
   */
  public String getStorageEngineConfig() {
    return this.storageEngineConfigText;
  }

  /**
   * Gets the validation options.
   *
   * @return the validation options
   */
  public ValidationOptions getValidationOptions() {
    return this.validationOptions;
  }

  /**
   * Gets the collection name.
   *
   * @return the collection name
   */
  public String getCollectionName() {
    return this.collectionName;
  }

  /**
   * Passes through the collation panel's Optional unchanged when the panel exists.
   */
  public Optional getCollation() {
    if (this.collationPanel == null)
      return Optional.empty();
    return this.collationPanel.getCollation();
  }
  
  public ClusteredIndexOptions getClusteredIndexOptions() {
    // Returns null when the clustered option was not chosen, so callers can test for it.
    if (!this.clusteredEnabled)
      return null;
    
    // The key is always the ascending _id field and the index is marked unique.
    ClusteredIndexOptions cio = new ClusteredIndexOptions(
        new BsonDocument("_id", new BsonInt32(1)), true);
    
    // The name is set only when one was typed; otherwise it is left unset.
    if (this.indexName != null)
      cio.name(this.indexName);
    
    return cio;
  }

  /**
   * Null unless validateInput ran with the time series option selected, or the setter was called.
   */
  public TimeSeriesOptions getTimeSeriesOptions() {
    return timeSeriesOptions;
  }

  public void setTimeSeriesOptions(TimeSeriesOptions timeSeriesOptions) {
    this.timeSeriesOptions = timeSeriesOptions;
  }

  /**
   * Zero means no expiry value was entered.
   */
  public long getExpireAfterSeconds() {
    return expireAfterSeconds;
  }
  
  public void setExpireAfterSeconds(long expireAfterSeconds) {
    this.expireAfterSeconds = expireAfterSeconds;
  }
  
  /**
   * Set only by validateInput from the time series radio button.
   */
  public boolean isTimeSeries() {
    return timeSeriesEnabled;
  }
}
