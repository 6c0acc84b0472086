package t3.analysis;

/** Which documents an analysis reads; the order is the combo order of the options page. */
public enum SampleMode {
	/** Every matching document. */
	ALL_DOCS,
	/** The first n matching documents in sort order (by _id when no sort is given). */
	FIRST_DOCS,
	/** The last n matching documents in sort order (by _id when no sort is given). */
	LAST_DOCS,
	/** n random matching documents through $sample (server 3.2 and later). */
	RANDOM_DOCS
}
