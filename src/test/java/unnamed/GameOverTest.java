/*
 * Plays until the rising rows end a game with a top-ten score, then enters initials and checks
 * they are saved, shown and read back from the menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class GameOverTest {
  @Test
  public void aTopTenScoreTakesInitialsAndIsKept() throws Exception {
    final CollapseGame game = start();
    keys(FIRE);
    synchronized (game) {
      checkerboard(game);
      int[][] grid = grid(game);
      // The checkerboard has no group of three, so these three colour-2 cells at the cursor are
      // the only group, and FIRE clears them for a score of 3.
      grid[4][2] = grid[4][3] = grid[5][3] = 2;
      keys(FIRE);
    }
    final HighScores table = (HighScores) game.m_gameScene[TABLE];
    // left alone, the rows reach the top
    assertTrue(waitFor(() -> table.isVisible() && table.mode == 1));
    // One DOWN makes the first letter B, RIGHT adds a second letter at A, two DOWNs make it C, and
    // FIRE commits "BC".
    keys(DOWN, RIGHT, DOWN, DOWN, FIRE);
    assertEquals(0, table.mode);
    assertTrue(shown(TABLE));
    // A new table reads the record store, so this shows the entry was saved.
    HighScores stored = new HighScores("Collapse", (short) 1, (short) 1);
    assertEquals("BC", stored.names.elementAt(0));
    assertEquals(3, ((Integer) stored.scores.elementAt(0)).intValue());
    keys(LEFT);
    assertFalse(shown(TABLE));
    assertTrue(shown(START));
    // From Start, two DOWNs reach High Scores.
    keys(DOWN, DOWN, FIRE);
    assertTrue(shown(TABLE));
    assertEquals("BC", table.names.elementAt(0));
  }
}
