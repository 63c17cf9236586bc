import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A minimal "glyph font": one image holding all glyphs side by side, together
 * with a char-code lookup table giving each glyph's position and advance,
 * allowing glyph-by-glyph text rendering with optional letter spacing.
 */
public final class GlyphFont {

	/** Image containing all glyph cells side by side. */
	public Image image;

	/** Pixel height of the glyph row (used as {@code drawGlyph} height). */
	public int   lineHeight;

	/** Extra horizontal pixels added after each glyph when laying out text. */
	public int   letterSpacing;

	/**
	 * Char-code keys, which {@code glyphX} / {@code advances} correspond to by index.
	 */
	public short[] charCodes;

	/** X coordinate within {@link #image} of each glyph, parallel to {@code charCodes}. */
	public short[] glyphX;

	/** Horizontal advance (width) of each glyph, parallel to {@code charCodes}. */
	public byte[]  advances;

	/** Maximum glyph width amongst the non-digit characters. */
	public int letterWidth;

	/**
	 * Maximum glyph width amongst the digit characters ('0'..'9'), or amongst
	 * all glyphs when the table is already in order.
	 */
	public int digitWidth;

	/**
	 * Scratch buffer used by {@link #drawTextRange} to collect characters
	 * that have no glyph in this font.
	 */
	private static char[] pendingChars = new char[256];
	private static int pendingCount;

	public GlyphFont(Image image, short[] charCodes, short[] glyphX,
			byte[] advances, int lineHeight, boolean inOrderTable) {
		this.image = image;
		// lineHeight is always taken from the image height, and the lineHeight parameter is not
		// used.
		this.lineHeight = image.getHeight();
        this.letterSpacing = 0;
        this.charCodes = charCodes;
        this.glyphX = glyphX;
        this.advances = advances;
        this.letterWidth = 0;
        this.digitWidth = 0;
		
		if (!inOrderTable) {
			// When the table is not in order, the parallel glyphX and advances arrays are permuted
			// in place to follow the sorted charCodes. indexOf depends on that alignment.
			short [] idx = CanvasUtil.sortWithIndex(charCodes, true);
			short [] xTmp = new short[idx.length];
			byte [] adTmp = new byte[idx.length];
			System.arraycopy(glyphX, 0, xTmp, 0, idx.length);
			System.arraycopy(advances, 0, adTmp, 0, idx.length);
			for (int i = idx.length; i-- != 0;) {
				this.glyphX[i] = xTmp[idx[i]];
				this.advances[i] = adTmp[idx[i]];
			}
			// letterWidth and digitWidth are computed only for unsorted tables. The in-order
			// branch puts the maximum over all glyphs into digitWidth.
			for (int i = this.charCodes.length; i-- != 0;) {
				byte adv = advances[i];
				short c = charCodes[i];
				if (c < '0' || c > '9') {
					if (adv > letterWidth) {
						letterWidth = adv;
					}
				} else {
					if (adv > digitWidth) {
						digitWidth = adv;
					}
				}
			}
		} else {
			for (int i = this.advances.length; i-- != 0;) {
				if (this.advances[i] > this.digitWidth) {
					this.digitWidth = this.advances[i];
				}
			}
		}
	}

	/** Returns the advance width of {@code c}, or 0 if unknown. */
	public final int getCharWidth(char c) {
		int idx = CanvasUtil.binarySearch(charCodes, (short) c);
		if (idx >= 0) {
			return advances[idx];
		}
		return 0;
	}
	
	/** Measures the pixel width of {@code text} using this font's metrics. */
    public final int measureText(String text) {
        return this.measureRange(text, 0, text.length());
    }
    
    public final int measureRange(String str, int start, int len) {
    	int pos = start;
        int total = 0;
        // A backslash and the following char are counted as two of len, so len is the raw char
        // count including escapes.
        while (len-- > 0) {
            // A backslash and the character following it are skipped and add no width.
            short ch = (short) str.charAt(pos++);
            if (ch == '\\') {
                pos++;
                len--;
            } else {
                int idx = CanvasUtil.binarySearch(charCodes, ch);
                if (idx >= 0) {
                    total += advances[idx] + letterSpacing;
                    continue;
                }
            }
        }
        // The trailing spacing is removed. If no glyph is measured, the result is -letterSpacing.
        return total - letterSpacing;
    }
    public final int drawText(Graphics g, int x, int y, String text) {
        return this.drawTextRange(g, x, y, text, 0, text.length());
    }
    
    public final int drawTextRange(Graphics g, int x, int y, String str,
			int start, int len) {
    	int pos = start;
		int savedClipY = g.getClipY();
		int savedClipH = g.getClipHeight();
		int savedClipX = g.getClipX();
		int savedClipW = g.getClipWidth();

		int drawX = x;
		while (len-- > 0) {
			short ch = (short) str.charAt(pos++);
			if (ch == '\\') {
				pos++;
				len--;
				continue;
			}
			int idx = CanvasUtil.binarySearch(charCodes, ch);
			if (idx >= 0) {
				int glyphW = advances[idx];
				// Spaces are not drawn but still advance x.
				if (ch != ' ') {
					CanvasUtil.drawClippedImage(image, g, glyphX[idx], 0, glyphW,
							lineHeight, drawX, y);
				}
				drawX += glyphW + letterSpacing;
			} else if (pendingCount < pendingChars.length) {
				pendingChars[pendingCount++] = (char) ch;
			}
		}
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		return drawX;
	}

	/**
	 * Encodes {@code value} as decimal digits, least significant first, into
	 * {@code buf} starting at {@code offset + 1}, and stores
	 * {@code offset + digitCount} in {@code buf[0]}.
	 */
	public static void encodeDecimal(int value, byte[] buf, int offset) {
		// Digits are stored at buf[offset+1] onward, least significant first. With value 407 and
		// offset 0, buf becomes {3, 7, 0, 4}.
		byte n = 1;
		do {
			buf[offset + n] = (byte) (value % 10);
		} while ((value /= 10) != 0 && (n += 1) != 0);
		buf[0] = (byte) (n + offset);
	}

	/** Measures a pre-encoded numeric string as produced by {@link #encodeDecimal}. */
	public final int measureEncoded(byte[] encoded) {
		int total = 0;
		int len = encoded[0];
		while (len-- != 0) {
			// Each digit value is used directly as an index into advances, so entries 0 to 9 must
			// be the digit glyphs.
			total += advances[encoded[len + 1]] + letterSpacing;
		}
		return total - letterSpacing;
	}

	/** Draws a pre-encoded numeric string as produced by {@link #encodeDecimal}. */
	public final void drawEncoded(Graphics g, int x, int y, byte[] encoded) {
		int len = encoded[0];
		// Counting len down draws the most significant digit first, which reads left to right.
		while (len != 0) {
			byte idx = encoded[len--];
			byte glyphW = advances[idx];
			if (idx != 13) {
				CanvasUtil.drawClippedImage(image, g, glyphX[idx], 0, glyphW, lineHeight, x, y);
			}
			x += glyphW + letterSpacing;
		}
	}
}
