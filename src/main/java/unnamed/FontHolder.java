package unnamed;

import javax.microedition.lcdui.Font;

public class FontHolder {
    public static int PLAIN = 0;
    public static int BOLD = 1;
    public static int ITALIC = 2;
    public static int DEFAULT_WIDTH = 64;
    public static int DEFAULT_HEIGHT = 64;
    public static int BORDER_WIDTH = 8;
    public static int PADDING = 8;
    public static int SPACING = 8;
    public static int OFFSET_X = 0;
    public static int OFFSET_Y = 0;
    private Font font = null;

    public static FontHolder createFont(int face, int style, int height) {
        Font f = Font.getFont(face, style, height);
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
