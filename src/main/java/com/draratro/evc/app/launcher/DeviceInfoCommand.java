/*
 * Holds a mode, a level and a text string for command code 72. parse reads the mode at index 5,
 * the level at 6, and a length byte at 7 followed by the text. serialize writes the command code,
 * mode and level, then a length byte and up to 128 text bytes. parse turns unknown modes into 5
 * and unknown levels into 3, and serialize writes anything outside the known values as 0xff.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class DeviceInfoCommand extends CommandPacket {
    private int mode;
    private int level;
    private String text = null;

    public DeviceInfoCommand(){
        super();
        this.command = 72;
        // Text starts empty so serialize can call getBytes before any parse. Passing null to
        // setText would make serialize throw NullPointerException.
        this.text = new String("");
        this.setMode(5);
        this.setLevel(3);
    }

    /* テキストのゲッター */
    public String getText(){
         return this.text;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setText(String text){
        this.text = text;
    }

    /*
     * 操作
     */

    // コマンドの読み込み
    @Override
    public void parse(byte[] bytes) {
        // Modeのチェック
        switch (bytes[5]) {
        // bytes needs at least eight elements; bytes[5] and bytes[6] are compared as signed
        // values.
        case 0:
            this.mode = 0;
            break;
        case 1:
            this.mode = 1;
            break;
        case 2:
            this.mode = 2;
            break;
        case 3:
            this.mode = 3;
            break;
        case 4:
            this.mode = 4;
            break;
        default:
            this.mode = 5;
            break;
        }

        // Levelのチェック
        switch (bytes[6]) {
        case 0:
            this.level = 0;
            break;
        case 1:
            this.level = 1;
            break;
        case 2:
            this.level = 2;
            break;
        default:
            this.level = 3;
            break;
        }

        // The length byte is read unsigned and capped at the bytes after index 7. With
        // bytes.length 12 and bytes[7] = 10, only 4 bytes are taken.
        int length = Math.min((int)bytes[7] & 0xff, Math.max(0, bytes.length - 8));
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ba.write(bytes, 8, length);
        // toString decodes with the platform default charset, the same one getBytes uses in
        // serialize.
        this.text = ba.toString();
    }

    //コマンドの作成
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ba.write(encodeCommand(this.command));

        // Modeの書き込み
       switch (this.mode) {
            case 0:
                ba.write(0);
                break;
            case 1:
                ba.write(1);
                break;
            case 2:
                ba.write(2);
                break;
            case 3:
                ba.write(3);
                break;
            case 4:
                ba.write(4);
                break;
            default:
                ba.write(0xff);
                break;
        }

        // Levelの書き込み
       switch (this.level) {
           case 0:
               ba.write(0);
               break;
           case 1:
               ba.write(1);
               break;
           case 2:
               ba.write(2);
               break;
           default:
               ba.write(0xff);
               break;
        }

        byte[] arr = this.text.getBytes();
        ByteArrayOutputStream sj = new ByteArrayOutputStream();
        
        for (byte b : arr) {
            sj.write(b);
        }
        // The 128 limit counts encoded bytes, not characters. Longer text is cut at byte 128, and
        // the length byte written is 0x80.
        if (sj.size() > 128) {
            // write max 128 chars.
            ba.write(128);
            ba.write(sj.toByteArray(), 0, 128);
        } else {
            ba.write(sj.size());
            ba.write(sj.toByteArray(), 0, sj.size());
        }

        return ba;
    }
    
    /**
     * Set level.
     * 
     * @param level level
     */
   public void setLevel(int level) {
	   this.level = level;
   }

   /**
    * Get mode
    * 
    * @return mode
    */
   public int getMode() {
	   return this.mode;
   }

    /**
     * Get level.
     * @return level
     */
    public int getLevel() {
	return this.level;
    }
    
}
