/*
 * Reads animation data from a binary resource. Each animation holds frames with their part and
 * link ids, then modules, poses, parts, actions with their sequence steps, boxes, shapes and
 * 5-byte keys. loadAnimations walks the file's offset table and reads only the requested
 * animations, skipping the others by their byte length. It then loads only the SpriteSheets that
 * markFrames flags for the loaded animations. getActiveFrames turns GameData's image list for one
 * animation into sorted ids, and releaseData drops the large tables once they are no longer
 * needed.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Animation {
  public short frameCount;
  public short[] frameIds;
  private short[][] frameParts;
  public short[][] frameLinks;
  private short moduleCount;
  public int[] modules;
  private short poseCount;
  public byte[] poseBoxIndices;
  public byte[] posePartCounts;
  public short[] posePartOffsets;
  private short partCount;
  public int[] partData;
  private short actionCount;
  public byte[] actionKeyIndex;
  public byte[] actionFrameCounts;
  public short[] actionOffsets;
  private short sequenceCount;
  public short[] sequenceData;
  private short boxCount;
  private short shapeCount;
  public short[] boxData;
  public short[] shapeData;
  private short keyCount;
  public byte[] keyData;
  public short[] frameOrder;
  public short[] cachedOrder;
  public static SpriteSheet[] sharedParts;

  /**
   * Keeps frameIds, frameLinks, posePartOffsets, actionOffsets and the frame orders; any use of
   * modules, partData, sequenceData, boxes, shapes or keys must come before this call.
   */
  public final void releaseData() {
    this.modules = null;
    this.poseBoxIndices = null;
    this.posePartCounts = null;
    this.partData = null;
    this.actionKeyIndex = null;
    this.actionFrameCounts = null;
    this.sequenceData = null;
    this.boxData = null;
    this.shapeData = null;
    this.keyData = null;
  }

  /**
   * The stream has no tags, so every table must be read in exactly this order; for example, link
   * counts are single bytes while part counts are shorts.
   */
  private void readData(DataInputStream stream) throws IOException {
    this.frameCount = stream.readShort();
    this.frameIds = new short[this.frameCount];
    this.frameOrder = new short[this.frameCount];
    this.frameParts = new short[this.frameCount][];
    this.frameLinks = new short[this.frameCount][];
    int i = 0;
    for (; i < this.frameCount; i++) {
      this.frameIds[i] = stream.readShort();
      this.frameOrder[i] = this.frameIds[i];
    }
    for (i = 0; i < this.frameCount; i++) {
      short count = stream.readShort();
      this.frameParts[i] = new short[count];
      for (int j = 0; j < count; j++) {
        this.frameParts[i][j] = stream.readShort();
      }
    }
    for (i = 0; i < this.frameCount; i++) {
      byte linkCount = stream.readByte();
      this.frameLinks[i] = new short[linkCount];
      for (int j = 0; j < linkCount; j++) {
        this.frameLinks[i][j] = stream.readShort();
      }
    }
    this.moduleCount = stream.readShort();
    this.modules = new int[this.moduleCount];
    for (i = 0; i < this.moduleCount; i++) {
      this.modules[i] = stream.readInt();
    }
    this.poseCount = stream.readShort();
    // Two bytes per pose, e.g. 10 poses take 20 bytes.
    this.poseBoxIndices = new byte[this.poseCount << 1];
    stream.readFully(this.poseBoxIndices);
    this.posePartCounts = new byte[this.poseCount];
    stream.readFully(this.posePartCounts);
    // Holds count + 1 shorts, e.g. 10 poses read 11 entries.
    this.posePartOffsets = new short[this.poseCount + 1];
    for (i = 0; i < this.posePartOffsets.length; i++) {
      this.posePartOffsets[i] = stream.readShort();
    }
    this.partCount = stream.readShort();
    this.partData = new int[this.partCount];
    for (i = 0; i < this.partCount; i++) {
      this.partData[i] = stream.readInt();
    }
    this.actionCount = stream.readShort();
    this.actionKeyIndex = new byte[this.actionCount];
    stream.readFully(this.actionKeyIndex);
    this.actionFrameCounts = new byte[this.actionCount];
    stream.readFully(this.actionFrameCounts);
    // One entry more than actions, so action a spans actionOffsets[a] up to actionOffsets[a + 1].
    this.actionOffsets = new short[this.actionCount + 1];
    for (i = 0; i < this.actionOffsets.length; i++) {
      this.actionOffsets[i] = stream.readShort();
    }
    this.sequenceCount = stream.readShort();
    // Two shorts per sequence step.
    this.sequenceData = new short[this.sequenceCount << 1];
    for (i = 0; i < this.sequenceData.length; i++) {
      this.sequenceData[i] = stream.readShort();
    }
    this.boxCount = stream.readShort();
    this.shapeCount = stream.readShort();
    // Four shorts per box and per shape; for example, 3 boxes take 12 shorts.
    this.boxData = new short[this.boxCount << 2];
    this.shapeData = new short[this.shapeCount << 2];
    for (i = 0; i < this.boxData.length; i++) {
      this.boxData[i] = stream.readShort();
    }
    for (i = 0; i < this.shapeData.length; i++) {
      this.shapeData[i] = stream.readShort();
    }
    this.keyCount = stream.readShort();
    this.keyData = new byte[this.keyCount * 5];
    stream.readFully(this.keyData);
    // Called here only so that cachedOrder gets allocated; the returned copy is dropped.
    getFrameOrder();
  }

  /**
   * Returns a fresh copy, so a caller can change it without touching cachedOrder.
   */
  public final short[] getFrameOrder() {
    if (cachedOrder == null) {
      cachedOrder = new short[frameCount];
    }
    short[] result = new short[frameCount];
    System.arraycopy(cachedOrder, 0, result, 0, frameCount);
    return result;
  }

  // Sets the bit of every sheet used by this animation's frames and links.
  public final void markFrames(long[] flags) {
    for (int i = 0; i < this.frameIds.length; i++) {
      // id / 64 picks the word and id % 64 the bit; for example, id 70 sets bit 6 of flags[1].
      // flags needs at least (largest id / 64 + 1) words.
      flags[this.frameIds[i] / 64] |= 1L << this.frameIds[i] % 64;
      for (int j = 0; j < this.frameLinks[i].length; j++) {
        flags[this.frameLinks[i][j] / 64] |= 1L << this.frameLinks[i][j] % 64;
      }
    }
  }

  public static final int[] getActiveFrames(int animIndex) {
    int[] active = null;
    int count = 0;
    int i = 0;
    // A bitset over all images removes duplicates, and the scan below yields ids in ascending
    // order; for example, {5, 2, 5} gives {2, 5}.
    long[] imageBits = new long[GameData.imageCount / 64 + 1];
    for (i = 0; i < imageBits.length; i++) imageBits[i] = 0L;
    for (i = GameData.animationImages[animIndex].length - 1; i >= 0; i--) {
      short imageId = GameData.animationImages[animIndex][i];
      imageBits[(imageId / 64)] |= 1L << imageId % 64;
    }
    count = 0;
    // First pass counts the set bits to size the result; the second pass fills it.
    for (i = 0; i < GameData.imageCount; i++)
      if ((imageBits[(i / 64)] & 1L << i % 64) != 0L) count++;
    active = new int[count];
    count = 0;
    for (i = 0; i < GameData.imageCount; i++)
      if ((imageBits[(i / 64)] & 1L << i % 64) != 0L) {
        active[count] = i;
        count++;
      }
    return active;
  }

  public static final Animation[] loadAnimations(
      String resourcePath, int[] toLoad, Animation[] animations, SpriteSheet[] sharedSheets) {
    DataInputStream stream = new DataInputStream(
        "".getClass().getResourceAsStream(resourcePath));
    try {
      // One bit per sheet index, set by markFrames.
      long[] loaded = new long[sharedSheets.length / 64 + 1];
      short animationCount = stream.readShort();
      int i;
      short imageCount = stream.readShort();
      // Holds count + 1 offsets, so block i is aniOffsets[i + 1] - aniOffsets[i] bytes long.
      int[] aniOffsets = new int[animationCount + 1];
      for (i = 0; i < aniOffsets.length; i++)
        aniOffsets[i] = stream.readInt();
      // Sorts the caller's array in place, because the single cursor n below relies on ascending
      // order.
      sortIndices(toLoad);
      int n = 0;
      for (i = 0; i < animations.length; i++) {
        if ((toLoad.length > 0) && (i == toLoad[n])) {
          animations[i] = new Animation();
          animations[i].readData(stream);
          System.out.println("LoadAni >>>>>>>>>>>>> anim[" + i + "]");
          // n stops at the last index. For example, {4, 1} sorts to {1, 4}: i = 1 is read and n
          // becomes 1, then i = 4 is read and n stays at 1.
          n++;
          if (n >= toLoad.length - 1) {
            n = toLoad.length - 1;
          }
        } else if (i < animationCount) {
          stream.readFully(new byte[aniOffsets[(i + 1)] - aniOffsets[i]]);
        }
      }
      // The image offsets follow all animation blocks, so every block before them must already
      // have been read or skipped.
      int[] imgOffsets = new int[imageCount + 1];
      for (i = 0; i < imgOffsets.length; i++)
        imgOffsets[i] = stream.readInt();
      for (i = 0; i < toLoad.length; i++) {
        animations[toLoad[i]].markFrames(loaded);
        for (int j = 0; j < animations[toLoad[i]].frameIds.length; j++)
          System.out.print("anim[" + toLoad[i] + "]" +
                           animations[toLoad[i]].frameIds[j] + "\n");
      }
      // Only the sheets referenced by the loaded animations are read.
      for (i = 0; (i < sharedSheets.length) && (i < imgOffsets.length - 1);
           i++) {
        // The loop stops at the smaller of the sheet array length and imageCount.
        if ((loaded[(i / 64)] & 1L << i % 64) != 0L)
          sharedSheets[i] = SpriteSheet.load(stream);
        else {
          stream.readFully(new byte[imgOffsets[(i + 1)] - imgOffsets[i]]);
        }
      }
    } catch (Exception e) {
      // The error is printed and the partly filled array is still returned; the stream is closed
      // in finally.
      e.printStackTrace();
    } finally {
      try {
        stream.close();
      } catch (Exception e) {
      }
    }
    return animations;
  }

  /**
   * Bubble sort, ascending and in place. Each pass moves the smallest remaining value down to
   * index pass - 1; for example, {3, 1, 2} becomes {1, 3, 2} and then {1, 2, 3}.
   */
  private static void sortIndices(int[] indices) {
    for (int pass = 1; pass < indices.length; pass++) {
      for (int i = indices.length - 1; i >= pass; i--) {
        if (indices[i] < indices[(i - 1)]) {
          int swap = indices[(i - 1)];
          indices[(i - 1)] = indices[i];
          indices[i] = swap;
        }
      }
    }
  }
}
