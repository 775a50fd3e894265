public class Stage1Spawns {
	public static final byte[][] rows = new byte[176][];
}
