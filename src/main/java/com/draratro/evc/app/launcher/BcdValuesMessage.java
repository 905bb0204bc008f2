/*
 * Decodes two packed binary-coded decimal numbers from an inbound packet with command 40; parse
 * fills firstValue from bytes 5 and 6 and secondValue from byte 7.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class BcdValuesMessage
        extends CommandPacket
{
    int firstValue = 0;
    int secondValue = 0;

    @Override
    public void parse(byte[] data) {
        firstValue = -1;
        secondValue = -1;

        //first value is three BCD digits: hundreds in data[5], tens and ones in data[6]
        byte a = data[5];
        byte b = data[6];
        // Any nibble that is 0 or above 9 counts as zero, so bytes 0x01, 0x23 give hundreds 1,
        // tens 2, ones 3 and firstValue 123, while 0x0A, 0x2F give 20.
        int A = (int)(b & 0x0f);
        int B = (int)((b >> 4) & 0x0f);
        int C = (int)(a & 0x0f);

        if(A <= 0 || A >= 10)
        {
            A = 0;
        }

        if(B > 0 && B < 10)
        {
            A = (10 * B) + A;
        }

        if(C > 0 && C < 10)
        {
            firstValue = (100 * C) + A;
        }
        else
        {
            firstValue = A;
        }

        //second value is two BCD digits in data[7]
        a = data[7];
        // The same digit rule applies to one byte here, so 0x45 yields 45 and 0xF7 yields 7.
        A = (int)(a & 0x0f);
        B = (int)((a >> 4) & 0x0f);

        if(A <= 0 || A >= 10)
        {
            A = 0;
        }

        if(B > 0 && B < 10)
        {
            A = (10 * B) + A;
        }

        this.secondValue = A;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        return null;
    }

    BcdValuesMessage() {
        command = 40;
        firstValue = 0;
        secondValue = 0;
    }
}
