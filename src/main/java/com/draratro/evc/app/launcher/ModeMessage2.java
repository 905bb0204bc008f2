/*
 * Decodes inbound packets with command 59, where byte 5 selects one of four result shapes that are
 * each read from byte 6 onward. parse builds the matching inner result and stores it in result.
 * Callers read it through getResult and cast it to the shape they expect. A selector other than 0
 * to 3 creates nothing, so result keeps whatever an earlier parse left, or null if none ran.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ModeMessage2
    extends CommandPacket
{
    public abstract class ModeResultBase {
        abstract ByteArrayOutputStream serialize();
    }

    private ModeResultBase result = null;
    public ModeResultBase getResult()
    {
        return this.result;
    }

    public class ThreeValueResult extends ModeResultBase {

        private final int index1 = 6;
        private final int index2 = 7;
        private final int index3 = 8;

        private int first = 0;
        private int second = 0;
        private int third = 0;

        public ThreeValueResult(byte[] data) {
            // Reads the three bytes at 6, 7 and 8; a packet shorter than 9 bytes throws
            // ArrayIndexOutOfBoundsException here.
            this.first = toUnsigned(data[index1]);
            this.second = toUnsigned(data[index2]);
            this.third = toUnsigned(data[index3]);
        }

        @Override
        public ByteArrayOutputStream serialize() {
            return null;
        }

        public int getFirst() {
            return this.first;
        }

        public int getSecond() {
            return this.second;
        }

        public int getThird() {
            return this.third;
        }
    }

    public class SixValueResult extends ModeResultBase {

        private final int index1 = 6;
        private final int index2 = 7;
        private final int index3 = 8;
        private final int index4 = 9;
        private final int index5 = 10;
        private final int index6 = 11;

        private int mode = 6;
        private int secondValue = 0;
        private int firstValue = 0;
        private int fourthValue = 0;
        private int thirdValue = 0;
        private int level = 3;

        public SixValueResult(byte[] data) {
            int c = (int) toUnsigned(data[index1]);
            // Byte 6 is remapped: 1 becomes mode 2 and 2 becomes mode 1, while 0 and 3 to 5 keep
            // their value, and anything else becomes 6.
            switch(c)
            {
                case 0:
                    mode = 0;
                    break;
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 3;
                    break;
                case 4:
                    mode = 4;
                    break;
                case 5:
                    mode = 5;
                    break;
                default:
                    mode = 6;
            }

            // The four plain values come from bytes 7 to 10, in the order first, second, third,
            // fourth, which differs from the order of the field declarations.
            firstValue = (int) toUnsigned(data[index2]);
            secondValue= (int) toUnsigned(data[index3]);
            thirdValue = (int) toUnsigned(data[index4]);
            fourthValue = (int) toUnsigned(data[index5]);

            c = (int) toUnsigned(data[index6]);
            // Byte 11 gives level 0 to 2 unchanged; any other value, for example 9, becomes 3.
            switch(c)
            {
                case 0:
                    level = 0;
                    break;
                case 1:
                    level = 1;
                    break;
                case 2:
                    level = 2;
                    break;
                default:
                    level = 3;
            }
        }

        @Override
        public ByteArrayOutputStream serialize() {
            return null;
        }

        public int getMode() {
            return this.mode;
        }
        public int getSecondValue() {
            return this.secondValue;
        }
        public int getFirstValue() {
            return this.firstValue;
        }
        public int getFourthValue() {
            return this.fourthValue;
        }
        public int getThirdValue() {
            return this.thirdValue;
        }
        public int getLevel() {
            return this.level;
        }
    }

    public class ListResult extends ModeResultBase {

        private final int index1 = 6;
        private final int index2 = 7;
        private final int index3 = 8;

        private int kind = 0;

        /**
         * Wraps one item byte from the list payload.
         */
        public class ListItem {
            int value = 0;
            ListItem(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        private ArrayList<ListItem> items = new ArrayList<>();

        public ListResult(byte[] data) {

            // Byte 7 is the item count, capped by the bytes that remain from index 8, so a 10-byte
            // packet claiming 5 items yields only 2 items, taken from bytes 8 and 9.
            int count = Math.min((int) toUnsigned(data[index2]), data.length - index3);

            kind = toUnsigned(data[index1]);

            for(int i = 0; i < count; i++) {
                items.add(new ListItem((int) toUnsigned(data[i + index3])));
            }
        }

        @Override
        public ByteArrayOutputStream serialize() {
            return null;
        }

        public int getKind() {
            return kind;
        }

        /**
         * Returns the field itself, so changes a caller makes to the list show up in later calls.
         */
        public ArrayList<ListItem> getItems() {
            return items;
        }
    }

    public class PairResult
            extends ModeResultBase
    {

        private final int index1 = 6;
        private final int index2 = 7;
        private int first = 0;
        private int second = 0;

        public PairResult(byte[] data)
        {
            // The pair comes from bytes 6 and 7.
            first = toUnsigned(data[index1]);
            second = toUnsigned(data[index2]);
        }

        @Override
        public ByteArrayOutputStream serialize()
        {
            return null;
        }

        public int getFirst()
        {
            return this.first;
        }

        public int getSecond()
        {
            return this.second;
        }
    }

    /**
     * These are final fields with constant initializers, which makes them constant expressions and
     * lets parse use them as case labels; without final the switch would not compile.
     */
    private final byte typeZero = 0;
    private final byte typeOne = 1;
    private final byte typeTwo = 2;
    private final byte typeThree = 3;

    @Override
    public void parse(byte[] data)
    {
        // data[5] is a signed byte, so values from 0x80 upward are negative and match no case.
        switch (data[5])
        {
            case typeZero:
                result = new PairResult(data);
                break;
            case typeOne:
                result = new ListResult(data);
                break;
            case typeTwo:
                result = new SixValueResult(data);
                break;
            case typeThree:
                result = new ThreeValueResult(data);
                break;
        }
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = null;
        try
        {
            b = result.serialize();
        }
        catch (NullPointerException e)
        {
            // ignore
        }
        return b;
    }

    public ModeMessage2()
    {
        this.command = 59;
    }
}
