/*
 * Choosing Exit from the start menu must stop the game and its sound, end both background threads
 * and unload the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import phone.ISimpleFrame;

public class ExitTest {
  @Test
  public void exitStopsSoundAndRenderingAndEndsTheMidlet() throws Exception {
    final CollapseGame game = start();
    final Thread render = (Thread) get(game, "renderThread");
    // From the highlighted Start item, UP wraps round to Exit and FIRE chooses it.
    keys(UP, FIRE);
    assertTrue(game.stopped);
    assertTrue(game.soundPlayer.stopped);
    assertTrue(waitFor(() -> !render.isAlive() && !game.soundPlayer.worker.isAlive()));
    assertTrue(waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ISimpleFrame)));
  }
}
