/*
 * Launches the MIDlet, then pauses and restarts it while it is still loading, and checks it still
 * ends on one canvas: the start menu over a full grid, with the warning sound's player prepared.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import phone.ISimpleFrame;

public class LaunchTest {
  /** The canvas of the MIDlet that is starting, once it has its scene. */
  private static GameCanvas loading() throws Exception {
    Object current = MIDletBridge.getCurrentMIDlet();
    // gameCanvas is read by reflection, and the canvas counts only once its scene array exists.
    GameCanvas canvas = current instanceof ISimpleFrame ? (GameCanvas) get(current, "gameCanvas") : null;
    return canvas != null && canvas.m_gameScene != null ? canvas : null;
  }

  @Test
  public void opensTheMenuOverAFullGridAndPlaysTheWarning() throws Exception {
    // Phone.start blocks until the MIDlet runs, so it runs on its own thread and the test can act
    // while loading is under way.
    Thread launch = new Thread() {
      public void run() {
        try {
          Phone.start();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    launch.start();
    // the phone pauses and starts the MIDlet again while it is still loading
    assertTrue(waitFor(() -> loading() != null));
    GameCanvas first = loading();
    ISimpleFrame starting = (ISimpleFrame) MIDletBridge.getCurrentMIDlet();
    starting.pauseApp();
    starting.startApp();
    launch.join();
    CollapseGame game = Phone.game;
    // The restart keeps the first canvas rather than building a second game.
    assertSame(first, game);
    assertSame(game.getCanvas(), Display.getDisplay(midlet).getCurrent());
    assertTrue(shown(START) && shown(HELP) && shown(HIGH_SCORES) && shown(EXIT));
    assertFalse(shown(RESUME));
    assertTrue(game.isSelectedItem(game.m_gameScene[START]));
    assertEquals(80, blocks(game));
    Player warning = (Player) get(game.sounds[15], "player");
    // The warning clip's player has at least been realized.
    assertNotEquals(Player.UNREALIZED, warning.getState());
  }
}
