/*
 * Keeps a device's settings as small codes, filled from incoming packets and turned into outgoing
 * objects. applyConfig() reads five codes and three values from a SettingsPacket. applyChannel()
 * fills one of six SearchState channels from a TextPacket. setPosition() and setValues() store a
 * position and a value list. buildCommand(), toSettings(), toPosition() and toValues() build
 * DeviceCommand, ColorSettings, IndexPair and ArrayHolder from this state. reset(),
 * clearPosition() and applyConfig() with first code 8 or 9 replace the channels, so commands built
 * earlier keep the old channel objects.
 */
package com.draratro.evc.app.launcher;

public class SettingsState {
    /**
     * These five hold codes picked by applyConfig(): speed from the first code, mode from the
     * second, level from the third, type from the fourth and count from the fifth. toSettings()
     * reads all five back.
     */
    int mode;
    int level;
    int type;
    int speed;
    int count;
    /**
     * Pan, tilt and zoom take the packet's three raw values and are output unchanged as delay,
     * duration and timeout.
     */
    int pan;
    int tilt;
    int zoom;
    int positionX;
    int positionY;
    private final int stateIdle;
    private final int stateActive;
    private final int stateDone;
    private final int stateWait;
    private final int stateError;
    private final int levelLow;
    private final int levelMid;
    private final int levelHigh;
    private final int typeNone;
    private final int typeFirst;
    private final int typeSecond;
    private final int typeThird;
    private final int typeFourth;
    private final int typeFifth;
    private final int typeSixth;
    private final int typeSeventh;
    private final int modeOff;
    private final int modeOn;
    private final int modeAuto;
    private final int modeManual;
    private final int modeFixed;
    private final int modeSmart;
    private final int modeBoost;
    private final int modeEco;
    private final int modeMax;
    private final int modeCustom;
    private final int modeExtended;
    private final int pathNone;
    private final int pathFirst;
    private final int pathSecond;
    /**
     * Six channel slots. Indexes 3 and 4 map to channelFive and channelFour, in this crossed
     * order, in both applyChannel() and buildCommand(), so the two stay consistent with each
     * other.
     */
    SearchState channelOne;
    SearchState channelTwo;
    SearchState channelThree;
    SearchState channelFour;
    SearchState channelFive;
    SearchState channelSix;
    /**
     * Raw value codes from setValues(). This is null until set and again after reset(); toValues()
     * then returns an ArrayHolder wrapping null.
     */
    int[] values;

    /**
     * The channels are first set to null, and reset() then creates all six, so every slot is
     * non-null once construction finishes.
     */
    public SettingsState() {
        this.stateIdle = 0;
        this.stateActive = 1;
        this.stateDone = 2;
        this.stateWait = 3;
        this.stateError = 4;
        this.levelLow = 0;
        this.levelMid = 1;
        this.levelHigh = 2;
        this.typeNone = 0;
        this.typeFirst = 1;
        this.typeSecond = 2;
        this.typeThird = 3;
        this.typeFourth = 4;
        this.typeFifth = 5;
        this.typeSixth = 6;
        this.typeSeventh = 7;
        this.modeOff = 0;
        this.modeOn = 1;
        this.modeAuto = 2;
        this.modeManual = 3;
        this.modeFixed = 4;
        this.modeSmart = 5;
        this.modeBoost = 6;
        this.modeEco = 7;
        this.modeMax = 8;
        this.modeCustom = 9;
        this.modeExtended = 10;
        this.pathNone = 0;
        this.pathFirst = 1;
        this.pathSecond = 2;
        this.channelOne = null;
        this.channelTwo = null;
        this.channelThree = null;
        this.channelFour = null;
        this.channelFive = null;
        this.channelSix = null;
        this.reset();
    }

    /**
     * Keeps 1 and 2 and maps every other value, including 0 and negative values, to 0. For
     * example, mode code 7 gives channel type 0.
     */
    private int mapLevel(int value) {
        int mapped = 0;
        switch (value) {
            default:
                break;
            case 1: {
                mapped = 1;
                break;
            }
            case 2: {
                mapped = 2;
            }
        }
        return mapped;
    }

    private void resetChannels() {
        this.channelOne = new SearchState();
        this.channelTwo = new SearchState();
        this.channelThree = new SearchState();
        this.channelFour = new SearchState();
        this.channelFive = new SearchState();
        this.channelSix = new SearchState();
    }

    /**
     * True only when the first three channels all have type 1, which applyChannel() sets for mode
     * code 1. Channels four to six are not checked.
     */
    private boolean allChannelsReady() {
        return 1 == this.channelOne.getType() && 1 == this.channelTwo.getType() && 1 == this.channelThree.getType();
    }

    /**
     * Indexes 0 to 5 give levels 0 to 5 with the matching channel, but for indexes 0 to 2 the
     * level becomes 6 when allChannelsReady() holds. Any other index returns the constructor
     * defaults, level 127 with a new SearchState. The command holds the live channel object, so
     * later applyChannel() calls show through it. Example: with channels one to three all of type
     * 1, buildCommand(1) gives level 6 with channelTwo.
     */
    public DeviceCommand buildCommand(int command) {
        DeviceCommand cmd = new DeviceCommand();
        switch (command) {
            case 0: {
                cmd.setLevel(0);
                cmd.setChannel(this.channelOne);
                if (true != this.allChannelsReady()) break;
                cmd.setLevel(6);
                break;
            }
            case 1: {
                cmd.setLevel(1);
                cmd.setChannel(this.channelTwo);
                if (true != this.allChannelsReady()) break;
                cmd.setLevel(6);
                break;
            }
            case 2: {
                cmd.setLevel(2);
                cmd.setChannel(this.channelThree);
                if (true != this.allChannelsReady()) break;
                cmd.setLevel(6);
                break;
            }
            case 3: {
                cmd.setLevel(3);
                cmd.setChannel(this.channelFive);
                break;
            }
            case 4: {
                cmd.setLevel(4);
                cmd.setChannel(this.channelFour);
                break;
            }
            case 5: {
                cmd.setLevel(5);
                cmd.setChannel(this.channelSix);
            }
        }
        return cmd;
    }

    /**
     * Level 2, mode 4, type 7 and count 2 match the fallbacks in applyConfig(), and speed 10 lies
     * outside codes 0 to 9. toSettings() called right after reset() therefore gives 127 for all
     * five mapped fields. applyConfig() itself falls back to speed 0, not 10.
     */
    public void reset() {
        this.mode = 4;
        this.level = 2;
        this.type = 7;
        this.speed = 10;
        this.count = 2;
        this.pan = 0;
        this.tilt = 0;
        this.zoom = 0;
        this.positionX = 0;
        this.positionY = 0;
        this.values = null;
        this.resetChannels();
    }

    /**
     * The length comes from getCount(), and only as many entries as both lengths allow are copied;
     * any remaining slots stay 0. For example, count 4 with values {3, 5} gives {3, 5, 0, 0}. A
     * negative count throws NegativeArraySizeException.
     */
    public void setValues(ValueArrayResponse response) {
        this.values = new int[response.getCount()];
        int[] data = response.getValues();
        for (int i = 0; i < this.values.length && i < data.length; ++i) {
            this.values[i] = data[i];
        }
    }

    /**
     * The type code picks the slot; codes outside 0 to 5 change nothing. The text is stored as
     * given, and the mode code is narrowed by mapLevel() before it becomes the channel type.
     */
    public void applyChannel(TextPacket textPacket) {
        switch (textPacket.getTypeCode()) {
            case 0: {
                this.channelOne.setText(textPacket.getText());
                this.channelOne.setType(this.mapLevel(textPacket.getModeCode()));
                break;
            }
            case 1: {
                this.channelTwo.setText(textPacket.getText());
                this.channelTwo.setType(this.mapLevel(textPacket.getModeCode()));
                break;
            }
            case 2: {
                this.channelThree.setText(textPacket.getText());
                this.channelThree.setType(this.mapLevel(textPacket.getModeCode()));
                break;
            }
            case 3: {
                this.channelFive.setText(textPacket.getText());
                this.channelFive.setType(this.mapLevel(textPacket.getModeCode()));
                break;
            }
            case 4: {
                this.channelFour.setText(textPacket.getText());
                this.channelFour.setType(this.mapLevel(textPacket.getModeCode()));
                break;
            }
            case 5: {
                this.channelSix.setText(textPacket.getText());
                this.channelSix.setType(this.mapLevel(textPacket.getModeCode()));
            }
        }
    }

    /**
     * Overwrites both coordinates. applyConfig() with first code 1 and clearPosition() set both
     * back to 0.
     */
    public void setPosition(BcdPacket position) {
        this.positionX = position.getNumber();
        this.positionY = position.getSecondNumber();
    }

    /**
     * Each code is copied when it is in its known range and replaced by a fallback otherwise:
     * level 2, mode 4, speed 0, type 7, count 2. The fifth code is swapped, so 0 stores count 1
     * and 1 stores count 0. toSettings() swaps it back, so the sharpness output equals the
     * original code; fifth code 1 stores count 0 and later gives sharpness 1.
     */
    public void applyConfig(SettingsPacket settings) {
        switch (settings.getThirdCode()) {
            case 0: {
                this.level = 0;
                break;
            }
            case 1: {
                this.level = 1;
                break;
            }
            default: {
                this.level = 2;
            }
        }
        switch (settings.getSecondCode()) {
            case 0: {
                this.mode = 0;
                break;
            }
            case 1: {
                this.mode = 1;
                break;
            }
            case 2: {
                this.mode = 2;
                break;
            }
            case 3: {
                this.mode = 3;
                break;
            }
            default: {
                this.mode = 4;
            }
        }
        // Some speed codes have side effects: code 1 also zeroes the position, and codes 8 and 9
        // replace all six channels with new SearchState objects.
        switch (settings.getFirstCode()) {
            case 0: {
                this.speed = 0;
                break;
            }
            case 1: {
                this.speed = 1;
                this.positionX = 0;
                this.positionY = 0;
                break;
            }
            case 2: {
                this.speed = 2;
                break;
            }
            case 3: {
                this.speed = 3;
                break;
            }
            case 4: {
                this.speed = 4;
                break;
            }
            case 5: {
                this.speed = 5;
                break;
            }
            case 6: {
                this.speed = 6;
                break;
            }
            case 7: {
                this.speed = 7;
                break;
            }
            case 8: {
                this.speed = 8;
                this.resetChannels();
                break;
            }
            case 9: {
                this.speed = 9;
                this.resetChannels();
                break;
            }
            default: {
                this.speed = 0;
            }
        }
        switch (settings.getFourthCode()) {
            case 0: {
                this.type = 0;
                break;
            }
            case 1: {
                this.type = 1;
                break;
            }
            case 2: {
                this.type = 2;
                break;
            }
            case 3: {
                this.type = 3;
                break;
            }
            case 4: {
                this.type = 4;
                break;
            }
            case 5: {
                this.type = 5;
                break;
            }
            case 6: {
                this.type = 6;
                break;
            }
            default: {
                this.type = 7;
            }
        }
        switch (settings.getFifthCode()) {
            case 0: {
                this.count = 1;
                break;
            }
            case 1: {
                this.count = 0;
                break;
            }
            default: {
                this.count = 2;
            }
        }
        // Stored without any range check.
        this.pan = settings.getValue1();
        this.tilt = settings.getValue2();
        this.zoom = settings.getValue3();
    }

    /**
     * Maps each stored code to itself when in range and to 127 otherwise, with count swapped back
     * as in applyConfig(). Example: level 1, mode 3, speed 9, type 6 and count 0 give contrast 1,
     * brightness 3, saturation 9, hue 6 and sharpness 1.
     */
    public ColorSettings toSettings() {
        ColorSettings result = new ColorSettings();
        switch (this.level) {
            case 0: {
                result.setContrast(0);
                break;
            }
            case 1: {
                result.setContrast(1);
                break;
            }
            default: {
                result.setContrast(127);
            }
        }
        switch (this.mode) {
            case 0: {
                result.setBrightness(0);
                break;
            }
            case 1: {
                result.setBrightness(1);
                break;
            }
            case 2: {
                result.setBrightness(2);
                break;
            }
            case 3: {
                result.setBrightness(3);
                break;
            }
            default: {
                result.setBrightness(127);
            }
        }
        switch (this.speed) {
            case 0: {
                result.setSaturation(0);
                break;
            }
            case 1: {
                result.setSaturation(1);
                break;
            }
            case 2: {
                result.setSaturation(2);
                break;
            }
            case 3: {
                result.setSaturation(3);
                break;
            }
            case 4: {
                result.setSaturation(4);
                break;
            }
            case 5: {
                result.setSaturation(5);
                break;
            }
            case 6: {
                result.setSaturation(6);
                break;
            }
            case 7: {
                result.setSaturation(7);
                break;
            }
            case 8: {
                result.setSaturation(8);
                break;
            }
            case 9: {
                result.setSaturation(9);
                break;
            }
            default: {
                result.setSaturation(127);
            }
        }
        switch (this.type) {
            case 0: {
                result.setHue(0);
                break;
            }
            case 1: {
                result.setHue(1);
                break;
            }
            case 2: {
                result.setHue(2);
                break;
            }
            case 3: {
                result.setHue(3);
                break;
            }
            case 4: {
                result.setHue(4);
                break;
            }
            case 5: {
                result.setHue(5);
                break;
            }
            case 6: {
                result.setHue(6);
                break;
            }
            default: {
                result.setHue(127);
            }
        }
        switch (this.count) {
            case 0: {
                result.setSharpness(1);
                break;
            }
            case 1: {
                result.setSharpness(0);
                break;
            }
            default: {
                result.setSharpness(127);
            }
        }
        result.setDelay(this.pan);
        result.setDuration(this.tilt);
        result.setTimeout(this.zoom);
        return result;
    }

    /**
     * Returns a new pair on each call, so changing it does not affect the stored position.
     */
    public IndexPair toPosition() {
        IndexPair pair = new IndexPair();
        pair.setStart(this.positionX);
        pair.setEnd(this.positionY);
        return pair;
    }

    /**
     * Codes 1 to 5 become 0 to 4 (one lower), and every other code, including 0, becomes 5. For
     * example, {1, 5, 0, 9} gives {0, 4, 5, 5}. The result is a new array, and the stored array is
     * left unchanged.
     */
    public ArrayHolder toValues() {
        ArrayHolder result;
        if (this.values == null) {
            result = new ArrayHolder(null);
        } else {
            int[] mapped = new int[this.values.length];
            for (int i = 0; i < this.values.length; ++i) {
                switch (this.values[i]) {
                    case 1: {
                        mapped[i] = 0;
                        break;
                    }
                    case 2: {
                        mapped[i] = 1;
                        break;
                    }
                    case 3: {
                        mapped[i] = 2;
                        break;
                    }
                    case 4: {
                        mapped[i] = 3;
                        break;
                    }
                    case 5: {
                        mapped[i] = 4;
                        break;
                    }
                    default: {
                        mapped[i] = 5;
                    }
                }
            }
            result = new ArrayHolder(mapped);
        }
        return result;
    }

    /**
     * Unlike setPosition(), this also replaces all six channels with new SearchState objects and
     * leaves every other code as it is.
     */
    public void clearPosition() {
        this.positionX = 0;
        this.positionY = 0;
        this.resetChannels();
    }
}
