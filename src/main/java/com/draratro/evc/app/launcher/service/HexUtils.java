/*
 * Formats bytes as two-digit uppercase hex text, either one byte at a time or a whole array joined
 * with a separator.
 */
package com.draratro.evc.app.launcher.service;

public class HexUtils
{
    public static String toHexString(byte b) { 
        return new String() + toHexDigits((int)b);
    }

    /**
     * Uses only the low 8 bits, so a negative byte such as -1 still gives FF.
     */
    public static String toHexDigits(int b) {
        char[] buf = { 
            Character.forDigit((b >> 4) & 0x0f, 16),
            Character.forDigit(b & 0x0f, 16)
        };
        return (new String(buf)).toUpperCase(); 
    }

    /**
     * The separator follows every byte, including the last: {0x01, 0xAB} with " " gives "01 AB ".
     */
    public static String joinHex(byte[] dat, String sep) {
        String s = new String();
        for (byte b : dat)
        {
            s += toHexDigits((int)b) + sep;
        }
        return s;
    }

    /**
     * Skips the first from bytes; a from value at or past the array length yields an empty string.
     */
    public static String joinHexFrom(byte[] dat, String sep, int from) {
        String s = new String();
        int i = 0;
        for (byte b : dat) {
            if (i++ >= from)
                s += toHexDigits((int)b) + sep;
        }
        return s;
    }

};
