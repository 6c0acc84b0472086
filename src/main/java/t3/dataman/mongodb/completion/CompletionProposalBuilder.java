/*
 * Turns the elements of an engine CompletionContext into ranked, styled proposal items and
 * supplies the comparator that orders them. createProposals keeps each element whose name
 * abbreviation-matches the typed prefix and computes document offsets. It builds a display string
 * with the matched characters highlighted, then pairs a full proposal with a basic one. Icons and
 * colors live in static caches that are filled lazily on the UI thread the first time info is
 * requested, and every instance then shares them. The three stylers stay null until initColors has
 * run.
 */
package t3.dataman.mongodb.completion;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.utils.gui.images.IconResources;
import t3.utils.gui.theming.Theme;
import t3.utils.scripting.completion.engine.CompletionContext;
import t3.utils.scripting.completion.engine.CompletionElement;
import t3.utils.scripting.completion.engine.FunctionTypes;

public class CompletionProposalBuilder {

  /**
   * Stays null until the first run with addInfo true calls initIcons, and iconFor is reached only
   * after that.
   */
  private static Map iconCache = null;
  /**
   * Lower ranks sort first. Field references come before keys, then operators, names, databases
   * and collections, and both collection-name kinds share rank 4. The raw map holds Integer values
   * that createProposals casts back.
   */
  private static final Map typeRanks = new java.util.HashMap();
  private static ColorRegistry colorRegistry;
  private static StyledString.Styler identifierStyler;
  private static StyledString.Styler signatureStyler;
  private static StyledString.Styler matchStyler;

  static {
    typeRanks.put("field-reference", 0);
    typeRanks.put("field-key", 1);
    typeRanks.put("operator", 2);
    typeRanks.put("database-name", 3);
    typeRanks.put("collection-name", 4);
    typeRanks.put("collection-timeseries-name", 4);
    typeRanks.put("database", 5);
    typeRanks.put("collection", 6);
  }

  /**
   * Keys under which initColors stores the theme colors in the shared JFace registry, and by which
   * the stylers look them up.
   */
  private static final String COLOR_KEY_IDENTIFIER = "3T_COMPLETION_IDENTIFIER";
  private static final String COLOR_KEY_SIGNATURE = "3T_COMPLETION_SIGNATURE";
  private static final String COLOR_KEY_MATCH = "3T_COMPLETION_MATCH";

  static {
    colorRegistry = null;
  }

  /**
   * Returns one item per matching element, or an empty list when the context has no elements.
   * contextOffset and promptLength convert context-relative positions back to document positions,
   * and addInfo enables icons, colors and type hints.
   */
  protected java.util.List<CompletionProposalItem> createProposals(CompletionContext context, int contextOffset, int promptLength, boolean addInfo) {
    java.util.List<CompletionProposalItem> list = new java.util.ArrayList<>();
    java.util.Map<String, String> types = new java.util.HashMap<>();

    String lastSegment = context.getPrefix();
    int lastSegmentOffset = context.getPrefixOffset();
    String code = context.getCode();
    java.util.List<CompletionElement> elements = context.getElements();
    if (elements.isEmpty()) {
      Logger.info("no environment elements found for prefix component '" + lastSegment + "'.");
      return Collections.emptyList();
    }

    // prepare icon provider
    java.util.function.Function<String, Image> iconResolver = (type) -> {
      // Without addInfo every proposal gets a null icon.
      return null;
    };
    if (addInfo) {
      // init icons and colors (on the UI thread: proposals are computed in a background task)
      org.eclipse.swt.widgets.Display.getDefault().syncExec(() -> { initIcons(); initColors(); });

      // access caches
      iconResolver = this::iconFor;
    }

    // walk results
    for (CompletionElement elm : elements) {
      String name = elm.getName();
      String type = elm.getType();

      // match
      int[] matches = matchPositions(lastSegment, name);
      // Every typed character must match, otherwise the element is dropped. An empty prefix yields
      // zero matches against length zero, so every element passes.
      if (matches.length != lastSegment.length()) {
        continue;
      }

      // icon
      Image icon = iconResolver.apply(type);
      String typeHint = null;
      if (addInfo) {
        typeHint = elm.getAdditionalInfo();
      }

      // assemble proposal parts
      int elmIdxOffset = elm.getReplacementOffset();
      // For example, with contextOffset 10, prefix offset 5, prefix "ab", replacement offset 0 and
      // no injected prompt, the offset is 10 + 5 - (2 - 0) - 0 = 13. The replaced length below
      // uses the same prefix length minus replacement offset.
      int insertionOffset = (contextOffset + lastSegmentOffset) - (lastSegment.length() - elmIdxOffset) - promptLength;

      String insertion = elm.getReplacementString();
      int insertionOffsetLen = elm.getCursorOffset();
      String basicInsertion = insertion;
      int basicInsertionOffsetLen = elm.getCursorOffset();

      // The basic variant keeps only the text before '(' and places the cursor one character past
      // it.
      if (context.stripsFunctionArguments() && FunctionTypes.TYPES.contains(elm.getType())) {
        // strip function args of function proposals
        int idx = insertion.indexOf('(');
        basicInsertion = insertion.substring(0, idx);
        basicInsertionOffsetLen = 1;
      }
      String parms = "";

      String display = elm.getSignature();
      // Signature text past the name's length becomes the parameter suffix; for example, name
      // 'find' with signature 'find(query)' gives '(query)'.
      if (display != null && display.length() > name.length()) {
        parms = display.substring(name.length());
      }

      // rank by element type; unranked types come last
      int rank = (int) typeRanks.getOrDefault(type, -1);
      if (rank < 0) {
        // Unranked types get the map size, 8, which sorts after every listed rank (the highest is
        // 6).
        rank = typeRanks.size();
      }

      // calculate a score
      int score = Arrays.stream(matches).sum();

      // we build the styled string
      StyledString styledDisplay = elm.getStyledDisplay();
      // An element may supply its own styled display, in which case only match highlighting is
      // added to it.
      if (styledDisplay == null) {
        styledDisplay = createStyledString(name, parms, matches);
      } else {
        applyMatchStyles(styledDisplay, matches);
      }

      // remove multiple proposals of the same element with the same type
      if (type.equals(types.get(name))) {
        continue;
      }
      types.put(name, type);

      // The full proposal replaces the typed prefix with the insertion and places the cursor at
      // the insertion length plus the element's cursor offset. The basic one measures its replaced
      // length from the whole context code instead.
      CompletionProposalItem item = new CompletionProposalItem(styledDisplay,
      rank,
      score,
      new CompletionProposal(insertion, insertionOffset, (lastSegment.length() - elmIdxOffset), (insertion.length() + insertionOffsetLen), icon, name + parms, null, typeHint),
      new CompletionProposal(basicInsertion, insertionOffset, (code.length() - elmIdxOffset), (basicInsertion.length() + basicInsertionOffsetLen))
      );

      // and last but not least... add the item to the list
      list.add(item);
    }

    return list;
  }

  /**
   * Each matched index inside the name restyles a single character, and indexes past the name are
   * ignored so the suffix keeps its signature style.
   */
  private static StyledString createStyledString(String name, String suffix, int[] matches) {
    StyledString styledString = new StyledString();

    // elm name
    styledString.append(name, identifierStyler);

    // parameters
    styledString.append(suffix, signatureStyler);

    // match highlighting (only applicable for the elm name)
    for (int x : matches) {
      if (x >= 0 && x < name.length()) {
        styledString.setStyle(x, 1, matchStyler);
      }
    }
    return styledString;
  }

  private static void applyMatchStyles(StyledString styledString, int[] matches) {
    // shift matches behind the last styled range up to its opening parenthesis
    int paramIndex = 0;
    int paramIndexIncrement = 0;
    // Only the last range counts, because each pass overwrites both values. With no ranges both
    // stay 0 and nothing is shifted.
    for (StyleRange sr : styledString.getStyleRanges()) {
      paramIndex = sr.start;
      // If no '(' follows the range, indexOf gives -1 and the increment is just the range length.
      // For example, a range at 3 of length 4 followed directly by '(' gives 4 + 0 + 1 = 5.
      paramIndexIncrement = sr.length + (styledString.getString().substring(paramIndex + sr.length).indexOf("(") + 1);
    }

    // match highlighting
    for (int x : matches) {
      if (x >= paramIndex) {
        // Continuing that example, match index 3 becomes 8, while indexes before the range start
        // are left as they are.
        x += paramIndexIncrement;
      }

      // Shifted indexes that fall outside the string are skipped.
      if (x >= 0 && x < styledString.length()) {
        styledString.setStyle(x, 1, matchStyler);
      }
    }
  }

  /**
   * The first typed character may match anywhere, and each later one only at an uppercase
   * character or directly after the previous match, compared case-insensitively. For example, 'fo'
   * against 'findOne' gives [0, 4], 'fi' gives [0, 1], and 'fx' stops after [0].
   */
  private static int[] matchPositions(String enteredText, String completeText) {
    int enteredIndex = 0;
    int completeIndex = 0;
    int startsWithIndex = -1;
    int completeLength = completeText.length();
    int[] enteredMatchIndexes = new int[enteredText.length()];
    while (completeIndex < completeLength && enteredIndex < enteredText.length()) {
      char enteredChar = enteredText.charAt(enteredIndex);
      char completeChar = completeText.charAt(completeIndex);

      if (enteredIndex == 0 || Character.isUpperCase(completeChar) || (completeIndex == (startsWithIndex + 1))) {
        if (Character.toLowerCase(enteredChar) == Character.toLowerCase(completeChar)) {
          startsWithIndex = completeIndex;
          enteredMatchIndexes[enteredIndex] = completeIndex;
          enteredIndex++;
        }
      }
      completeIndex++;
    }
    // The result is shorter than the typed text when matching stopped early, and callers treat
    // that as a rejection.
    return Arrays.copyOfRange(enteredMatchIndexes, 0, enteredIndex);
  }

  public static boolean matches(String enteredText, String completeText) {
    return matchPositions(enteredText, completeText).length == enteredText.length();
  }

  /**
   * Orders by rank, then score, then locale collation of the display string with null treated as
   * empty. The Collator is created once per comparator, not once per comparison.
   */
  protected static Comparator<CompletionProposalItem> proposalComparator() {
    java.text.Collator collator = java.text.Collator.getInstance();
    return (CompletionProposalItem a, CompletionProposalItem b) -> {
      int results = Integer.compare(a.getRank(), b.getRank()); // rank asc
      if (results != 0) {
        return results;
      }

      results = Integer.compare(a.getScore(), b.getScore()); // score asc
      if (results != 0) {
        return results;
      }

      return collator.compare(Strings.nullToEmpty(a.getDisplayString()), Strings.nullToEmpty(b.getDisplayString())); // displayString asc
    };
  }

  private Image iconFor(String type) {
    // Returns null for types that have no cached icon.
    return (Image) iconCache.get(type);
  }

  private void initIcons() {
    // Later calls return here, so the static cache is built only once and shared by all instances.
    if (iconCache != null) {
      return;
    }
    iconCache = new java.util.HashMap<>();

    iconCache.put("unknown", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeA));
    iconCache.put("warning", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionWarning));
    iconCache.put("keyword", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeK));

    // All variable kinds share the V icon, just as the function-like kinds below share the
    // function icon.
    iconCache.put("var", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeV));
    iconCache.put("local var", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeV));
    iconCache.put("let", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeV));
    iconCache.put("const", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeV));

    iconCache.put("function", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionFunction));
    iconCache.put("local function", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionFunction));
    iconCache.put("object", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionScriptBlock));
    iconCache.put("method", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionFunction));
    iconCache.put("getter", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeM));
    iconCache.put("setter", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeM));
    iconCache.put("property", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeP));
    iconCache.put("constructor", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionNew));
    iconCache.put("call", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionGhost));
    iconCache.put("construct", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionNew));

    iconCache.put("parameter", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeA));
    iconCache.put("type parameter", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeA));
    iconCache.put("primitive type", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.Code));
    iconCache.put("label", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeL));
    iconCache.put("alias", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionGhost));
    iconCache.put("directory", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.OpenConnectionsTreeFolder));
    iconCache.put("external module name", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionGhost));
    iconCache.put("script", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionScriptGlobe));
    iconCache.put("module", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionScriptImport));
    iconCache.put("class", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeC));
    iconCache.put("local class", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeC));
    iconCache.put("interface", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeI));
    iconCache.put("type", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeT));
    iconCache.put("enum", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeE));
    iconCache.put("enum member", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.AutoCompletionAttributeE));
    iconCache.put("index", t3.utils.gui.images.IconProvider.getImage(t3.utils.gui.images.IconResources.Script));

    iconCache.put("database", t3.utils.gui.images.IconProvider.getImage(IconResources.OpenConnectionsTreeDatabase));
    iconCache.put("database-name", t3.utils.gui.images.IconProvider.getImage(IconResources.OpenConnectionsTreeDatabase));
    iconCache.put("collection", t3.utils.gui.images.IconProvider.getImage(IconResources.OpenConnectionsTreeCollection));
    iconCache.put("collection-name", t3.utils.gui.images.IconProvider.getImage(IconResources.OpenConnectionsTreeCollection));
    iconCache.put("collection-timeseries-name", t3.utils.gui.images.IconProvider.getImage(IconResources.OpenConnectionsTreeCollectionTimeSeries));
    iconCache.put("operator", t3.utils.gui.images.IconProvider.getImage(IconResources.AutoCompletionAttributeO));
    iconCache.put("field-key", t3.utils.gui.images.IconProvider.getImage(IconResources.AutoCompletionAttributeF));
    iconCache.put("field-reference", t3.utils.gui.images.IconProvider.getImage(IconResources.AutoCompletionAttributeF));
    iconCache.put("shell-helper", t3.utils.gui.images.IconProvider.getImage(IconResources.AutoCompletionShellHelper));
    iconCache.put("hashtag", t3.utils.gui.images.IconProvider.getImage(IconResources.AutoCompletionHashtag));
  }

  private void initColors() {
    // Runs once, because the registry reference stays set after the first call.
    if (colorRegistry != null) {
      return;
    }
    colorRegistry = JFaceResources.getColorRegistry();

    // The black, grey and blue RGB values are fallbacks used when the theme defines no color for
    // the key.
    colorRegistry.put(COLOR_KEY_IDENTIFIER, Theme.getColor("autocompletion-proposal-identifier", new RGB(0, 0, 0)).getRGB());
    colorRegistry.put(COLOR_KEY_SIGNATURE, Theme.getColor("autocompletion-proposal-signature", new RGB(0x80, 0x80, 0x80)).getRGB());
    colorRegistry.put(COLOR_KEY_MATCH, Theme.getColor("autocompletion-proposal-match", new RGB(0x10, 0x10, 0xC4)).getRGB());

    // These stylers resolve colors by key, so they pick up the registry entries put above.
    identifierStyler = StyledString.createColorRegistryStyler(COLOR_KEY_IDENTIFIER, null);
    signatureStyler = StyledString.createColorRegistryStyler(COLOR_KEY_SIGNATURE, null);
    matchStyler = StyledString.createColorRegistryStyler(COLOR_KEY_MATCH, null);
  }
}
