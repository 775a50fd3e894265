/**
 * The three stages' tile maps, 11 columns a row, read from the last row upwards. Every cell is
 * tile 0 of the stage's tile sheet.
 */
public class LevelData {
	public static byte[] tileIndexes1 = new byte[1111];
	public static byte[] tileIndexes2 = new byte[1188];
	public static byte[] tileIndexes3 = new byte[1221];
}
