/*
 * Builds outbound packets with command 60 whose body is one of seven variants, picked by the
 * constructor's type argument 0 to 6. Each variant is an inner class, so its serialize reads the
 * outer command field and encodeCommand. It writes the encoded command, then a variant byte (0,
 * 16, 17, 32, 33, 34 or 48), then its own fields. Callers fetch the body through getBody, cast it
 * to the variant they asked for, set its fields, and then call the outer serialize, which
 * delegates to the body. A type outside 0 to 6 leaves the body null.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class CommandMessage
        extends CommandPacket
{
    /**
     * Common supertype of the bodies; it declares only serialize, so the setters live on each
     * variant and are reached by casting the result of getBody.
     */
    public abstract class CommandBase {
        abstract ByteArrayOutputStream serialize();
    }

    private CommandBase command2 = null;
    public CommandBase getBody()
    {
        return this.command2;
    }

    public class BasicCommand
            extends CommandBase
    {
        private int mode = 0;

        public BasicCommand() {

        }

        @Override
        public ByteArrayOutputStream serialize() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(encodeCommand(command));
            // Variant byte 0, then the mode byte: modes 0 and 1 pass through, and any other mode
            // is written as 127.
            b.write(0);
            switch (mode)
            {
                case 0:
                    b.write(0);
                    break;
                case 1:
                    b.write(1);
                    break;
                default:
                    b.write(127);
            }
            return b;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
    
    public class SingleCommand
            extends CommandBase
    {
        private int value = 0;

        public SingleCommand() {

        }
        
        @Override
        public ByteArrayOutputStream serialize()
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(encodeCommand(command));
            // Variant 16 carries a single payload byte, taken from value through toSignedByte.
            b.write(16);
            b.write(toSignedByte(value));

            return b;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public class PairCommand
            extends CommandBase
    {
        private int firstValue = 0;
        private int secondValue = 0;

        public PairCommand() {

        }

        @Override
        public ByteArrayOutputStream serialize()
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(encodeCommand(command));
            // Variant 17 carries two payload bytes, in the order firstValue then secondValue.
            b.write(17);
            b.write(toSignedByte(firstValue));
            b.write(toSignedByte(secondValue));

            return b;
        }

        public void setFirstValue(int firstValue)
        {
            this.firstValue = firstValue;
        }

        public void setSecondValue(int secondValue)
        {
            this.secondValue = secondValue;
        }
    }

    public class LevelCommand
            extends CommandBase
    {
        /**
         * Starts at 6, outside the 0 to 5 range that serialize passes through, so an unset
         * LevelCommand writes level byte 0, the same as mode 0.
         */
        private int mode = 6;

        @Override
        public ByteArrayOutputStream serialize()
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(encodeCommand(command));
            b.write(32);

            // Modes 0 to 5 are written as their own value; any other mode falls to the default and
            // writes 0.
            switch (mode)
            {
                case 0:
                    b.write(0);
                    break;
                case 1:
                    b.write(1);
                    break;
                case 2:
                    b.write(2);
                    break;
                case 3:
                    b.write(3);
                    break;
                case 4:
                    b.write(4);
                    break;
                case 5:
                    b.write(5);
                    break;
                default:
                    b.write(0);
            }
            return b;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public class TimedCommand
            extends CommandBase
    {
        /**
         * The initial mode 4 falls to the default branch, so an unset TimedCommand writes 127 as
         * its mode byte.
         */
        private int mode = 4;
        private int level = 0;
        
        
        @Override
        public ByteArrayOutputStream serialize()
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(encodeCommand(command));
            b.write(33);
            
            // Modes are remapped, not copied: 0 goes out as 2, 1 as 1, 2 as 4 and 3 as 3, so
            // setMode(2) produces byte 4.
            switch(mode)
            {
                case 0:
                    b.write(2);
                    break;
                case 1:
                    b.write(1);
                    break;
                case 2:
                    b.write(4);
                    break;
                case 3:
                    b.write(3);
                    break;
                default:
                    b.write(127);
            }
            // The level byte always follows the mode byte, even when the mode byte is 127.
            b.write(toSignedByte(level));

            return b;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    public class ModeCommand
            extends CommandBase
    {
        /**
         * The initial mode 3 is outside 0 to 2, so an unset ModeCommand writes 1, the same byte as
         * mode 1.
         */
        private int mode = 3;
        public ModeCommand() {

        }

        @Override
        public ByteArrayOutputStream serialize()
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(encodeCommand(command));
            b.write(34);
            switch (mode)
            {
                case 0:
                    b.write(0);
                    break;
                case 1:
                    b.write(1);
                    break;
                case 2:
                    b.write(2);
                    break;
                default:
                    b.write(1);
            }

            return b;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public class TwoFieldCommand
            extends CommandBase
    {
        private int firstValue = 0;
        private int secondValue = 0;
        
        public TwoFieldCommand() {
            
        }
        
        @Override
        public ByteArrayOutputStream serialize()
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(encodeCommand(command));
            // Variant 48 has the same layout as variant 17: two bytes, first then second.
            b.write(48);
            b.write(toSignedByte(firstValue));
            b.write(toSignedByte(secondValue));

            return b;
        }

        public void setFirstValue(int firstValue) {
            this.firstValue = firstValue;
        }

        public void setSecondValue(int secondValue) {
            this.secondValue = secondValue;
        }
    }
    
    @Override
    public void parse(byte[] data)
    {

    }

    @Override
    public ByteArrayOutputStream serialize()
    {
        // When the constructor got an unknown type, command2 is null and the call throws
        // NullPointerException; the catch then leaves b null for the caller.
        ByteArrayOutputStream b = null;
        try
        {
            b = command2.serialize();
        }
        catch (NullPointerException e)
        {
            // ignore
        }

        return b;
    }

    /**
     * Type 0 gives BasicCommand, 1 SingleCommand, 2 PairCommand, 3 LevelCommand, 4 TimedCommand, 5
     * ModeCommand and 6 TwoFieldCommand; command is set after the switch, which is fine because
     * bodies read it only when serialized.
     */
    public CommandMessage(int type) {
        switch(type) {
            case 0:
                command2 = new BasicCommand();
                break;
            case 1:
                command2 = new SingleCommand();
                break;
            case 2:
                command2 = new PairCommand();
                break;
            case 3:
                command2 = new LevelCommand();
                break;
            case 4:
                command2 = new TimedCommand();
                break;
            case 5:
                command2 = new ModeCommand();
                break;
            case 6:
                command2 = new TwoFieldCommand();
                break;
        }

        this.command = 60;
    }
}
