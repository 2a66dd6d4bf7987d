/*
 * Renders a tile map through a 384 by 384 off-screen image used as a wrap-around ring of 24 by 24
 * tiles. updateViewport turns a camera pixel position into a tile range, and fillTiles redraws
 * only the strips that entered that range. paint then copies the 368 by 360 view out of the ring
 * in up to four clipped pieces. In modes 2 and 4, selectLayout turns on scaled mode: the buffer
 * scrolls slower than the camera, a midlayer image is tiled over it, and paintLayers draws the
 * overlay directly on top. createBuffer must run first, because the ring arithmetic takes
 * remainders by the buffer size, which is 0 until then.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {

    /**
     * Shared by every instance. The constructor overwrites it, so the last MapView built decides
     * which map all static methods read.
     */
    public static TileMap map;

    /**
     * wrapped map buffer
     */
    private static int bufferWidth, bufferHeight;
    /**
     * Tile (x, y) always sits at pixel (x*16 mod bufferWidth, y*16 mod bufferHeight), so scrolling
     * only redraws the strip that came into range.
     */
    private static Image bufferImage;
    private static Graphics bufferGraphics;

    // tile range currently held in the buffer
    private static int cachedLeft, cachedRight;
    /**
     * The bounds are inclusive, and updateViewport compares the new range against them to pick
     * which strips to refill.
     */
    private static int cachedTop, cachedBottom;

    /**
     * When false, paint still computes offsets but draws neither the buffer, the midlayer nor the
     * direct tile pass.
     */
    public static boolean visible;

    // 关卡地图相关
    // for midlayer mapping
    private static boolean scaled;
    /**
     * Parallax size in pixels taken from sizeTable; the buffer scrolls over targetWidth - 368 by
     * targetHeight - 360 pixels instead of the whole map.
     */
    private static int targetWidth, targetHeight;

    // 关卡地图相关保存各个地图的属性
    private static short sizeTable[] = { 720, 368, 480, 368, 720, 368, 480, 368,
		    560, 368, 560, 368, 480, 368, 480, 368, 480, 368, 560, 368, 480, 368,
		    480, 368, 720, 368, 720, 368, 480, 368, 480, 368, 480, 368, 720, 368,
		    480, 368, 480, 368, };

    /**
     * Bottom edge, before the camera shift, at which the midlayer image is drawn, one entry per
     * layout.
     */
    private static short midlayerYTable[] = { 360, 360, 360, 360, 360, 360, 360, 360,
		    360, 360, 360, 360, 360, 360, 360, 360, 360, 360, 360, 360, };

    private static String midlayerNames[] = { "midlayer4", "", "midlayer0",
		    "midlayer2", "midlayer1", "midlayer1", "midlayer4",
		    "midlayer2", "midlayer2", "midlayer1", "midlayer4",
		    "midlayer4", "midlayer3", "midlayer3", "midlayer3",
		    "midlayer2", "midlayer4", "midlayer3", "midlayer2",
		    "midlayer4", };

    public static Image midlayerImage;
    private static short midlayerY;
    public static int midlayerX;

    /**
     * layers for display. NOTE: the numbers CANNOT be changed, or errors occurs
     */
    private static byte layerBase = 0, layerOverlay = 1, layerFlag = 2;

    /**
     * When true, paint copies from the ring buffer; otherwise it draws every tile straight to the
     * screen with paintLayers.
     */
    private static boolean wrapEnabled = true;

    public MapView(TileMap map) {
	MapView.map = map;
    }

    /**
     * idx selects the entry pair (width, height) in sizeTable and the single entries in
     * midlayerNames and midlayerYTable. Those two tables have 20 entries, so idx must be in 0..19.
     */
    public static final void selectLayout(int idx) {

	// Only modes 2 and 4 use the layout tables; in any other mode the buffer follows the camera
	// one to one and no midlayer is drawn.
	if (Game.isMode((byte) 2)
			|| Game.isMode((byte) 4)) {
	    scaled = true;
	    // Example: idx 2 reads sizeTable[4] and sizeTable[5], giving a 720 by 368 target.
	    targetWidth = sizeTable[idx * 2];
	    targetHeight = sizeTable[idx * 2 + 1];
	    // An entry is treated as absent when its name is empty or ends in "null". Otherwise the
	    // named image is loaded.
	    if (midlayerNames[idx].length() > 0 && !midlayerNames[idx].endsWith("null")) {
		midlayerImage = GameUtils.loadImage(midlayerNames[idx]);
	    } else {
		midlayerImage = null;
	    }
	    midlayerY = midlayerYTable[idx];
	} else {
	    scaled = false;
	    midlayerImage = null;
	}
    }

    
    public static final void createBuffer() {
	// 24 tiles of 16 pixels, one more than the 23 that cover the 368-pixel view, so a partly
	// scrolled tile column still fits.
	bufferWidth = 384;
	bufferHeight = 384;

	bufferImage = Image.createImage(bufferWidth, bufferHeight);
	bufferGraphics = bufferImage.getGraphics();
    }

    public final void updateViewport(int left, int top, boolean forceRefresh) {

	// Maps the camera position linearly onto the smaller target range, so the buffered layer moves
	// slower than the camera. Example: with a 1440-pixel-wide map and target width 720, left 536
	// becomes 536 * 352 / 1072 = 176.
	if (scaled) {
	    left = left * (targetWidth - 368)
			    / (map.pixelWidth - 368);
	    top = top * (targetHeight - 360) / (map.pixelHeight - 360);
	}

	// The inclusive range spans 24 tiles each way, exactly what the buffer holds; for example,
	// left pixel 40 gives columns 2..25.
	int right = left / 16 + 23;
	int bottom = top / 16 + 22 + 1;
	left = left / 16;
	top = top / 16;

	// A forced refresh redraws the whole range and syncs the cache, so the two strip checks below
	// find nothing to do.
	if (forceRefresh) {
	    fillTiles(left, top, right, bottom);
	    cachedLeft = left;
	    cachedTop = top;
	    cachedRight = right;
	    cachedBottom = bottom;
	}

	// Scrolling right refills the columns after the old right edge, and scrolling left refills
	// those before the old left edge. Example: moving from columns 2..25 to 4..27 fills columns
	// 26..27.
	if (cachedLeft != left || cachedRight != right) {
	    int l, r;
	    if (cachedLeft < left) {
		l = cachedRight + 1;
		r = right;
	    } else {
		l = left;
		r = cachedLeft - 1;
	    }
	    fillTiles(l, top, r, bottom);
	    cachedLeft = left;
	    cachedRight = right;
	}

	// Rows use the already updated column range, so the corner cells are covered even on a
	// diagonal move.
	if (cachedTop != top || cachedBottom != bottom) {
	    int t, b;
	    if (cachedTop < top) {
		t = cachedBottom + 1;
		b = bottom;
	    } else {
		t = top;
		b = cachedTop - 1;
	    }
	    fillTiles(left, t, right, b);
	    cachedTop = top;
	    cachedBottom = bottom;
	}
    }

    private void fillTiles(int left, int top, int right, int bottom) {

	int pxY, pxX;

	// Clamping keeps the cell index inside the map; ring cells outside the map keep whatever they
	// held.
	if (left < 0) {
	    left = 0; 
	}
	if (top < 0) {
	    top = 0;
	}
	if (right >= map.columns) {
	    right = map.columns - 1;
	}
	if (bottom >= map.rows) {
	    bottom = map.rows - 1;
	}

	// Start pixels come from the tile coordinates, so every tile lands on its fixed ring position;
	// for example, column 30 lands at 480 mod 384 = 96.
	pxY = (top * 16) % bufferHeight;

	for (int y = top; y <= bottom; ++y) {

	    pxX = (left * 16) % bufferWidth;

	    for (int x = left; x <= right; ++x) {
		int tileIdx = 0;

		// Layers are visited in order 0, 1, 2, so the overlay is drawn over the base in the same
		// cell.
		for (int l = 0; l < map.layerCount; ++l) {
		    int i = map.columns * y + x;

		    // get tile index of the layer
		    if (l == layerBase) {
				tileIdx = map.layerA[i];
				// Values below -1 are mapped into 0..255 (for example, -2 becomes 254), while -1
				// stays as the empty marker.
				if (tileIdx < -1) {
				    tileIdx = tileIdx & 0xff;
				}
		    } else if (l == layerOverlay) {
				tileIdx = map.layerB[i];
				if (tileIdx < -1) {
				    tileIdx = tileIdx & 0xff;
				}
		    } else if (l == layerFlag) {
				tileIdx = map.getTile(x, y);
		    }

		    if (tileIdx >= 0) {
			int idx, trans;

				if (l == layerBase) {

				    // Two-step lookup: attrA holds an (entry, transform) pair per tile index, and
				    // attrB holds a (sheet, frame) pair per entry, where the sheet indexes
				    // TileMap.objects.
				    idx = map.attrA[tileIdx << 1] & 0xff;
				    trans = map.attrA[(tileIdx << 1) + 1];

				    // get pixel and row from index mapping table
				    idx = idx << 1;
				    tileIdx = map.attrB[idx++];// row
				    idx = map.attrB[idx] & 0xff;// pixel

				    TileMap.objects[tileIdx].drawFrame(bufferGraphics, idx, pxX, pxY, Graphics.LEFT | Graphics.TOP,
						    trans);

				} else if (l == layerOverlay
						&& !scaled) {

				    // In scaled mode the overlay stays out of the buffer, because paint draws it
				    // straight to the screen at camera speed.
				    idx = map.attrC[tileIdx << 1] & 0xff;
				    trans = map.attrC[(tileIdx << 1) + 1];

				    idx = idx << 1;
				    tileIdx = map.attrD[idx++];// row
				    idx = map.attrD[idx] & 0xff;// pixel

				    TileMap.objects[tileIdx].drawFrame(bufferGraphics, idx, pxX, pxY, Graphics.LEFT | Graphics.TOP,
						    trans);
				}

		    } else {
				// An empty base cell is painted black, so the old wrapped-around content in that
				// ring cell does not show.
				if (l == layerBase) {

				    bufferGraphics.setColor(0);
				    bufferGraphics.setClip(pxX, pxY, 16, 16);
				    bufferGraphics.fillRect(pxX, pxY, 16, 16);
				}
		    }
		}

		// Because 384 is a multiple of 16, the wrap lands exactly on pixel 0.
		pxX += 16;
		if (pxX >= bufferWidth) {
		    pxX -= bufferWidth;
		}
	    }

	    pxY += 16;
	    if (pxY >= bufferHeight) {
		pxY -= bufferHeight;
	    }
	}
    }

    public final void paint(Graphics g, int x, int y) {
		int buffLeft = 0, buffRight = 0;
		int buffTop = 0, buffBottom = 0;

		// The raw camera position is kept for the direct overlay pass, which must not scroll at
		// the parallax rate.
		int unscaledX = x, unscaledY = y;
		if (scaled) {
			    x = x * (targetWidth - 368)
					    / (map.pixelWidth - 368);
			    y = y * (targetHeight - 360)
					    / (map.pixelHeight - 360);

			    // buffRight is where the view's right edge falls in the ring; when it is not past
			    // buffLeft, the view wraps. Example: x 100 gives 100 and 468 mod 384 = 84.
			    buffLeft = x % bufferWidth;
			    buffRight = (x + 368) % bufferWidth;

		} else {
		    buffLeft = x % bufferWidth;
		    buffRight = (x + 368) % bufferWidth;
		}

		if (scaled) {
		    // Every sizeTable height is 368, so the scaled vertical range is 0..8 pixels. At the
		    // end, the top is clamped and buffBottom stays 0, which takes the split branch with a
		    // zero-height second piece.
		    if (y >= targetHeight - 360) {
			    buffTop = targetHeight - 360;
		    } else {
			    buffTop = y;
			    buffBottom = (y + 360) % bufferHeight;
		    }
		} else {
    		buffTop = y % bufferHeight;
    		buffBottom = (y + 360) % bufferHeight;
		}

    		if (visible) {
    		    if (!wrapEnabled) {
    			    paintLayers(g, (short) (unscaledX / 16), (short) (unscaledY / 16), (byte) (unscaledX % 16),
    					    (byte) (unscaledY % 16));
    		    } else {
    			    // An unwrapped view copies one piece, and each wrap splits it at the ring
    			    // edge. Example for x 100: buffer columns 100..383 go to screen 0..283, and
    			    // columns 0..83 go to screen 284..367.
    			    if (buffRight > buffLeft) {
    				    if (buffBottom > buffTop) {
    						drawRegion(g, buffLeft, buffTop, 368, 360,
    								    0, 0);
    				    } else {
    						drawRegion(g, buffLeft, buffTop, 368, 360 - buffBottom,
    								    0, 0);
    						drawRegion(g, buffLeft, 0, 368, buffBottom, 0, 360
    								    - buffBottom);
    				    }
    			    } else {
    				    if (buffBottom > buffTop) {
    						drawRegion(g, buffLeft, buffTop, 368 - buffRight,
    								    360, 0, 0);
    						drawRegion(g, 0, buffTop, buffRight, 360, 368
    								    - buffRight, 0);
    				    } else {
    						drawRegion(g, buffLeft, buffTop, 368 - buffRight,
    								    360 - buffBottom, 0, 0);
    						drawRegion(g, buffLeft, 0, 368 - buffRight, buffBottom, 0,
    								    360 - buffBottom);
    						drawRegion(g, 0, buffTop, buffRight, 360 - buffBottom,
    								    368 - buffRight, 0);
    						drawRegion(g, 0, 0, buffRight, buffBottom, 368 - buffRight,
    								    360 - buffBottom);

    				    }
    			    }
    		    }

    		}

		// The midlayer is drawn after the buffer, so it lies over the parallax layer and under the
		// directly drawn overlay.
		if (Game.screen != 1) {
		    if ((Game.isMode((byte) 2) || Game.isMode((byte) 4)) && visible) {
			g.setClip(0, 0, 360, 360);

			int shift;
			// In mode 4 the midlayer stays at a fixed height; in mode 2 it moves with Camera.camY.
			if (Game.isMode((byte) 4)) {
			    shift = 0;
			} else {
			    shift = Camera.camY;
			}

			// tile the midlayer image rightwards and leftwards from midlayerX
			if (midlayerImage != null) {
			    // The first loop anchors copies by their left edge at midlayerX, midlayerX+w and
			    // onward up to 360. The second anchors them by their right edge from midlayerX
			    // down to 0, so the row fills both sides.
			    for (int px = midlayerX; px <= 360; px += midlayerImage.getWidth()) {
				g.drawImage(midlayerImage, px, midlayerY - shift, Graphics.LEFT | Graphics.BOTTOM);
			    }
			    for (int px = midlayerX; px >= 0; px -= midlayerImage.getWidth()) {
				g.drawImage(midlayerImage, px, midlayerY - shift, Graphics.RIGHT | Graphics.BOTTOM);
			    }
			}
		    }
		}

		// Scaled mode skips the base layer inside paintLayers, so this pass adds only the overlay,
		// at the unscaled camera position.
		if (scaled && visible) {
		    paintLayers(g, (short) (unscaledX / 16), (short) (unscaledY / 16), (byte) (unscaledX % 16),
				    (byte) (unscaledY % 16));
		}

    }

    // draws the tiles directly to the screen, starting at tile (tileX, tileY) shifted by the pixel offsets
    private static void paintLayers(Graphics g, int tileX, int tileY, int offsetX, int offsetY) {
	// Covers 24 rows and 24 columns from the start tile, matching the range that updateViewport
	// buffers.
	int lastY = tileY + 23;
	int lastX = tileX + 23;

	for (int row = tileY; row <= lastY; ++row) {
	    // Rows and columns before the map start are skipped. Passing the last row ends the whole
	    // pass, and passing the last column ends the current row.
	    if (row >= 0) {
		if (row >= map.rows) {
		    return;
		}
		for (int col = tileX; col <= lastX; ++col) {
		    if (col >= 0) {
			if (col >= map.columns) {
			    break;
			}
			// Position is relative to the first tile and shifted by the pixel remainder, so partly
			// visible tiles scroll smoothly.
			int px = (col - tileX) * TileMap.scaleX - offsetX;
			int py = (row - tileY) * TileMap.scaleY - offsetY;

			int baseIdx = map.layerA[row * map.columns + col];
			// As in fillTiles, any negative other than -1 is masked into 0..255, and -1 marks an
			// empty cell.
			if (baseIdx != -1) {
			    baseIdx &= 0xff;
			}
			if (!scaled && baseIdx > -1) {
			    byte entry = map.attrA[baseIdx << 1];
			    byte trans = map.attrA[(baseIdx << 1) + 1];
			    int idx = entry << 1;
			    byte sheet = map.attrB[idx++];
			    byte frame = map.attrB[idx];
			    TileMap.objects[sheet].drawFrame(g, frame, px, py, Graphics.LEFT | Graphics.TOP, trans);
			}

			int overlayIdx = map.layerB[row * map.columns + col];
			if (overlayIdx != -1) {
			    overlayIdx &= 0xff;
			}
			if (overlayIdx > -1) {
			    byte entry = map.attrC[overlayIdx << 1];
			    int entryIndex = entry & 0xff;
			    byte trans = map.attrC[(overlayIdx << 1) + 1];
			    int idx = entryIndex << 1;
			    byte sheet = map.attrD[idx++];
			    byte frame = map.attrD[idx];
			    TileMap.objects[sheet].drawFrame(g, frame & 0xff, px, py, Graphics.LEFT | Graphics.TOP, trans);
			}
		    }
		}
	    }
	}
    }

    /**
     * Clips to the destination rectangle and draws the whole buffer offset by dest minus src, so
     * only the source rectangle shows. Example: srcX 100 with destX 0 draws the image at x -100.
     */
    private static void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
	g.setClip(destX, destY, width, height);
	g.drawImage(bufferImage, destX - srcX, destY - srcY, Graphics.LEFT | Graphics.TOP);
    }
}
