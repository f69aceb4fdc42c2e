package com.google.firebase.crashlytics.dwarf.line;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.TreeMap;

/** Index for resolving names of code ranges. */
public class RangeIndex {
    // Ranges keyed by their start address.
    public TreeMap<Long, AddressRange> ranges = Maps.newTreeMap();

    /**
     * Ranges sharing a low address overwrite each other; the last one in the list wins.
     */
    public RangeIndex(List<AddressRange> inputEntries) {
        for (AddressRange addressRange : inputEntries) {
            ranges.put(addressRange.low, addressRange);
        }
    }

    /**
     * Returns the range that contains the start of instruction or absent if no ranges
     * contain it.
     */
    public com.google.common.base.Optional<AddressRange> findRange(long found) {
        AddressRange range;
        if (ranges.containsKey(found)) {
            range = ranges.get(found);
        } else {
            // Otherwise only the nearest range starting below the address can match. Example: with
            // [0x10, 0x20] and [0x30, 0x40], 0x25 picks the first range, which does not contain
            // it, so the result is absent.
            range = RangeIndex.floorRange(ranges, found);
        }
        if (range == null) {
            return com.google.common.base.Optional.absent();
        }
        return range.contains(found) ? com.google.common.base.Optional.of(range) : com.google.common.base.Optional.absent();
    }

    private static AddressRange floorRange(TreeMap<Long, AddressRange> ranges, long address) {
        // lowerKey is strictly below, which is why an exact start is checked first.
        Long value = ranges.lowerKey(address);
        return value != null ? ranges.get(value) : null;
    }
}
