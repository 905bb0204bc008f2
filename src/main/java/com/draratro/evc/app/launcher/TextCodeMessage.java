/*
 * Packet with command 53 carrying a code and up to 128 bytes of text. parse reads a code byte at
 * index 5 and a length-prefixed text from index 6. serialize writes the code through its own
 * table, then the length and the text.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class TextCodeMessage
    extends CommandPacket
{
    private int code;
    private String text = null;

    @Override
    public void parse(byte[] data)
    {
        // Any incoming 1 to 5 gives code 4 and every other byte gives 5, so parse keeps only
        // whether the byte was in that range.
        switch (toUnsigned(data[5]))
        {
            case 1:
                this.code = 4;
                break;
            case 2:
                this.code = 4;
                break;
            case 3:
                this.code = 4;
                break;
            case 4:
                this.code = 4;
                break;
            case 5:
                this.code = 4;
                break;
            default:
                this.code = 5;
        }

        int len = Math.min(data[6] & 0xFF, data.length - 7);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(data, 7, len);
        this.text = b.toString();
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));
        // Codes 0 to 4 are written as 1 to 5, code 5 as 0 and any other code as 127; a code parsed
        // as 4 therefore goes out as 5.
        switch (this.code)
        {
            case 0:
                b.write(1);
                break;
            case 1:
                b.write(2);
                break;
            case 2:
                b.write(3);
                break;
            case 3:
                b.write(4);
                break;
            case 4:
                b.write(5);
                break;
            case 5:
                b.write(0);
                break;
            default:
                b.write(127);
        }
        // text starts null, so setText or parse has to run before serialize, or getBytes throws
        // NullPointerException.
        byte[] bytesToSend = this.text.getBytes();
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        for (byte c : bytesToSend)
        {
            data.write(c);
        }

        // Text is measured in encoded bytes and truncated to its first 128, in which case the
        // length byte is 128.
        if (data.size() > 128)
        {
            b.write(128);
            b.write(data.toByteArray(), 0, 128);
        }
        else
        {
            b.write(data.size());
            b.write(data.toByteArray(), 0, data.size());
        }

        return b;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public TextCodeMessage()
    {
        this.command = 53;
    }
}
