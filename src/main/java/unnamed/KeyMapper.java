/*
 * Turns a raw key code into a game action. Keypad keys 2, 4, 5, 6 and 8 become directions and
 * fire; other keys fall back to the canvas's own mapping.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class KeyMapper {
    public static int toGameAction(BaseScreen screen, int i) {
        if(i==Canvas.KEY_NUM4) {
            return Canvas.LEFT;
        } else if(i==Canvas.KEY_NUM6) {
            return Canvas.RIGHT;
        } else if(i==Canvas.KEY_NUM2) {
            return Canvas.UP;
        } else if(i==Canvas.KEY_NUM8) {
            return Canvas.DOWN;
        } else if(i==Canvas.KEY_NUM5) {
            return Canvas.FIRE;
        } else if((i==112) || (i==109) || (i==115)) { // passed through unmapped
            return i;
        } else if(i==Canvas.KEY_STAR) {
            return Canvas.KEY_NUM0;
        } else {
            return screen.getCanvas().getGameAction(i);
        }
    }

}
