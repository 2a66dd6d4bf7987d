/*
 * Draws full-screen effects for a 360-pixel-square view: blinds, drifting red particles, snow,
 * top-and-bottom bar transitions, an alpha fade, a progress bar, fireflies and ghost fires, plus
 * flash overlays, a camera shake and animated framed windows. All state is static and shared by
 * every caller. A 19-slot counter array gates the effects. setScene, startBlinds, startFade and
 * setCounter switch a slot on, and drawEffects, called once per frame, draws each active effect
 * and advances it, sometimes clearing its own slot or chaining to another scene. Windows follow
 * the same per-frame pattern: addWindow or resumeWindow set a slot's state and drawWindows
 * animates it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects {
    /**
     * Sizes the five parallel particle arrays, which drawSnow and the red particle effect in
     * drawEffects both write; snowCount must not exceed it or drawSnow indexes past the arrays.
     */
    private static int particleCount = 20;
    private static int[] particleX = new int[particleCount];
    private static int[] particleY = new int[particleCount];
    private static int[] particleSpeed = new int[particleCount];
    private static int[] particleSize = new int[particleCount];
    private static byte[] particleType = new byte[particleCount];
    /**
     * windTimer is decremented only by the red particle effect; drawSnow only re-rolls it when it
     * is at most 1.
     */
    private static int windDirection;
    private static int windTimer;
    /**
     * Each flag is set true once, on the first frame of its effect, and no code here sets it back
     * to false, so positions are rolled only once per run.
     */
    private static boolean particlesInitialized = false;
    private static boolean snowInitialized = false;
    private static boolean windEnabled = true;
    private static int baseSpeed = 10;
    private static int baseSize = 3;
    private static int windBase = 20;
    private static int snowCount = 20;

    /**
     * The first call only places the flakes and draws nothing; later calls move them, wrap them
     * into the areaWidth by areaHeight window that starts at originX/originY, and draw them
     * relative to that origin.
     */
    private static void drawSnow(Graphics graphics, int originX, int originY, int areaWidth, int areaHeight) {
        Random random = new Random();
        if (!snowInitialized) {
            for (int index = 0; index < snowCount; ++index) {
                // Flakes start 8 pixels apart, so the 20 flakes span x 0 to 152 regardless of
                // originX.
                particleX[index] = index << 3;
                // Random.nextInt() can be negative, so the remainder is -99..99 and y lands
                // between originY-356 and originY+356; a remainder of 50 gives 50*360/100 = 180.
                // The wrap at the first move brings these into the window.
                particleY[index] = random.nextInt() % 100 * 360 / 100 + originY;
                particleSpeed[index] = baseSpeed + random.nextInt() % 6;
                // The sum 3 + (-4..4) is made non-negative by abs, giving sizes 0..7.
                particleSize[index] = Math.abs(baseSize + random.nextInt() % 5);
                // The remainder is -5..5; only 0 draws the short flake and every other value draws
                // the long streak.
                particleType[index] = (byte) (random.nextInt() % 6);
            }

            snowInitialized = true;
        } else {
            // The colour is set once before the loop and applies to every flake this frame.
            graphics.setColor(167, 167, 167);
            if (windEnabled && windTimer <= 1) {
                // The new timer is 20 + (-79..79) and can be negative; the direction is abs of
                // -4..4, so 0..4.
                windTimer = windBase + random.nextInt() % 80;
                windDirection = Math.abs(random.nextInt() % 5);
            }

            for (int index = 0; index < snowCount; ++index) {
                int roll;
                // Flakes move only while wind is enabled; otherwise they are redrawn in place.
                if (windEnabled) {
                    // Type 0 falls 5 and drifts 3 left per frame; other types fall 7 and drift 5
                    // left.
                    if (particleType[index] == 0) {
                        particleY[index] += 5;
                        particleX[index] -= 3;
                    } else {
                        particleY[index] += 7;
                        particleX[index] -= 5;
                    }

                    // Adding the height before % keeps the remainder non-negative for offsets down
                    // to -areaHeight; with originY 0 and height 360, y 362 wraps to 2.
                    particleY[index] = (particleY[index] - originY + areaHeight) % areaHeight + originY;
                    particleX[index] = (particleX[index] - originX + areaWidth) % areaWidth + originX;
                    // roll is -9..9, so only 9 grows a flake while -9..1 shrinks it; sizes drift
                    // down far more often than up.
                    if ((roll = random.nextInt() % 10) > 8) {
                        ++particleSize[index];
                    }

                    if (roll < 2) {
                        --particleSize[index];
                    }

                    if (particleSize[index] < 0) {
                        particleSize[index] = 0;
                    }

                    // The size is held to 0..5, with anything above 5 set back to 4.
                    if (particleSize[index] > 5) {
                        particleSize[index] = 4;
                    }
                }

                if (particleType[index] == 0) {
                    // World positions become screen positions by subtracting the origin; type 0 is
                    // a one-pixel diagonal, others a streak 7 left and 13 down.
                    graphics.drawLine(particleX[index] - originX, particleY[index] - originY, particleX[index] - originX - 1, particleY[index] - originY + 1);
                } else {
                    graphics.drawLine(particleX[index] - originX, particleY[index] - originY, particleX[index] - originX - 7, particleY[index] - originY + 13);
                }
            }

        }
    }

    /**
     * transitionStep is the 0..15 progress of the bar transition whose behaviour transitionMode
     * selects in drawEffects.
     */
    public static int transitionStep = 0;
    public static int transitionMode = 0;
    /**
     * Despite the names, wipeOffsetX is the starting height of the top bar and wipeOffsetY that of
     * the bottom bar in modes 0, 1 and 2.
     */
    private static int wipeOffsetX;
    private static int wipeOffsetY;
    private static int scrollStep;
    private static int scrollFrames;

    /**
     * Each scene sets a mode and start step and, except 3 and 6, switches counter 8 on so
     * drawEffects runs the bar transition. Scene 3 switches counter 8 off; any value outside 0..6
     * changes nothing.
     */
    public static final void setScene(int scene) {
        if (scene == 1) {
            // Scenes 1 and 2 leave the bar offsets as the previous scene set them: 72/36 after
            // scene 0 or 5, 0/0 after scene 3 or 4.
            transitionMode = 1;
            // Mode 1 starts fully closed at step 15 and counts down, opening the bars.
            transitionStep = 15;
            setCounter(1, 8);
        }
        else if (scene == 2) {
            transitionMode = 2;
            transitionStep = 0;
            setCounter(1, 8);
        }
        else if (scene == 4) {
            wipeOffsetX = 0;
            wipeOffsetY = 0;
            transitionMode = 4;
            transitionStep = 0;
            setCounter(1, 8);
        }
        else if (scene == 5) {
            // 72 and 36 are the heights modes 4 and 5 reach at step 15, so bars drawn from these
            // offsets continue exactly where those modes stop.
            wipeOffsetX = 72;
            wipeOffsetY = 36;
            transitionMode = 5;
            transitionStep = 15;
            setCounter(1, 8);
        }
        else if (scene == 0) {
            // Mode 0 holds the step at 0, so the bars stay at the 72 and 36 offsets until another
            // scene is set.
            transitionStep = 0;
            wipeOffsetX = 72;
            wipeOffsetY = 36;
            transitionMode = 0;
            ScreenEffects.setCounter(1, 8);
        }
        else if (scene == 3) {
            transitionMode = 3;
            wipeOffsetX = 0;
            wipeOffsetY = 0;
            transitionStep = 0;
            // Clearing counter 8 stops drawEffects from drawing any bars.
            setCounter(0, 8);
        }
        else if(scene == 6){
            // The back buffer is filled with colour 0 now and again on every frame while counter 8
            // stays on and the mode is 6.
            GameScreen.fillScreen(GameScreen.backBuffer.getGraphics(), 0);
            transitionMode = 6;
        }
    }

    /**
     * A zero argument keeps the previous value, so setScroll(0, d) changes only the length.
     */
    public static final void setScroll(int amount, int duration) {
        int frameDivisor = 50;
        if (amount != 0) {
            scrollStep = amount;
        }

        if (duration != 0) {
            // Durations are divided into 50-unit frames: 500 gives 10 shake frames, while anything
            // from 1 to 49 gives 0 and stops a shake in progress.
            scrollFrames = duration / frameDivisor;
        }

    }

    /**
     * Each call shifts camX and camY together by +scrollStep on even counts and -scrollStep on odd
     * ones, shaking the camera diagonally. An even count nets to zero: 10 gives five adds and five
     * subtracts. An odd count such as 3 (-, +, -) leaves the camera offset by -scrollStep.
     */
    public static final void updateScroll() {
        if (scrollFrames > 0) {
            if ((scrollFrames & 1) == 0) {
                Camera.camX = Camera.camX + scrollStep;
                Camera.camY += scrollStep;
            } else {
                Camera.camX = Camera.camX - scrollStep;
                Camera.camY -= scrollStep;
            }

            --scrollFrames;
        }

    }

    private static int blindsStep = -1;
    /**
     * Mode 0 shrinks the strips from fully covering to nothing; any other value grows them from
     * nothing.
     */
    private static byte blindsMode;

    public static final void startBlinds(byte mode) {
        blindsMode = mode;
        // Each start runs the blinds from their first step again.
        blindsStep = -1;
        // Switches on counter 2, which drawEffects reads as the blinds effect.
        setCounter(1, 2);
    }

    private static byte fadeDirection;
    private static int fadeStep;
    private static int fadeAlpha;

    /**
     * Direction 1 darkens from alpha 0 to 255 and then stays opaque with counter 10 still on. Any
     * other direction lightens from 255 to 0 and then switches counter 10 off.
     */
    public static final void startFade(byte direction, int duration) {
        if (direction == 1) {
            fadeAlpha = 0;
        } else {
            fadeAlpha = 255;
        }

        fadeDirection = direction;
        // 12750 is 255*50, so the alpha covers 255 in duration/50 frames. A duration of 500 gives
        // a step of 25, reaching 255 on the 11th frame. A duration of 0 throws
        // ArithmeticException.
        fadeStep = 12750 / duration;
        setCounter(1, 10);
    }

    /**
     * The rectangle covers 368 by 360, matching the clip set before the fade polygon is filled.
     */
    private static final int[] polygonX = {0, 368, 368, 0};
    private static final int[] polygonY = {0, 0, 360, 360};
    /**
     * Each set flag alternates between two fills on every drawFlashOverlay call; when several are
     * set, the later checks paint over the earlier ones.
     */
    public static boolean flashBlackWhite;
    public static boolean flashWhiteRed;
    public static boolean flashBlackRed;
    private static int flashTick = 0;

    /**
     * Clears all three flashes and unpauses.
     */
    public static final void resetFlags() {
        flashBlackWhite = false;
        flashWhiteRed = false;
        flashBlackRed = false;
        setPaused(false);
    }

    public static final void drawFlashOverlay(Graphics graphics) {
        // Wrapping after 101 gives the sequence 101, 102, 1, 2, so the parity still alternates on
        // every call.
        if (flashTick > 101) {
            flashTick = 0;
        }

        ++flashTick;
        if (flashBlackWhite) {
            if (flashTick % 2 == 0) {
                GameScreen.fillScreen(graphics, 0);
            } else {
                GameScreen.fillScreen(graphics, 16777215);
            }
        }

        if (flashWhiteRed) {
            if (flashTick % 2 == 0) {
                GameScreen.fillScreen(graphics, 16777215);
            } else {
                GameScreen.fillScreen(graphics, 16711680);
            }
        }

        if (flashBlackRed) {
            if (flashTick % 2 == 0) {
                GameScreen.fillScreen(graphics, 0);
            } else {
                GameScreen.fillScreen(graphics, 16711680);
            }
        }

    }

    /**
     * A value above 0 switches an effect on; drawEffects reads slots 2, 5, 6, 8, 10, 14, 15 and
     * 16.
     */
    private static int[] counters = new int[19];
    // drawEffects reads the counters under this name.
    public static int[] effectFlags = counters;

    /**
     * Argument order is value then index, so setCounter(1, 8) switches on slot 8; an index outside
     * 0..18 is ignored.
     */
    public static final void setCounter(int value, int index) {
        if ((index >= 0) && (index < ScreenEffects.counters.length)) {
            ScreenEffects.counters[index] = value;
            if (value <= 0) {
                return;
            }
        }
    }

    /**
     * Returns the live array, not a copy, so writes through it switch effects directly.
     */
    public static final int[] getCounters() {
        return ScreenEffects.counters;
    }

    /**
     * Switches every effect off but keeps each effect's own state, such as the particle init flags
     * and blindsStep.
     */
    public static final void clearCounters() {
        int index = 0;
        while (index < ScreenEffects.counters.length) {
            ScreenEffects.counters[index] = 0;
            index++;
        }
    }

    public static boolean paused;

    /**
     * Active effects are drawn in a fixed order (blinds, red particles, snow, bars, fade, progress
     * bar, fireflies, ghosts), so later ones paint over earlier ones. State advances once per
     * call, so the frame rate sets each effect's speed.
     */
    public static final void drawEffects(Graphics graphics) {
        if (effectFlags[2] > 0) { //百叶窗过渡
            // blindsStep starts at -1 and is pre-incremented, so steps 0 to 19 are drawn; the first
            // call at 20 clears counter 2 and sets blindsMode to -1.
            if ((++ScreenEffects.blindsStep >= 0) && (ScreenEffects.blindsStep < 20)) {
                // 18 columns 20 pixels apart cover the 360-pixel width.
                graphics.setClip(0, 0, 360, 360);
                graphics.setColor(0);
                // Widths are doubled: in mode 0, step 0 draws 40-pixel strips that overlap fully
                // and step 19 draws 2; otherwise step 0 draws nothing and step 19 draws 38.
                int stripWidth = ScreenEffects.blindsMode == 0 ? 20 - ScreenEffects.blindsStep : ScreenEffects.blindsStep;
                int column = 0;
                while (column < 18) {
                    graphics.fillRect(column * 20, 0, stripWidth << 1, 360);
                    ++column;
                }
            }
            else {
                ScreenEffects.setCounter(0, 2);
                // With blindsMode now -1, re-enabling slot 2 without startBlinds uses the growing
                // direction.
                ScreenEffects.blindsMode = -1;
            }
        }

        if (effectFlags[5] > 0) { //红色飘落粒子
            // The area is the 368 by 360 window at the camera; the first enabled frame only
            // positions particles.
            int originX = Camera.camX;
            int originY = Camera.camY;
            int areaWidth = 368;
            int areaHeight = 360;
            Random random = new Random();
            if (!particlesInitialized) {
                int index = 0;
                while (index < particleCount) {
                    // Remainders of -99..99 spread x from originX-364 to originX+364; the wrap
                    // below folds them in.
                    particleX[index] = originX + (random.nextInt() % 100 * areaWidth / 100);
                    particleY[index] = originY + (random.nextInt() % 100 * areaHeight / 100);
                    // Size is -1..1 and serves as the particle's horizontal speed per frame; type
                    // -1..1 picks point or square drawing.
                    particleSize[index] = random.nextInt() % 2;
                    particleType[index] = (byte) (random.nextInt() % 2);
                    ++index;
                }
                particlesInitialized = true;
            }
            else {
                graphics.setColor(255, 0, 0);
                if (windEnabled) {
                    // The timer counts down once per frame; when it is 1 or less it is re-rolled
                    // to 20 + (-7..7), so 13..27 frames.
                    if (windTimer > 1) {
                        --windTimer;
                    }
                    else {
                        windTimer = windBase + random.nextInt() % 8;
                        windDirection = random.nextInt() % 2;
                        // The loop retries until the remainder is non-zero, so the direction ends
                        // as 1 or -1.
                        while (windDirection == 0) {
                            windDirection = random.nextInt() % 2;
                        }
                    }
                }

                int index = 0;
                while (index < particleCount) {
                    if (ScreenEffects.windEnabled) {
                        // Each frame moves a particle by its size value sideways and one pixel
                        // down.
                        particleX[index] += particleSize[index];
                        ++particleY[index];
                        particleX[index] = (particleX[index] - originX + areaWidth) % areaWidth + originX;
                        particleY[index] = (particleY[index] - originY + areaHeight) % areaHeight + originY;
                        // This is true only on the frame the countdown reaches 1, before next
                        // frame's re-roll. On that frame every particle's speed is reassigned:
                        // remainders -9..-7 (3 of 19) give a random ±1, and the rest take the
                        // direction chosen at the previous re-roll.
                        if (windTimer <= 1) {
                            if (random.nextInt() % 10 < -6) {
                                particleSize[index] = random.nextInt() % 2;
                                while (particleSize[index] == 0) {
                                    particleSize[index] = random.nextInt() % 2;
                                }
                            }
                            else {
                                particleSize[index] = windDirection;
                            }
                        }
                    }

                    if (particleType[index] != 0) {
                        // A line with equal ends draws a single pixel for any non-zero type; type
                        // 0 draws a 2 by 2 outline.
                        graphics.drawLine(particleX[index] - originX, particleY[index] - originY, particleX[index] - originX, particleY[index] - originY);
                    }
                    else {
                        graphics.drawRect(particleX[index] - originX, particleY[index] - originY, 1, 1);
                    }

                    ++index;
                }
            }
        }

        if (effectFlags[6] > 0) {   //雪花
            drawSnow(graphics, Camera.camX, Camera.camY, 368, 360);
        }

        if (effectFlags[8] > 0) { //上下黑边过渡
            // Modes 1 and 5 count down to 0 and then end the effect through scene 3.
            if (ScreenEffects.transitionMode == 1) {
                if (--ScreenEffects.transitionStep < 0) {
                    ScreenEffects.transitionStep = 0;
                    ScreenEffects.setScene(3);
                }

            }
            else if (ScreenEffects.transitionMode == 2) {
                // Mode 2 counts up to 15 and then switches to the black-fill scene 6.
                if (++ScreenEffects.transitionStep > 15) {
                    ScreenEffects.transitionStep = 15;
                    ScreenEffects.setScene(6);
                }

            }
            else if (ScreenEffects.transitionMode == 4) {
                // Mode 4 counts up to 15 and then hands over to scene 0, which holds the bars at
                // 72 and 36.
                if (++ScreenEffects.transitionStep > 15) {
                    ScreenEffects.transitionStep = 15;
                    ScreenEffects.setScene(0);
                }

            }
            else if (ScreenEffects.transitionMode == 5) {
                if (--ScreenEffects.transitionStep < 0) {
                    ScreenEffects.transitionStep = 0;
                    ScreenEffects.setScene(3);
                }

            }
            else if (ScreenEffects.transitionMode == 0) {
                ScreenEffects.transitionStep = 0;
            }

            if (ScreenEffects.transitionMode == 6) {
                GameScreen.fillScreen(GameScreen.backBuffer.getGraphics(), 0);
            }

            int progress = 0;
            int topHeight = 0;
            int bottomHeight = 0;
            // Heights run from the offsets at step 0 to 181 at step 15, so the two bars overlap
            // and cover all 360 rows. With offset 72: step 15 gives 72 + 109 = 181, and step 8
            // gives 72 + 109*8/15 = 130.
            if(ScreenEffects.transitionMode == 2 || ScreenEffects.transitionMode == 1 || ScreenEffects.transitionMode == 0) {
                progress = ScreenEffects.transitionStep > 15 ? 15 : ScreenEffects.transitionStep;
                topHeight = ScreenEffects.wipeOffsetX + ((180 - ScreenEffects.wipeOffsetX + 1) * progress / 15);
                bottomHeight = ScreenEffects.wipeOffsetY + ((180 - ScreenEffects.wipeOffsetY + 1) * progress / 15);
            }
            else if(ScreenEffects.transitionMode == 4 || ScreenEffects.transitionMode == 5) {
                progress = ScreenEffects.transitionStep;
                topHeight = 72 * progress / 15;
                bottomHeight = 36 * progress / 15;
            }

            graphics.setClip(0, 0, 360, 360);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, topHeight);
            graphics.fillRect(0, 360 - bottomHeight, 360, bottomHeight);
            // While the bars are not fully closed, two coloured one-pixel lines are drawn along
            // the inner edge of each bar.
            if(progress != 15) {
                graphics.setColor(4276545);
                graphics.drawLine(0, topHeight, 360, topHeight);
                graphics.drawLine(0, 360 - bottomHeight - 1, 360, 360 - bottomHeight - 1);
                graphics.setColor(6974058);
                graphics.drawLine(0, topHeight + 1, 360, topHeight + 1);
                graphics.drawLine(0, 360 - bottomHeight - 2, 360, 360 - bottomHeight - 2);
            }
        }

        if (effectFlags[10] > 0) { //黑色渐变遮罩
            // Direction 1 stops at 255 but keeps slot 10 on, leaving the screen covered.
            if (ScreenEffects.fadeDirection == 1) {
                ScreenEffects.fadeAlpha = ScreenEffects.fadeAlpha + ScreenEffects.fadeStep;
                if (ScreenEffects.fadeAlpha >= 255) {
                    ScreenEffects.fadeAlpha = 255;
                }

            }
            else if ((ScreenEffects.fadeAlpha -= ScreenEffects.fadeStep) <= 0) {
                ScreenEffects.fadeAlpha = 0;
                ScreenEffects.setCounter(0, 10);
            }

            // Alpha goes in the top byte with RGB 0; alpha 255 makes the int 0xFF000000, an opaque
            // fill.
            int color = ScreenEffects.fadeAlpha << 24;
            graphics.setClip(0, 0, 368, 360);
            GameScreen.directGraphics.fillPolygon(ScreenEffects.polygonX, 0, ScreenEffects.polygonY, 0, 4, color);
        }

        if (effectFlags[14] > 0) { //进度条
            // The fill spans 339 pixels at full value; 50 of 100 gives 169. barMax must be
            // non-zero before slot 14 is switched on, or the division throws.
            int barWidth = 339 * ScreenEffects.barValue / ScreenEffects.barMax;

            graphics.setColor(16777215);
            graphics.drawRect(10, 78, 340, 7);
            graphics.setColor(ScreenEffects.barColor);
            graphics.fillRect(11, 79, barWidth, 6);

        }

        if (effectFlags[15] > 0) { //萤火虫
            drawFireflies(graphics);
        }

        if (effectFlags[16] > 0) { //鬼火
            drawGhosts(graphics);
        }
    }

    /**
     * The early return leaves the result the same as a plain assignment.
     */
    public static final void setPaused(boolean value) {
        if (ScreenEffects.paused == value) {
            return;
        }

        ScreenEffects.paused = value;
    }

    public static int overlayColor = -1877079028;
    /**
     * Window animation steps per frame; it starts at 1 and becomes 3 the first time any window is
     * in state 4, and nothing here sets it back.
     */
    private static int repeatCount = 1;

    public static int selectedId = -1;
    public static int hoveredId = -1;
    public static int pressedId = -1;
    /**
     * Set true once an open window has been drawn for more than 3 frames; any opening or closing
     * window and clearWindows set it false.
     */
    public static boolean windowsAnimating = false;
    // 每个窗口: [0]状态, [1]x, [2]y, [3]宽, [4]高, [5]颜色, [6][7]收缩量, [8]方向, [9]打开前的状态
    private static int[][] windows = new int[6][10];

    /**
     * Takes the first slot in state 0, starts it in state 6 (vertical-only opening), stores
     * position, size and colour, and returns the slot index. It returns -1 when all 6 slots are
     * busy.
     */
    public static final int addWindow(int x, int y, int width, int height, int tag, int color, int extra) {
        int value;
        int result = -1;
        int slot = 0;
        while (slot < 6) {
            if (ScreenEffects.windows[slot][0] == 0) {
                value = 6;
                ScreenEffects.windows[slot][0] = value;
                ScreenEffects.windows[slot][1] = x;
                ScreenEffects.windows[slot][2] = y;
                ScreenEffects.windows[slot][3] = width;
                ScreenEffects.windows[slot][4] = height;
                ScreenEffects.windows[slot][5] = color;
                if (ScreenEffects.windows[slot][0] == 4) {
                    ScreenEffects.windows[slot][6] = width / 4 - 1;
                    ScreenEffects.windows[slot][7] = height / 4 - 1;
                }
                else if (ScreenEffects.windows[slot][0] == 2) {
                    value = width / 2 / 6 - 1;
                    ScreenEffects.windows[slot][6] = value;
                    value = height / 2 / 6 - 1;
                    ScreenEffects.windows[slot][7] = value;
                }
                else if (ScreenEffects.windows[slot][0] == 6) {
                    // The vertical inset is counted in 6-pixel units per side: height 120 gives
                    // 120/2/6 - 1 = 9, so the first frame draws 120 - 2*54 = 12 rows.
                    value = height / 2 / 6 - 1;
                    ScreenEffects.windows[slot][7] = value;
                }
                else if (ScreenEffects.windows[slot][0] == 5) {
                    value = width / 2 / 6 - 1;
                    ScreenEffects.windows[slot][6] = value;
                }

                ScreenEffects.windows[slot][8] = 3;
                result = slot;
                // Setting slot to 6 ends the loop, so only the first free slot is taken.
                slot = 6;
            }
            else {
                ++slot;
                continue;
            }

            return result;
        }

        return result;
    }

    /**
     * Frees every slot at once without running any closing animation.
     */
    public static final void clearWindows() {
        if (ScreenEffects.windows == null) {
            return;
        }

        int slot = 0;
        while (slot < 6) {
            ScreenEffects.windows[slot][0] = 0;
            ++slot;
        }

        ScreenEffects.windowsAnimating = false;
    }

    /**
     * Frees the slot immediately; a negative id is ignored, and an id of 6 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final void removeWindow(int id) {
        if ((ScreenEffects.windows == null) || (id < 0)) {
            return;
        }

        ScreenEffects.windows[id][0] = 0;
    }

    /**
     * Starts the closing animation that matches the saved state in [9]: 1 becomes 3, 5 becomes 7
     * and 6 becomes 8. Any other saved value leaves the window as it is.
     */
    public static final void resumeWindow(int id) {
        if (ScreenEffects.windows == null) {
            return;
        }

        if (ScreenEffects.windows[id][9] == 1) {
            ScreenEffects.windows[id][0] = 3;
        }
        else if (ScreenEffects.windows[id][9] == 5) {
            ScreenEffects.windows[id][0] = 7;
        }
        else if (ScreenEffects.windows[id][9] == 6) {
            ScreenEffects.windows[id][0] = 8;
        }
    }

    /**
     * Counts frames an open window (state 1) has been drawn; opening, closing and state 4 reset
     * it.
     */
    private static int pauseTicks;
    private static int barMax;
    private static int barValue;
    private static int barColor = 11474535;

    /**
     * Each frame walks all 6 slots in order. Open windows (state 1) are drawn whole, states 2, 5
     * and 6 open, states 3, 7 and 8 close, and state 4 pulses.
     */
    public static final void drawWindows(Graphics graphics) {
        graphics.setClip(0, 0, 360, 360);
        if (ScreenEffects.windows == null) {
            return;
        }

        for (int id = 0; id < 6; id++) {
            if (id < 0) {
                Debug.assertTrue(false, "windowID 不正确");
            }
            else {
                switch (ScreenEffects.windows[id][0]) {
                    case 1:
                        ScreenEffects.drawWindow(graphics, ScreenEffects.windows[id][1], ScreenEffects.windows[id][2], ScreenEffects.windows[id][3], ScreenEffects.windows[id][4], ScreenEffects.windows[id][5], 0);
                        if (++ScreenEffects.pauseTicks > 3) {
                            ScreenEffects.windowsAnimating = true;
                        }
                        break;
                    case 2:
                    case 5:
                    case 6:
                        // 打开动画: 收缩量递减到 0 后进入已打开状态
                        ScreenEffects.pauseTicks = 0;
                        ScreenEffects.windowsAnimating = false;
                        // repeatCount steps run per frame but only the last is drawn, so a count
                        // of 3 moves the animation three times as fast.
                        for (int step = 0; step < ScreenEffects.repeatCount; step++) {
                            // Insets are stored in 6-pixel units per side; [6] = 9 trims 54 pixels
                            // from each side.
                            int insetX = ScreenEffects.windows[id][6] * 6;
                            int insetY = ScreenEffects.windows[id][7] * 6;
                            if (step == ScreenEffects.repeatCount - 1) {
                                ScreenEffects.drawWindow(graphics, ScreenEffects.windows[id][1] + insetX, ScreenEffects.windows[id][2] + insetY, ScreenEffects.windows[id][3] - insetX * 2, ScreenEffects.windows[id][4] - insetY * 2, ScreenEffects.windows[id][5], 0);
                            }

                            if (ScreenEffects.windows[id][0] == 2) {
                                if (ScreenEffects.windows[id][6] > 0) {
                                    --ScreenEffects.windows[id][6];
                                }

                                if (ScreenEffects.windows[id][7] > 0) {
                                    --ScreenEffects.windows[id][7];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 5) {
                                if (ScreenEffects.windows[id][6] > 0) {
                                    --ScreenEffects.windows[id][6];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 6 && ScreenEffects.windows[id][7] > 0) {
                                --ScreenEffects.windows[id][7];
                            }

                            // When both insets reach 0, the opening state is saved in [9] for
                            // resumeWindow and the window becomes open (state 1); for state 6, [6]
                            // must already be 0.
                            if ((ScreenEffects.windows[id][6] == 0) && (ScreenEffects.windows[id][7] == 0)) {
                                ScreenEffects.windows[id][9] = ScreenEffects.windows[id][0];
                                ScreenEffects.windows[id][0] = 1;
                            }
                        }
                        break;
                    case 3:
                    case 7:
                    case 8:
                        // 关闭动画: 收缩量递增到最大后移除窗口
                        ScreenEffects.pauseTicks = 0;
                        ScreenEffects.windowsAnimating = false;
                        for (int step = 0; step < ScreenEffects.repeatCount; step++) {
                            int insetX = ScreenEffects.windows[id][6] * 6;
                            int insetY = ScreenEffects.windows[id][7] * 6;
                            // The closing limit is the same unit count the opening started from:
                            // width 120 gives 9, leaving a 12-pixel window.
                            int maxX = ScreenEffects.windows[id][3] / 2 / 6 - 1;
                            int maxY = ScreenEffects.windows[id][4] / 2 / 6 - 1;
                            if (step == ScreenEffects.repeatCount - 1) {
                                ScreenEffects.drawWindow(graphics, ScreenEffects.windows[id][1] + insetX, ScreenEffects.windows[id][2] + insetY, ScreenEffects.windows[id][3] - insetX * 2, ScreenEffects.windows[id][4] - insetY * 2, ScreenEffects.windows[id][5], 0);
                            }

                            if (ScreenEffects.windows[id][0] == 3) {
                                if (ScreenEffects.windows[id][6] < maxX) {
                                    ++ScreenEffects.windows[id][6];
                                }

                                if (ScreenEffects.windows[id][7] < maxY) {
                                    ++ScreenEffects.windows[id][7];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 7) {
                                if (ScreenEffects.windows[id][6] < maxX) {
                                    ++ScreenEffects.windows[id][6];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 8 && ScreenEffects.windows[id][7] < maxY) {
                                ++ScreenEffects.windows[id][7];
                            }

                            // State 3 needs both insets at their limits, 7 only x and 8 only y;
                            // the slot then returns to state 0 for addWindow to reuse.
                            if (ScreenEffects.windows[id][0] == 3) {
                                if (ScreenEffects.windows[id][6] == maxX && ScreenEffects.windows[id][7] == maxY) {
                                    ScreenEffects.windows[id][0] = 0;
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 7) {
                                if (ScreenEffects.windows[id][6] == maxX) {
                                    ScreenEffects.windows[id][0] = 0;
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 8 && ScreenEffects.windows[id][7] == maxY) {
                                ScreenEffects.windows[id][0] = 0;
                            }
                        }
                        break;
                    case 4:
                        ScreenEffects.pauseTicks = 0;
                        // State 4 insets are raw pixels with limit size/4 - 1. Direction [8] = 0
                        // shrinks the window and sets [8] to 1 at the limit. Any other value grows
                        // it back and sets 0 at zero, so the window pulses; the 3 from addWindow
                        // starts with growing.
                        ScreenEffects.repeatCount = 3;
                        if (ScreenEffects.windows[id][8] == 0) {
                            for (int step = 0; step < ScreenEffects.repeatCount; step++) {
                                int insetX = ScreenEffects.windows[id][6];
                                int insetY = ScreenEffects.windows[id][7];
                                if (step == ScreenEffects.repeatCount - 1) {
                                    // Passing state 4 makes drawWindow skip the panel fill and
                                    // draw only the frame.
                                    ScreenEffects.drawWindow(graphics, ScreenEffects.windows[id][1] + insetX, ScreenEffects.windows[id][2] + insetY, ScreenEffects.windows[id][3] - (insetX * 2), ScreenEffects.windows[id][4] - (insetY * 2), ScreenEffects.windows[id][5], ScreenEffects.windows[id][0]);
                                }

                                // Width 120 gives a limit of 29, so the window narrows to 120 - 58
                                // = 62 pixels.
                                if (ScreenEffects.windows[id][6] < ScreenEffects.windows[id][3] / 4 - 1) {
                                    ScreenEffects.windows[id][6] = ScreenEffects.windows[id][6] + 1;
                                }

                                if (ScreenEffects.windows[id][7] < ScreenEffects.windows[id][4] / 4 - 1) {
                                    ScreenEffects.windows[id][7] = ScreenEffects.windows[id][7] + 1;
                                }

                                if ((ScreenEffects.windows[id][6] == ScreenEffects.windows[id][3] / 4 - 1) && (ScreenEffects.windows[id][7] == ScreenEffects.windows[id][4] / 4 - 1)) {
                                    ScreenEffects.windows[id][8] = 1;
                                }
                            }
                            // Leaving the switch here keeps the growing loop from running in the
                            // same frame.
                            break;
                        }

                        for (int step = 0; step < ScreenEffects.repeatCount; step++) {
                            int insetX = ScreenEffects.windows[id][6];
                            int insetY = ScreenEffects.windows[id][7];
                            if (step == ScreenEffects.repeatCount - 1) {
                                ScreenEffects.drawWindow(graphics, ScreenEffects.windows[id][1] + insetX, ScreenEffects.windows[id][2] + insetY, ScreenEffects.windows[id][3] - (insetX * 2), ScreenEffects.windows[id][4] - (insetY * 2), ScreenEffects.windows[id][5], ScreenEffects.windows[id][0]);
                            }

                            if (ScreenEffects.windows[id][6] > 0) {
                                --ScreenEffects.windows[id][6];
                            }

                            if (ScreenEffects.windows[id][7] > 0) {
                                --ScreenEffects.windows[id][7];
                            }

                            if ((ScreenEffects.windows[id][6] == 0) && (ScreenEffects.windows[id][7] == 0)) {
                                ScreenEffects.windows[id][8] = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fills the panel unless state is 4, then draws the frame: image 4 tiled down both sides,
     * image 5 along top and bottom, and images 0 to 3 at the corners. Anchor 20 is
     * Graphics.TOP|LEFT.
     */
    public static final void drawWindow(Graphics graphics, int x, int y, int width, int height, int color, int state) {
        if (state != 4) {
            GameUtils.fillPanel(graphics, x, y, width, height, color);
        }

        if (GameScreen.frameImages[4] != null) {
            int sideHeight = GameScreen.frameImages[4].getHeight();
            int sideWidth = GameScreen.frameImages[4].getWidth();
            // Tile counts truncate: height 100 with 24-pixel tiles draws 4 tiles, covering 96
            // rows.
            int sideCount = height / sideHeight;
            int index = 0;
            while (index < sideCount) {
                graphics.drawImage(GameScreen.frameImages[4], x + (width - sideWidth) + 6, y + (sideHeight / 2) + (index * sideHeight) - 4, 20);
                graphics.drawImage(GameScreen.frameImages[4], x - sideWidth - 1, y + (sideHeight / 2) + (index * sideHeight) - 4, 20);
                ++index;
            }

            int edgeWidth = GameScreen.frameImages[5].getWidth();
            // Tiles step by 5 less than the image width, so neighbours overlap 5 pixels; a
            // 30-pixel image steps 25, giving 8 tiles across width 200.
            edgeWidth -= 5;
            int edgeHalfHeight = GameScreen.frameImages[5].getHeight() >> 1;
            int edgeCount = width / edgeWidth;
            index = 0;
            while (index < edgeCount) {
                graphics.drawImage(GameScreen.frameImages[5], x + (edgeWidth / 2) + (edgeWidth * index), y - edgeHalfHeight - 4, 20);
                graphics.drawImage(GameScreen.frameImages[5], x + (edgeWidth / 2) + (edgeWidth * index), y + height - edgeHalfHeight, 20);
                ++index;
            }

        }

        if ((GameScreen.frameImages[2] != null) || (GameScreen.frameImages[3] != null)) {
            // Corner offsets come from half the sizes of images 2 and 3; image 0 is placed by
            // image 2's size and image 1 by image 3's.
            int topHalfWidth = GameScreen.frameImages[2].getWidth() >> 1;
            int topHalfHeight = GameScreen.frameImages[2].getHeight() >> 1;
            int bottomHalfWidth = GameScreen.frameImages[3].getWidth() >> 1;
            int bottomHalfHeight = GameScreen.frameImages[3].getHeight() >> 1;
            graphics.drawImage(GameScreen.frameImages[0], x - topHalfWidth + 2 - 4, y - topHalfHeight + 2 - 5, 20);
            graphics.drawImage(GameScreen.frameImages[1], x - bottomHalfWidth + 2 - 3, y + height - bottomHalfHeight - 3, 20);
            int rightX = x + width - (topHalfWidth + 2) + 5;
            graphics.drawImage(GameScreen.frameImages[2], rightX, y - topHalfHeight + 2 - 5, 20);
            int rightOffset = width - (bottomHalfWidth + 2) + 3;
            graphics.drawImage(GameScreen.frameImages[3], x + rightOffset, y + height - bottomHalfHeight - 3, 20);
        }

    }

    public static final void setBarMax(int value) {
        // Setting the value equal to the maximum makes the bar start full.
        ScreenEffects.barValue = value;
        ScreenEffects.barMax = value;
    }

    public static final void setBarValue(int value) {
        ScreenEffects.barValue = value;
    }

    // 每个鬼火 5 项: x, 基准 y, 摆动幅度, x 速度, 帧计数
    private static int[] ghostStates;

    /**
     * Starts the ghost off-screen at x -10 moving right or at x 370 moving left. It picks a base
     * y, a sway amplitude and a speed whose sign follows the starting side, and clears the frame
     * counter.
     */
    private static void resetGhost(int index) {
        ScreenEffects.ghostStates[index * 5] = GameUtils.random(0, 1) == 0 ? -10 : 370;
        ScreenEffects.ghostStates[index * 5 + 1] = GameUtils.random(40, 320);
        ScreenEffects.ghostStates[index * 5 + 2] = GameUtils.random(20, 25);
        ScreenEffects.ghostStates[index * 5 + 3] = GameUtils.random(2, 3) * (ScreenEffects.ghostStates[index * 5] < 0 ? 1 : -1);
        ScreenEffects.ghostStates[index * 5 + 4] = 0;
    }

    private static Image ghostImage = null;
    private static int[] ghostFrames;

    private static boolean ghostInitialized;

    private static void drawGhosts(Graphics g) {
        // The image loads once and all 5 ghosts are placed on the first enabled frame.
        if (!ScreenEffects.ghostInitialized) {
            ScreenEffects.ghostInitialized = true;
            if (ScreenEffects.ghostImage == null) {
                ScreenEffects.ghostImage = GameUtils.loadImage("ghostfire");
            }

            for (int index = 0; index < 5; index++) {
                resetGhost(index);
            }
        }

        for (int index = 0; index < 5; index++) {
            // The frame index comes from the counter before it is incremented and cycles 0 to 3;
            // ghostFrames holds 4 ints per frame, read as source x, y, width and height.
            int frame = ScreenEffects.ghostStates[index * 5 + 4] % 4;
            ++ScreenEffects.ghostStates[index * 5 + 4];
            ScreenEffects.ghostStates[index * 5] += ScreenEffects.ghostStates[index * 5 + 3];
            int x = ScreenEffects.ghostStates[index * 5];
            // The sway phase advances 4 per frame and wraps at 256, so it repeats every 64 frames.
            int y = ScreenEffects.ghostStates[index * 5 + 1] + GameUtils.sinWave(ScreenEffects.ghostStates[index * 5 + 2], (ScreenEffects.ghostStates[index * 5 + 4] << 2) % 256);
            g.drawRegion(ScreenEffects.ghostImage, ScreenEffects.ghostFrames[frame << 2], ScreenEffects.ghostFrames[(frame << 2) + 1], ScreenEffects.ghostFrames[(frame << 2) + 2], ScreenEffects.ghostFrames[(frame << 2) + 3], 0, ScreenEffects.ghostStates[index * 5], y, 0);
            // A ghost is re-rolled once it passes x 380 or -20; one starting at -10 with speed 2
            // reaches 380 after 195 frames.
            if (x >= 380 || x <= -20) {
                resetGhost(index);
            }
        }
    }

    static {
        // Static initializers run in textual order, so the firefly fields declared below are set
        // again by their own initializers after this block. ghostStates has no initializer and
        // keeps the 25 slots (5 ghosts of 5 values) made here.
        ScreenEffects.ghostFrames = new int[]{4, 3, 16, 22, 33, 3, 16, 22, 3, 37, 16, 22, 31, 37, 16, 22};
        ScreenEffects.ghostInitialized = false;
        ScreenEffects.fireflyImage = null;
        ScreenEffects.fireflyFrame = 0;
        ScreenEffects.fireflyPos = new int[10][2];
        ScreenEffects.fireflyVel = new int[10][2];
        ScreenEffects.fireflyAux = new int[10][2];
        ScreenEffects.fireflyInitialized = false;
        ScreenEffects.ghostStates = new int[25];
    }

    private static Image fireflyImage = null;
    private static int fireflyFrame = 0;
    // 坐标和速度均为 8 位定点数
    private static int[][] fireflyPos = new int[10][2];
    private static int[][] fireflyVel = new int[10][2];
    private static int[][] fireflyAux = new int[10][2];

    private static boolean fireflyInitialized = false;

    /**
     * Half the fireflies start on the bottom edge at a random x, the rest on the right edge at a
     * random y; 92160 is 360 << 8, so 360 pixels. Both speeds are negative, 512..2048, meaning 2
     * to 8 pixels per frame up and to the left.
     */
    private static void resetFirefly(int index) {
        if (GameUtils.random(1, 2) % 2 == 0) {
            ScreenEffects.fireflyPos[index][0] = GameUtils.random(0, 360) << 8;
            ScreenEffects.fireflyPos[index][1] = 92160;
            ScreenEffects.fireflyVel[index][0] = -GameUtils.random(512, 2048);
            ScreenEffects.fireflyVel[index][1] = -GameUtils.random(512, 2048);
            return;
        }

        ScreenEffects.fireflyPos[index][0] = 92160;
        ScreenEffects.fireflyPos[index][1] = GameUtils.random(0, 360) << 8;
        ScreenEffects.fireflyVel[index][0] = -GameUtils.random(512, 2048);
        ScreenEffects.fireflyVel[index][1] = -GameUtils.random(512, 2048);
    }

    private static void drawFireflies(Graphics g) {
        if (!ScreenEffects.fireflyInitialized) {
            ScreenEffects.fireflyInitialized = true;
            if (ScreenEffects.fireflyImage == null) {
                ScreenEffects.fireflyImage = GameUtils.loadImage("firefly");
            }

            for (int index = 0; index < 10; index++) {
                ScreenEffects.fireflyPos[index][0] = ScreenEffects.fireflyPos[index][1] = 0;
                ScreenEffects.fireflyVel[index][0] = ScreenEffects.fireflyVel[index][1] = 0;
                ScreenEffects.fireflyAux[index][0] = ScreenEffects.fireflyAux[index][1] = 0;
            }

            for (int index = 0; index < 10; index++) {
                resetFirefly(index);
            }
        }

        for (int index = 0; index < 10; index++) {
            // Each firefly is drawn before it moves, so a reset one appears once at its edge. All
            // fireflies share fireflyFrame, which picks the 12-pixel column at source x 0 or 12.
            g.drawRegion(ScreenEffects.fireflyImage, ScreenEffects.fireflyFrame % 2 * 12, 0, 12, 13, 0, ScreenEffects.fireflyPos[index][0] >> 8, ScreenEffects.fireflyPos[index][1] >> 8, 0);
            ScreenEffects.fireflyPos[index][0] += ScreenEffects.fireflyVel[index][0];
            ScreenEffects.fireflyPos[index][1] += ScreenEffects.fireflyVel[index][1];
            // A firefly resets once either coordinate goes below 0; from y 92160 at speed -2048 it
            // reaches exactly 0 after 45 frames and resets on the 46th.
            if (ScreenEffects.fireflyPos[index][0] < 0 || ScreenEffects.fireflyPos[index][1] < 0) {
                resetFirefly(index);
            }
        }

        ++ScreenEffects.fireflyFrame;
    }
}
