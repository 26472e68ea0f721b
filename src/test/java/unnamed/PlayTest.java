/*
 * Fires at the cursor with and without a same-colour group of three, and checks the blocks
 * removed, the score and the fall.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class PlayTest {
  @Test
  public void aGroupOfThreeIsRemovedAndScoredAndFewerAreNot() throws Exception {
    final CollapseGame game = start();
    keys(FIRE);
    assertEquals(1, value(LEVEL));
    synchronized (game) {
      checkerboard(game);
      // None of the checkerboard's 32 blocks touches its own colour, so this FIRE removes nothing.
      keys(FIRE);
      assertEquals(32, blocks(game));
      assertEquals(0, value(SCORE));
      // the cursor starts on column 4, row 2
      int[][] grid = grid(game);
      // An L of three colour-2 cells at the cursor.
      grid[4][2] = grid[4][3] = grid[5][3] = 2;
      keys(FIRE);
      assertEquals(29, blocks(game));
      assertEquals(3, value(SCORE));
    }
    // the block above the gap falls into it
    assertTrue(waitFor(() -> grid(game)[4][2] == 0 && grid(game)[4][3] == -1));
  }
}
