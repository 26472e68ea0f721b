/*
 * Sprite that draws one string at x and y, aligned left, centred or right. It can add a one-pixel
 * outline, an underline or a cleared background. computeBounds works out the area the text covers,
 * and paint passes that area to drawText along with the colours and flags.
 */
package unnamed;

public class TextSprite extends Sprite {
    public String text = null;
    public FontHolder font = null;
    public Color textColor= null;
    public Color backgroundColor = null;
    /**
     * Taken from the font holder at construction, so widths and heights follow the font the holder
     * had then.
     */
    public FontMetrics metrics = null;
    public int alignment = 0;
    public boolean outlined = true;
    public boolean clearBackground = true;
    public boolean underlined=false;
    public Rect bounds = new Rect();

    public TextSprite(FontHolder font, Color textColor, Color backgroundColor, boolean outlined) {
        this.metrics = FontMetrics.fromFontHolder(font);
        this.font = font;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.outlined = outlined;
        clearBackground = true;
    }
    
    public TextSprite(FontHolder font, Color textColor, Color backgroundColor, boolean outlined, boolean clearBackground) {
        this(font, textColor, backgroundColor, outlined);
        this.clearBackground = clearBackground;
    }

    public void setText(String text) {
        // Calling refresh before and after the change runs it once with the old text and once with
        // the new.
        refresh();
        this.text = text;
        refresh();
    }

    public String getText() {
        return text;
    }
    
    public void drawText(GraphicsContext g, Rect dirty, String s, Color textColor, Color backgroundColor, boolean outlined, boolean clearBackground) {  
    	if (s ==null || !shown) return;
    	
		int descent = metrics.getDescent();

		g.setFont(font);
		g.setColor(backgroundColor);
    	
		
		int xstart = x;
		int stringWidth = metrics.stringWidth(s) + 4;
		if (alignment==1) {
			xstart = x - (stringWidth / 2);
		} else if (alignment==2) {
			xstart = x - stringWidth;
		}
		 
		// Outline: the string is drawn four times in the background colour at offsets 0 and 2 on
		// each axis. The final text-colour pass at offset 1 sits between them.
		if (outlined) {
        	g.drawString(s, xstart + 2, y + 2 - descent);
            g.drawString(s, xstart, y + 2 - descent);
            g.drawString(s, xstart + 2, y - descent);
            g.drawString(s, xstart, y - descent);
        } else if (clearBackground) {
        	Log.logDebug("TextSprite clearing rectangle");
        	g.fillRect(dirty.x, dirty.y, dirty.width, dirty.height);
        }

        // The baseline sits the descent above y + 1, so descenders end at y + 1. The underline is
        // drawn along the baseline.
        int stringY = y + 1 - descent;
        g.setColor(textColor);
        if(underlined) {
        	g.drawLine(xstart,  stringY, xstart + stringWidth-2, stringY);
        }
        g.drawString(s, xstart + 1, stringY);
}
    
    
    public void paint(GraphicsContext g) {
        computeBounds(bounds);
        drawText(g, bounds, text, textColor, backgroundColor, outlined, clearBackground);
    }

    public Rect computeBounds(Rect r) {
        if(text != null && text.length() != 0) {
            int left = x - 1;
            int textWidth = metrics.stringWidth(text) + 4;
            if (alignment==1) { //center
                // Example: x 50 with a 30-pixel string gives width 34 and a left edge of 50 - 17 =
                // 33.
                left = x - (textWidth / 2);
            } else if (alignment==2) { //right
                left = x - textWidth;
            }
            // The box runs from one font height above y to 3 pixels below it. Empty or null text
            // gives a zero-size box at x - 1, y.
            r.set(left, y - metrics.getHeight(), textWidth, metrics.getHeight() + 3);
        } else {
            r.set(x - 1, y, 0, 0);
        }
        return r;
    }

    public Rect getRect() {
        return computeBounds(bounds);
    }
}
