package unnamed;

public interface Widget {
   void paint(GraphicsContext g);
   boolean handleEvent(int key, Rect clip);

   void setPosition(int x, int y);
   void setActive(boolean val);
   boolean acceptsKey(int key, int button);

   Rect computeBounds(Rect rect);

   boolean isVisible();
   boolean intersects(Rect hammerDirty, Rect tempRect);
}
