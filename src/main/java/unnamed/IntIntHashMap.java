/*
 * Open-addressing map from int to int that keeps one control byte per slot, packed eight to a
 * long, with keys and values in parallel arrays indexed by slot. A control byte below 0x80 marks a
 * full slot whose low 7 bits hold a fingerprint of the key. findSlot hashes the key and probes
 * eight control bytes at a time. It compares fingerprints first and checks keys[] only on a match.
 * get builds on findSlot; equals, hashCode and toString scan the control longs for full bytes.
 */
package unnamed;

public abstract class IntIntHashMap {
    public long[] control;
    public int[] keys;
    public int[] values;
    /**
     * Probe indexes wrap with & capacityMask.
     */
    public int capacityMask;
    public int size;

    /**
     * Returns the slot index of the given key, or -1 if the key is not present.
     */
    public final int findSlot(int key) {
        // Scramble the hash before splitting it into fingerprint and start index
        int h = Integer.hashCode(key) * -862048943;
        // Folds the low 16 bits into the high half, so the index bits taken after the fingerprint
        // also depend on the low bits of the key.
        h ^= h << 16;
        // Lower 7 bits are the fingerprint kept in the control bytes
        final int h2 = h & 0x7F;
        // Because 303 also reads the next control long, control needs one long beyond the group
        // that holds the last slot.
        int index = (h >>> 7) & capacityMask;
        int index0 = 0;
        while (true) {
            // Load the 8 control bytes starting at index, which may span two longs
            long group = control[(index >> 3)] >>> ((index & 0x7) << 3);
            {
                // y is the bit offset of index inside its long; for index 10, long 1 is shifted
                // right by 16 and the low two bytes of long 2 fill the top.
                int y = ((index & 0x7) << 3);
                // When y is 0, (-y >> 63) is 0 and masks the term out; without the mask, Java
                // would treat a shift by 64 as a shift by 0 and OR in the whole next long.
                group |= (control[(index >> 3) + 1] << (64 - y)) & (-y >> 63);
            }
            // Mark the bytes whose fingerprint equals h2
            long cmp = (h2 * 0x0101010101010101L) ^ group;
            // Sets the high bit of each byte of cmp that is zero; a borrow can also mark a byte
            // above a real zero, and the key check at 312 filters those out.
            long match = ~cmp & (cmp - 0x0101010101010101L) & 0x8080808080808080L;

            while (match != 0) {
                // The trailing-zero count divided by 8 gives the byte position, and therefore the
                // slot offset, of the lowest match.
                int indexInBlock = Long.numberOfTrailingZeros(match) >> 3;
                int slot = (index + indexInBlock) & capacityMask;
                if (keys[slot] == key) {
                    return slot;
                }
                // Clear the lowest marked byte
                match = match & (match - 1);
            }

            // An empty slot in the group ends the search
            group = (group & (~group << 6)) & 0x8080808080808080L;
            if (group != 0) {
                return -1;
            }

            // Move on to the next group with a growing step
            index0 += 8;
            // Steps grow 8, 16, 24 and so on; with mask 63 and a start at 5, the probe visits 5,
            // 13, 29, 53.
            index = (index + index0) & capacityMask;
        }
    }

    public final int get(int key) {
        int slot = findSlot(key);
        // A missing key also gives -1, so a stored value of -1 reads the same as absence.
        return slot >= 0 ? values[slot] : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IntIntHashMap other)) {
            return false;
        }

        // Once the sizes are equal, finding every entry of this map in other with the same value
        // proves both maps hold the same entries.
        if (other.size != this.size) {
            return false;
        }
        int[] keys = this.keys;
        int[] values = this.values;
        long[] m = control;
        // Scans longs 0 through m.length - 2; the final long is never read by this scan.
        int last = m.length - 2;
        if (last >= 0) {
            int i = 0;
            while (true) {
                long i0 = m[i];
                // Skips a long whose eight bytes all have the high bit set and bit 0 clear, since
                // such a long holds no full slot.
                if (((~i0 << 7) & i0 & 0x8080808080808080L) != 0x8080808080808080L) {
                    // For i below last, ~(i - last) is non-negative and the shift is 8; at i ==
                    // last it is ~0, whose >>> 31 is 1, so only 7 bytes are read and the loop then
                    // stops.
                    int shift = 8 - (~(i - last) >>> 31);
                    for (int x = 0; x < shift; x++) {
                        // After x right shifts, the low byte of i0 is the control byte of slot (i
                        // << 3) + x; a value below 0x80 marks a full slot.
                        if ((i0 & 0xffL) < 0x80) {
                            int index = (i << 3) + x;
                            int k = keys[index];
                            int v = values[index];
                            int otherIndex = other.findSlot(k);
                            if (otherIndex < 0 || v != other.values[otherIndex]) {
                                return false;
                            }
                        }
                        i0 = i0 >> 8;
                    }
                    if (shift != 8) {
                        break;
                    }
                }
                if (i == last) {
                    break;
                }
                i++;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int[] keys = this.keys;
        int[] values = this.values;
        long[] m = control;
        int last = m.length - 2;
        int result = 0;
        if (last >= 0) {
            int i = 0;
            while (true) {
                long i0 = m[i];
                if (((~i0 << 7) & i0 & 0x8080808080808080L) != 0x8080808080808080L) {
                    int shift = 8 - (~(i - last) >>> 31);
                    for (int x = 0; x < shift; x++) {
                        if ((i0 & 0xffL) < 0x80) {
                            int index = (i << 3) + x;
                            int k = keys[index];
                            int v = values[index];

                            // The sum of k ^ v does not depend on slot order, so equal maps hash
                            // alike; {1=2, 3=4} gives 3 + 7 = 10.
                            result += Integer.hashCode(k) ^ Integer.hashCode(v);
                        }
                        i0 = i0 >> 8;
                    }
                    if (shift != 8) {
                        break;
                    }
                }
                if (i == last) {
                    break;
                }
                i++;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        if (size == 0) {
            return "{}";
        }

        StringBuilder s = new StringBuilder("{");

        int[] keys = this.keys;
        int[] values = this.values;
        long[] m = control;
        int last = m.length - 2;
        int l = 0;
        if (last >= 0) {
            int i = 0;
            while (true) {
                long i0 = m[i];
                if (((~i0 << 7) & i0 & 0x8080808080808080L) != 0x8080808080808080L) {
                    int shift = 8 - (~(i - last) >>> 31);
                    for (int x = 0; x < shift; x++) {
                        if ((i0 & 0xffL) < 0x80) {
                            int index = (i << 3) + x;
                            int k = keys[index];
                            int v = values[index];

                            s.append(k).append("=").append(v);

                            l++;
                            // The separator is added only while entries remain, so {5=6, 7=8}
                            // prints without a trailing comma.
                            if (l < size) {
                                s.append(", ");
                            }
                        }
                        i0 = i0 >> 8;
                    }

                    if (shift != 8) {
                       break; 
                    }
                }
                if (i == last) {
                    break;
                }
                i++;
            }
        }

        return s.append('}').toString();
    }
}
