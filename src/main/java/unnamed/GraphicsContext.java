/*
 * Wraps the MIDP Graphics handed to each paint so drawing code can use its own Color, FontHolder
 * and LoadedImage types. attach must come before any drawing call, and release drops the
 * reference. The clip size used by resetClip is 500 by 500 until setSize changes it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GraphicsContext {
    private Graphics graphics = null;
    private FontMetrics fontMetrics = new FontMetrics(); 
    private FontHolder fontHolder = new FontHolder();
    private int screenWidth=500;
    private int screenHeight=500;

    public void drawImage(LoadedImage image, int x, int y, Object observer) {
        if(observer!=null) {
            throw new Error("Didn't expect a non-null observer");
        }
        graphics.drawImage(image.getImage(), x, y, Graphics.TOP|Graphics.LEFT);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void setColor(Color c) {
        graphics.setColor(c.getRgb());
    }

    /**
     * Returns the same shared FontMetrics every time, repointed at the current font, so a result a
     * caller got earlier changes on the next call. getFontHolder works the same way.
     */
    public FontMetrics getFontMetrics() {
        Font f = graphics.getFont();
        fontMetrics.setFont(f);
        return fontMetrics;
    }

    public FontHolder getFontHolder() {
        fontHolder.setFont(graphics.getFont());
        return fontHolder;
    }

    public void setFont(FontHolder f) {
        graphics.setFont(f.getFont());
    }

    public void drawString(String text, int x, int y) {
        graphics.drawString(text, x, y, Graphics.BASELINE|Graphics.LEFT);
    }

    /**
     * MIDP intersects this rectangle with the existing clip, so the clip can only shrink until
     * resetClip restores the full stored size.
     */
    public void clipRect(int x, int y, int width, int height) {
        graphics.clipRect(x, y, width, height);
    }
    public void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

   public void resetClip() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public void release() {
        graphics = null;
    }

    public void attach(Graphics g) {
        graphics = g;
    }
}
