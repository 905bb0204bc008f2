/*
 * Text packet with command 49 holding a flag and up to 160 bytes of text. After the encoded
 * command come the flag byte, a length byte and the text bytes. parse reads the same layout
 * starting at index 5, while setState and setText prepare an outbound message.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ShortTextMessage
    extends CommandPacket
{
    private final byte valueOne = 1;
    private final byte valueNone = 127;
    private final int indexA = 5;
    private final int indexB = 6;
    private final int indexC = 7;
    private final int limit = 160;
    private String text = null;

    private int state = 127;
    public void setState(int state)
    {
        this.state = state;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public void parse(byte[] data)
    {
        // Only an incoming 1 sets state 0; every other value, including 2, gives 127.
        switch (toUnsigned(data[indexA]))
        {
            case valueOne:
                this.state = 0;
                break;
            default:
                this.state = 127;
        }
        // The length is byte 6, capped by what remains after index 7, so a 12-byte array claiming
        // 20 gives 5 text bytes; toString decodes them in the platform default charset.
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
        // State 0 goes out as 1, and every other state goes out as 127.
        switch (this.state)
        {
            case 0:
                b.write(this.valueOne);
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
        // The limit counts encoded bytes, not characters: text longer than 160 bytes is cut to its
        // first 160 bytes, and the length byte then says 160.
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

    public ShortTextMessage()
    {
        this.text = "";
        this.state = this.valueNone;
        this.command = 49;
    }
}
