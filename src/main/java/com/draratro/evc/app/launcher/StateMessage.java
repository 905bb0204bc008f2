/*
 * Three-state packet with command 48: wire bytes 1, 2 and 3 at index 5 map to states 0, 1 and 2,
 * and anything else maps to 127. serialize applies the reverse map, so a parsed byte 2 becomes
 * state 1 and is written back as 2, and an unknown state is written as 127.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class StateMessage
    extends CommandPacket
{
    private final byte valueOne = 1;
    private final byte valueTwo = 2;
    private final byte valueThree = 3;
    private final byte valueNone = 127;
    /**
     * Used as the index of the state byte in parse, which is 5.
     */
    private final int valueFive = 5;

    /**
     * Starts at 127, so calling serialize before any parse writes 127.
     */
    private int state = 127;
    public int getState()
    {
        return this.state;
    }

    @Override
    public void parse(byte[] data)
    {
        switch (toUnsigned(data[valueFive]))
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
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));
        switch (this.state)
        {
            case 0:
                b.write(valueOne);
                break;
            case 1:
                b.write(valueTwo);
                break;
            case 2:
                b.write(valueThree);
                break;
            default:
                b.write(valueNone);
        }

        return b;
    }

    public StateMessage()
    {
        this.command = 48;
    }
}
