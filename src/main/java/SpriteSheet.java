/*
 * Loads a sprite sheet from a binary stream: optional per-frame size and source-offset tables,
 * then either one PNG or a PNG template plus several palettes. For paletted sheets, setPalette
 * copies the chosen palette into the template's PLTE chunk, recomputes that chunk's CRC-32 and
 * decodes the bytes into an Image cached per palette. drawFrame clips a frame's region out of the
 * current image using the two tables. copyFrom lets a sheet without its own tables borrow another
 * sheet's tables, and release drops every reference, after which drawing or size queries fail on
 * the null tables.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    private boolean hasLayout;
    private short frameCount;
    /**
     * Interleaved pairs per frame: width at index 2*frame, height at 2*frame+1, so frame 3 uses
     * indices 6 and 7; sourceOffsets uses the same layout for x and y.
     */
    private short[] frameSizes;
    private short[] sourceOffsets;
    private byte paletteCount;
    /**
     * Bytes per palette inside paletteData; zero or less means the sheet holds a single plain PNG.
     */
    private short paletteStride;
    private byte[] paletteData;
    private byte[] paletteImageData;
    private Image[] palettes;
    private Image[] frames;
    private int currentPalette;
    private Image currentImage;
    private boolean deferLoading;

    static { System.out.println(">>ContractionMLG format is 'draw_png'."); }

    private void setPalette(int index)
    {
        // Returns early when the sheet has no palettes or the index is already active, so repeated
        // calls cost nothing.
        if (this.paletteStride <= 0 || index == this.currentPalette) return;
        if (index < 0 || index >= this.paletteCount) throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");

        if (index != this.currentPalette)
        {
            this.currentPalette = index;
            this.currentImage = null;

            if (!this.deferLoading)
            {
                if (this.palettes[this.currentPalette] != null)
                    this.currentImage = this.palettes[this.currentPalette];
                else {
                    insertPaletteIntoPng(paletteImageData, paletteData, currentPalette, paletteStride);
                    this.currentImage = this.palettes[this.currentPalette] = Image.createImage(paletteImageData, 0, paletteImageData.length);
                    // Keeps the template bytes while any palette is still undecoded. With three
                    // palettes and only 0 and 2 cached, slot 1 is null and the method returns
                    // here.
                    for (int i = 0; i < this.paletteCount; i++)
                    {
                        if (this.palettes[i] == null) return;
                    }
                    this.paletteData = null;
                    this.paletteImageData = null;
                }
            }
        }
    }

    private static int[] crcTable = null;

    // Finds the PLTE chunk, overwrites its data with the chosen palette and recomputes its CRC.
    private static void insertPaletteIntoPng(byte[] png, byte[] paletteData, int palette, int paletteStride)
    {
        // Skips the 8-byte PNG signature; each chunk then takes 4 length bytes, 4 type bytes, its
        // data and a 4-byte CRC, hence the step of length + 12.
        int index = 8;
        int chunkLength = 0;
        int crcLength = 0;

        while (true)
        {
            chunkLength = ((png[index] & 0xFF) << 24) + ((png[(index + 1)] & 0xFF) << 16)
                    + ((png[(index + 2)] & 0xFF) << 8) + (png[(index + 3)] & 0xFF);

            if (png[(index + 4)] == 80 && png[(index + 5)] == 76
                    && png[(index + 6)] == 84 && png[(index + 7)] == 69)
                break;
            index += chunkLength + 8 + 4;
        }

        // Source offset is palette * paletteStride, so palette 2 with a stride of 48 starts at
        // byte 96, and exactly chunkLength bytes replace the chunk data.
        System.arraycopy(paletteData, palette * paletteStride, png, index + 4 + 4, chunkLength);

        // The CRC covers the 4 type bytes plus the data, so it starts at index + 4.
        crcLength = chunkLength + 4;

        int crcStart = index + 4;

        int crc = -1;

        // chunkLength is reused as the end of the CRC range, which is also where the new CRC is
        // written.
        chunkLength = crcLength + crcStart;

        if (crcTable == null)
        {
            // The standard CRC-32 table is built once on first use and shared by every sheet.
            crcTable = new int[256];

            for (int n = 0; n < 256; n++)
            {
                int c = n;
                for (int k = 0; k < 8; k++)
                {
                    if ((c & 1) == 1)
                        c = 0xEDB88320 ^ c >>> 1;
                    else {
                        c >>>= 1;
                    }
                }
                crcTable[n] = c;
            }
        }

        for (int k = crcStart; k < chunkLength; k++)
        {
            crc = crcTable[((crc ^ png[k]) & 0xFF)] ^ crc >>> 8;
        }

        crc = crc ^ -1;

        // Writes the CRC big-endian, as PNG requires.
        png[chunkLength] = (byte)((crc & 0xFF000000) >> 24);
        png[(chunkLength + 1)] = (byte)((crc & 0xFF0000) >> 16);
        png[(chunkLength + 2)] = (byte)((crc & 0xFF00) >> 8);
        png[(chunkLength + 3)] = (byte)(crc & 0xFF);
    }

    public final void copyFrom(SpriteSheet other, int palette)
    {
        if (!this.hasLayout) {
            this.frameSizes = other.frameSizes;
            this.sourceOffsets = other.sourceOffsets;
            setPalette(palette);
        }
    }

    public final void drawFrame(Graphics graphics, int frame, int x, int y, int ignoredAnchor, int transform) {
        short width = this.frameSizes[(frame << 1)];
        short height = this.frameSizes[(1 + (frame << 1))];
        // Without a current image, the frame comes from the frames array, indexed by frame plus
        // frameCount times the palette index.
        if (this.currentImage == null)
            ImageDrawer.drawRegion(graphics, this.frames[(frame + this.frameCount * this.currentPalette)], 0, 0, width, height, x, y, 20, transform);
        else {
            short sourceX = this.sourceOffsets[(frame << 1)];
            short sourceY = this.sourceOffsets[(1 + (frame << 1))];
            // Always anchors with 20 (TOP | LEFT in MIDP Graphics); the caller's anchor argument
            // is not used.
            ImageDrawer.drawRegion(graphics, this.currentImage, sourceX, sourceY, width, height, x, y, 20, transform);
        }
    }

    public final int frameWidth(int frame) { return this.frameSizes[(frame << 1)]; }

    public final int frameHeight(int frame) { return this.frameSizes[((frame << 1) + 1)]; }

    public static final SpriteSheet load(DataInputStream stream)
    {
        try {
            SpriteSheet sheet;
            (sheet = new SpriteSheet()).hasLayout = (stream.readByte() == 0);
            sheet.frameCount = stream.readShort();

            if (sheet.hasLayout)
            {
                sheet.frameSizes = new short[sheet.frameCount << 1];

                for (int i = 0; i < sheet.frameCount; i++)
                {
                    sheet.frameSizes[(i << 1)] = stream.readShort();
                    sheet.frameSizes[((i << 1) + 1)] = stream.readShort();
                }

                sheet.sourceOffsets = new short[sheet.frameCount << 1];

                for (int i = 0; i < sheet.frameCount; i++)
                {
                    sheet.sourceOffsets[(i << 1)] = stream.readShort();
                    sheet.sourceOffsets[((i << 1) + 1)] = stream.readShort();
                }
            }

            // The palette count is read as a signed byte.
            sheet.paletteCount = stream.readByte();
            sheet.palettes = new Image[sheet.paletteCount];
            sheet.paletteStride = stream.readShort();
            if (sheet.paletteStride > 0)
            {
                sheet.paletteData = new byte[sheet.paletteCount * sheet.paletteStride];
                stream.readFully(sheet.paletteData);
                sheet.paletteImageData = new byte[stream.readInt()];
                stream.readFully(sheet.paletteImageData);
                sheet.frames = new Image[(sheet.frameCount * sheet.paletteCount)];
                // Setting -1 first keeps setPalette(0) from returning early on the equal-index
                // check, so palette 0 is decoded right away.
                sheet.currentPalette = -1;
                sheet.setPalette(0);
            } else {
                byte[] data = new byte[stream.readInt()];
                stream.readFully(data);
                sheet.currentImage = Image.createImage(data, 0, data.length);
            }

            return sheet;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only satisfies the compiler, and the original
            // exception reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public final void release()
    {
        this.frameSizes = null;
        this.sourceOffsets = null;
        this.paletteData = null;
        this.paletteImageData = null;
        this.palettes = null;
        this.frames = null;
        this.paletteData = null;
        this.paletteImageData = null;
        this.currentImage = null;
        this.frames = null;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
