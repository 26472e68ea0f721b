/*
 * A text sprite used as a menu choice, whose selection state controls both activity and colours.
 * State 2 paints with the text and background colours swapped.
 */
package unnamed;

public class ChoiceItem extends TextSprite {
	public int selected = 1; // 0 = disabled, 2 = highlighted

	public ChoiceItem(final String title, FontHolder font, 
			final Color foreground, final Color background, boolean outlined, boolean clearBackground) {
		super(font, foreground, background, outlined, clearBackground);
		setText(title);
	}

	public void paint(GraphicsContext graphics) {
		computeBounds(bounds);
		
		Color fg = (selected != 2) ? textColor : backgroundColor;
		Color bg = (selected != 2) ? backgroundColor : textColor;
		
		drawText(graphics, bounds, text, fg, bg, outlined, clearBackground);
	}

	/**
	 * State 0 deactivates the item. Any other state refreshes the item if it is visible or
	 * activates it if it is hidden. isSelected is true for states 1 and 2.
	 */
	public void select(int selected) {
		if (selected == 0) {
			setActive(false);
		} else if (isVisible()) {
			refresh();
		} else {
			setActive(true);
		}
		this.selected = selected;
	}

	public boolean isSelected() {
		return (selected != 0);
	}

}
