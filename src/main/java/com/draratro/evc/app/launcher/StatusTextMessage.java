/*
 * Packet with command 38 holding two statuses and a text of up to 128 bytes. After the encoded
 * command come the first status, the second status, a length byte and the text; parse reads the
 * same layout starting at byte 5. Each status is 0, 1, 2 or a catch-all, which is held as 127 and
 * written as 0xFF.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class StatusTextMessage
    extends CommandPacket
{
    private int firstStatus;
    private int secondStatus;
    private String text = null;

    @Override
    public void parse(byte[] data)
    {
        // The switch is on the signed byte, so values of 0x80 and above count as out of range.
        switch (data[5])
        {
            case 0:
                this.firstStatus = 0;
                break;
            case 1:
                this.firstStatus = 1;
                break;
            case 2:
                this.firstStatus = 2;
                break;
            default:
                this.firstStatus = 127;
        }
        switch (data[6])
        {
            case 0:
                this.secondStatus = 0;
                break;
            case 1:
                this.secondStatus = 1;
                break;
            case 2:
                this.secondStatus = 2;
                break;
            default:
                this.secondStatus = 127;
        }
        // & 0xFF reads the length as 0 to 255, which is then capped by the bytes after index 8; a
        // 10-byte array claiming 40 yields 2 bytes, decoded in the default charset.
        int len = Math.min(data[7] & 0xFF, data.length - 8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(data, 8, len);
        this.text = b.toString();
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));
        switch (firstStatus)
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
            default:
                b.write(255);
        }
        switch (secondStatus)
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
            default:
                b.write(255);
        }
        byte[] bytesToSend = text.getBytes();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte c : bytesToSend)
        {
            data.write(c);
        }
        // Text over 128 bytes is cut down, so a 200-byte text sends length 128 followed by its
        // first 128 bytes.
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

    /**
     * With these defaults, a fresh message serializes as 0xFF, 0xFF, then a length of 0.
     */
    public StatusTextMessage()
    {
        this.command = 38;
        this.text = "";
        this.firstStatus = 127;
        this.secondStatus = 127;
    }
}
