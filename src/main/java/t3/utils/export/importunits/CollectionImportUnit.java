/*
 * Names a source collection as a CollectionRef, so it can sit on any saved connection, and pairs
 * it with the target settings of ImportUnit.
 */
package t3.utils.export.importunits;

/** Documents of another collection (any connection). */
public class CollectionImportUnit extends ImportUnit {
	private final CollectionRef sourceCollection;

	public CollectionImportUnit(CollectionRef sourceCollection, TargetSettings target) {
		super(target);
		this.sourceCollection = sourceCollection;
	}

	public CollectionRef getSourceCollection() {
		return sourceCollection;
	}
}
