/*
 * Holds an integer rectangle that can be grown to cover other rectangles and tested against points
 * and other rectangles. Sprites use it to gather the dirty area that needs redrawing.
 */
package unnamed;

public class Rect {
  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;
  
  public Rect() {
  }

  public Rect(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
  }
  
  public void set(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
  }

  /**
   * Grows this rectangle to cover the given one. Example: (10,10,5,5) including (2,12,4,4) moves x
   * to 2 and widens to 13, then the new bottom 12+4-10=6 exceeds 5, giving (2,10,13,6).
   */
  public void include(int x, int y, int w, int h) {
    if (x < this.x) {
      width += this.x - x;
      this.x = x;
    }
    if (y < this.y) {
      height += this.y - y;
      this.y = y;
    }
    int newWidth = x + w - this.x;
    if (newWidth > width) {
      width = newWidth;
    }
    int newHeight = y + h - this.y;
    if (newHeight > height) {
      height = newHeight;
    }
  }

  public void include(Rect rect) {
    include(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * Edges are inclusive, so a point at x+width or y+height still counts as inside.
   */
  public boolean contains(int x, int y) {
    return (x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height);
  }
  
  /**
   * Uses half-open spans, so rectangles that only touch at an edge do not intersect. A zero width
   * or height on either side always gives false.
   */
  public boolean intersects(Rect r) {
    if (width == 0 || height == 0 || r.width == 0 || r.height == 0) {
      return false;
    }
    boolean xIntersect = (r.x >= x && r.x < x + width) || (x >= r.x && x < r.x + r.width);
    boolean yIntersect = (r.y >= y && r.y < y + height) || (y >= r.y && y < r.y + r.height);
    return xIntersect && yIntersect;
  }
  
  public String toString() {
    return "[" + Integer.toString(x) + "," + Integer.toString(y) + "," +
        Integer.toString(width) + "," + Integer.toString(height) + "]";
  }
}
