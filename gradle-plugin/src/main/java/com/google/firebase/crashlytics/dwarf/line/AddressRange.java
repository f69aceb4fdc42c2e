/*
 * Holds a named address interval whose bounds are both inclusive, with tests for whether it holds
 * a point or another range. Equality and hashing look only at the two bounds, and ordering looks
 * only at the start.
 */
package com.google.firebase.crashlytics.dwarf.line;

/** A named range of instruction addresses. */
public class AddressRange implements Comparable<AddressRange> {
    public final String name;
    public final Long low;
    public final Long high;

    public AddressRange(String name, Long start, Long end) {
        this.name = name;
        this.low = start;
        this.high = end;
    }

    /**
     * Inclusive at both ends, so [100, 200] contains both 100 and 200.
     */
    public boolean contains(long value) {
        return value >= low && value <= high;
    }

    /** Determine if other is enclosed by this range. */
    public boolean encloses(AddressRange other) {
        return other.low >= low && other.high <= high;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || AddressRange.class != o.getClass())
            return false;

        AddressRange that = (AddressRange) o;
        // The name is ignored, so two ranges with equal bounds but different names are equal.
        return com.google.common.base.Objects.equal(low, that.low) && com.google.common.base.Objects.equal(high, that.high);
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(new Object[] { low, high });
    }

    @Override
    public int compareTo(AddressRange other) {
        // Ranges with the same start compare as equal here, whatever their ends.
        return low.compareTo(other.low);
    }
}
