/*
 * Walks the start-menu highlight down through every item and back up, then opens High Scores from
 * it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class MenuTest {
  @Test
  public void highlightMovesAndWrapsAndFireOpensTheItem() throws Exception {
    CollapseGame game = start();
    // Items in the order DOWN visits them; after Exit the highlight wraps to Start.
    int[] down = {HELP, HIGH_SCORES, EXIT, START};
    for (int i = 0; i < down.length; i++) {
      keys(DOWN);
      assertTrue(game.isSelectedItem(game.m_gameScene[down[i]]));
    }
    keys(UP);
    assertTrue(game.isSelectedItem(game.m_gameScene[EXIT]));
    // UP from Exit reaches High Scores.
    keys(UP, FIRE);
    assertTrue(shown(TABLE));
    assertFalse(shown(START));
  }
}
