/**
 * Holds a menu's id, title id, text lines and kind; lineCount copies lines.length, so lines must
 * not be null.
 */
public final class Menu
{
	public int selected;
	public int id;
	public int titleId;
	public String[] lines;
	public int lineCount;
	public int kind;
	public Menu previous;
	public Menu next;

	public Menu(int id, int titleId, String[] lines, int kind)
	{
		this.id = id;
		this.titleId = titleId;
		this.lines = lines;
		this.kind = kind;
		this.lineCount = this.lines.length;
	}
}
