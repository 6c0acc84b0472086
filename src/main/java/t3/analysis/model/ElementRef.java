package t3.analysis.model;

/** Result of one analysis run, used as the viewer input. */
public class ElementRef {

	/**
	 * SchemaAnalyzer.run always sets it to a new SourceGroup.
	 */
	public final SourceGroup rootNode;

	public ElementRef(SourceGroup rootNode) {
		this.rootNode = rootNode;
	}
}
