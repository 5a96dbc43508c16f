/*
 * Packs three two-argument steps into one Function2, chosen by kind: each takes an accumulated
 * value and an H0.g_2 element and returns the next accumulated value. The three shared constants
 * are the instances to pass.
 */
package app.buffer;

import Z0.k0_2;

import kotlin.jvm.functions.Function2;

public final class SegmentOps extends R0.i_2 implements Function2 {

    public static final SegmentOps COUNT_STEP = new SegmentOps(2, 0);

    public static final SegmentOps FIRST_NODE = new SegmentOps(2, 1);

    public static final SegmentOps SEGMENT_SELECTOR = new SegmentOps(2, 2);

    public final int kind;

    public SegmentOps(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                H0.g_2 seg = (H0.g_2)arg2;
                if (seg instanceof k0_2) {
                    Integer total = (arg1 instanceof Integer) ? (Integer)arg1 : null;
                    // A null or non-Integer count starts at 1, so a first k0_2 element yields 2
                    // and a count of 3 yields 4; only an explicit 0 returns the element itself.
                    int t = (total != null) ? total.intValue() : 1;
                    if (t == 0) {
                        return seg;
                    }
                    return Integer.valueOf(t + 1);
                }
                return arg1;
            }
            case 1: {
                k0_2 best = (k0_2)arg1;
                H0.g_2 seg = (H0.g_2)arg2;
                // Keeps the first k0_2 seen; once best is non-null, later elements never replace
                // it.
                if (best == null && (seg instanceof k0_2)) {
                    return (k0_2)seg;
                }
                return best;
            }
            default: {
                SegmentArrays arrays = (SegmentArrays)arg1;
                H0.g_2 node = (H0.g_2)arg2;
                return (Object)arrays;
            }
        }
    }
}
