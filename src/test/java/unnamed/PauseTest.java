/*
 * Pausing must show the paused sprite, hide the blocks and freeze the rise countdown; the Pause
 * soft key resumes, and the phone pausing the MIDlet pauses the game again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class PauseTest {
  @Test
  public void pauseHidesTheBlocksAndStopsTheRows() throws Exception {
    CollapseGame game = start();
    keys(FIRE);
    Sprite block = ((SlidingSprite[]) get(game, "m_blockSprites"))[8];
    // Key 112 pauses the game.
    keys(112);
    assertTrue(shown(PAUSED));
    assertFalse(block.isVisible());
    Object countdown = get(game, "m_riseCountdown");
    // No change in the countdown over half a second shows the rows are not rising.
    Thread.sleep(500);
    assertEquals(countdown, get(game, "m_riseCountdown"));
    // the Pause soft key resumes
    midlet.commandAction(midlet.pauseCommand, game.getCanvas());
    assertFalse(shown(PAUSED));
    assertTrue(block.isVisible());
    assertEquals(1, state());
    // so does the phone pausing the MIDlet
    midlet.pauseApp();
    assertTrue(shown(PAUSED));
  }
}
