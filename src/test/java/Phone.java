import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Dragon MIDlet once in headless MicroEmulator and presses the phone's
 * keys on the real GameCanvas.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7, STAR = 42, POUND = 35;

	public interface Condition {
		boolean holds();
	}

	private static GameCanvas canvas;

	public static synchronized GameCanvas start() throws InterruptedException {
		if (canvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Dragon" });
			attach();
		}
		return canvas;
	}

	/**
	 * Quits the MIDlet if it still runs (the emulator then calls destroyApp) and starts a new
	 * Dragon in the same emulator, whose GameCanvas loads from the same in-memory record store.
	 */
	public static synchronized GameCanvas restart() throws InterruptedException {
		start();
		if (MIDletBridge.getCurrentMIDlet() instanceof Dragon)
			MIDletBridge.getCurrentMIDlet().notifyDestroyed();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
		return canvas;
	}

	private static void attach() throws InterruptedException {
		final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		waitFor(new Condition() {
			public boolean holds() {
				return display.getCurrent() != null;
			}
		}, 10000);
		canvas = (GameCanvas) display.getCurrent();
		waitFor(new Condition() {
			public boolean holds() {
				return canvas.gameState == 2;
			}
		}, 10000);
	}

	/** Goes back to the press-Start title the way returnToMenu does, and waits for the reset. */
	public static GameCanvas title() throws InterruptedException {
		start();
		canvas.newGameDifficultyOpen = canvas.loadDifficultyOpen = canvas.levelSelectOpen = canvas.soundPanelOpen = false;
		canvas.gameState = 2;
		canvas.returningToTitle = true;
		waitFor(new Condition() {
			public boolean holds() {
				return !canvas.returningToTitle;
			}
		}, 5000);
		return canvas;
	}

	/** From the title: 开始, easy, then the intro story skipped with *; returns in play. */
	public static GameCanvas newGame() throws InterruptedException {
		title();
		tap(SOFT_RIGHT);
		tap(FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return canvas.gameState == 3 && canvas.cutscene;
			}
		}, 5000);
		tap(STAR);
		waitFor(new Condition() {
			public boolean holds() {
				return !canvas.cutscene;
			}
		}, 5000);
		return canvas;
	}

	/** Waits until the condition holds; false when it still fails after the time out. */
	public static boolean waitFor(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(10);
		}
		return true;
	}

	/** Lets the game thread run about n of its 80 ms ticks. */
	public static void ticks(int n) throws InterruptedException {
		Thread.sleep(80L * n);
	}

	/** Presses and releases a key, holding it long enough for the game thread to see it. */
	public static void tap(int key) throws InterruptedException {
		canvas.keyPressed(key);
		ticks(2);
		canvas.keyReleased(key);
		ticks(1);
	}

	public static void hold(int key, int ticks) throws InterruptedException {
		canvas.keyPressed(key);
		ticks(ticks);
		canvas.keyReleased(key);
		ticks(1);
	}
}
