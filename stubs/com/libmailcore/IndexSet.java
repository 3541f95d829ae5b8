package com.libmailcore;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MailCore2's native Android binding: a set of UIDs or numbers as inclusive ranges. */
public class IndexSet {
    /**
     * Ranges are kept as added and never merged, unlike MailCore's IndexSet, so overlapping
     * entries repeat values.
     */
    final List<long[]> ranges = new ArrayList<>();

    public static IndexSet indexSet() {
        return new IndexSet();
    }

    public static IndexSet indexSetWithIndex(long index) {
        IndexSet set = new IndexSet();
        set.addIndex(index);
        return set;
    }

    public static IndexSet indexSetWithRange(Range range) {
        IndexSet set = new IndexSet();
        set.addRange(range);
        return set;
    }

    public void addIndex(long index) {
        ranges.add(new long[]{index, index});
    }

    public void addRange(Range range) {
        ranges.add(new long[]{range.leftBound(), range.rightBound()});
    }

    boolean contains(long value) {
        for (long[] r : ranges) {
            if (value >= r[0] && value <= r[1]) {
                return true;
            }
        }
        return false;
    }

    /** Every value, an open range ending at max. */
    List<Long> values(long max) {
        List<Long> values = new ArrayList<>();
        for (long[] r : ranges) {
            for (long v = r[0]; v <= Math.min(r[1], max); v++) {
                values.add(v);
            }
        }
        return values;
    }
}
