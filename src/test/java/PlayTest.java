/*
 * Exercises play on a fresh easy game opened by Phone.newGame before every test, setting sprite
 * fields and the stage clock directly and waiting for the game thread to react. steerUnder and
 * firstEnemy let the automatic fire finish enemies, drop lays a pickup on the dragon, and jumpTo
 * moves the stage clock; after each test every direction and fire key is released, since these
 * helpers leave keys pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {
	private GameCanvas c;

	@Before
	public void play() throws Exception {
		c = Phone.newGame();
	}

	@After
	public void release() {
		for (int key : new int[] { Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN, Phone.FIRE })
			c.keyReleased(key);
	}

	@Test
	public void arrowsAndNumberKeysMoveTheDragonInsideTheScreen() throws Exception {
		int x = c.player.x, y = c.player.y;
		Phone.hold(Phone.RIGHT, 3);
		assertTrue(c.player.x > x);
		// Key codes 50, 52 and 54 are the characters 2, 4 and 6, moving up, left and right like
		// the arrows; 30 ticks run the dragon into each edge, where it must stop.
		Phone.hold(50, 3);
		assertTrue(c.player.y < y);
		Phone.hold(52, 30);
		assertTrue(c.player.x >= 0 && c.player.x < 10);
		Phone.hold(Phone.DOWN, 30);
		assertTrue(c.player.y > 130 && c.player.y < 160);
		Phone.hold(54, 30);
		assertTrue(c.player.x > 118 && c.player.x <= 128);
		Phone.hold(Phone.UP, 30);
		assertTrue(c.player.y >= 16 && c.player.y < 30);
	}

	@Test
	public void volleysHitEnemiesAndKillsScore() throws Exception {
		// firstEnemy gives null and waits a tick while no enemy is on screen; steerUnder then only
		// releases keys, so the loop still ends within 300 ticks.
		assertTrue(Phone.waitFor(() -> alive(c.shots) > 0, 2000));
		for (int i = 0; i < 300 && c.killCount == 0; i++)
			steerUnder(firstEnemy());
		assertTrue(c.killCount > 0);
		assertTrue(c.player.score > 0);
	}

	@Test
	public void weaponPickupsWidenTheVolley() throws Exception {
		for (int kind = 1; kind <= 3; kind++) {
			final int level = kind;
			// Each weapon pickup raises player.kind by one, 0 to 3; at 3 some live shot has
			// direction 2.
			drop(1);
			assertTrue(Phone.waitFor(() -> c.player.kind == level, 1000));
		}
		assertTrue(Phone.waitFor(() -> alive(c.shots) >= 3, 2000));
		boolean sideShot = false;
		for (Sprite s : c.shots)
			sideShot |= s.alive && s.direction == 2;
		assertTrue(sideShot);
	}

	@Test
	public void aFullChargeReleasedDamagesEnemies() throws Exception {
		Sprite e = null;
		// Waits for an enemy at least 10 down the screen, then releases the steering keys so fire
		// is held alone.
		for (int i = 0; i < 300 && (e == null || e.y < 10); i++)
			e = firstEnemy();
		steerUnder(e);
		release();
		c.keyPressed(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.chargeFull, 3000));
		assertEquals(17, c.chargeSegments);
		int kills = c.killCount;
		c.keyReleased(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.chargedAttack, 1000));
		assertTrue(Phone.waitFor(() -> c.killCount > kills, 4000));
	}

	@Test
	public void aChargedAttackStillReachesFarAboveLevel15() throws Exception {
		c.keyPressed(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> c.chargeFull, 3000));
		c.keyReleased(Phone.FIRE);
		// Level 16 is folded into the far reach, 99 above the dragon, like 13 to 15.
		assertTrue(Phone.waitFor(() -> c.chargedAttack && c.chargedAttackStep == 16, 3000));
		Sprite b = c.bullets[0];
		b.kind = 0;
		b.halfWidth = b.halfHeight = 2;
		b.velX = b.velY = 0;
		// Laid still at the far reach during step 16, the bullet must be gone when step 17 begins.
		b.spawnAt(c.player.x, c.player.y - 99);
		assertTrue(Phone.waitFor(() -> c.chargedAttackStep == 17, 1000));
		assertFalse(b.alive);
	}

	@Test
	public void pickupsAreCollectedAndStoredItemsCycledAndUsed() throws Exception {
		c.player.health = 5;
		drop(2);
		// Effect 2 heals 8: 5 becomes 13. Effects 3 to 5 are stored, one held item each, kind 5 in
		// slot 2.
		assertTrue(Phone.waitFor(() -> c.player.health == 13, 1000));
		for (int kind = 3; kind <= 5; kind++) {
			drop(kind);
			final int held = kind - 2;
			assertTrue(Phone.waitFor(() -> c.heldItemCount == held, 1000));
		}
		assertEquals(5, c.collectedItems[2]);
		selectNext();
		// Key 51 is 3: it uses the selected slot 1, kind 4, which starts the spin and shifts kind
		// 5 down into it.
		Phone.tap(51);
		assertTrue(c.spinning);
		assertEquals(2, c.heldItemCount);
		assertEquals(5, c.collectedItems[c.selectedItem]);
		Phone.ticks(6);
		Phone.tap(51);
		assertTrue(c.shieldOn);
		assertEquals(3, c.collectedItems[0]);
		assertEquals(1, c.heldItemCount);
	}

	@Test
	public void dropCodesGiveOneTwoOrThreePickupsInFreeSlots() throws Exception {
		// Each row is an effect code, then the effects expected in pickup slots 1 onwards: code 7
		// gives 1 and 3, code 13 gives 1, 2 and 3.
		int[][] drops = { { 1, 1 }, { 7, 1, 3 }, { 13, 1, 2, 3 } };
		for (int[] drop : drops) {
			for (Sprite it : c.pickups)
				it.alive = false;
			c.pickups[0].velX = c.pickups[0].velY = 0;
			c.pickups[0].spawnAt(10, 60);
			Sprite e = null;
			for (int i = 0; i < 300 && e == null; i++)
				e = firstEnemy();
			e.effect = drop[0];
			e.health = 1;
			for (int i = 0; i < 200 && !e.dead; i++) {
				for (Sprite other : c.enemies)
					if (other != e)
						other.effect = 0;
				steerUnder(e);
			}
			for (int k = 1; k < drop.length; k++) {
				assertTrue(c.pickups[k].alive);
				assertEquals(drop[k], c.pickups[k].effect);
			}
		}
	}

	@Test
	public void aWideVolleyWithFewFreeShotSlotsKeepsTheGameRunning() throws Exception {
		c.player.kind = 8;
		// Kind 8 is a wide volley; 23 shots laid still hold slots, leaving few free, and the clock
		// must still pass 5 frames in 10 ticks.
		for (int i = 0; i < 23; i++) {
			c.shots[i].velX = c.shots[i].velY = 0;
			c.shots[i].spawnAt(64, 80);
		}
		int frame = c.frame;
		Phone.ticks(10);
		assertTrue(c.frame > frame + 5);
	}

	@Test
	public void enoughHitsKillThePlayerAndTheScoreIsKept() throws Exception {
		c.player.score = 8765432;
		for (int i = 0; i < 10 && c.player.alive; i++) {
			c.blinking = false;
			c.shieldOn = false;
			Sprite b = c.bullets[0];
			b.kind = 0;
			b.attack = 4;
			b.halfWidth = b.halfHeight = 4;
			b.velX = b.velY = 0;
			b.spawnAt(c.player.x, c.player.y);
			Phone.ticks(2);
		}
		assertTrue(c.player.dead);
		assertTrue(Phone.waitFor(() -> c.gameOverShown, 5000));
		assertEquals(8765432, c.highScores[0]);
		Phone.tap(Phone.SOFT_RIGHT);
		assertTrue(c.menuOpen);
		assertEquals(1, c.menuCursor);
	}

	/** Holds 1 until the selection moves from item 0 to item 1. */
	private void selectNext() throws InterruptedException {
		assertEquals(0, c.selectedItem);
		c.keyPressed(49);
		assertTrue(Phone.waitFor(() -> c.selectedItem == 1, 2000));
		c.keyReleased(49);
	}

	@Test
	public void stage1BossesThenTheResultsAndTheNextStageOffer() throws Exception {
		bosses(1, 670, 875, 1530);
		int kills = c.killCount, spawned = c.spawnCount;
		c.player.health = 5;
		assertTrue(Phone.waitFor(() -> c.gameState == 4, 20000));
		assertTrue(Phone.waitFor(() -> c.resultRow > 6, 8000));
		// The life bar shows 5 of 19 and leaves the life as it is.
		int[] pixels = MenuTest.screen(c);
		// With a 128-pixel stride, index 69 * 128 + 85 is x 85 on row 69: green there, brown at x
		// 110.
		assertEquals(0x06FF00, pixels[69 * 128 + 85] & 0xFFFFFF);
		assertEquals(0x804834, pixels[69 * 128 + 110] & 0xFFFFFF);
		assertEquals(5, c.player.health);
		assertTrue(kills > 0);
		// Accuracy is kills * 100 / spawned in integers: 12 kills of 40 gives 30.
		assertEquals(kills * 100 / spawned, c.accuracy);
		assertEquals(c.prevScore + c.hitBonus + c.levelBonus, c.player.score);
		assertEquals(2, c.settings[0]);
		// The first left soft key shows all rows, 11; the second leads to the next-stage offer,
		// state 777, with stage 2 set.
		Phone.tap(Phone.SOFT_LEFT);
		assertEquals(11, c.resultRow);
		Phone.tap(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> c.gameState == 777, 2000));
		assertEquals(2, c.stage);
	}

	@Test
	public void theStage1BossBreathReachesTheDragonAtStep20() throws Exception {
		jumpTo(670 - 3);
		assertTrue(Phone.waitFor(() -> c.midBossAlive, 2000));
		final Sprite boss = c.enemies[c.bossIndex];
		c.attackStep = 0;
		c.bossBreath = true;
		// Step 20 is folded into 16 to 18, whose strike lands 111 to 123 below the boss.
		assertTrue(Phone.waitFor(() -> c.attackStep == 20, 3000));
		for (Sprite b : c.bullets)
			b.alive = false;
		c.blinking = c.shieldOn = false;
		c.player.health = 19;
		c.player.x = boss.x;
		// 15 + 17 * 6 is 117 below the boss, inside the 111 to 123 strike; full health 19 ends at
		// 15, a loss of 4.
		c.player.y = boss.y + 15 + 17 * 6;
		assertTrue(Phone.waitFor(() -> c.attackStep == 21, 1000));
		assertEquals(15, c.player.health);
	}

	@Test
	public void stage2Bosses() throws Exception {
		load(2);
		bosses(2, 670, 1001, 1485);
	}

	@Test
	public void stage3Bosses() throws Exception {
		load(3);
		bosses(3, 780, 1100, 1776);
	}

	/** Starts a stage the way the load list does. */
	private void load(final int stage) throws InterruptedException {
		c.levelCursor = stage;
		c.menuOpen = false;
		c.levelChosen = true;
		assertTrue(Phone.waitFor(() -> c.stage == stage && !c.levelChosen, 3000));
	}

	/**
	 * Runs the stage clock up to the mid boss and fights it, then to the approach dialogue, skips
	 * the cutscene with * and fights the final boss until the stage-clear fly-out starts. Each
	 * boss is weakened to 1 health so one volley ends the fight.
	 */
	private void bosses(int stage, int midBoss, int afterMidBoss, int approach) throws Exception {
		jumpTo(midBoss - 3);
		assertTrue(Phone.waitFor(() -> c.midBossAlive, 2000));
		assertTrue(c.enemies[c.bossIndex].special);
		// Track 2 plays during the mid boss, 1 after it, 2 again on the approach and 5 once the
		// final boss dies.
		assertEquals(2, c.requestedTrack);
		kill(c.enemies[c.bossIndex]);
		assertFalse(c.midBossAlive);
		assertEquals(1, c.requestedTrack);
		// The clock must then sit within 20 frames past afterMidBoss, far beyond where the jump
		// left it.
		assertTrue(c.frame >= afterMidBoss && c.frame < afterMidBoss + 20);
		jumpTo(approach - 3);
		assertTrue(Phone.waitFor(() -> c.dialogActive && c.storyLines != null, 2000));
		assertEquals(2, c.requestedTrack);
		assertTrue(Phone.waitFor(() -> c.cutscene && c.dialogKind == 1, 15000));
		Phone.tap(Phone.STAR);
		assertTrue(Phone.waitFor(() -> !c.cutscene && !c.dialogActive, 1000));
		assertTrue(Phone.waitFor(() -> c.finalBossAlive, 15000));
		kill(c.enemies[c.bossIndex]);
		assertFalse(c.finalBossAlive);
		assertTrue(c.stageCleared);
		assertEquals(5, c.requestedTrack);
	}

	private void jumpTo(int frame) {
		int[] times = c.eventTimes[c.stage - 1];
		int row = 0;
		// Finds the first event time at or after frame, so earlier waves are skipped and that row
		// is next: times 15, 40, 670 with frame 667 give row 2.
		while (times[row] < frame)
			row++;
		c.waveIndex = row;
		c.frame = frame;
	}

	private void kill(Sprite boss) throws InterruptedException {
		boss.health = 1;
		for (int i = 0; i < 200 && boss.alive && !boss.dead; i++)
			steerUnder(boss);
		release();
		assertTrue(boss.dead);
	}

	private void drop(int kind) {
		Sprite it = c.pickups[0];
		it.effect = kind;
		it.halfWidth = 12;
		it.velX = it.velY = 0;
		it.spawnAt(c.player.x, c.player.y);
	}

	private static int alive(Sprite[] pool) {
		int n = 0;
		for (Sprite s : pool)
			if (s.alive)
				n++;
		return n;
	}

	private Sprite firstEnemy() throws InterruptedException {
		for (int i = 0; i < 24; i++)
			if (c.enemies[i].alive && !c.enemies[i].dead && c.enemies[i].y > 0)
				return c.enemies[i];
		Phone.ticks(1);
		return null;
	}

	/** Holds left or right for one tick towards the enemy's x. */
	private void steerUnder(Sprite e) throws InterruptedException {
		release();
		// Inside 4 pixels no key is held: dragon at 50 and enemy at 60 press right, since 50 < 56.
		if (e != null && c.player.x < e.x - 4)
			c.keyPressed(Phone.RIGHT);
		else if (e != null && c.player.x > e.x + 4)
			c.keyPressed(Phone.LEFT);
		Phone.ticks(1);
	}
}
