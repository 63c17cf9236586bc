import javax.microedition.lcdui.Graphics;

/**
 * A single line of text scrolling right to left across a 240-pixel strip, drawn glyph by glyph
 * from a GlyphFont.
 */
public final class ScrollingText {

    /**
     * Width and step are fixed at 240 and 3 pixels. The text is drawn at y = aHeight.
     */
    public final void setup(int aWidth, int aHeight, int aScrollOffset, int aTextHeight, GlyphFont aGlyphs) {
        originX = 0;
        originY = aHeight;
        width = 240;
        scrollStep = 3;
        font = aGlyphs;
    }

    public final void setText(String aText) {
        glyphIndices = new short[aText.length()];
        int i = glyphIndices.length;
        while (i-- != 0) {
            // font.charCodes must be sorted ascending and contain every character of the text.
            glyphIndices[i] = (short) CanvasUtil.binarySearch(font.charCodes, (short) aText.charAt(i));
        }
        reset();
    }

    public final void reset() {
        charIndex = 0;
        scrollPos = width;
    }

    /**
     * Returns true only on the call that wraps to the first glyph. When the leading glyph is fully
     * off the left edge it is dropped, and its width plus spacing is added back. For example, with
     * width 8 and spacing 1, scrollPos -8 becomes 1, exactly where the next glyph was already
     * drawn. An empty text has no glyph to scroll, so every call returns true.
     */
    public final boolean advance() {
        boolean cycleComplete = false;
        if (charIndex == glyphIndices.length) {
            charIndex = 0;
            scrollPos = width - scrollStep;
            cycleComplete = true;
            if (glyphIndices.length == 0) {
                return true;
            }
        }
        scrollPos -= scrollStep;
        int glyphWidth = font.advances[glyphIndices[charIndex]];
        if (scrollPos <= -glyphWidth) {
            scrollPos += font.letterSpacing + glyphWidth;
            charIndex++;
        }
        return cycleComplete;
    }

    public final void draw(Graphics g) {
        int advance = 0;
        int drawX = scrollPos;
        int drawWidth = 0;
        int glyphLeft = 0;
        // Stops at the right edge or at the end of the text.
        for (int i = charIndex; (drawX < width) && (i < glyphIndices.length); drawX += advance + font.letterSpacing, i++) {
            glyphLeft = font.glyphX[glyphIndices[i]];
            advance = drawWidth = font.advances[glyphIndices[i]];
            // A glyph cut at the left edge shifts its source x and shrinks its advance, so the
            // next glyph lands right after the visible part.
            if (drawX < 0) {
                glyphLeft -= drawX;
                advance = drawWidth += drawX;
                drawX = 0;
            } else if (drawX + drawWidth > width) {
                drawWidth = width - drawX;
            }
            // Spaces take up their advance but are not drawn.
            if (font.charCodes[glyphIndices[i]] != 32) {
                CanvasUtil.drawClippedImage(font.image, g, glyphLeft, 0, drawWidth, font.lineHeight, this.originX + drawX, this.originY);
            }
        }
    }
    private GlyphFont font;
    private int width;
    private int originX;
    private int originY;
    private int scrollStep;
    private short[] glyphIndices;
    private int charIndex;
    private int scrollPos;

    {
        scrollStep = 0;
        scrollPos = 0;
    }
}
