import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 瓦片地图层：保存地图数据与瓦片图集并绘制地图
public final class TileMapLayer extends Widget {
    public final int getWidth() {
        return this.x;
    }

    public final int getHeight() {
        return this.y;
    }

    public final boolean isFocusable() {
        return this.visible;
    }

    public final void setPosition(int scrollX, int scrollY) {
        this.x = scrollX;
        this.y = scrollY;
    }

    // 设置瓦片图集：按图片宽度与瓦片宽度计算每行瓦片数量
    public final void setTileset(Image tilesetImage, int tileW, int tileH, byte[] lookupTable) {
        this.tileset = (Image) null;
        this.tileset = tilesetImage;

        int imageWidth = tilesetImage.getWidth();
        // Tile width and height are both set to 16 regardless of the tileW and tileH arguments; a
        // 128-pixel-wide image gives 8 tiles per row.
        this.tileWidth = 16;
        this.tilesPerRow = imageWidth / this.tileWidth;
        this.tileHeight = 16;
        this.tileLookup = lookupTable;
    }

    // 设置地图数据：列数固定为11，地图像素高度按13行计算
    public final void setMap(int cols, int rows, byte[] mapData) {
        // setTileset must run first, because the map height is 13 times the current tileHeight and
        // would be 0 before it is set.
        this.mapData = mapData;
        this.mapColumns = 11;
        this.mapHeight = 13 * this.tileHeight;
    }

    // 绘制地图：仅绘制可见区域内的瓦片
    public final void paint(Graphics graphics) {
        // Nothing is drawn when the map lies wholly above the layer or starts at or below its
        // height.
        if (this.y + this.mapHeight <= 0 || this.bounds[3] <= this.y) return;

        int layerLeft = this.bounds[0];
        int layerTop = this.bounds[1];
        int layerRight = layerLeft + this.bounds[2];
        int layerBottom = layerTop + this.bounds[3];

        // Stops rows at the map's bottom edge when the map ends inside the layer.
        if (layerBottom - layerTop > this.y + this.mapHeight) {
            layerBottom = layerTop + this.y + this.mapHeight;
        }

        // For x = -20 this gives -4, so the first tile starts 4 pixels left of the layer edge, and
        // column 1 (|-20/16|) is drawn there.
        int startScreenX = layerLeft + this.x % this.tileWidth;
        int startScreenY = layerTop + (this.y < 0 ? this.y % this.tileHeight : this.y);

        int startTileCol = Math.abs(this.x / this.tileWidth);
        // mapData is one flat array of 11-wide rows, so a row start is the row number times
        // mapColumns.
        int startTileRow = this.y < 0 ? Math.abs(this.y / this.tileHeight) * this.mapColumns : 0;

        for (int screenY = startScreenY, tileRow = startTileRow; screenY < layerBottom; screenY += this.tileHeight, tileRow += this.mapColumns) {
            int tileCol = startTileCol;
            for (int screenX = startScreenX; screenX < layerRight; screenX += this.tileWidth) {
                // Columns wrap, so the map repeats horizontally.
                if (tileCol >= this.mapColumns) {
                    tileCol %= this.mapColumns;
                }

                int tileValue = this.mapData[tileRow + tileCol++];
                // A value of 0 means an empty cell; a negative value v is replaced by
                // tileLookup[-v-1], and the result is made 0-based.
                if (tileValue == 0) continue;

                if (tileValue < 0) {
                    tileValue = this.tileLookup[-tileValue - 1];
                }
                tileValue--;

                // The clip is the part of the tile inside the layer.
                int clipX = screenX >= layerLeft ? screenX : layerLeft;
                int clipY = screenY >= layerTop ? screenY : layerTop;
                int clipWidth = screenX + this.tileWidth <= layerRight ? screenX + this.tileWidth - clipX : layerRight - clipX;
                int clipHeight = screenY + this.tileHeight <= layerBottom ? screenY + this.tileHeight - clipY : layerBottom - clipY;
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);

                // The whole tileset is drawn shifted so the chosen tile lands at the cell; tile 10
                // with 8 per row is column 2, row 1, giving offsets of -32 and -16.
                int drawX = screenX - tileValue % this.tilesPerRow * this.tileWidth;
                int drawY = screenY - (tileValue / this.tilesPerRow) * this.tileHeight;
                graphics.drawImage(this.tileset, drawX, drawY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    // 瓦片图集图片
    public Image tileset;
    // 地图数据（瓦片索引，负值经查表转换）与查表
    private byte[] mapData;
    private byte[] tileLookup;
    // 当前滚动位置（X，Y）与地图像素高度
    private int x;
    private int y;
    private int mapHeight;

    // 图集参数：单个瓦片宽度/高度，以及每行的瓦片数量
    private int tileWidth;
    private int tileHeight;
    private int tilesPerRow;

    // 地图列数
    private int mapColumns;

    private boolean visible = true;
}
