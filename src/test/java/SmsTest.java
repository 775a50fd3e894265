import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Billing;

/** The two SMS offers (states 777 and 778) against the billing stand-in, which answers unpaid. */
public class SmsTest {
	private GameCanvas c;

	@After
	public void unpaid() {
		Billing.paid(false);
	}

	private void waitFor(Phone.Condition condition) throws InterruptedException {
		assertTrue(Phone.waitFor(condition, 5000));
	}

	/** New game, then stage 1 cleared (its boss kill sets stageCleared); 下一关 on the results. */
	private void moreStagesOffer() throws InterruptedException {
		c = Phone.newGame();
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return c.spawnCount > 0;
			}
		});
		c.clearTimer = 170;
		c.stageCleared = true;
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return c.gameState == 4 && c.frame > 1;
			}
		});
		// 略过 (-6) shows every row, then 下一关 (-6 again); each held until the game thread sees it.
		c.keyPressed(Phone.SOFT_LEFT);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return c.resultRow > 10;
			}
		});
		c.keyReleased(Phone.SOFT_LEFT);
		c.keyPressed(Phone.SOFT_LEFT);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return c.gameState == 777;
			}
		});
		c.keyReleased(Phone.SOFT_LEFT);
	}

	@Test
	public void moreStagesRefusedGoesToTheTitle() throws Exception {
		moreStagesOffer();
		Phone.tap(Phone.POUND);
		assertEquals(2, c.gameState);
	}

	@Test
	public void moreStagesStarGoesToTheTitle() throws Exception {
		moreStagesOffer();
		Phone.tap(Phone.STAR);
		assertEquals(2, c.gameState);
	}

	@Test
	public void moreStagesPaidStartsStageTwo() throws Exception {
		moreStagesOffer();
		Billing.paid(true);
		Phone.tap(Phone.POUND);
		assertEquals(3, c.gameState);
		assertEquals(2, c.stage);
		final int frame = c.frame;
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return c.frame > frame + 5;
			}
		});
	}

	/** In play with the given life, # opens the offer. */
	private void moreLifeOffer(int health) throws InterruptedException {
		c = Phone.newGame();
		c.player.health = health;
		Phone.tap(Phone.POUND);
		assertEquals(778, c.gameState);
	}

	@Test
	public void moreLifeRefusedResumesPlay() throws Exception {
		moreLifeOffer(15);
		Phone.tap(Phone.POUND);
		assertEquals(3, c.gameState);
		assertEquals(15, c.player.health);
	}

	@Test
	public void moreLifeStarResumesPlay() throws Exception {
		moreLifeOffer(15);
		Phone.tap(Phone.STAR);
		assertEquals(3, c.gameState);
		assertEquals(15, c.player.health);
	}

	@Test
	public void moreLifePaidAddsLifeUpTo19() throws Exception {
		moreLifeOffer(15);
		Billing.paid(true);
		Phone.tap(Phone.POUND);
		assertEquals(3, c.gameState);
		assertEquals(19, c.player.health);
	}

	/** The offer taken just as a wave is due: that wave still spawns after it. */
	private void nextWaveComesAfter(int key) throws InterruptedException {
		moreLifeOffer(19);
		final int waves = c.waveIndex;
		c.frame = c.eventTimes[0][waves];
		Phone.tap(key);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return c.waveIndex > waves;
			}
		});
	}

	@Test
	public void moreLifeRefusedKeepsTheNextWave() throws Exception {
		nextWaveComesAfter(Phone.POUND);
	}

	@Test
	public void moreLifeStarKeepsTheNextWave() throws Exception {
		nextWaveComesAfter(Phone.STAR);
	}
}
