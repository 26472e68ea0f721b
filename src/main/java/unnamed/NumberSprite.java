/*
 * Draws an integer from a strip image of equal-width glyph cells. It clips a one-cell window for
 * each digit and draws right to left, starting from an edge chosen by align. layout computes the
 * width in half cells, and getNumberWidth and computeBounds use that width, so the painted area
 * and the reported bounds match.
 */
package unnamed;

public class NumberSprite extends SlidingSprite {
	public int value = 0;
	public int halfWidths = 0; // the width in halves of a glyph
	public int minWidth = 0;
	public int align = 0; // 0 = left, 1 = middle, 2 = right
	public boolean bonus = false;
	public boolean compact = false;
	public Rect bounds = new Rect();

	public NumberSprite() {
		bonus = false;
		compact = false;
	}

	public NumberSprite(boolean bonus, boolean compact) {
		this.bonus = bonus;
		this.compact = compact;
	}

	/**
	 * bonus and compact are not copied here; copy passes them to the constructor instead.
	 */
	public void copyTo(NumberSprite copy) {
		super.copyTo(copy);
		copy.align = align;
		copy.minWidth = minWidth;
		copy.halfWidths = halfWidths;
		copy.value = value;
	}

	public Sprite copy() {
		NumberSprite copy = new NumberSprite(bonus, compact);
		copyTo(copy);
		return copy;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	/**
	 * After the superclass sets the image, width is divided down to one cell: compact strips have
	 * 10 cells, others have 15.
	 */
	public void setImage(final LoadedImage image) {
		super.setImage(image);
		if (image != null) {
			width /= (compact ? 10 : 15);
		}
	}

	public void setValue(int value) {
		refresh();
		this.value = value;
		layout();
		refresh();
	}

	/**
	 * Counts two half cells per digit, with at least minWidth digits. For example, 12345 without
	 * bonus or compact gives 10, plus (10-2)/6 = 1, so 11; a negative value adds 2. Bonus 250
	 * gives 6 + 0 + 2, plus 1 because 250 % 100 != 0, so 9. Bonus 300 gives 6 + 2 - 4 = 4.
	 */
	private void layout() {
		halfWidths = 2;

		int temp = value;
		if (temp < 0) {
			temp *= -1;
		}

		temp /= 10;
		while (temp > 0) {
			temp /= 10;
			halfWidths += 2;
		}

		if (halfWidths < minWidth * 2) {
			halfWidths = minWidth * 2;
		}
		
		if (bonus) {
		    halfWidths += (halfWidths - 6) / 6;
		    halfWidths += 2;
			if (value % 100 != 0) {	
			    halfWidths++;// space
			} else if (value != 0) {
				halfWidths -= 4;
			}
		} else if (!compact) {
		    halfWidths += (halfWidths - 2) / 6;
		}
		
		if (value < 0 && !compact) { //negative
			halfWidths += 2;
		}
	}

	public int getNumberWidth() {
		return (width * halfWidths) / 2;
	}

	public void paint(GraphicsContext graphics) {
		if (image != null && shown) {
			int x0 = x;

			int value = this.value;

			if (value < 0) {
				value *= -1;
			}

			final int numberWidth = getNumberWidth();

			// x starts at the right end of the number. Align values other than 0, 1 and 2 draw
			// nothing.
			int x;
			if (align == 1) {
				x = x0 + numberWidth / 2;
			} else if (align == 2) {
				x = x0;
			} else if (align == 0) {
				x = x0 + numberWidth;
			} else {
				return; // error
			}
			
			int progress = 0;
			
			// A bonus multiple of 100 draws only value / 100. progress starts at 3, so no half
			// glyph is added.
			if (bonus && value >= 100 && value % 100 == 0) {
				value /= 100;
				progress = 3;
			}

			do {
				int digit = value % 10;
				value /= 10;

				x -= width;
				graphics.clipRect(x, this.y, width, height);
				// Digit cells start at index 0 in compact strips and at index 5 otherwise. The
				// image is shifted left so that the wanted cell lands in the clip window.
				graphics.drawImage(image, x - width * (digit + (compact ? 0 : 5)), y, null);
				graphics.resetClip();

				progress++;
				// Bonus 250 traced: the 0 is drawn, then the 5 with the cell-4 half glyph to its
				// left, then the 2, then the cell-2 glyph. That is 9 halves, matching layout.
				// Numbers that are neither bonus nor compact get the cell-3 half glyph after every
				// third digit when more digits remain.
				if (progress == 2 && bonus) {
					x -= width / 2;
					graphics.clipRect(x, this.y, width / 2, height);
					graphics.drawImage(image, x - width * 4, y, null);
					graphics.resetClip();
					progress = 3;
				} else if (progress % 3 == 0 && value > 0 && !compact) {
					x -= width / 2;
					graphics.clipRect(x, this.y, width / 2, height);
					graphics.drawImage(image, x - width * 3, y, null);
					graphics.resetClip();
				}
			} while (value > 0 || 
					(bonus && progress < 3 && this.value > 0) || progress < minWidth);

			if (bonus) {
				x -= width;
				graphics.clipRect(x, this.y, width, height);
				graphics.drawImage(image, x - width * 2, y, null);
				graphics.resetClip();	
			}
			
			if (this.value < 0 && !compact) { //negative
				x -= width;
				graphics.clipRect(x, this.y, width, height);
				graphics.drawImage(image, x - width * 1, y, null);
				graphics.resetClip();
			}
		}
	}

	/**
	 * Uses the same anchoring as paint. An unknown align leaves bounds unchanged.
	 */
	public Rect computeBounds(Rect bounds) {
		final int numberWidth = getNumberWidth();
		if (align == 1) {
			bounds.set(x + numberWidth / 2 - numberWidth, y, numberWidth, height);
		} else if (align == 2) {
			bounds.set(x - numberWidth, y, numberWidth, height);
		} else if (align == 0) {
			bounds.set(x, y, numberWidth, height);
		}
		return bounds;
	}

	public Rect getRect() {
		return computeBounds(bounds);
	}
}
