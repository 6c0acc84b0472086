package analysis.ui;

import t3.utils.state.ComponentState;

/**
 * Saved widget values of an AnalysisOptionsPage: documentLimit, omitElements, txtQuery, txtSort
 * and analysisLimit (the sample mode combo index).
 */
public class AnalysisOptionsState extends ComponentState {
}
