/**
 * Holds a rectangle as four shorts; the constructor narrows its int arguments, so out-of-range
 * values wrap.
 */
public final class Rect
{
  public short x;
  public short y;
  public short width;
  public short height;

  public Rect(int x, int y, int width, int height)
  {
    this.x = (short)x;
    this.y = (short)y;
    this.width = (short)width;
    this.height = (short)height;
  }
}
