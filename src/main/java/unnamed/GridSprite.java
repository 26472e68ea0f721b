/*
 * Draws a row of outlined cells across the sprite's width in one colour, using lines rather than
 * an image.
 */
package unnamed;

public class GridSprite extends Sprite {
    private Color color = Color.WHITE;
    private int cellSize = 0;

    public GridSprite(short width, short height, int cellSize, int vertical, Color color) {
        super.width = width;
        super.height = height;
        this.color = color;
        this.cellSize = cellSize;

        if(vertical!=0) {
            throw new Error("Not supporting vertical grid yet");
        }
    }

    public void paint(GraphicsContext g) {
        if (image != null) {
            throw new Error("The grid sprite is not meant to be associated with an image.  We draw lines, because transparency may not be supported.");
        }

        if (!shown) return;

        Log.logDebug("Drawing grid sprite at " + x + "," + y + "," + width + "," + height);

        g.setColor(color);
        // cellSize must be positive or the loop never advances. drawRect covers width plus one
        // pixels, so cellSize - 1 makes each cell exactly cellSize wide; width 30 with cellSize 10
        // gives cells at x, x+10 and x+20.
        for(int i=0; i<width; i+=cellSize) {
            g.drawRect(x + i, y, cellSize - 1, height - 1);
        }
    }
}
