/*
 * Answers size questions for one Font, taken from a FontHolder or set directly.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontMetrics {
    private Font font = null;

    public static FontMetrics fromFontHolder(FontHolder fontHolder) {
        FontMetrics metrics = new FontMetrics();
        metrics.font = fontHolder.getFont();
        return metrics;
    }

    public void setFont(Font f) {
        font = f;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int getDescent() {
        // Example: a font 16 pixels high with its baseline 13 pixels from the top has a descent of
        // 3.
        return font.getHeight() - font.getBaselinePosition();
    }



}
