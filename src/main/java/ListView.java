import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of cols x rows cells, each a text drawn with the list's GlyphFont or an image, shown in a
 * viewport that scrolls to keep the selected row in view. The selected row gets a two-tone bar;
 * with both bar colours 0 the list is only shown, and up and down scroll it instead.
 */
public final class ListView {

    /**
     * Left x and top y of the list, and its width.
     */
    public int originX;
    public int originY;
    public int width;
    /**
     * Bit 1 is set by handleInput when the selection moved, cleared by the next call.
     */
    public int eventFlags;
    /**
     * Bit 1 is set when a cell changed since the last paint.
     */
    public int changedFlags;

    private int cols;
    private int rows;
    private int maxHeight;
    private GlyphFont font;
    /**
     * Inset of a left-aligned cell from its column's left edge.
     */
    private int gap;
    private Object[] cells;
    /**
     * Per column: x relative to originX (-1 until refresh places it), width (0 fills the rest) and
     * alignment flags (1 width in digits, 2 centred, 8 right-aligned, else left).
     */
    private int[] columnX;
    private int[] columnWidth;
    private int[] columnFlags;
    private int rowHeight;
    private int barInset;
    private int barColor1;
    private int barColor2;
    /**
     * Tallest cell until refresh lays the list out, then the height of all rows.
     */
    private int contentHeight;
    private int viewHeight;
    private int firstRow;
    private int selectedRow;

    public final void init(int aCols, int aRows, int x, int y, int aWidth, int aMaxHeight, GlyphFont aFont, int aGap) {
        cols = aCols;
        rows = aRows;
        originX = x;
        originY = y;
        width = aWidth;
        maxHeight = aMaxHeight;
        font = aFont;
        gap = aGap;
        cells = new Object[aCols * aRows];
        columnX = new int[aCols];
        columnWidth = new int[aCols];
        columnFlags = new int[aCols];
        rowHeight = aFont.lineHeight;
        barColor1 = barColor2 = 0;
        contentHeight = 0;
        firstRow = selectedRow = 0;
        eventFlags = 0;
        changedFlags = 1;
    }

    /**
     * Places column col at x within the list.
     */
    public final void setColumn(int col, int x, int aWidth, int flags) {
        columnX[col] = x;
        columnWidth[col] = aWidth;
        columnFlags[col] = flags;
    }

    /**
     * Sizes column col; refresh places it after the columns before it.
     */
    public final void setColumnBounds(int col, int aWidth, int flags) {
        columnX[col] = -1;
        columnWidth[col] = (flags & 1) != 0 ? aWidth * font.digitWidth : aWidth;
        columnFlags[col] = flags;
    }

    /**
     * Row height and the selected row's bar: inset from the list's sides and its two colours.
     */
    public final void setBackground(int aRowHeight, int inset, int color1, int color2) {
        rowHeight = aRowHeight;
        barInset = inset;
        barColor1 = color1;
        barColor2 = color2;
    }

    /**
     * Lays the list out: places the columns, measures the rows and shows the viewport from the top.
     */
    public final void refresh() {
        int x = 0;
        for (int col = 0; col < cols; col++) {
            if (columnX[col] < 0) {
                columnX[col] = x;
            }
            if (columnWidth[col] == 0) {
                columnWidth[col] = width - columnX[col];
            }
            x = columnX[col] + columnWidth[col];
        }
        contentHeight = rows * rowHeight;
        viewHeight = contentHeight < maxHeight ? contentHeight : maxHeight;
        firstRow = selectedRow = 0;
        changedFlags |= 1;
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    /**
     * Sets the visible height; wholeRows trims it to whole rows.
     */
    public final void setViewport(int height, boolean wholeRows) {
        viewHeight = wholeRows ? height / rowHeight * rowHeight : height;
        scrollToSelection();
    }

    /**
     * The visible height.
     */
    public final int getLength() {
        return viewHeight;
    }

    public final int getFirstRow() {
        return firstRow;
    }

    public final int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Selects row; scroll brings it into view.
     */
    public final void select(int row, boolean scroll) {
        selectedRow = row;
        if (scroll) {
            scrollToSelection();
        }
    }

    private void scrollToSelection() {
        int visibleRows = getVisibleRows();
        if (selectedRow < firstRow) {
            firstRow = selectedRow;
        } else if (selectedRow >= firstRow + visibleRows) {
            firstRow = selectedRow - visibleRows + 1;
        }
    }

    private int getVisibleRows() {
        int visibleRows = viewHeight / rowHeight;
        return visibleRows > 0 ? visibleRows : 1;
    }

    public final boolean hasMoreAbove() {
        return firstRow > 0;
    }

    public final boolean hasMoreBelow() {
        return firstRow + getVisibleRows() < rows;
    }

    public final void setCellText(int col, int row, String text) {
        setCell(col, row, text, font.lineHeight);
    }

    public final void setCellImage(int col, int row, Image image) {
        setCell(col, row, image, image.getHeight());
    }

    private void setCell(int col, int row, Object item, int height) {
        cells[col + row * cols] = item;
        if (height > contentHeight) {
            contentHeight = height;
        }
        changedFlags |= 1;
    }

    /**
     * Up and down move the selection (or scroll a list that is only shown); returns 1 when it
     * moved, 2 for left, 3 for right, 0 else.
     */
    public final int handleInput() {
        eventFlags = 0;
        int move = 0;
        if (CanvasUtil.consumeKey(2)) {
            move = -1;
        } else if (CanvasUtil.consumeKey(1)) {
            move = 1;
        } else if (CanvasUtil.consumeKey(4)) {
            return 2;
        } else if (CanvasUtil.consumeKey(8)) {
            return 3;
        }
        if (move == 0) {
            return 0;
        }
        if (barColor1 == 0 && barColor2 == 0) {
            int row = firstRow + move;
            if (row < 0 || row + getVisibleRows() > rows) {
                return 0;
            }
            firstRow = row;
        } else {
            int row = selectedRow + move;
            if (row < 0 || row >= rows) {
                return 0;
            }
            select(row, true);
        }
        eventFlags |= 1;
        return 1;
    }

    /**
     * Draws the visible rows: the selected row's bar, then each cell aligned in its column.
     */
    public final void paint(Graphics g) {
        changedFlags = 0;
        int last = firstRow + getVisibleRows();
        if (last > rows) {
            last = rows;
        }
        int y = originY;
        for (int row = firstRow; row < last; row++, y += rowHeight) {
            if (row == selectedRow && (barColor1 != 0 || barColor2 != 0)) {
                BaseScreen.fillTwoToneRect(g, originX + barInset, y, width - (barInset << 1), rowHeight, barColor1, barColor2, -1);
            }
            for (int col = 0; col < cols; col++) {
                Object item = cells[col + row * cols];
                if (item == null) {
                    continue;
                }
                int itemWidth;
                int itemHeight;
                if (item instanceof Image) {
                    itemWidth = ((Image) item).getWidth();
                    itemHeight = ((Image) item).getHeight();
                } else {
                    itemWidth = font.measureText((String) item);
                    itemHeight = font.lineHeight;
                }
                int x = originX + columnX[col];
                if ((columnFlags[col] & 8) != 0) {
                    x += columnWidth[col] - itemWidth;
                } else if ((columnFlags[col] & 2) != 0) {
                    x += (columnWidth[col] - itemWidth) / 2;
                } else {
                    x += gap;
                }
                int itemY = y + (rowHeight - itemHeight) / 2;
                g.setClip(originX, originY, width, viewHeight);
                if (item instanceof Image) {
                    CanvasUtil.drawImageAt((Image) item, g, x, itemY);
                } else {
                    font.drawText(g, x, itemY, (String) item);
                }
            }
        }
    }
}
