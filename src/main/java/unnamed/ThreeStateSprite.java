/*
 * Shows one frame of a sliding sprite chosen from three stored frame values, or hides the sprite
 * when the chosen value is -1. It starts hidden, and select flips visibility and frame together.
 */
package unnamed;

public class ThreeStateSprite extends SlidingSprite {
    // values for -1, 0, 1, in that order
  public int[] values = new int[ 3 ];
  public int index = 0;

  public ThreeStateSprite() {
      shown = false;
      visible = false;
  }
  public ThreeStateSprite( LoadedImage spriteImage, int width, int height,
                           int value1, int value0, int valueMinus1 ) {
    super( spriteImage, width, height, null );
    setValues( value1, value0, valueMinus1 );
    shown = false;
    visible = false;
  }

  public void setValues( int value1, int value0, int valueMinus1 ) {
    values[ 2 ] = value1;
    values[ 1 ] = value0;
    values[ 0 ] = valueMinus1;
  }

  /**
   * The index must be 0, 1 or 2. A value of -1 hides the sprite without changing its frame, and
   * any other value becomes the frame and shows it.
   */
  public void select( int index ) {
      int value = values[ index ];
      if (value == -1) {
          setActive(false);
      } else {
          setOffset( values[ index ] );
          if (!isVisible()) {
              setActive(true);
          }
      }
      this.index = index;
  }

  public void select( boolean on ) {
    // Maps on to index 1 and off to index 0, so index 2 is reachable only through select(int).
    select(on ? 1 : 0);
  }

}
