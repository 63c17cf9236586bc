import javax.microedition.lcdui.Graphics;

public final class TextLabel {
	private GlyphFont font;
	private int      originX;
	public int      originY;
	public int      wrapWidth;
	public int      scrollOffset;
	private String   text;

	// Packed line starts: (char_index | alignment_bits) per line,
	// bits 13-14: 0=LEFT, bit13=CENTER, bit14=RIGHT.
	private short[]  lineStarts;

	private int currentLine;

	private static byte repeatInterval = 4;
	private static byte leftRepeatCounter;
	private static byte rightRepeatCounter;
	private static int   stateFlags;
	private int pendingLines = 0;
	
	// --- Text alignment ---
	
	/**
	 * Insert line breaks into {@code text} so that each line's pixel width stays
	 * within {@code width}. Breaks at space boundaries when possible; supports
	 * alignment hints and explicit paragraph breaks.
	 *
	 * <p>Recognised escape codes within the text:
	 * <ul>
	 *   <li>{@code \|} — paragraph break (force new line)</li>
	 *   <li>{@code \L} — alignment hint: left</li>
	 *   <li>{@code \C} — alignment hint: center</li>
	 *   <li>{@code \R} — alignment hint: right (also any other character)</li>
	 * </ul>
	 * An alignment hint at the very start applies to the first line; elsewhere
	 * it also forces a line break and applies to the following line.
	 *
	 * @param text text to lay out.
	 * @param font glyph font used for pixel-width measurement.
	 * @param width maximum pixel width per line.
	 */
	public final void wrapText(String text, GlyphFont font, int width) {
		int packed      = 0;          // alignment bits from the latest hint
		// bestBreak is -2 when no space has been seen on the line, -1 just after a space or an
		// escape, and otherwise the index where the word after that space starts.
		int bestBreak   = -2;
		boolean force   = false;

		int lineCount   = 0;
		int pendingBits = 0;          // alignment bits of the line being built
		short[] lines   = new short[30];  // initial capacity = 30

		int lineX    = 0;             // accumulated pixel width of current line
		int lineStart= 0;

		this.text       = text;
		this.font       = font;
		this.wrapWidth  = width;

		int pos = 0;                   // working index into text
		while (pos < text.length()) {
			char ch = text.charAt(pos);

			if (ch == '\\') {
				// A backslash as the last char would make this read go past the end of the text.
				char next = text.charAt(pos + 1);
				if (next != '|') {                                            // not a forced newline:
					packed = (next == 'L') ? 0
					          : (next == 'C') ? 0x2000
					          : 0x4000;
				}
				if (next != '|' && pos == 0) {                                // alignment hint at start of text:
					pendingBits = packed;
					pos += 2;
					lineStart = pos;
					continue;
				}
				pos += 2; bestBreak = -1; force = true;                       // paragraph break or mid-text alignment change
			} else {
				if (ch == ' ') {
					bestBreak = -1;
					if (lineX == 0) { lineStart++; }                 // skip leading space
				}
				lineX += font.getCharWidth(ch) + font.letterSpacing;
				if (lineX > wrapWidth) { force = true; }                 // overflow → line break
				else if (bestBreak == -1 && ch != ' ') { bestBreak = pos; }  // track first word start
			}

			if (force) {
				force = false;
				lines  = CanvasUtil.appendShort((short)(lineStart | pendingBits), lines, lineCount++);
				pendingBits = packed;
				// On overflow, the line restarts at the start of the last word, so that word moves
				// to the next line. If there is no space, it restarts at the overflowing char
				// itself, cutting the word.
				pos    = lineStart = (bestBreak >= 0) ? bestBreak : pos;
				bestBreak = -2; lineX = 0;
				continue;
			}
			pos++;
		}

		// A trailing part of only zero-width chars adds no final line.
		if (lineX != 0) {             // flush remaining text as one final line
			lines = CanvasUtil.appendShort((short)(lineStart | pendingBits), lines, lineCount++);
		}

		this.lineStarts = new short[lineCount];
		System.arraycopy(lines, 0, this.lineStarts, 0, lineCount);
		this.currentLine = 0;
		// The repeat counters and stateFlags are static, so wrapping one label resets the scroll
		// and redraw state shared by every label.
		this.rightRepeatCounter  = 0;
		this.leftRepeatCounter   = 0;
		this.stateFlags          = 1;  // request initial render
	}

	// --- Positioning & scrolling ---

	public final void setPosition(int x, int y, int startOffset) {
		this.originX         = x;
		this.originY         = y;
		this.scrollOffset    = startOffset;
	}

	/** Returns total pixel height of the laid-out paragraph. */
	public final int getHeight() {
		return this.lineStarts.length * this.font.lineHeight;
	}

	// --- Dirty flag control ---

	/** Request a redraw on the next paint() call. */
	public static void requestRedraw() {
		stateFlags |= 1;
	}

	/** Whether any aspect of this label needs redrawing. */
	public static boolean needsRedraw() {
		if ((stateFlags & 1) != 0) {
		return true;
	}
	return false;
	}

	// --- Scroll state ---

	public final boolean canScrollUp() {
		if (this.currentLine != 0) {
		return true;
	}
	return false;
	}

	public static boolean canScrollDown() {
		if ((stateFlags & 2) == 0) {
			return true;
		}
		return false;
	}

	// --- Input handling ---
	public final void tick() {
        // Down-arrow (bit 0): scroll content down (increase currentLine)
        if ((CanvasUtil.keyState & 1) != 0) {
            // The first press acts immediately, and a held key repeats every 5 ticks (counter 4
            // down to 0).
            if (leftRepeatCounter-- == 0) {
                leftRepeatCounter = repeatInterval;
                // Bit 1 is set by paint once the last line is visible, and it stops further
                // downward scrolling.
                if ((stateFlags & 2) == 0) {
                    currentLine++;
                    stateFlags |= 1;   // mark viewport dirty
                }
            }
        } else {
            leftRepeatCounter = 0;
        }
        // Up-arrow (bit 1): scroll content up (decrease currentLine)
        if ((CanvasUtil.keyState & 2) != 0) {
            if (rightRepeatCounter-- == 0) {
                rightRepeatCounter = repeatInterval;
                if (currentLine != 0) {
                    currentLine--;
                    stateFlags |= 1;
                    stateFlags &= ~2;   // clear "at-end" flag
                }
            }
        } else {
            rightRepeatCounter = 0;
        }
    }

	// --- Rendering ---

	public final void paint(Graphics g) {
        if ((stateFlags & 1) == 0) {
            return;
        }

        stateFlags &= ~1;
        int lineH = font.lineHeight;
        // The number of visible lines is scrollOffset divided by the line height, so scrollOffset
        // acts as the viewport height in pixels.
        int endLine = currentLine + scrollOffset / lineH;
        if (endLine >= lineStarts.length) {
            endLine = lineStarts.length;
            stateFlags |= 2;       // at end of text
        }

        int x = originX;
        int y = originY;

        for (int line = currentLine; line < endLine; line++) {
            int start = lineStarts[line];
            int packed = start;
            start &= 0x1FFF;       // strip alignment high bits

            int len;
            boolean lastLine = (line == lineStarts.length - 1);
            if (!lastLine) {
                len = lineStarts[line + 1] & 0x1FFF;
                len -= start;
            } else {
                len = text.length() - start;
            }

            // Strip trailing spaces
            while (len > 0 && text.charAt(start + len - 1) == ' ') {
                len--;
            }

            // Bit 2 centres every line, ignoring the per-line hints. None of the shown code sets
            // it.
            if ((stateFlags & 4) != 0) {
                // Center every line
                x = originX + (wrapWidth - font.measureRange(text, start, len) >> 1);
            } else if ((packed & ~0x1FFF) != 0) {
                // Per-line alignment from packed high bits
                int w = font.measureRange(text, start, len);
                if ((packed & 0x2000) != 0) {
                    // Center
                    x = originX + (wrapWidth - w >> 1);
                } else {
                    // Right
                    x = originX + (wrapWidth - w);
                }
            }

            font.drawTextRange(g, x, y, text, start, len);
            x = originX;          // reset for next line
            y += lineH;
        }
    }
}
