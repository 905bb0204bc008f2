/*
 * Command code 74 with no payload: serialize writes only the encoded command code, and parse
 * ignores the bytes it is given.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class PingCommand extends CommandPacket {
    public PingCommand() {
        super();
        this.command = 74;
    }

    /*
     * 操作
     */

    // コマンドの読み込み
    @Override
    public void parse(byte[] arr) {
    }

    //コマンドの作成
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encodeCommand(this.command));
        return out;
    }
}
