/*
 * Checks the high-score table: which scores it accepts, their order including ties, what survives
 * a reload from the record store, and how keys edit the initials.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoresTest {
  private HighScores table;

  /**
   * offerScore must accept the score before the initials are set and committed.
   */
  private void enter(int score, String name) {
    assertTrue(table.offerScore(score));
    table.initials = new StringBuffer(name);
    table.commitInitials();
  }

  @Test
  public void theTableKeepsTheTenBestInOrderTiesAfterTheirElders() throws Exception {
    Phone.start();
    table = new HighScores("Collapse", (short) 1, (short) 1);
    assertFalse(table.offerScore(0));
    for (int score = 10; score <= 100; score += 10) {
      enter(score, "S" + score);
    }
    assertEquals(10, table.scores.size());
    assertFalse(table.offerScore(5));
    // With the scores 10 to 100 held, a score equal to the lowest, 10, is refused just as 5 is.
    assertFalse(table.offerScore(10));
    // A second 90 goes after the first, and once 55 is added too, 10 and 20 drop off, leaving 30
    // last.
    enter(90, "TIE");
    enter(55, "MID");
    HighScores stored = new HighScores("Collapse", (short) 1, (short) 1);
    assertEquals(10, stored.scores.size());
    String[] names = {"S100", "S90", "TIE", "S80", "S70", "S60", "MID", "S50", "S40", "S30"};
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], stored.names.elementAt(i));
    }
    assertEquals(30, ((Integer) stored.scores.elementAt(9)).intValue());
  }

  @Test
  public void initialsChangeLetterByLetter() throws Exception {
    Phone.start();
    table = new HighScores("Collapse", (short) 1, (short) 1);
    table.offerScore(1);
    table.initials = new StringBuffer("Z");
    // Keys are Canvas game actions: 6 (DOWN) steps the letter on, 1 (UP) steps it back, 5 (RIGHT)
    // and 2 (LEFT) move the cursor, 8 (FIRE) commits.
    table.handleKey(6);                   // past Z: a space
    assertEquals(" ", table.initials.toString());
    table.handleKey(6);                   // then A again
    table.handleKey(1);                   // before A: a space
    // Each RIGHT adds a letter A, giving " AA", and the third press is ignored.
    table.handleKey(5);
    table.handleKey(5);
    table.handleKey(5);                   // three letters at most
    table.handleKey(1);
    table.handleKey(1);                   // before a space: Z
    assertEquals(" AZ", table.initials.toString());
    table.handleKey(2);
    assertEquals(1, table.cursor);
    assertTrue(table.handleKey(8));
    assertEquals(0, table.mode);
  }
}
