package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the one method
 * the game calls. DirectUtils.getDirectGraphics gives a working one.
 */
public interface DirectGraphics {

  /**
   * Fills the polygon of nPoints points (xPoints[xOffset..], yPoints[yOffset..]) with an ARGB
   * colour, blended by its alpha.
   */
  void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
