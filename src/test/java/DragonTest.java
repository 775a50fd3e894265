import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class DragonTest {
	@Test
	public void startsAtTheTitleWithEveryImageLoaded() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Dragon" });
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		for (int i = 0; i < 100 && display.getCurrent() == null; i++)
			Thread.sleep(100);
		GameCanvas canvas = (GameCanvas) display.getCurrent();
		for (int i = 0; i < 100 && canvas.gameState != 2; i++)
			Thread.sleep(100);
		assertEquals(2, canvas.gameState);
		for (int i = 1; i < 138; i++)
			if (i != 74)
				assertNotNull("image " + i, canvas.images[i]);
		assertNotNull(canvas.images[139]);
	}
}
