/*
 * Passes the collection tool kind and the collection-tab feature to ToolListener.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class CollectionListener extends ToolListener {
    CollectionListener() {
        super(ToolKind.COLLECTION, AppFeature.COLLECTION_TAB);
    }
}
