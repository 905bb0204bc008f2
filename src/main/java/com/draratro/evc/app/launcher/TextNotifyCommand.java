/*
 * Holds a level, a mode and a text for command code 20. The layout is level at index 5, mode at 6,
 * text length at 7 and text bytes from 8. parse fills the fields from that layout, and serialize
 * writes them in the same order after the command code, capping the text at 128 bytes. Modes 0–14
 * pass through both ways. Any other mode becomes 15 in parse and is written as 127 by serialize,
 * and parse reads 127 back as 15.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class TextNotifyCommand extends CommandPacket {
    private int level = 0;

    /**
     * 15 is the value for a mode outside 0–14.
     */
    private int mode = 15;

    private String text = "";

    public TextNotifyCommand() {
        super();
        this.command = 20;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setText(String text) {
        this.text = text;
    }

    // コマンドの読み込み
    @Override
    public void parse(byte[] bytes) {
        // bytes needs at least eight elements, or the reads below throw.
        byte level_byte, mode_byte, length_byte;

        level_byte = bytes[5];
        mode_byte = bytes[6];
        length_byte = bytes[7];

        // The level is read unsigned, 0–255. serialize writes only its low 8 bits, so larger
        // values set through setLevel do not survive.
        setLevel(toUnsigned(level_byte));

        // Mode
        switch (mode_byte) {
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
        case 4:
            setMode(4);
            break;
        case 5:
            setMode(5);
            break;
        case 6:
            setMode(6);
            break;
        case 7:
            setMode(7);
            break;
        case 8:
            setMode(8);
            break;
        case 9:
            setMode(9);
            break;
        case 10:
            setMode(10);
            break;
        case 11:
            setMode(11);
            break;
        case 12:
            setMode(12);
            break;

        case 13:
            setMode(13);
            break;

        case 14:
            setMode(14);
            break;

        default:
            setMode(15);
            break;
        }

        // Text
        ByteArrayOutputStream sj = new ByteArrayOutputStream();
        // The length is capped at the bytes after index 7. A length byte of 0xFF in a 20-byte
        // array copies 12 bytes. toString decodes with the platform default charset.
        sj.write(bytes, 8, Math.min(toUnsigned(length_byte), Math.max(0, bytes.length - 8)));
        setText(sj.toString());

    }

    // コマンドの作成
    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ba.write(encodeCommand(this.command));
        // Level
        ba.write((byte)(this.level));

        // Mode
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
        case 5:
            ba.write(5);
            break;
        case 6:
            ba.write(6);
            break;
        case 7:
            ba.write(7);
            break;
        case 8:
            ba.write(8);
            break;
        case 9:
            ba.write(9);
            break;
        case 10:
            ba.write(10);
            break;
        case 11:
            ba.write(11);
            break;
        case 12:
            ba.write(12);
            break;

        case 13:
            ba.write(13);
            break;

        case 14:
            ba.write(14);
            break;

        default:
            ba.write(127);
            break;
        }

        byte[] arr = this.text.getBytes();
        ByteArrayOutputStream sj = new ByteArrayOutputStream();
        for (byte b : arr) {
            sj.write(b);
        }
        // The cap counts encoded bytes, and the length byte then reads 128 (0x80). A multibyte
        // character spanning byte 128 is cut.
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

    public void setMode(int mode) {
        this.mode = mode;
    }
}
