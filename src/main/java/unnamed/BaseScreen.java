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

            public void paint(Graphics graphics2D) {
                screen.paint2(graphics2D);
            }

            public void keyPressed(int i) {
                screen.keyPressed2(i);
            }

            public void keyReleased(int i) {
                screen.keyReleased2(i);
            }
        };
    }

    public int getWidth3() {
        return getCanvas().getWidth();
    }

    public int getHeight2() {
        return getCanvas().getHeight() + 0;
    }

    // resetClip clips to this size from now on
    public void setSize(short width, short height) {
        graphics.setSize(width, height);
    }

    public void onUpdate() {

    }

    public void onSceneChanged() {
    }

    public void repaint2() {
        getCanvas().repaint();
    }

    public abstract void drawContent(GraphicsContext gc);

    public void paint2(Graphics g) {
	Log.logMemory();
        graphics.attach(g);
        drawContent(graphics);
    }

    public boolean keyPressed2(int keyCode) {
	Log.logInfo("Pressed key " + Integer.toString(keyCode));
        return true;
    }


    public boolean keyReleased2(int keyCode) {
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
