/*
 * Packet with command 52 and no payload: parse ignores its input, and serialize emits only the
 * encoded command.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class PingMessage
    extends CommandPacket
{
    @Override
    public void parse(byte[] data)
    {
        /* no op - no data */
    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encodeCommand(this.command));

        return b;
    }

    public PingMessage()
    {
        this.command = 52;
    }
}
