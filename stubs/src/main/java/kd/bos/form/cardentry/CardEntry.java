// Stand-in for the platform's class kd.bos.form.cardentry.CardEntry: an entry shown as cards (rows selected, row clicks).
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public CardEntry() {
    }

    public CardEntry(String key) {
        super(key);
    }
}
