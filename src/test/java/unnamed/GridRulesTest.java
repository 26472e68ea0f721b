/*
 * Checks the grid rules on a game whose frames the test ticks itself: grouping, bomb blasts,
 * colour-bomb sweeps, falling blocks, columns closing up and the end of a game. Each test writes
 * the grid directly, then calls one private method or ticks frames.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GridRulesTest {
  private CollapseGame g;
  private int[][] grid;

  /**
   * Starts a fresh game with FIRE and fills every cell with the value, leaving row 0, the
   * new-block row, empty.
   */
  private void fill(int value) throws Exception {
    g = still();
    g.keyPressed(FIRE);
    grid = grid(g);
    for (int col = 0; col < grid.length; col++) {
      for (int row = 0; row < grid[col].length; row++) {
        grid[col][row] = row == 0 ? -1 : value;
      }
    }
  }

  private int marked() throws Exception {
    return ((Integer) call(g, "countMarkedBlocks")).intValue();
  }

  @Test
  public void aGroupTakesInItsColourBombsAndBombsButNotTheNewRow() throws Exception {
    fill(-1);
    grid[2][1] = grid[2][2] = grid[3][2] = 0;
    grid[2][0] = 0;   // the new-block row
    grid[3][3] = 16;  // bomb
    grid[4][2] = 6;   // colour bomb of colour 0
    grid[1][2] = 8;   // colour bomb of colour 1
    grid[4][3] = 0;   // reached through the bombs
    grid[1][3] = 0;   // touches by a corner only
    // Marked are the three colour-0 cells, the colour-0 colour bomb, the bomb and the cell past
    // it: six in all.
    call(g, "floodMarkBlock", 2, 2, 0);
    assertEquals(6, marked());
  }

  @Test
  public void aBombClearsACircleAndAColourBombItsColour() throws Exception {
    fill(1);
    grid[3][5] = -1;
    call(g, "markNearbyBlocks", 4, 5);
    // distance squared under 20 around column 4, row 5
    assertEquals(8 + 16 + 14 + 14 + 6 - 1, marked());
    call(g, "clearMarks");

    fill(1);
    grid[0][1] = 0;
    grid[1][1] = 16;
    grid[2][1] = 8;
    grid[3][1] = 6;
    grid[4][0] = 1;
    call(g, "markBlockType", 1);
    // Of the 80 cells above row 0, 78 are marked, and the colour-0 block in column 0 is one of the
    // two left out.
    assertEquals(80 - 2, marked());
  }

  @Test
  public void blocksFallThenColumnsCloseTowardTheMiddle() throws Exception {
    fill(-1);
    grid[2][1] = 0;
    grid[2][3] = 1;
    grid[2][4] = 2;
    assertEquals(Boolean.TRUE, call(g, "dropBlocks"));
    // Column 2 settles into rows 1 to 3 with row 0 untouched; TRUE means something moved.
    assertArrayEquals(new int[] {-1, 0, 1, 2, -1}, java.util.Arrays.copyOf(grid[2], 5));

    fill(-1);
    for (int col = 0; col < 8; col++) {
      grid[col][1] = (col == 3 || col == 4) ? -1 : col;
    }
    assertEquals(Boolean.TRUE, call(g, "shiftBlocksSideways"));
    int[] bottom = new int[8];
    for (int col = 0; col < 8; col++) {
      bottom[col] = grid[col][1];
    }
    // Columns 0 to 2 move right by one and 5 to 7 left by one, filling the empty middle and
    // leaving the two end columns empty.
    assertArrayEquals(new int[] {-1, 0, 1, 2, 5, 6, 7, -1}, bottom);
  }

  @Test
  public void aFullTopRowEndsTheGameWithTheGreyedPicture() throws Exception {
    fill(0);
    set(g, "m_gridUpdateColumnOffset", 8);
    set(g, "m_riseCountdown", 1);
    // With the two fields set above, this one tick ends the game and shows sprite 17.
    g.tickFrame();
    SlidingSprite over = (SlidingSprite) g.m_gameScene[17];
    assertTrue(over.isVisible());
    int[] pixel = new int[1];
    over.image.getImage().getRGB(pixel, 0, 1, 0, 0, 1, 1);
    int[] loaded = new int[1];
    Image.createImage("/CollapseGameOver.png").getRGB(loaded, 0, 1, 0, 0, 1, 1);
    // The blue of the shown first pixel is the loaded blue times 128/255, so 255 gives 128 and 200
    // gives 100.
    assertEquals((loaded[0] & 0xff) * 128 / 255, pixel[0] & 0xff);
    for (int i = 0; i < 100; i++) {
      g.tickFrame();
    }
    assertFalse(over.isVisible());
    assertTrue(g.m_gameScene[START].isVisible());
  }
}
