/*
 * Draws menu text and panels: wrapped text in a box, outlined single strings, a filled panel with
 * corner pieces, and a line that scrolls leftward like a marquee. All drawing goes through
 * TextPainter.drawText, and an outline is four copies offset one pixel left, right, up and down,
 * drawn before the main copy. The four text methods share one saved clip in static fields. Each
 * one saves the clip, narrows it to its own area and restores it, so the caller's clip comes back
 * but the slot holds only one clip at a time. The marquee keeps its text and offset between calls,
 * so it moves on only when called once per frame with the same text.
 */
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /**
     * Colour saved by drawOutlinedText and put back after it draws.
     */
    private static int savedColor;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * Pixels the marquee text has moved left. A negative value places it to the right of its
     * rect's left edge; it grows by 5 on each call.
     */
    private static short scrollOffset;
    private static String scrollText = "";
   
    /**
     * Holds a single clip, so a save made while an earlier save is still pending overwrites it.
     */
    private static void saveClip(Graphics graphics) {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
    }
   
    private static void restoreClip(Graphics graphics) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
   
    /**
     * Splits text into lines and draws each one centred on the rect's middle column, starting at
     * the top, with lines one font height plus 1 px apart. Returns the height of the lines without
     * yOffset: three lines in a 12 px font give 39. Lines below the rect still count toward that
     * height, but the clip hides them.
     */
    public static final int drawTextInRect(Graphics graphics, String text, int yOffset, short[] rect, int style, int color, int outlineColor) {
        int total = 0;
        short lineY = rect[1];
        short maxWidth = rect[2];
        short lineWidth = 0;
        String line = null;
        short bottom = rect[1];
        int start = 0;
        saveClip(graphics);
        graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        // '&' and '|' end a line; a line also wraps when it gets wider than the rect
       for (int index = 0; index < text.length(); index++)
            {
                lineWidth += graphics.getFont().charWidth(text.charAt(index));
                if (text.charAt(index) != '&' && text.charAt(index) != '|')
                {
                    if (lineWidth > maxWidth)
                    {
                       // Steps back so the loop reads the overflowing character again; it becomes
                       // the first character of the next line, whose width is counted from zero.
                       index--;
                        line = text.substring(start, index + 1);
                        lineWidth = 0;
                        start = index + 1;
                    } else if (index == text.length() - 1)
                    {
                        line = text.substring(start, index + 1);
                        lineWidth = 0;
                    }
                } else
                {
                    // Takes the text before the break character, leaving the character out; the
                    // line is drawn at once.
                    line = text.substring(start, index - 1 + 1);
                    start = index + 1;
                    lineWidth = 0;
                }
                    if (line != null)
                    {
                      // The anchor is 17, so only the horizontal-centre branch applies and the x
                      // is rect[0] + rect[2] / 2; for rect {10, 0, 100, 50} that is 60.
                      int anchor = 17;
                      short[] anchorPoint;
                      (anchorPoint = new short[2])[0] = rect[0];
                      anchorPoint[1] = rect[1];
                      if ((anchor & 32) != 0)
                        anchorPoint[1] += rect[3];
                      if ((anchor & 1) != 0)
                        anchorPoint[0] += rect[2] >> 1;
                      else if ((anchor & 8) != 0)
                        anchorPoint[0] += rect[2];
                      short lineX = anchorPoint[0];
                      // A negative outline colour draws the line without an outline.
                      if (outlineColor >= 0)
                        {
                          TextPainter.drawText(graphics, line, lineX + 1, lineY + yOffset, 17, outlineColor);
                          TextPainter.drawText(graphics, line, lineX - 1, lineY + yOffset, 17, outlineColor);
                          TextPainter.drawText(graphics, line, lineX, lineY + 1 + yOffset, 17, outlineColor);
                          TextPainter.drawText(graphics, line, lineX, lineY - 1 + yOffset, 17, outlineColor);
                        }
                      TextPainter.drawText(graphics, line, lineX, lineY + yOffset, 17, color);
                      // The next line starts below this one, and bottom records where the last
                      // line ended.
                      bottom = lineY += graphics.getFont().getHeight() + 1;
                      line = null; 
                    }
              }
        restoreClip(graphics);
       return bottom - rect[1];
    }
 
    /**
     * Works like drawTextInRect, but only '&' forces a line break. The clip is set and restored
     * around each line instead of around the whole call. Anchor 17 centres lines on x + width / 2,
     * and anchor 20 keeps them at x. With any other anchor nothing is drawn, yet lines still
     * advance and count toward the returned height.
     */
    public static final int drawWrappedText(Graphics graphics, String text, int yOffset, int x, int y, int width, int height, int anchor, int color, int outlineColor)
    {
      String line = null;
      int lineWidth = 0;
      int drawX = x;
      int lineY = y;
      int maxWidth = width;
      int bottom = y;
      int start = 0;
      for (int index = 0; index < text.length(); index++)
      {
        lineWidth += graphics.getFont().charWidth(text.charAt(index));
        // '&' is checked before width, so a break character never triggers a wrap even when it
        // would overflow.
        if (text.charAt(index) == '&'){
          line = text.substring(start, index - 1 + 1);
          start = index + 1;
          lineWidth = 0;
        }
        else if (lineWidth > maxWidth)
        {
          index--;
          line = text.substring(start, index + 1);
          lineWidth = 0;
          start = index + 1;
        }
       else if (index == text.length() - 1)
        {
          line = text.substring(start, index + 1);
          lineWidth = 0;
        }
        if (line != null)
        {
          saveClip(graphics);
          graphics.setClip(x, y, width, height);
          switch (anchor)
          {
          case 17:
            drawX = x + (width >> 1);
            if (outlineColor >= 0)
            {
              TextPainter.drawText(graphics, line, drawX + 1, lineY + yOffset, anchor, outlineColor);
              TextPainter.drawText(graphics, line, drawX - 1, lineY + yOffset, anchor, outlineColor);
              TextPainter.drawText(graphics, line, drawX, lineY + 1 + yOffset, anchor, outlineColor);
              TextPainter.drawText(graphics, line, drawX, lineY - 1 + yOffset, anchor, outlineColor);
            }
            TextPainter.drawText(graphics, line, drawX, lineY + yOffset, anchor, color);
            break;
          case 20:
            if (outlineColor >= 0)
            {
            	TextPainter.drawText(graphics, line, drawX+1, lineY + yOffset, anchor, outlineColor);
            	TextPainter.drawText(graphics, line, drawX-1, lineY + yOffset, anchor, outlineColor);
            	TextPainter.drawText(graphics, line, drawX, lineY+1 + yOffset, anchor, outlineColor);
            	TextPainter.drawText(graphics, line, drawX, lineY-1 + yOffset, anchor, outlineColor);
            }
			TextPainter.drawText(graphics, line, drawX, lineY + yOffset, anchor, color);
            break;
          default:
            break;
          }
          // Restoring the clip here, inside the loop, lets the next line's saveClip capture the
          // caller's clip again.
          bottom = lineY += graphics.getFont().getHeight() + 1;
          line = null;
          restoreClip(graphics);
        }
      }
      return bottom - y;
    }
 
    /**
     * Fills the rect through GameUtils.fillPanel, outlines it in borderColor, then centres a
     * corner piece on each corner. drawRect covers rect[2] + 1 by rect[3] + 1 pixels.
     */
    public static final void drawBorder(Graphics graphics, short[] rect, int fillColor, int borderColor)
    {
      GameUtils.fillPanel(graphics, rect[0], rect[1], rect[2], rect[3], fillColor);
      graphics.setColor(borderColor);
      graphics.drawRect(rect[0], rect[1], rect[2], rect[3]);
      // Loads the corner image once and keeps it. While the image is still null, each call tries
      // the load again, and the corners are skipped.
      if (Resources.bgImage == null) {
          Resources.bgImage = GameUtils.loadImage("border_mes");
      }
      short left = rect[0];
      short top = rect[1];
      if (Resources.bgImage != null)
      {
          int width = Resources.bgImage.getWidth();
          int height = Resources.bgImage.getHeight();
          // one corner piece per corner, transformed to fit
          graphics.drawRegion(Resources.bgImage, 0, 0, width, height, 0, left - width / 2 + 1, top - height / 2 + 1, 20);
          // Transforms 6, 5 and 7 are the Sprite rotations of 270°, 90°, and mirror plus 90°, and
          // 20 anchors each piece by its top-left corner.
          graphics.drawRegion(Resources.bgImage, 0, 0, width, height, 6, left - width / 2 + 2, top + rect[3] - height / 2 - 1, 20);
          graphics.drawRegion(Resources.bgImage, 0, 0, width, height, 5, left + rect[2] - width / 2, top - height / 2, 20);
          graphics.drawRegion(Resources.bgImage, 0, 0, width, height, 7, left + rect[2] - width / 2, top + rect[3] - height / 2 - 1, 20);
      }
    }
 
    /**
     * Always draws the outline, with no check on its colour, and puts back the Graphics colour and
     * clip it found.
     */
    public static final void drawOutlinedText(Graphics graphics, String str, int x, int y, int color, int outlineColor, int anchor)
    {
        savedColor = graphics.getColor();
        saveClip(graphics);
        // Anchor 65 is baseline and horizontal centre, shifted down by Fonts.baselineOffset.
        if (anchor == 65) {
               y += Fonts.baselineOffset;
        }
        TextPainter.drawText(graphics, str, x - 1, y, anchor, outlineColor);
        TextPainter.drawText(graphics, str, x + 1, y, anchor, outlineColor);
        TextPainter.drawText(graphics, str, x, y - 1, anchor, outlineColor);
        TextPainter.drawText(graphics, str, x, y + 1, anchor, outlineColor);
        TextPainter.drawText(graphics, str, x, y, anchor, color);
      graphics.setColor(savedColor);
      restoreClip(graphics);
    }
 
    /**
     * Scrolls one line of text leftward through the rect, one 5 px step per call.
     */
    public static final void drawScrollingText(Graphics graphics, String text, Rect rect, int color, int outlineColor)
    {
      if ((text == null) || (text == "")) {
        return;
      }
      // A new text restarts at the rect's right edge: offset -width puts its left end at rect.x +
      // width.
      if (!scrollText.equals(text))
      {
        scrollOffset = (short)-rect.width;
        scrollText = text;
      }
      saveClip(graphics);
      // The clip is 3 px narrower than the rect, so text is cut off before the right border.
      graphics.setClip(rect.x, rect.y, rect.width - 3, rect.height);
      if (outlineColor >= 0)
      {
        TextPainter.drawText(graphics, text, rect.x - scrollOffset + 1, rect.y, 20, outlineColor);
        TextPainter.drawText(graphics, text, rect.x - scrollOffset - 1, rect.y, 20, outlineColor);
        TextPainter.drawText(graphics, text, rect.x - scrollOffset, rect.y + 1, 20, outlineColor);
        TextPainter.drawText(graphics, text, rect.x - scrollOffset, rect.y - 1, 20, outlineColor);
      }
      // The outline copies and the main text are drawn at the rect's top.
      TextPainter.drawText(graphics, text, rect.x - scrollOffset, rect.y, 20, color);
      // The text starts over once it has moved past its own width. For a 100 px rect and 60 px
      // text, the offset runs -100, -95, … and wraps on call 33, when 65 first exceeds 60.
      if (graphics.getFont().stringWidth(text) < (scrollOffset += 5)) {
        scrollOffset = (short)-rect.width;
      }
      restoreClip(graphics);
    }
  }
