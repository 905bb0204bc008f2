/*
 * Holds command 6 and decodes its body, where the byte at offset 5 selects one of four payload
 * layouts. parse builds the matching inner payload, which reads its own fields at fixed offsets
 * from 6 onward. The payload is stored for getPayload and the is...Payload checks, and an unknown
 * type byte leaves it null. serialize returns whatever the stored payload's toBytes gives, or null
 * when there is none. The payload classes are inner classes, so each instance is tied to the
 * message that parsed it.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class TypedMessage extends CommandPacket {
    /**
     * Each subclass reads its fields once, in its constructor; toBytes is the only operation
     * serialize calls on it.
     */
    public abstract class Payload {
        abstract ByteArrayOutputStream toBytes();

        Payload() {
        }
    }

    public class BooleanPayload extends Payload {
        private boolean firstFlag = false;
        private final int firstIndex = 6;
        private boolean secondFlag = false;
        private final int secondIndex = 7;
        private boolean thirdFlag = false;
        private final int thirdIndex = 8;
        private final int trueValue = 1;

        public BooleanPayload(byte[] array) {
            super();
            // Reads offsets 6, 7 and 8, so the array needs at least 9 bytes. A flag is set only
            // when its byte converts to exactly 1; any other value leaves it false.
            if (1 == toUnsigned(array[6])) {
                this.firstFlag = true;
            }
            if (1 == toUnsigned(array[7])) {
                this.secondFlag = true;
            }
            if (1 == toUnsigned(array[8])) {
                this.thirdFlag = true;
            }
        }

        @Override
        public ByteArrayOutputStream toBytes() {
            return null;
        }

        public boolean getFirstFlag() {
            return this.firstFlag;
        }

        public boolean getSecondFlag() {
            return this.secondFlag;
        }

        public boolean getThirdFlag() {
            return this.thirdFlag;
        }
    }

    public class StringListPayload extends Payload {
        private static final int countIndex = 9;
        private static final int firstIndex = 6;
        private static final int flagIndex = 8;
        private static final int secondIndex = 7;
        private static final int startCount = 1;
        private int firstValue = 0;
        private boolean hasFlag = false;
        private int secondValue = 0;
        private ArrayList<String> strings = new ArrayList<>();

        public StringListPayload(byte[] array) {
            super();
            // The fixed fields come first: two values at offsets 6 and 7, a flag at 8 that is true
            // only when it equals 1, and the entry count at 9. Entries start at offset 10, and an
            // array shorter than 10 bytes throws ArrayIndexOutOfBoundsException.
            this.firstValue = TypedMessage.this.toUnsigned(array[6]);
            this.secondValue = TypedMessage.this.toUnsigned(array[7]);
            if (TypedMessage.this.toUnsigned(array[8]) == 1) {
                this.hasFlag = true;
            }
            int count = TypedMessage.this.toUnsigned(array[9]);
            int pos = 10;
            // Each entry is a length byte followed by that many bytes of text
            for (int n = 1; n <= count; n++) {
                // Either check ends the loop early and keeps the strings read so far, so count is
                // only an upper bound on the list size. Example: in a 16-byte array, a length of 3
                // at offset 10 yields one string from bytes 11 to 13. A length of 5 at offset 14
                // exceeds the single byte left, so reading stops there.
                if (pos >= array.length) {
                    break;
                }
                int length = array[pos];
                // A length byte of 128 or more is negative as a Java byte, and it also stops the
                // loop.
                if (length < 0 || length > array.length - pos - 1) {
                    break;
                }
                new String();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(array, pos + 1, length);
                // toString decodes the bytes with the platform's default charset.
                this.strings.add(out.toString());
                pos += length + 1;
            }
        }

        @Override
        public ByteArrayOutputStream toBytes() {
            return null;
        }

        public int getFirstValue() {
            return this.firstValue;
        }

        public int getSecondValue() {
            return this.secondValue;
        }

        public boolean isFlag() {
            return this.hasFlag;
        }

        public ArrayList<String> getStrings() {
            return this.strings;
        }
    }

    public class TripleValuePayload extends Payload {
        private final int firstIndex = 6;
        private int firstValue = 0;
        private final int secondIndex = 7;
        private int secondValue = 0;
        private final int thirdIndex = 8;
        private int thirdValue = 0;

        public TripleValuePayload(byte[] array) {
            super();
            // Reads three single bytes at offsets 6, 7 and 8.
            this.firstValue = TypedMessage.this.toUnsigned(array[6]);
            this.secondValue = TypedMessage.this.toUnsigned(array[7]);
            this.thirdValue = TypedMessage.this.toUnsigned(array[8]);
        }

        @Override
        public ByteArrayOutputStream toBytes() {
            return null;
        }

        public int getFirstValue() {
            return this.firstValue;
        }

        public int getSecondValue() {
            return this.secondValue;
        }

        public int getThirdValue() {
            return this.thirdValue;
        }
    }

    public class WordPayload extends Payload {
        private final int firstIndex = 6;
        private int firstValue = 0;
        private final int fourthIndex = 9;
        private final int fifthIndex = 10;
        private final int secondIndex = 7;
        private int secondValue = 0;
        private final int sixthIndex = 11;
        private final int thirdIndex = 8;
        private int thirdValue = 0;

        // Three big-endian 16-bit values
        public WordPayload(byte[] array) {
            super();
            // Reads offsets 6 to 11, so the array must hold at least 12 bytes.
            this.firstValue = array[6];
            // Shifting the sign-extended high byte and masking with 0xFF00 discards the sign, so
            // results lie between 0 and 65535. Bytes 0x12 and 0x34 give 4660, and bytes 0xFF and
            // 0x00 give 65280 rather than a negative number.
            this.firstValue = ((this.firstValue << 8) & 65280) | (array[7] & 255);
            this.secondValue = array[8];
            this.secondValue = ((this.secondValue << 8) & 65280) | (array[9] & 255);
            this.thirdValue = array[10];
            this.thirdValue = ((this.thirdValue << 8) & 65280) | (array[11] & 255);
        }

        @Override
        public ByteArrayOutputStream toBytes() {
            return null;
        }

        public int getFirstValue() {
            return this.firstValue;
        }

        public int getSecondValue() {
            return this.secondValue;
        }

        public int getThirdValue() {
            return this.thirdValue;
        }
    }

    private final int typeIndex = 5;
    private final byte booleanType = (byte) 0;
    private final byte stringListType = (byte) 1;
    private final byte wordType = (byte) 2;
    private final byte tripleType = (byte) 3;
    /**
     * Replaced on every parse; it is null before any parse and after an unknown type byte.
     */
    private Payload payload = null;

    public Payload getPayload() {
        return this.payload;
    }

    @Override
    public void parse(byte[] array) {
        switch (array[5]) {
            case (byte) 0:
                this.payload = new BooleanPayload(array);
                return;
            case (byte) 1:
                this.payload = new StringListPayload(array);
                return;
            case (byte) 2:
                this.payload = new WordPayload(array);
                return;
            case (byte) 3:
                this.payload = new TripleValuePayload(array);
                return;
            default:
                this.payload = null;
                return;
        }
    }

    public TypedMessage() {
        this.command = 6;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        try {
            // With no payload the dereference throws NullPointerException, which is caught and
            // turned into a null result.
            return this.payload.toBytes();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public boolean isBooleanPayload() {
        try {
            // instanceof is false for a null payload, so this check and the three below return
            // false until a known type has been parsed.
            if (this.payload instanceof BooleanPayload) {
                return true;
            }
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public boolean isStringListPayload() {
        try {
            if (this.payload instanceof StringListPayload) {
                return true;
            }
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public boolean isWordPayload() {
        try {
            if (this.payload instanceof WordPayload) {
                return true;
            }
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public boolean isTripleValuePayload() {
        try {
            if (this.payload instanceof TripleValuePayload) {
                return true;
            }
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }
}
