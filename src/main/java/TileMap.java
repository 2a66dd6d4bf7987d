/*
 * Loads one map from a packed resource that also holds other maps, sprite and overlay sections,
 * and graphics for every object. loadMap reads the stream strictly in order and skips unwanted
 * sections using cumulative offset tables. It marks in a bitset each object id used by the chosen
 * sprite and overlay sections, releases graphics no longer used and loads only new ones, so the
 * static objects table stays in step across loads. getTile reads layerC, splitting the high bits
 * into lastFlags, and setTile writes any of the three layers.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap {
  public int pixelWidth;
  public int pixelHeight;
  public int columns;
  public int rows;
  public int layerCount = 3;
  public byte[] layerA;
  public byte[] layerB;
  public byte[] layerC;
  static TileMap current;
  /**
   * Indexed by object id; an entry is valid while its bit is set in loadedObjects.
   */
  public static SpriteSheet[] objects;
  /**
   * A bitset with one bit per object id and 64 per long; id 130 is bit 2 of word 2.
   */
  public static long[] loadedObjects;
  public byte spriteCount;
  public short[] spriteIds;
  private short[][] spriteCells;
  public byte[] attrA;
  public byte[] attrB;
  public byte overlayCount;
  public short[] overlayIds;
  private short[][] overlayCells;
  public byte[] attrC;
  public byte[] attrD;
  /**
   * Pixel size of one cell, kept from the last map loaded.
   */
  public static byte scaleX;
  public static byte scaleY;
  public static int lastFlags;

  TileMap() {}

  public final void loadMap(int mapIndex, String mapPath) {
    DataInputStream stream = null;
    try {
      if (loadedObjects == null) {
        // Created once, with objectCount/64+1 words; for example, 100 objects need 2 words.
        loadedObjects = new long[GameData.objectCount / 64 + 1];
      }
      long[] currentObjs = new long[loadedObjects.length];
      long[] toRemove = new long[loadedObjects.length];
      long[] toAdd = new long[loadedObjects.length];
      InputStream is = "".getClass().getResourceAsStream(mapPath);
      stream = new DataInputStream(is);

      byte mapCount = stream.readByte();
      int[] mapOffsets = new int[mapCount + 1];
      for (int i = 0; i < mapOffsets.length; i++)
        mapOffsets[i] = stream.readInt();

      // Entry i is the byte count before map i, and the last entry is the total, so differences
      // give the bytes to skip.
      byte totalMapCount = stream.readByte();
      int[] fullOffsets = new int[totalMapCount + 1];
      for (int i = 0; i < fullOffsets.length; i++)
        fullOffsets[i] = stream.readInt();

      stream.readFully(new byte[fullOffsets[mapIndex]]);
      // Each size is read as a short but only its low 8 bits are kept, so a map is at most 255 by
      // 255 cells.
      columns = (stream.readShort() & 0xFF);
      rows = (stream.readShort() & 0xFF);

      scaleX = stream.readByte();
      scaleY = stream.readByte();
      // For example, 40 columns at scale 16 give 640 pixels.
      pixelWidth = (short)(columns * scaleX);
      pixelHeight = (short)(rows * scaleY);

      int spriteImgIndex = stream.readByte();
      int overlayImgIndex = stream.readByte();

      layerA = new byte[columns * rows];
      stream.readFully(layerA);
      layerB = new byte[columns * rows];
      stream.readFully(layerB);
      layerC = new byte[columns * rows];
      stream.readFully(layerC);
      remapTiles();
      // This skips from the end of the chosen map to the end of all maps, which leaves the stream
      // at the sprite section table.
      stream.readFully(new byte[fullOffsets[totalMapCount] - fullOffsets[(mapIndex + 1)]]);

      int spriteImgCount = (stream.readByte() & 0xFF);
      int[] spriteImgOffsets = new int[spriteImgCount + 1];
      for (int i = 0; i < spriteImgOffsets.length; i++)
        spriteImgOffsets[i] = stream.readInt();
      stream.readFully(new byte[spriteImgOffsets[spriteImgIndex]]);

      spriteCount = stream.readByte();
      spriteIds = new short[spriteCount];
      spriteCells = new short[spriteCount][];
      for (int i = 0; i < spriteCount; i++) {
        spriteIds[i] = stream.readShort();
        // Marks this object as used; id 70 sets bit 6 of word 1.
        currentObjs[(spriteIds[i] / 64)] |= 1L << spriteIds[i] % 64;
      }
      for (int i = 0; i < spriteCount; i++) {
        short numCells = stream.readShort();
        spriteCells[i] = new short[numCells];
        for (int j = 0; j < numCells; j++)
          spriteCells[i][j] = stream.readShort();
      }
      // The count byte is doubled, so a count of 5 reads 10 bytes.
      attrA = new byte[(stream.readByte() & 0xFF) << 1];
      stream.readFully(attrA);
      attrB = new byte[(stream.readByte() & 0xFF) << 1];
      stream.readFully(attrB);
      // This skips the sprite sections after the chosen one, so the overlay table is read next.
      stream.readFully(new byte[spriteImgOffsets[spriteImgCount] -
                  spriteImgOffsets[(spriteImgIndex + 1)]]);

      // The overlay section is laid out the same way as the sprite section.
      int overlayImgCount = (stream.readByte() & 0xFF);
      int[] overlayImgOffsets = new int[overlayImgCount + 1];
      for (int i = 0; i < overlayImgOffsets.length; i++)
        overlayImgOffsets[i] = stream.readInt();
      stream.readFully(new byte[overlayImgOffsets[overlayImgIndex]]);

      overlayCount = stream.readByte();
      overlayIds = new short[overlayCount];
      overlayCells = new short[overlayCount][];
      for (int i = 0; i < overlayCount; i++) {
        overlayIds[i] = stream.readShort();
        currentObjs[(overlayIds[i] / 64)] |= 1L << overlayIds[i] % 64;
      }
      for (int i = 0; i < overlayCount; i++) {
        short numCells = stream.readShort();
        overlayCells[i] = new short[numCells];
        for (int j = 0; j < numCells; j++)
          overlayCells[i][j] = stream.readShort();
      }
      attrC = new byte[(stream.readByte() & 0xFF) << 1];
      stream.readFully(attrC);
      attrD = new byte[(stream.readByte() & 0xFF) << 1];
      stream.readFully(attrD);
      stream.readFully(new byte[overlayImgOffsets[overlayImgCount] -
                  overlayImgOffsets[(overlayImgIndex + 1)]]);

      // Object ids are stored in order, and each object's length is the difference of neighbouring
      // offsets.
      int[] objOffsets = new int[GameData.objectCount + 1];
      for (int i = 0; i < objOffsets.length; i++)
        objOffsets[i] = stream.readInt();

      // Objects loaded before but unused now are released; newly used ones are loaded.
      for (int i = 0; i < loadedObjects.length; i++) {
        // toRemove is loaded but no longer used, and toAdd is used but not loaded. With loaded
        // 0110 and current 0011, remove is 0100, add is 0001, and the new state is 0011.
        toRemove[i] = ((loadedObjects[i] ^ currentObjs[i]) & loadedObjects[i]);
        toAdd[i] = ((loadedObjects[i] ^ currentObjs[i]) & currentObjs[i]);
        loadedObjects[i] |= toAdd[i];
        loadedObjects[i] &= ~toRemove[i];
      }

      for (int i = 0; i < GameData.objectCount; i++) {
        if ((toRemove[(i / 64)] & 1L << i % 64) != 0L) {
          objects[i].release();
        }
      }

      // Each object is either parsed or skipped by its length, which keeps the stream aligned for
      // the next id. Objects that stay loaded are skipped and keep their graphics.
      for (int i = 0; i < GameData.objectCount; i++) {
        if ((toAdd[(i / 64)] & 1L << i % 64) != 0L)
          objects[i] = SpriteSheet.load(stream);
        else {
          stream.readFully(new byte[objOffsets[(i + 1)] - objOffsets[i]]);
        }
      }
    } catch (Exception e) {
      // A failure stops loading partway, and fields already assigned keep the new map's values.
      e.printStackTrace();
    } finally {
      try {
        // If opening failed, stream is still null and the resulting exception is ignored here.
        stream.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Rewrites layerC codes through a fixed table, and codes mapped to themselves stay the same. For
   * example, 20 becomes -122 (0x86), which getTile reads as tile 6 with flag 0x80. Codes 10 and 12
   * swap. The else-if chains stop after the first match, so 14 becomes 17 and is not changed
   * again.
   */
  private void remapTiles() {
    for (int i = 0; i < layerC.length; i++) {
      if (layerC[i] == 6)
        layerC[i] = 6;
      else if (layerC[i] == 5)
        layerC[i] = 5;
      else if (layerC[i] == 4)
        layerC[i] = 4;
      else if (layerC[i] == 20)
        layerC[i] = -122;
      else if (layerC[i] == 21)
        layerC[i] = -123;
      else if (layerC[i] == 22) {
        layerC[i] = -124;
      }
      if (layerC[i] == 9)
        layerC[i] = 9;
      else if (layerC[i] == 8)
        layerC[i] = 8;
      else if (layerC[i] == 17)
        layerC[i] = -119;
      else if (layerC[i] == 18)
        layerC[i] = -120;
      else if (layerC[i] == 10)
        layerC[i] = 12;
      else if (layerC[i] == 19)
        layerC[i] = -116;
      else if (layerC[i] == 0)
        layerC[i] = 0;
      else if (layerC[i] == 12)
        layerC[i] = 10;
      else if (layerC[i] == 15)
        layerC[i] = 1;
      else if (layerC[i] == 7)
        layerC[i] = 7;
      else if (layerC[i] == 14)
        layerC[i] = 17;
      else
        if (layerC[i] == 13) {
          layerC[i] = 13;
        }
    }
  }

  public final int getTile(int col, int row) {
    // Outside the grid this returns 15, or 0 before any map is loaded, and lastFlags is left as it
    // was.
    if ((col < 0) || (col >= columns) || (row < 0) || (row >= rows)) {
      if (layerC == null) {
        return 0;
      }
      return 15;
    }

    byte tile = layerC[(columns * row + col)];
    // lastFlags keeps bits 4 to 7 and the result keeps bits 0 to 6, so bit 7 appears in both.
    lastFlags = (tile & 0xF0);
    return (tile & 0x7F);
  }

  public final boolean setTile(int layer, int col, int row, int value) {
    // Layers 0, 1 and 2 are A, B and C. col must lie in 0 to columns-1, or the index falls in
    // another row.
    int index = row * columns + col;
    byte stored = 0;
    if (layer == 2)
      stored = layerC[index];
    else if (layer == 0)
      stored = layerA[index];
    else if (layer == 1) {
      stored = layerB[index];
    }
    // The return value tells whether the cell changed; writing an unchanged value returns false.
    if (stored == value) {
      return false;
    }
    if (layer == 2)
      layerC[index] = (byte)value;
    else if (layer == 0)
      layerA[index] = (byte)value;
    else if (layer == 1) {
      layerB[index] = (byte)value;
    }
    return true;
  }
}
