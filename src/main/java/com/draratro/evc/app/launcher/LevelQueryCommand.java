/*
 * Carries one byte value for command code 13. parse reads it unsigned from index 5, and serialize
 * writes it after the command code through toSignedByte.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class LevelQueryCommand extends CommandPacket {
    private int value = 0;
    public LevelQueryCommand() {
        super();
        this.command = 13;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /*
     * 操作
     */

    // コマンドの読み込み
    @Override
    public void parse(byte[] bytes) {
        this.value = toUnsigned(bytes[5]);
    }

    @Override
    //コマンドの作成
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ba.write(encodeCommand(this.command));
        ba.write(toSignedByte(this.value));
        return ba;
    }
}
