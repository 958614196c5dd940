// Stand-in for the platform's class kd.bos.db.tx.TXHandle: one transaction scope; closing it after markRollback undoes the
// store writes made in the transaction it owns.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TXHandle implements AutoCloseable {
    final TXHandle owner;
    private final List<Runnable> undo = new ArrayList<>();
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle owner) {
        this.owner = owner;
    }

    public void markRollback() {
        (owner != null ? owner : this).rollback = true;
    }

    public boolean isRollback() {
        return (owner != null ? owner : this).rollback;
    }

    void addUndo(Runnable action) {
        (owner != null ? owner : this).undo.add(action);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (owner == null && rollback) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        }
        undo.clear();
    }
}
