/*
 * Converts a level for command code 50 to and from one data byte. parse maps byte 0x01 to level 0,
 * 0x02 to 1, and anything else to 0x7F. serialize reverses this, writing 0x7F for any level other
 * than 0 or 1.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ModeLevelCommand extends CommandPacket {

    private final byte onValue = 0x01;

    private final byte offValue = 0x02;

    private final byte defaultValue = 0x7F;

    private final int dataIndex = 5;

    /**
     * 0x7F is the unset value; only 0 and 1 are mapped to onValue and offValue.
     */
    private int state = 0x7F;

    public ModeLevelCommand(){
        super();
        this.command = 50;
    }

    /**
     * Any int is accepted, but only 0 and 1 keep their meaning in serialize; every other level
     * goes out as 0x7F.
     */
    public void setLevel(int level){
        this.state = level;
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
