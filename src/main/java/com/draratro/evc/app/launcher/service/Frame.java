/*
 * Wraps one unescaped frame buffer and reads fields from it at fixed byte offsets: status at index
 * 0, an area byte at index 1, the command byte at index 6, and everything from index 2 onward as
 * payload. FrameParser creates it and hands over its unescaped buffer through setData. That must
 * happen before any getter runs, because every getter calls data.toByteArray() and would throw on
 * a null field. Each getter copies the whole buffer again, so the object keeps no decoded state of
 * its own.
 */
package com.draratro.evc.app.launcher.service;

import java.io.ByteArrayOutputStream;

public class Frame
{
    /**
     * Decoded command kinds. getCommand maps each raw command byte to one of these, and any byte
     * with no case, such as 0x03 or 0x90, becomes P_COMMAND_UNKNOWN.
     */
    public enum CommandType {
        P_COMMAND_CONNECT_REQ,
        P_COMMAND_CONNECT_CLOCK_INFO,
        P_COMMAND_CONNECT_AREA_INFO,
        P_COMMAND_CONNECT_RESTART_REQ,
        P_COMMAND_CONNECT_SETTING_INFO,
        P_COMMAND_LAUNCHER_STATUS,
        P_COMMAND_LAUNCHER_ONOFF_REQ,
        P_COMMAND_LAUNCHER_CTRL_REQ,
        P_COMMAND_LAUNCHER_ON_OFF_SPEECH,
        P_COMMAND_TOP_COUNT_REQ,
        P_COMMAND_TOP_COUNT_DATA,
        P_COMMAND_TOP_ITEM_REQ,
        P_COMMAND_TOP_ITEM_DATA,
        P_COMMAND_TOP_CURSOR_SET,
        P_COMMAND_TOP_PAGE_JUMP_REQ,
        P_COMMAND_TOP_PAGE_JUMP_EVENT,
        P_COMMAND_TOP_APP_SELECT,
        P_COMMAND_TOP_APP_SELECTED,
        P_COMMAND_APP_INFO,
        P_COMMAND_APP_NOTIFY,
        P_COMMAND_APP_MSG_REQ,
        P_COMMAND_TUNER_STATUS,
        P_COMMAND_TUNER_NAME,
        P_COMMAND_TUNER_KEY_EVENT,
        P_COMMAND_USB_STATUS,
        P_COMMAND_USB_NAME,
        P_COMMAND_USB_KEY_EVENT,
        P_COMMAND_USB_PLAYTIME,
        P_COMMAND_SENSME_STATUS,
        P_COMMAND_SENEME_NAME,
        P_COMMAND_SENSME_KEY_EVENT,
        P_COMMAND_SENSME_PLAYTIME,
        P_COMMAND_SENSME_CH,
        P_COMMAND_SPEECH_STATUS,
        P_COMMAND_SPEECH_REQ,
        P_COMMAND_SPEECH_CXL,
        P_COMMAND_SPEECH_INT_REQ,
        P_COMMAND_SPEECH_DATA,
        P_COMMAND_SPEECH_CTRL,
        P_COMMAND_SPEECH_EVENT,
        P_COMMAND_SPEECH_MODE_REQ,
        P_COMMAND_SPEECH_MODE_REPLY,        

        P_COMMAND_VOICE_STATUS,
        P_COMMAND_VOICE_ON,
        P_COMMAND_VOICE_CXL,
        P_COMMAND_CD_STATUS,
        P_COMMAND_CD_NAME,
        P_COMMAND_CD_KEY_EVENT,
        P_COMMAND_CD_PLAYTIME,
        P_COMMAND_BTP_STATUS,
        P_COMMAND_BTP_NAME,
        P_COMMAND_BTP_KEY_EVENT,
        P_COMMAND_BTP_MESSAGE,
        P_COMMAND_SXM_STATUS,
        P_COMMAND_SXM_NAME,
        P_COMMAND_SXM_KEY_EVENT,

        P_COMMAND_UNKNOWN
    };

    /**
     * Compared against byte 0 by isOff and isOn; any other status byte makes both of them return
     * false.
     */
    final byte statusOff = 0x00;                                   // Off Status (0x00)
    final byte statusOn = 0x01;                                    // On Status  (0x01)

    /**
     * getAreaId reads index areaIndex - 1, so with 0x02 the area byte is taken from index 1.
     */
    final byte areaIndex = 0x02;                                   // Area   ID
    /**
     * Absolute index of the command byte within the unescaped buffer, as read by getCommand.
     */
    final byte commandIndex = 0x06;                                // offset Command ID
    
    /**
     * Holds the caller's stream itself rather than a copy, so bytes written to that stream after
     * setData change what the getters return.
     */
    ByteArrayOutputStream data;                          // Unescaped frame data

    public Frame() { }

    public void setData(ByteArrayOutputStream data)
    {
        this.data = data;
    }
    
    public boolean isOn () {
        return (getStatus() == statusOn);
    }

    public boolean isOff() {
        return (getStatus() == statusOff);
    }

    /**
     * Returns the byte at index 1; a buffer shorter than two bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte getAreaId() {
        byte[] buffer = data.toByteArray();
        return buffer[areaIndex - 1];
    }

    /**
     * Needs at least seven bytes in the buffer; a shorter one throws
     * ArrayIndexOutOfBoundsException at buffer[commandIndex].
     */
    public CommandType getCommand() {
        CommandType command;
        byte[] buffer = data.toByteArray();
        // Each case casts its constant to byte so that values from 0x80 up, which are negative as
        // Java bytes, still match; for example raw 0xA1 is -95 as a byte and selects
        // P_COMMAND_CD_NAME.
        switch (buffer[commandIndex]) {
        case (byte) 0x00:  command = CommandType.P_COMMAND_CONNECT_REQ; break;
        case (byte) 0x01:  command = CommandType.P_COMMAND_CONNECT_CLOCK_INFO; break;
        case (byte) 0x02:  command = CommandType.P_COMMAND_CONNECT_AREA_INFO; break;
        case (byte) 0x04:  command = CommandType.P_COMMAND_CONNECT_RESTART_REQ; break;
        case (byte) 0x05:  command = CommandType.P_COMMAND_CONNECT_SETTING_INFO; break;

        case (byte) 0x10:  command = CommandType.P_COMMAND_LAUNCHER_STATUS; break;
        case (byte) 0x11:  command = CommandType.P_COMMAND_LAUNCHER_ONOFF_REQ; break;
        case (byte) 0x12:  command = CommandType.P_COMMAND_LAUNCHER_CTRL_REQ; break;
        case (byte) 0x13:  command = CommandType.P_COMMAND_LAUNCHER_ON_OFF_SPEECH; break;

        case (byte) 0x20:  command = CommandType.P_COMMAND_TOP_COUNT_REQ; break;
        case (byte) 0x21:  command = CommandType.P_COMMAND_TOP_COUNT_DATA; break;
        case (byte) 0x22:  command = CommandType.P_COMMAND_TOP_ITEM_REQ; break;
        case (byte) 0x23:  command = CommandType.P_COMMAND_TOP_ITEM_DATA; break;
        case (byte) 0x24:  command = CommandType.P_COMMAND_TOP_CURSOR_SET; break;
        case (byte) 0x25:  command = CommandType.P_COMMAND_TOP_PAGE_JUMP_REQ; break;
        case (byte) 0x26:  command = CommandType.P_COMMAND_TOP_PAGE_JUMP_EVENT; break;
        case (byte) 0x27:  command = CommandType.P_COMMAND_TOP_APP_SELECT; break;
        case (byte) 0x28:  command = CommandType.P_COMMAND_TOP_APP_SELECTED; break;

        case (byte) 0x30:  command = CommandType.P_COMMAND_APP_INFO; break;
        case (byte) 0x31:  command = CommandType.P_COMMAND_APP_NOTIFY; break;
        case (byte) 0x35:  command = CommandType.P_COMMAND_APP_MSG_REQ; break;

        case (byte) 0x40:  command = CommandType.P_COMMAND_TUNER_STATUS; break;
        case (byte) 0x41:  command = CommandType.P_COMMAND_TUNER_NAME; break;
        case (byte) 0x42:  command = CommandType.P_COMMAND_TUNER_KEY_EVENT; break;

        case (byte) 0x50:  command = CommandType.P_COMMAND_USB_STATUS; break;
        case (byte) 0x51:  command = CommandType.P_COMMAND_USB_NAME; break;
        case (byte) 0x52:  command = CommandType.P_COMMAND_USB_KEY_EVENT; break;
        case (byte) 0x53:  command = CommandType.P_COMMAND_USB_PLAYTIME; break;

        case (byte) 0x60:  command = CommandType.P_COMMAND_SENSME_STATUS; break;
        case (byte) 0x61:  command = CommandType.P_COMMAND_SENEME_NAME; break;
        case (byte) 0x62:  command = CommandType.P_COMMAND_SENSME_KEY_EVENT; break;
        case (byte) 0x63:  command = CommandType.P_COMMAND_SENSME_PLAYTIME; break;
        case (byte) 0x64:  command = CommandType.P_COMMAND_SENSME_CH; break;

        case (byte) 0x70:  command = CommandType.P_COMMAND_SPEECH_STATUS; break;
        case (byte) 0x71:  command = CommandType.P_COMMAND_SPEECH_REQ; break;
        case (byte) 0x72:  command = CommandType.P_COMMAND_SPEECH_CXL; break;
        case (byte) 0x73:  command = CommandType.P_COMMAND_SPEECH_INT_REQ; break;
        case (byte) 0x74:  command = CommandType.P_COMMAND_SPEECH_DATA; break;
        case (byte) 0x75:  command = CommandType.P_COMMAND_SPEECH_CTRL; break;
        case (byte) 0x76:  command = CommandType.P_COMMAND_SPEECH_EVENT; break;
        case (byte) 0x77:  command = CommandType.P_COMMAND_SPEECH_MODE_REQ; break;
        case (byte) 0x78:  command = CommandType.P_COMMAND_SPEECH_MODE_REPLY; break;

        case (byte) 0x80:  command = CommandType.P_COMMAND_VOICE_STATUS; break;
        case (byte) 0x81:  command = CommandType.P_COMMAND_VOICE_ON; break;
        case (byte) 0x82:  command = CommandType.P_COMMAND_VOICE_CXL; break;

        case (byte) 0xA0:  command = CommandType.P_COMMAND_CD_STATUS; break;
        case (byte) 0xA1:  command = CommandType.P_COMMAND_CD_NAME; break;
        case (byte) 0xA2:  command = CommandType.P_COMMAND_CD_KEY_EVENT; break;
        case (byte) 0xA3:  command = CommandType.P_COMMAND_CD_PLAYTIME; break;

        case (byte) 0xB0:  command = CommandType.P_COMMAND_BTP_STATUS; break;
        case (byte) 0xB1:  command = CommandType.P_COMMAND_BTP_NAME; break;
        case (byte) 0xB2:  command = CommandType.P_COMMAND_BTP_KEY_EVENT; break;
        case (byte) 0xB3:  command = CommandType.P_COMMAND_BTP_MESSAGE; break;

        case (byte) 0xC0:  command = CommandType.P_COMMAND_SXM_STATUS; break;
        case (byte) 0xC1:  command = CommandType.P_COMMAND_SXM_NAME; break;
        case (byte) 0xC2:  command = CommandType.P_COMMAND_SXM_KEY_EVENT; break;

        // Unlisted bytes map to P_COMMAND_UNKNOWN instead of throwing, so callers must handle that
        // value.
        default :          command = CommandType.P_COMMAND_UNKNOWN;
        };

        return command;
    }

    /**
     * Copies every byte after the first two into a new stream, so a 10-byte buffer yields an
     * 8-byte result starting at index 2. When the frame comes from FrameParser, the last of these
     * bytes is the checksum, because the parser passes its buffer on with the checksum still
     * attached.
     */
    public ByteArrayOutputStream getPayload()
    {
        byte[] raw = data.toByteArray();
        // A buffer under two bytes makes this negative, and the write below then throws
        // IndexOutOfBoundsException.
        int payloadLength = data.size() - 2; // everything after the first two bytes

        ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
        dataOut.write(raw, 2, payloadLength);

        return dataOut;   
    }

    /**
     * Byte 0 is the status. An empty buffer throws here, and isOn and isOff both go through this
     * method.
     */
    public byte getStatus() {
        byte[] buffer = data.toByteArray();
        return buffer[0];
    }
};
