/*
 * Base for full-screen views. It builds a MIDP Canvas whose paint and key callbacks are forwarded
 * to overridable methods here, and it tracks one selected widget. Each paint attaches the platform
 * Graphics to a single reused GraphicsContext and hands that context to the subclass's
 * drawContent. Calls that reach the enclosing application go through the frame field, which
 * setFrame must supply first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import phone.ISimpleFrame;

public abstract class BaseScreen
{
    private Canvas canvas = null;
    private FontHolder fontHolder = new FontHolder();
    private GraphicsContext graphics = new GraphicsContext();
    /**
     * Currently highlighted item, or null when nothing is selected; in that case both centre
     * getters return 0.
     */
    private ChoiceItem selectedItem = null;

    public ISimpleFrame frame;

    public Canvas getCanvas() {
        return canvas;
    }

    public BaseScreen() {
        canvas = new Canvas() {
            // forwards canvas callbacks to the owning screen
            private BaseScreen screen = BaseScreen.this;

            public void paint(Graphics g) {
                screen.paint(g);
            }

            public void keyPressed(int keyCode) {
                screen.keyPressed(keyCode);
            }

            public void keyReleased(int keyCode) {
                screen.keyReleased(keyCode);
            }
        };
    }

    public int getWidth() {
        return getCanvas().getWidth();
    }

    public int getHeight() {
        return getCanvas().getHeight();
    }

    // resetClip clips to this size from now on
    public void setSize(short width, short height) {
        graphics.setSize(width, height);
    }

    public void onUpdate() {

    }

    public void onSelectionChanged() {
    }

    public void repaint() {
        getCanvas().repaint();
    }

    public abstract void drawContent(GraphicsContext gc);

    /**
     * Runs on the platform paint callback. Attaching before drawContent lets subclasses draw
     * through the context with this call's Graphics.
     */
    public void paint(Graphics g) {
	Log.logMemory();
        graphics.attach(g);
        drawContent(graphics);
    }

    public boolean keyPressed(int keyCode) {
	Log.logInfo("Pressed key " + Integer.toString(keyCode));
        return true;
    }


    public boolean keyReleased(int keyCode) {
        return true;
    }


    public void selectItem(Widget item) {
        // The cast means only ChoiceItem widgets may be passed, or null to clear the selection.
        // The old item gets state 1 first. The new item gets state 2 only if it already reports
        // itself selected.
        ChoiceItem choice = (ChoiceItem) item;
        if (selectedItem != null) {
            selectedItem.select(1);
        }

        selectedItem = choice;

        if (selectedItem != null && selectedItem.isSelected()) {
            selectedItem.select(2);
        }

        onSelectionChanged();
    }

    public boolean isSelectedItem(Widget element) {
        return (element != null && element == selectedItem);
    }


    public int getCenterX() {
        if (selectedItem == null) return 0;
        // Example: an item at x 10 that is 30 wide has its centre at 10 + 15 = 25.
        return (selectedItem.getX() + selectedItem.getWidth() / 2);
    }

    public int getCenterY() {
        if (selectedItem == null) return 0;
        return selectedItem.getY() + (selectedItem.getHeight() / 2);
    }

    public void setFrame(ISimpleFrame frame) {
        this.frame = frame;	
    }
    
public void exitApp() {
        ((GameCanvas) this).stopApp();
        frame.notifyDestroyed();
    }

    public void showHelp() {
        if (frame!=null) {
            frame.showHelp();
        }
    }

    public void setPauseMode(boolean on) {
        if (frame!=null) {
            frame.setPauseMode(on);
        }
    }

    public void setMenuMode(boolean on) {
        if (frame!=null) {
            frame.setMenuMode(on);
        }
    }
    
    public void showMenu() {
        
    }
    
    public boolean shouldExit() {
        return false;
    }

    public void onResume() {

    }
}
