/*
 * Boots the game through Phone and checks title state 2 with images 1 to 139 loaded, except 74 and
 * 138.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class DragonTest {
	@Test
	public void startsAtTheTitleWithEveryImageLoaded() throws Exception {
		GameCanvas canvas = Phone.start();
		assertEquals(2, canvas.gameState);
		for (int i = 1; i < 140; i++)
			if (i != 74 && i != 138)
				assertNotNull("image " + i, canvas.images[i]);
	}
}
