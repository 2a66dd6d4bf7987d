/*
 * Static readers that each parse one length-prefixed section of a DataInputStream. Most sections
 * are a short count of groups, each a short count of fixed-size short records: 4 per rect, 14 per
 * frame, 5 per hitbox and 3 per point. readRawBytes instead reads groups of signed bytes widened
 * to shorts. Each reader consumes exactly its own section, so callers must invoke them in the
 * order the sections appear in the stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class StreamLoader
{
    /**
     * Static slots with the same group-of-records shape that the readers return.
     */
    public static short[][][] rects;
    public static short[][][] frames;

    static short[][][] readRects(DataInputStream stream) throws IOException
    {
        // Counts are signed shorts; a negative count makes the array allocation throw
        // NegativeArraySizeException.
        short count = stream.readShort();
        short[][][] output = new short[count][][];
        for (int i = 0; i < count; i++)
        {
            short innerCount = stream.readShort();
            short[][] group = new short[innerCount][];
            for (int j = 0; j < innerCount; j++)
            {
                short[] data;
                (data = new short[4])[0] = stream.readShort();
                data[1] = stream.readShort();
                data[2] = stream.readShort();
                data[3] = stream.readShort();
                group[j] = data;
            }

            output[i] = group;
        }
        return output;
    }

    static short[][][] readFrames(DataInputStream stream) throws IOException
    {
        short count = stream.readShort();
        short[][][] result = new short[count][][];
        for (int i = 0; i < count; i++)
        {
            short innerCount = stream.readShort();
            short[][] inner = new short[innerCount][];
            for (int j = 0; j < innerCount; j++)
            {
                short[] frame;
                (frame = new short[14])[0] = stream.readShort();
                frame[1] = stream.readShort();
                frame[2] = stream.readShort();
                frame[3] = stream.readShort();
                frame[4] = stream.readShort();
                // A negative value in slot 4 is raised by 360, so -90 is stored as 270; a value
                // below -360 would stay negative.
                if (frame[4] < 0) frame[4] += 360;
                frame[5] = stream.readShort();
                frame[6] = stream.readShort();
                frame[7] = stream.readShort();
                frame[8] = stream.readShort();
                frame[9] = stream.readShort();
                frame[10] = stream.readShort();
                frame[11] = stream.readShort();
                frame[12] = stream.readShort();
                frame[13] = stream.readShort();
                inner[j] = frame;
            }
            result[i] = inner;
        }
        return result;
    }

    static short[][][] readHitboxes(DataInputStream stream)
            throws IOException
    {
        short count = stream.readShort();
        short[][][] result = new short[count][][];
        for (int i = 0; i < count; i++)
        {
            short innerCount = stream.readShort();
            short[][] inner = new short[innerCount][];
            for (int j = 0; j < innerCount; j++)
            {
                short[] data;
                (data = new short[5])[0] = stream.readShort();
                data[1] = stream.readShort();
                data[2] = stream.readShort();
                data[3] = stream.readShort();
                data[4] = stream.readShort();
                inner[j] = data;
            }
            result[i] = inner;
        }
        return result;
    }

    static short[][] readRawBytes(DataInputStream stream) throws IOException
    {
        short count = stream.readShort();
        short[][] output = new short[count][];
        for (int i = 0; i < count; i++)
        {
            // The stored length counts pairs of bytes, so a length of 5 reads 10 bytes.
            int length = stream.readShort() << 1;
            short[] data = new short[length];
            for (int j = 0; j < length; j++)
            {
                // Each byte is sign-extended, so 0xFF is stored as -1.
                data[j] = (short)stream.readByte();
            }
            output[i] = data;
        }
        return output;
    }

    static short[][][] readPoints(DataInputStream stream) throws IOException
    {
        short count = stream.readShort();
        short[][][] result = new short[count][][];
        for (int i = 0; i < count; i++)
        {
            short innerCount = stream.readShort();
            short[][] inner = new short[innerCount][];
            for (int j = 0; j < innerCount; j++)
            {
                System.out.println("");
                short[] data;
                (data = new short[3])[0] = stream.readShort();
                data[1] = stream.readShort();
                data[2] = stream.readShort();
                inner[j] = data;
            }
            result[i] = inner;
        }
        return result;
    }

}
