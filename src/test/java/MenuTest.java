/*
 * Plays the title and in-game menus with Phone key taps on the shared GameCanvas and checks its
 * fields, its music and its painted pixels. Tests listening for music first set settings[1] to 1,
 * since at 0 no track plays; the class ends on the title for later classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.Test;

/** Jobs 1, 2, 4 and 8 of the menus, played through the keys of the real GameCanvas. */
public class MenuTest {
	/** The track whose player is started, or -1 when none is. */
	static int playing() {
		// With several players started the highest index wins; -1 stays only when none is STARTED.
		int track = -1;
		for (int i = 0; i < GameCanvas.music.length; i++)
			if (GameCanvas.music[i].getState() == Player.STARTED)
				track = i;
		return track;
	}

	/** Paints the canvas into a 128x160 image and returns its pixels, row after row. */
	static int[] screen(GameCanvas canvas) {
		Image image = Image.createImage(128, 160);
		canvas.paint(image.getGraphics());
		int[] pixels = new int[128 * 160];
		// Pixel (x, y) lands at y * 128 + x, as ink reads it.
		image.getRGB(pixels, 0, 128, 0, 0, 128, 160);
		return pixels;
	}

	/** Counts the pixels in the columns x0..x1-1 and rows y0..y1-1 of none of the given colours. */
	static int ink(int[] pixels, int x0, int x1, int y0, int y1, int... background) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				boolean drawn = true;
				for (int colour : background)
					drawn &= (pixels[y * 128 + x] & 0xFFFFFF) != colour;
				if (drawn)
					n++;
			}
		return n;
	}

	@AfterClass
	public static void backToTheTitle() throws Exception {
		Phone.title();
	}

	@Test
	public void leftSoftKeyOpensTheMainMenuWhoseCursorWrapsAndRightSoftKeyCloses() throws Exception {
		GameCanvas c = Phone.title();
		Phone.ticks(2);
		assertFalse(c.mainMenuOpen);
		assertEquals("菜单", c.leftSoftKey);
		assertEquals("开始", c.rightSoftKey);
		Phone.tap(Phone.SOFT_LEFT);
		assertTrue(c.mainMenuOpen);
		assertEquals(1, c.menuCursor);
		assertEquals("选择", c.leftSoftKey);
		// The main menu's cursor starts on 1 and runs over 1 to 7: up from 1 wraps to 7, down from
		// 7 back to 1.
		Phone.tap(Phone.UP);
		assertEquals(7, c.menuCursor);
		Phone.tap(Phone.DOWN);
		assertEquals(1, c.menuCursor);
		Phone.tap(Phone.DOWN);
		assertEquals(2, c.menuCursor);
		Phone.tap(Phone.SOFT_RIGHT);
		assertFalse(c.mainMenuOpen);
		assertEquals(2, c.gameState);
	}

	@Test
	public void startGameOnHardPlaysTheSkippableStoryThenStageOneWithHardRules() throws Exception {
		Phone.start().settings[1] = 1;
		final GameCanvas c = Phone.title();
		Phone.tap(Phone.SOFT_LEFT);
		// In the main menu, fire on row 1 opens the difficulty list; down plus fire takes its
		// second row, recorded as settings[2] = 1.
		Phone.tap(Phone.FIRE);
		assertTrue(c.newGameDifficultyOpen);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.gameState == 3 && c.cutscene && c.dialogKind == 0, 3000));
		assertEquals(1, c.settings[2]);
		assertEquals(3, playing());
		final int top = c.storyTimer;
		// top is read once the story shows, so storyTimer must move more than three steps past it.
		assertTrue("the story scrolls", Phone.waitFor(() -> c.storyTimer > top + 3, 3000));
		Phone.tap(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> !c.cutscene, 3000));
		assertEquals(1, c.stage);
		assertEquals(1, playing());
		// The first wave (type 0, health 3 on easy) comes at frame 15 with half again.
		assertTrue(Phone.waitFor(() -> c.enemies[0].alive, 3000));
		// 3 plus half of 3, rounded down, is 4.
		assertEquals(4, c.enemies[0].health);
		// Laid above the player, it falls to the automatic fire.
		c.enemies[0].x = c.player.x;
		c.enemies[0].y = c.player.y - 30;
		assertTrue(Phone.waitFor(() -> c.killCount > 0, 3000));
		// 15 * 5 / 2 is 75 / 2, which integer division makes 37 per kill.
		assertEquals("15 points by 5/2", 37 * c.killCount, c.player.score);
		// An enemy shot of attack 1 laid on the player costs 2.
		Sprite shot = c.bullets[39];
		shot.kind = shot.velX = shot.velY = 0;
		shot.halfWidth = shot.halfHeight = 2;
		shot.attack = 1;
		shot.dead = false;
		shot.x = c.player.x;
		shot.y = c.player.y;
		final int health = c.player.health;
		c.blinking = false;
		// alive is set after every other field, so the game thread takes up the shot only once it
		// is whole.
		shot.alive = true;
		assertTrue(Phone.waitFor(() -> c.player.health != health, 2000));
		assertEquals(health - 2, c.player.health);
	}

	@Test
	public void inGameMenuResumesTheStageMusicRestartsOpensItsItemsAndQuits() throws Exception {
		Phone.start().settings[1] = 1;
		final GameCanvas c = Phone.newGame();
		Phone.ticks(2);
		assertEquals(1, playing());
		// The menu opens on row 0, stops the stage music and freezes the frame clock; fire on row
		// 0 resumes both.
		Phone.tap(Phone.SOFT_RIGHT);
		assertTrue(c.menuOpen);
		assertEquals(0, c.menuCursor);
		assertEquals(-1, playing());
		int frame = c.frame;
		Phone.ticks(3);
		assertEquals("play stops under the menu", frame, c.frame);
		Phone.tap(Phone.FIRE);
		assertFalse(c.menuOpen);
		assertEquals(1, playing());
		assertTrue(Phone.waitFor(() -> c.frame > frame, 1000));

		// Row 1 leads to the difficulty list; fire on its first row restarts stage 1 with the
		// story and track 3.
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue("重新开始 asks the difficulty", c.newGameDifficultyOpen);
		Phone.tap(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.cutscene && c.dialogKind == 0 && !c.menuOpen, 2000));
		assertEquals(1, c.stage);
		assertEquals(3, playing());
		Phone.tap(Phone.STAR);
		assertTrue(Phone.waitFor(() -> !c.cutscene, 2000));

		Phone.tap(Phone.SOFT_RIGHT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue("载入游戏 asks the difficulty", c.loadDifficultyOpen);
		// The right soft key closes the list with the cursor still on 2, so two downs reach the
		// score screen, state 8.
		Phone.tap(Phone.SOFT_RIGHT);
		assertFalse(c.loadDifficultyOpen);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals("得分", 8, c.gameState);
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(3, c.gameState);
		assertTrue(c.menuOpen);
		// One down reaches the sound panel; two more reach the last row, 7, which quits to the
		// title's track 0.
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue("设置", c.soundPanelOpen);
		Phone.tap(Phone.SOFT_RIGHT);
		assertFalse(c.soundPanelOpen);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		assertEquals(7, c.menuCursor);
		Phone.tap(Phone.FIRE);
		assertTrue("退出游戏 goes back to the title", Phone.waitFor(() -> c.gameState == 2 && !c.returningToTitle, 2000));
		assertFalse(c.mainMenuOpen);
		assertEquals(0, playing());
	}

	@Test
	public void helpScrollsInsideTheScreenAndAboutFitsAndBothGoBackWhereOpened() throws Exception {
		final GameCanvas c = Phone.title();
		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals(6, c.gameState);
		// Visible text rows: the space from y 20 to the soft-key bar over a font height plus 1,
		// e.g. (140 - 20) / 13 = 9.
		int lines = (c.softKeyBarY - 20) / (c.font.getHeight() + 1);
		int[] before = null, pixels = screen(c);
		int steps = 0;
		// The last tap scrolls nothing, so steps - 1 scrolls happen: 30 help lines with 9 shown
		// stop after 21.
		while (!java.util.Arrays.equals(before, pixels)) {
			// The text stays left of the scroll bar (black, grey and blue at x 120 to 127).
			assertEquals("help after " + steps + " steps down", 0,
					ink(pixels, 120, 128, 0, c.softKeyBarY, 0, 0xC0C0C0, 0x0000FF));
			assertTrue(ink(pixels, 0, 120, 20, c.softKeyBarY, 0) > 0);
			Phone.tap(Phone.DOWN);
			before = pixels;
			pixels = screen(c);
			steps++;
		}
		assertEquals("stops with the last line shown", c.helpLines.length - lines, steps - 1);
		Phone.tap(Phone.UP);
		assertFalse(java.util.Arrays.equals(before, screen(c)));
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(2, c.gameState);
		assertTrue(c.mainMenuOpen);

		Phone.newGame();
		Phone.tap(Phone.SOFT_RIGHT);
		// Two ups from the in-game menu's top row reach About; ink at y 80 but none in columns 124
		// to 127 shows its bold text fits.
		Phone.tap(Phone.UP);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE);
		assertEquals(7, c.gameState);
		pixels = screen(c);
		assertTrue(ink(pixels, 0, 128, 80, 80 + c.boldFont.getHeight(), 0) > 0);
		assertEquals(0, ink(pixels, 124, 128, 0, c.softKeyBarY, 0));
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(3, c.gameState);
		assertTrue(c.menuOpen);
	}
}
