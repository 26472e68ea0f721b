package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Dynamically loaded images that we can set into sprites. */
public class LoadedImage {

  public static boolean loggingEnabled = true;

  private Image image = null;
  private String name = "<Unknown>";
  private GraphicsContext canvas = new GraphicsContext();
  
  /**
   * These throw once release() has run, because image is then null.
   */
  public int getWidth() {
    return image.getWidth();
  }

  public int getHeight() {
    return image.getHeight();
  }

  /**
   * Returns null when the resource cannot be read; callers must check.
   */
  public static LoadedImage load(String fileName) {
    Log.logVerbose("Loading image " + fileName);
    Image loadedImage = null;
    try {
      loadedImage = Image.createImage(fileName);
    } catch (IOException ioe) {
      Log.logVerbose("Load failed");
      return null;
    }
    LoadedImage result = new LoadedImage();
    result.image = loadedImage;
    result.setName(fileName);
    return result;
  }
  
  /** An image of this one's size, made from ARGB pixels. */
  public LoadedImage derive(int[] argb) {
    LoadedImage result = new LoadedImage();
    // argb must hold at least width times height pixels. true keeps their alpha.
    result.image = Image.createRGBImage(argb, getWidth(), getHeight(), true);
    result.name = name;
    return result;
  }

  public void release() {
    image = null;
  }
  
  /** Get the underlying actual image. */
  public Image getImage() {
    return image;
  }

  /** Get the filename that this image was loaded with. */
  public String getName() {
    return name;
  }

  private void setName(String name) {
    // Only the last 20 characters are kept, so a 25-character path loses its first 5.
    if (name.length() > 20) {
      name = name.substring(name.length() - 20);
    }
    this.name = name;
  }
}
