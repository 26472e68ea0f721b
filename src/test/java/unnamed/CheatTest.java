/*
 * Typing 9, #, #, * during play sets the rows left to exactly two, while 9, #, * alone leaves more
 * than two.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class CheatTest {
  @Test
  public void nineHashHashStarLeavesTwoRows() throws Exception {
    start();
    keys(FIRE);
    keys(57, 35, 42);
    assertTrue(value(ROWS_LEFT) > 2);
    keys(57, 35, 35, 42);
    assertEquals(2, value(ROWS_LEFT));
  }
}
