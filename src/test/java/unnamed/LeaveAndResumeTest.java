/*
 * A game left for the menu, or by the Menu and Exit commands, must come back at its level and
 * score when the MIDlet starts again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class LeaveAndResumeTest {
  @Test
  public void aLeftGameResumesAfterARestart() throws Exception {
    final CollapseGame game = start();
    keys(FIRE);
    set(game, "m_rowsLeft", 1);
    // With one row left, the next row finishes level 1; state 1 is play.
    assertTrue(waitFor(() -> value(LEVEL) == 2 && state() == 1));
    int score = value(SCORE);
    // Key 109 leaves play for the menu, where Resume is shown and highlighted.
    keys(109);
    assertEquals(0, state());
    assertTrue(shown(RESUME));
    assertTrue(game.isSelectedItem(game.m_gameScene[RESUME]));
    // UP from Resume highlights Exit, and FIRE ends the MIDlet.
    keys(UP, FIRE);
    assertTrue(game.stopped);
    CollapseGame again = start();
    assertTrue(shown(RESUME));
    // Resume is highlighted on return, so FIRE continues the saved game.
    keys(FIRE);
    assertEquals(2, value(LEVEL));
    assertEquals(score, value(SCORE));
    // the Menu soft key, then Exit on the menu, keep it as well
    midlet.commandAction(midlet.menuCommand, again.getCanvas());
    assertTrue(shown(RESUME));
    midlet.commandAction(midlet.exitCommand, again.getCanvas());
    start();
    keys(FIRE);
    assertEquals(2, value(LEVEL));
    assertEquals(score, value(SCORE));
    // a game left at level 5 resumes with that level's four colours
    set(Phone.game, "m_level", 4);
    set(Phone.game, "m_rowsLeft", 1);
    assertTrue(waitFor(() -> value(LEVEL) == 5 && state() == 1));
    keys(109);
    midlet.commandAction(midlet.exitCommand, Phone.game.getCanvas());
    start();
    keys(FIRE);
    assertEquals(5, value(LEVEL));
    assertEquals(4, get(Phone.game, "m_numberOfBlockColours"));
  }
}
