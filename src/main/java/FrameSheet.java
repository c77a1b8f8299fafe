/*
 * Draws one frame from a grid-packed sprite sheet by clipping to the frame's rectangle and
 * shifting the whole image; offsetX and offsetY move the frame relative to the given point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSheet {
    private Image image;
    private int frameShift;
    private int frameMask;
    private int currentFrame;
    public int frameWidth;
    private int frameHeight;
    public int offsetX;
    public int offsetY;

    public FrameSheet(Image img, int frameWidth, int frameHeight, int frameShift) {
        this.image = img;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameShift = frameShift;
        this.currentFrame = 0;
        int i = frameShift;
        while (--i >= 0) {
            this.frameMask |= 1 << i;
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int index) {
        int dx = x + this.offsetX;
        int dy = y + this.offsetY;
        // The low frameShift bits of index pick the row and the rest the column: with shift 3,
        // index 11 is column 1, row 3; shift 0 makes index the column.
        int i = (index >> this.frameShift) * this.frameWidth;
        int j = (index & this.frameMask) * this.frameHeight;
        g.setClip(dx, dy, this.frameWidth, this.frameHeight);
        g.drawImage(this.image, dx - i, dy - j, Graphics.TOP | Graphics.LEFT);
    }
}
