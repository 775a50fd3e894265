public class Stage2Spawns {
	public static final byte[][] sequences = new byte[155][];
}
