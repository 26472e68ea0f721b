/*
 * Runs the game as a MIDlet: the first startApp builds the game canvas, shows it with an Exit
 * command, and passes resource loading to a one-shot timer task so that loading runs off the
 * lifecycle call. Soft-key commands arrive in commandAction, which opens or closes the game menu,
 * forwards a pause key or returns from the help form. setMenuMode and setPauseMode let the game
 * change which commands its canvas shows, and destroyApp saves the game.
 */
package phone;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.CollapseGame;
import unnamed.GameCanvas;
import unnamed.LoadedImage;
import unnamed.Log;
import unnamed.SoundClip;

public class ISimpleFrame extends MIDlet implements CommandListener {

    private Display display;
    /**
     * Set at the start of setup, so a later startApp (for example after pauseApp) skips the whole
     * setup block and only redraws.
     */
    private boolean initialized = false;
    public Command exitCommand;
    public Command menuCommand;
    public Command pauseCommand;
    public Command continueCommand;
    public Command backCommand;
    public Command helpBackCommand;
    private GameCanvas gameCanvas;
    private TimerTask updateTask;
    private Timer timer;
    private int tickCount = 0;

    private void initGame() {
        try {
            if (!initialized) {
                initialized = true;
                display = Display.getDisplay(this);
                gameCanvas = new CollapseGame();
                gameCanvas.enableAudio();
                gameCanvas.setFrame(this);
                gameCanvas.initGame(null, null, null, 0);

                Displayable d = gameCanvas.getCanvas();

                exitCommand = new Command("Exit", Command.EXIT, 0);
                menuCommand = new Command("Menu", Command.EXIT, 0);
                pauseCommand = new Command("Pause", Command.SCREEN, 1);
                continueCommand = new Command("Continue", Command.SCREEN, 1);

                // If attaching the command or listener throws, the error is ignored and the canvas
                // is still made current.
                try {
                    d.addCommand(exitCommand);
                    d.setCommandListener(this);
                } catch (Exception ce) {
                    // intentionally blank
                }  

                display.setCurrent(d);
            
                // Loading runs on the timer thread 50 ms after the canvas is shown. The task
                // cancels its own timer whether loading returned or threw, so it runs once.
                updateTask = new TimerTask() {
                    public void run() {
                        try {
                            loadResources(gameCanvas);
                            initialized = true;
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                        timer.cancel();
                    }
                };

                timer = new Timer();
                timer.schedule(updateTask, 50);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Builds a new form and a fresh Back command on each call. That command goes through
     * commandAction, which puts the canvas back and reopens the menu.
     */
    public void showHelp() {
        Form helpForm = new Form("Help");

        helpForm.append("Detonate groups of 3 or more colored blocks to clear the screen\n\n");
        
        helpForm.append("Controls:\n");
        helpForm.append("Detonate:\n5 or OK button\n\n");
        
        helpForm.append("Up:\n2 or Up arrow\n\n");
        helpForm.append("Down:\n8 or Down arrow\n\n");
        helpForm.append("Left:\n4 or Left arrow\n\n");
        helpForm.append("Right:\n6 or Right arrow\n\n");
        
        helpForm.append("Tips:\n" +
                        "Detonate Bombs to remove large groups of blocks.\n\n");
        helpForm.append("Detonate large groups to receive bonus points.\n\n");
        helpForm.append("You can resume games you don't finish.\n\n");
               
        helpForm.append("Support:\n");
        helpForm.append("www.puzzleco\n.example/support\n\n");
               
        helpForm.append("Credits:\n");
        
        helpForm.append( 
                         "Published by\n" +
                         "Brightline Mobile Inc.\n\n");
        helpForm.append(
                         "Copyright 2004\n" +
                         "PuzzleCo, Inc.\n");

        helpBackCommand = new Command("Back", Command.SCREEN, 1);
        helpForm.addCommand(helpBackCommand);
        helpForm.setCommandListener(this);

        display.setCurrent(helpForm);
    }

    /**
     * Loads options, shows the splash at 10%, loads every listed image and moves progress to 20%.
     * If the canvas reports it is not ready, setMessage shows an error and sets finishing, and
     * loading stops before the render thread starts. Otherwise the sound array is sized to the
     * name list and filled by SoundClip.loadAll. The images and sounds then go to loadLevel, and
     * the render thread starts, which also releases the splash.
     */
    private void loadResources(GameCanvas canvas)
        throws IOException
    {
        canvas.loadAudio();

        LoadedImage splash = LoadedImage.load("/CollapseSplash.png");
        gameCanvas.setSplash(splash);
        
        canvas.setMessageProgress("Initializing..", 10);

        String[] imageNames = canvas.getImageNames();
        int numImg = imageNames.length;
        LoadedImage[] loadedImages = new LoadedImage[numImg];
        for (int i = 0; i < numImg; i++) {
            loadedImages[i] = LoadedImage.load(imageNames[i]); 
        }

        canvas.addProgress(20, 0);
        
        if (canvas.isReady() == false) {
            canvas.setMessage("Error initializing game. Please reload.");
            return;
        }

        Log.logVerbose("Finished loading images, starting on sounds");
        String[] soundNames = canvas.getLoadedSounds();
        SoundClip[] loadedSounds = new SoundClip[soundNames.length];
        SoundClip.loadAll(loadedSounds, canvas.isSoundOn());
        Log.logVerbose("Finished loading sounds");
        
        canvas.loadLevel(loadedImages, loadedSounds); 

        canvas.repaint(); 
        canvas.startRenderThread();
    }

    /* MIDlet LifeCycle related methods */
    public void startApp() {
        // initGame does work only on the first call. Every call then marks the whole scene for
        // repainting.
        initGame();
        gameCanvas.redrawAll();
    }

    public void pauseApp() {
        gameCanvas.pause();
        gameCanvas.redrawAll();
    }

    /**
     * If the canvas is showing and the game asks to exit, the game is saved first and then exits.
     * Otherwise the canvas is brought back when another screen such as help is current, and the
     * menu is opened.
     */
    private void toggleMenu() {
        boolean inner = (display.getCurrent() == gameCanvas.getCanvas());

        if (inner && gameCanvas.shouldExit()) {
            gameCanvas.saveGame();
            gameCanvas.exitApp();
        } else {
            if (inner == false) {
                display.setCurrent(gameCanvas.getCanvas());
            }
            gameCanvas.showMenu();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            gameCanvas.saveGame();
        }    
    }

    /**
     * Swaps Exit for Menu (on) or Menu for Exit (off). Both calls share one try, so if the removal
     * throws, the add is skipped as well.
     */
    public void setMenuMode(boolean on) {
        Displayable screen = gameCanvas.getCanvas();
        try {
            if (on) {
                screen.removeCommand(exitCommand);
                screen.addCommand(menuCommand);
            } else {
                screen.removeCommand(menuCommand);
                screen.addCommand(exitCommand);
            }
        } catch (Exception e) {
            // intentionally blank
        }
    }

    public void setPauseMode(boolean on) {
        Displayable screen = gameCanvas.getCanvas();
        try {
            if (on) {
                screen.addCommand(pauseCommand);
            } else {
                screen.removeCommand(pauseCommand);
            }
        } catch (Exception e) {
            // intentionally blank
        }
    }


    /* CommandListener related methods */
    public void commandAction(Command c, Displayable d) {
        // Exit and Menu share one action: an open game menu is closed by unpausing, otherwise
        // toggleMenu runs.
        if (c == exitCommand || c == menuCommand) {
            if (gameCanvas.isMenuOpen()) {
                gameCanvas.unpause();
            } else {
                toggleMenu();
            }
        }
        if (c == pauseCommand) {
            // The pause command reaches the game as a key press with this code.
            gameCanvas.keyPressed(112);
        }
        if (c == backCommand) {
            toggleMenu();
        }
        if (c == helpBackCommand) {
            Canvas screen = gameCanvas.getCanvas();
            display.setCurrent(screen);
            gameCanvas.showMenu();
        }
    }
}
