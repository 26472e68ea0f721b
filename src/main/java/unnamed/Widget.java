/*
 * Contract for positionable elements that paint, update per frame, report their bounds and test
 * overlap with an area.
 */
package unnamed;

public interface Widget {
   void paint(GraphicsContext g);
   boolean handleEvent(int frame, Rect dirtyRect);

   void setPosition(int x, int y);
   void setActive(boolean val);
   boolean contains(int pointX, int pointY);

   Rect computeBounds(Rect rect);

   boolean isVisible();
   boolean intersects(Rect areaRect, Rect tempRect);
}
