/*
 * Keeps a growable array of Widgets and paints the focusable ones, last added first, inside a clip
 * 240 wide and 282 tall starting at y 19, shifted by the shared scrollX and scrollY. For each,
 * drawAll passes its getWidth and getHeight values minus the scroll to setPosition, paints, sets
 * them back and resets the clip, which paint may change.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteList {

    public SpriteList(int aWidth, int aHeight, int aMaxObjects) {
        SpriteList.viewWidth = 240;
        SpriteList.viewHeight = 282;
    }

    /**
     * growStep is 1, so a full array grows by one slot per add, copying every element.
     */
    public final void add(Widget aSprite) {
        if ((sprites == null) || (count == sprites.length)) {
            Widget[] newArray = new Widget[count + growStep];
            if (sprites != null) {
                System.arraycopy(sprites, 0, newArray, 0, count);
                sprites = null;
            }
            sprites = newArray;
        }
        sprites[count++] = aSprite;
    }

    public final void drawAll(Graphics g, int offsetX, int offsetY) {
        Widget.bounds[0] = 0;
        Widget.bounds[1] = 19;
        g.setClip(0, 19, Widget.bounds[2] = SpriteList.viewWidth, Widget.bounds[3] = SpriteList.viewHeight);
        int i = count;
        while (i-- != 0) {
            if (sprites[i].isFocusable()) {
                int backupHSpot = sprites[i].getWidth(); // originX
                int backupVSpot = sprites[i].getHeight(); // originY
                sprites[i].setPosition(backupHSpot - SpriteList.scrollX, backupVSpot - SpriteList.scrollY);
                sprites[i].paint(g);
                sprites[i].setPosition(backupHSpot, backupVSpot);
                g.setClip(0, 19, SpriteList.viewWidth, SpriteList.viewHeight);
            }
        }
    }
    private Widget[] sprites;
    private int count;
    private int growStep;
    public static int scrollX;
    public static int scrollY;
    private static int viewWidth;
    private static int viewHeight;

    {
        growStep = 1;
    }
}
