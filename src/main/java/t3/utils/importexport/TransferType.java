package t3.utils.importexport;

/** Chooses the wording of a transfer's status text. */
public enum TransferType {
	/**
	 * Each verb is the past participle that the transfer's status text uses.
	 */
	COPY("copied"), IMPORT("imported"), EXPORT("exported"), VALIDATE("validated");

	public final String verb;

	TransferType(String verb) {
		this.verb = verb;
	}
}
