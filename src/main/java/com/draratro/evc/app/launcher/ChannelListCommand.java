/*
 * Decodes and encodes a counted list of channels for command code 75. parse reads a count at index
 * 5 and one byte per channel from index 6, keeping wire codes 0 and 1–6 and turning 17–22 into
 * 7–12. serialize writes the command code, the count and each channel translated back, so channels
 * 0–12 round-trip. parse keeps channels and channelCount the same size, which serialize relies on
 * when it writes the count before looping over the array.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ChannelListCommand extends CommandPacket {
    private int channels[] = {};
    private int channelCount = 0;
    public ChannelListCommand() {
        super();
        this.command = 75;
    }

    /**
     * get count of channel
     * @return channel count
     */
    public int getChannelCount() {
        return channelCount;
    }

    /*
     * 操作
     */

    // コマンドの読み込み
    @Override
    public void parse(byte[] arr) {
        int bytelen;

        // The count is capped at the bytes actually present after index 5. With arr.length 9 and
        // arr[5] = 5 it is min(5, 3) = 3, so the loop never reads past the end. An array shorter
        // than six elements still throws at arr[5].
        channelCount = Math.min(toUnsigned(arr[5]), Math.max(0, arr.length - 6));
        channels = new int[channelCount] ;
        for (int i = 0; i < channelCount; i++) {
            // Channel i sits at index 6 + i, right after the count byte.
            bytelen=i+ 4+2;
            switch(arr[bytelen]) { 
                case 1:
                    channels[i] = 1;
                    break;
                case 2:
                    channels[i] = 2;
                    break;
                case 3:
                    channels[i] = 3;
                    break;
                case 4:
                    channels[i] = 4;
                    break;
                case 5:
                    channels[i] = 5;
                    break;
                case 6:
                    channels[i] = 6;
                    break;
                case 17:
                    channels[i] = 7;
                    break;
                case 18:
                    channels[i] = 8;
                    break;
                case 19:
                    channels[i] = 9;
                    break;
                case 20:
                    channels[i] = 10;
                    break;
                case 21:
                    channels[i] = 11;
                    break;
                case 22:
                    channels[i] = 12;
                    break;
                case 0:
                    channels[i] = 0;
                    break;
                // An unknown code, including any byte of 0x80 or above (negative here), leaves
                // channels[i] at the array default of 0, so it serializes as 0.
                default:
                    break;
            }
        }
    }

    //コマンドの作成
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encodeCommand(this.command));
        out.write(channelCount);
        for (int channel : this.channels) {
            switch (toSignedByte(channel)) {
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
                // Values outside 0–12 are written as 127. When parse reads 127 back, it stores 0.
                default:
                    out.write(127);
                    break;
            } 
        }
        return out;
    }
    
    /**
     * get channels 
     * @return channels
     */
    public int[] getChannels() {
        // Returns the field itself, so changes the caller makes to the array show up in the next
        // serialize.
        return channels;
    }
}
