package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only getDirectGraphics.
 * Its DirectGraphics fills polygons for real, row by row through the pixel centres, drawing each
 * span from a one-row ARGB image so the alpha blends (and the Graphics' clip applies).
 */
public class DirectUtils {

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      private Image row;
      private int rowColor;

      public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
          top = Math.min(top, yPoints[yOffset + i]);
          bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        int[] cross = new int[nPoints];
        for (int y = top; y < bottom; y++) {
          // x where each edge crosses the row centre y + 0.5
          int count = 0;
          for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
            int x0 = xPoints[xOffset + j], y0 = yPoints[yOffset + j];
            int x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
            if ((y0 <= y) != (y1 <= y)) {
              int x = x0 + (x1 - x0) * (2 * (y - y0) + 1) / (2 * (y1 - y0));
              int k = count++;
              for (; k > 0 && cross[k - 1] > x; k--) {
                cross[k] = cross[k - 1];
              }
              cross[k] = x;
            }
          }
          for (int k = 0; k + 1 < count; k += 2) {
            int width = cross[k + 1] - cross[k];
            if (width > 0) {
              if (row == null || rowColor != argbColor || row.getWidth() < width) {
                int[] rgb = new int[width];
                for (int n = 0; n < width; n++) {
                  rgb[n] = argbColor;
                }
                row = Image.createRGBImage(rgb, width, 1, true);
                rowColor = argbColor;
              }
              g.drawRegion(row, 0, 0, width, 1, 0, cross[k], y, Graphics.TOP | Graphics.LEFT);
            }
          }
        }
      }
    };
  }
}
