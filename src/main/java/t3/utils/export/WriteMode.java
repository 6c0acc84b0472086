package t3.utils.export;

/** How documents are written into the target collection. */
public enum WriteMode {
	/** insert; a document whose _id exists is an error */
	INSERT,
	/** replace the document with the same _id, or insert it */
	UPSERT,
	/** drop the target collection first, then insert */
	DROP_EXISTING_COLLECTION
}
