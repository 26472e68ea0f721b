/*
 * Checks the points for a removed group by its size, the level multiplier for big groups with its
 * bonus text, and the bonus for clearing the grid.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class ScoreRulesTest {
  /**
   * Returns how much one addBonusScore call raises m_score, so results don't depend on earlier
   * calls.
   */
  private int scoreFor(CollapseGame g, int count, boolean multiply) throws Exception {
    int before = ((Integer) get(g, "m_score")).intValue();
    call(g, "addBonusScore", count, multiply);
    return ((Integer) get(g, "m_score")).intValue() - before;
  }

  @Test
  public void eachTierAddsItsRateForTheBlocksPastIt() throws Exception {
    CollapseGame g = still();
    int[] counts = {3, 4, 7, 10, 15, 20, 30, 50};
    int[] points = {3, 6, 19, 46, 121, 251, 661, 2071};
    for (int i = 0; i < counts.length; i++) {
      assertEquals("blocks " + counts[i], points[i], scoreFor(g, counts[i], false));
    }
  }

  @Test
  public void bigGroupsAreMultipliedByTheLevel() throws Exception {
    CollapseGame g = still();
    g.keyPressed(FIRE);
    TextSprite bonus = (TextSprite) g.m_gameScene[24];
    // Ten blocks is not past the three-colour threshold, so the points are the plain 46 and no
    // bonus text appears.
    assertEquals(46, scoreFor(g, 10, true));
    assertFalse(bonus.isVisible());
    // three colours: past ten blocks, times level + 2
    assertEquals(59 * 3, scoreFor(g, 11, true));
    assertEquals("BONUS: 177!!", bonus.getText());
    assertTrue(bonus.isVisible());
    // four colours: past eight blocks, and ten times more
    set(g, "m_numberOfBlockColours", 4);
    set(g, "m_level", 4);
    assertEquals(33 * 6 * 10, scoreFor(g, 9, true));
    // The bonus text groups thousands with a comma.
    assertEquals("BONUS: 1,980!!", bonus.getText());
  }

  @Test
  public void clearingTheGridEarnsTenThousandTimesTheLevel() throws Exception {
    CollapseGame g = still();
    g.keyPressed(FIRE);
    int[][] grid = grid(g);
    // checkerboard rewrites the same array held in grid, which is then emptied above row 0 except
    // for the group.
    checkerboard(g);
    for (int col = 0; col < grid.length; col++) {
      for (int row = 1; row < grid[col].length; row++) {
        grid[col][row] = -1;
      }
    }
    grid[4][2] = grid[4][3] = grid[5][3] = 1;
    g.keyPressed(FIRE);
    // Clearing every block at level 1 adds 10,000 to the 3 for the group, and this bonus text has
    // no exclamation marks.
    assertEquals(3 + 10000, ((NumberSprite) g.m_gameScene[SCORE]).value);
    assertEquals("BONUS: 10,000", ((TextSprite) g.m_gameScene[24]).getText());
  }
}
