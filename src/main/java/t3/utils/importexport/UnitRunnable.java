package t3.utils.importexport;

import t3.utils.docsview.DocsTask;

/** One unit of a dump or restore run, started by ImportExportService.startUnit. */
public interface UnitRunnable extends DocsTask {
}
