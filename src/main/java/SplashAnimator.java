import javax.microedition.lcdui.Graphics;

/**
 * Builds the splash image up from black: each step of the progress brightens every pixel, and at
 * 100 the whole splash stands.
 */
public final class SplashAnimator {

    private int[] source;
    private int[] frame;
    private int width;
    private int height;
    private int progress;
    private int step;

    /**
     * Takes the image's pixels; progress starts at start and grows by step on each advance.
     */
    public final void init(int[] rgb, int aWidth, int aHeight, int start, int aStep) {
        source = rgb;
        width = aWidth;
        height = aHeight;
        frame = new int[rgb.length];
        progress = start;
        step = aStep;
        buildFrame();
    }

    /**
     * Moves the effect one step and returns its progress, 100 once complete.
     */
    public final int advance() {
        if (progress < 100) {
            progress += step;
            if (progress > 100) {
                progress = 100;
            }
            buildFrame();
        }
        return progress;
    }

    private void buildFrame() {
        for (int i = source.length; i-- != 0;) {
            int pixel = source[i];
            frame[i] = 0xFF000000 | ((pixel >> 16 & 0xFF) * progress / 100) << 16 | ((pixel >> 8 & 0xFF) * progress / 100) << 8 | (pixel & 0xFF) * progress / 100;
        }
    }

    public final void paint(Graphics g, int x, int y) {
        g.setClip(x, y, width, height);
        g.drawRGB(frame, 0, width, x, y, width, height, false);
    }
}
