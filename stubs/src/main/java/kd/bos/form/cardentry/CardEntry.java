// Stand-in for the platform's class kd.bos.form.cardentry.CardEntry: an entry shown as cards (rows selected, row clicks).
// A click on a card checks or unchecks it; the other checked cards stay checked.
package kd.bos.form.cardentry;

import java.util.Arrays;
import java.util.stream.IntStream;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public CardEntry() {
    }

    public CardEntry(String key) {
        super(key);
    }

    @Override
    protected int[] rowsAfterClick(int row) {
        int[] checked = getSelectRows();
        if (Arrays.stream(checked).anyMatch(r -> r == row)) {
            return Arrays.stream(checked).filter(r -> r != row).toArray();
        }
        return IntStream.concat(Arrays.stream(checked), IntStream.of(row)).toArray();
    }
}
