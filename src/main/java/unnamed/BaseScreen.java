package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import phone.ISimpleFrame;

public abstract class BaseScreen
{
    private Canvas canvas = null;
    private FontHolder fontHolder = new FontHolder();
    private GraphicsContext graphics = new GraphicsContext();
    private ChoiceItem currentScene = null;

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

    public void onSceneChanged() {
    }

    public void repaint() {
        getCanvas().repaint();
    }

    public abstract void drawContent(GraphicsContext gc);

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


    public void setScene(Widget scene) {
        ChoiceItem mi = (ChoiceItem) scene;
        if (currentScene != null) {
            currentScene.select(1);
        }

        currentScene = mi;

        if (currentScene != null && currentScene.isSelected()) {
            currentScene.select(2);
        }

        onSceneChanged();
    }

    public boolean isCurrentScene(Widget element) {
        return (element != null && element == currentScene);
    }


    public int getCenterX() {
        if (currentScene == null) return 0;
        return (currentScene.getX() + currentScene.getWidth() / 2);
    }

    public int getCenterY() {
        if (currentScene == null) return 0;
        return currentScene.getY() + (currentScene.getHeight() / 2);
    }

    public void setFrame(ISimpleFrame frame) {
        this.frame = frame;	
    }
    
public void exitApp() {
        ((GameCanvas) this).stopApp();
        ((MIDlet) frame).notifyDestroyed();
    }

    public void notifyFrame() {
        if (frame!=null) {
            frame.showHelp();
        }
    }

    public void setFrameActive(boolean b) {
        if (frame!=null) {
            frame.setPauseMode(b);
        }
    }

    public void setFrameFlag(boolean b) {
        if (frame!=null) {
            frame.setMenuMode(b);
        }
    }
    
    public void onPause() {
        
    }
    
    public boolean shouldExit() {
        return false;
    }

    public void onResume() {

    }
}
