/*
 * On/off packet with command 57: parse maps byte 5 to state 0 or 1, and anything else to -1.
 * serialize writes 0 or 1 unchanged and any other state as 0xFF.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ToggleMessage
    extends CommandPacket
{
    private int state = -1;

    @Override
    public void parse(byte[] data)
    {
        switch (data[5])
        {
            case 0:
                this.state = 0;
                break;
            case 1:
                this.state = 1;
                break;
            default:
                this.state = -1;
        }
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));
        switch (this.state)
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

    /**
     * Any int is accepted; values other than 0 and 1, such as 2, serialize as 0xFF.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    public ToggleMessage()
    {
        this.command = 57;
    }
}
