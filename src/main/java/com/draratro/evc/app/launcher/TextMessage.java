/*
 * Text packet with command 47 carrying a three-way state and up to 160 bytes of text, laid out as
 * encoded command, state byte, length byte, then text. parse reads that layout from index 5 and
 * fills state and text for getState and getText; serialize writes the same layout back.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class TextMessage
    extends CommandPacket
{
    private final byte valueOne = 1;
    private final byte valueTwo = 2;
    private final byte valueThree = 3;
    private final byte valueNone = 127;
    private final int indexA = 5;
    private final int indexB = 6;
    private final int indexC = 7;
    private final int limit = 160;
    private String text = null;

    private int state = 127;
    public int getState()
    {
        return this.state;
    }

    @Override
    public void parse(byte[] data)
    {
        // Wire bytes 1, 2 and 3 become states 0, 1 and 2; anything else becomes 127, which
        // serialize writes back as 127.
        switch (toUnsigned(data[this.indexA]))
        {
            case valueOne:
                this.state = 0;
                break;
            case valueTwo:
                this.state = 1;
                break;
            case valueThree:
                this.state = 2;
                break;
            default:
                this.state = 127;
        }
        // The length comes from byte 6 and is capped by the bytes after index 7; the text is
        // decoded in the platform default charset.
        int len = Math.min(toUnsigned(data[this.indexB]), data.length - this.indexC);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(data, this.indexC, len);
        this.text = b.toString();
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));
        switch (this.state)
        {
            case 0:
                b.write(this.valueOne);
                break;
            case 1:
                b.write(this.valueTwo);
                break;
            case 2:
                b.write(this.valueThree);
                break;
            default:
                b.write(this.valueNone);
        }
        byte[] bytesToSend = this.text.getBytes();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte c : bytesToSend)
        {
            data.write(c);
        }
        // The limit counts encoded bytes, so a 170-byte text sends length 160 and only its first
        // 160 bytes.
        if (data.size() > this.limit)
        {
            b.write(this.limit);
            b.write(data.toByteArray(), 0, this.limit);
        }
        else
        {
            b.write(data.size());
            b.write(data.toByteArray(), 0, data.size());
        }

        return b;
    }

    public String getText()
    {
        return this.text;
    }

    public TextMessage()
    {
        this.text = "";
        this.state = this.valueNone;
        this.command = 47;
    }
}
