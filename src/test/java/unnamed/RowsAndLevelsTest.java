/*
 * Watches a new row rise and the rows left count down, then forces the last row to check the level
 * change: level number, rows, rise time, bonus score and fresh grid.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class RowsAndLevelsTest {
  @Test
  public void rowsRiseAndCountDownToTheNextLevel() throws Exception {
    final CollapseGame game = start();
    keys(FIRE);
    assertEquals(32, blocks(game));
    assertEquals(25, value(ROWS_LEFT));
    assertTrue(waitFor(() -> value(ROWS_LEFT) == 24));
    // The risen row adds eight blocks.
    assertEquals(40, blocks(game));
    int score = value(SCORE);
    set(game, "m_rowsLeft", 1);
    // Sprite 16 shows during the level change and is hidden once play resumes.
    assertTrue(waitFor(() -> game.m_gameScene[16].isVisible()));
    assertTrue(waitFor(() -> state() == 1));
    assertFalse(game.m_gameScene[16].isVisible());
    assertEquals(2, value(LEVEL));
    assertEquals(30, value(ROWS_LEFT));
    assertEquals(12, get(game, "m_blockRiseUnitTime"));
    // rows 7 to 10 were empty: 2 a cell and 100 a row
    assertEquals(score + 4 * 8 * 2 + 4 * 100, value(SCORE));
    assertEquals(40, blocks(game));
  }
}
