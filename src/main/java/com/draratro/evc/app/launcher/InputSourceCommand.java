/*
 * Stores an input-source code for command code 43 and reads or writes it as one byte. Only the ten
 * listed codes are kept. Anything else becomes -1, which serialize writes as the byte 0xFF.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class InputSourceCommand extends CommandPacket {
    /**
     * -1 marks an unknown or unset source.
     */
    int inputSource = -1;
    public InputSourceCommand() {
        super();
        this.command = 43;
    }

    public void setInputSource(int src){
        this.inputSource = src;
    }

    /*
     * 操作
     */

    // コマンドの読み込み
    @Override
    public void parse(byte[] bytes) {
        // The byte stays signed, so wire bytes 0xA1 and 0xA2 appear as -95 and -94 and are matched
        // that way. serialize writes them back as the same bytes, because write(int) keeps the low
        // 8 bits.
        int value = bytes[5];
        switch (value) {
        case -95:
        case -94:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 16:
            this.inputSource = (int)value;
            break;

        default:
            this.inputSource = -1;
        }

    }

    //コマンドの作成
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encodeCommand(this.command));
        switch (inputSource) {
            case -95:
                out.write(-95);
                break;
            case -94:
                out.write(-94);
                break;
            case 1:
                out.write(1);
                break;
            case 2:
                out.write(2);
                break;
            case 3:
                out.write(3);
                break;
            case 4:
                out.write(4);
                break;
            case 5:
                out.write(5);
                break;
            case 6:
                out.write(6);
                break;
            case 7:
                out.write(7);
                break;
            case 16:
                out.write(16);
                break;

            default:
                out.write(-1);
                break;
        } 
        return out;
    }
}
