/*
 * Draws a string with the bitmap font when BitmapFont.enabled is set, otherwise with the device
 * font in the given color.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPainter
{
    public static final void drawText(Graphics graphics, String text, int x, int y, int anchor, int color)
    {
    	if(BitmapFont.enabled) BitmapFont.drawString(graphics, text, x, y, anchor, color, -1, (byte)0);
    	else
    	{
    		   graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
    	}
    }
}
