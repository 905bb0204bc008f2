/*
 * Status packet with command 58 carrying one byte, where 0 to 3 are statuses and anything else
 * folds into a catch-all. parse maps byte 5 to status 0 to 3, or to 4 otherwise. serialize writes
 * 0 to 3 unchanged and any other status as 127, so a parsed 4 goes out as 127.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class SingleStatusMessage
    extends CommandPacket
{
    private int status = 4;

    @Override
    public void parse(byte[] data)
    {
        switch (data[5])
        {
            case 0:
                this.status = 0;
                break;
            case 1:
                this.status = 1;
                break;
            case 2:
                this.status = 2;
                break;
            case 3:
                this.status = 3;
                break;
            default:
                this.status = 4;
        }
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));
        switch (this.status)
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
            default:
                b.write(127);
        }

        return b;
    }

    /**
     * The value is stored unchecked; new SingleStatusMessage(7) serializes its status byte as 127.
     */
    public SingleStatusMessage(int status)
    {
        this.status = status;
        this.command = 58;
    }

    public SingleStatusMessage()
    {
        this.command = 58;
    }
}
