/*
 * Holds one MIDP Font so it can be passed around and swapped. createFont builds a holder from a
 * face, style and size; a default-constructed holder starts with no font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontHolder {
    public static int OFFSET_X = 0;
    public static int OFFSET_Y = 0;
    private Font font = null;

    public static FontHolder createFont(int face, int style, int size) {
        Font f = Font.getFont(face, style, size);
        FontHolder holder = new FontHolder();
        holder.font = f;
        return holder;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
