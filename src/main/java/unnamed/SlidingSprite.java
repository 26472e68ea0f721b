package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An animated sprite, can slide between frames of the image or around the
 * screen.
 */
public class SlidingSprite extends Sprite {

  // when sprite is sliding to its target x,y, the number of steps to execute
  public short steps = 0;
  // target for sliding
  public short targetX = 0;
  public short targetY = 0;
  // current frame within the image
  public int offset = 0;
  // frames to advance on each update
  public int stepSize = 0;
  // number of frames in the image
  public int maxOffset = 0;
  public static int unitSize = 1;

  public boolean moving = false;
  // the image as it was before setTint
  private LoadedImage untinted = null;
  
  public SlidingSprite() {}

  /**
   * Frames are stacked vertically. Frame height is image height / unitHeight, and maxOffset is the
   * frame count.
   */
  public SlidingSprite(LoadedImage spriteImage, int unitWidth, int unitHeight, Object dontScale) {
    setImage(spriteImage);
    maxOffset = unitHeight * unitWidth;
    if (spriteImage != null) {
      width = (short) (spriteImage.getWidth() / unitWidth);
      height = (short) (spriteImage.getHeight() / unitHeight);
    } else {
      width = 0;
      height = 0;
    }
    if (unitWidth != 1) {
      throw new Error("Only supporting a single column");
    }
  }

  /**
   * untinted is not copied, so a copy's first setTint starts from the image it currently holds.
   */
  public void copyTo(SlidingSprite sprite) {
    super.copyTo(sprite);
    sprite.steps = steps;
    sprite.targetX = targetX;
    sprite.targetY = targetY;
    sprite.offset = offset;
    sprite.stepSize = stepSize;
    sprite.maxOffset = maxOffset;
    sprite.moving = moving;
  }

  public Sprite copy() {
    SlidingSprite newSprite = new SlidingSprite();
    copyTo(newSprite);
    return newSprite;
  }

  public void paint(GraphicsContext graphics) {
    if (image == null || !shown) {
      return;
    }

    // frames are stacked vertically; clip to the current one
    int subY = offset * height;
    graphics.clipRect(x, y, width, height);
    graphics.drawImage(image, x, y-subY, null);
    graphics.resetClip();
  }

  public boolean isMoving() {
    return moving;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    // A value at or above maxOffset becomes the last frame.
    if (offset >= maxOffset) {
      offset = maxOffset - 1;
    }

    if (this.offset != offset) {
      this.offset = offset;
      refresh();
    }
  }

  public void setImage(LoadedImage image) {
    untinted = null;
    super.setImage(image);
  }

  /**
   * The target is moved too, so handleEvent does not slide the sprite back.
   */
  public void setPosition(int x, int y) {
    super.setPosition(x, y);
    targetX = (short) x;
    targetY = (short) y;
  }

  public int getMaxOffset() {
    return maxOffset;
  }

  public void slideTo(int x, int y, int steps) {
    moving = true;
    targetX = (short) x;
    targetY = (short) y;
    this.steps = (short) steps;
  }

  /** Slides to x,y in two steps, or jumps there when not animated. */
  public void slideTo(int x, int y, boolean animate) {
    if (animate) {
      slideTo(x, y, 2);
    } else {
      setPosition(x, y);
    }
  }

  /**
   * Tints one frame of the image: its pixels keep their alpha and have red,
   * green and blue scaled by red/255, green/255 and blue/255.
   */
  public void setTint(int frame, int red, int green, int blue) {
    // Every tint starts from the original image, so tints never compound. Only the given frame is
    // changed, and a tint applied earlier to another frame is lost.
    if (untinted == null) {
      untinted = image;
    }
    if (untinted == null) {
      return;
    }
    Image source = untinted.getImage();
    int w = source.getWidth();
    int[] pixels = new int[w * source.getHeight()];
    source.getRGB(pixels, 0, w, 0, 0, w, source.getHeight());
    for (int i = frame * height * w; i < (frame + 1) * height * w; i++) {
      int p = pixels[i];
      // A red of 128 roughly halves the red channel: 200 * 128 / 255 = 100.
      pixels[i] = (p & 0xff000000) | ((p >> 16 & 0xff) * red / 255) << 16
          | ((p >> 8 & 0xff) * green / 255) << 8 | (p & 0xff) * blue / 255;
    }
    image = untinted.derive(pixels);
    refresh();
  }

  public boolean handleEvent(int frame, Rect dirtyRect) {
    boolean isDirty = false;
    boolean isActive = false;
    boolean needsUpdate = ( stepSize != 0 ) || x != targetX || y != targetY || steps > 0;
    if (needsUpdate) {
      refresh();
      if (stepSize != 0) {
        // step through the frames, stopping at either end
        offset += stepSize;
        // Stepping past either end undoes the step and stops frame animation at the last valid
        // frame.
        if (offset >= maxOffset) {
          offset -= stepSize; stepSize = 0;
        }
        if (offset < 0) {
          offset -= stepSize; stepSize = 0;
        }
        setOffset(offset);
      }
    }

    if (stepSize != 0) {
      isActive = true;
    }

    if (needsUpdate) {
      if ( steps == 1 ) {
        x = targetX; y = targetY; steps = 0;
      } else if ( steps > 0 ) {
        // The remaining distance is divided by the remaining steps. Going from 0 to 10 in 2 steps
        // moves 5, then the final step snaps exactly to the target, absorbing any rounding.
        int deltaX = ( targetX - x ) / steps;
        int deltaY = ( targetY - y ) / steps;
        x += deltaX; y += deltaY; --steps;
        isActive = true;
      }
      refresh();
    }

    // This runs after the refreshes above, so the new position's region is handed out in this same
    // call.
    isDirty = super.handleEvent(frame, dirtyRect);

    // moving is cleared only once no frame or slide step remains active.
    if (!isActive && moving) {
      moving = false;
    }

    return isDirty;
  }

}
