/*
 * Carries two small codes under command 37. parse reads a first code from 0 to 9 at byte 5 and a
 * second code of 0 or 1 at byte 6, and serialize writes them back after the encoded command.
 * Out-of-range values are held as 127 but written as 0xFF, so the constructor's defaults of 127
 * serialize as two 0xFF bytes.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class PairCodeMessage
    extends CommandPacket
{
    private int firstCode;
    private int secondCode;

    @Override
    public void parse(byte[] data)
    {
        // data[5] is signed, so bytes of 0x80 and above are negative and land in the default, like
        // any value over 9.
        switch (data[5])
        {
            case 0:
                this.firstCode = 0;
                break;
            case 1:
                this.firstCode = 1;
                break;
            case 2:
                this.firstCode = 2;
                break;
            case 3:
                this.firstCode = 3;
                break;
            case 4:
                this.firstCode = 4;
                break;
            case 5:
                this.firstCode = 5;
                break;
            case 6:
                this.firstCode = 6;
                break;
            case 7:
                this.firstCode = 7;
                break;
            case 8:
                this.firstCode = 8;
                break;
            case 9:
                this.firstCode = 9;
                break;
            default:
                this.firstCode = 127;
        }
        switch (data[6])
        {
            case 0:
                this.secondCode = 0;
                break;
            case 1:
                this.secondCode = 1;
                break;
            default:
                this.secondCode = 127;
        }
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));
        // Codes 0 to 9 are written as their own value; 127 or any other int goes out as 255, a
        // single 0xFF byte, because write keeps only the low 8 bits.
        switch (firstCode)
        {
            case 0:
                b.write(0);
                break;
            case 1:
                b.write(1);
                break;
            case 2:
                b.write(2);
                break;
            case 3:
                b.write(3);
                break;
            case 4:
                b.write(4);
                break;
            case 5:
                b.write(5);
                break;
            case 6:
                b.write(6);
                break;
            case 7:
                b.write(7);
                break;
            case 8:
                b.write(8);
                break;
            case 9:
                b.write(9);
                break;
            default:
                b.write(255);
        }
        // The second code allows only 0 and 1; anything else, including the default 127, becomes
        // 0xFF.
        switch (secondCode)
        {
            case 0:
                b.write(0);
                break;
            case 1:
                b.write(1);
                break;
            default:
                b.write(255);
        }

        return b;
    }

    public PairCodeMessage()
    {
        this.command = 37;
        this.firstCode = 127;
        this.secondCode = 127;
    }
}
