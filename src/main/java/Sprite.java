import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image drawn relative to an anchor offset.
 */
public final class Sprite
{
    private Image image;
     
	/**
	 * Horizontal offset subtracted from the draw position
	 */
    private int offsetX;
    /**
     * Vertical offset subtracted from the draw position
     */
    private int offsetY;

    public short width;

	/**
	 * Init sprite by decoding image data
	 * @param data image data to be decoded
	 */
	public Sprite(byte[] data)
	{
		// A decode failure is swallowed, leaving image null and width 0.
		try
		{
			image = Image.createImage(data, 0, data.length);
			width = (short)image.getWidth();
			image.getHeight();
		}
		catch(Exception e)
		{
		}
	}
	
	
	/**
	 * Create sprite sharing the image of another sprite,
	 *   but with its own offsets and width.
	 *   
	 * @param origin Origin sprite instance to reference image
	 * @param sx horizontal draw offset
	 * @param sy vertical draw offset
	 * @param w sprite width
	 * @param h unused
	 */
	
	public Sprite(Sprite origin, int sx, int sy, int w, int h)
	{
		// Shares the origin's image, and h is ignored.
		this.width = (short)w;
		this.image = origin.image;
		this.offsetX = sx;
		this.offsetY = sy;
	}

	
	public final void draw(Graphics graphics, int lx, int ly)
	{
		// The offsets shift the top-left corner up and left.
		graphics.drawImage(this.image, lx - this.offsetX, ly - this.offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
