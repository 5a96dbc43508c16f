/*
 * Holds two parallel arrays of the given size, every slot starting as null.
 */
package app.buffer;

import Z0.k0_2;

public final class SegmentArrays {
    public final Object[] slots;

    public final k0_2[] nodes;

    public SegmentArrays(int size, H0.i_2 context) {
        this.slots = new Object[size];
        this.nodes = new k0_2[size];
    }
}
