/*
 * Steps a sprite through one action at a time, with each advanceFrame call adding time and moving
 * on once a frame's duration has passed. Flag 1 holds the current frame, flag 2 plays the action
 * backwards, flag 8 stops at the end instead of looping, and flag 4 marks that the end was reached
 * or the sprite is held. draw decodes packed part words into a sheet, a frame, an offset and a
 * transform, mirroring them when flipped.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Plays actions from the packed tables of its Animation model and keeps partTransforms up to date
 * with the current frame's boxes.
 */
public abstract class SpriteBase {
	public Animation model;
	public int actionId;
	/**
	 * Elapsed time for the current frame, growing by 3 per advanceFrame call. It is set to -1
	 * while flag 1 holds the sprite.
	 */
	public int holdTime;
	public int sequenceIndex;
	/**
	 * Extra duration added to the current frame; it is zeroed whenever a frame's time runs out.
	 */
	public int frameCounter;
	public int direction;
	/**
	 * Entries 0 to 3 hold the box edges and 4 to 7 the shape edges. Entries 8 and 9 hold the box's
	 * x edges, 10 its centre x and 11 its centre y.
	 */
	public short[] partTransforms = new short[12];
	public int anchorX;
	public int anchorY;
	private int flags;
	/**
	 * loadPartData returns these shared arrays, so each call overwrites the previous result of the
	 * same kind. For that reason box and shape use separate arrays.
	 */
	private static short[] scratchShape = new short[4];
	private static short[] scratchBox = new short[4];

	public SpriteBase(Animation model) {
		this.model = model;
	}

	public final void setFlag(int flag) {
		this.flags |= flag;
	}

	public final boolean hasFlag(int flag) {
		return (this.flags & flag) == flag;
	}

	public final void clearFlag(int flag) {
		this.flags &= ~flag;
	}

	/**
	 * Mask 15 clears flags 1, 2, 4 and 8 together.
	 */
	public final void reset() {
		this.clearFlag(15);
		this.holdTime = 0;
		this.sequenceIndex = 0;
		this.frameCounter = 0;
		this.direction = 0;
	}

	/**
	 * Sets the hold flag and jumps to the last frame of the action.
	 */
	public final void start(int action, int unused) {
		this.setFlag(1);
		this.setAction(action);
		this.sequenceIndex = this.actionFrameCount(action) - 1;
	}

	/**
	 * A negative action is rejected with no change. Reverse play starts at the last frame, and the
	 * end flag 4 is cleared.
	 */
	public final boolean setAction(int action) {
		if(action < 0) {
			return false;
		} else {
			this.actionId = action;
			if(this.hasFlag(2)) {
				this.sequenceIndex = this.model.actionFrameCounts[this.actionId] - 1;
			} else {
				this.sequenceIndex = 0;
			}

			if(this.hasFlag(1)) {
				this.holdTime = -1;
			} else {
				this.holdTime = 0;
			}

			this.clearFlag(4);
			this.updatePartTransforms();
			return true;
		}
	}

	private void updatePartTransforms() {
		short[] box = this.loadPartData((byte)1, this.actionId, this.sequenceIndex);
		short[] shape = this.loadPartData((byte)2, this.actionId, this.sequenceIndex);
		this.setPartTransform(1, box[1]);
		this.setPartTransform(3, box[3]);
		this.setPartTransform(5, shape[1]);
		this.setPartTransform(7, shape[3]);
		// The shift floors the result, so y edges -41 and 0 give a centre of -21.
		this.setPartTransform(11, box[1] + box[3] >> 1);
		// facing left mirrors the horizontal extents
		if(this.direction == -1) {
			// With x edges -10 and 30, the mirrored edges become -30 and 10.
			this.setPartTransform(0, -box[2]);
			this.setPartTransform(2, -box[0]);
			this.setPartTransform(4, -shape[2]);
			this.setPartTransform(6, -shape[0]);
			this.setPartTransform(8, -box[2]);
			this.setPartTransform(9, -box[0]);
			this.setPartTransform(10, -(box[2] + box[0] >> 1));
		} else {
			this.setPartTransform(0, box[0]);
			this.setPartTransform(2, box[2]);
			this.setPartTransform(4, shape[0]);
			this.setPartTransform(6, shape[2]);
			this.setPartTransform(8, box[2]);
			this.setPartTransform(9, box[0]);
			this.setPartTransform(10, box[2] + box[0] >> 1);
		}

	}

	public final void setPartTransform(int index, int value) {
		this.partTransforms[index] = (short)value;
	}

	public final int actionFrameCount(int action) {
		return this.model.actionFrameCounts[action];
	}

	private short[] loadPartData(byte kind, int action, int sequence) {
		// Each sequence takes two shorts. The low 10 bits of the first short give the pose, and
		// each box record is 4 shorts wide.
		int pose = this.model.sequenceData[this.model.actionOffsets[action] + (sequence << 1)] & 1023;
		int offset = 0;
		switch(kind) {
		case 1:
			// Each pose has two bytes in poseBoxIndices: the box index, then the shape index. Pose
			// 3 reads entries 6 and 7, and box index 5 starts at offset 20.
			offset = (this.model.poseBoxIndices[pose << 1] & 255) << 2;

			for(int i = 0; i < 4; ++i) {
				scratchBox[i] = this.model.boxData[offset++];
			}

			return scratchBox;
		case 2:
			offset = (this.model.poseBoxIndices[(pose << 1) + 1] & 255) << 2;

			for(int i = 0; i < 4; ++i) {
				scratchShape[i] = this.model.shapeData[offset++];
			}

			return scratchShape;
		default:
			return null;
		}
	}

	public final byte[] getActionBytes() {
		byte[] data = this.model.keyData;
		// Records are 5 bytes wide; the first 4 are copied into a fresh array.
		int offset = this.model.actionKeyIndex[this.actionId] * 5;
		byte[] bytes = new byte[4];
		System.arraycopy(data, offset, bytes, 0, bytes.length);
		return bytes;
	}

	/**
	 * The high byte of each order entry selects frameIds itself (0) or one of its frameLinks, and
	 * the low byte is the palette copied into that part. A null order uses the model's
	 * cachedOrder.
	 */
	public final void draw(Graphics graphics, int action, int sequence, int x, int y, boolean flipped, short[] order) {
		if(order == null) {
			order = this.model.cachedOrder;
		}

		for(int i = 0; i < this.model.frameCount; ++i) {
			int link = order[i] >> 8 & 255;
			int palette = order[i] & 255;
			this.model.frameOrder[i] = (short)(link == 0?this.model.frameIds[i]:this.model.frameLinks[i][link - 1]);
			Animation.sharedParts[this.model.frameOrder[i]].copyFrom(Animation.sharedParts[this.model.frameIds[i]], palette);
		}

		int pose = this.model.sequenceData[this.model.actionOffsets[action] + (sequence << 1)] & 1023;

		for(int part = 0; part < this.model.posePartCounts[pose]; ++part) {
			int entry = this.model.posePartOffsets[pose] + part;
			// Bits 28 to 30 hold the transform, 18 to 27 the module, 9 to 17 x and 0 to 8 y.
			int module = this.model.partData[entry] >> 18 & 1023;
			int offsetX = this.model.partData[entry] >> 9 & 511;
			int offsetY = this.model.partData[entry] & 511;
			int transform = this.model.partData[entry] >> 28 & 7;
			// sign-extend the 9-bit offsets
			if((offsetX & 256) != 0) {
				// For example, a raw x of 496 becomes -16.
				offsetX |= -512;
			}

			if((offsetY & 256) != 0) {
				offsetY |= -512;
			}

			// The high 16 bits name a sheet, which is looked up in frameIds by getMlgSlot; the low
			// 16 bits are its frame.
			int mlgId = this.model.modules[module] >> 16 & 0xffff;
			int frame = this.model.modules[module] & 0xffff;
			SpriteSheet sheet;
			if((sheet = Animation.sharedParts[this.model.frameOrder[this.getMlgSlot(mlgId)]]) == null) {
				System.out.println(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = " + mlgId + ", moudleID = " + module);
			} else {
				if(flipped) {
					// swap the transform for its horizontal mirror
					if((transform = transform == 0?4:(transform == 4?0:(transform == 2?5:(transform == 5?2:(transform == 1?6:(transform == 3?7:transform)))))) != 6 && transform != 7) {
						offsetX = -offsetX - sheet.frameWidth(frame);
					} else {
						offsetX = -offsetX - sheet.frameHeight(frame);
					}
				}

				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				sheet.drawFrame(graphics, frame, x + offsetX, y + offsetY, 20, transform);
			}
		}

	}

	/**
	 * A linear search that returns frameCount when no id matches.
	 */
	private int getMlgSlot(int mlgId) {
		int slot;
		for(slot = 0; slot < this.model.frameCount && this.model.frameIds[slot] != mlgId; ++slot) {
		}

		return slot;
	}

	/**
	 * The second short of a sequence pair packs four 4-bit fields; this is true when any of them
	 * is nonzero.
	 */
	public final boolean isPartFlagSet(int action, int sequence) {
		return this.model.sequenceData[this.model.actionOffsets[action] + ((sequence << 1) + 1)] != 0;
	}

	public final int getPartLowNibble(int action, int sequence) {
		return this.model.sequenceData[this.model.actionOffsets[action] + ((sequence << 1) + 1)] & 15;
	}

	public final int getPartSecondNibble(int action, int sequence) {
		return (this.model.sequenceData[this.model.actionOffsets[action] + ((sequence << 1) + 1)] & 240) >> 4;
	}

	public final int getPartThirdNibble(int action, int sequence) {
		return (this.model.sequenceData[this.model.actionOffsets[action] + ((sequence << 1) + 1)] & 3840) >> 8;
	}

	public final int getPartHighNibble(int action, int sequence) {
		return (this.model.sequenceData[this.model.actionOffsets[action] + ((sequence << 1) + 1)] & 0xf000) >> 12;
	}

	/**
	 * The same 3-tick step that advanceFrame adds per call.
	 */
	public static final int getDefaultDelay() {
		return 3;
	}

	/**
	 * A frame lasts (bits 10 to 14 of its first short + frameCounter) * 3 ticks. A duration of 4
	 * needs holdTime 12, which is four calls. An exception only prints diagnostics, and the frame
	 * still advances.
	 */
	public final void advanceFrame() {
		if(this.actionId < 0) {
			return;
		}

		short offset;
		if(!this.hasFlag(2)) {
			if(!this.hasFlag(1)) {
				this.holdTime += 3;
			} else {
				this.setFlag(4);
			}

			offset = this.model.actionOffsets[this.actionId];

			try {
				if(this.holdTime < (((this.model.sequenceData[offset + (this.sequenceIndex << 1)] >> 10 & 31) + this.frameCounter) * 3)) {
					return;
				}

				this.frameCounter = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("***m_actionID=" + this.actionId);
				System.out.println("m_actionSequenceID =" + this.sequenceIndex);
				System.out.println("offset =" + offset);
				System.out.println("count=" + this.model.actionFrameCounts[this.actionId]);
			}

			this.holdTime = 0;
			++this.sequenceIndex;
			if(this.sequenceIndex < this.model.actionFrameCounts[this.actionId]) {
				this.updatePartTransforms();
			} else {
				this.setFlag(4);
				if(this.hasFlag(8)) {
					// This undoes the increment, so the sprite stays on the last frame.
					--this.sequenceIndex;
				} else {
					this.sequenceIndex = 0;
					this.updatePartTransforms();
				}
			}
		} else {
			// Mirrors the forward branch, stepping down and wrapping to the last frame.
			if(!this.hasFlag(1)) {
				this.holdTime += 3;
			} else {
				this.setFlag(4);
			}

			offset = this.model.actionOffsets[this.actionId];

			try {
				if(this.holdTime < (((this.model.sequenceData[offset + (this.sequenceIndex << 1)] >> 10 & 31) + this.frameCounter) * 3)) {
					return;
				}

				this.frameCounter = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
				System.out.println("m_actionSequenceID =" + this.sequenceIndex);
				System.out.println("offset =" + offset);
				System.out.println("count=" + this.model.actionFrameCounts[this.actionId]);
			}

			this.holdTime = 0;
			--this.sequenceIndex;
			if(this.sequenceIndex >= 0) {
				this.updatePartTransforms();
			} else {
				this.setFlag(4);
				if(this.hasFlag(8)) {
					// This undoes the decrement, so the sprite stays on frame 0.
					++this.sequenceIndex;
				} else {
					this.sequenceIndex = this.model.actionFrameCounts[this.actionId] - 1;
					this.updatePartTransforms();
				}
			}
		}

	}
}
