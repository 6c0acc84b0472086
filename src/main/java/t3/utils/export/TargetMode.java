package t3.utils.export;

/**
 * What happens to the target collection of a copy as a whole. REPLACE_TARGET builds the copy aside and swaps it in
 * at the end (so the source may be the target); WriteMode.DROP_EXISTING_COLLECTION drops the target first.
 */
public enum TargetMode {
	/**
	 * KEEP_TARGET leaves the target collection itself in place.
	 */
	KEEP_TARGET, REPLACE_TARGET
}
