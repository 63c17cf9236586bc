/*
 * Draws a grid of tiles cut from one tile-sheet image, clipping each tile to the widget's bounds.
 * Call setTileSet before setMap, because setMap derives the map's pixel height from the tile
 * height. Both must come before painting. setPosition stores the pixel offset that paint uses to
 * scroll the map, and column indices wrap modulo the row stride. In each map byte, zero means
 * empty, a negative value goes through the lookup table, and a positive value selects a sheet tile
 * counting from one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Widget {
    private byte[] tileLookup;                // array de tiles disponiveis

    private int offsetX;

    private int offsetY;

    private boolean visible;                  // se este mapa esta visivel

    public Image tileImage;            // imagem dos tiles

    private int tilesPerRow;                // tiles por linha

    private int maxY;                         // altura do mapa em pixels

    private byte[] mapData;                   // dados do mapa

    private int tileWidth;                    // largura do tile

    private int tileHeight;                   // altura do tile

    private int mapStride;

    public TileMap() {
        visible = true;
    }

    public final int getWidth() {
        return offsetX;
    }

    public final int getHeight() {
        return offsetY;
    }

    public final boolean isFocusable() {
        return visible;
    }

    public final void setPosition(int leftPadding, int topPadding) {
        this.offsetX = leftPadding;
        this.offsetY = topPadding;
    }

    /**
     * defines or changes the tile set; tiles are always 20x20 pixels
     */
    public final void setTileSet(Image image, int tw, int th, byte[] tileLookup) {
        this.tileImage = image;
        int width = image.getWidth();
        tileWidth = 20;
        // Extra pixels are dropped, so a 90-pixel-wide sheet gives 4 columns.
        tilesPerRow = width / tileWidth;
        tileHeight = 20;
       this.tileLookup = tileLookup;
    }

    public final void setMap(int mapWidth, int mapHeight, byte[] mapData) {
        this.mapData = mapData;
        // Row stride and row count are fixed at 13 and 15, ignoring mapWidth and mapHeight.
        mapStride = 13;
        maxY = 15 * tileHeight;
    }

    public final void paint(Graphics g) {
        // Painting is skipped when the whole map lies above the top (offsetY + maxY <= 0) or when
        // offsetY is not below bounds[3].
        if (offsetY + maxY > 0 && bounds[3] > offsetY) {
            paint(g, offsetX, offsetY);
        }
    }

    private void paint(Graphics g, int offsetX, int offsetY) {
        int left = bounds[0];
        int top = bounds[1];
        int right = bounds[0] + bounds[2];
        int bottom = bounds[1] + bounds[3];
        // Stops the rows at the map's bottom edge rather than at the widget's bottom.
        if (bottom - top > offsetY + maxY) {
            bottom = top + offsetY + maxY;
        }

        int startX = left + offsetX % tileWidth;
        // A negative offsetY shifts only by its remainder, since whole rows are skipped below. For
        // example, -45 starts 5 pixels above the top and skips 2 rows, which is 26 bytes.
        int startY = top + (offsetY < 0 ? offsetY % tileHeight : offsetY);
        int tileIndexStartX = Math.abs(offsetX / tileWidth);
        // linhas acima do topo visivel sao puladas
        int tileIndexStartY = (offsetY < 0) ? mapStride * (Math.abs(offsetY / tileHeight)) : 0;
        for (int i, x, y = startY, j = tileIndexStartY,
                t, clipX, clipY; y < bottom; y += tileHeight, j += mapStride) {
            for (x = startX, i = tileIndexStartX; x < right; x += tileWidth) {
                // Columns past the stride wrap back to the row's first column.
                if (i >= mapStride) {
                    i = i % mapStride;
                }
                if ((t = mapData[j + i++]) == 0) {
                    continue;
                }
                // For example, -2 reads tileLookup[1].
                if (t < 0) {
                    t = tileLookup[-t - 1];
                }
                // Tile numbers start at 1, so this gives a zero-based sheet index.
                t--;

                clipX = x < left ? left : x;
                clipY = y < top ? top : y;
                // Clips to the tile's cell within the visible area, so that only one tile of the
                // sheet shows.
                g.setClip(
                        clipX,
                        clipY,
                        x + tileWidth <= right ? x + tileWidth - clipX : right - clipX,
                        y + tileHeight <= bottom ? y + tileHeight - clipY : bottom - clipY
                );
                // Index 6 with 4 columns is column 2, row 1, so the sheet is drawn at (x-40,
                // y-20).
                g.drawImage(
                        tileImage,
                        x - ((t % tilesPerRow) * tileWidth),
                        y - ((t / tilesPerRow) * tileHeight),
                        Graphics.TOP | Graphics.LEFT
                );

            }
        }

    }
}
