import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Fixed 128 by 160 full-screen canvas holding game, menu and audio state. Enemy slots are filled
 * through spawnWave and configureEnemy.
 */
public class GameCanvas extends Canvas implements Runnable {
	String versionText = "\u7248\u672c 1.0.0";
	Font font2;
	final int screenWidth = 128;
	final int screenHeight = 160;
	static final byte KEY_UP = -1;
	static final byte KEY_DOWN = -2;
	static final byte KEY_LEFT = -3;
	static final byte KEY_RIGHT = -4;
	static final byte FIRE_KEY = -5;
	static final byte KEY_SOFT_LEFT = -6;
	static final byte KEY_SOFT_RIGHT = -7;
	static final byte KEY_STAR = 42;
	static final byte KEY_POUND = 35;
	public String phoneNumber = "555000100";
	public String label = "BILLING_CODE_1,GoodLuck!";
	public String infoText = "BILLING_CODE_2,GoodLuck!";
	/**
	 * Three rows, each non-decreasing and ending in 3000. The per-stage arrays below also have
	 * three entries each.
	 */
	public final int eventTimes[][] = new int[][] {
			{ 15, 30, 45, 60, 80, 100, 120, 130, 170, 170, 180, 210, 220, 230,
					250, 260, 260, 280, 290, 292, 294, 320, 322, 324, 340, 340,
					340, 340, 350, 352, 354, 380, 382, 384, 400, 400, 400, 400,
					410, 412, 414, 440, 442, 444, 470, 472, 474, 500, 502, 504,
					530, 540, 550, 560, 570, 580, 585, 610, 615, 620, 670, 710,
					712, 714, 740, 742, 744, 744, 790, 800, 805, 806, 840, 850,
					855, 865, 870, 885, 900, 915, 950, 950, 950, 950, 950, 985,
					985, 985, 985, 985, 1030, 1032, 1034, 1060, 1062, 1064,
					1090, 1092, 1094, 1120, 1122, 1124, 1130, 1130, 1130, 1130,
					1130, 1170, 1170, 1170, 1170, 1170, 1170, 1210, 1210, 1210,
					1210, 1210, 1290, 1293, 1293, 1296, 1296, 1299, 1299, 1350,
					1353, 1353, 1356, 1356, 1359, 1359, 1410, 1413, 1413, 1416,
					1416, 1419, 1419, 1600, 1630, 1632, 1634, 1670, 1672, 1674,
					1680, 1680, 1680, 1680, 1680, 1730, 1730, 1730, 1730, 1730,
					1760, 1763, 1763, 1766, 1766, 1769, 1769, 1810, 1812, 1814,
					1840, 1842, 1844, 1860, 1863, 1863, 1866, 1866, 1869, 1869,
					3000 },
			{ 40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300,
					300, 330, 330, 330, 330, 380, 384, 394, 404, 414, 430, 435,
					440, 440, 440, 445, 450, 455, 460, 460, 460, 480, 480, 510,
					515, 520, 525, 530, 535, 540, 540, 540, 545, 550, 555, 560,
					565, 570, 575, 580, 585, 590, 595, 600, 605, 670, 670, 670,
					670, 760, 790, 800, 800, 820, 820, 860, 863, 863, 866, 866,
					940, 940, 970, 970, 990, 990, 1080, 1085, 1090, 1095, 1100,
					1105, 1110, 1115, 1120, 1125, 1130, 1135, 1155, 1155, 1185,
					1185, 1200, 1200, 1200, 1220, 1223, 1223, 1226, 1226, 1240,
					1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295,
					1300, 1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 1340,
					1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370, 1390, 1390,
					1400, 1400, 1550, 1550, 1550, 1550, 1680, 1690, 1730, 1730,
					1800, 1805, 1810, 1815, 1820, 1825, 1850, 1853, 1853, 1856,
					1856, 3000 },
			{ 40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170,
					175, 175, 180, 180, 180, 185, 185, 189, 220, 230, 240, 250,
					290, 300, 310, 330, 350, 350, 350, 350, 400, 400, 420, 420,
					440, 440, 475, 475, 475, 475, 475, 495, 495, 495, 495, 515,
					515, 515, 515, 515, 600, 600, 620, 620, 780, 810, 810, 850,
					850, 850, 850, 880, 880, 900, 900, 920, 940, 960, 1000,
					1003, 1003, 1006, 1006, 1140, 1143, 1143, 1146, 1146, 1150,
					1159, 1170, 1188, 1200, 1225, 1240, 1242, 1259, 1266, 1278,
					1280, 1280, 1285, 1285, 1290, 1290, 1350, 1350, 1370, 1370,
					1390, 1390, 1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420,
					1430, 1430, 1450, 1450, 1450, 1480, 1480, 1480, 1530, 1530,
					1530, 1550, 1550, 1570, 1570, 1590, 1590, 1600, 1600, 1600,
					1630, 1630, 1650, 1650, 1776, 1776, 1801, 1801, 1818, 1818,
					1890, 1930, 1930, 1960, 1960, 1960, 1990, 1990, 2000, 2005,
					2005, 2010, 2010, 3000 } };
	public final int pathLengths[] = { 934, 980, 1050 };
	public final int scrollRestart[] = { 671, 710, 800 };
	public final int scrollRestartIndex[] = { 61, 62, 60 };
	public final int scoreTargets[] = { 1900, 1870, 2020 };
	public final int bossTimes[] = { 1629, 1631, 1920 };
	public final int startDepths[] = { 140, 140, 145 };
	public String leftFooter, playerTitle;
	public boolean paused, gameOver2, helpVisible, isPaused;
	public int gameState, menuCursor;
	public String menuItems2[], creditLines[];
	public int frameTick, topRow, bonusTimer2;
	public int collectedItems[], energy;
	public boolean inputPending;
	public int ammo, bombCount;
	public boolean autoCycle;
	public boolean UP, fireLocked, LEFT, bombHeld, RIGHT, DOWN;
	public int bombCount2;
	public boolean bossActive;
	public int bossHealth, bossPhase;
	public boolean dashing;
	public int animTick;
	public boolean blinking2, bossActive2;
	public int stage, distance, comboCount;
	public boolean isMuted, dialogActive, dying;
	public int blinkTimer2, pauseTimer;
	public int cursor, menuCursor2, optionIndex;
	public boolean gameOver, introShown, changeMode;
	public int chargeSegments;
	public boolean cheatUsed, hitFlash, bossIntro;
	public int stateValue;
	public int effectIndex2, loadProgress;
	public int cellValues[], slotIndexes[];
	public int effectIndex, actorIndex, shotIndex, enemyCount, blockIndex,
			effectIndex3, slotIndex, keyIndex, swapIndex, counterA, experience;
	public int frame, pairedIndex, useCooldown, segmentCount;
	public int dialogKind, dropChance;
	public boolean dialogDone;
	public int lastEvent;
	public boolean dropOn, bonusOn, bossEffect, bossEnded;
	public Sprite player, enemies[], bullets2[], bullets[], items[];
	public int itemCount, attackMode;
	public boolean autoFire;
	public int cooldown;
	public boolean blinking;
	public int bonusCount, flashTimer, dirX, attackStep;
	public int missCount, keyCount, doorState, cooldown2, accuracy, hitBonus,
			levelBonus, prevScore, tally;
	public boolean bossAlive, canAttack;
	public int bossIndex, baseX, baseY;
	public boolean hasFire, introDone;
	public int damage, blinkTimer;
	public boolean finalLevel;
	public int bonusTimer;
	public boolean bobbing;
	public Sprite particles[];
	public int dialogCursor1;
	public boolean dialogOpen;
	public int dialogCursor2;
	public boolean choiceOpen;
	public byte[] saveData;
	public int cursorRow;
	public short tilt, holdTicks, accelX, accelY, lastFrame;
	public int fireCooldown;
	public final short knockTable[] = { -27, 12, 35, -35, 19, 27, -12, -4, 4,
			-19 };
	protected static final byte[][] movementTable = {
			{ 1, 1, 1, 0, 1, 1, 1, 0, 0, 2, 2, 1, 2, 2, 1, 1, 2, 2, 2, 0, 2, 2,
					1, 1, 2, 2, 2, 0, 1, 1, 8 },
			{ 0, 1, 1, 2, 1, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2, 0, 0, 2, 0, 0, 2, 8 },
			{ 0, 0, 0, 1, 1, 2, 2, 2, 0, 0, 0, 2, 8 } };
	/**
	 * Shared across instances. Valid indexes for playMusic are 0 to 6.
	 */
	public static Player[] music = new Player[7];
	public int currentPlayer, lastFrame2;
	InputStream resourceStream;
	private String debugText;
	protected final Font largeFont;
	protected final Font font;
	protected final Font largeFont2;
	protected final Font boldFont;
	public GameCanvas(Dragon dragon) {
		this.largeFont = Font.getFont(0, 0, 8);
		this.font = Font.getFont(0, 0, 0);
		this.largeFont2 = Font.getFont(0, 0, 16);
		this.boldFont = Font.getFont(0, 1, 16);
		this.running = true;
		setFullScreenMode(true);
		this.font2 = Font.getDefaultFont();
		this.leftFooter = null;
		this.playerTitle = null;
		this.paused = false;
		this.gameOver2 = false;
		this.helpVisible = false;
		this.isPaused = false;
		this.gameState = 0;
		this.menuCursor = 0;
		this.menuItems2 = null;
		this.creditLines = null;
		this.frameTick = 0;
		this.inputPending = false;
		this.ammo = 0;
		this.bombCount = 0;
		this.autoCycle = false;
		this.autoFire = false;
		this.UP = false;
		this.fireLocked = false;
		this.LEFT = false;
		this.bombHeld = false;
		this.RIGHT = false;
		this.DOWN = false;
		this.bombCount2 = 0;
		this.bossActive = false;
		this.bossPhase = 0;
		this.dashing = false;
		this.animTick = 0;
		this.blinking2 = false;
		this.bossActive2 = false;
		this.distance = 0;
		this.isMuted = false;
		this.dialogActive = false;
		this.dying = false;
		this.blinkTimer2 = 0;
		this.pauseTimer = 0;
		this.cursor = 1;
		this.menuCursor2 = 1;
		this.optionIndex = 0;
		this.introShown = false;
		this.changeMode = false;
		this.chargeSegments = 0;
		this.cheatUsed = false;
		this.hitFlash = false;
		this.bossIntro = false;
		this.enemyCount = 0;
		this.frame = 0;
		this.pairedIndex = 0;
		this.dropChance = 0;
		this.dialogDone = false;
		this.lastEvent = 0;
		this.dropOn = false;
		this.bonusOn = false;
		this.bossEffect = false;
		this.bossEnded = false;
		this.player = null;
		this.enemies = null;
		this.bullets2 = null;
		this.bullets = null;
		this.items = null;
		this.itemCount = 0;
		this.cooldown = 0;
		this.blinking = false;
		this.bossAlive = false;
		this.canAttack = false;
		this.hasFire = false;
		this.introDone = false;
		this.finalLevel = false;
		this.particles = null;
		this.dialogOpen = false;
		this.choiceOpen = false;
		// Four bytes: index 1 gates music in playMusic and index 2 selects the health multiplier
		// in configureEnemy.
		this.saveData = new byte[4];
		this.currentPlayer = 0;
		this.lastFrame2 = 0;
		this.resourceStream = null;
		this.debugText = "now ok";
		this.frameImages = new Image[6];
		this.frameGraphics = new Graphics[6];
		// Computed from the literal screen height: with a 14-pixel font this is 160 - 14 - 1 =
		// 145.
		this.frameCount = 160 - this.font.getHeight() - 1;
		this.images = new Image[140];
		this.dragon = null;
		this.levelProgress = new int[5];
		this.animFrame = 0;
		this.lastKey = 0;
		this.frameIndex = 0;
		this.bgScroll = 0;
		this.counterB = 0;
		this.barTimer = 0;
		this.dragon = dragon;
		// Six 128 by 48 offscreen buffers with their Graphics are built before initObjects runs.
		for (int i = 0; i < 6; i++) {
			this.frameImages[i] = Image.createImage(128, 48);
			this.frameGraphics[i] = this.frameImages[i].getGraphics();
		}
		this.initObjects();
	}

	public void playMusic(int index) {
		// Tracks 5 and 6 are not restarted while already current. Other tracks restart from a stop
		// on every call, and negative indexes are ignored.
		if (index == 5 && currentPlayer == 5) {
			return;
		} else if (index == 6 && currentPlayer == 6) {
			return;
		} else if (index < 0) {
			return;
		}
		// The current track is stopped before the sound check, so turning sound off still silences
		// whatever was playing.
		stopMusic();
		// The requested track is recorded before the sound check, so it is kept even when
		// saveData[1] is 0 and nothing starts.
		lastFrame2 = index;
		if (saveData[1] == 0)
			return;
		try {
			// An index past the 7-slot music array, a null slot or a start failure is swallowed
			// here. currentPlayer then keeps its previous value.
			music[index].start();
			currentPlayer = index;
		} catch (Exception e) {
		}
	}

	public void stopMusic() {
		// A negative currentPlayer means nothing to stop. Stop failures are swallowed so callers
		// can always continue.
		if (this.currentPlayer < 0)
			return;
		try {
			music[this.currentPlayer].stop();
		} catch (Exception e) {

		}

	}

	// Fills the first free enemy slot from the current stage's spawn table.
	public void spawnWave() {
		loadProgress = 0;
		// Scans all 24 slots and configures at most one: the first inactive slot. Every handled
		// type returns right away, and if all slots are active nothing changes. This method
		// neither sets active nor advances enemyCount.
		for (; loadProgress < 24; loadProgress++) {
			if (enemies[loadProgress].active) {
				continue;
			}
			// For a stage other than 1 to 3, the slot keeps its previous type.
			switch (stage) {
			case 1:
				enemies[loadProgress].type = Stage1Spawns.rows[enemyCount][3];
				break;
			case 2:
				enemies[loadProgress].type = Stage2Spawns.sequences[enemyCount][3];
				break;
			case 3:
				enemies[loadProgress].type = Stage3Spawns.sequences[enemyCount][3];
			}
			switch (enemies[loadProgress].type) {
			// An unlisted type stops the scan with the type stored but no size, speed, health or
			// position set.
			default:
				return;
			case 0:
				configureEnemy(6, 7, 1, 3, 0, 1500);
				return;
			case 1:
				configureEnemy(8, 10, 1, 3, 0, 1850);
				return;
			case 2:
			case 7:
				configureEnemy(8, 9, 1, 3, 0, 2200);
				return;
			case 3:
			case 8:
				configureEnemy(13, 6, 5, 3, 5, 2430);
				return;
			case 4:
				configureEnemy(10, 5, 6, 3, 3, 2740);
				return;
			case 5:
				configureEnemy(13, 15, 2, 120, 0, 24000);
				enemies[loadProgress].special = true;
				bossAlive = true;
				bossIndex = loadProgress;
				// Unlike types 15 and 26, this boss only switches music while gameState is 3.
				if (gameState == 3 && !bossEnded)
					playMusic(2);
				return;
			case 6:
				configureEnemy(15, 20, 3, 180, 5, 50000);
				enemies[loadProgress].special = true;
				canAttack = true;
				bossIndex = loadProgress;
				return;
			case 10:
				configureEnemy(5, 17, 6, 3, 0, 2000);
				return;
			case 11:
				configureEnemy(7, 27, 2, 5, 0, 2350);
				return;
			case 12:
				configureEnemy(12, 27, 2, 7, 0, 2700);
				enemies[loadProgress].fireTimer = 0;
				return;
			case 13:
			case 14:
			case 25:
				configureEnemy(11, 8, 5, 3, 4, 1930);
				return;
			case 15:
				configureEnemy(7, 45, 2, 240, 0, 29000);
				enemies[loadProgress].special = true;
				bossIndex = loadProgress;
				bossAlive = true;
				if (!bossEnded)
					playMusic(2);
				return;
			case 16:
				configureEnemy(7, 7, 2, 10000, 0, 5000);
				enemies[loadProgress].special = true;
				return;
			case 17:
				configureEnemy(6, 6, 2, 10000, 0, 7000);
				enemies[loadProgress].special = true;
				return;
			case 18:
				configureEnemy(8, 75, 2, 240, 0, 0xea60);
				enemies[loadProgress].special = true;
				bossIndex = loadProgress;
				canAttack = true;
				return;
			case 19:
				configureEnemy(8, 8, 2, 10000, 0, 20000);
				enemies[loadProgress].special = true;
				enemies[loadProgress].state = 0;
				return;
			case 20:
				configureEnemy(5, 5, 0, 4, 0, 3000);
				return;
			case 21:
				configureEnemy(8, 9, 2, 8, 0, 3350);
				return;
			case 22:
				configureEnemy(8, 9, 2, 10, 0, 3700);
				return;
			case 23:
			case 51:
				configureEnemy(10, 5, 5, 4, 6, 3930);
				enemies[loadProgress].fireTimer = 0;
				return;
			case 24:
				configureEnemy(8, 8, 5, 5, 6, 3240);
				enemies[loadProgress].fireTimer = 0;
				return;
			case 26:
				configureEnemy(23, 31, 3, 300, 6, 34000);
				enemies[loadProgress].special = true;
				bossIndex = loadProgress;
				fireCooldown = 0;
				bossAlive = true;
				if (!bossEnded)
					playMusic(2);
				return;

			case 27:
				configureEnemy(30, 30, 3, 720, 0, 75000);
				enemies[loadProgress].special = true;
				bossIndex = loadProgress;
				canAttack = true;
				return;
			case 28:
				configureEnemy(6, 6, 0, 110, 0, 10000);
				enemies[loadProgress].special = true;
				return;
			}
		}
	}

	/**
	 * Unlisted types fall through to 0, the same category as types 1 to 4, 7 and 8. Only
	 * categories above 1 skip level-based health scaling.
	 */
	public int getEnemyCategory(int i) {
		switch (i) {
		case 0:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 16:
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 28:
		case 51:
			return 1;

		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
		case 8:
			return 0;

		case 5:
		case 6:
			return 2;

		case 15:
		case 18:
		case 26:
		case 27:
			return 3;
		}
		return 0;
	}

	/**
	 * Unlisted types report false.
	 */
	public boolean isFlyingType(int i) {
		switch (i) {
		case 0:
		case 1:
		case 2:
		case 5:
		case 7:
		case 10:
		case 11:
		case 12:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 27:
		case 28:
			return false;

		case 3:
		case 4:
		case 6:
		case 8:
		case 13:
		case 14:
		case 23:
		case 24:
		case 25:
		case 26:
		case 51:
			return true;
		}
		return false;
	}

	public void configureEnemy(int width, int height, int speed, int health,
			int shotType, int points) {
		// Relies on loadProgress and enemyCount set by spawnWave. The table's x is offset by 64
		// and its y is used as is.
		switch (stage) {
		case 1:
			enemies[loadProgress].setPosition(Stage1Spawns.rows[enemyCount][0] + 64,
					Stage1Spawns.rows[enemyCount][1]);
			enemies[loadProgress].pattern = Stage1Spawns.rows[enemyCount][4];
			break;

		case 2:
			enemies[loadProgress].setPosition(Stage2Spawns.sequences[enemyCount][0] + 64,
					Stage2Spawns.sequences[enemyCount][1]);
			enemies[loadProgress].pattern = Stage2Spawns.sequences[enemyCount][4];
			break;

		case 3:
			enemies[loadProgress].setPosition(Stage3Spawns.sequences[enemyCount][0] + 64,
					Stage3Spawns.sequences[enemyCount][1]);
			enemies[loadProgress].pattern = Stage3Spawns.sequences[enemyCount][4];
			break;
		}
		enemies[loadProgress].level = enemyCount;
		enemies[loadProgress].width = width;
		enemies[loadProgress].height = height;
		enemies[loadProgress].speed = speed;
		enemies[loadProgress].shotType = shotType;
		// Points are stored divided by 100, so 1500 becomes 15 and 0xea60 (60000) becomes 600.
		enemies[loadProgress].points = points / 100;
		// Health scales with difficulty and, from stage 3 on, with the player's level.
		if (saveData[2] == 0) {
			// Boss categories (above 1) keep their difficulty base health and skip level scaling.
			// Integer division truncates: on hard, a base of 3 becomes 4, 6 or 9 as player.level
			// rises past 3 and 6.
			if (stage < 3 || getEnemyCategory(enemies[loadProgress].type) > 1) {
				enemies[loadProgress].health = health;
				return;
			}
			if (player.level < 3)
				enemies[loadProgress].health = health;
			else if (player.level < 6)
				enemies[loadProgress].health = health * 3 / 2;
			else
				enemies[loadProgress].health = health * 2;
		} else {
			// On hard (saveData[2] nonzero) the base health is raised by half first, so 120
			// becomes 180. Level scaling then multiplies that by a further 3/2 or 2, giving 9/4 or
			// 3 overall.
			if (stage < 3 || getEnemyCategory(enemies[loadProgress].type) > 1) {
				enemies[loadProgress].health = health * 3 / 2;
				return;
			}
			if (player.level < 3)
				enemies[loadProgress].health = health * 3 / 2;
			else if (player.level < 6)
				enemies[loadProgress].health = health * 9 / 4;
			else
				enemies[loadProgress].health = health * 3;
		}
	}

	public void stepToward(int i, int j) {
		// Moves 3 pixels on one axis per call, vertical before horizontal. A gap under 3 counts as
		// arrived. Example: y 10 with target 12 leaves y alone and moves x instead.
		if (player.y >= j + 3)
			player.y -= 3;
		else if (player.y <= j - 3)
			player.y += 3;
		else if (player.x >= i + 3)
			player.x -= 3;
		else if (player.x <= i - 3)
			player.x += 3;
	}

	public boolean canShoot() {
		// Late in an action (actionTimer above 13) no shot is allowed.
		if (player.inAction && player.actionTimer > 13)
			return false;
		if (!blinking)
			return true;
		// While blinking, shots are allowed on 6 of every 8 cooldown values (remainder 2 to 7). A
		// negative cooldown gives a negative remainder and blocks firing.
		return cooldown % 8 >= 2;
	}

	/**
	 * Returns a non-negative result only when the true difference fits in an int. Extreme inputs
	 * wrap.
	 */
	public int absDifference(int i, int j) {
		if (i >= j)
			return i - j;
		else
			return j - i;
	}

	private Image[] frameImages;
	private Graphics[] frameGraphics;
	int frameCount;
	protected Image[] images;
	private Dragon dragon;
	private Thread gameThread;
	public boolean running;
	int phase;
	protected RecordStore recordStore;
	protected int pendingAction;
	protected int hudTimer;
	protected int lives;
	protected int kills;
	protected int maxHealth;
	protected int combo;
	protected int mode;
	protected int y;
	protected int x;
	protected int stepValue;
	public int levelProgress[];
	protected static final String mainMenuItems[] = { "\u7EE7\u7EED\u6E38\u620F",
			"\u5F00\u59CB\u6E38\u620F ", "\u8F7D\u5165\u6E38\u620F", "\u5E2E\u52A9",
			"\u5F97\u5206", "\u8BBE\u7F6E", "\u5173\u4E8E",
			"\u9000\u51FA\u6E38\u620F" };
	protected static final String pauseMenuItems[] = {
			"\u7EE7\u7EED\u6E38\u620F", "\u91CD\u65B0\u5F00\u59CB",
			"\u8F7D\u5165\u6E38\u620F", "\u5E2E\u52A9", "\u5F97\u5206",
			"\u8BBE\u7F6E", "\u5173\u4E8E", "\u9000\u51FA\u6E38\u620F" };
	protected static final String difficultyItems[] = {
			"\u7B80\u5355\u96be\u5ea6", "\u56F0\u96be\u96be\u5ea6" };
	protected static final String menuItems[] = { "\u83DC\u5355", "\u5173\u5361 1",
			"\u5173\u5361 2", "\u5173\u5361 3" };
	protected static final String soundOnItems[] = { "\u83DC\u5355",
			"\u58F0\u97F3 \u5F00" };
	protected static final String soundOffItems[] = { "\u83DC\u5355",
			"\u58F0\u97F3 \u5173" };
	private int helpScroll;
	private int animFrame;
	private byte lastKey;
	private int frameIndex;

	Graphics graphics;
	Image backImage;
	int bgScroll, counterB, barTimer, counterD, counterE;

}
