package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import phone.ISimpleFrame;

/**
 * Starts phone.ISimpleFrame the way MicroEmulator does, in this JVM, and
 * drives it with the key codes a player sends.
 */
public class Phone {
  /**
   * These are Canvas.KEY_NUM2, 8, 4, 6 and 5, the keypad codes for the four directions and Fire.
   */
  public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;
  // sprites in m_gameScene
  public static final int LEVEL = 6, ROWS_LEFT = 7, PAUSED = 27, SCORE = 28,
      RESUME = 35, START = 34, HELP = 37, HIGH_SCORES = 38, EXIT = 39, TABLE = 42;

  public static ISimpleFrame midlet;
  public static CollapseGame game;
  private static File home;

  /** Starts the MIDlet (again, after an exit) and waits until it runs. */
  public static CollapseGame start() throws Exception {
    // The home is set once, so the stores outlive a restart within the run.
    if (home == null) {
      // record stores are kept in files under a home of this test's own
      home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
      System.setProperty("user.home", home.getPath());
    }
    // --rms file keeps the record stores in files under user.home, so scores and a left game
    // outlive an exit.
    Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "phone.ISimpleFrame"});
    // The MIDlet from before a restart is remembered, so the wait only accepts a new one.
    final Object last = midlet;
    waitFor(() -> {
      Object current = MIDletBridge.getCurrentMIDlet();
      if (current instanceof ISimpleFrame && current != last) {
        GameCanvas canvas = (GameCanvas) get(current, "gameCanvas");
        // its render thread has ticked: the MIDlet has finished starting
        if (canvas != null && canvas.renderThread != null && canvas.frameCount > 1) {
          midlet = (ISimpleFrame) current;
          game = (CollapseGame) canvas;
        }
      }
      return midlet != last;
    });
    return game;
  }

  /** A game loaded as the MIDlet loads one, whose frames the test ticks itself. */
  public static CollapseGame still() throws Exception {
    // One MIDlet is started first, as image loading here always follows a running one.
    if (game == null) {
      start();
    }
    CollapseGame still = new CollapseGame();
    still.initGame(null, null, null, 0);
    String[] names = still.getImageNames();
    LoadedImage[] images = new LoadedImage[names.length];
    for (int i = 0; i < names.length; i++) {
      images[i] = LoadedImage.load(names[i]);
    }
    // One empty slot for each image name.
    still.loadLevel(images, new Object[names.length]);
    // Set by hand because no MIDlet start ever reaches this game.
    still.started = true;
    return still;
  }

  /**
   * Each code goes straight to keyPressed on the test's thread, so its effect is done when this
   * returns.
   */
  public static void keys(int... codes) {
    for (int i = 0; i < codes.length; i++) {
      game.keyPressed(codes[i]);
    }
  }

  public static int value(int sprite) {
    return ((NumberSprite) game.m_gameScene[sprite]).value;
  }

  public static boolean shown(int sprite) {
    return game.m_gameScene[sprite].isVisible();
  }

  /**
   * 0 is the menu and 1 is play, as the tests read it.
   */
  public static int state() throws Exception {
    return ((Integer) get(game, "m_state")).intValue();
  }

  /**
   * Indexed [column][row], with row 0 as the new-block row.
   */
  public static int[][] grid(CollapseGame g) throws Exception {
    return (int[][]) get(g, "m_gridContent");
  }

  /** Blocks in the grid above the new-block row. */
  public static int blocks(CollapseGame g) throws Exception {
    int count = 0;
    int[][] grid = grid(g);
    for (int col = 0; col < grid.length; col++) {
      for (int row = 1; row < grid[col].length; row++) {
        if (grid[col][row] != -1) {
          count++;
        }
      }
    }
    return count;
  }

  /** Rows 1 to 4 in two colours that touch no block of their own. */
  public static void checkerboard(CollapseGame g) throws Exception {
    int[][] grid = grid(g);
    for (int col = 0; col < grid.length; col++) {
      for (int row = 0; row < grid[col].length; row++) {
        // Colours alternate by (row + col) % 2, e.g. column 0, row 1 is 1 and column 1, row 1 is
        // 0.
        grid[col][row] = (row > 0 && row < 5) ? (row + col) % 2 : -1;
      }
    }
    set(g, "m_gridUpdateColumnOffset", 0);
  }

  public static Object get(Object o, String name) throws Exception {
    return field(o.getClass(), name).get(o);
  }

  public static void set(Object o, String name, Object value) throws Exception {
    field(o.getClass(), name).set(o, value);
  }

  /**
   * Walks up the superclasses, since a field may be declared in a parent; a name found nowhere
   * fails once the walk passes Object.
   */
  private static Field field(Class c, String name) throws Exception {
    try {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
    } catch (NoSuchFieldException e) {
      return field(c.getSuperclass(), name);
    }
  }

  /** Calls one of the game's own private methods. */
  public static Object call(Object o, String name, Object... args) throws Exception {
    // Only the object's own class is searched, and the first method with that name and number of
    // parameters is taken.
    Method[] methods = o.getClass().getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      if (methods[i].getName().equals(name)
          && methods[i].getParameterTypes().length == args.length) {
        methods[i].setAccessible(true);
        // invoke unboxes arguments such as Integer to fit int parameters.
        return methods[i].invoke(o, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  /** Waits up to two minutes for the condition; false if it never held. */
  public static boolean waitFor(Callable<Boolean> condition) throws Exception {
    // Two minutes, checked every 20 ms.
    long end = System.currentTimeMillis() + 120000;
    while (System.currentTimeMillis() < end) {
      if (condition.call().booleanValue()) {
        return true;
      }
      Thread.sleep(20);
    }
    return false;
  }
}
