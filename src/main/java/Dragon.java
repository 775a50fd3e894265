import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the GameCanvas, shows it and starts its thread.
 */
public class Dragon extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		// The canvas is made current once: it stays current while paused, and setting it again
		// would make the emulator hide it (hideNotify pauses it) after start has restored it.
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
		// The first call starts the game thread; after pauseApp it restores the saved state.
		canvas.start();
	}

	protected void pauseApp() {
		if (canvas != null)
			canvas.pause();
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null)
			canvas.stopMusic();
	}
}
