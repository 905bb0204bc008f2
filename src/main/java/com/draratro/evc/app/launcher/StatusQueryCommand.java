/*
 * Reads one byte at index 5 as an unsigned value for command code 19 and writes it back after the
 * command code through toSignedByte; getValue exposes it.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class StatusQueryCommand extends CommandPacket {
    private int value = 0;
    public StatusQueryCommand() {
        super();
        this.command = 19;
    }

    public int getValue() {
        return value;
    }

    /*
     * 操作
     */

    // コマンドの読み込み
    @Override
    public void parse(byte[] bytes) {
        this.value = toUnsigned(bytes[5]);
    }

    //コマンドの作成
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ba.write(encodeCommand(this.command));
        ba.write(toSignedByte(this.value));
        return ba;
    }
}
