/*
 * Holds clock settings for command code 71 and converts them to and from bytes 5 to 9 of a packet.
 * The settings are a mode, an offset, a four-digit frequency and a volume. parse reads the mode
 * byte, the offset, two bytes of packed decimal digits and the volume. serialize writes the
 * command code and then the same fields in the same order, rebuilding the digits with toBcd.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * クロック情報
 */
public class ClockCommand extends CommandPacket {
    /**
     * モード
     */
    private int mode;

    /**
     * 補正値
     */
    private int offset;

    /**
     * 周波数
     */
    private int frequency;

    /**
     * ボリューム
     */
    private int volume;
    
    /**
     * Mode starts at 4, a value parse never produces; frequency starts at 1000, and offset and
     * volume at 0.
     */
    public ClockCommand() {
	    setMode(4);
	    setOffset(0);
	    setFrequency(1000);
	    setVolume(0);
	    
	    this.command = 71;
    }
    
    /**
     * モードのゲッター
     * @return モード
     */
    public int getMode() {
        return mode;
    }

    /**
     * モードのセッター
     * @param mode モード
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * バイト列からパースするメソッド
     */
    @Override
    public void parse(byte[] bytes) {
	    // Only modes 0–3 are kept; any other byte, 4 included, resets the mode to 0. bytes needs
	    // at least ten elements because parse reads up to index 9.
	    switch(bytes[5]) {
	    case 0:
	        setMode(0);
	        break;
	        
	    case 1:
	        setMode(1);
	        break;
	        
	    case 2:
	        setMode(2);
	        break;
	        
	    case 3:
	        setMode(3);
	        break;
	        
	    default:
	        setMode(0);
	        break;
	    }
	    
	    // Masking with 0xff reads the offset as 0–255 instead of a negative byte.
	    setOffset((int)bytes[6] & 0xff);

	    // Each byte holds two decimal digits, high nibble first: bytes[7] gives thousands and
	    // hundreds, bytes[8] tens and ones. Shifting the sign-extended byte and then masking with
	    // 0xf still yields the correct nibble.
	    int low = (int)(bytes[8] & 0xf);
	    int middle = (int)(bytes[8] >> 4 & 0xf);
	    int high = (int)(bytes[7] & 0xf);
	    int top = (int)(bytes[7] >> 4 & 0xf);

	    // 1桁目
	    if (low <= 0x00 
	       || low >= 0x0A) {
	        // Any nibble outside 1–9 counts as zero, in every position. For bytes[7] = 0x12 and
	        // bytes[8] = 0x34 the sum is 4 + 30 + 200 + 1000 = 1234. For bytes[7] = 0x1A the A
	        // nibble is dropped, giving 1000 plus the lower digits.
	        low = 0; 
	    }
	    
	    // 2桁目
	    if (middle > 0x00 
	       && middle < 0x0A) {
            low = low + (middle * 10); 
        }
	    
	    // 3桁目
	    if (high > 0x00 
	       && high < 0x0A) { 
	        low = low + (high * 100);
	    }
	    
	    // 4桁目
	    if (top > 0x00 
	       && top < 0x0A) { 
            low = low + (top * 1000);
        }
	    
	    setFrequency(low); // 周波数
	    
	    setVolume(((int)bytes[9] & 0xff));
    }
    
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encodeCommand(this.command));

        switch (this.mode) {
            case 0:
                out.write(0);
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
                
            // Modes outside 0–3, such as the default 4, are written as they are, keeping the low 8
            // bits.
            default:
                out.write(this.mode);
                break;
        }

        out.write((byte)(this.offset & 0xff)); // 補正値
        // Written as four decimal digits, one per nibble, as parse reads them. A frequency of
        // 1000 gives 0x10 then 0x00.
        out.write(toBcd(this.frequency / 100)); // 上位
        out.write(toBcd(this.frequency % 100)); // 下位
        out.write((byte)(this.volume & 0xff)); // ボリューム
        
        return out;
    }
    
    /**
     * 補正値のセッター
     * @param offset 補正値
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
    
    /**
     * 補正値のゲッター
     * @return 補正値
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 周波数のゲッター
     * @return 周波数(0～9999)
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * 周波数のセッター
     * @param frequency 周波数(0～9999)
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * ボリュームのゲッター
     * @return ボリューム
     */
    public int getVolume() {
        return volume;
    }

    /**
     * ボリュームのセッター
     * @param volume ボリューム
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }
}
