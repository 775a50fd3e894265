import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Jobs 3, 5, 6, 7, 9 and 10: what is kept in the record store or across an interruption, the
 * epilogue and the exit, played through the keys of the real GameCanvas.
 */
public class SavedTest {
	/**
	 * Ends the stage in play with the given score as the last boss's kill does (its jingle, then
	 * the fly-out of updateScroll, shortened), which leads to the results; their bonus pass has
	 * run on return.
	 */
	static void clearStage(final GameCanvas c, int stage, int score) throws InterruptedException {
		c.player.score = score;
		c.spawnCount = 1;
		c.killCount = 0;
		c.clearTimer = 170;
		c.playMusic(5);
		c.stageCleared = true;
		c.stage = stage;
		assertTrue(Phone.waitFor(() -> c.gameState == 4 && c.frame > 0, 3000));
	}

	@AfterClass
	public static void backToTheTitle() throws Exception {
		Phone.title();
	}

	@Test
	public void epilogueFollowsTheLastResultsInsideTheScreenThenTheTitle() throws Exception {
		Phone.start().settings[1] = 1;
		final GameCanvas c = Phone.newGame();
		clearStage(c, 3, 1000);
		Phone.tap(Phone.SOFT_LEFT);
		assertTrue(c.resultRow > 10);
		assertEquals("结语", c.leftSoftKey);
		Phone.tap(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> c.gameState == 3 && c.cutscene && c.dialogKind == 2, 2000));
		assertEquals(4, MenuTest.playing());
		// White from storyTimer 30: the text, centred in the frame, stays left of its lines at
		// x 122 and 124.
		c.storyTimer = 40;
		Phone.ticks(1);
		int[] pixels = MenuTest.screen(c);
		assertTrue(MenuTest.ink(pixels, 10, 122, 60, 136, 0) > 0);
		assertEquals(0, MenuTest.ink(pixels, 125, 128, 18, 136, 0));
		// After the picture comes, "继续......" shows inside the frame.
		c.storyTimer = 145;
		Phone.ticks(1);
		pixels = MenuTest.screen(c);
		assertTrue(MenuTest.ink(pixels, 10, 122, 100, 136, 0) > 0);
		Phone.tap(Phone.STAR);
		assertTrue(Phone.waitFor(() -> c.gameState == 2 && !c.cutscene, 2000));
		assertFalse(c.mainMenuOpen);
		assertEquals(0, MenuTest.playing());
	}

	@Test
	public void interruptionStopsTheGameAndItsMusicAndComingBackRestoresIt() throws Exception {
		// The emulator's minimised window: pauseApp, then startApp. On the title it comes back
		// with the main menu open.
		Phone.start().settings[1] = 1;
		final GameCanvas c = Phone.title();
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		midlet.pauseApp();
		assertEquals(9, c.gameState);
		midlet.startApp();
		Phone.ticks(6);
		assertEquals(2, c.gameState);
		assertTrue(c.mainMenuOpen);

		Phone.newGame();
		Phone.ticks(2);
		assertEquals(1, MenuTest.playing());
		midlet.pauseApp();
		assertEquals(9, c.gameState);
		assertEquals(-1, MenuTest.playing());
		int frame = c.frame;
		Phone.ticks(3);
		assertEquals(frame, c.frame);
		midlet.startApp();
		Phone.ticks(6);
		assertEquals("back in play under the in-game menu", 3, c.gameState);
		assertTrue(c.menuOpen);
		assertEquals(0, c.menuCursor);
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(1, MenuTest.playing());
		assertTrue(Phone.waitFor(() -> c.frame > frame, 1000));

		// Hidden and shown again over About, opened on the title: its music comes back.
		Phone.title();
		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE);
		assertEquals(7, c.gameState);
		assertEquals(0, MenuTest.playing());
		c.hideNotify();
		assertEquals(9, c.gameState);
		assertEquals(-1, MenuTest.playing());
		c.showNotify();
		assertEquals(7, c.gameState);
		assertEquals(0, MenuTest.playing());
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(2, c.gameState);
	}

	@Test
	public void loadGameListsTheUnlockedStagesAndStartsOneFromItsSnapshot() throws Exception {
		Phone.start().settings[1] = 1;
		final GameCanvas c = Phone.title();
		c.settings[3] = 1;
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.cutscene && c.dialogKind == 0, 2000));
		Phone.tap(Phone.STAR);
		assertTrue(Phone.waitFor(() -> !c.cutscene, 2000));
		// Clearing stage 1 on hard unlocks stage 2 and keeps the player as it goes on.
		c.player.kind = 4;
		c.collectedItems[0] = 3;
		c.collectedItems[1] = 5;
		c.heldItemCount = 2;
		c.selectedItem = 1;
		c.player.health = 16;
		clearStage(c, 1, 500);
		assertEquals(2, c.settings[3]);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.gameState == 2 && !c.returningToTitle, 2000));
		assertEquals(0, c.player.kind);

		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue(c.loadDifficultyOpen);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue(c.levelSelectOpen);
		// 菜单, 关卡 1 and 关卡 2: up from the first row wraps to 关卡 2.
		Phone.tap(Phone.UP);
		assertEquals(2, c.levelCursor);
		Phone.tap(Phone.DOWN);
		assertEquals(0, c.levelCursor);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.gameState == 3 && !c.levelChosen, 2000));
		assertEquals(2, c.stage);
		assertFalse("no story", c.cutscene);
		assertEquals(4, c.player.kind);
		assertArrayEquals(new int[] { 3, 5, 0, 0, 0 }, c.collectedItems);
		assertEquals(2, c.heldItemCount);
		assertEquals(1, c.selectedItem);
		assertEquals(16, c.player.health);
		assertEquals(1, MenuTest.playing());
	}

	@Test
	public void soundSettingStopsOrStartsTheMusicAndIsKeptAcrossARestart() throws Exception {
		Phone.start().settings[1] = 1;
		final GameCanvas c = Phone.title();
		assertEquals(0, MenuTest.playing());
		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE);
		assertTrue(c.soundPanelOpen);
		assertEquals("更改", c.leftSoftKey);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals(0, c.settings[1]);
		assertEquals(-1, MenuTest.playing());
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE);
		assertFalse(c.soundPanelOpen);

		final GameCanvas off = Phone.restart();
		assertEquals(0, off.settings[1]);
		Phone.ticks(2);
		assertEquals(-1, MenuTest.playing());
		// Turned on in play, the stage music starts when play resumes.
		Phone.newGame();
		assertEquals(-1, MenuTest.playing());
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		Phone.tap(Phone.SOFT_RIGHT);
		assertFalse(off.soundPanelOpen);
		assertEquals(-1, MenuTest.playing());
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(1, MenuTest.playing());

		final GameCanvas on = Phone.restart();
		assertEquals(1, on.settings[1]);
		Phone.ticks(2);
		assertEquals(0, MenuTest.playing());
	}

	@Test
	public void highScoresShowTheBestGamesHighestFirstAndAreKeptAcrossARestart() throws Exception {
		GameCanvas c = Phone.title();
		java.util.Arrays.fill(c.highScores, 0);
		// Each game ends after stage 3 with 600 points of life bonus on top.
		for (int score : new int[] { 3000, 9000, 5000 }) {
			Phone.newGame();
			clearStage(c, 3, score);
		}
		int[] best = { 9600, 5600, 3600, 0, 0 };
		assertArrayEquals(best, c.highScores);
		Phone.title();
		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals(8, c.gameState);
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(2, c.gameState);

		c = Phone.restart();
		assertArrayEquals(best, c.highScores);
	}

	@Test
	public void exitOnTheTitleMenuEndsTheMidlet() throws Exception {
		Phone.start().settings[1] = 1;
		GameCanvas c = Phone.title();
		assertEquals(0, MenuTest.playing());
		try {
			Phone.tap(Phone.SOFT_LEFT);
			Phone.tap(Phone.UP);
			Phone.tap(Phone.FIRE);
			assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Dragon);
			assertEquals(-1, MenuTest.playing());
			assertEquals("hidden", 9, c.gameState);
		} finally {
			Phone.restart();
		}
	}
}
