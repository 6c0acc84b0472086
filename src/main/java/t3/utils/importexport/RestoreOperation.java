package t3.utils.importexport;

import t3.utils.docsview.DocsTask;

/** A running restore; stop kills the restore process. */
public interface RestoreOperation extends DocsTask {
}
