/*
 * Holds a counted list of small index values for command 41, followed by a trailing terminator
 * byte. parse takes the unsigned count from offset 5, reads that many entries starting at offset
 * 6, and then takes the terminator from the byte after the last entry. serialize writes the
 * encoded command, the count, the entries and the terminator in the same order. Entry values 0
 * through 20 are kept, and every other byte becomes 5.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class IndexListMessage extends CommandPacket {
    final int defaultMarker = 255;
    /**
     * serialize writes entries up to whichever of count and indices.length is smaller, and writes
     * none while indices is null.
     */
    int count = 0;
    int[] indices = null;
    /**
     * This stays 255 when the array is too short to hold a terminator at the computed offset.
     */
    int terminator = 255;

    @Override
    public void parse(byte[] array) {
        int indexStart = 0;
        byte rawCount = array[5];
        // Masking makes the count unsigned, from 0 to 255, so a raw byte of -56 gives 200.
        this.count = rawCount & 255;
        if (this.count > 0) {
            int[] out = new int[this.count];
            // The second bound stops at the end of the array. A count larger than the bytes
            // present therefore leaves the remaining slots at 0 instead of throwing.
            for (int i = 0; i < this.count && i + 6 < array.length; i++) {
                int index = i + 1;
                // index is i + 1 at this point, so this reads array[i + 6], the entry that follows
                // the count byte.
                switch (array[index + 5]) {
                    case (byte) 0:
                        index = i;
                        out[index] = 0;
                        break;
                    case (byte) 1:
                        index = i;
                        out[index] = 1;
                        break;
                    case (byte) 2:
                        index = i;
                        out[index] = 2;
                        break;
                    case (byte) 3:
                        index = i;
                        out[index] = 3;
                        break;
                    case (byte) 4:
                        index = i;
                        out[index] = 4;
                        break;
                    case (byte) 5:
                        index = i;
                        out[index] = 5;
                        break;
                    case (byte) 6:
                        index = i;
                        out[index] = 6;
                        break;
                    case (byte) 7:
                        index = i;
                        out[index] = 7;
                        break;
                    case (byte) 8:
                        index = i;
                        out[index] = 8;
                        break;
                    case (byte) 9:
                        index = i;
                        out[index] = 9;
                        break;
                    case (byte) 10:
                        index = i;
                        out[index] = 10;
                        break;
                    case (byte) 11:
                        index = i;
                        out[index] = 11;
                        break;
                    case (byte) 12:
                        index = i;
                        out[index] = 12;
                        break;
                    case (byte) 13:
                        index = i;
                        out[index] = 13;
                        break;
                    case (byte) 14:
                        index = i;
                        out[index] = 14;
                        break;
                    case (byte) 15:
                        index = i;
                        out[index] = 15;
                        break;
                    case (byte) 16:
                        index = i;
                        out[index] = 16;
                        break;
                    case (byte) 17:
                        index = i;
                        out[index] = 17;
                        break;
                    case (byte) 18:
                        index = i;
                        out[index] = 18;
                        break;
                    case (byte) 19:
                        index = i;
                        out[index] = 19;
                        break;
                    case (byte) 20:
                        index = i;
                        out[index] = 20;
                        break;
                    default:
                        // Any byte outside 0 to 20, including negative ones, is stored as 5.
                        index = i;
                        out[index] = 5;
                        break;
                }
            }
            this.indices = out;
            // When count is 0 this block is skipped, so indices keeps whatever it held before and
            // indexStart stays 0.
            indexStart = this.count;
        }
        // The terminator byte follows the count byte and the listed entries
        int terminatorIndex = (indexStart + 2) + 4;
        if (terminatorIndex < array.length) {
            this.terminator = array[terminatorIndex] & 255;
        }
    }

    IndexListMessage() {
        this.command = 41;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(encodeCommand(this.command));
        // Only the low 8 bits of count are written. The loop below then writes at most that many
        // entries.
        s.write((byte) (this.count & 255));
        for (int i = 0; this.indices != null && i < this.count && i < this.indices.length; i++) {
            s.write((byte) (this.indices[i] & 255));
        }
        s.write((byte) (this.terminator & 255));
        return s;
    }
}
