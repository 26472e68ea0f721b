package unnamed;

/** 
 * A visible element, can accept control events by the user and events
 * for time-delimited events like animations.
 */
public class Sprite implements Widget, Button {

  public LoadedImage image = null;
  // is this sprite currently shown and active?
  public boolean shown = true;
  // will this sprite be shown in the future
  public boolean visible = true;
  private boolean changed = false;
  // sprite position
  public short x = 0;
  public short y = 0;
  // height and with of the sprite that we display
  public short width = 0;
  public short height = 0;
  private Rect pendingRect = new Rect(0,0,0,0);

  /**
   * Refreshing both before and after repaints the old and new areas. refresh does nothing while
   * the sprite is not visible.
   */
  public void setActive(boolean visible) {
    if (visible == this.visible) {
      return;
    }
    refresh();
    this.visible = visible;
    refresh();
  }

  /**
   * The refresh runs while still visible so the area is repainted. shown is cleared at once
   * instead of waiting for handleEvent.
   */
  public void hide() {
    refresh();
    shown = false;
    visible = false;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean intersects(Rect areaRect, Rect tempRect) {
    if (!visible) {
      return false;
    }
    // is sprite at all under this dirtyRect?
    Rect rect = computeBounds(tempRect);
    return areaRect.intersects(rect);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * A subclass rect from getRect takes precedence. Nothing is marked while the sprite is not
   * visible or when its width is not positive.
   */
  public void refresh() {
    if (!visible) {
      return;
    }
    Rect rect = getRect();
    if (rect != null) {
      if (rect.width <= 0) {
        return;
      }
      markDirty(rect.x, rect.y, rect.width, rect.height);
    } else {
      int x2 = leftEdge();
      int y2 = topEdge();
      int w2 = clampedWidth();
      int h2 = clampedHeight();
      if (w2 <= 0) {
        return;
      }
      markDirty(x2, y2, w2, h2);
    }
  }

  /**
   * Schedule this region of the screen to get a refresh.
   * The region is merged with any region already pending, and the
   * merged area is handed out on the next call to handleEvent.  */
  public void markDirty(int x, int y, int w, int h) {
    synchronized(pendingRect) {
      // A width of 0 means nothing is pending yet.
      if (pendingRect.width == 0) {
        pendingRect.set(x, y, w, h);
      } else {
        applyBounds(pendingRect, x, y, w, h);
      }
      changed = true;
    }
  }

  public void copyTo(Sprite sprite) {
    sprite.shown = this.shown;
    sprite.visible = this.visible;
    sprite.width = this.width;
    sprite.height = this.height;
    sprite.image = this.image;
  }

  public Sprite copy() {
    Sprite newSprite = new Sprite();
    copyTo(newSprite);
    return newSprite;
  }

  public void paint(GraphicsContext graphics) {
    // don't show if not active
    if (image == null || !shown) return;
    graphics.drawImage(image, x, y, null);
  }

  /**
   * A null image makes the size 0 by way of the caught exception. The refreshes cover both the old
   * and new bounds.
   */
  public void setImage(LoadedImage image) {
    refresh();
    this.image = image;
    try {
      this.width = (short) image.getWidth();
      this.height = (short) image.getHeight();
    } catch (NullPointerException e) {
      width = 0;
      height = 0;
    }
    refresh();
  }
  
  public void setPosition(int x, int y) {
    refresh();
    // Coordinates are stored as short; values outside -32768 to 32767 wrap.
    this.x = (short) x;
    this.y = (short) y;
    refresh();
  }

  public boolean handleEvent(int frame, Rect dirtyRect) {
    boolean isDirty = false;
    // set us to the correct visibility
    shown = visible;
    if (changed) {
      // This shares a lock with markDirty, so a region marked during the hand-off is either
      // included now or kept for the next call.
      synchronized(pendingRect) {
        // reset status to indicate we are no longer dirty
        isDirty = changed;
        changed = false;
        unionInto(dirtyRect, pendingRect);
        pendingRect.set(0, 0, 0, 0);
      }
    }

    return isDirty;
  }

  public void unionInto(Rect dest, Rect src) {
    if (src == null) {
      return;
    }
    if (dest.width == 0 || dest.height == 0) {
      dest.set(src.x, src.y, src.width, src.height);
    } else {
      if (src.width > 0 || src.height > 0) {
        dest.include(src);
      }
    }
  }

  public void applyBounds(Rect dest, int x, int y, int w, int h) {
    if (dest.width == 0 || dest.height == 0) {
      dest.set(x, y, w, h);
    } else {
      if (w > 0 || h > 0) {
        dest.include(x, y, w, h);
      }
    }
  }

  public Rect computeBounds(Rect tempRect) {
    tempRect.set(x, y, width, height);
    return tempRect;
  }

  public Rect getRect() {
    return null;
  }

  public int leftEdge() {
    return x;
  }

  public int topEdge() {
    return y;
  }

  /**
   * A size of -1 counts as zero.
   */
  public int clampedWidth() {
    return width == -1 ? 0 : width;
  }

  public int clampedHeight() {
    return height == -1 ? 0 : height;
  }

  public boolean contains(int pointX, int pointY) {
    Rect rect = getRect();
    if (rect != null) {
      return rect.contains(pointX, pointY);
    } else {
      int x1 = leftEdge();
      int y1 = topEdge();
      int w1 = clampedWidth();
      int h1 = clampedHeight();
      // Edges are inclusive, matching Rect.contains.
      return (pointX >= x1 && pointX <= x1 + w1 && pointY >= y1 && pointY <= y1 + h1);
    }
  }

  public void onBoundsChanged(int x, int y, int w, int h) {
  }

  public boolean onPointer(int state, int clickCount, boolean focusOnly) {
    return true;
  }

  public void onTick() {
  }

  public void onShow() {
  }

  public void onPause() {
  }

  public String toString() {
    return image != null ? image.getName() : "<no-image sprite>";
  }
}
