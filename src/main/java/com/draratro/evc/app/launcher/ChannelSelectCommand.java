/*
 * Carries one channel number for command code 73 as a single byte. Wire codes 1–6 map to channels
 * 1–6 and 17–22 to 7–12. parse turns 0 and any unknown byte into 13. serialize writes 13 and any
 * other untranslated value as -1, which ByteArrayOutputStream stores as 0xFF. A parsed 0 therefore
 * goes back out as 0xFF, while a channel of 0 set through setChannel is written as 0.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ChannelSelectCommand extends CommandPacket {
    /**
     * 13 is the no-channel value; it lies outside the 0–12 range serialize translates.
     */
    int channel = 13;
    public ChannelSelectCommand() {
        super();
        this.command = 73;
    }

    public void setChannel(int channel){
        this.channel = channel;
    }

    /*
     * 操作
     */

    // コマンドの読み込み
    @Override
    public void parse(byte[] bytes) {
        // bytes[5] is compared as a signed byte, so wire codes of 0x80 and above are negative and
        // take the default branch.
        switch (bytes[5]) {
        case 1:
            setChannel(1);
            break;

        case 2:
            setChannel(2);
            break;
                      
        case 3:
            setChannel(3);
            break; 
              
        case 4:
            setChannel(4);
            break;
            
        case 5:
            setChannel(5);
            break;
            
        case 6:
            setChannel(6);
            break;
            
        case 17:
            setChannel(7);
            break;
            
        case 18:
            setChannel(8);
            break;
            
        case 19:
            setChannel(9);
            break;
            
        case 20:
            setChannel(10);
            break;
            
        case 21:
            setChannel(11);
            break;
            
        case 22:
            setChannel(12);
            break;

        case 0:
            setChannel(13);
            break;

        default:
            setChannel(13);
            break;
        }

    }

    //コマンドの作成
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encodeCommand(this.command));
        switch (channel) {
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
                out.write(17);
                break;
            case 8:
                out.write(18);
                break;
            case 9:
                out.write(19);
                break;
            case 10:
                out.write(20);
                break;
            case 11:
                out.write(21);
                break;
            case 12:
                out.write(22);
                break;
            case 0:
                out.write(0);
                break;
            default:
                // write(int) keeps only the low 8 bits, so -1 reaches the stream as 0xFF.
                out.write(-1);
                break;
        } 
        return out;
    }
}
