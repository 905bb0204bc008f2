/*
 * Keeps a two-valued state for command code 46 as one data byte. parse maps 0x01 to state 0, 0x02
 * to 1, and anything else to 0x7F. serialize writes the command code and the matching byte, so
 * parsed values round-trip.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ModeSwitchCommand extends CommandPacket {

    private final byte onValue = 0x01;

    private final byte offValue = 0x02;

    private final byte defaultValue = 0x7F;

    private final int dataIndex = 5;

    /**
     * 0x7F is the unset value that both parse and serialize use for anything other than 0 or 1.
     */
    private int state = 0x7F;

    public ModeSwitchCommand(){
        super();
        this.command = 46;
    }

    /* 状態のゲッター */
    public int getState(){
         return this.state;
    }

    /*
     * 操作
     */

    /* コマンドの読み込み */
    @Override
    public void parse(byte[] bytes) {
    	
        /* 有効な値であるONまたはOFFかをまず確認する */
        switch (toUnsigned(bytes[this.dataIndex])) {
            // bytes must hold at least six elements, since the value is read at index 5.
            case onValue:
                this.state = 0;
                break;
            case offValue:
                this.state = 1;
                break;
            default:
                this.state = 0x7F;
                break;
        }
    }

    /* コマンドの作成 */
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ba.write(encodeCommand(this.command));

        switch (this.state) {
            case 0:
                ba.write(onValue);
                break;
            case 1:
                ba.write(offValue);
                break;
            default:
                ba.write(defaultValue);
                break;
        }
        return ba;
    }
}
