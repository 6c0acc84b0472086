package t3.utils.transfer.importexport.writers;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.document.DocumentResult;

/** Forwards writes and tells the consumer about each written document. */
public class CallbackWriter extends DocumentWriter.Forwarding {
	private final Consumer<DocumentResult> consumer;

	public CallbackWriter(DocumentWriter target, Consumer<DocumentResult> consumer) {
		super(target);
		this.consumer = consumer;
	}

	@Override
	public void write(List<Document> batch) throws Exception {
		target.write(batch);
		for (Document d : batch) consumer.accept(new DocumentResult(d));
	}
}
