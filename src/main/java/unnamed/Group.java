/*
 * Container sprite that accepts only Button children and freezes them into an array on first use.
 * handleEvent lets the children grow a shared clip rectangle and reports that area to markDirty.
 * The next paint fills the area with black, redraws the children that overlap it, then empties it.
 * All children must be added before the first paint or handleEvent, because freezing discards the
 * list.
 */
package unnamed;

import java.util.Vector;

public class Group extends Sprite {
    private boolean initialized = false;
    private Vector children = new Vector();
    private Widget[] childArray = null;
    private int[] childIndices = null;
    private Rect clipRect = new Rect();
    public boolean visible2 = false;
    public boolean enabled = false;
    public boolean needsRelayout = false;
    private BaseScreen screen = null;
    private int selectedIndex = 0;


    public Group(short width, short height, BaseScreen screen) {
        super.width = width;
        super.height = height;
        initialize();
        this.screen = screen;
    }
    
    private synchronized void initialize() {
    }

    public boolean addChild(Widget widget) {
        if (!(widget instanceof Button)) {
            return false;
        }
        // Re-adding an existing child moves it to the end, so it paints last.
        if (children.contains(widget)) {
            children.removeElement(widget);
        }
        children.addElement(widget);
        refresh();
        return true;
    }


    public void freezeChildren() {
        int j = children.size();
        childArray = new Widget[j];

        for (int i = 0; i < j; ++i) {
            childArray[i] = (Widget) children.elementAt(i);
        }
        children = null;
    }

    public void paint(GraphicsContext g) {
        if (!isVisible()) {
            return;
        }
        if (childArray == null) {
            freezeChildren();
        }
        if (screen != null) {
            GameCanvas gameCanvas = ((GameCanvas) screen);
            gameCanvas.fillDirty(clipRect);
        }

        if (clipRect.width != 0) {
            g.setColor(Color.BLACK);
            g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
            for (int j = 0, k = childArray.length; j < k; ++j) {
                // tempRect is scratch space reused for every intersection test. The clip is reset
                // after each child because clipRect can only narrow it.
                if (childArray[j].intersects(clipRect, tempRect)) {
                    g.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                    childArray[j].paint(g);
                    g.resetClip();
                }
            }
            // With the rectangle emptied, the next paint draws nothing until events or reset mark
            // an area again.
            clipRect.set(0, 0, 0, 0);
        }
    }


    public void reset() {
        clipRect.set(0, 0, width, super.height);
        refresh();
    }

    private Rect tempRect = new Rect();
    public boolean handleEvent(int frame, Rect dirtyRect) {
        if (childArray == null) {
            freezeChildren();
        }
        boolean flag = false;
        for (int j = 0, k = childArray.length; j < k; ++j) {
            // The child's call comes before the ||, so every child still runs after an earlier one
            // has returned true.
            flag = childArray[j].handleEvent(frame, this.clipRect) || flag;
        }

        if(flag) {
            // The rectangle is shifted by the group's position only for the markDirty call and
            // then shifted back, so its stored coordinates stay the same.
            this.clipRect.x+=x;
            this.clipRect.y+=y;
            markDirty(this.clipRect.x, this.clipRect.y, this.clipRect.width, this.clipRect.height);
            this.clipRect.x-=x;
            this.clipRect.y-=y;
        }
        return super.handleEvent(frame, dirtyRect);
    }
    

}
