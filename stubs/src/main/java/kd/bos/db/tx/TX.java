// Stand-in for the platform's class kd.bos.db.tx.TX: transaction scopes over the stand-in's store.
// required() joins the open transaction or starts one; requiresNew() always starts its own.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        Deque<TXHandle> stack = STACK.get();
        TXHandle current = stack.peek();
        TXHandle h = new TXHandle(current == null ? null : (current.owner != null ? current.owner : current));
        stack.push(h);
        return h;
    }

    public static TXHandle requiresNew() {
        TXHandle h = new TXHandle(null);
        STACK.get().push(h);
        return h;
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }

    public static TXHandle required(String name) {
        return required();
    }

    static void pop(TXHandle h) {
        STACK.get().remove(h);
    }

    /** Records how to undo a store write in the open transaction, if any. */
    public static void recordUndo(Runnable action) {
        TXHandle current = STACK.get().peek();
        if (current != null) {
            current.addUndo(action);
        }
    }
}
