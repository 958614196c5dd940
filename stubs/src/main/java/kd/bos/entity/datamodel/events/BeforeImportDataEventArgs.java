// Stand-in for the platform's class kd.bos.entity.datamodel.events.BeforeImportDataEventArgs: one record about to be
// imported into a form; a plug-in may cancel it with messages.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class BeforeImportDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> sourceData;
    private boolean cancel;
    private final List<String> cancelMessages = new ArrayList<>();

    public BeforeImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The messages telling why the record is not imported (at that entry index and row). */
    public void setCancelMessages(int entryIndex, int row, List<String> messages) {
        cancelMessages.addAll(messages);
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }
}
