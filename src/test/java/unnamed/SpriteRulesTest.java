/*
 * Checks sprite rules: number widths with thousand separators, padding and alignment, tints taken
 * from the current image, rectangle union, overlap and containment, and key codes mapped to game
 * actions.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SpriteRulesTest {
  private int width(NumberSprite n, int value) {
    n.setValue(value);
    return n.getNumberWidth();
  }

  @Test
  public void numbersTakeAGlyphADigitAndHalfOneEachThousand() throws Exception {
    Phone.start();
    LoadedImage digits = LoadedImage.load("/CollapseNumbers.png");
    NumberSprite n = new NumberSprite(false, false);
    n.setImage(digits);
    // One digit glyph of this image is 6 pixels wide.
    assertEquals(6, n.getWidth());
    assertEquals(6, width(n, 5));
    // Four digits of 6 plus one separator, half a glyph, of 3.
    assertEquals(4 * 6 + 3, width(n, 1234));
    assertEquals(7 * 6 + 2 * 3, width(n, 1234567));
    // The minus sign takes a glyph like a digit.
    assertEquals(3 * 6, width(n, -12));
    n.minWidth = 3;
    // minWidth pads the number to three glyphs.
    assertEquals(3 * 6, width(n, 5));

    NumberSprite bonus = new NumberSprite(true, false);
    bonus.setImage(digits);
    assertEquals(9 * 6 / 2, width(bonus, 250));
    assertEquals(4 * 6 / 2, width(bonus, 300));

    n.minWidth = 0;
    n.setValue(1234);
    n.setPosition(100, 10);
    n.setAlign(1);
    // 1234 is 27 wide; align 1 puts its middle at x (100 + 13 − 27 = 86), and align 2 ends it at x
    // (100 − 27 = 73).
    assertEquals(100 + 13 - 27, n.getRect().x);
    n.setAlign(2);
    assertEquals(100 - 27, n.getRect().x);
  }

  @Test
  public void aTintIsTakenFromTheSpritesCurrentImage() throws Exception {
    Phone.start();
    SlidingSprite sprite = new SlidingSprite(LoadedImage.load("/CollapseGameOver.png"), 1, 1, null);
    sprite.setTint(0, 128, 128, 128);
    LoadedImage complete = LoadedImage.load("/CollapseLevelComplete.png");
    sprite.setImage(complete);
    sprite.setTint(0, 255, 255, 255);
    int[] pixels = new int[2];
    sprite.image.getImage().getRGB(pixels, 0, 1, 0, 0, 1, 1);
    complete.getImage().getRGB(pixels, 1, 1, 0, 0, 1, 1);
    // A full tint on the new image leaves its pixels unchanged, so the earlier grey tint was not
    // carried over.
    assertEquals(pixels[1], pixels[0]);
  }

  @Test
  public void rectanglesGrowAndMeetOnlyWhereTheyOverlap() {
    Rect r = new Rect(10, 10, 10, 10);
    r.include(new Rect(5, 25, 2, 2));
    // The union spans x 5 to 20 and y 10 to 27.
    assertEquals("[5,10,15,17]", r.toString());
    assertTrue(r.intersects(new Rect(19, 26, 5, 5)));
    // Rectangles that only touch at an edge, or have no width, do not meet.
    assertFalse(r.intersects(new Rect(20, 10, 5, 5)));
    assertFalse(r.intersects(new Rect(0, 0, 5, 30)));
    assertFalse(r.intersects(new Rect(10, 10, 0, 5)));
    // contains counts the far edges, x 20 and y 27, as inside.
    assertTrue(r.contains(20, 27));
    assertFalse(r.contains(21, 27));
  }

  @Test
  public void keysBecomeGameActions() throws Exception {
    CollapseGame game = Phone.start();
    int[] keys = {52, 54, 50, 56, 53, 112, 109, 115, 42, Canvas.KEY_NUM9};
    // Number keys become directions and fire, 112, 109 and 115 pass through, 42 becomes 48, and
    // other keys use the canvas's own mapping.
    int[] actions = {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE, 112, 109, 115, 48,
        game.getCanvas().getGameAction(Canvas.KEY_NUM9)};
    for (int i = 0; i < keys.length; i++) {
      assertEquals(actions[i], KeyMapper.toGameAction(game, keys[i]));
    }
  }
}
