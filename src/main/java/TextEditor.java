import javax.microedition.lcdui.Graphics;

/**
 * Single-line on-screen text editor with a tappable key grid. Work is split across bits of
 * stateFlags: selectCellAt and the key handlers in tick only set request bits, tick applies them
 * to the buffer and cursor, and paint draws and clears the repaint bits 4 and 5.
 */
public final class TextEditor {
	private char [][] keyChars;
	private int originX;
	private int originY;
	private int innerWidth;
	private int height;
	private GlyphFont textFont;
	private int color;
	private int selectionMode;
	private int padding;

	// --- Runtime state ---
	private int stateFlags;
	/**
	 * Holds textLength chars. Slots from textLength up to maxLength are stale and are never read.
	 */
	private char[] textBuffer;
	private int maxLength;
	private int textLength;
	// Position in text (char index) where new characters are inserted.
	private int cursorPos;
	// Pixel offset of the cursor from the left edge of the text field.
	private int cursorX;
	private int repeatTicks;
	private int repeatKind;
	private int repeatDelay;
	private int selectedRow;
	private int selectedCol;
	/**
	 * Grid rectangle as {left, top, right, bottom}. Right and bottom are inclusive and are set
	 * only by setGridLayout.
	 */
	private int [] bounds = new int[4];
	private int cellWidth, cellHeight, cellGapX, cellGapY;
	private GlyphFont symbolFont;
	
	
	public TextEditor(char [][] keyChars) {
		super();
		this.keyChars = keyChars;
		this.color = 0x00DA7100;    // background colour of the key cells and text field
		this.selectionMode = 0;
		this.padding = 2;           // inset left/right of the draw bounds
	}
	
	/**
	 * Must run before setText, tick or paint, because it allocates textBuffer. It also sets bit
	 * 29, so input is accepted at once, and bits 4 and 5, so the first paint redraws everything.
	 */
	public final void init(int maxLength, int x, int y, int width, int height,
			GlyphFont textFont) {
		this.maxLength = maxLength;
		this.originX     = x + padding;
		this.originY     = y;
		// padding is taken off both sides. With width 100 and padding 2, innerWidth is 96 and
		// originX is x + 2.
		this.innerWidth  = width - (padding << 1);
		this.height      = height;
		this.textFont    = textFont;
		this.textBuffer  = new char[maxLength];
		this.textLength  = 0;
		this.cursorX = 0;
		this.cursorPos = 0;
		this.repeatTicks = 10;
		this.repeatKind  = 0;
		this.repeatDelay = 0;
		
		this.selectedRow = -1; // no key selected
		// Bits 4 and 5 request a full repaint and bit 29 enables input. Bit 28 (active) is left
		// for setCursorVisible to set.
		stateFlags  |= 0x20000030;

	}
	
	/**
	 * Enables the editor and its blinking cursor if it is not active yet.
	 * The argument is not used.
	 */
	public final void setCursorVisible(boolean visible) {
    // Only the first call after init does anything, because bit 28 stays set afterwards.
    if ((this.stateFlags & 0x10000000) == 0) {
        this.stateFlags |= 0x00000030;       // set bits 4 and 5
        this.stateFlags |= 0x10000000;       // set bit 28
    	}
	}
		
	
	
	/**
	 * Replace the current content with {@code s}. Passing {@code null} clears the
	 * editor to empty. The string is truncated to {@link #maxLength} if longer.
	 */
	public final void setText(String s) {
    if (s == null) {
        this.cursorX   = 0;
        this.cursorPos = 0;
        this.textLength = 0;
        return;
    }
    int len = s.length();
    if (len > this.maxLength) {
        len = this.maxLength;
    }
    s.getChars(0, len, this.textBuffer, 0);
    this.textLength = len;
    this.cursorPos  = len;

    // cursorX is clamped to innerWidth - 1, so the cursor line stays inside the field when the
    // text is wider.
    int width = this.textFont.measureRange(s, 0, len) + this.textFont.letterSpacing;
    // The + 1 accounts for the one-pixel-wide cursor line drawn at cursorX.
    if (width + 1 > this.innerWidth) {
        width = this.innerWidth - 1;
    }
    this.cursorX = width;
    this.stateFlags |= 0x00000010;   // schedule repaint
}
	
	
	/**
	 * Return current text, or {@code null} when empty.
	 */
	public final String getText() {
    if (this.textLength == 0) {
        return null;
    }
    return new String(this.textBuffer, 0, this.textLength);
}

	
	/**
	 * Return the number of characters currently in the text.
	 */
	public final int getLength() {
    return this.textLength;
}
	
	/**
	 * Remove the character immediately before the cursor (backspace).
	 * No-op when the cursor is at position 0.
	 */
	public final void deleteBackward() {
    if (this.cursorPos == 0) {
        return;
    }
    // Step the cursor back by one glyph and account for spacing.
    this.cursorX -= (this.textFont.getCharWidth(this.textBuffer[--this.cursorPos])
                     + this.textFont.letterSpacing);
    if (this.cursorX < 0) {
        this.cursorX = 0;
    }
    // Shift remaining characters left by one.
    this.textLength--;
    int idx = this.cursorPos;
    // Shifts the tail left from cursorPos. The loop runs against the already-decremented
    // textLength.
    while (idx++ < this.textLength) {
        this.textBuffer[idx - 1] = this.textBuffer[idx];
    }
    this.stateFlags |= 0x00000010;   // schedule repaint
    // This blocks a held left, right or backspace key in tick from repeating for 4 ticks.
    this.repeatDelay = 4;
    this.repeatTicks = 10;
    this.selectedRow = -1;           // release on-screen key highlight
}
		
	/**
	 * Advance one frame. Handles cursor blinking, keyboard/touch input,
	 * inserting pending selections, and processing completed actions.
	 */
	public final void tick() {
    // Nothing at all runs until setCursorVisible has set bit 28, including re-enabling input.
    if ((this.stateFlags & 0x10000000) == 0) {
        return;
    }

    // --- Cursor blink timer ---
    if (this.selectedRow < 0
            && (--this.repeatTicks == 5 || this.repeatTicks == 0)) {
        if (this.repeatTicks == 0) {
            this.repeatTicks = 10;
        }
        this.stateFlags |= 0x00000010;  // request repaint for blink toggle
    }

    // --- Repeat-guard for held keys ---
    if (this.repeatDelay != 0) {
        this.repeatDelay--;
    }

    // --- Input handling (active only when bit 29 is set) ---
    if ((this.stateFlags & 0x20000000) != 0) {
        // A direction is recognised only when bit 30 of keyState is set together with the
        // direction bit.
        if ((CanvasUtil.keyState & 0x40000004) == 0x40000004) {
            // Left-arrow: move cursor back one character.
            if (this.cursorPos != 0 && (this.repeatKind != 1 || this.repeatDelay == 0)) {
                this.repeatKind = 1;
                this.cursorX -= this.textFont.getCharWidth(
                        this.textBuffer[--this.cursorPos]) + this.textFont.letterSpacing;
                if (this.cursorX < 0) {
                    this.cursorX = 0;
                }
                this.stateFlags |= 0x00000040;
            }
        } else if ((CanvasUtil.keyState & 0x40000008) == 0x40000008) {
            // Right-arrow: move cursor forward one character.
            if (this.cursorPos < this.textLength
                    && (this.repeatKind != 2 || this.repeatDelay == 0)) {
                this.repeatKind = 2;
                // Bit 3 asks the cursor-advance step further down to add the width of the char at
                // cursorPos. Bit 6 starts the repeat delay.
                this.stateFlags |= 0x00000048;
            }
        } else if (CanvasUtil.lastKey == -8) {
            // Backspace: delete character before cursor.
            if (this.cursorPos != 0 && (this.repeatKind != 3 || this.repeatDelay == 0)) {
                this.repeatKind = 3;
                this.cursorX -= this.textFont.getCharWidth(
                        this.textBuffer[--this.cursorPos]) + this.textFont.letterSpacing;
                if (this.cursorX < 0) {
                    this.cursorX = 0;
                }
                this.textLength--;
                int idx = this.cursorPos;
                while (idx++ < this.textLength) {
                    this.textBuffer[idx - 1] = this.textBuffer[idx];
                }
                this.stateFlags |= 0x00000040;
            }
        } else {
            this.repeatKind = 0;
            // Stateflags bit 30 disables the jump-to-start and jump-to-end keys.
            if ((this.stateFlags & 0x40000000) == 0
                    && (CanvasUtil.keyState & 0x40000002) == 0x40000002) {
                // Up-arrow: jump cursor to 0.
                if (this.cursorPos != 0) {
                    this.cursorX   = 0;
                    this.cursorPos = 0;
                    this.stateFlags |= 0x00000040;
                }
            } else if ((this.stateFlags & 0x40000000) == 0
                    && (CanvasUtil.keyState & 0x40000001) == 0x40000001) {
                // Down-arrow: jump cursor to end of text.
                if (this.cursorPos < this.textLength) {
                    while (this.cursorPos < this.textLength) {
                        this.cursorX += this.textFont.getCharWidth(
                                this.textBuffer[this.cursorPos++])
                                + this.textFont.letterSpacing;
                        // Once the text is wider than the field, cursorPos is moved straight to
                        // the end and cursorX is pinned at the right edge.
                        if ((this.cursorX + 1) >= this.innerWidth) {
                            this.cursorX   = this.innerWidth - 1;
                            this.cursorPos = this.textLength;
                            break;
                        }
                    }
                    this.stateFlags |= 0x00000040;
                }
            }
        }
    } else if (CanvasUtil.lastKey == 0) {
        // Enable input once no key is pressed.
        this.stateFlags |= 0x20000000;
        System.currentTimeMillis();
    }

    // --- Insert selected character (bit 0 = flush selection) ---
    if ((this.stateFlags & 0x00000001) != 0) {
        // Insertion here sets bit 3, so the advance step further down moves the cursor past the
        // new char in the same tick.
        this.stateFlags &= 0xDFFFFFFE;   // clear insert request and input-enabled bit
        this.stateFlags |= 0x00000018;   // request cursor advance (bit 3) and repaint (bit 4)
        this.textLength++;
        // Opens a gap at cursorPos by shifting the tail right by one. selectCellAt refuses input
        // when the buffer is full, so the new textLength never exceeds maxLength.
        if (this.cursorPos < this.textLength) {
            int idx = this.textLength;
            while (--idx > this.cursorPos) {
                this.textBuffer[idx] = this.textBuffer[idx - 1];
            }
        }
        // Requires selectedRow and selectedCol to be set by selectCellAt in the same call that set
        // bit 0.
        this.textBuffer[this.cursorPos] = this.keyChars[this.selectedRow][this.selectedCol];
    }

    // --- Release key highlight (bit 2) ---
    if ((this.stateFlags & 0x00000004) != 0) {
        // Bit 2 is set together with bit 0 by selectCellAt, so the highlight is released in the
        // same tick as the insertion and input is re-enabled.
        this.stateFlags &= ~0x00000004;
        this.stateFlags |= 0x20000010;
        this.selectedRow = -1;
    }

    // --- Advance cursor x position (bit 3) ---
    if ((this.stateFlags & 0x00000008) != 0) {
        this.stateFlags &= ~0x00000008;
        this.stateFlags |= 0x00000010;
        // This has to run after the insertion, because it measures the char now sitting at
        // cursorPos.
        this.cursorX += this.textFont.getCharWidth(this.textBuffer[this.cursorPos])
                + this.textFont.letterSpacing;
        if ((this.cursorX + 1) > this.innerWidth) {
            this.cursorX = this.innerWidth - 1;
        }
        this.cursorPos++;
        this.repeatTicks = 10;
    }

    // --- Cursor moved by key (bit 6) ---
    if ((this.stateFlags & 0x00000040) != 0) {
        this.stateFlags &= ~0x00000040;
        this.stateFlags |= 0x00000010;
        this.repeatDelay = 4;
        this.repeatTicks = 10;
        this.selectedRow = -1;
    }
}

	
	
	/**
	 * Draw the on-screen key grid, the text field content and the blinking cursor line.
	 */
	public final void paint(Graphics g) {
    // Bit 5 alone redraws only the key grid. Bit 4 also redraws the text field and cursor.
    if ((this.stateFlags & 0x00000030) == 0) {
        return;
    }
    int rowCount = this.keyChars.length;
    int rowTop    = this.bounds[1];

    int savedClipX = g.getClipX();
    int savedClipY = g.getClipY();
    int savedClipW = g.getClipWidth();
    int savedClipH = g.getClipHeight();

    g.setColor(this.color);

    for (int row = 0; row < rowCount; row++) {
        int cellLeft = getCellX(row);
        for (int col = 0; col < this.keyChars[row].length; col++) {
            // The clip is restored before each cell because drawGlyph may change it.
            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
            g.fillRect(cellLeft, rowTop, this.cellWidth, this.cellHeight);
            int glypIdx = CanvasUtil.binarySearch(this.symbolFont.charCodes,
                                       (short) this.keyChars[row][col]);
            if (glypIdx >= 0) {
                int glypW = this.symbolFont.advances[glypIdx];
                CanvasUtil.drawClippedImage(this.symbolFont.image, g,
                        this.symbolFont.glyphX[glypIdx], 0,
                        glypW, this.symbolFont.lineHeight,
                        cellLeft + (this.cellWidth - glypW) / 2, rowTop);
            }
            cellLeft += this.cellWidth + this.cellGapX;
        }
        rowTop += this.cellHeight + this.cellGapY;
    }

    // --- Text content ---
    if ((this.stateFlags & 0x00000010) != 0) {
        int fieldX = this.originX - this.padding;
        int fieldW = this.innerWidth + (this.padding << 1);
        // Erase the text field area first.
        g.setClip(fieldX, this.originY, fieldW, this.height);
        g.setColor(this.color);
        g.fillRect(fieldX, this.originY, fieldW, this.height);

        int charIdx = this.cursorPos;
        int fontH   = this.textFont.lineHeight;
        int drawY   = this.originY + (this.height - fontH) / 2;

        int ptr = this.cursorX;
        // Draw the portion of the text that is located before the cursor.
        if (ptr != 0) {
            // The text before the cursor is drawn right to left, starting at the cursor. Glyphs
            // that would cross the left edge are cropped in the source image, and drawing stops at
            // x 0, so long text scrolls off to the left.
            while ((ptr -= this.textFont.letterSpacing) > 0) {
                int glypIdx = CanvasUtil.binarySearch(this.textFont.charCodes,
                                           (short) this.textBuffer[--charIdx]);
                int srcX  = this.textFont.glyphX[glypIdx];
                int w     = this.textFont.advances[glypIdx];
                int drawX = ptr - w;
                if (drawX < 0) {
                    srcX -= drawX;
                    w    += drawX;
                    drawX = 0;
                }
                CanvasUtil.drawClippedImage(this.textFont.image, g, srcX, 0, w, fontH,
                            drawX + this.originX, drawY);
                ptr = drawX;
            }
        }

        // --- Cursor line (only when active, no key is selected and the blink phase is on) ---
        if ((this.stateFlags & 0x10000000) != 0
                && this.selectedRow < 0 && this.repeatTicks > 5) {
            g.setClip(this.originX, this.originY, this.innerWidth, this.height);
            g.setColor(0);
            int cx = this.originX + this.cursorX;
            int n = 1;
            while (n-- != 0) {
                g.drawLine(cx, drawY, cx++, drawY + fontH);
            }
        }

        // --- Draw text after cursor ---
        if (this.cursorPos < this.textLength) {
            ptr = this.cursorX;
            int idx2 = this.cursorPos;
            // The text after the cursor is drawn left to right. The last visible glyph is cut at
            // innerWidth.
            while (idx2 < this.textLength && ptr < this.innerWidth) {
                int glypIdx = CanvasUtil.binarySearch(this.textFont.charCodes,
                                           (short) this.textBuffer[idx2++]);
                int srcX  = this.textFont.glyphX[glypIdx];
                int w     = this.textFont.advances[glypIdx];
                if ((ptr + w) > this.innerWidth) {
                    w = this.innerWidth - ptr;
                }
                CanvasUtil.drawClippedImage(this.textFont.image, g, srcX, 0, w, fontH,
                                  ptr + this.originX, drawY);
                ptr += w + this.textFont.letterSpacing;
            }
        }
    }

    // Clearing both repaint bits means the next paint does nothing until something requests a
    // redraw again.
    this.stateFlags &= ~0x00000030;
}
	
	
	
	/**
	 * Register the on-screen grid area. The grid is placed at the given
	 * top-left position with the specified total width; rows are stacked
	 * downward from {@code y}. The four cell metric arguments are ignored;
	 * fixed metrics are used instead.
	 *
	 * @param x      the x position of the grid's top-left corner.
	 * @param y      y position of the first row.
	 * @param width  the desired total width of the grid (in pixels).
	 * @param symbolFont font used to draw the key glyphs.
	 */
	public final void setGridLayout(int x, int y, int width, int cellW, int cellH, int gapX, int gapY, GlyphFont symbolFont) {
        bounds[0] = x;
        bounds[2] = x + width - 1;
        bounds[1] = y;
        // Each row is 23 pixels tall, the 18-pixel cell plus a 5-pixel gap, minus the trailing
        // gap. With 3 rows, bottom is y + 64.
        bounds[3] = y + ((this.keyChars.length * 23) - 5);
    	cellWidth = 18;
    	cellHeight = 18;
    	cellGapX = 3;
    	cellGapY = 5;

    	
        this.symbolFont = symbolFont;
    }
	
	/**
	 * Returns the x position where the first cell of {@code row} starts
	 * inside the grid bounds. The bounding box is identified by two
	 * corner pairs: {@code bounds[0..1]} and {@code bounds[2..3]}.
	 *
	 * @param row zero-based index of the row.
	 * @return x position of the first cell in the given row.
	 */
	private int getCellX(int row) {
        // Centres the row inside the bounds. With 10 keys, span is 10*21 + 3 = 213.
        int span = this.keyChars[row].length * (this.cellWidth + this.cellGapX) + this.cellGapX;
        return this.bounds[0] + ((this.bounds[2] - this.bounds[0] - span) / 2);
    }
	
	/**
	 * Map screen coordinates to a selected grid cell. Sets
	 * {@link #selectedRow} / {@link #selectedCol} and flags the chosen
	 * character for insertion on the next tick.
	 *
	 * @param x pointer x coordinate.
	 * @param y pointer y coordinate.
	 * @return {@code true} if the point maps to a valid cell;
	 *         {@code false} otherwise (or when the text buffer is already full,
	 *         i.e. {@link #textLength} reaches {@link #maxLength}).
	 */
	public final boolean selectCellAt(int x, int y) {
        // Reject when buffer is full, or the point is outside the grid.
        if (this.textLength >= this.maxLength
                || !CanvasUtil.containsPoint(this.bounds, x, y)) {
            return false;
        }

        int rowY = y - this.bounds[1];
        int row  = rowY / (this.cellHeight + this.cellGapY);
        // Reject if the pointer is in the gap below the row.
        if (rowY >= (row + 1) * (this.cellHeight + this.cellGapY) - this.cellGapY) {
            return false;
        }

        int colX = x - getCellX(row);
        // Reject if x is before this row's first cell.
        if (colX < 0) {
            return false;
        }
        int rowPixelW = this.keyChars[row].length * (this.cellWidth + this.cellGapX) - this.cellGapX;
        if (colX >= rowPixelW) {
            return false;
        }

        int col = colX / (this.cellWidth + this.cellGapX);
        // Reject if the pointer wandered into the horizontal gap.
        if (colX >= (col + 1) * (this.cellWidth + this.cellGapX) - this.cellGapX) {
            return false;
        }

        this.selectedRow = row;
        this.selectedCol = col;
        // Bit 0 requests insertion of the char and bit 2 requests release of the highlight. Both
        // are applied on the next tick.
        this.stateFlags |= 0x00000005;
        return true;
    }
}
