/*
 * Draws a plain outline in a settable colour around the sprite's box and refuses to paint if an
 * image was set. setSize and the centre getters let callers fit the box to a target and read its
 * midpoint.
 */
package unnamed;

/**
 * A sprite that draws a focus rectangle outline.
 */
public class FocusSprite extends Sprite {

  private Color color = Color.WHITE;

  public void setColor(Color color) {
    this.color = color;
  }

  public void setSize(short width, short height) {
    this.width = width;
    this.height = height;
  }

  public int getCenterX() {
    return x + width / 2;
  }

  public int getCenterY() {
    return y + height / 2;
  }

  public void paint(GraphicsContext g) {
    if (image != null) {
      throw new Error("The focus sprite is not meant to be associated with an image.  We draw lines, because transparency may not be supported.");
    }
    if (!shown) {
      return;
    }

    Log.logDebug("Drawing focus sprite at " + x + "," + y + "," + width + "," + height);
    g.setColor(color);
    // The width and height are reduced by one so that the outline stays inside the width by height
    // box instead of spilling one pixel right and down.
    g.drawRect(x, y, width - 1, height - 1);
  }

}
