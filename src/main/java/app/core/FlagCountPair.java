/*
 * Immutable pair of a flag byte and a count. The default is zero for both, and the copy
 * constructor copies another pair's fields.
 */
package app.core;

public final class FlagCountPair {
    public final byte flags;
    public final int count;

    public FlagCountPair() {
        this((byte) 0, 0);
    }

    public FlagCountPair(byte flags, int count) {
        this.flags = flags;
        this.count = count;
    }

    public FlagCountPair(FlagCountPair other) {
        this(other.flags, other.count);
    }
}
