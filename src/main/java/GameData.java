/*
 * Holds constant tables shared by any class that implements this interface, extending GameTables;
 * the arrays are read directly and nothing here computes values.
 */
import javax.microedition.lcdui.Font;

/** Shared color, font and text-id tables. */
public interface GameData extends GameTables {

	/**
	 * Brand screen backgrounds, ARGB values: -16777216 is opaque black and -1 is opaque white.
	 */
	public static final int[] brandColors = { -16777216, -1, -1 };
	/**
	 * Only one font is defined: Font.getFont with face 0 (FACE_SYSTEM), style 1 (STYLE_BOLD) and
	 * size 8 (SIZE_LARGE).
	 */
	public static final Font[] fonts = { Font.getFont( 0, 1, 8 ) };
	public static final int[] fontOffsets = { 0, 0 };
	public static final int[] glyphImagePalettes = new int[ 0 ];
	public static final int[] styleKinds = { 1, 1, 1, 1 };
	public static final int[] glyphResourceIds = new int[ 0 ];
	public static final int[] styleFontColors = { 0, 16777215, 0, 16777215, 0, 0, 0, -1 };
	/**
	 * Four rows of three ids, matching the four rows of endRemarkCues and the four entries in
	 * eventCues and successCues.
	 */
	public static final int[][] endRemarkIds = { { 48, 49, 50 }, { 51, 52, 53 }, { 54, 55, 56 }, { 57, 58, 59 } };
	public static final int[] eventCues = { 1, 2, 3, 4 };
	public static final int[] successCues = { 13, 17, 21, 25 };
	public static final int[][] endRemarkCues = { { 14, 15, 16 }, { 18, 19, 20 }, { 22, 23, 24 }, { 26, 27, 28 } };
	public static final int[] clipIds = { 65538, 65541, 65542, 65540, 65539, 65537 };
}
