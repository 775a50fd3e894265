/*
 * Runs a scrolling shoot-'em-up on a 128 by 160 MIDP canvas. run loads images, MIDI tracks and
 * saved records, then loops on gameState: it steps the play field about every 80 ms and calls
 * repaint, paint draws the screen for the same state, and keyPressed and keyReleased turn keys
 * into flags and requests that the loop picks up. Enemies come from per-stage spawn tables whose
 * rows hold a spawn position, a type and a script of move codes, wait times and bullet patterns,
 * which stepEnemy replays one step at a time. Objects live in fixed Sprite pools reused through
 * their alive flags, and many methods take their target through shared index fields such as
 * targetIndex, enemyIndex, pickupIndex, bulletCursors and index, so each caller must set that
 * field before the call. Settings, high scores and per-level progress snapshots are kept as
 * big-endian ints in one record store, and two prompt states send a text message through the
 * wireless messaging API.
 */
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements Runnable so that start() can hand this canvas to the single game thread. The update
 * loop in run and the drawing in paint read and write the same fields directly, with no other
 * go-between.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Drawn centred on the state 7 screen by drawAbout.
	 */
	String versionText = "\u7248\u672c 1.0.0";
	/**
	 * Used to place the soft key labels and the skip prompt, while paint sets font or boldFont for
	 * the text itself.
	 */
	Font defaultFont;
	final int screenWidth = 128;
	final int screenHeight = 160;
	/**
	 * Device codes for the arrow, fire and soft keys as this canvas receives them. keyPressed and
	 * keyReleased pair the arrow and fire codes with the KEY_NUM2, 4, 5, 6 and 8 constants
	 * inherited from Canvas, so either set of keys moves the player and charges.
	 */
	static final byte KEY_UP = -1;
	static final byte KEY_DOWN = -2;
	static final byte KEY_LEFT = -3;
	static final byte KEY_RIGHT = -4;
	static final byte KEY_FIRE = -5;
	static final byte KEY_SOFT_LEFT = -6;
	static final byte KEY_SOFT_RIGHT = -7;
	/**
	 * 42 and 35 are the character codes of '*' and '#'. The message prompt states and the play
	 * state compare keyCode against the literals 42 and 35 rather than these names.
	 */
	static final byte KEY_STAR = 42;
	static final byte KEY_POUND = 35;
	/**
	 * Destination number handed to sendSms. State 777 sends label as the message body and state
	 * 778 sends infoText.
	 */
	public String phoneNumber = "555000100";
	public String label = "BILLING_CODE_1,GoodLuck!";
	public String infoText = "BILLING_CODE_2,GoodLuck!";
	/**
	 * One row per stage, indexed by stage - 1, of the frame numbers at which run spawns the next
	 * wave. Entry i belongs to spawn row i of that stage's table, because waveIndex indexes both.
	 * Rows must stay sorted, since run only compares the next entry with frame for equality: a
	 * frame value that is jumped over leaves that wave and every later one waiting.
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
	/**
	 * Boss loop tables, one entry per stage. While midBossAlive is set, updateScroll sends frame
	 * back to the Frames entry and waveIndex to the Waves entry once frame passes the Ends entry,
	 * so the waves in between repeat until the boss dies. In stage 1 a frame above 934 returns to
	 * 671 with waveIndex 61, whose spawn time is 710, the first entry after 671.
	 */
	public final int midBossLoopEnds[] = { 934, 980, 1050 };
	public final int midBossLoopFrames[] = { 671, 710, 800 };
	public final int midBossLoopWaves[] = { 61, 62, 60 };
	/**
	 * The same loop for each stage's final boss, used while finalBossAlive is set. In stage 1 a
	 * frame above 1900 returns to 1629 and waveIndex to 140, whose spawn time is 1630.
	 */
	public final int finalBossLoopEnds[] = { 1900, 1870, 2020 };
	public final int finalBossLoopFrames[] = { 1629, 1631, 1920 };
	public final int finalBossLoopWaves[] = { 140, 140, 145 };
	/**
	 * Footer labels, rewritten by setSoftKeys at the start of every paint and drawn by drawFooter;
	 * null leaves that side blank.
	 */
	public String leftSoftKey, rightSoftKey;
	/**
	 * levelChosen and newGameChosen are one-shot requests from the key handlers that run carries
	 * out and clears on its next gameplay pass. returningToTitle is set by returnToMenu and
	 * handled in run's state 2 branch. chargeReleased marks a release of the charge key, or a
	 * pause, for run to resolve.
	 */
	public boolean levelChosen, newGameChosen, returningToTitle, chargeReleased;
	/**
	 * gameState drives both run and paint: 1 loading, 2 title, 3 play, 4 stage results, 6 help, 7
	 * about, 8 scores, 9 paused, and 777 and 778 the two message prompts. returnState is the state
	 * that help, about and scores go back to.
	 */
	public int gameState, returnState;
	/**
	 * helpLines is wrapped once when run starts. storyLines is replaced for each cutscene or boss
	 * talk and set to null when it ends.
	 */
	public String helpLines[], storyLines[];
	/**
	 * playerAnimTick counts player animation ticks; drawPlayerSprite wraps it at 12, run also
	 * raises it while moving, and dropPickups reads it to pick directions. tileScroll is the pixel
	 * offset added to every background strip and returns to 0 each time a new strip is built, so
	 * it stays within one 48-pixel strip.
	 */
	public int playerAnimTick, topRow, tileScroll;
	/**
	 * collectedItems holds up to five usable items by effect code (3, 4 or 5), 0 meaning empty,
	 * and useItem keeps the filled slots packed at the front. lastKeyCode is the last key pressed
	 * in play or on the results screen; keyReleased and nextStage set it to 16, which stands for
	 * no key held.
	 */
	public int collectedItems[], lastKeyCode;
	/**
	 * Set by any key on the results screen; run then reveals the next result row after three
	 * passes instead of eight and clears it.
	 */
	public boolean inputPending;
	/**
	 * On the results screen ammo counts passes between row reveals, and the message states also
	 * raise it. volleyTimer counts passes since the last volley and fireVolley needs it above 4,
	 * so the automatic fire goes out at most once every five passes.
	 */
	public int ammo, volleyTimer;
	/**
	 * Held flag for the item-select key 1, set by keyPressed and cleared by keyReleased.
	 */
	public boolean selectKeyHeld;
	/**
	 * Held flags for the four directions, the item-use key 3 and the charge key (fire or 5).
	 * handleMovement reads them on every gameplay pass, and pause clears the directions and the
	 * charge key.
	 */
	public boolean UP, useKeyHeld, LEFT, chargeKeyHeld, RIGHT, DOWN;
	/**
	 * Number of filled entries at the front of collectedItems, 0 to 5.
	 */
	public int heldItemCount;
	/**
	 * Set by handleMovement while a direction key is held; run advances playerAnimTick only while
	 * it is true.
	 */
	public boolean playerMoving;
	/**
	 * shieldTimer counts shield frames in drawPlayerSprite, which ends the shield at 100.
	 * itemTimer counts passes of the beam, up to 50, and then of the fire column, up to 24.
	 */
	public int shieldTimer, itemTimer;
	/**
	 * True while the item-3 beam runs; run turns it into the fire column after 50 passes.
	 */
	public boolean dashing;
	/**
	 * Counts spin frames in drawSpinner, which ends the spin at 36.
	 */
	public int spinTimer;
	/**
	 * spinning marks the item-4 spin attack. bossBreath marks the boss breath started by bullet
	 * pattern 7 and carried out by updateScroll in stage 1.
	 */
	public boolean spinning, bossBreath;
	/**
	 * stage is 1 to 3 during play and 4 after the last stage is cleared; it is 0 only between
	 * resetGame or initObjects and the next nextStage. distance counts scrolled pixels in the
	 * stage, and clearTimer counts passes after the final boss falls.
	 */
	public int stage, distance, clearTimer;
	/**
	 * cutscene suspends the gameplay update in favour of the story or talk handling chosen by
	 * dialogKind. dialogActive walks the player to the bottom centre before a boss talk.
	 * leavingStage flies the player off the top after a stage is cleared.
	 */
	public boolean cutscene, dialogActive, leavingStage;
	/**
	 * talkTimer paces the boss talk steps and blinks their skip prompt; storyTimer scrolls the
	 * intro, times the ending and blinks the cutscene skip prompt.
	 */
	public int talkTimer, storyTimer;
	/**
	 * Cursors of the main or pause menu, the level list and the sound panel. menuCursor ranges 1
	 * to 7 in the title and game-over menu and 0 to 7 in the pause menu.
	 */
	public int menuCursor, levelCursor, soundCursor;
	/**
	 * menuOpen shows the pause menu in states 3 and 4 and freezes the gameplay update; the other
	 * two flags open the level and sound panels over whichever menu is showing.
	 */
	public boolean menuOpen, levelSelectOpen, soundPanelOpen;
	/**
	 * Filled charge cells, 0 to 17, drawn by drawChargeBar; handleMovement raises it by one per
	 * pass while the charge key is held.
	 */
	public int chargeSegments;
	/**
	 * chargeStarted is set on the first held pass, chargeFull once all 17 cells are filled, and
	 * chargedAttack while the rising strike runs, which run starts when the key is released with
	 * chargeFull set.
	 */
	public boolean chargeStarted, chargeFull, chargedAttack;
	public int stateValue;
	/**
	 * risingStep is the scratch counter of drawChargedAttack. loadProgress is both the loading bar
	 * width and the slot index that spawnWave hands to configureEnemy and that advanceShots loops
	 * with.
	 */
	public int risingStep, loadProgress;
	/**
	 * Slot numbers of the shots placed in the current volley and of the bullets placed by the
	 * current pattern; entry k holds the k-th placed object, so spawnShot, setAimDirection,
	 * setVelocityByAngle and configureSpawnedShot reach their target through them.
	 */
	public int shotCursors[], bulletCursors[];
	/**
	 * Shared index fields that act as hidden parameters: enemyIndex names the enemy for stepEnemy
	 * and spawnPattern, targetIndex the enemy for killMonster, isInvulnerable and dropPickups,
	 * pickupIndex the pickup for bouncePickup, and placedIndex the bullet for
	 * configureSpawnedShot.
	 */
	public int bulletIndex, enemyIndex, shotIndex, waveIndex, targetIndex,
			pickupIndex, slotIndex, heldIndex, swapIndex, counterA, selectedItem;
	/**
	 * frame is the stage timeline compared with eventTimes and rewound by the boss loops.
	 * selectCooldown and useCooldown count passes since the last item switch or use, and each must
	 * exceed 4 before the next one. segmentCount is a drawing counter shared by drawBeam and
	 * drawFireColumn.
	 */
	public int frame, selectCooldown, useCooldown, segmentCount;
	/**
	 * dialogKind selects what a cutscene runs: 0 the scrolling intro, 1 the boss talk, 2 the
	 * ending.
	 */
	public int dialogKind, dropChance;
	/**
	 * Set when a level is started from the level list so the stage 1 intro story is not shown; run
	 * clears it on the stage's first frame.
	 */
	public boolean skipIntro;
	/**
	 * The state saved by pause; showNotify and start copy it back into gameState.
	 */
	public int pausedState;
	/**
	 * weaponFlash picks the level-up flash over the other flash in drawPlayerSprite; shieldOn
	 * marks the item-5 shield; gameOverShown is set when the death animation ends and turns the
	 * play screen into its game-over form.
	 */
	public boolean weaponFlash, healthFlash, shieldOn, gameOverShown;
	/**
	 * Sprite pools created in initObjects. The update code scans 25 shots, 24 enemies, 40 bullets
	 * and 5 pickups, and a Sprite counts as in use while its alive flag is set.
	 */
	public Sprite player, enemies[], shots[], bullets[], pickups[];
	/**
	 * loadingDone hides the loading bar once run has finished loading. foldedStep is the folded
	 * attack step shared by hitWithChargedAttack and hitPlayerWithBreath.
	 */
	public int loadingDone, foldedStep;
	/**
	 * Set when a final boss dies: it stops wave spawning and the scroll, and starts the clearTimer
	 * count toward the results screen.
	 */
	public boolean stageCleared;
	/**
	 * blinkTimer counts the post-hit blink in drawPlayerSprite, which ends it on the 24th draw.
	 * While blinking is set, bullets, contact and the breath do no damage.
	 */
	public int blinkTimer;
	public boolean blinking;
	/**
	 * shotsPlaced counts bullets placed by spawnPattern, placedIndex loops over them, dirX holds
	 * the last horizontal sign computed by the aiming helpers, and attackStep counts the passes of
	 * the boss breath, 0 to 40.
	 */
	public int shotsPlaced, placedIndex, dirX, attackStep;
	/**
	 * spawnCount counts waves spawned and killCount enemies destroyed; at stage end run turns them
	 * into accuracy and the two bonuses shown on the results screen, with prevScore holding the
	 * score before the bonuses.
	 */
	public int missCount, keyCount, spawnCount, killCount, accuracy, hitBonus,
			levelBonus, prevScore, tally;
	/**
	 * Set while a mid or final boss is on the field; they stop the scroll, switch updateScroll to
	 * the wave loops and show the boss bar.
	 */
	public boolean midBossAlive, finalBossAlive;
	/**
	 * bossIndex is the enemy slot of the current boss, read by the breath attack and the boss bar.
	 * fireX and fireY fix the fire column where the player stood when the beam ended.
	 */
	public int bossIndex, fireX, fireY;
	/**
	 * hasFire marks the fire column that follows the beam; mainMenuOpen shows the title menu in
	 * state 2.
	 */
	public boolean hasFire, mainMenuOpen;
	/**
	 * damage is a scratch value set just before each health subtraction; chargeFlashTimer cycles 0
	 * to 7 to flash the full charge bar.
	 */
	public int damage, chargeFlashTimer;
	/**
	 * Set after the last stage's results are computed; the results soft keys then lead to the
	 * ending instead of the next stage.
	 */
	public boolean finalLevel;
	public int volleyIndex;
	/**
	 * True only on passes where updateScroll moved the background. Dying bullets, explosions and
	 * some particles sink one pixel on those passes so they stay with the ground.
	 */
	public boolean scrolling;
	/**
	 * Explosion effect pool; drawParticles and the spawn helpers scan its first 30 slots.
	 */
	public Sprite particles[];
	/**
	 * newGameDifficulty and loadDifficulty hold the 0 or 1 chosen in the two difficulty panels
	 * until it is copied into settings[2].
	 */
	public int newGameDifficulty;
	public boolean dialogOpen;
	public int loadDifficulty;
	public boolean loadDifficultyOpen;
	/**
	 * Settings as stored in record 1: [0] the last unlocked level for difficulty 0, [1] sound on
	 * (1) or off (0), [2] the difficulty, nonzero for the harder one, [3] the last unlocked level
	 * for that harder difficulty. loadRecord may replace the array with the stored record.
	 */
	public byte[] settings;
	/**
	 * How many lines of the results screen are shown; drawResults caps it at 11.
	 */
	public int resultRow;
	/**
	 * holdTicks, stepPattern, rowType and lastStep are loaded by stepEnemy from the current
	 * enemy's script row: how many extra passes the step lasts, the bullet pattern fired as it
	 * ends, the enemy type, and the index of the final step.
	 */
	public short tilt, holdTicks, stepPattern, rowType, lastStep;
	/**
	 * Next offset used by bullet pattern 17; spawnWave resets it when boss type 26 appears.
	 */
	public int shotOffsetIndex;
	/**
	 * Horizontal offsets for pattern 17, taken in order so its straight-down shots spread across
	 * the boss's width: with the boss at x 64 the first three land at 37, 76 and 99.
	 */
	public final short shotOffsets[] = { -27, 12, 35, -35, 19, 27, -12, -4, 4,
			-19 };
	/**
	 * Image choice for each boss-talk step, one row per stage: 0 and 1 pick images 70 and 69 in
	 * drawTalkPortrait, and 2 also lets paint draw the enemies during the talk. Each row has one
	 * more entry than the talkStep at which run ends that stage's talk (30, 21 and 12), so the
	 * last step reached stays inside the row.
	 */
	protected static final byte[][] speakers = {
			{ 1, 1, 1, 0, 1, 1, 1, 0, 0, 2, 2, 1, 2, 2, 1, 1, 2, 2, 2, 0, 2, 2,
					1, 1, 2, 2, 2, 0, 1, 1, 8 },
			{ 0, 1, 1, 2, 1, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2, 0, 0, 2, 0, 0, 2, 8 },
			{ 0, 0, 0, 1, 1, 2, 2, 2, 0, 0, 0, 2, 8 } };
	/**
	 * Seven MIDI players filled by loadSounds and shared by every canvas instance. run starts 0 on
	 * the title, 1 in play, 2 for bosses, 3 with the new-game intro, 4 with the ending, 5 when a
	 * stage is cleared and 6 when the player dies.
	 */
	public static Player[] music = new Player[7];
	/**
	 * currentTrack is the track last started, or -1 for none, and is what the pause menu resumes.
	 * requestedTrack is the last track asked for, kept even with sound off so that turning sound
	 * on during play can pick it up.
	 */
	public int currentTrack, requestedTrack;
	/**
	 * Closed in loadImages' finally block when it is not null.
	 */
	InputStream resourceStream;
	private String debugText;
	/**
	 * Four fonts: small plain, medium plain, large plain and large bold, used for talk text and
	 * results lines, most text, the results header, and headings and banners.
	 */
	protected final Font smallFont;
	protected final Font font;
	protected final Font largeFont;
	protected final Font boldFont;
	/**
	 * Builds the canvas in full-screen mode, allocates the six off-screen tile strips and the 140
	 * image slots, and creates the sprite pools. Images, sounds and records are loaded later by
	 * run, on the thread that start() launches.
	 */
	public GameCanvas(Dragon dragon) {
		// Font.getFont(face, style, size) with the MIDP constants: face 0 is the system face,
		// style 0 plain and 1 bold, size 8 small, 0 medium and 16 large.
		this.smallFont = Font.getFont(0, 0, 8);
		this.font = Font.getFont(0, 0, 0);
		this.largeFont = Font.getFont(0, 0, 16);
		this.boldFont = Font.getFont(0, 1, 16);
		// running starts true, so the first start() call skips the state restore and only launches
		// the thread; afterwards it is false only between pause and the next showNotify or start.
		this.running = true;
		setFullScreenMode(true);
		this.defaultFont = Font.getDefaultFont();
		this.leftSoftKey = null;
		this.rightSoftKey = null;
		this.levelChosen = false;
		this.newGameChosen = false;
		this.returningToTitle = false;
		this.chargeReleased = false;
		this.gameState = 0;
		this.returnState = 0;
		this.helpLines = null;
		this.storyLines = null;
		this.playerAnimTick = 0;
		this.inputPending = false;
		this.ammo = 0;
		this.volleyTimer = 0;
		this.selectKeyHeld = false;
		this.stageCleared = false;
		this.UP = false;
		this.useKeyHeld = false;
		this.LEFT = false;
		this.chargeKeyHeld = false;
		this.RIGHT = false;
		this.DOWN = false;
		this.heldItemCount = 0;
		this.playerMoving = false;
		this.itemTimer = 0;
		this.dashing = false;
		this.spinTimer = 0;
		this.spinning = false;
		this.bossBreath = false;
		this.distance = 0;
		this.cutscene = false;
		this.dialogActive = false;
		this.leavingStage = false;
		this.talkTimer = 0;
		this.storyTimer = 0;
		this.menuCursor = 1;
		this.levelCursor = 1;
		this.soundCursor = 0;
		this.levelSelectOpen = false;
		this.soundPanelOpen = false;
		this.chargeSegments = 0;
		this.chargeStarted = false;
		this.chargeFull = false;
		this.chargedAttack = false;
		this.waveIndex = 0;
		this.frame = 0;
		this.selectCooldown = 0;
		this.dropChance = 0;
		this.skipIntro = false;
		this.pausedState = 0;
		this.weaponFlash = false;
		this.healthFlash = false;
		this.shieldOn = false;
		this.gameOverShown = false;
		this.player = null;
		this.enemies = null;
		this.shots = null;
		this.bullets = null;
		this.pickups = null;
		this.loadingDone = 0;
		this.blinkTimer = 0;
		this.blinking = false;
		this.midBossAlive = false;
		this.finalBossAlive = false;
		this.hasFire = false;
		this.mainMenuOpen = false;
		this.finalLevel = false;
		this.particles = null;
		this.dialogOpen = false;
		this.loadDifficultyOpen = false;
		this.settings = new byte[4];
		this.currentTrack = 0;
		this.requestedTrack = 0;
		this.resourceStream = null;
		this.debugText = "now ok";
		this.tileBuffers = new Image[6];
		this.tileGraphics = new Graphics[6];
		// Top of the footer bar, one pixel above a line of text at the bottom edge: a 14-pixel
		// font gives 145. Menus, help text and the scroll bar are all placed relative to it.
		this.softKeyBarY = 160 - this.font.getHeight() - 1;
		// Slots are assigned by loadImages and read by number throughout the drawing code; 139 is
		// the highest slot loaded.
		this.images = new Image[140];
		this.dragon = null;
		// Five scores in descending order, read from record 2 by loadRecord and written back by
		// saveRecord(1).
		this.highScores = new int[5];
		this.talkStep = 0;
		this.newestTileBuffer = 0;
		this.spinFrame = 0;
		this.bgScroll = 0;
		this.counterB = 0;
		this.barTimer = 0;
		this.dragon = dragon;
		// Each strip buffer is 128 by 48: three rows of 16-pixel tiles in 11 columns of 12 pixels,
		// so the last column runs 4 pixels past the right edge and is cut off.
		for (int i = 0; i < 6; i++) {
			this.tileBuffers[i] = Image.createImage(128, 48);
			this.tileGraphics[i] = this.tileBuffers[i].getGraphics();
		}
		// initObjects also sets stage to 0, which the first nextStage in run turns into 1.
		this.initObjects();
	}

	public void playMusic(int index) {
		// Tracks 5 and 6 are not started again while they are current. Any other index stops the
		// current track first, even when it is the one being asked for.
		if (index == 5 && currentTrack == 5) {
			return;
		} else if (index == 6 && currentTrack == 6) {
			return;
		} else if (index < 0) {
			return;
		}
		// The stop happens even with sound off, so a track change while sound is off leaves
		// nothing playing.
		stopMusic();
		// The requested track is recorded before the sound check, so it is kept even when
		// settings[1] is 0 and nothing starts.
		requestedTrack = index;
		if (settings[1] == 0)
			return;
		try {
			// An index past the 7-slot music array, a null slot or a start failure is swallowed
			// here. currentTrack then keeps its previous value.
			music[index].start();
			// Reached only after start() returns, so currentTrack names a track that did start.
			currentTrack = index;
		} catch (Exception e) {
		}
	}

	public void stopMusic() {
		// A negative currentTrack means nothing to stop. Stop failures are swallowed so callers
		// can always continue.
		if (this.currentTrack < 0)
			return;
		try {
			// Player.stop pauses the track; currentTrack keeps its value, so a later
			// playMusic(currentTrack) can start the same track again.
			music[this.currentTrack].stop();
		} catch (Exception e) {

		}

	}

	// Fills the first free enemy slot from the current stage's spawn table.
	public void spawnWave() {
		// loadProgress is reused as the slot index; configureEnemy and the boss bookkeeping below
		// read it, so nothing between here and those reads may change it.
		loadProgress = 0;
		// Scans all 24 slots and configures at most one: the first inactive slot. Every handled
		// type returns right away, and if all slots are active nothing changes. This method
		// neither sets active nor advances waveIndex.
		for (; loadProgress < 24; loadProgress++) {
			if (enemies[loadProgress].alive) {
				continue;
			}
			// Column 3 of the current spawn row holds the type; the same row's x, y and drop
			// effect are read later in configureEnemy. Any other stage value leaves the type as
			// the slot last held.
			switch (stage) {
			case 1:
				enemies[loadProgress].type = Stage1Spawns.rows[waveIndex][3];
				break;
			case 2:
				enemies[loadProgress].type = Stage2Spawns.sequences[waveIndex][3];
				break;
			case 3:
				enemies[loadProgress].type = SequenceTable.sequences[waveIndex][3];
			}
			// configureEnemy takes half width, half height, speed, base health, the damage dealt
			// on contact (stored in attack) and points, which become a score of points / 100: type
			// 0 gives 15. An unlisted type returns without calling it, so nothing is placed
			// although run still counts the wave.
			switch (enemies[loadProgress].type) {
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
				midBossAlive = true;
				bossIndex = loadProgress;
				// Of the mid bosses, only type 5 also requires play state 3 before switching to
				// track 2; types 15 and 26 check gameOverShown alone.
				if (gameState == 3 && !gameOverShown)
					playMusic(2);
				return;
			// Final boss types 6, 18 and 27 keep the current music; their death switches to track
			// 5 in killMonster.
			case 6:
				configureEnemy(15, 20, 3, 180, 5, 50000);
				enemies[loadProgress].special = true;
				finalBossAlive = true;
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
				// variant 0 is the type 12 launcher with both parts drawn. stepEnemy moves it to
				// 1, 2 or 3 on move codes 30 to 32, and pattern 11 uses it to pick the launch
				// height.
				enemies[loadProgress].variant = 0;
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
				midBossAlive = true;
				if (!gameOverShown)
					playMusic(2);
				return;
			case 16:
				// Types 16, 17 and 19 are listed in isInvulnerable, so the player's attacks, shots
				// and contact pass them by and their 10000 base health is never worn down on those
				// paths. Marking them special makes stepEnemy loop their scripts.
				configureEnemy(7, 7, 2, 10000, 0, 5000);
				enemies[loadProgress].special = true;
				return;
			case 17:
				configureEnemy(6, 6, 2, 10000, 0, 7000);
				enemies[loadProgress].special = true;
				return;
			case 18:
				// 0xea60 is 60000, which gives a score of 600.
				configureEnemy(8, 75, 2, 240, 0, 0xea60);
				enemies[loadProgress].special = true;
				bossIndex = loadProgress;
				finalBossAlive = true;
				return;
			case 19:
				configureEnemy(8, 8, 2, 10000, 0, 20000);
				enemies[loadProgress].special = true;
				// For type 19, pairedIndex is the frame that drawEnemies passes to drawTile,
				// starting from its first frame.
				enemies[loadProgress].pairedIndex = 0;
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
				// variant picks image 124 + variant in drawEnemies; stepEnemy sets it to 0, 1 or 2
				// from the move code.
				enemies[loadProgress].variant = 0;
				return;
			case 24:
				configureEnemy(8, 8, 5, 5, 6, 3240);
				// For type 24, variant is the facing passed to drawRotatedSprite, set by stepEnemy
				// from move codes 9 to 16.
				enemies[loadProgress].variant = 0;
				return;
			case 26:
				configureEnemy(23, 31, 3, 300, 6, 34000);
				enemies[loadProgress].special = true;
				bossIndex = loadProgress;
				// Restarts pattern 17's offset sequence from the first entry of shotOffsets.
				shotOffsetIndex = 0;
				midBossAlive = true;
				if (!gameOverShown)
					playMusic(2);
				return;

			case 27:
				configureEnemy(30, 30, 3, 720, 0, 75000);
				enemies[loadProgress].special = true;
				bossIndex = loadProgress;
				finalBossAlive = true;
				return;
			case 28:
				// Type 28 is special but excluded from the sweep in killMonster, so its death does
				// not clear the field.
				configureEnemy(6, 6, 0, 110, 0, 10000);
				enemies[loadProgress].special = true;
				return;
			}
		}
	}

	/**
	 * Groups enemy types into four numbers. configureEnemy tests whether the result is above 1,
	 * which holds for the six boss types 5, 6, 15, 18, 26 and 27; unlisted types give 0.
	 */
	public int getEnemyCategory(int type) {
		switch (type) {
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
	 * Splits enemy types into two sets. drawEnemies draws the true set in a second pass so it
	 * appears above the rest, and checkCollisions lets only the true set hurt the player on
	 * contact. Unlisted types count as false.
	 */
	public boolean isFlyingType(int type) {
		switch (type) {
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

	/**
	 * Fills enemies[loadProgress] from the current spawn row and the given values: position, drop
	 * effect, script row, size, speed, contact damage and score, then a health that depends on the
	 * difficulty and, from stage 3, on the player's weapon level.
	 */
	public void configureEnemy(int width, int height, int speed, int health,
			int shotType, int points) {
		// Relies on loadProgress and waveIndex set by spawnWave. The table's x is offset by 64
		// and its y is used as is.
		switch (stage) {
		case 1:
			enemies[loadProgress].spawnAt(Stage1Spawns.rows[waveIndex][0] + 64,
					Stage1Spawns.rows[waveIndex][1]);
			enemies[loadProgress].effect = Stage1Spawns.rows[waveIndex][4];
			break;

		case 2:
			enemies[loadProgress].spawnAt(Stage2Spawns.sequences[waveIndex][0] + 64,
					Stage2Spawns.sequences[waveIndex][1]);
			enemies[loadProgress].effect = Stage2Spawns.sequences[waveIndex][4];
			break;

		case 3:
			enemies[loadProgress].spawnAt(SequenceTable.sequences[waveIndex][0] + 64,
					SequenceTable.sequences[waveIndex][1]);
			enemies[loadProgress].effect = SequenceTable.sequences[waveIndex][4];
			break;
		}
		// kind keeps the spawn row number so stepEnemy can go on reading this enemy's script from
		// the same row after waveIndex has moved on.
		enemies[loadProgress].kind = waveIndex;
		enemies[loadProgress].halfWidth = width;
		enemies[loadProgress].halfHeight = height;
		enemies[loadProgress].speed = speed;
		enemies[loadProgress].attack = shotType;
		// Points are stored in hundreds: 24000 gives 240, and killMonster adds this value, or 5/2
		// of it on the harder difficulty, to the player's score.
		enemies[loadProgress].score = points / 100;
		// Health scales with difficulty and, from stage 3 on, with the player's level.
		if (settings[2] == 0) {
			// Boss categories (above 1) keep their difficulty base health and skip level scaling.
			// Integer division truncates: on hard, a base of 3 becomes 4, 6 or 9 as player.kind
			// rises past 3 and 6.
			if (stage < 3 || getEnemyCategory(enemies[loadProgress].type) > 1) {
				enemies[loadProgress].health = health;
				return;
			}
			// player.kind is the weapon level, 0 to 8. On difficulty 0 a base of 3 stays 3 up to
			// level 2, becomes 4 for levels 3 to 5 and 6 from level 6 on.
			if (player.kind < 3)
				enemies[loadProgress].health = health;
			else if (player.kind < 6)
				enemies[loadProgress].health = health * 3 / 2;
			else
				enemies[loadProgress].health = health * 2;
		} else {
			// On hard (settings[2] nonzero) the base health is raised by half first, so 120
			// becomes 180. Level scaling then multiplies that by a further 3/2 or 2, giving 9/4 or
			// 3 overall.
			if (stage < 3 || getEnemyCategory(enemies[loadProgress].type) > 1) {
				enemies[loadProgress].health = health * 3 / 2;
				return;
			}
			if (player.kind < 3)
				enemies[loadProgress].health = health * 3 / 2;
			else if (player.kind < 6)
				enemies[loadProgress].health = health * 9 / 4;
			else
				enemies[loadProgress].health = health * 3;
		}
	}

	/**
	 * Moves the player 3 pixels toward (x, y), one axis per call and y before x, and stops once
	 * both axes are within 2 pixels. From (70, 150) toward (64, 155) it goes to (70, 153), then
	 * (67, 153), then (64, 153) and stays.
	 */
	public void stepToward(int x, int y) {
		if (player.y >= y + 3)
			player.y -= 3;
		else if (player.y <= y - 3)
			player.y += 3;
		else if (player.x >= x + 3)
			player.x -= 3;
		else if (player.x <= x - 3)
			player.x += 3;
	}

	public boolean playerVisible() {
		// Late in the death animation (anim above 13) the player is hidden.
		if (player.dead && player.anim > 13)
			return false;
		if (!blinking)
			return true;
		// While blinking, the player shows on 6 of every 8 blinkTimer values (remainder 2 to 7). A
		// negative blinkTimer gives a negative remainder and hides it.
		return blinkTimer % 8 >= 2;
	}

	/**
	 * Distance along one axis. Every hit test compares it with a sum of half sizes using <=, so
	 * boxes that just share an edge still count as touching.
	 */
	public int absDifference(int a, int b) {
		if (a >= b)
			return a - b;
		else
			return b - a;
	}

	/**
	 * Six off-screen strips of background tiles and their Graphics, written by buildTileBuffers
	 * and drawn stacked by drawScrollingTiles.
	 */
	private Image[] tileBuffers;
	private Graphics[] tileGraphics;
	int softKeyBarY;
	protected Image[] images;
	/**
	 * The owning application object; activateSelection calls it to exit from the title menu.
	 */
	private Dragon dragon;
	/**
	 * Created by the first start() call; later calls reuse it.
	 */
	private Thread gameThread;
	/**
	 * False while paused; showNotify and start restore the saved state only when it is false.
	 */
	public boolean running;
	/**
	 * Counts the pickups placed so far by the current multi-item drop in dropPickups.
	 */
	int pickupsPlaced;
	/**
	 * Opened and closed again within each loadRecord and saveRecord call.
	 */
	protected RecordStore recordStore;
	/**
	 * Copy of the player's state that saveRecord fills just before writing a progress snapshot.
	 */
	protected int savedKind;
	protected int savedScore;
	protected int savedItem0;
	protected int savedItem1;
	protected int savedItem2;
	protected int savedItem3;
	protected int savedItem4;
	protected int y;
	protected int x;
	protected int stepValue;
	/**
	 * Five scores, highest first; drawScores lists the first four.
	 */
	public int highScores[];
	/**
	 * Title menu entries in the order activateSelection numbers its cursor. The title draws them
	 * from index 1 on, so entry 0 is not shown there.
	 */
	protected static final String mainMenuItems[] = { "\u7EE7\u7EED\u6E38\u620F",
			"\u5F00\u59CB\u6E38\u620F ", "\u8F7D\u5165\u6E38\u620F", "\u5E2E\u52A9",
			"\u5F97\u5206", "\u8BBE\u7F6E", "\u5173\u4E8E",
			"\u9000\u51FA\u6E38\u620F" };
	/**
	 * Pause and results menu entries, indexed by the same cursor values as the title menu; after
	 * game over paint starts the list at index 1.
	 */
	protected static final String pauseMenuItems[] = {
			"\u7EE7\u7EED\u6E38\u620F", "\u91CD\u65B0\u5F00\u59CB",
			"\u8F7D\u5165\u6E38\u620F", "\u5E2E\u52A9", "\u5F97\u5206",
			"\u8BBE\u7F6E", "\u5173\u4E8E", "\u9000\u51FA\u6E38\u620F" };
	/**
	 * Two entries for the difficulty panels; the chosen index becomes settings[2].
	 */
	protected static final String difficultyItems[] = {
			"\u7B80\u5355\u96be\u5ea6", "\u56F0\u96be\u96be\u5ea6" };
	/**
	 * Entry 0 closes the level list and entries 1 to 3 start that stage; drawPanels shows entries
	 * only up to the last unlocked level.
	 */
	protected static final String levelItems[] = { "\u83DC\u5355", "\u5173\u5361 1",
			"\u5173\u5361 2", "\u5173\u5361 3" };
	/**
	 * The sound panel shows this array while settings[1] is 1 and the next one otherwise; entry 1
	 * toggles the sound in handleSoundKey.
	 */
	protected static final String soundOnItems[] = { "\u83DC\u5355",
			"\u58F0\u97F3 \u5F00" };
	protected static final String soundOffItems[] = { "\u83DC\u5355",
			"\u58F0\u97F3 \u5173" };
	/**
	 * First help line shown; handleHelpKey moves it and drawHelp shifts the text by it.
	 */
	private int helpScroll;
	/**
	 * Current boss-talk step; it indexes speakers and scrolls the talk text up two lines per step.
	 */
	private int talkStep;
	/**
	 * Buffer that received the last strip built; drawScrollingTiles puts it at the top of the
	 * stack.
	 */
	private byte newestTileBuffer;
	/**
	 * Spin animation frame, 0 to 2, set by drawSpinner and read by drawFrameSprite.
	 */
	private int spinFrame;

	/**
	 * Graphics used by the rotate-and-draw helpers. paint sets it to the screen at the start of
	 * every paint, and drawLoadingScreen points it at a fresh off-screen image.
	 */
	Graphics graphics;
	Image backImage;
	/**
	 * hintBlink counts drawHealthBar calls to blink the hint text in the corner.
	 */
	int bgScroll, counterB, barTimer, counterD, hintBlink;

	// 加载全部图片，并逐步更新加载进度
	private void loadImages()
	{
		try
		{
			// loadProgress is the loading bar width in pixels. It is raised in steps between
			// batches of images, each followed by a repaint, so the bar grows while the loading
			// continues on this thread.
			loadProgress = 0;
			// Collects garbage and pauses briefly before the images are created.
			System.gc();
			delay(50);
			// The title image comes first and gameState becomes 1 only afterwards, because
			// drawLoadingScreen draws images[71] and needs it to exist.
			images[71] = Image.createImage("/image/title.png");
			gameState = 1;
			repaint();
			images[50] = Image.createImage("/image/004001.png");
			images[53] = Image.createImage("/image/004201.png");
			images[56] = Image.createImage("/image/004401.png");
			images[139] = Image.createImage("/image/epil.png");
			loadProgress = 8;
			repaint();
			// images[73] is drawn after the accuracy value on the results screen.
			images[73] = Image.createImage("/image/%.png"); 
			images[1] = Image.createImage("/image/000101.png");
			images[2] = Image.createImage("/image/000102.png");
			images[3] = Image.createImage("/image/000103.png");
			images[4] = Image.createImage("/image/000201.png");
			images[5] = Image.createImage("/image/000202.png");
			images[6] = Image.createImage("/image/000203.png");
			images[7] = Image.createImage("/image/000301.png");
			images[8] = Image.createImage("/image/000302.png");
			images[9] = Image.createImage("/image/000303.png");
			images[12] = Image.createImage("/image/001001.png");
			images[11] = Image.createImage("/image/001002.png");
			images[10] = Image.createImage("/image/001003.png");
			images[15] = Image.createImage("/image/001101.png");
			images[14] = Image.createImage("/image/001102.png");
			images[13] = Image.createImage("/image/001103.png");
			loadProgress = 15;
			repaint();
			images[18] = Image.createImage("/image/001201.png");
			images[17] = Image.createImage("/image/001202.png");
			images[16] = Image.createImage("/image/001203.png");
			images[19] = Image.createImage("/image/001301.png");
			images[20] = Image.createImage("/image/001302.png");
			images[21] = Image.createImage("/image/001303.png");
			images[22] = Image.createImage("/image/001304.png");
			images[23] = Image.createImage("/image/001601.png");
			images[24] = Image.createImage("/image/001701.png");
			images[25] = Image.createImage("/image/001801.png");
			images[26] = Image.createImage("/image/001802.png");
			images[27] = Image.createImage("/image/001803.png");
			images[28] = Image.createImage("/image/001804.png");
			images[29] = Image.createImage("/image/001805.png");
			images[30] = Image.createImage("/image/001806.png");
			images[31] = Image.createImage("/image/001901.png");
			loadProgress = 22;
			repaint();
			images[32] = Image.createImage("/image/002001.png");
			images[33] = Image.createImage("/image/002002.png");
			images[34] = Image.createImage("/image/002003.png");
			images[35] = Image.createImage("/image/002101.png");
			images[36] = Image.createImage("/image/002102.png");
			images[37] = Image.createImage("/image/002103.png");
			images[38] = Image.createImage("/image/002201.png");
			images[39] = Image.createImage("/image/002202.png");
			images[40] = Image.createImage("/image/002203.png");
			images[41] = Image.createImage("/image/002301.png");
			images[42] = Image.createImage("/image/002302.png");
			images[43] = Image.createImage("/image/002303.png");
			images[44] = Image.createImage("/image/002304.png");
			images[45] = Image.createImage("/image/003001.png");
			images[46] = Image.createImage("/image/003101.png");
			images[47] = Image.createImage("/image/003201.png");
			images[48] = Image.createImage("/image/003301.png");
			loadProgress = 30;
			repaint();
			images[49] = Image.createImage("/image/003401.png");

			images[51] = Image.createImage("/image/004101.png");
			images[52] = Image.createImage("/image/004102.png");
			images[54] = Image.createImage("/image/004301.png");
			images[55] = Image.createImage("/image/004302.png");
			loadProgress = 35;
			repaint();
			images[57] = Image.createImage("/image/004501.png");
			images[58] = Image.createImage("/image/004502.png");
			images[59] = Image.createImage("/image/004601.png");			
			images[60] = Image.createImage("/image/005001.png");			
			images[61] = Image.createImage("/image/006001.png");
			images[62] = Image.createImage("/image/006002.png");
			images[63] = Image.createImage("/image/006003.png");
			images[64] = Image.createImage("/image/006004.png");
			images[65] = Image.createImage("/image/007001.png");
			images[66] = Image.createImage("/image/007002.png");
			images[67] = Image.createImage("/image/007003.png");
			images[68] = Image.createImage("/image/007004.png");
			loadProgress = 40;
			repaint();
			images[75] = Image.createImage("/image/011001.png");
			images[76] = Image.createImage("/image/011201.png");
			images[77] = Image.createImage("/image/011701.png");
			images[78] = Image.createImage("/image/011801.png");
			images[79] = Image.createImage("/image/011802.png");
			images[80] = Image.createImage("/image/011803.png");
			images[81] = Image.createImage("/image/011804.png");
			images[82] = Image.createImage("/image/012101.png");
			images[83] = Image.createImage("/image/012102.png");
			loadProgress = 45;
			repaint();
			images[84] = Image.createImage("/image/022201.png");
			images[85] = Image.createImage("/image/022202.png");
			images[86] = Image.createImage("/image/022203.png");
			images[69] = Image.createImage("/image/feanon.png");
			loadProgress = 50;
			repaint();
			images[70] = Image.createImage("/image/girl.png");
			images[72] = Image.createImage("/image/window.png");
			images[87] = Image.createImage("/image/010000.png");
			loadProgress = 55;
			repaint();
			images[88] = Image.createImage("/image/010101.png");
			images[89] = Image.createImage("/image/010102.png");
			images[90] = Image.createImage("/image/010201.png");
			images[91] = Image.createImage("/image/010203.png");			
			images[92] = Image.createImage("/image/010301.png");
			images[93] = Image.createImage("/image/010303.png");			
			images[94] = Image.createImage("/image/010401.png");
			images[95] = Image.createImage("/image/010402.png");	
			images[96] = Image.createImage("/image/010501.png");
			images[97] = Image.createImage("/image/010502.png");
			loadProgress = 61;
			repaint();
			images[98] = Image.createImage("/image/010601.png");
			images[99] = Image.createImage("/image/010603.png");	
			images[100] = Image.createImage("/image/010701.png");
			images[101] = Image.createImage("/image/010702.png");	
			images[102] = Image.createImage("/image/011101.png");	
			loadProgress = 67;
			repaint();
			images[103] = Image.createImage("/image/020000.png");
			loadProgress = 73;
			repaint();
			images[104] = Image.createImage("/image/020101.png");
			images[105] = Image.createImage("/image/020201.png");			
			images[106] = Image.createImage("/image/020301.png");
			images[107] = Image.createImage("/image/020401.png");			
			images[108] = Image.createImage("/image/020501.png");
			images[109] = Image.createImage("/image/020502.png");
			images[110] = Image.createImage("/image/020509.png");
			images[111] = Image.createImage("/image/020510.png");			
			images[112] = Image.createImage("/image/020601.png");
			images[113] = Image.createImage("/image/020701.png");
			loadProgress = 79;
			repaint();
			images[114] = Image.createImage("/image/020801.png");
			images[115] = Image.createImage("/image/020802.png");			
			images[116] = Image.createImage("/image/020901.png");
			images[117] = Image.createImage("/image/020902.png");
			images[118] = Image.createImage("/image/020903.png");			
			images[119] = Image.createImage("/image/025001.png");			
			images[120] = Image.createImage("/image/030000.png");
			loadProgress = 89;
			repaint();
			images[121] = Image.createImage("/image/030101.png");
			images[122] = Image.createImage("/image/030201.png");
			images[123] = Image.createImage("/image/030301.png");
			images[124] = Image.createImage("/image/030401.png");
			images[125] = Image.createImage("/image/030402.png");
			images[126] = Image.createImage("/image/030403.png");
			images[127] = Image.createImage("/image/030501.png");
			images[128] = Image.createImage("/image/030502.png");
			loadProgress = 94;
			repaint();
			images[129] = Image.createImage("/image/030601.png");
			images[130] = Image.createImage("/image/030602.png");			
			images[131] = Image.createImage("/image/030701.png");
			images[132] = Image.createImage("/image/030901.png");
			images[133] = Image.createImage("/image/030902.png");
			images[134] = Image.createImage("/image/031001.png");
			images[135] = Image.createImage("/image/031002.png");
			images[136] = Image.createImage("/image/031101.png");
			images[137] = Image.createImage("/image/031102.png");
			loadProgress = 100;
			repaint();
			System.gc();
			delay(10);	
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				// Closing is attempted only when the stream was set, and any failure to close is
				// ignored.
				if (resourceStream != null)
				{
					resourceStream.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	
	}

	/**
	 * Called when the canvas is shown again. It puts back the state that pause saved and, for the
	 * title-side screens, restarts music that hiding stopped.
	 */
	protected void showNotify()
	{
		if (!running)
		{
			// The assignment restores the state that pause saved in pausedState, so gameState leaves
			// the paused state 9 before the switch runs. If pause has not run yet, pausedState still
			// holds its default 0, so gameState becomes 0.
			switch (gameState = pausedState)
			{
				case 8:
				case 7:
				case 6:
					// Help, About and Scores opened on the title (returnState 2) restart the title
					// music, which hiding stopped.
					if (returnState == 2)
					{
						playMusic(0);
					}
					break;

				case 2:
				// The intro flag and cursor are set only on the first resume into state 2.
				// playMusic(currentTrack) still runs on every resume into that state.
				if (!mainMenuOpen)
				{
					mainMenuOpen = true;
					menuCursor = 1;
				}
       				playMusic(currentTrack);
				break;
				case 3:
				case 4:
					// menuOpen is set only once. The cursor starts on 1 after the boss ended and
					// on 0 otherwise.
					if (!menuOpen)
					{
						menuOpen = true;
						if (gameOverShown)
						{
							menuCursor = 1;
						}
						else
						{
							menuCursor = 0;
						}
					}
					break;

			}
		}
		// Set last, so a second call without a pause in between skips the restore.
		running = true;
	}

	/**
	 * Called when the canvas is hidden; the game pauses exactly as pause() does and keeps its
	 * state for showNotify.
	 */
	protected void hideNotify()
	{
		pause();
	}

	/**
	 * This does the same state restore as showNotify, but without the playMusic calls.
	 */
	protected void start()
	{
		if (!running)
		{
			switch (gameState = pausedState)
			{
			case 2:
				if (!mainMenuOpen)
				{
					mainMenuOpen = true;
					menuCursor = 1;
				}
				break;

			case 3:
			case 4:
				if (!menuOpen)
				{
					menuOpen = true;
					if (gameOverShown)
					{
						menuCursor = 1;
					}
					else
					{
						menuCursor = 0;
					}
				}
				break;
			}
		}
		// The game thread is created on the first call only; later calls just restore the saved
		// state.
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
		running = true;
	}

	/**
	 * Saves the current state and enters state 9; hideNotify calls it, so it runs whenever the
	 * canvas is hidden.
	 */
	protected void pause()
	{
		// The guard makes a second pause call do nothing. Without it, pausedState would be
		// overwritten with 9 and the saved state would be lost.
		if (running)
		{
			// Clearing running first is what makes the guard above stop any repeated call.
			running = false;
			UP = false;
			LEFT = false;
			chargeKeyHeld = false;
			// chargeReleased is raised as though the charge key had been released, so run resolves
			// the charge on its next gameplay pass; the bar itself is emptied.
			chargeReleased = true;
			RIGHT = false;
			DOWN = false;
			chargeSegments = 0;
			pausedState = gameState;
			// State 9 marks the paused screen. The real state is kept in pausedState so showNotify
			// or start can put it back.
			gameState = 9;
			stopMusic();
		}
	}
	/**
	 * Passes into the charged strike, 0 to 50; drawChargedAttack advances it and
	 * hitWithChargedAttack reads it for the reach.
	 */
	public int chargedAttackStep;
	int tick;

	/**
	 * Game thread body: it loads everything, builds stage 1 for the title background, then loops
	 * forever. Each pass either handles a non-play state and sleeps, or runs the full gameplay
	 * update followed by repaint and an 80 ms sleep.
	 */
	public void run()
	{
		String helpControls = "控制你的龙 (上, 下, 左, 右) 进行移动，当攻击的时候.有3种攻击模式 ： ";
		String helpAttacks = "&1基础攻击 - 您的龙回自动射击 .通过吃道具从而增强您的攻击，一共有9级，并且有3种不同的道具类型. 按住数字键5就会开始聚气，当气聚满后，松开数字键，就会发动. 除此之外，方向键和数字键2、4、6、8 会控制龙的移动，数字键3-发动道具技能，数字键1-选择道具技能";
		// State 0 covers the start of loading; loadImages moves to state 1 once the title image
		// exists.
		gameState = 0;
		// 118 pixels fits between drawHelp's 2-pixel left margin and its 8-pixel scroll bar at the
		// right edge.
		helpLines = wrapText(font, helpControls + helpAttacks, 118);
		loadImages();
		loadSounds();
		// Slot 1 reads the settings and high scores, or creates the whole store with defaults on
		// the first run.
		loadRecord(1);
		loadingDone = 1;
		// initObjects left stage at 0, so this builds stage 1; the title screen runs stage 1's
		// update behind the menu.
		nextStage();
		while (true)
		{
			// Only state 3, and state 2 once levelSelectOpen is false, fall through to the gameplay
			// update below. Every other state repaints or sleeps and skips it.
			switch (gameState)
			{
				// Reached once loading has finished: move to the title, start its music and show
				// it.
				case 1:
					gameState = 2;
					playMusic(0);
					repaint();
					delay(50);
					continue;
				case 2:
					// returnToMenu asked for the title: clear progress, rebuild stage 1 for the
					// title background, restart the title music and close every menu.
					if (returningToTitle)
					{
						resetGame();
						nextStage();
						playMusic(0);
						menuCursor = 1;
						menuOpen = false;
						frame = 2;
						mainMenuOpen = false;
						cutscene = false;
						returningToTitle = false;
					}
					// y 300 keeps the player below the 160-pixel screen while the title runs the
					// normal update behind the menu; fireVolley refuses to fire in state 2.
					player.y = 300;
					// While the level list is open the update stops, so the list stays over a
					// still background.
					if (levelSelectOpen)
					{
						repaint();
						delay(80);
						continue;
					}
					break;
				case 3:
					break;
				case 4:
					// updateScroll sets frame to -1 when it enters state 4, and run's frame++
					// later in that same pass makes it 0, so this block runs once, on the first
					// results pass. Example: 45 kills out of 60 waves give accuracy 75 and, in
					// stage 1, a hit bonus of 7500.
					if (frame == 0)
					{
						// stage cleared: add the bonus points to the score
						accuracy = killCount * 100 / spawnCount;
						hitBonus = accuracy * 100 * stage;
						// The weapon level counts as well: level 4 in stage 2 gives (4 + 1) * 200
						// * 2 = 2000.
						levelBonus = (player.kind + 1) * 200 * stage;
						
						prevScore = player.score;
						player.score = prevScore + hitBonus + levelBonus;

						// killMonster already started track 5 when the final boss died, and
						// playMusic refuses to repeat track 5 while it is current. Clearing
						// currentTrack gets past that check, and the stopMusic call inside
						// playMusic then finds nothing to stop.
						currentTrack = -1;
						playMusic(5);
						if (player.score > 9999999)
						{
							player.score = 9999999;
						}  
						// Starts the row counter near its limit, so the first resultRow step comes
						// on the next pass instead of eight passes later.
						ammo = 7;
						// For stages 1 and 2 the next stage is built at once, so stage already
						// holds the next number while the results show, and drawResults prints
						// stage - 1. The save slot follows the new stage: after stage 1 on
						// difficulty 0 it is saveRecord(3), which unlocks level 2 and writes
						// record 4, the record that loadRecord(2 + 1) reads back.
						if (stage != 3)
						{
							nextStage();
							if (settings[2] == 0)
							{
								saveRecord(stage + 1);
							}
							else
							{
								saveRecord(stage + 4);
							}
						}
						else
						{
							// After stage 3, stage is raised to 4 directly instead of through
							// nextStage, so the same stage - 1 header shows 3; the score then
							// enters the high score table and is saved.
							storyLines = wrapText(font, "准备好面对这些具有不同能力的敌人了吗, 并且...在龙火2里面,敌人是很狡猾的.", 103);
							stage++;
							finalLevel = true;
							updateHighScores();
							saveRecord(1);
						}
					}
					if (menuOpen)
					{
						repaint();
						delay(100);
						continue;
					}
					// The first lastKeyCode -6 jumps straight to row 11. A second one, once past row
					// 10, leaves the screen.
					if (lastKeyCode == KEY_SOFT_LEFT && resultRow > 10)
					{
						if (finalLevel)
						{
							// 100 matches no handled key, so the same press is not acted on again
							// by the next pass.
							lastKeyCode = 100;
							gameState = 3;
							cutscene = true;
							dialogKind = 2;
							playMusic(4);
						}
						else
						{
							// State 777 shows the message prompt drawn in paint; its keys are
							// handled in keyPressed.
							gameState = 777;
							repaint();
						}
					}
					else if (lastKeyCode == KEY_SOFT_LEFT)
					{
						resultRow = 11;
						lastKeyCode = 100;
					}
					// resultRow steps once every eight passes, or after three once input is
					// pending.
					if ((inputPending && ammo > 2) || ammo > 7)
					{
						resultRow++;
						inputPending = false;
						ammo = 0;
					}
					ammo++;
					frame++;
					repaint();
					delay(100);
					continue;
				// Help, About and Scores only redraw; their keys are handled in keyPressed.
				case 6:
				case 7:
				case 8:
					repaint();
					delay(100);
					continue;
				// Paused: nothing is drawn or updated until showNotify or start restores the
				// state.
				case 9:
					delay(150);
					continue;
				// Any other state, including 0 during loading and the message prompts 777 and 778,
				// only sleeps and repaints.
				default:
					delay(100);
					repaint();
					continue;
			}
			// The gameplay block below runs for play and for the title; an open pause menu freezes
			// it and only repaints.
			if (!menuOpen)
			{
				// Starting from the level list: clear progress, restore the snapshot saved when
				// the previous stage was cleared (score reset to 0), then set stage one below
				// levelCursor so nextStage builds it. levelCursor 2 on difficulty 0 reads record 4
				// and builds stage 2.
				if (levelChosen)
				{
					resetGame();		

					// settings[2] chooses between two sets of three progress records, starting at
					// 1 or at 4.
					if (settings[2] == 0)
					{
						loadRecord(levelCursor + 1);
					}
					else
					{
						loadRecord(levelCursor + 4);
					}
					stage = levelCursor - 1;
					nextStage();
					player.y = 124;
					skipIntro = true;
					levelChosen = false;
					playMusic(1);
				}
				// Starting a new game: wrap the intro text and start stage 1 with the intro
				// cutscene and its music.
				if (newGameChosen)
				{
					wrapStoryText();
					resetGame();
					nextStage();
					menuOpen = false;
					player.y = 124;
					cutscene = true;
					dialogKind = 0;
					newGameChosen = false;
					playMusic(3);
				}
				// A released charge key fires the charged strike only if the bar had filled and
				// the player is not dying; otherwise the charge is simply lost.
				if (chargeReleased)
				{
					chargeReleased = false;
					if (chargeFull && !player.dead)
					{
						chargedAttack = true;
						chargedAttackStep = 0;
						chargeFlashTimer = 0;
					}
					chargeFull = false;
				}
				// Shows the intro story once at the start of stage 1 unless the level was picked
				// from the list; frame++ moves past 0 so it is not shown again.
				if ((stage == 1) && (frame == 0) && (gameState != 2))
				{
					if (storyLines != null && !skipIntro)
					{
						cutscene = true;
						dialogKind = 0;
					}
					frame++;
					skipIntro = false;
				}
				// Frames at which each stage's boss talk begins; frame++ moves past the trigger so
				// the talk starts only once.
				if (((stage == 1) && (frame == 1629)) || ((stage == 2) && (frame == 1630)) || ((stage == 3) && (frame == 1915)))
				{
					talkStep = 0;
					cutscene = true;
					dialogKind = 1;
					talkTimer = 0;
					frame++;
				}
				if (!cutscene)
				{
					// Every 48 scrolled pixels one new strip replaces the oldest. In stage 1 at
					// distance 48 this builds strip 19, continuing the strips 1, 4, ..., 16 made
					// by nextStage, into buffer (19 - 1) / 3 % 6 = 0.
					if ((distance % 48 == 0) && (distance != 0))
					{
						tileScroll = 0;
						buildTileBuffers(stage + 15 + (distance / 48 * 3));
					}
					// boss encounter: game over if the player is gone, otherwise show the stage's dialogue
					if (((stage == 1) && (frame == 1530)) || ((stage == 2) && (frame == 1485)) || ((stage == 3) && (frame == 1776)))
					{
						// A player already gone at this frame gets the game-over menu instead of
						// the boss dialogue.
						if (!player.alive)
						{
							menuOpen = true;
							menuCursor = 1;
						}
						else
						{
							switch (stage)
							{
								case 1:
									storyLines = wrapText(font, "马林小心。 虽然当我们杀死他的时候，第一扇空间门将会被打开，但是我们一定要躲避他的攻击。我们如何能沙死他?虽然他的身体强壮, 但是攻击他的胸也会让他感到痛苦。" +
											"所以当它暴露出它的胸的时候，我们应该专注于攻击他的胸。" +
											"龙的国王! 就你自己就能成为我的对手吗?" +
											"黑暗的审判!!准备支付你曾犯过的邪恶吧。" +
											"你想审判我! 只有我-绝对的霸王，才有审判权!" +
											"当光明到来的时候，邪恶绝对不可能持续。" +
											"你这个自负的愚人。" +
											" 虽然我想仁慈地杀害你们,但你的傲慢让我改变了想法。" +
											" 准备迎接一个痛苦的死亡吧!" +
											"哦。。。 " +
											"我们最好准备好。。" +
											"这是什么?!!" +
											" 一个人类?" +
											" 你已经沉落到与如此低的生物成为伙伴人类或龙, 又有什么区别。" +
											" 最重要的是，他是我的朋友。一个人类的朋友?" +
											" 你在搞笑吗。" +
											"我们将会见到谁是自做自受!准备被黑暗洗礼吧!", 103);
									break;
								case 2:
									storyLines = wrapText(font, "哇。。。  真是艘巨大的船! 如此一艘极大的船能如此自由的移动意谓在它里面有巨大的力量。 你是为何反对我们?" +
											"&&我们已经探索来到了这里。" +
											"我发现甲板是易受伤害的。 船也与导弹一起装载。" +
											" 我们最好很快地把我们自己赶出这里。" +
											"阿蒙, 你不知道他们将会何时开始攻击。" +
											"我怀疑他将会接受遵从我们。。。妥协不在我的规则中。" +
											" 那是给懦弱的人。" +
											" 如果你不服从, 那么我将必须警告你而且适当地对待你。那又能怎样?" +
											" 是什么原因让你攻击与你不和的所有帝国?没错。" +
											" 我们不想要当你的敌人。" +
											" 我们只需要通过空间之门。。。呵呵" +
											" 荒唐的要求。你和我们的敌人站在一起。开始攻击!!!", 103);
									break;
								case 3:
									storyLines = wrapText(font, "看, 他们已经建造了一个警备森严的城堡。" +
											" 一定是他们的前哨。。。" +
											"  被送出的所有的敌军" +
											" 一定通过这里。我同意你, 我的朋友。" +
											" 如果我们现在不破坏它,它稍后将会给我们造成更多的麻烦。我是考拉帝国的船长。" +
											" 我钦佩你能来到这里的勇气和力量。" +
											" 运气一定曾经解救过你的生命，但是你的命运将在这里结束。如果你继续坚持破坏,我们将消灭你。" +
											"哦, 真的? 我不会是如此自信的，如果我是你。", 103);
									break;
								default:
									break;
							}
							// dialogActive takes control away and walks the player to (64, 155)
							// until the talk, which starts at the next trigger frame, ends; any
							// full charge is dropped.
							dialogActive = true;
							chargeFull = false;
							chargeFlashTimer = 0;
							playMusic(2);
						}
					}
					if (dialogActive)
					{
						playerMoving = false;
						chargeSegments = 0;
						stepToward(64, 155);
					}
					else if (leavingStage)
					{
						playerMoving = true;
						chargeSegments = 0;
						player.y -= 10;
					}
					else
					{
						handleMovement();
						fireVolley();
					}
					advanceShots();
					stepEnemies();
					if (!stageCleared)
					{
						// Several waves can share a frame, so the loop keeps spawning while the
						// next entry still equals frame. Each row ends in 3000, which stops the
						// loop as long as frame stays below that.
						while (eventTimes[stage - 1][waveIndex] == frame)
						{
							spawnCount++;
							spawnWave();
							waveIndex++;
						}
					}
					moveBullets();
					movePickups();
					if (chargedAttack)
					{
						hitWithChargedAttack();
					}
					// The beam lasts 50 passes, then becomes a fire column fixed where the player
					// stood. volleyTimer -4 holds back the next volley until nine passes later.
					if (dashing)
					{
						damageNearby();
						itemTimer++;
						if (itemTimer > 50)
						{
							fireX = player.x;
							fireY = player.y;
							dashing = false;
							hasFire = true;
							itemTimer = 0;
							volleyTimer = -4;
						}
					}
					// The fire column is applied on 25 passes, with itemTimer 0 to 24, before it
					// ends.
					if (hasFire)
					{
						damageAhead();
						itemTimer++;
						if (itemTimer > 24)
						{
							hasFire = false;
							itemTimer = 0;
						}
					}
					if (spinning)
					{
						damageAround();
					}
					// Shots are tested after the special attacks, so an enemy already killed by
					// them this pass is skipped as dead.
					hitEnemiesWithShots();

					// scrolling is cleared here and set again only if updateScroll moves the
					// background this pass.
					scrolling = false;
					updateScroll();
					checkCollisions();
					stepDyingMonsters();
					collectPickups();
					// frame advances once per gameplay pass; eventTimes and the boss loop tables
					// count in these passes.
					frame++;
					if (playerMoving)
					{
						playerAnimTick++;
					}
					// These counters run every pass, including while a beam or spin blocks firing.
					volleyTimer++;
					selectCooldown++;
					useCooldown++;
				}
				else if (dialogKind == 1)
				{
					talkTimer++;
					// talkStep steps every 4 passes, or only after more than 30 passes while
					// lastKeyCode is 16.
					if (((lastKeyCode != 16) || (talkTimer > 30)) && (talkTimer > 3))
					{
						talkStep++;
						talkTimer = 0;
					}
					// The talk ends when its last step is reached or on the left soft key or '*';
					// dialogActive is cleared with it so normal control returns.
					if (((stage == 1) && (talkStep >= 30)) || ((stage == 2) && (talkStep >= 21)) || ((stage == 3) && (talkStep >= 12)) || (lastKeyCode == KEY_SOFT_LEFT) || (lastKeyCode == KEY_STAR))
					{
						storyLines = null;
						dialogActive = false;
						cutscene = false;
					}
				}
				else if (dialogKind == 0)
				{
					// The intro scrolls by storyTimer and ends after 828 passes or on the left
					// soft key or '*', after which the play music starts.
					storyTimer++;
					player.y = 124;
					if ((storyTimer > 828) || (lastKeyCode == KEY_SOFT_LEFT) || (lastKeyCode == KEY_STAR))
					{
						cutscene = false;
						storyLines = null;
						playMusic(1);
					}
				}
				else if (dialogKind == 2)
				{
					// The ending runs for 240 passes, then clears progress, rebuilds stage 1 and
					// returns to the title.
					storyTimer++;
					if (storyTimer > 240 || lastKeyCode == KEY_SOFT_LEFT || lastKeyCode == KEY_STAR)
					{
						cutscene = false;
						mainMenuOpen = false;
						gameState = 2;
						storyLines = null;
						resetGame();
						nextStage();
						menuCursor = 1;
						menuOpen = false;
						frame = 2;
						playMusic(0);
					}
				}
				if (gameOverShown)
				{
					// After game over, the right soft key opens the menu at item 1.
					if ((lastKeyCode == KEY_SOFT_RIGHT))
					{
						menuCursor = 1;
						menuOpen = true;
					}
				}
				repaint();
				delay(80);
			}
			else
			{
				repaint();
				delay(100);
			}
		}
	}


	/** A thread sleeping method */
	public void delay(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	/** Sets the two footer texts */
	public void setSoftKeyLabels(String left, String right)
	{
		leftSoftKey = left;
		rightSoftKey = right;
	}

	/** Advances the level progress once per frame and loops the boss sections */
	private void updateScroll()
	{
		if (midBossAlive)
		{
			// Only stage 1's mid boss breathes: the strike is tested on 41 passes, attackStep 0 to
			// 40, and then stops.
			if (stage == 1 && bossBreath)
			{
				hitPlayerWithBreath();
				attackStep++;
				if (attackStep > 40)
				{
					bossBreath = false;
					attackStep = 0;
				}
			}
			// frame and waveIndex are rewound together so that the wave index matches the rewound
			// frame. Resetting only frame would leave waveIndex past the events the loop expects.
			if (frame > midBossLoopEnds[stage - 1])
			{
				frame = midBossLoopFrames[stage - 1];
				waveIndex = midBossLoopWaves[stage - 1];
			}
		}
		else
		{
			if (finalBossAlive)
			{
				// Same paired rewind of frame and waveIndex, using the second set of per-stage
				// tables.
				if (frame > finalBossLoopEnds[stage - 1])
				{
					frame = finalBossLoopFrames[stage - 1];
					waveIndex = finalBossLoopWaves[stage - 1];
				}
			}
			else if (!stageCleared)
			{
				// The background moves only while no boss is alive and the stage is not cleared,
				// so bosses are fought on a still screen.
				distance++;
				tileScroll++;
				scrolling = true;
			}
			else
			{
				// After the final boss dies, clearTimer 151 starts the fly-off and 176 opens the
				// results screen.
				clearTimer++;
				if (clearTimer > 150)
				{
					leavingStage = true;
				}
				if (clearTimer > 175)
				{
					leavingStage = false;
					// frame -1 becomes 0 after this pass's frame++, which the results branch of
					// run treats as its first pass.
					frame = -1;
					resultRow = 0;
					gameState = 4;
				}
			}
		}
	}

	/** Process keyboard input while the game is being played */
	private void handleMovement()
	{
		// Dead or dying players get no control, and playerMoving keeps its last value.
		if (player.alive && !player.dead)
		{
			playerMoving = false;
			if (selectKeyHeld)
			{
				// The heldItemCount check comes first so the modulo never divides by zero. The slot
				// advances only after more than 4 frames, and only onto a non-empty slot.
				if (heldItemCount == 0 || selectCooldown <= 4 || collectedItems[(selectedItem + 1) % heldItemCount] == 0)
				{
					
				}
				else
				{
					selectedItem = (selectedItem + 1) % heldItemCount;
					selectCooldown = 0;
				}
			}
			if (useKeyHeld)
			{
				useItem();
			}
			// Limits are tested before the 6-pixel step, so the player can pass them by up to 5
			// pixels: starting from x 64 the reachable x range is 4 to 124, and from y 124 it is
			// 28 to 136.
			if (UP)
			{
				playerMoving = true;
				if (player.y > 28)
				{
					player.y -= 6;
				}
			}
			if (DOWN)
			{
				playerMoving = true;
				if (player.y < 132)
				{
					player.y += 6;
				}
			}
			if (RIGHT)
			{
				playerMoving = true;
				if (player.x < 120)
				{
					player.x += 6;
				}
			}
			if (LEFT)
			{
				playerMoving = true;
				if (player.x > 8)
				{
					player.x -= 6;
				}
			}
			// The first held pass only marks chargeStarted, the next 17 fill the bar, and the one
			// after sets chargeFull. chargeStarted stays set until nextStage, so only the first
			// hold in a stage loses a pass to it. A special attack in progress keeps the bar
			// empty.
			if (chargeKeyHeld)
			{
				if (chargedAttack || dashing || hasFire || spinning)
				{
					chargeSegments = 0;
				}
				else if (!chargeStarted)
				{
					chargeSegments = 0;
					chargeStarted = true;
				}
				else
				{
					// charge up while the key is held, then release the attack
					if (chargeSegments < 17)
					{
						chargeSegments++;
					}
					else
					{
						chargeFull = true;
					}
				}
			}
		}
	}

	/** Uses the currently selected item and removes it from the list */
	private void useItem()
	{
		// Nothing happens with no items or within 4 passes of the last use. Item 3 starts the beam
		// and item 4 the spin, both refused while any special attack runs, and item 5 raises the
		// shield; a refused item stays in its slot.
		if (heldItemCount != 0 && useCooldown > 4)
		{
			if (collectedItems[selectedItem] == 3)
			{
				if (chargedAttack || dashing || hasFire || spinning)
				{
					return;
				}
				itemTimer = 0;
				dashing = true;
			}
			else if (collectedItems[selectedItem] == 4)
			{
				if (chargedAttack || dashing || hasFire || spinning)
				{
					return;
				}
				spinTimer = 0;
				spinning = true;
			}
			else if (collectedItems[selectedItem] == 5)
			{
				// Item 5 cannot be reused until shieldOn is cleared.
				if (shieldOn)
				{
					return;
				}
				shieldOn = true;
				shieldTimer = 0;
			}
			// Removing the last filled slot just empties it; otherwise the later items shift down
			// one place. Items [3, 4, 5] with selectedItem 1 become [3, 5, 0], and the cursor
			// stays on 1, now the 5.
			if (heldItemCount == selectedItem + 1)
			{
				collectedItems[selectedItem] = 0;
				heldItemCount--;
			}
			else
			{
				// shift the remaining items down over the used one
				swapIndex = selectedItem;
				while (swapIndex < heldItemCount - 1)
				{
					collectedItems[swapIndex] = collectedItems[swapIndex + 1];
					swapIndex++;
				}
				collectedItems[swapIndex] = 0;
				heldItemCount--;
			}
			// When the removed item was the last in the list, the cursor steps back: [3, 4] with
			// selectedItem 1 becomes [3] with selectedItem 0.
			if ((selectedItem == heldItemCount) && (selectedItem != 0))
			{
				selectedItem--;
			}
			useCooldown = 0;				
		}
	}
    protected int offsetY;
    /**
     * Copy of heldItemCount written to progress snapshots.
     */
    protected int savedItemCount;

    /**
     * Fires one volley of player shots into free shots slots, then zeroes volleyTimer, so it has
     * to climb past 4 again before the next volley.
     */
    private void fireVolley() {
        // No volley during the beam, while the charge key is held, during the charged strike or
        // spin, after death, or within five passes of the last one.
        if (this.dashing || this.chargeKeyHeld || this.chargedAttack || this.spinning || this.player.dead || this.volleyTimer <= 4) {
            return;
        }
        this.shotCursors[0] = 0;
        // Looks for the first free slot among the first 25 shots; if all are in use nothing is
        // fired and volleyTimer keeps rising.
        while (this.shotCursors[0] < 25) {
            if (!this.shots[this.shotCursors[0]].alive) {
                if (this.gameState != 2) {
                    // volleyIndex counts the shots already placed in this volley and picks each
                    // shot's spread position in spawnShot.
                    this.volleyIndex = 0;
                    this.volleyTimer = 0;
                    // kind % 3 picks the shot size and damage (3, 4 or 5) and kind / 3 the spread:
                    // levels 0 to 2 fire 1 shot, 3 to 5 fire 3 and 6 to 8 fire 5. Level 7 fires
                    // five middle-size shots of damage 4.
                    if (this.player.kind % 3 == 0) {
                        spawnShot(2, 3, 3);
                    } else if (this.player.kind % 3 == 1) {
                        spawnShot(4, 5, 4);
                    } else if (this.player.kind % 3 == 2) {
                        spawnShot(6, 7, 5);
                    }
                    this.volleyIndex++;
                    if (this.player.kind / 3 == 0) {
                        return;
                    }
                    // The side shots take the next free slots after the previous one; if the pool
                    // runs out first the volley is smaller. They use a half height one smaller
                    // than the centre shot.
                    this.shotCursors[this.volleyIndex] = this.shotCursors[this.volleyIndex - 1] + 1;
                    while (this.shotCursors[this.volleyIndex] < 25) {
                        if (!this.shots[this.shotCursors[this.volleyIndex]].alive) {
                            if (this.player.kind % 3 == 0) {
                                spawnShot(2, 2, 3);
                            } else if (this.player.kind % 3 == 1) {
                                spawnShot(4, 4, 4);
                            } else if (this.player.kind % 3 == 2) {
                                spawnShot(6, 6, 5);
                            }
                            this.shotCursors[this.volleyIndex + 1] = this.shotCursors[this.volleyIndex] + 1;
                            this.volleyIndex++;
                            if (this.player.kind / 3 == 1 && this.volleyIndex == 3) {
                                return;
                            }
                            if (this.player.kind / 3 == 2 && this.volleyIndex == 5) {
                                return;
                            }
                        }
                        this.shotCursors[this.volleyIndex]++;
                    }
                } else {
                    return;
                }
            }
            this.shotCursors[0]++;
        }
    }

    /**
     * Fills the shots slot picked by shotCursors[volleyIndex]; volleyIndex selects the spread
     * position, so it must be set before the call.
     */
    private void spawnShot(int halfWidth, int halfHeight, int damage) {
        // kind copies the size group so drawShots picks the matching image, and direction keeps
        // volleyIndex for the sprite frame.
        this.shots[this.shotCursors[this.volleyIndex]].kind = this.player.kind % 3;
        this.shots[this.shotCursors[this.volleyIndex]].direction = this.volleyIndex;
        this.shots[this.shotCursors[this.volleyIndex]].halfWidth = halfWidth;
        this.shots[this.shotCursors[this.volleyIndex]].halfHeight = halfHeight;
        this.shots[this.shotCursors[this.volleyIndex]].attack = damage;
        // Position 0 flies straight up at 14 pixels per pass; 1 and 2 lean 2 pixels sideways at 12
        // up, and 3 and 4 lean 4 sideways at 10 up, each starting a little lower and further out
        // the wider it fans.
        switch (this.volleyIndex) {
            case 0:
                this.shots[this.shotCursors[this.volleyIndex]].spawnAt(this.player.x, this.player.y - 13);
                this.shots[this.shotCursors[this.volleyIndex]].velX = 0;
                this.shots[this.shotCursors[this.volleyIndex]].velY = -14;
                break;
            case 1:
                this.shots[this.shotCursors[this.volleyIndex]].spawnAt(this.player.x - 1, (this.player.y - 13) + 1);
                this.shots[this.shotCursors[this.volleyIndex]].velX = -2;
                this.shots[this.shotCursors[this.volleyIndex]].velY = -12;
                break;
            case 2:
                this.shots[this.shotCursors[this.volleyIndex]].spawnAt(this.player.x + 1, (this.player.y - 13) + 1);
                this.shots[this.shotCursors[this.volleyIndex]].velX = 2;
                this.shots[this.shotCursors[this.volleyIndex]].velY = -12;
                break;
            case 3:
                this.shots[this.shotCursors[this.volleyIndex]].spawnAt(this.player.x - 2, (this.player.y - 13) + 2);
                this.shots[this.shotCursors[this.volleyIndex]].velX = -4;
                this.shots[this.shotCursors[this.volleyIndex]].velY = -10;
                break;
            case 4:
                this.shots[this.shotCursors[this.volleyIndex]].spawnAt(this.player.x + 2, (this.player.y - 13) + 2);
                this.shots[this.shotCursors[this.volleyIndex]].velX = 4;
                this.shots[this.shotCursors[this.volleyIndex]].velY = -10;
                break;
        }
    }

    private void advanceShots() {
        // loadProgress is reused as the loop index over the first 25 shots.
        this.loadProgress = 0;
        while (this.loadProgress < 25) {
            if (this.shots[this.loadProgress].alive) {
                // Shots move while inside the play field and are dropped once they leave it
                if (this.shots[this.loadProgress].y >= 2 && this.shots[this.loadProgress].x >= 2
                        && this.shots[this.loadProgress].x <= 130 && this.shots[this.loadProgress].y <= 180) {
                    // The bounds are checked before moving, so a shot can end one step outside the
                    // field and is dropped on the next call: y 5 with velY -14 moves to -9 and
                    // is removed a frame later.
                    this.shots[this.loadProgress].x += this.shots[this.loadProgress].velX;
                    this.shots[this.loadProgress].y += this.shots[this.loadProgress].velY;
                } else {
                    this.shots[this.loadProgress].alive = false;
                }
            }
            this.loadProgress++;
        }
    }

    /**
     * Steps each living, not dying enemy; stepEnemy runs with enemyIndex pointing at that enemy.
     */
    private void stepEnemies() {
        this.enemyIndex = 0;
        while (this.enemyIndex < 24) {
            if (this.enemies[this.enemyIndex].alive && !this.enemies[this.enemyIndex].dead) {
                this.enemies[this.enemyIndex].animTimer = (this.enemies[this.enemyIndex].animTimer + 1) % 16;
                stepEnemy();
            }
            this.enemyIndex++;
        }
    }

    /**
     * Applies the player's melee attack to enemies, then to enemy bullets, using a reach that
     * grows with chargedAttackStep.
     */
    private void hitWithChargedAttack() {
        // Enemies are tested first and enemy bullets second, with the same folded step and the
        // same reach table.
        this.targetIndex = 0;
        while (this.targetIndex < 24) {
            checkEnemy:
            {
                if (this.enemies[this.targetIndex].alive && !this.enemies[this.targetIndex].dead && this.player.alive && !isInvulnerable()) {
                    // Levels above 15 fold back to 13, 14 or 15 with the same remainder mod 3, as
                    // drawChargedAttack draws them: 21 gives 15, 16 gives 13 and 17 gives 14.
                    this.foldedStep = this.chargedAttackStep;
                    if (this.foldedStep > 15 && this.foldedStep % 3 == 0) {
                        this.foldedStep = 15;
                    }
                    if (this.foldedStep > 15 && this.foldedStep % 3 == 1) {
                        this.foldedStep = 13;
                    }
                    if (this.foldedStep > 15 && this.foldedStep % 3 == 2) {
                        this.foldedStep = 14;
                    }
                    // Every pass the strike overlaps an enemy costs it 2 health, so a strike
                    // lasting many passes can take far more in total.
                    this.damage = 2;
                    // Longer attacks test their far reach first and fall through to the nearer ones
                    switch (this.foldedStep) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        case 13:
                        case 14:
                        case 15:
                            // Reach by step: 0 to 2 tests only the box 21 pixels above the player,
                            // 3 to 7 one 45 above, 8 to 12 one 75 above and 13 to 15 one 99 above,
                            // each falling through to the nearer ones and finally to the 21-pixel
                            // box. A hit on any box ends that enemy's test, so it loses at most 2
                            // health per pass.
                            if (absDifference(this.player.x, this.enemies[this.targetIndex].x) <= 30 + this.enemies[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 84, this.enemies[this.targetIndex].y) <= 9 + this.enemies[this.targetIndex].halfHeight) {
                                this.enemies[this.targetIndex].health -= this.damage;
                                killMonster();
                                break checkEnemy;
                            }
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (absDifference(this.player.x, this.enemies[this.targetIndex].x) <= 25 + this.enemies[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 60, this.enemies[this.targetIndex].y) <= 8 + this.enemies[this.targetIndex].halfHeight) {
                                this.enemies[this.targetIndex].health -= this.damage;
                                killMonster();
                                break checkEnemy;
                            }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (absDifference(this.player.x, this.enemies[this.targetIndex].x) <= 19 + this.enemies[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 30, this.enemies[this.targetIndex].y) <= 7 + this.enemies[this.targetIndex].halfHeight) {
                                this.enemies[this.targetIndex].health -= this.damage;
                                killMonster();
                                break checkEnemy;
                            }
                            break;
                        default:
                            break checkEnemy;
                    }
                    if (absDifference(this.player.x, this.enemies[this.targetIndex].x) <= 13 + this.enemies[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 6, this.enemies[this.targetIndex].y) <= 5 + this.enemies[this.targetIndex].halfHeight) {
                        this.enemies[this.targetIndex].health -= this.damage;
                        killMonster();
                    }
                }
            }
            this.targetIndex++;
        }
        this.targetIndex = 0;
        while (this.targetIndex < 40) {
            checkBullet:
            {
                // Bullets of kind 6 are left alone by the strike.
                if (this.bullets[this.targetIndex].alive && this.player.alive && this.bullets[this.targetIndex].kind != 6) {
                    this.foldedStep = this.chargedAttackStep;
                    if (this.foldedStep > 15 && this.foldedStep % 3 == 0) {
                        this.foldedStep = 15;
                    }
                    if (this.foldedStep > 15 && this.foldedStep % 3 == 1) {
                        this.foldedStep = 13;
                    }
                    if (this.foldedStep > 15 && this.foldedStep % 3 == 2) {
                        this.foldedStep = 14;
                    }
                    switch (this.foldedStep) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        case 13:
                        case 14:
                        case 15:
                            if (absDifference(this.player.x, this.bullets[this.targetIndex].x) <= 30 + this.bullets[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 84, this.bullets[this.targetIndex].y) <= 9 + this.bullets[this.targetIndex].halfHeight) {
                                // Kinds 4, 5, 7 and 10 are marked dead so drawBullets plays their
                                // explosion before clearing alive; other kinds vanish at once.
                                if (this.bullets[this.targetIndex].kind == 4 || this.bullets[this.targetIndex].kind == 5 || this.bullets[this.targetIndex].kind == 7 || this.bullets[this.targetIndex].kind == 10) {
                                    this.bullets[this.targetIndex].dead = true;
                                } else {
                                    this.bullets[this.targetIndex].alive = false;
                                }
                                break checkBullet;
                            }
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (absDifference(this.player.x, this.bullets[this.targetIndex].x) <= 25 + this.bullets[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 60, this.bullets[this.targetIndex].y) <= 8 + this.bullets[this.targetIndex].halfHeight) {
                                if (this.bullets[this.targetIndex].kind == 4 || this.bullets[this.targetIndex].kind == 5 || this.bullets[this.targetIndex].kind == 7 || this.bullets[this.targetIndex].kind == 10) {
                                    this.bullets[this.targetIndex].dead = true;
                                } else {
                                    this.bullets[this.targetIndex].alive = false;
                                }
                                break checkBullet;
                            }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (absDifference(this.player.x, this.bullets[this.targetIndex].x) <= 19 + this.bullets[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 30, this.bullets[this.targetIndex].y) <= 7 + this.bullets[this.targetIndex].halfHeight) {
                                if (this.bullets[this.targetIndex].kind == 4 || this.bullets[this.targetIndex].kind == 5 || this.bullets[this.targetIndex].kind == 7 || this.bullets[this.targetIndex].kind == 10) {
                                    this.bullets[this.targetIndex].dead = true;
                                } else {
                                    this.bullets[this.targetIndex].alive = false;
                                }
                                break checkBullet;
                            }
                            break;
                        default:
                            break checkBullet;
                    }
                    if (absDifference(this.player.x, this.bullets[this.targetIndex].x) <= 13 + this.bullets[this.targetIndex].halfWidth && absDifference(this.player.y - 15 - 6, this.bullets[this.targetIndex].y) <= 5 + this.bullets[this.targetIndex].halfHeight) {
                        if (this.bullets[this.targetIndex].kind == 4 || this.bullets[this.targetIndex].kind == 5 || this.bullets[this.targetIndex].kind == 7 || this.bullets[this.targetIndex].kind == 10) {
                            this.bullets[this.targetIndex].dead = true;
                        } else {
                            this.bullets[this.targetIndex].alive = false;
                        }
                    }
                }
            }
            this.targetIndex++;
        }
    }

    /**
     * Boss strike against the player from enemies[bossIndex]; skipped while shieldOn or blinking
     * is set.
     */
    private void hitPlayerWithBreath() {
        if (!this.shieldOn && !this.blinking) {
            // Steps above 18 fold back to 16, 17 or 18 with the same remainder mod 3, as drawBreath
            // draws them: 21 gives 18, 19 gives 16 and 20 gives 17.
            this.foldedStep = this.attackStep;
            if (this.foldedStep > 18 && this.foldedStep % 3 == 0) {
                this.foldedStep = 18;
            }
            if (this.foldedStep > 18 && this.foldedStep % 3 == 1) {
                this.foldedStep = 16;
            }
            if (this.foldedStep > 18 && this.foldedStep % 3 == 2) {
                this.foldedStep = 17;
            }
            // Wider reaches fall through to the narrower ones until one hits the player
            switch (this.foldedStep) {
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    // The strike lands at the boss y + 15 + 6 * mode, so mode 10 reaches 75 below the
                    // boss. Larger modes allow a wider miss margin: 12 for modes 14 to 18 down to
                    // 6 for modes 0 to 3, added to the player's half size.
                    if (absDifference(this.player.x, this.enemies[this.bossIndex].x) <= this.player.halfWidth + 12 && absDifference(this.player.y, this.enemies[this.bossIndex].y + 15 + this.foldedStep * 6) <= this.player.halfHeight + 12) {
                        // Each landed strike costs 4 health; updatePlayerState then starts the
                        // blink, and the blinking check at the top skips further strikes until it
                        // ends.
                        this.player.health -= 4;
                        updatePlayerState();
                        break;
                    }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    if (absDifference(this.player.x, this.enemies[this.bossIndex].x) <= this.player.halfWidth + 10 && absDifference(this.player.y, this.enemies[this.bossIndex].y + 15 + this.foldedStep * 6) <= this.player.halfHeight + 11) {
                        this.player.health -= 4;
                        updatePlayerState();
                        break;
                    }
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (absDifference(this.player.x, this.enemies[this.bossIndex].x) <= this.player.halfWidth + 8 && absDifference(this.player.y, this.enemies[this.bossIndex].y + 15 + this.foldedStep * 6) <= this.player.halfHeight + 8) {
                        this.player.health -= 4;
                        updatePlayerState();
                        break;
                    }
                case 0:
                case 1:
                case 2:
                case 3:
                    if (absDifference(this.player.x, this.enemies[this.bossIndex].x) <= this.player.halfWidth + 6 && absDifference(this.player.y, this.enemies[this.bossIndex].y + 15 + this.foldedStep * 6) <= this.player.halfHeight + 6) {
                        this.player.health -= 4;
                        updatePlayerState();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hits enemies and enemy bullets in a box above the player whose height grows with itemTimer.
     */
    private void damageNearby() {
        this.targetIndex = 0;
        while (this.targetIndex < 24) {
            // The box is centred 8 + 4 * itemTimer above the player, with that same 4 * itemTimer
            // as its half height. With itemTimer 3 it is centred 20 up and reaches 12 plus the
            // enemy's half height either way.
            if (this.enemies[this.targetIndex].alive && !this.enemies[this.targetIndex].dead && this.player.alive && !isInvulnerable() && absDifference(this.player.x, this.enemies[this.targetIndex].x) <= 14 + this.enemies[this.targetIndex].halfWidth && absDifference(this.player.y - 8 - this.itemTimer * 4, this.enemies[this.targetIndex].y) <= this.itemTimer * 4 + this.enemies[this.targetIndex].halfHeight) {
                // Each pass inside the beam costs an enemy 2 health.
                this.damage = 2;
                this.enemies[this.targetIndex].health -= this.damage;
                killMonster();
            }
            this.targetIndex++;
        }
        this.targetIndex = 0;
        while (this.targetIndex < 40) {
            // Enemy bullets in the same box are destroyed, with the same dead-or-gone split used
            // by every attack.
            if (this.bullets[this.targetIndex].alive && this.player.alive && absDifference(this.player.x, this.bullets[this.targetIndex].x) <= 14 + this.bullets[this.targetIndex].halfWidth && absDifference(this.player.y - 8 - this.itemTimer * 4, this.bullets[this.targetIndex].y) <= this.itemTimer * 4 + this.bullets[this.targetIndex].halfHeight) {
                if (this.bullets[this.targetIndex].kind == 4 || this.bullets[this.targetIndex].kind == 5 || this.bullets[this.targetIndex].kind == 7 || this.bullets[this.targetIndex].kind == 10) {
                    this.bullets[this.targetIndex].dead = true;
                } else {
                    this.bullets[this.targetIndex].alive = false;
                }
            }
            this.targetIndex++;
        }
    }

    /**
     * Hits everything in a column over fireX, with no upper limit on how far up it reaches.
     */
    private void damageAhead() {
        this.targetIndex = 0;
        while (this.targetIndex < 24) {
            // The column reaches 14 across plus half width and covers every y below fireY +
            // halfHeight - 8 * itemTimer; with itemTimer 2 and halfHeight 5 that is y < fireY - 11.
            if (this.enemies[this.targetIndex].alive && !this.enemies[this.targetIndex].dead && this.player.alive && !isInvulnerable() && absDifference(this.fireX, this.enemies[this.targetIndex].x) <= 14 + this.enemies[this.targetIndex].halfWidth && this.enemies[this.targetIndex].y < (this.fireY + this.enemies[this.targetIndex].halfHeight) - (8 * this.itemTimer)) {
                // 2 health per pass while the column lasts.
                this.damage = 2;
                this.enemies[this.targetIndex].health -= this.damage;
                killMonster();
            }
            this.targetIndex++;
        }
        this.targetIndex = 0;
        while (this.targetIndex < 40) {
            if (this.bullets[this.targetIndex].alive && this.player.alive && absDifference(this.fireX, this.bullets[this.targetIndex].x) <= 14 + this.bullets[this.targetIndex].halfWidth && this.bullets[this.targetIndex].y < (this.fireY + this.bullets[this.targetIndex].halfHeight) - (8 * this.itemTimer)) {
                if (this.bullets[this.targetIndex].kind == 4 || this.bullets[this.targetIndex].kind == 5 || this.bullets[this.targetIndex].kind == 7 || this.bullets[this.targetIndex].kind == 10) {
                    this.bullets[this.targetIndex].dead = true;
                } else {
                    this.bullets[this.targetIndex].alive = false;
                }
            }
            this.targetIndex++;
        }
    }

    /**
     * Spin attack: hits anything roughly in line with the player along an axis or a diagonal,
     * anywhere on the screen.
     */
    private void damageAround() {
        this.targetIndex = 0;
        while (this.targetIndex < 24) {
            // An enemy is hit if either axis distance is within 7 plus its half size, or if the
            // two distances differ by less than 5 plus its average half size. An 8 by 8 enemy at
            // dx 40, dy 38 differs by 2, less than 13, so it is hit. Damage is 1 per pass.
            if (this.enemies[this.targetIndex].alive && !this.enemies[this.targetIndex].dead && this.player.alive && !isInvulnerable() && ((absDifference(this.player.x, this.enemies[this.targetIndex].x) < 7 + this.enemies[this.targetIndex].halfWidth || absDifference(this.player.y, this.enemies[this.targetIndex].y) < 7 + this.enemies[this.targetIndex].halfHeight) || absDifference(absDifference(this.player.x, this.enemies[this.targetIndex].x), absDifference(this.player.y, this.enemies[this.targetIndex].y)) < 5 + ((this.enemies[this.targetIndex].halfWidth + this.enemies[this.targetIndex].halfHeight) / 2))) {
                this.damage = 1;
                this.enemies[this.targetIndex].health -= this.damage;
                killMonster();
            }
            this.targetIndex++;
        }
        this.targetIndex = 0;
        while (this.targetIndex < 40) {
            // The same test inverted: bullets outside all three bands are skipped, and the rest
            // are destroyed.
            if (!this.bullets[this.targetIndex].alive || !this.player.alive || (absDifference(this.player.x, this.bullets[this.targetIndex].x) >= 7 + this.bullets[this.targetIndex].halfWidth && absDifference(this.player.y, this.bullets[this.targetIndex].y) >= 7 + this.bullets[this.targetIndex].halfHeight && absDifference(absDifference(this.player.x, this.bullets[this.targetIndex].x), absDifference(this.player.y, this.bullets[this.targetIndex].y)) >= 5 + ((this.bullets[this.targetIndex].halfWidth + this.bullets[this.targetIndex].halfHeight) / 2))) {
            } else {
                if (this.bullets[this.targetIndex].kind == 4 || this.bullets[this.targetIndex].kind == 5 || this.bullets[this.targetIndex].kind == 7 || this.bullets[this.targetIndex].kind == 10) {
                    this.bullets[this.targetIndex].dead = true;
                } else {
                    this.bullets[this.targetIndex].alive = false;
                }
            }
            this.targetIndex++;
        }
    }

    /**
     * anim is advanced by drawEnemies, so a dead enemy's slot is freed only after its explosion
     * has been drawn past step 12.
     */
    private void stepDyingMonsters() {
        this.targetIndex = 0;
        while (this.targetIndex < 24) {
            if (this.enemies[this.targetIndex].alive && this.enemies[this.targetIndex].dead && this.enemies[this.targetIndex].anim > 12) {
                this.enemies[this.targetIndex].free();
            }
            this.targetIndex++;
        }
    }

    /**
     * Each live shot is tested against the enemies in slot order and stops at the first one it
     * touches, so a shot damages one enemy at most.
     */
    private void hitEnemiesWithShots() {
        this.shotIndex = 0;
        while (this.shotIndex < 25) {
            if (this.shots[this.shotIndex].alive) {
                this.targetIndex = 0;
                while (true) {
                    if (this.targetIndex >= 24) {
                        break;
                    } else if (this.enemies[this.targetIndex].alive && !this.enemies[this.targetIndex].dead && this.player.alive && !isInvulnerable() && absDifference(this.shots[this.shotIndex].x, this.enemies[this.targetIndex].x) <= this.shots[this.shotIndex].halfWidth + this.enemies[this.targetIndex].halfWidth && absDifference(this.shots[this.shotIndex].y, this.enemies[this.targetIndex].y) <= this.shots[this.shotIndex].halfHeight + this.enemies[this.targetIndex].halfHeight) {
                        // The shot is used up even when the enemy survives.
                        this.shots[this.shotIndex].alive = false;
                        this.damage = this.shots[this.shotIndex].attack;
                        this.enemies[this.targetIndex].health -= this.damage;
                        killMonster();
                        // An enemy that survives is knocked back: the push is the shot's offset
                        // from the enemy, halved vertically except for types 15 and 18. A shot 10
                        // above the enemy gives offsetY -5, or -10 for those types.
                        if (!this.enemies[this.targetIndex].dead) {
                            this.enemies[this.targetIndex].hurt = true;
                            this.enemies[this.targetIndex].knockTime = 1;
                            this.enemies[this.targetIndex].hitFrame = 0;
                            this.enemies[this.targetIndex].offsetX = this.shots[this.shotIndex].x - this.enemies[this.targetIndex].x;
                            this.enemies[this.targetIndex].offsetY = (this.shots[this.shotIndex].y - this.enemies[this.targetIndex].y) / 2;
                            if (this.enemies[this.targetIndex].type == 15 || this.enemies[this.targetIndex].type == 18) {
                                this.enemies[this.targetIndex].offsetY = this.shots[this.shotIndex].y - this.enemies[this.targetIndex].y;
                            }
                        }
                        break;
                    } else {
                        this.targetIndex++;
                    }
                }
            }
            this.shotIndex++;
        }
    }

    /**
     * Reads enemies[targetIndex]; types 16, 17 and 19 are excluded from the player's attacks and
     * shots.
     */
    private boolean isInvulnerable() {
        return this.enemies[this.targetIndex].type == 16 || this.enemies[this.targetIndex].type == 17 || this.enemies[this.targetIndex].type == 19;
    }

    /**
     * Finishes off enemies[targetIndex] once its health has reached 0 or below. Callers subtract
     * the damage first, and nothing happens while the player is dead.
     */
    private void killMonster() {
        if (this.player.dead) {
            return;
        }
        if (this.enemies[this.targetIndex].health <= 0) {
            // killCount counts savedItem1, including enemies swept away by a boss kill below.
            this.killCount++;
            if (this.player.alive) {
                // With settings[2] set, score is scaled by 5/2 in integer math, so a 7-point enemy
                // gives 17.
                if (this.settings[2] == 0) {
                    this.player.score += this.enemies[this.targetIndex].score;
                } else {
                    this.player.score += (this.enemies[this.targetIndex].score * 5) / 2;
                }
            }

            // dead starts the explosion; drawEnemies animates it and stepDyingMonsters frees the
            // slot.
            this.enemies[this.targetIndex].dead = true;
            // A special enemy other than type 28 takes every other live enemy and all enemy
            // bullets with it; each swept enemy counts as a kill but gives no score.
            if (this.enemies[this.targetIndex].special && this.enemies[this.targetIndex].type != 28) {
                for (int i = 0; i < 24; i++) {
                    if (this.enemies[i].alive && !this.enemies[i].dead) {
                        this.killCount++;
                        this.enemies[i].dead = true;
                    }
                }
                for (int j = 0; j < 40; j++) {
                    if (this.bullets[j].alive) {
                        this.bullets[j].alive = false;
                    }
                }
                // Boss types 5, 15 and 26 go back to track 1 and set a fixed waveIndex and
                // frame. Types 6, 18 and 27 play track 5 and switch to auto fire.
                if (this.enemies[this.targetIndex].type == 5) {
                    playMusic(1);
                    this.midBossAlive = false;
                    this.bossBreath = false;
                    this.waveIndex = 80;
                    this.frame = 875;
                } else if (this.enemies[this.targetIndex].type == 15) {
                    playMusic(1);
                    this.midBossAlive = false;
                    this.waveIndex = 79;
                    this.frame = 1001;
                } else if (this.enemies[this.targetIndex].type == 6 || this.enemies[this.targetIndex].type == 18 || this.enemies[this.targetIndex].type == 27) {
                    playMusic(5);
                    this.finalBossAlive = false;
                    this.stageCleared = true;
                } else if (this.enemies[this.targetIndex].type == 26) {
                    playMusic(1);
                    this.midBossAlive = false;
                    this.waveIndex = 78;
                    this.frame = 1100;
                }
            }
            // A positive effect code drops pickups at the enemy's position.
            if (this.enemies[this.targetIndex].effect > 0) {
                dropPickups();
            }
            // A type 1 enemy takes its linked bullet with it only when the link points both ways.
            // pairedIndex must therefore be a valid bullets index.
            if (this.enemies[this.targetIndex].type == 1 && this.bullets[this.enemies[this.targetIndex].pairedIndex].pairedIndex == this.targetIndex) {
                this.bullets[this.enemies[this.targetIndex].pairedIndex].alive = false;
            }

        }
    }

    /**
     * Places pickups for enemies[targetIndex] into free item slots at the enemy's position.
     */
    private void dropPickups() {
        // Effects 1 to 5 drop one pickup of that effect, 6 to 11 drop two and 12 and up drop
        // three, using fixed pairs or triples per code.
        if (this.enemies[this.targetIndex].effect < 6) {
            this.pickupIndex = 0;
            // Only the first free one of the 5 pickup slots is used; with none free the drop is
            // lost.
            while (this.pickupIndex < 5) {
                if (!this.pickups[this.pickupIndex].alive) {
                    this.pickups[this.pickupIndex].spawnAt(this.enemies[this.targetIndex].x, this.enemies[this.targetIndex].y);
                    this.pickups[this.pickupIndex].effect = this.enemies[this.targetIndex].effect;
                    // Direction comes from playerAnimTick: odd ticks move left, and every third tick
                    // moves up.
                    this.pickups[this.pickupIndex].velX = this.playerAnimTick % 2 != 0 ? -3 : 3;
                    this.pickups[this.pickupIndex].velY = this.playerAnimTick % 3 == 0 ? -2 : 2;
                    if (this.pickups[this.pickupIndex].y < 5) {
                        this.pickups[this.pickupIndex].velY = 2;
                    }
                    // Pickups of effect 1 and 2 are 12 half-wide and items 3 to 5 are 14;
                    // drawPickups also offsets the image by this.
                    if (this.pickups[this.pickupIndex].effect <= 2) {
                        this.pickups[this.pickupIndex].halfWidth = 12;
                        return;
                    } else {
                        this.pickups[this.pickupIndex].halfWidth = 14;
                        return;
                    }
                }
                this.pickupIndex++;
            }
        } else if (this.enemies[this.targetIndex].effect < 12) {
            // Two pickups go out to opposite sides, right first: effect 8 gives an effect-1 pickup
            // moving right and an effect-4 one moving left. With fewer free slots, fewer pickups
            // appear.
            this.pickupsPlaced = 0;
            this.pickupIndex = 0;
            while (this.pickupIndex < 5) {
                if (!this.pickups[this.pickupIndex].alive) {
                    this.pickups[this.pickupIndex].spawnAt(this.enemies[this.targetIndex].x, this.enemies[this.targetIndex].y);
                    this.pickups[this.pickupIndex].velX = this.pickupsPlaced != 0 ? -3 : 3;
                    this.pickups[this.pickupIndex].velY = 2;
                    if (this.pickupsPlaced == 0) {
                        switch (this.enemies[this.targetIndex].effect) {
                            case 6:
                                this.pickups[this.pickupIndex].effect = 2;
                                break;
                            case 7:
                                this.pickups[this.pickupIndex].effect = 1;
                                break;
                            case 8:
                                this.pickups[this.pickupIndex].effect = 1;
                                break;
                            case 9:
                                this.pickups[this.pickupIndex].effect = 1;
                                break;
                            case 10:
                                this.pickups[this.pickupIndex].effect = 2;
                                break;
                            case 11:
                                this.pickups[this.pickupIndex].effect = 5;
                                break;
                        }
                    } else {
                        switch (this.enemies[this.targetIndex].effect) {
                            case 6:
                                this.pickups[this.pickupIndex].effect = 1;
                                break;
                            case 7:
                                this.pickups[this.pickupIndex].effect = 3;
                                break;
                            case 8:
                                this.pickups[this.pickupIndex].effect = 4;
                                break;
                            case 9:
                                this.pickups[this.pickupIndex].effect = 5;
                                break;
                            case 10:
                                this.pickups[this.pickupIndex].effect = 4;
                                break;
                            case 11:
                                this.pickups[this.pickupIndex].effect = 3;
                                break;
                        }
                    }
                    if (this.pickups[this.pickupIndex].effect <= 2) {
                        this.pickups[this.pickupIndex].halfWidth = 12;
                    } else {
                        this.pickups[this.pickupIndex].halfWidth = 14;
                    }

                    this.pickupsPlaced++;
                    if (this.pickupsPlaced == 2) {
                        return;
                    }
                }
                this.pickupIndex++;
            }
        } else {
            // Three pickups: the first moves down-left, the second up-right and the third
            // down-right. Effect 12 gives effects 4, 5 and 2.
            this.pickupsPlaced = 0;
            this.pickupIndex = 0;
            while (this.pickupIndex < 5) {
                if (!this.pickups[this.pickupIndex].alive) {
                    this.pickups[this.pickupIndex].spawnAt(this.enemies[this.targetIndex].x, this.enemies[this.targetIndex].y);
                    this.pickups[this.pickupIndex].velX = this.pickupsPlaced != 0 ? 3 : -3;
                    this.pickups[this.pickupIndex].velY = this.pickupsPlaced != 1 ? 2 : -2;
                    if (this.pickupsPlaced == 0) {
                        switch (this.enemies[this.targetIndex].effect) {
                            case 12:
                                this.pickups[this.pickupIndex].effect = 4;
                                break;
                            case 13:
                                this.pickups[this.pickupIndex].effect = 1;
                                break;
                            case 14:
                                this.pickups[this.pickupIndex].effect = 4;
                                break;
                        }
                    } else if (this.pickupsPlaced == 1) {
                        switch (this.enemies[this.targetIndex].effect) {
                            case 12:
                                this.pickups[this.pickupIndex].effect = 5;
                                break;
                            case 13:
                                this.pickups[this.pickupIndex].effect = 2;
                                break;
                            case 14:
                                this.pickups[this.pickupIndex].effect = 1;
                                break;
                        }
                    } else {
                        switch (this.enemies[this.targetIndex].effect) {
                            case 12:
                                this.pickups[this.pickupIndex].effect = 2;
                                break;
                            case 13:
                                this.pickups[this.pickupIndex].effect = 3;
                                break;
                            case 14:
                                this.pickups[this.pickupIndex].effect = 2;
                                break;
                        }
                    }
                    if (this.pickups[this.pickupIndex].effect <= 2) {
                        this.pickups[this.pickupIndex].halfWidth = 12;
                    } else {
                        this.pickups[this.pickupIndex].halfWidth = 14;
                    }

                    this.pickupsPlaced++;
                    if (this.pickupsPlaced == 3) {
                        return;
                    }
                }
                this.pickupIndex++;
            }
        }
    }

    /**
     * Moves every live pickup by its velocity after bouncePickup has reflected it at the screen
     * edges.
     */
    private void movePickups() {
        this.pickupIndex = 0;
        while (this.pickupIndex < 5) {
            if (!this.pickups[this.pickupIndex].alive) {
                this.pickupIndex++;
            } else {
                bouncePickup();
                // A pickup that has bounced 7 times disappears, and the return ends this pass, so
                // the slots after it move on the next one.
                if (this.pickups[this.pickupIndex].anim >= 7) {
                    this.pickups[this.pickupIndex].alive = false;
                    return;
                }
                this.pickups[this.pickupIndex].x += this.pickups[this.pickupIndex].velX;
                this.pickups[this.pickupIndex].y += this.pickups[this.pickupIndex].velY;
                this.pickupIndex++;
            }
        }
    }
    /**
     * Vertical sign computed by the aiming helpers alongside dirX.
     */
    public int dirY;

    /**
     * Works on pickups[pickupIndex], so the caller sets that field first. The item bounces inside
     * 0..128 by 0..160, and anim counts the bounces.
     */
    private void bouncePickup() {
        if (pickups[pickupIndex].x <= 0) {
            pickups[pickupIndex].velX = 0 - pickups[pickupIndex].velX;
            pickups[pickupIndex].anim++;
        }
        if (pickups[pickupIndex].x >= 128) {
            pickups[pickupIndex].velX = 0 - pickups[pickupIndex].velX;
            pickups[pickupIndex].anim++;
        }
        if (pickups[pickupIndex].y <= 0) {
            // The first two bounces cannot happen at the top edge: there the pickup is sent down
            // without counting a bounce.
            if (pickups[pickupIndex].anim < 2) {
                pickups[pickupIndex].velY = 2;
            } else {
                pickups[pickupIndex].velY = 0 - pickups[pickupIndex].velY;
                pickups[pickupIndex].anim++;
            }
        }
        if (pickups[pickupIndex].y >= 160) {
            pickups[pickupIndex].velY = 0 - pickups[pickupIndex].velY;
            pickups[pickupIndex].anim++;
        }
    }

    private void checkCollisions() {
        shotIndex = 0;
        // shotIndex is reused here to loop over the 40 enemy bullets, not the player's shots.
        while (shotIndex < 40)
        {
            if (!bullets[shotIndex].alive || !player.alive)
            {
                shotIndex++;
            }
            else
            {
                // While shieldOn is on, the player counts as 17 by 17 half size. Bullets
                // touching it are consumed and the player takes no damage.
                if (shieldOn)
                {
                    if (absDifference(bullets[shotIndex].x, player.x) <= bullets[shotIndex].halfWidth + 17 && absDifference(bullets[shotIndex].y, player.y) <= bullets[shotIndex].halfHeight + 17)
                    {
                        if (bullets[shotIndex].kind == 4 || bullets[shotIndex].kind == 5 || bullets[shotIndex].kind == 7 || bullets[shotIndex].kind == 10)
                        {
                            bullets[shotIndex].dead = true;
                        }
                        else
                        {
                            bullets[shotIndex].alive = false;
                        }
                    }
                }
                else
                if (absDifference(bullets[shotIndex].x, player.x) <= bullets[shotIndex].halfWidth + player.halfWidth && absDifference(bullets[shotIndex].y, player.y) <= bullets[shotIndex].halfHeight + player.halfHeight)
                {
                    if (bullets[shotIndex].kind == 4 || bullets[shotIndex].kind == 5 || bullets[shotIndex].kind == 7 || bullets[shotIndex].kind == 10)
                    {
                        bullets[shotIndex].dead = true;
                    }
                    else
                    {
                        bullets[shotIndex].alive = false;
                    }
                    if (!blinking)
                    {
                        // A nonzero settings[2] adds 1 to every bullet's damage.
                        if (settings[2] == 0)
                        {
                            player.health -= bullets[shotIndex].attack;
                        }
                        else
                        {
                            player.health -= bullets[shotIndex].attack + 1;
                        }
                        // Called before setting hurt because it may set player.dead. A killing hit
                        // then gets no knockback.
                        updatePlayerState();
                        if (!player.dead)
                        {
                            player.hurt = true;
                            player.hitFrame = 0;
                            // Half the offset from player to bullet, truncated toward zero.
                            // Example: a bullet 7 right and 4 above gives offsetX 3 and offsetY −2.
                            player.offsetX = (bullets[shotIndex].x - player.x) / 2;
                            player.offsetY = (bullets[shotIndex].y - player.y) / 2;
                        }
                    }
                }
                shotIndex++;
            }
        }

        targetIndex = 0;
        while (targetIndex < 24)
        {
            // Enemy contact is checked only when isInvulnerable() is false and isFlyingType accepts the
            // enemy's type index.
            if (!enemies[targetIndex].alive || !player.alive || isInvulnerable() || !isFlyingType(enemies[targetIndex].type))
            {
                targetIndex++;
            }
            else
            {
                if (shieldOn)
                {
                    if (absDifference(enemies[targetIndex].x, player.x) <= enemies[targetIndex].halfWidth + 17 && absDifference(enemies[targetIndex].y, player.y) <= enemies[targetIndex].halfHeight + 17 && !enemies[targetIndex].dead)
                    {
                        // Ramming with the shield costs the enemy player.attack and leaves the
                        // player unharmed.
                        damage = player.attack;
                        enemies[targetIndex].health -= damage;
                        // killMonster runs while targetIndex still names this enemy.
                        killMonster();
                    }
                }
                else
                if (absDifference(enemies[targetIndex].x, player.x) <= enemies[targetIndex].halfWidth + player.halfWidth && absDifference(enemies[targetIndex].y, player.y) <= enemies[targetIndex].halfHeight + player.halfHeight && !enemies[targetIndex].dead)
                {
                    // Without the shield, contact hurts both: the enemy loses player.attack and,
                    // unless the player is blinking, the player loses the enemy's attack, its
                    // contact damage from configureEnemy.
                    damage = player.attack;
                    enemies[targetIndex].health -= damage;
                    killMonster();
                    if (!blinking)
                    {
                        // Enemy contact costs the enemy's attack with no settings[2] bonus and no
                        // hurt or knockback.
                        player.health -= enemies[targetIndex].attack;
                        updatePlayerState();
                    }
                }
                targetIndex++;
            }
        }
    }

    /**
     * Applies the aftermath of damage already subtracted from health. Every hit restarts blinkTimer and
     * sets blinking.
     */
    private void updatePlayerState() {
        if (player.dead) {
            return;
        }
        blinkTimer = 0;
        blinking = true;
        // Death needs health below zero; health 0 still survives. Death plays track 6, records the score,
        // saves and spawns ten effects around the player.
        if (player.health < 0) {
            playMusic(6);
            player.anim = 0;
            player.dead = true;
            updateHighScores();
            saveRecord(1);
            // Ten effects around the player, delayed 1 to 9 frames so the bursts are staggered.
            spawnPlayerEffect(8, 8, 1, 3);
            spawnPlayerEffect(-3, -6, 1, 4);
            spawnPlayerEffect(7, -12, 3, 4);
            spawnPlayerEffect(-9, 5, 4, 3);
            spawnPlayerEffect(5, -13, 5, 4);
            spawnPlayerEffect(-5, -15, 6, 3);
            spawnPlayerEffect(10, 13, 6, 4);
            spawnPlayerEffect(-15, 15, 7, 4);
            spawnPlayerEffect(2, 2, 8, 3);
            spawnPlayerEffect(-2, -1, 9, 4);
            return;
        }
        // Each surviving hit lowers kind by one, never below 0. Kind 1 pickups raise it only
        // while it is below 8, so it stays within 0..8.
        if (player.kind > 0) {
            player.kind--;
        }
    }

    private void collectPickups() {
        if (!player.alive)
            return;
        // Pickups are caught within 4 pixels beyond the touching boxes.
        for (pickupIndex = 0; pickupIndex < 5; pickupIndex++)
            if (pickups[pickupIndex].alive && absDifference(pickups[pickupIndex].x, player.x) <= pickups[pickupIndex].halfWidth + player.halfWidth + 4 && absDifference(pickups[pickupIndex].y, player.y) <= pickups[pickupIndex].halfHeight + player.halfHeight + 4 && player.alive)
            {
                pickups[pickupIndex].alive = false;
                // At kind 8 a kind 1 item is consumed with no score or effect.
                if (pickups[pickupIndex].effect == 1 && player.kind < 8)
                {
                    player.score += 100;
                    player.scored = true;
                    player.animTimer = 0;
                    player.kind++;
                    weaponFlash = true;
                } else
                if (pickups[pickupIndex].effect == 2)
                {
                    player.score += 100;
                    player.scored = true;
                    player.animTimer = 0;
                    // Health is capped at 19. Example: health 10 becomes 18, while health 12 becomes 19
                    // rather than 20.
                    if (player.health >= 11)
                        player.health = 19;
                    else
                        player.health += 8;
                    healthFlash = true;
                } else
                if (pickups[pickupIndex].effect >= 3 && pickups[pickupIndex].effect <= 5)
                {
                    // Items 3 to 5 go into the first empty of the five slots; with all five full
                    // the item is lost, but its 200 points still count.
                    player.score += 200;
                    for (slotIndex = 0; slotIndex < 5; slotIndex++)
                        if (collectedItems[slotIndex] == 0)
                        {
                            heldItemCount++;
                            collectedItems[slotIndex] = pickups[pickupIndex].effect;
                            // The return also ends the scan, so at most one item is stored per
                            // pass.
                            return;
                        }

                }
            }

    }

    /**
     * Uses the first free slot of the 40 bullets as bulletCursors[0] and returns after that one
     * spawn. If no slot is free, nothing fires and no field changes. Only patterns 1–6, 10, 11 and
     * 12–14 set shotsPlaced, which afterwards counts the bullets actually placed; the variant
     * switch below relies on it.
     */
    private void spawnPattern(int variant, short pattern) {
        // bulletCursors[0] is advanced in place, so once a free slot is found it names that bullet
        // for everything below.
        bulletCursors[0] = 0;
        for (; bulletCursors[0] < 40; bulletCursors[0]++)
            if (!bullets[bulletCursors[0]].alive)
            {
                switch (pattern)
                {
                // Pattern 1 is one bullet straight down, velY 1 times the speed multiplier set
                // below, starting 15 below the enemy for variant 1 and 5 below otherwise.
                case 1:
                    if (variant == 1)
                        bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 15);
                    else
                        bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    bullets[bulletCursors[0]].velX = 0;
                    bullets[bulletCursors[0]].velY = 1;
                    shotsPlaced = 1;
                    if (variant == 0)
                        enemies[enemyIndex].shooting = false;
                    break;

                // Pattern 2 fires a two-bullet V, slightly faster in stage 1 (5) than later (4).
                case 2:
                    bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    bullets[bulletCursors[0]].velX = -1;
                    bullets[bulletCursors[0]].velY = stage != 1 ? 4 : 5;
                    shotsPlaced = 1;
                    bulletCursors[shotsPlaced] = bulletCursors[0] + 1;
                    // Further bullets go into free slots found by scanning upward from
                    // bulletCursors[0], with bulletCursors[k] holding the k-th bullet. When the pool
                    // runs out first, fewer bullets are placed and shotsPlaced stays lower.
                    while (bulletCursors[shotsPlaced] < 40 && shotsPlaced < 2) 
                    {
                        if (!bullets[bulletCursors[shotsPlaced]].alive)
                        {
                            bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                            bullets[bulletCursors[shotsPlaced]].velX = 1;
                            bullets[bulletCursors[shotsPlaced]].velY = stage != 1 ? 4 : 5;
                            bulletCursors[shotsPlaced + 1] = bulletCursors[shotsPlaced] + 1;
                            shotsPlaced++;
                        }
                        bulletCursors[shotsPlaced]++;
                    }
                    break;

                // Pattern 3 fires three bullets: left, straight and right.
                case 3:
                    bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    bullets[bulletCursors[0]].velX = -1;
                    bullets[bulletCursors[0]].velY = 4;
                    shotsPlaced = 1;
                    bulletCursors[shotsPlaced] = bulletCursors[0] + 1;
                    while (bulletCursors[shotsPlaced] < 40 && shotsPlaced < 3) 
                    {
                        if (!bullets[bulletCursors[shotsPlaced]].alive)
                        {
                            bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                            if (shotsPlaced == 1)
                            {
                                bullets[bulletCursors[shotsPlaced]].velX = 0;
                                bullets[bulletCursors[shotsPlaced]].velY = 4;
                            } else
                            if (shotsPlaced == 2)
                            {
                                bullets[bulletCursors[shotsPlaced]].velX = 1;
                                bullets[bulletCursors[shotsPlaced]].velY = 4;
                            }
                            bulletCursors[shotsPlaced + 1] = bulletCursors[shotsPlaced] + 1;
                            shotsPlaced++;
                        }
                        bulletCursors[shotsPlaced]++;
                    }
                    break;

                // Pattern 4 fires a five-way fan with velX -2 to 2 at velY 2.
                case 4:
                    bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    bullets[bulletCursors[0]].velX = -2;
                    bullets[bulletCursors[0]].velY = 2;
                    shotsPlaced = 1;
                    bulletCursors[shotsPlaced] = bulletCursors[0] + 1;
                    // This loop writes up to bulletCursors[5], so bulletCursors needs at least six
                    // entries.
                    while (bulletCursors[shotsPlaced] < 40 && shotsPlaced < 5) 
                    {
                        if (!bullets[bulletCursors[shotsPlaced]].alive)
                        {
                            bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                            switch (shotsPlaced)
                            {
                            case 1:
                                bullets[bulletCursors[shotsPlaced]].velX = -1;
                                bullets[bulletCursors[shotsPlaced]].velY = 2;
                                break;

                            case 2:
                                bullets[bulletCursors[shotsPlaced]].velX = 0;
                                bullets[bulletCursors[shotsPlaced]].velY = 2;
                                break;

                            case 3:
                                bullets[bulletCursors[shotsPlaced]].velX = 1;
                                bullets[bulletCursors[shotsPlaced]].velY = 2;
                                break;

                            case 4:
                                bullets[bulletCursors[shotsPlaced]].velX = 2;
                                bullets[bulletCursors[shotsPlaced]].velY = 2;
                                break;
                            }
                            bulletCursors[shotsPlaced + 1] = bulletCursors[shotsPlaced] + 1;
                            shotsPlaced++;
                        }
                        bulletCursors[shotsPlaced]++;
                    }
                    break;

                case 5:
                    // shotsPlaced 0 makes setAimDirection write the bullet at bulletCursors[0].
                    // Variant 27 fires from 10 below the enemy, stage 1 from 5 below, and other
                    // cases from its centre.
                    shotsPlaced = 0;
                    if (stage == 1)
                        bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    else
                    if (variant == 27)
                        bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 10);
                    else
                        bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y);
                    setAimDirection(player.x - enemies[enemyIndex].x, (player.y - enemies[enemyIndex].y) - 5);
                    shotsPlaced = 1;
                    break;

                // Pattern 6 fires two aimed bullets from 10 pixels either side of the enemy; both
                // are aimed from the enemy's centre.
                case 6:
                    enemies[enemyIndex].shooting = false;
                    shotsPlaced = 0;
                    bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x - 10, enemies[enemyIndex].y + 5);
                    setAimDirection(player.x - enemies[enemyIndex].x, (player.y - enemies[enemyIndex].y) - 5);
                    shotsPlaced = 1;
                    bulletCursors[shotsPlaced] = bulletCursors[0] + 1;
                    while (bulletCursors[shotsPlaced] < 40 && shotsPlaced < 2) 
                    {
                        if (!bullets[bulletCursors[shotsPlaced]].alive)
                        {
                            bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x + 10, enemies[enemyIndex].y + 5);
                            setAimDirection(player.x - enemies[enemyIndex].x, (player.y - enemies[enemyIndex].y) - 5);
                            bulletCursors[shotsPlaced + 1] = bulletCursors[shotsPlaced] + 1;
                            shotsPlaced++;
                        }
                        bulletCursors[shotsPlaced]++;
                    }
                    break;

                // Pattern 7 places no bullet; it starts the boss breath, which updateScroll and
                // drawBreath carry out. It is still reached only when a bullet slot is free.
                case 7:
                    bossBreath = true;
                    attackStep = 0;
                    break;

                case 10:
                    // Patterns 10, 12 and 14 fire homing bullets: facing 0 starts them pointing
                    // down, and turnShot turns them one step toward the player.
                    bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 17);
                    bullets[bulletCursors[0]].facing = 0;
                    turnShot(player.x - enemies[enemyIndex].x, (player.y - enemies[enemyIndex].y) - 17, bulletCursors[0]);
                    shotsPlaced = 1;
                    break;

                case 11:
                    shotsPlaced = 0;
                    // Pattern 11 launches from the type 12 launcher's upper part, 29 above, or for
                    // variant 1 from its lower part, 16 above.
                    bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].variant != 1 ? enemies[enemyIndex].y - 29 : enemies[enemyIndex].y - 16);
                    bullets[bulletCursors[0]].facing = 0;
                    rotateShot(player.x - enemies[enemyIndex].x, enemies[enemyIndex].variant != 1 ? (player.y - enemies[enemyIndex].y) + 29 : (player.y - enemies[enemyIndex].y) + 16, bulletCursors[0]);
                    shotsPlaced = 1;
                    break;

                case 12:
                    bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y);
                    bullets[bulletCursors[0]].facing = 0;
                    turnShot(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y, bulletCursors[0]);
                    shotsPlaced = 1;
                    break;

                case 13:
                    shotsPlaced = 0;
                    bullets[bulletCursors[shotsPlaced]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y);
                    // selectCooldown serves here as a counter running 0..9. Each call advances the
                    // angle by one step.
                    enemies[enemyIndex].pairedIndex = (enemies[enemyIndex].pairedIndex + 1) % 10;
                    // setVelocityByAngle writes the bullet at bulletCursors[shotsPlaced], which
                    // shotsPlaced 0 points at the new bullet.
                    setVelocityByAngle(enemies[enemyIndex].pairedIndex);
                    shotsPlaced = 1;
                    break;

                case 14:
                    bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    bullets[bulletCursors[0]].facing = 0;
                    turnShot(player.x - enemies[enemyIndex].x, (player.y - enemies[enemyIndex].y) - 5, bulletCursors[0]);
                    shotsPlaced = 1;
                    break;

                case 15:
                    // Patterns 15 and 16 spawn at fixed positions and leave shotsPlaced at its
                    // previous value.
                    bullets[bulletCursors[0]].spawnAt(45, 0);
                    bullets[bulletCursors[0]].facing = 0;
                    rotateShot(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y, bulletCursors[0]);
                    break;

                case 16:
                    bullets[bulletCursors[0]].spawnAt(131, 0);
                    bullets[bulletCursors[0]].facing = 0;
                    rotateShot(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y, bulletCursors[0]);
                    break;

                case 17:
                    // shotOffsetIndex cycles 0..9, so shotOffsets needs at least ten entries.
                    // Successive shots take successive horizontal offsets from it.
                    bullets[bulletCursors[0]].spawnAt(enemies[enemyIndex].x + shotOffsets[shotOffsetIndex], enemies[enemyIndex].y + 10);
                    bullets[bulletCursors[0]].velX = 0;
                    bullets[bulletCursors[0]].velY = 1;
                    shotOffsetIndex++;
                    if (shotOffsetIndex > 9)
                        shotOffsetIndex = 0;
                    break;
                }
                // variant is the firing enemy's type, since stepEnemy passes rowType. Each case
                // sets damage, half size, the speed multiplier and the bullet kind that
                // drawBullets and moveBullets switch on. The fourth argument lands in speed, so
                // type 0 firing pattern 1 moves its bullet 6 pixels down per pass.
                switch (variant)
                {
                case 0:
                    configureFirstShot(3, 6, 6, 6);
                    bullets[bulletCursors[0]].kind = 0;
                    break;

                case 1:
                    configureFirstShot(4, 6, 7, 5);
                    bullets[bulletCursors[0]].kind = 1;
                    // Type 1 links enemy and bullet both ways; killMonster removes the bullet with
                    // the enemy only while the link still holds.
                    bullets[bulletCursors[0]].pairedIndex = enemyIndex;
                    enemies[enemyIndex].pairedIndex = bulletCursors[0];
                    break;

                case 2:
                    // placedIndex has to be the loop counter, because configureSpawnedShot indexes
                    // bulletCursors with it.
                    for (placedIndex = 0; placedIndex < shotsPlaced; placedIndex++)
                    {
                        configureSpawnedShot(2, 3, 3, 1);
                        bullets[bulletCursors[placedIndex]].kind = 2;
                    }

                    break;

                case 14:
                case 51:
                    for (placedIndex = 0; placedIndex < shotsPlaced; placedIndex++)
                    {
                        configureSpawnedShot(3, 3, 3, 2);
                        bullets[bulletCursors[placedIndex]].kind = 2;
                    }

                    break;

                case 12:
                    configureFirstShot(5, 10, 10, 2);
                    bullets[bulletCursors[0]].kind = 5;
                    bullets[bulletCursors[0]].animTimer = 0;
                    break;

                case 3:
                    configureFirstShot(2, 3, 3, 6);
                    bullets[bulletCursors[0]].kind = 2;
                    break;

                case 4:
                    for (placedIndex = 0; placedIndex < shotsPlaced; placedIndex++)
                    {
                        configureSpawnedShot(4, 5, 5, 2);
                        bullets[bulletCursors[placedIndex]].kind = 3;
                        bullets[bulletCursors[placedIndex]].animTimer = 0;
                    }

                    break;

                case 26:
                    configureFirstShot(8, 5, 5, 3);
                    bullets[bulletCursors[0]].kind = 6;
                    bullets[bulletCursors[0]].variant = 0;
                    bullets[bulletCursors[0]].animTimer = 0;
                    break;

                case 6:
                    if (pattern != 4)
                        break;
                    for (placedIndex = 0; placedIndex < shotsPlaced; placedIndex++)
                    {
                        configureSpawnedShot(4, 3, 3, 2);
                        bullets[bulletCursors[placedIndex]].kind = 2;
                    }

                    break;

                case 7:
                case 8:
                    configureFirstShot(2, 3, 3, 2);
                    bullets[bulletCursors[0]].kind = 2;
                    break;

                case 27:
                    if (pattern == 5)
                    {
                        configureFirstShot(2, 3, 3, 2);
                        bullets[bulletCursors[0]].kind = 2;
                    } else
                    {
                        configureFirstShot(6, 8, 8, 2);
                        bullets[bulletCursors[0]].kind = 7;
                        bullets[bulletCursors[0]].animTimer = 0;
                    }
                    break;

                case 11:
                case 17:
                    configureFirstShot(5, 3, 3, 2);
                    bullets[bulletCursors[0]].kind = 4;
                    bullets[bulletCursors[0]].animTimer = 0;
                    break;

                case 13:
                    configureFirstShot(3, 3, 3, 7);
                    bullets[bulletCursors[0]].kind = 2;
                    break;

                case 16:
                case 25:
                case 28:
                    configureFirstShot(4, 3, 3, 3);
                    bullets[bulletCursors[0]].kind = 2;
                    break;

                case 19:
                    configureFirstShot(4, 3, 3, 1);
                    bullets[bulletCursors[0]].kind = 2;
                    break;

                case 20:
                    configureFirstShot(3, 3, 3, 2);
                    bullets[bulletCursors[0]].kind = 4;
                    bullets[bulletCursors[0]].animTimer = 0;
                    break;

                case 22:
                    configureFirstShot(5, 6, 6, 2);
                    bullets[bulletCursors[0]].kind = 0;
                    break;

                case 21:
                case 23:
                case 24:
                    configureFirstShot(5, 3, 3, 2);
                    bullets[bulletCursors[0]].kind = 2;
                    break;
                }
                return;
            }

    }

    /**
     * Configures bullets[bulletCursors[placedIndex]], so it is valid only inside a loop driven by
     * placedIndex.
     */
    private void configureSpawnedShot(int attack, int halfWidth, int halfHeight, int imageIndex) {
        bullets[bulletCursors[placedIndex]].attack = attack;
        bullets[bulletCursors[placedIndex]].halfWidth = halfWidth;
        bullets[bulletCursors[placedIndex]].halfHeight = halfHeight;
        bullets[bulletCursors[placedIndex]].speed = imageIndex;
    }

    /**
     * Configures only the bullet in bulletCursors[0].
     */
    private void configureFirstShot(int attack, int halfWidth, int halfHeight, int imageIndex) {
        bullets[bulletCursors[0]].attack = attack;
        bullets[bulletCursors[0]].halfWidth = halfWidth;
        bullets[bulletCursors[0]].halfHeight = halfHeight;
        bullets[bulletCursors[0]].speed = imageIndex;
    }

    // Picks the bullet velocity closest to the direction (dx, dy) from a small set of steps.
    private void setAimDirection(int dx, int dy) {
        // Writes to bullets[bulletCursors[shotsPlaced]], so the caller must set shotsPlaced to the
        // bullet being aimed first. A zero vector takes the first branch and fires straight down
        // at (0, 3).
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        if (dy >= 6 * dx) {
            bullets[bulletCursors[shotsPlaced]].velX = 0;
            bullets[bulletCursors[shotsPlaced]].velY = 3;
        } else if (3 * dy >= 5 * dx) {
            bullets[bulletCursors[shotsPlaced]].velX = 1;
            bullets[bulletCursors[shotsPlaced]].velY = 3;
        } else if (5 * dy >= 3 * dx) {
            bullets[bulletCursors[shotsPlaced]].velX = 2;
            bullets[bulletCursors[shotsPlaced]].velY = 2;
        } else if (6 * dy >= dx) {
            bullets[bulletCursors[shotsPlaced]].velX = 3;
            bullets[bulletCursors[shotsPlaced]].velY = 1;
        } else {
            bullets[bulletCursors[shotsPlaced]].velX = 3;
            bullets[bulletCursors[shotsPlaced]].velY = 0;
        }
        bullets[bulletCursors[shotsPlaced]].velX *= dirX;
        bullets[bulletCursors[shotsPlaced]].velY *= dirY;
    }

    // Turns a homing bullet one step (of 12 directions) towards (dx, dy) and sets its velocity.
    private void turnShot(int dx, int dy, int index) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        if (dy >= 5 * dx) {
            bullets[index].direction = 0;
        } else if (dy >= dx) {
            bullets[index].direction = 11;
        } else if (5 * dy >= dx) {
            bullets[index].direction = 10;
        } else {
            bullets[index].direction = 9;
        }
        if (dirX == -1) {
            bullets[index].direction = (12 - bullets[index].direction) % 12;
        }
        if (dirY == -1) {
            bullets[index].direction = ((12 - bullets[index].direction) + 6) % 12;
        }
        if (bullets[index].facing != bullets[index].direction) {
            if (bullets[index].facing < 6) {
                if (((bullets[index].facing + 6) % 12 > bullets[index].direction) && (bullets[index].facing < bullets[index].direction)) {
                    bullets[index].direction = (bullets[index].facing + 1) % 12;
                    bullets[index].facing = bullets[index].direction;
                }
                else {
                    bullets[index].direction = (bullets[index].facing + 11) % 12;
                    bullets[index].facing = bullets[index].direction;
                }
            } else if (((bullets[index].facing + 6) % 12 <= bullets[index].direction) && (bullets[index].facing >= bullets[index].direction)) {
                bullets[index].direction = (bullets[index].facing + 11) % 12;
                bullets[index].facing = bullets[index].direction;
            } else {
                bullets[index].direction = (bullets[index].facing + 1) % 12;
                bullets[index].facing = bullets[index].direction;
            }
        }
        switch (bullets[index].direction) {
        case 0:
            bullets[index].velX = 0;
            bullets[index].velY = 3;
            break;

        case 1:
            bullets[index].velX = -1;
            bullets[index].velY = 2;
            break;

        case 2:
            bullets[index].velX = -2;
            bullets[index].velY = 1;
            break;

        case 3:
            bullets[index].velX = -3;
            bullets[index].velY = 0;
            break;

        case 4:
            bullets[index].velX = -2;
            bullets[index].velY = -1;
            break;

        case 5:
            bullets[index].velX = -1;
            bullets[index].velY = -2;
            break;

        case 6:
            bullets[index].velX = 0;
            bullets[index].velY = -3;
            break;

        case 7:
            bullets[index].velX = 1;
            bullets[index].velY = -2;
            break;

        case 8:
            bullets[index].velX = 2;
            bullets[index].velY = -1;
            break;

        case 9:
            bullets[index].velX = 3;
            bullets[index].velY = 0;
            break;

        case 10:
            bullets[index].velX = 2;
            bullets[index].velY = 1;
            break;

        case 11:
            bullets[index].velX = 1;
            bullets[index].velY = 2;
            break;
        }
    }
	public short moveCode;

	private void rotateShot(int dx, int dy, int index) {
		if (dx < 0) {
			this.dirX = -1;
			dx = 0 - dx;
		} else {
			this.dirX = 1;
		}
		if (dy < 0) {
			this.dirY = -1;
			dy = 0 - dy;
		} else {
			this.dirY = 1;
		}
		if (2 * dy >= 5 * dx) {
			this.bullets[index].direction = 0;
		} else if (5 * dy >= 2 * dx) {
			this.bullets[index].direction = 7;
		} else {
			this.bullets[index].direction = 6;
		}
		this.bullets[index].velX *= this.dirX;
		this.bullets[index].velY *= this.dirY;
		if (this.dirX == -1) {
			this.bullets[index].direction = (8 - this.bullets[index].direction) % 8;
		}
		if (this.dirY == -1) {
			this.bullets[index].direction = (8 - this.bullets[index].direction + 4) % 8;
		}
		// Turn one step at a time towards the wanted direction
		if (this.bullets[index].facing != this.bullets[index].direction) {
			if (this.bullets[index].facing < 4) {
				if (((this.bullets[index].facing + 4) % 8 > this.bullets[index].direction)
						&& (this.bullets[index].facing < this.bullets[index].direction)) {
					this.bullets[index].direction = (this.bullets[index].facing + 1) % 8;
					this.bullets[index].facing = this.bullets[index].direction;
				} else {
					this.bullets[index].direction = (this.bullets[index].facing + 7) % 8;
					this.bullets[index].facing = this.bullets[index].direction;
				}
			} else if (((this.bullets[index].facing + 4) % 8 <= this.bullets[index].direction)
					&& (this.bullets[index].facing >= this.bullets[index].direction)) {
				this.bullets[index].direction = (this.bullets[index].facing + 7) % 8;
				this.bullets[index].facing = this.bullets[index].direction;
			} else {
				this.bullets[index].direction = (this.bullets[index].facing + 1) % 8;
				this.bullets[index].facing = this.bullets[index].direction;
			}
		}
		switch (this.bullets[index].direction) {
		case 0:
			this.bullets[index].velX = 0;
			this.bullets[index].velY = 3;
			break;
		case 1:
			this.bullets[index].velX = -2;
			this.bullets[index].velY = 2;
			break;
		case 2:
			this.bullets[index].velX = -3;
			this.bullets[index].velY = 0;
			break;
		case 3:
			this.bullets[index].velX = -2;
			this.bullets[index].velY = -2;
			break;
		case 4:
			this.bullets[index].velX = 0;
			this.bullets[index].velY = -3;
			break;
		case 5:
			this.bullets[index].velX = 2;
			this.bullets[index].velY = -2;
			break;
		case 6:
			this.bullets[index].velX = 3;
			this.bullets[index].velY = 0;
			break;
		case 7:
			this.bullets[index].velX = 2;
			this.bullets[index].velY = 2;
		}
	}

	/**
	 * Gives the shot at bulletCursors[shotsPlaced] one of ten downward speeds. Angles 0 and 5 are the
	 * outer pair, (-6, 6) and (6, 6), and the pairs 1/9, 2/8, 3/7 and 4/6 share a velocity. An
	 * angle outside 0 to 9 leaves the speed unchanged.
	 */
	private void setVelocityByAngle(int angle) {
		switch (angle) {
		case 0:
			this.bullets[this.bulletCursors[this.shotsPlaced]].velX = -6;
			this.bullets[this.bulletCursors[this.shotsPlaced]].velY = 6;
			break;
		case 1:
		case 9:
			this.bullets[this.bulletCursors[this.shotsPlaced]].velX = -3;
			this.bullets[this.bulletCursors[this.shotsPlaced]].velY = 8;
			break;
		case 2:
		case 8:
			this.bullets[this.bulletCursors[this.shotsPlaced]].velX = -1;
			this.bullets[this.bulletCursors[this.shotsPlaced]].velY = 9;
			break;
		case 3:
		case 7:
			this.bullets[this.bulletCursors[this.shotsPlaced]].velX = 1;
			this.bullets[this.bulletCursors[this.shotsPlaced]].velY = 9;
			break;
		case 4:
		case 6:
			this.bullets[this.bulletCursors[this.shotsPlaced]].velX = 3;
			this.bullets[this.bulletCursors[this.shotsPlaced]].velY = 8;
			break;
		case 5:
			this.bullets[this.bulletCursors[this.shotsPlaced]].velX = 6;
			this.bullets[this.bulletCursors[this.shotsPlaced]].velY = 6;
		}
	}

	/**
	 * This steps the first 40 entries of bullets each frame. bulletIndex is a field and is still
	 * the loop counter while turnShot and rotateShot run.
	 */
	private void moveBullets() {
		for (this.bulletIndex = 0; this.bulletIndex < 40; this.bulletIndex++) {
			if (this.bullets[this.bulletIndex].alive) {
				// With scrolling on, a shot that has hit drifts down 1 pixel per frame.
				if ((this.bullets[this.bulletIndex].dead) && (this.scrolling)) {
					this.bullets[this.bulletIndex].y++;
				}
				if (this.bullets[this.bulletIndex].kind == 4) {
					// A shot that has hit something no longer steers or moves
					if (this.bullets[this.bulletIndex].dead) {
						continue;
					} else {
						// Collisions are checked only against the first 25 entries of shots,
						// and only while the player is alive. The loop does not stop at a hit, so
						// one shot can clear several entries. Type 4 adds a 2-pixel margin on each
						// axis.
						for (int i = 0; i < 25; i++)
							if ((this.shots[i].alive) && (this.player.alive)) {
								if (absDifference(this.bullets[this.bulletIndex].x, this.shots[i].x) <= this.bullets[this.bulletIndex].halfWidth
										+ this.shots[i].halfWidth + 2) {
									if (absDifference(this.bullets[this.bulletIndex].y, this.shots[i].y) <= this.bullets[this.bulletIndex].halfHeight
											+ this.shots[i].halfHeight + 2) {
										this.bullets[this.bulletIndex].dead = true;
										this.shots[i].alive = false;
									}
								}
							}
						this.bullets[this.bulletIndex].animTimer++;
						// animTimer is raised before the test, so the first turn comes on the fifth
						// frame. Type 4 turns at steps 5, 10 and so on up to 55, eleven times in
						// all.
						if ((this.bullets[this.bulletIndex].animTimer % 5 == 0) && (this.bullets[this.bulletIndex].animTimer < 60)
								&& (this.player.alive)) {
							turnShot(this.player.x - this.bullets[this.bulletIndex].x,
									this.player.y - this.bullets[this.bulletIndex].y, this.bulletIndex);
						}
					}
				} else if (this.bullets[this.bulletIndex].kind == 5) {
					if (this.bullets[this.bulletIndex].dead) {
						continue;
					} else {
						for (int i = 0; i < 25; i++)
							if ((this.shots[i].alive) && (this.player.alive)) {
								if (absDifference(this.bullets[this.bulletIndex].x, this.shots[i].x) <= this.bullets[this.bulletIndex].halfWidth
										+ this.shots[i].halfWidth) {
									if (absDifference(this.bullets[this.bulletIndex].y, this.shots[i].y) <= this.bullets[this.bulletIndex].halfHeight
											+ this.shots[i].halfHeight) {
										this.bullets[this.bulletIndex].dead = true;
										this.shots[i].alive = false;
									}
								}
							}
						this.bullets[this.bulletIndex].animTimer++;
						if ((this.bullets[this.bulletIndex].animTimer % 5 == 0) && (this.bullets[this.bulletIndex].animTimer < 12)
								&& (this.player.alive)) {
							rotateShot(this.player.x - this.bullets[this.bulletIndex].x,
									this.player.y - this.bullets[this.bulletIndex].y, this.bulletIndex);
						}
					}
				} else if (this.bullets[this.bulletIndex].kind == 6) {
					// Type 6 is a timed eight-frame animation that ignores hits. Its hit box grows
					// to 14 and shrinks again, while frames 0, 1 and 7 keep whatever halfWidth and
					// halfHeight it already had. At step 46 it is cleared.
					if (this.bullets[this.bulletIndex].animTimer < 15) {
						this.bullets[this.bulletIndex].variant = 0;
					} else if (this.bullets[this.bulletIndex].animTimer < 22) {
						this.bullets[this.bulletIndex].variant = 1;
					} else if (this.bullets[this.bulletIndex].animTimer < 25) {
						this.bullets[this.bulletIndex].halfWidth = 7;
						this.bullets[this.bulletIndex].halfHeight = 7;
						this.bullets[this.bulletIndex].variant = 2;
					} else if (this.bullets[this.bulletIndex].animTimer < 28) {
						this.bullets[this.bulletIndex].halfWidth = 9;
						this.bullets[this.bulletIndex].halfHeight = 9;
						this.bullets[this.bulletIndex].variant = 3;
					} else if (this.bullets[this.bulletIndex].animTimer < 35) {
						this.bullets[this.bulletIndex].halfWidth = 14;
						this.bullets[this.bulletIndex].halfHeight = 14;
						this.bullets[this.bulletIndex].variant = 4;
					} else if (this.bullets[this.bulletIndex].animTimer < 40) {
						this.bullets[this.bulletIndex].halfWidth = 12;
						this.bullets[this.bulletIndex].halfHeight = 12;
						this.bullets[this.bulletIndex].variant = 5;
					} else if (this.bullets[this.bulletIndex].animTimer < 43) {
						this.bullets[this.bulletIndex].halfWidth = 9;
						this.bullets[this.bulletIndex].halfHeight = 9;
						this.bullets[this.bulletIndex].variant = 6;
					} else if (this.bullets[this.bulletIndex].animTimer < 46) {
						this.bullets[this.bulletIndex].variant = 7;
					} else {
						this.bullets[this.bulletIndex].alive = false;
					}
					this.bullets[this.bulletIndex].animTimer++;
				} else if (this.bullets[this.bulletIndex].kind == 7) {
					if (this.bullets[this.bulletIndex].dead) {
						continue;
					} else {
						for (int i = 0; i < 25; i++)
							if ((this.shots[i].alive) && (this.player.alive)) {
								if (absDifference(this.bullets[this.bulletIndex].x, this.shots[i].x) <= this.bullets[this.bulletIndex].halfWidth
										+ this.shots[i].halfWidth) {
									if (absDifference(this.bullets[this.bulletIndex].y, this.shots[i].y) <= this.bullets[this.bulletIndex].halfHeight
											+ this.shots[i].halfHeight) {
										this.bullets[this.bulletIndex].dead = true;
										this.shots[i].alive = false;
									}
								}
							}
						this.bullets[this.bulletIndex].animTimer++;
						if ((this.bullets[this.bulletIndex].animTimer % 5 == 0) && (this.bullets[this.bulletIndex].animTimer < 60)
								&& (this.player.alive)) {
							rotateShot(this.player.x - this.bullets[this.bulletIndex].x,
									this.player.y - this.bullets[this.bulletIndex].y, this.bulletIndex);
						}
					}
				}
				if ((this.bullets[this.bulletIndex].y > 160) || (this.bullets[this.bulletIndex].x < 0)
						|| (this.bullets[this.bulletIndex].x > 128) || (this.bullets[this.bulletIndex].y < 0)) {
					this.bullets[this.bulletIndex].alive = false;
				} else {
					this.bullets[this.bulletIndex].x += this.bullets[this.bulletIndex].speed * this.bullets[this.bulletIndex].velX;
					this.bullets[this.bulletIndex].y += this.bullets[this.bulletIndex].speed * this.bullets[this.bulletIndex].velY;
				}
			}
		}
	}

	private void stepEnemy() {

		// The loop-backs run before the table read, so the index read below is already rewound.
		// Stage 1 tests midBossAlive before finalBossAlive, so when both are set the limit is 9.
		if (this.enemies[this.enemyIndex].special) {
			if (this.stage == 1) {
				if ((this.midBossAlive) && (this.enemies[this.enemyIndex].scriptStep > 9)) {
					this.enemies[this.enemyIndex].scriptStep = 2;
					this.enemies[this.enemyIndex].stepTick = 0;
				} else if ((this.finalBossAlive) && (this.enemies[this.enemyIndex].scriptStep > 12)) {
					this.enemies[this.enemyIndex].scriptStep = 3;
					this.enemies[this.enemyIndex].stepTick = 0;
				}
			} else if (this.stage == 2) {
				if (this.enemies[this.enemyIndex].type == 16) {
					if (this.enemies[this.enemyIndex].scriptStep > 6) {
						this.enemies[this.enemyIndex].scriptStep = 2;
						this.enemies[this.enemyIndex].stepTick = 0;
					}
				} else if (this.enemies[this.enemyIndex].type == 19) {
					if (this.enemies[this.enemyIndex].scriptStep > 11) {
						this.enemies[this.enemyIndex].scriptStep = 2;
						this.enemies[this.enemyIndex].stepTick = 0;
					}
				} else if (this.enemies[this.enemyIndex].scriptStep > 3) {
					this.enemies[this.enemyIndex].scriptStep = 2;
					this.enemies[this.enemyIndex].stepTick = 0;
				}
			} else if (this.stage == 3) {
				if ((this.midBossAlive) && (this.enemies[this.enemyIndex].scriptStep > 11)) {
					this.enemies[this.enemyIndex].scriptStep = 2;
					this.enemies[this.enemyIndex].stepTick = 0;
				} else if ((this.finalBossAlive) && (this.enemies[this.enemyIndex].scriptStep > 5)) {
					this.enemies[this.enemyIndex].scriptStep = 2;
					this.enemies[this.enemyIndex].stepTick = 0;
				}
			}
		}
		// For stages other than 1 to 3, these fields keep the values from the previous enemy.
		switch (this.stage) {
		case 1:
			this.moveCode = Stage1Spawns.rows[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 2];
			this.holdTicks = Stage1Spawns.rows[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 3];
			this.stepPattern = Stage1Spawns.rows[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 4];
			this.rowType = Stage1Spawns.rows[this.enemies[this.enemyIndex].kind][3];
			this.lastStep = Stage1Spawns.rows[this.enemies[this.enemyIndex].kind][2];
			break;
		case 2:
			this.moveCode = Stage2Spawns.sequences[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 2];
			this.holdTicks = Stage2Spawns.sequences[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 3];
			this.stepPattern = Stage2Spawns.sequences[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 4];
			this.rowType = Stage2Spawns.sequences[this.enemies[this.enemyIndex].kind][3];
			this.lastStep = Stage2Spawns.sequences[this.enemies[this.enemyIndex].kind][2];
			break;
		case 3:
			this.moveCode = SequenceTable.sequences[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 2];
			this.holdTicks = SequenceTable.sequences[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 3];
			this.stepPattern = SequenceTable.sequences[this.enemies[this.enemyIndex].kind][this.enemies[this.enemyIndex].scriptStep * 3 + 4];
			this.rowType = SequenceTable.sequences[this.enemies[this.enemyIndex].kind][3];
			this.lastStep = SequenceTable.sequences[this.enemies[this.enemyIndex].kind][2];
		}
		// A step lasts holdTicks + 1 calls: stepTick runs from 0 to holdTicks, then is set to -1 and
		// raised back to 0 below. With holdTicks 3 a step covers four frames. On the last step the
		// enemy is cleared instead and does not move this frame.
		if (this.enemies[this.enemyIndex].stepTick == this.holdTicks) {
			if (this.stepPattern != 0) {
				spawnPattern(this.rowType, this.stepPattern);
			}
			if (this.enemies[this.enemyIndex].scriptStep == this.lastStep) {
				this.enemies[this.enemyIndex].alive = false;
				return;
			}
			this.enemies[this.enemyIndex].scriptStep++;
			this.enemies[this.enemyIndex].stepTick = -1;
		}
		this.enemies[this.enemyIndex].stepTick++;
		// rowType holds the row's behaviour kind from slot 3. Here it selects
		// the shooting flag or the sprite frame.
		switch (this.rowType) {
		case 0:
			if (this.moveCode == 27) {
				this.enemies[this.enemyIndex].shooting = true;
			} else {
				this.enemies[this.enemyIndex].shooting = false;
			}
			break;
		case 1:
			if (this.moveCode == 26) {
				this.enemies[this.enemyIndex].y += 5;
				return;
			}
			break;
		case 4:
			// stepTick is 0 only on a step's first frame, right after the advance above, so a frame-38
			// step never shoots on that frame.
			if ((this.moveCode == 38) && (this.enemies[this.enemyIndex].stepTick != 0)) {
				this.enemies[this.enemyIndex].shooting = true;
			} else {
				this.enemies[this.enemyIndex].shooting = false;
			}
			break;
		case 12:
			if (this.moveCode == 30) {
				this.enemies[this.enemyIndex].variant = 1;
			} else if (this.moveCode == 31) {
				this.enemies[this.enemyIndex].variant = 2;
			} else if (this.moveCode == 32) {
				this.enemies[this.enemyIndex].variant = 3;
			}
			break;
		case 23:
		case 51:
			if (this.moveCode == 11) {
				this.enemies[this.enemyIndex].variant = 0;
			} else if (this.moveCode == 33) {
				this.enemies[this.enemyIndex].variant = 1;
			} else {
				this.enemies[this.enemyIndex].variant = 2;
			}
			break;
		case 24:
			switch (this.moveCode) {
			case 9:
				this.enemies[this.enemyIndex].variant = 6;
				break;
			case 10:
				this.enemies[this.enemyIndex].variant = 2;
				break;
			case 11:
				this.enemies[this.enemyIndex].variant = 0;
				break;
			case 12:
				this.enemies[this.enemyIndex].variant = 4;
				break;
			case 13:
				this.enemies[this.enemyIndex].variant = 7;
				break;
			case 14:
				this.enemies[this.enemyIndex].variant = 1;
				break;
			case 15:
				this.enemies[this.enemyIndex].variant = 5;
				break;
			case 16:
				this.enemies[this.enemyIndex].variant = 3;
			}
		}
		if (((this.finalBossAlive) || (this.midBossAlive) || (this.stageCleared)) && ((this.moveCode <= 8) || (this.moveCode == 27))) {
			this.enemies[this.enemyIndex].y -= 1;
		}
		switch (this.moveCode) {
		case 0:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 1:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 2:
		case 30:
		case 31:
		case 32:
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 3:
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 4:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 5:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 6:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 7:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 8:
		case 34:
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 9:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed;
			break;
		case 10:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed;
			break;
		case 11:
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed;
			break;
		case 12:
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed;
			break;
		case 13:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 1;
			break;
		case 14:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 1;
			break;
		case 15:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 1;
			break;
		case 16:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 1;
			break;
		case 17:
			if (this.rowType == 4) {
				// animTimer stays within 0 to 15. Codes 17 and 38 advance it by 4, a quarter of the
				// cycle, and code 27 under kind 1 advances it by 1.
				this.enemies[this.enemyIndex].animTimer = ((this.enemies[this.enemyIndex].animTimer + 4) % 16);
			}
			break;
		case 18:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 3;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 1;
			break;
		case 19:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 3;
			break;
		case 20:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 3;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 1;
			break;
		case 21:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y += this.enemies[this.enemyIndex].speed - 3;
			break;
		case 22:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 3;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 1;
			break;
		case 23:
			this.enemies[this.enemyIndex].x += this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 3;
			break;
		case 24:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 3;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 1;
			break;
		case 25:
			this.enemies[this.enemyIndex].x -= this.enemies[this.enemyIndex].speed - 1;
			this.enemies[this.enemyIndex].y -= this.enemies[this.enemyIndex].speed - 3;
			break;
		case 27:
			if (this.rowType == 1) {
				this.enemies[this.enemyIndex].animTimer = ((this.enemies[this.enemyIndex].animTimer + 1) % 16);
			}
			this.enemies[this.enemyIndex].y += 1;
			break;
		case 33:
			break;
		case 35:
			this.enemies[this.enemyIndex].y -= 1;
			break;
		case 38:
			this.enemies[this.enemyIndex].animTimer = ((this.enemies[this.enemyIndex].animTimer + 4) % 16);
		}
	}

	/**
	 * Wraps the story text to 103 pixels with the canvas font and stores the lines in storyLines.
	 */
	private void wrapStoryText() {
		this.storyLines = wrapText(
				this.font,
				"\u5728\u575a\u679c\u94f6\u6cb3\u7684\u6797\u5fb7\u7cfb\u5185\u7684\u963f\u8499\u5e1d\u56fd\u884c\u661f,\u5df2\u7ecf\u88ab\u8003\u62c9\u5e1d\u56fd\u6bc1\u706d\u4e86\u3002\u963f\u8499\u548c\u592b\u4eba, \u6218\u58eb, \u6b63\u5728\u5c1d\u8bd5\u627e\u5230\u63d0\u9ad8\u529b\u91cf\u7684\u65b9\u6cd5\uff0c\u5e76\u8b66\u544a\u5979\u7684\u76df\u53cb\u884c\u661f\u5373\u5c06\u5230\u6765\u5371\u9669\u3002 \u7136\u800c\uff0c\u5979\u7684\u52aa\u529b\u4f3c\u4e4e\u767d\u8d39\u4e86\u3002\u5f53\u65f6\u95f4\u673a\u5668\u5728\u76df\u53cb\u661f\u7403\u7740\u9646\u7684\u65f6\u5019\u3002 \u540c\u65f6\uff0c\u654c\u4eba\u4e5f\u91c7\u53d6\u4e86\u65b0\u7684\u653b\u51fb\u3002 \u8003\u62c9 \u5e1d\u56fd\u5df2\u7ecf\u4fb5\u5165\u4e86\u661f\u7403\uff0c\u5e76\u6b63\u5728\u5c55\u5f00\u75af\u72c2\u7684\u6bc1\u706d\u884c\u52a8\u3002\u4e00\u4e2a\u9884\u8a00\u8005\u540c\u65f6\u4e5f\u662f\u9f99\u7684\u56fd\u738b\uff0c\u9884\u8a00\u9644\u8fd1\u4e00\u4e2a\u661f\u661f\u843d\u4e0b\uff0c\u800c\u4e14\u53ea\u6709\u85c9\u7531\u5b83\u7684\u5e2e\u52a9\uff0c\u624d\u80fd\u7ed3\u675f\u5927\u6df7\u4e71\u7684\u65f6\u4ee3\u3002 \u963f\u8499\u627e\u5230\u8fd9\u4e2a\u9884\u8a00\u8005\uff0c\u5e76\u4e14\u5728\u4ed6\u7684\u5e2e\u52a9\u4e0b\u5f00\u59cb\u4e86\u6c38\u65e0\u4f11\u6b62\u7684\u65c5\u7a0b",
				103);
	}

	protected void loadSounds() {
		try {
			for (int i = 0; i < 7; i++) {
				InputStream input = getClass().getResourceAsStream(
						"/sound/" + i + ".mid");
				music[i] = Manager.createPlayer(input, "audio/midi");
				music[i].realize();
				if (i < 5)
					music[i].setLoopCount(255);
				else {
					music[i].setLoopCount(1);
				}
			}
		} catch (Exception e) {
		}
	}

	protected void loadRecord(int slot) {
		System.gc();
		try {
			this.recordStore = RecordStore.openRecordStore("dragon1", true);
			byte[] slotData = new byte[40];
			byte[] scoreData = new byte[20];
			if (this.recordStore.getNumRecords() < 2) {
				// First run: settings record, progress record and six empty save slots
				this.settings[0] = 1;
				this.settings[1] = 1;
				this.settings[2] = 0;
				this.settings[3] = 1;
				for (int i = slotData.length - 1; i >= 0; i--)
					slotData[i] = 0;
				this.recordStore.addRecord(this.settings, 0,
						this.settings.length);
				this.recordStore.addRecord(scoreData, 0, scoreData.length);
				this.recordStore.addRecord(slotData, 0, slotData.length);
				this.recordStore.addRecord(slotData, 0, slotData.length);
				this.recordStore.addRecord(slotData, 0, slotData.length);
				this.recordStore.addRecord(slotData, 0, slotData.length);
				this.recordStore.addRecord(slotData, 0, slotData.length);
				this.recordStore.addRecord(slotData, 0, slotData.length);
				writeInt(slotData, 0, 0);
				writeInt(slotData, 4, 0);
				writeInt(slotData, 8, 0);
				writeInt(slotData, 12, 0);
				writeInt(slotData, 16, 0);
				writeInt(slotData, 20, 0);
				writeInt(slotData, 24, 0);
				writeInt(slotData, 28, 0);
				writeInt(slotData, 32, 0);
				writeInt(slotData, 36, 19);
				this.recordStore.setRecord(3, slotData, 0, slotData.length);
				this.recordStore.setRecord(4, slotData, 0, slotData.length);
				this.recordStore.setRecord(5, slotData, 0, slotData.length);
				this.recordStore.setRecord(6, slotData, 0, slotData.length);
				this.recordStore.setRecord(7, slotData, 0, slotData.length);
				this.recordStore.setRecord(8, slotData, 0, slotData.length);
			} else if (slot < 2) {
				this.settings = this.recordStore.getRecord(1);
				byte[] scoreRecord = this.recordStore.getRecord(2);
				// Reads the five ints of record 2, so highScores needs a length of at least 5.
				for (int i = 0; i < 5; i++) {
					this.highScores[i] = (readInt(
							scoreRecord, i * 4));
				}
			} else {
				// Each slot holds one int every 4 bytes, in the order saveRecord writes: kind,
				// score, five collected items, heldItemCount, selectedItem and health. Slot 2 reads
				// record 3, and slot 7 reads record 8.
				byte[] data = this.recordStore.getRecord(slot + 1);
				player.kind = readInt(data, 0);
				player.score = readInt(data, 4);
				this.collectedItems[0] = readInt(data, 8);
				this.collectedItems[1] = readInt(data, 12);
				this.collectedItems[2] = readInt(data, 16);
				this.collectedItems[3] = readInt(data, 20);
				this.collectedItems[4] = readInt(data, 24);
				this.heldItemCount = readInt(data, 28);
				this.selectedItem = readInt(data, 32);
				player.health = readInt(data, 36);
				player.score = 0;
			}
			this.recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
	}
  public boolean newGameDifficultyOpen;
  protected int savedSelection;
  protected int savedHealth;

  // Slot 0 stores the settings record, slot 1 the high score table;
  // higher slots store a snapshot of the running game and may unlock a level.
  protected void saveRecord(int slot) {
    if (slot < 2) {
      try {
        this.recordStore = RecordStore.openRecordStore("dragon1", true);
        if (slot == 0) {
          this.recordStore.setRecord(1, this.settings, 0, this.settings.length);
          if (this.settings[1] != 0) {}
        } else {
          byte[] data = new byte[20];
          for (int i = 0; i < 5; i++) {
            writeInt(data, 4 * i, this.highScores[i]);
          }
          this.recordStore.setRecord(2, data, 0, data.length);
        }
        this.recordStore.closeRecordStore();
      } catch (RecordStoreException e) {}
    } else if (slot < 5) {
      if (this.settings[0] < slot - 1 && this.settings[0] < 3) {
        this.settings[0] = (byte) (this.settings[0] + 1);
        try {
          this.recordStore = RecordStore.openRecordStore("dragon1", true);
          this.recordStore.setRecord(1, this.settings, 0, this.settings.length);
          this.recordStore.closeRecordStore();
        } catch (RecordStoreException e) {}
      }
      this.savedKind = this.player.kind;
      this.savedScore = this.player.score;
      this.savedItem0 = this.collectedItems[0];
      this.savedItem1 = this.collectedItems[1];
      this.savedItem2 = this.collectedItems[2];
      this.savedItem3 = this.collectedItems[3];
      this.savedItem4 = this.collectedItems[4];
      this.savedItemCount = this.heldItemCount;
      this.savedSelection = this.selectedItem;
      this.savedHealth = this.player.health;
      try {
        this.recordStore = RecordStore.openRecordStore("dragon1", true);
        // Snapshot layout is ten four-byte ints in this order: kind, score, collectedItems[0..4],
        // heldItemCount, selectedItem, health. A reader must use the same offsets.
        byte[] data = new byte[40];
        writeInt(data, 0, this.savedKind);
        writeInt(data, 4, this.savedScore);
        writeInt(data, 8, this.savedItem0);
        writeInt(data, 12, this.savedItem1);
        writeInt(data, 16, this.savedItem2);
        writeInt(data, 20, this.savedItem3);
        writeInt(data, 24, this.savedItem4);
        writeInt(data, 28, this.savedItemCount);
        writeInt(data, 32, this.savedSelection);
        writeInt(data, 36, this.savedHealth);
        this.recordStore.setRecord(slot + 1, data, 0, data.length);
        this.recordStore.closeRecordStore();
      } catch (RecordStoreException e) {}
    } else {
      // Same one-step unlock, but counted in settings[3] against slot - 4. Slot 5 allows up to 1
      // and slot 7 up to 3.
      if (this.settings[3] < slot - 4 && this.settings[3] < 3) {
        this.settings[3] = (byte) (this.settings[3] + 1);
        try {
          this.recordStore = RecordStore.openRecordStore("dragon1", true);
          this.recordStore.setRecord(1, this.settings, 0, this.settings.length);
          this.recordStore.closeRecordStore();
        } catch (RecordStoreException e) {}
      }
      this.savedKind = this.player.kind;
      this.savedScore = this.player.score;
      this.savedItem0 = this.collectedItems[0];
      this.savedItem1 = this.collectedItems[1];
      this.savedItem2 = this.collectedItems[2];
      this.savedItem3 = this.collectedItems[3];
      this.savedItem4 = this.collectedItems[4];
      this.savedItemCount = this.heldItemCount;
      this.savedSelection = this.selectedItem;
      this.savedHealth = this.player.health;
      try {
        this.recordStore = RecordStore.openRecordStore("dragon1", true);
        byte[] data = new byte[40];
        writeInt(data, 0, this.savedKind);
        writeInt(data, 4, this.savedScore);
        writeInt(data, 8, this.savedItem0);
        writeInt(data, 12, this.savedItem1);
        writeInt(data, 16, this.savedItem2);
        writeInt(data, 20, this.savedItem3);
        writeInt(data, 24, this.savedItem4);
        writeInt(data, 28, this.savedItemCount);
        writeInt(data, 32, this.savedSelection);
        writeInt(data, 36, this.savedHealth);
        this.recordStore.setRecord(slot + 1, data, 0, data.length);
        this.recordStore.closeRecordStore();
      } catch (RecordStoreException e) {}
    }
  }

  // Inserts the player's score into the sorted table of five high scores.
  protected void updateHighScores() {
    for (int i = 0; i < 5; i++) {
      if (this.highScores[i] < this.player.score) {
        if (4 != i) {
          int[] tail = new int[4 - i];
          System.arraycopy(this.highScores, i, tail, 0, tail.length);
          System.arraycopy(tail, 0, this.highScores, i + 1, tail.length);
        }
        this.highScores[i] = this.player.score;
        return;
      }
    }
  }

  // Reads a big-endian int from four bytes.
  private int readInt(byte[] data, int offset) {
    return (data[0 + offset] & 0xff) << 24 | (data[1 + offset] & 0xff) << 16
        | (data[2 + offset] & 0xff) << 8 | data[3 + offset] & 0xff;
  }

  // Writes an int as four big-endian bytes.
  private void writeInt(byte[] data, int offset, int value) {
    data[0 + offset] = (byte) (value >> 24 & 0xff);
    data[1 + offset] = (byte) (value >> 16 & 0xff);
    data[2 + offset] = (byte) (value >> 8 & 0xff);
    data[3 + offset] = (byte) (value >> 0 & 0xff);
  }

  private void drawBlank(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
  }

  private void drawScores(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setFont(this.boldFont);
    graphics.setColor(0xFF0000);
    graphics.drawString("得分",
                        64,
                        20,
                        Graphics.TOP | Graphics.HCENTER);
    graphics.setFont(this.font);
    graphics.setColor(0xFFFFFF);
    for (int i = 0; i < 4; i++) {
      graphics.drawString(
          new StringBuffer()
              .append(String.valueOf(i + 1))
              .append(".")
              .toString(),
          16,
          40 + 28 * i,
          0);
      graphics.drawString(
          new StringBuffer()
              .append(this.highScores[i])
              .append(" ")
              .append("分")
              .toString(),
          32,
          40 + 28 * i,
          0);
    }
  }

  private void drawAbout(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setFont(this.boldFont);
    graphics.setColor(0xFF0000);
    graphics.drawString("关于",
                        64,
                        20,
                        Graphics.TOP | Graphics.HCENTER);
    graphics.setColor(0xFFFFFF);
    graphics.drawString(this.versionText,
                        (128 - this.boldFont.stringWidth(this.versionText)) / 2,
                        80, Graphics.TOP | Graphics.LEFT);
  }

  private void drawFooter(Graphics graphics) {
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(0x499090);
    // Fills from softKeyBarY to the bottom edge as the soft key bar behind the labels.
    graphics.fillRect(0, this.softKeyBarY, 128, 160 - this.softKeyBarY);
    graphics.setColor(0x000000);
    graphics.setFont(this.font);
    if (this.leftSoftKey != null) {
      graphics.drawString(this.leftSoftKey,
                          2,
                          160 - this.defaultFont.getHeight(),
                          Graphics.TOP | Graphics.LEFT);
    }
    if (this.rightSoftKey != null) {
      graphics.drawString(this.rightSoftKey,
                          128 - this.defaultFont.stringWidth(this.rightSoftKey),
                          160 - this.defaultFont.getHeight(),
                          Graphics.TOP | Graphics.LEFT);
    }
  }

  private void drawHelp(Graphics graphics) {
    int scroll = this.helpScroll * (this.font.getHeight() + 1);
    // Number of lines that fit under the 20-pixel heading. For example, softKeyBarY 144 with a
    // 12-pixel font gives 10.
    int lines = (this.softKeyBarY - 20) / this.font.getHeight();
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setFont(this.font);
    // helpLines must not be empty, since drawScrollBar divides by its length.
    drawScrollBar(graphics,
                  this.softKeyBarY,
                  8,
                  this.helpScroll, this.helpScroll + lines,
                  this.helpLines.length, 0x000000, 0xC0C0C0, 0x0000FF);
    graphics.setColor(0xFF0000);
    graphics.drawString("帮助",
                        64,
                        4 - scroll, Graphics.TOP | Graphics.HCENTER);
    graphics.setColor(0xFFFFFF);
    graphics.setClip(0, 0, 166, this.softKeyBarY);
    drawTextList(graphics,
                 0, this.softKeyBarY,
                 this.font, this.helpLines,
                 2, 20 - scroll, Graphics.TOP | Graphics.LEFT);
  }

  public static int drawTextList(Graphics g, int miny, int maxy,
                                 Font font, String[] items, int x, int y,
                                 int anchor) {
    int lineHeight = font.getHeight() + 1;
    for (int i = 0; i < items.length; i++) {
      if (miny <= y && y < maxy) {
        g.drawString(items[i], x, y, anchor);
      }
      y += lineHeight;
    }
    return y;
  }

  public void drawScrollBar(Graphics g,
                            int barHeight,
                            int barWidth,
                            int top,
                            int bottom,
                            int itemCount,
                            int lineColor,
                            int fillColor,
                            int thumbColor) {
    int y1 = barHeight * top / itemCount;
    if (bottom > itemCount) {
      bottom = itemCount;
    }
    int y2 = barHeight * bottom / itemCount;
    g.setColor(lineColor);
    g.fillRect(128 - barWidth, 0, barWidth, barHeight);
    g.setColor(fillColor);
    g.fillRect(128 - barWidth, 1, barWidth - 2, barHeight - 2);
    g.setColor(thumbColor);
    g.fillRect(128 - barWidth, y1 + 1, barWidth - 2, y2 - y1 - 2);
  }

  protected void paint(Graphics graphics) {
    this.graphics = graphics;
    setSoftKeys();
    graphics.setClip(0, 0, 128, 160);
    switch (gameState) {
      case 1:
        drawLoadingScreen(graphics);
        break;
      case 2:
        drawScrollingTiles(graphics);
        if (this.bossBreath) {
          drawBreath(graphics);
        }
        drawEnemies(graphics);
        drawBullets(graphics);
        drawTitleImage(graphics);
        if (this.mainMenuOpen) {
          drawMenu(graphics,
                   mainMenuItems, this.menuCursor, 1,
                   mainMenuItems.length - 1,
                   0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF,
                   -1);
          drawPanels(graphics);
        }
        drawFooter(graphics);
        break;
      case 3:
        if (this.menuOpen) {
          // With gameOverShown the menu starts at item 1 and shows one fewer item, so item 0 is never
          // listed.
          drawMenu(graphics,
                   pauseMenuItems, this.menuCursor, this.gameOverShown ? 1 : 0,
                   this.gameOverShown ? pauseMenuItems.length - 1
                                  : pauseMenuItems.length,
                   0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF,
                   -1);
          drawPanels(graphics);
          drawFooter(graphics);
        } else {
          if (this.cutscene && this.dialogKind != 1) {
            drawStoryBorder(graphics);
            drawStoryScreen(graphics);
            break;
          }
          if (this.stage == 1 && this.frame == 0) {
            drawBlank(graphics);
            break;
          }
          drawScrollingTiles(graphics);
          // speakers is indexed with stage - 1, so stage must be at least 1 here.
          if (!this.cutscene || speakers[this.stage - 1][this.talkStep] == 2
              || this.stage == 3) {
            drawEnemies(graphics);
            drawParticles(graphics);
          }
          if (this.stage == 1 && this.bossBreath) {
            drawBreath(graphics);
          }
          if (!this.player.dead) {
            if (this.chargedAttack) {
              drawChargedAttack(graphics);
            }
            if (this.dashing) {
              drawBeam(graphics);
            }
            if (this.hasFire) {
              drawFireColumn(graphics);
            }
            if (this.spinning) {
              drawSpinner(graphics);
            }
          }
          drawShots(graphics);
          drawBullets(graphics);
          if (!this.cutscene) {
            drawPickups(graphics);
          }
          if (!this.gameOverShown) {
            if (!this.cutscene) {
              drawPlayerSprite(graphics);
            }
            if (this.stageCleared) {
              drawStageClear(graphics);
            }
            if (this.distance < 25) {
              drawStartText(graphics);
            }
          }
          drawScore(graphics);
          if (!this.cutscene) {
            drawItemCursor(graphics);
            drawHeldItems(graphics);
          }
          drawHud(graphics);
          drawHealthBar(graphics);
          if (!this.cutscene) {
            drawChargeBar(graphics);
          }
          if (this.gameOverShown) {
            drawGameOver(graphics);
          }
          if (!this.gameOverShown && this.dialogKind == 1 && this.cutscene) {
            drawTalkPortrait(graphics);
            drawTalkText(graphics);
          }
        }
        break;
      case 4:
        drawResultsFrame(graphics);
        drawResults(graphics, this.resultRow);
        if (this.menuOpen) {
          drawMenu(graphics,
                   pauseMenuItems, this.menuCursor, 0, pauseMenuItems.length,
                   0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF,
                   -1);
          drawPanels(graphics);
        }
        drawFooter(graphics);
        break;
      case 6:
        drawHelp(graphics);
        drawFooter(graphics);
        break;
      case 7:
        drawAbout(graphics);
        drawFooter(graphics);
        break;
      case 8:
        drawScores(graphics);
        drawFooter(graphics);
        break;
      case 777:
        graphics.setColor(0x78BAD8);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(0xFF0000);
        graphics.drawString("按#键可发送短信",
                            64,
                            40, (32 | 1));
        graphics.drawString("来增加您的关卡数.",
                            64,
                            60, (32 | 1));
        graphics.drawString("短信资费: 1元/条.",
                            64,
                            80, (32 | 1));
        graphics.drawString("按*键取消返回游戏",
                            64,
                            100, (32 | 1));
        break;
      case 778:
        graphics.setColor(0x78BAD8);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(0xFF0000);
        graphics.drawString("按#键可发送短信",
                            64,
                            40, (32 | 1));
        graphics.drawString("来增加您的生命.",
                            64,
                            60, (32 | 1));
        graphics.drawString("短信资费: 1元/条.",
                            64,
                            80, (32 | 1));
        graphics.drawString("按*键取消返回游戏",
                            64,
                            100, (32 | 1));
        break;
    }
  }

  private void drawPanels(Graphics graphics) {
    if (this.newGameDifficultyOpen) {
      drawMenu(graphics,
               difficultyItems, this.newGameDifficulty,
               0, 2,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
    if (this.loadDifficultyOpen) {
      drawMenu(graphics,
               difficultyItems, this.loadDifficulty,
               0, 2,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
    // Shows the unlocked count + 1 items. Both counts stop at 3, so this never exceeds the four
    // entries of levelItems.
    if (this.levelSelectOpen) {
      drawMenu(graphics,
               levelItems, this.levelCursor,
               0, this.settings[2]!=0 ? this.settings[3] + 1 : this.settings[0] + 1,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
    if (this.soundPanelOpen) {
      drawMenu(graphics,
               this.settings[1] != 1 ? soundOffItems : soundOnItems,
               this.soundCursor, 0, 2,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
  }

  // Draws a menu panel above the soft key bar; if it does not fit, only as many
  // items are shown as fit, scrolled so that the focused item stays visible.
  protected void drawMenu(Graphics g, String[] items, int focusIdx,
                          int firstIdx, int visible, int bgColor,
                          int borderColor, int fillColor, int itemColor,
                          int focusBg, int focusFg, int textColor) {
    int height = visible * this.font.getHeight() + 7;
    if (focusIdx < firstIdx) {
      focusIdx = firstIdx;
    }
    // If the panel would rise past the screen top, fewer items are shown. For example, softKeyBarY
    // 40 with font height 12 gives 2 visible items, and focus 3 from first 0 scrolls first to 2.
    if (height > this.softKeyBarY) {
      visible = (this.softKeyBarY - 7) / this.font.getHeight();
      height = visible * this.font.getHeight() + 7;
      if (focusIdx - firstIdx >= visible) {
        firstIdx = focusIdx - visible + 1;
      }
    }
    drawPanel(g, this.softKeyBarY, height, bgColor, borderColor, fillColor,
              itemColor);
    g.setColor(focusFg);
    g.fillRect(3, this.softKeyBarY - height + 3
                      + this.font.getHeight() * (focusIdx - firstIdx),
               117, this.font.getHeight());
    g.setFont(this.font);
    g.setColor(focusBg);
    int y = this.softKeyBarY - height + 3;
    for (int i = firstIdx; i < firstIdx + visible; ++i) {
      g.drawString(items[i], 10, y, Graphics.TOP | Graphics.LEFT);
      y += this.font.getHeight();
    }
    if (textColor != -1) {
      g.setColor(bgColor);
      g.drawString(items[focusIdx],
                   10,
                   this.softKeyBarY - height + 3
                       + this.font.getHeight() * (focusIdx - firstIdx),
                   Graphics.TOP | Graphics.LEFT);
    }
  }

  public void drawPanel(Graphics g, int y, int h, int bgColor,
                        int borderColor, int fillColor, int itemColor) {
    g.setClip(0, 0, 128, 160);
    g.setColor(bgColor);
    g.fillRect(0, y - h, 128, h);
    g.setColor(borderColor);
    g.fillRect(2 + 2, y - h + 2 + 2, 128 - 6, h - 5);
    g.setColor(fillColor);
    g.fillRect(2, y - h + 2, 128 - 6, h - 5);
    g.setColor(itemColor);
    g.fillRect(2 + 1, y - h + 2 + 1, 128 - 10, h - 7);
  }

  private void drawStoryScreen(Graphics graphics) {
    graphics.setColor(0xFFFFFF);
    graphics.setFont(this.font);
    graphics.setClip(10, 18, 118, 118);
    if (this.dialogKind == 0) {
      // The story lines scroll up one pixel per storyTimer step and are drawn only while their top lies
      // between 20 and 130.
      drawTextList(graphics,
                   20, 130, this.font, storyLines,
                   11, 20 - this.storyTimer, Graphics.TOP | Graphics.LEFT);
    } else {
      drawEpilogue(graphics);
    }
  }

  private void drawEpilogue(Graphics graphics) {
    if (this.storyTimer > 120) {
      graphics.drawImage(this.images[139], 23, 15, 0);
    }
    graphics.setFont(this.font);
    // Text fades in and out over a 120-frame cycle.
    int value = this.storyTimer % 120;
    if (value < 5) {
      graphics.setColor(0x000000);
    } else if (value < 10) {
      graphics.setColor(0x444444);
    } else if (value < 20) {
      graphics.setColor(0x888888);
    } else if (value < 30) {
      graphics.setColor(0xCCCCCC);
    } else if (value < 70) {
      graphics.setColor(0xFFFFFF);
    } else if (value < 80) {
      graphics.setColor(0xCCCCCC);
    } else if (value < 90) {
      graphics.setColor(0x888888);
    } else if (value < 100) {
      graphics.setColor(0x444444);
    } else {
      graphics.setColor(0x000000);
    }
    if (this.storyTimer < 100) {
      drawTextList(graphics,
                   40, 180, this.font, storyLines,
                   64, 60, Graphics.TOP | Graphics.HCENTER);
    } else if (this.storyTimer > 120) {
      graphics.drawString("继续......",
                          64,
                          120, Graphics.TOP | Graphics.HCENTER);
    }
  }

  private void drawTalkText(Graphics graphics) {
    drawTalkWindow(graphics);
    graphics.setColor(0xFFFFFF);
    graphics.setFont(this.smallFont);
    // Scrolls up two lines per talkStep. Lines are drawn only while their top lies between
    // 122 and 140.
    drawTextList(graphics,
                 122, 160 - 20,
                 this.smallFont, this.storyLines,
                 128 / 16, 160 + 10 - (this.smallFont.getHeight() + 1)
                               * this.talkStep * 2, Graphics.TOP | Graphics.LEFT);
  }

  private void drawTalkWindow(Graphics graphics) {
    drawClipped(graphics,
                0,
                108,
                this.images[72], 0, 0, 32 + 1,
                48);
    drawClipped(graphics,
                24,
                108,
                this.images[72], 15, 0, 16 + 1 + 1,
                48);
    drawClipped(graphics,
                37,
                108,
                this.images[72], 15, 0, 16 + 1 + 1,
                48);
    drawClipped(graphics,
                50,
                108,
                this.images[72], 15, 0, 16 + 1 + 1,
                48);
    drawClipped(graphics,
                64,
                108,
                this.images[72], 15, 0, 16 + 1 + 1,
                48);
    drawClipped(graphics,
                77,
                108,
                this.images[72], 15, 0, 16 + 1 + 1,
                48);
    drawClipped(graphics,
                90,
                108,
                this.images[72], 15, 0, 32 + 1,
                48);
  }

  private void drawResultsFrame(Graphics graphics) {
    graphics.setColor(0x000000);
    graphics.setClip(0, 0, 128, 160);
    graphics.fillRect(0, 0, 128, 160);
    drawClipped(graphics, 6, 6, this.images[72], 0, 0, 32, 32);
    drawClipped(graphics,
                29,
                6, this.images[72], 16, 0, 16,
                4);
    drawClipped(graphics,
                41,
                6, this.images[72], 16, 0, 16,
                4);
    drawClipped(graphics,
                53,
                6, this.images[72], 16, 0, 16,
                4);
    drawClipped(graphics,
                64,
                6, this.images[72], 16, 0, 16,
                4);
    drawClipped(graphics,
                76,
                6, this.images[72], 16, 0, 16,
                4);
    drawClipped(graphics,
                88,
                6, this.images[72], 16, 0, 16,
                4);
    drawClipped(graphics, 92, 6, this.images[72], 16, 0, 32, 32);
    drawClipped(graphics,
                6, 29, this.images[72], 0, 16, 4,
                16);
    drawClipped(graphics,
                6, 41, this.images[72], 0, 16, 4,
                16);
    drawClipped(graphics,
                6, 53, this.images[72], 0, 16, 4,
                16);
    drawClipped(graphics,
                6, 64, this.images[72], 0, 16, 4,
                16);
    drawClipped(graphics,
                6, 76, this.images[72], 0, 16, 4,
                16);
    drawClipped(graphics,
                6, 88, this.images[72], 0, 16, 4,
                16);
    drawClipped(graphics,
                6, 99, this.images[72], 0, 16, 4,
                16);
    drawClipped(graphics, 6, 103, this.images[72], 0, 16, 32, 32);
    drawClipped(graphics,
                120,
                29, this.images[72], 44, 16, 4,
                16);
    drawClipped(graphics,
                120,
                41, this.images[72], 44, 16, 4,
                16);
    drawClipped(graphics,
                120,
                53, this.images[72], 44, 16, 4,
                16);
    drawClipped(graphics,
                120,
                64, this.images[72], 44, 16, 4,
                16);
    drawClipped(graphics,
                120,
                76, this.images[72], 44, 16, 4,
                16);
    drawClipped(graphics,
                120,
                88, this.images[72], 44, 16, 4,
                16);
    drawClipped(graphics,
                120,
                99, this.images[72], 44, 16, 4,
                16);
    drawClipped(graphics,
                29,
                131, this.images[72], 16, 44, 16,
                4);
    drawClipped(graphics,
                41,
                131, this.images[72], 16, 44, 16,
                4);
    drawClipped(graphics,
                53,
                131, this.images[72], 16, 44, 16,
                4);
    drawClipped(graphics,
                64,
                131, this.images[72], 16, 44, 16,
                4);
    drawClipped(graphics,
                76,
                131, this.images[72], 16, 44, 16,
                4);
    drawClipped(graphics,
                88,
                131, this.images[72], 16, 44, 16,
                4);
    drawClipped(graphics, 92, 103, this.images[72], 16, 16, 32, 32);
  }

  private void drawStoryBorder(Graphics graphics) {
    graphics.setColor(0x000000);
    graphics.setClip(0, 0, 128, 160);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(0xFFFFFF);
    graphics.setClip(3, 3, 124, 156);
    graphics.drawLine(3, 3, 124, 3);
    graphics.drawLine(3, 3, 3, 156);
    graphics.drawLine(3, 156, 124, 156);
    graphics.drawLine(124, 3, 124, 156);
    graphics.drawLine(5, 5, 122, 5);
    graphics.drawLine(5, 5, 5, 154);
    graphics.drawLine(5, 154, 122, 154);
    graphics.drawLine(122, 5, 122, 154);
    // The skip prompt blinks with an 8-frame period: shown for storyTimer 0-3 and hidden for 4-7.
    int interval = 4;
    if (this.storyTimer / interval % 2 == 0) {
      graphics.setClip(0, 0, 128, 160);
      graphics.drawString("略过: *",
                          6 + 7 + 1,
                          160 - this.defaultFont.getHeight() - 6, 0);
    }
  }

  private void drawTalkPortrait(Graphics graphics) {
    // A speakers value of 0 draws image 70 on the right half, and 1 draws image 69 from the left edge,
    // both centred vertically. Other values draw neither.
    if (speakers[this.stage - 1][this.talkStep] == 0) {
      graphics.drawImage(this.images[70],
                         64,
                         (160 - this.images[70].getHeight()) / 2, 0);
    } else if (speakers[this.stage - 1][this.talkStep] == 1) {
      graphics.drawImage(this.images[69],
                         0,
                         (160 - this.images[69].getHeight()) / 2, 0);
    }
    // Same 8-frame blink as drawStoryBorder, driven by talkTimer.
    if (this.talkTimer / 4 % 2 == 0) {
      graphics.setColor(0xFFFFFF);
      graphics.setClip(0, 0, 128, 160);
      graphics.drawString("略过: *", 6, 148, 0);
    }
  }
    public int index;

    private void drawResults(Graphics g, int row) {
        if (row > 11) row = 11;
        if (row < 1) return;
        g.setFont(smallFont);
        // cases fall through so that every line up to the given level is drawn
        switch (row) {
            case 11:
                drawNumber(g, 113, 120, player.score);
            case 10:
                drawOutlinedText(g, 26, 145, "\u603B\u5171 : ", 0xFF2000, 0x793311);
            case 9:
                drawNumber(g, 113, 105, prevScore);
            case 8:
                drawOutlinedText(g, 28, 125, "\u5F97\u5206 : ", 0x6FFF6C, 0x038300);
            case 7:
                drawOutlinedText(g, 54, 95, "=", 0x6FFF6C, 0x038300);
                drawNumber(g, 113, 85, levelBonus);
            case 6:
                drawLifeBar(g);
            case 5:
                drawOutlinedText(g, 28, 76, "\u751F\u547D\u5F97\u5206", 0x6FFF6C, 0x038300);
            case 4:
                drawOutlinedText(g, 58, 61, "=", 0x6FFF6C, 0x038300);
                drawNumber(g, 115, 55, hitBonus);
            case 3:
                drawNumber(g, 98, 37, accuracy);
                g.drawImage(images[73], 113, 37, 0);
            case 2:
                drawOutlinedText(g, 29, 41, "\u6740\u602A\u5F97\u5206", 0x6FFF6C, 0x038300);
            case 1:
                // The font is switched here so the header uses largeFont while every earlier case
                // uses smallFont. It stays set after return.
                g.setFont(largeFont);
                drawOutlinedText(g, 26, 20, "\u5173\u5361" + " " + (stage - 1), 0xFCFCFC, 0xfe);
                drawOutlinedText(g, 96, 20, "\u7ED3\u679C", 0xFCFCFC, 0xfe);
                break;
            default:
        }
    }

    private void drawLifeBar(Graphics g) {
        // Scaled as in the play screen's bar: the green part is 41 pixels wide at full health (19).
        g.drawImage(images[51], 77, 67, 0);
        g.setColor(0x06FF00);
        g.fillRect(79, 69, player.health * 3 * 73 / 100, 2);
        g.setColor(0x804834);
        g.fillRect(79 + player.health * 3 * 73 / 100, 69, 41 - player.health * 3 * 73 / 100, 2);
    }

    private void drawOutlinedText(Graphics g, int x, int y, String s, int color, int outline) {
        x = x * 73 / 100;
        y = y * 82 / 100;
        g.setColor(outline);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x, y + 1, 0);
        g.drawString(s, x, y - 1, 0);
        g.setColor(color);
        g.drawString(s, x, y, 0);
    }

    // draws up to seven digits right to left from the digit strip image
    private void drawNumber(Graphics g, int x, int y, int num) {
        int remaining = num;
        index = 0;
        while (true) {
            if (index < 7) {
                if (remaining == 0) {
                    if (index == 0) {
                        drawClipped(g, x, y, images[60], 72, 0, 8, 10);
                    }
                    return;
                }
                if (remaining % 10 != 0) {
                    drawClipped(g, x - 8 * index, y, images[60], remaining % 10 * 8 - 8, 0, 8, 10);
                } else {
                    drawClipped(g, x - 8 * index, y, images[60], 72, 0, 8, 10);
                }
                remaining /= 10;
                index++;
            } else {
                return;
            }
        }
    }

    private void drawLoadingScreen(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, 128, 160);
        // The anchor is TOP | LEFT, so the centring comes from the width and height arithmetic.
        g.drawImage(images[71], (128 - images[71].getWidth()) / 2, (160 - images[71].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        backImage = Image.createImage(128, 160);
        graphics = backImage.getGraphics();
        // The bar is shown only while loadingDone is 0. loadProgress is its fill width in pixels,
        // and 100 fills the 101-pixel frame.
        if (loadingDone == 0) {
            g.setColor(0x0);
            g.drawRect(14, 120, 101, 10);
            g.setColor(0xff0000);
            g.fillRect(14, 121, loadProgress, 9);
        }
    }

    private void drawTitleImage(Graphics g) {
        g.drawImage(images[71], 4, 37, 0);
    }

    // renders one 3-row strip of the level map into the matching tile buffer
    private void buildTileBuffers(int strip) {
        try {
            if (strip % 3 == 1) {
                // The three values of strip that share (strip-1)/3, for example 1, 2 and 3, all draw into
                // the same one of the six buffers, layered in call order. The buffer index wraps
                // every 18 strips.
                newestTileBuffer = (byte) ((strip - 1) / 3 % 6);
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        // For strip = 4 this reads map rows 95 to 97 of tileIndexes1, starting at
                        // element 95 * 11 = 1045. Each further group of three moves three rows up
                        // the map.
                        byte tile = LevelData.tileIndexes1[(row + (98 - 3 * ((strip - 1) / 3))) * 11 + col];
                        drawClipped(tileGraphics[newestTileBuffer], col * 12, row * 16, images[87], tile % 12 * 12, tile / 12 * 16, 12, 16);
                    }
                }
            } else if (strip % 3 == 2) {
                newestTileBuffer = (byte) ((strip - 1) / 3 % 6);
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tile = LevelData.tileIndexes2[(row + (105 - 3 * ((strip - 2) / 3))) * 11 + col];
                        drawClipped(tileGraphics[newestTileBuffer], col * 12, row * 16, images[103], tile % 8 * 12, tile / 8 * 16, 12, 16);
                    }
                }
            } else if (strip % 3 == 0) {
                newestTileBuffer = (byte) ((strip - 1) / 3 % 6);
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tile = LevelData.tileIndexes3[(row + (108 - 3 * ((strip - 3) / 3))) * 11 + col];
                        drawClipped(tileGraphics[newestTileBuffer], col * 12, row * 16, images[120], tile % 18 * 12, tile / 18 * 16, 12, 16);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void drawScrollingTiles(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 128, 160);
        g.fillRect(0, 0, 128, 160);
        if (!player.alive) {
            spinning = false;
        }
        // While spinning is set and the player is active, the background stays black on 8 of
        // every 16 values of spinTimer. drawSpinner advances spinTimer and clears spinning once
        // spinTimer reaches 36.
        if (spinning && (spinTimer % 16 == 0 || spinTimer % 16 == 1 || spinTimer % 16 == 4 || spinTimer % 16 == 5 || spinTimer % 16 == 6 || spinTimer % 16 == 7 || spinTimer % 16 == 10 || spinTimer % 16 == 11))
            return;
        index = 5;
        while (index >= 0) {
            // The newest strip (index equal to newestTileBuffer) lands in slot 0 at the top, and older
            // strips stack below it in 48-pixel steps. With newestTileBuffer 2, buffers 2, 1 and 0 go to y
            // offsets 0, 48 and 96 before tileScroll - 80 is added.
            g.drawImage(tileBuffers[index], 0, (6 - index + newestTileBuffer) % 6 * 48 + tileScroll - 80, 0);
            index--;
        }
    }

    private void drawPlayerSprite(Graphics g) {
        playerAnimTick++;
        if (playerAnimTick >= 12) {
            playerAnimTick = 0;
        }
        // playerAnimTick runs 0 to 11. It shows image 1 for ticks 0-3, image 2 for 4-5, image 3 for
        // 6-10 and image 2 again for 11, each taken from the set of three chosen by player.kind /
        // 3. The player is drawn only while playerVisible() returns true.
        if (playerAnimTick < 4 && playerVisible()) {
            g.drawImage(images[1 + 3 * (player.kind / 3)], player.x - 16, player.y - 16, 0);
        } else if (playerAnimTick < 6 && playerVisible()) {
            g.drawImage(images[2 + 3 * (player.kind / 3)], player.x - 16, player.y - 16, 0);
        } else if (playerAnimTick < 11 && playerVisible()) {
            g.drawImage(images[3 + 3 * (player.kind / 3)], player.x - 16, player.y - 16, 0);
        } else if (playerAnimTick <= 12 && playerVisible()) {
            g.drawImage(images[2 + 3 * (player.kind / 3)], player.x - 16, player.y - 16, 0);
        }
        if (blinking) {
            // After the blink ends, blinkTimer is left at 0, ready for the next one.
            if (blinkTimer > 22) {
                blinking = false;
                blinkTimer = -1;
            }
            blinkTimer++;
        }
        if (weaponFlash && player.scored) {
            // Three flash images are shown for five frames each. player.animTimer is not reset here, so
            // it must be zeroed before a new flash or nothing is drawn.
            if (player.animTimer < 15) {
                g.drawImage(images[32 + player.animTimer / 5], player.x - 20, player.y - 20, 0);
            } else {
                player.scored = false;
                weaponFlash = false;
            }
            player.animTimer++;
        } else if (player.scored) {
            if (player.animTimer < 15) {
                g.drawImage(images[35 + player.animTimer / 5], player.x - 20, player.y - 20, 0);
            } else {
                player.scored = false;
            }
            player.animTimer++;
        }
        if (player.dead) {
            player.anim++;
            // The dying animation lasts 35 frames, then the player is deactivated and gameOverShown is
            // raised.
            if (player.anim >= 35) {
                player.alive = false;
                gameOverShown = true;
            }
        }
        if (shieldOn) {
            // shieldTimer serves as a frame counter here. Image 31 is hidden at 82-84, 88-90 and
            // 94-96, so it flickers until the effect stops once the counter reaches 100.
            if (shieldTimer < 82) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (shieldTimer >= 85) {
                if (shieldTimer < 88) {
                    g.drawImage(images[31], player.x - 24, player.y - 24, 0);
                } else if (shieldTimer >= 91) {
                    if (shieldTimer < 94) {
                        g.drawImage(images[31], player.x - 24, player.y - 24, 0);
                    } else if (shieldTimer >= 97) {
                        g.drawImage(images[31], player.x - 24, player.y - 24, 0);
                    }
                }
            }
            if (shieldTimer >= 100) {
                shieldOn = false;
            }
            shieldTimer++;
        }
        if (player.hurt) {
            g.drawImage(images[65 + player.hitFrame / 2], player.x + player.offsetX - 8, player.y + player.offsetY - 8, 0);
            player.hitFrame++;
            if (player.hitFrame > 7) {
                player.hurt = false;
                player.hitFrame = 0;
            }
        }
    }

    private void drawChargedAttack(Graphics g) {
        risingStep = chargedAttackStep;
        // Values above 15 are cut to 13, 14 or 15 with the same remainder mod 3, so stepping down
        // by 3 keeps the same sequence: chargedAttackStep 20 gives 14, 11, 8, 5, 2.
        if (risingStep > 15 && risingStep % 3 == 0) {
            risingStep = 15;
        }
        if (risingStep > 15 && risingStep % 3 == 1) {
            risingStep = 13;
        }
        if (risingStep > 15 && risingStep % 3 == 2) {
            risingStep = 14;
        }
        while (risingStep >= 0) {
            // Each step draws a mirrored pair that is 1 pixel further out and 4 pixels higher per
            // unit of risingStep.
            g.drawImage(images[chargedAttackFrameFor(risingStep)], player.x - 7 - risingStep - 16, player.y - 31 - risingStep * 4, 0);
            g.drawImage(images[chargedAttackFrameFor(risingStep)], player.x + 7 + risingStep - 16, player.y - 31 - risingStep * 4, 0);
            risingStep -= 3;
        }
        chargedAttackStep++;
        // The effect runs 51 frames (chargedAttackStep 0 to 50), then clears chargedAttack.
        if (chargedAttackStep > 50) {
            chargedAttack = false;
            chargedAttackStep = 0;
        }
    }

    /**
     * Maps 0-2, 3-7, 8-12 and 13-15 to images 19 to 22, and anything above 15 to 0.
     * drawChargedAttack never passes more than 15.
     */
    private int chargedAttackFrameFor(int step) {
        if (step <= 2) {
            return 19;
        }
        if (step <= 7) {
            return 20;
        }
        if (step <= 12) {
            return 21;
        }
        return step <= 15 ? 22 : 0;
    }

    private int breathFrameFor(int step) {
        if (step <= 3) {
            return 78;
        }
        if (step <= 8) {
            return 79;
        }
        if (step <= 13) {
            return 80;
        }
        return step <= 18 ? 81 : 0;
    }

    private void drawShots(Graphics g) {
        index = 0;
        while (index < 25) {
            if (shots[index].alive) {
                // kind % 3 picks one of three bullet sizes, each with its own base image and
                // centring offset.
                switch (shots[index].kind % 3) {
                    case 0:
                        drawFrame(10, shots[index].direction, shots[index].x - 4, shots[index].y - 4);
                        break;
                    case 1:
                        drawFrame(13, shots[index].direction, shots[index].x - 8, shots[index].y - 8);
                        break;
                    case 2:
                        drawFrame(16, shots[index].direction, shots[index].x - 16, shots[index].y - 16);
                        break;
                    default:
                        break;
                }
            }
            index++;
        }
    }

    private void drawBeam(Graphics g) {
        // segmentCount is a shared field also used by drawFireColumn. Heights are in 8-pixel units,
        // measured upward from player.y - 8.
        segmentCount = itemTimer;
        drawClipped(g, player.x - 16, player.y - segmentCount * 8 - 8, images[23], 0, 0, 32, segmentCount * 8);
        if (segmentCount <= 4) {
            return;
        }
        segmentCount -= 4;
        while (segmentCount > 4) {
            g.drawImage(images[24], player.x - 16, player.y - segmentCount * 8 - 8, 0);
            segmentCount -= 4;
        }
        drawClipped(g, player.x - 16, player.y - segmentCount * 8 - 8, images[24], 0, 0, 32, segmentCount * 8);
    }

    private void drawFireColumn(Graphics g) {
        segmentCount = 0;
        while (segmentCount < 6) {
            // Six pieces are stacked 32 pixels apart above fireY and lifted by itemTimer * 8 so
            // they sit above a tower of that height.
            g.drawImage(images[24], fireX - 16, fireY - segmentCount * 32 - 32 - itemTimer * 8, 0);
            segmentCount++;
        }
    }

    private void drawSpinner(Graphics g) {
        if (spinTimer >= 36) {
            spinning = false;
            return;
        }
        // spinFrame picks one of three animation frames and is also read by drawFrameSprite.
        spinFrame = spinTimer % 3;
        drawFrameSprite(25, player.x - 12, player.y + 20 + 36 - 36);
        drawFrameSprite(25, player.x - 12, player.y - 20 - 36 - 36);
        g.drawImage(images[25 + spinFrame], player.x + 24 + 36 - 36, player.y - 12, 0);
        g.drawImage(images[25 + spinFrame], player.x - 24 - 36 - 36, player.y - 12, 0);
        g.drawImage(images[28 + spinFrame], player.x + 16 + 28 - 28, player.y + 12 + 28 - 28, 0);
        drawFrameSprite(28, player.x - 16 - 28 - 28, player.y + 12 + 28 - 28);
        drawFrameSprite(28, player.x + 16 + 28 - 28, player.y - 12 - 28 - 28);
        g.drawImage(images[28 + spinFrame], player.x - 16 - 28 - 28, player.y - 12 - 28 - 28, 0);
        drawFrameSprite(25, player.x - 12, player.y + 20 + 36 - 36 + 72);
        drawFrameSprite(25, player.x - 12, player.y - 20 - 36 - 36 - 72);
        g.drawImage(images[25 + spinFrame], player.x + 24 + 36 - 36 + 72, player.y - 12, 0);
        g.drawImage(images[25 + spinFrame], player.x - 24 - 36 - 36 - 72, player.y - 12, 0);
        g.drawImage(images[28 + spinFrame], player.x + 16 + 28 - 28 + 56, player.y + 12 + 28 - 28 + 56, 0);
        drawFrameSprite(28, player.x - 16 - 28 - 28 - 56, player.y + 12 + 28 - 28 + 56);
        drawFrameSprite(28, player.x + 16 + 28 - 28 + 56, player.y - 12 - 28 - 28 - 56);
        g.drawImage(images[28 + spinFrame], player.x - 16 - 28 - 28 - 56, player.y - 12 - 28 - 28 - 56, 0);
        drawFrameSprite(25, player.x - 12, player.y + 20 + 36 - 36 + 72 + 72);
        drawFrameSprite(25, player.x - 12, player.y - 20 - 36 - 36 - 72 - 72);
        g.drawImage(images[28 + spinFrame], player.x + 16 + 28 - 28 + 56 + 56, player.y + 12 + 28 - 28 + 56 + 56, 0);
        drawFrameSprite(28, player.x - 16 - 28 - 28 - 56 - 56, player.y + 12 + 28 - 28 + 56 + 56);
        drawFrameSprite(28, player.x + 16 + 28 - 28 + 56 + 56, player.y - 12 - 28 - 28 - 56 - 56);
        g.drawImage(images[28 + spinFrame], player.x - 16 - 28 - 28 - 56 - 56, player.y - 12 - 28 - 28 - 56 - 56, 0);
        spinTimer++;
    }

    private void drawSmallExplosion(Graphics g, int xOff, int yOff) {
        // Draws enemies[index], so the caller must set index first. With scrolling on, the sprite
        // sinks one pixel per anim step.
        if (0 <= enemies[index].anim && enemies[index].anim <= 4)
            g.drawImage(images[38], enemies[index].x - 8 + xOff, scrolling ?
                    (enemies[index].y - 8 + yOff + enemies[index].anim) :
                    (enemies[index].y - 8 + yOff), 0);
        if (4 <= enemies[index].anim && enemies[index].anim <= 8)
            g.drawImage(images[39], enemies[index].x - 8 + xOff, scrolling ?
                    (enemies[index].y - 8 + yOff + enemies[index].anim) :
                    (enemies[index].y - 8 + yOff), 0);
        if (8 <= enemies[index].anim && enemies[index].anim <= 12)
            g.drawImage(images[40], enemies[index].x - 8 + xOff, scrolling ?
                    (enemies[index].y - 8 + yOff + enemies[index].anim) :
                    (enemies[index].y - 8 + yOff), 0);
    }

    private void drawLargeExplosion(Graphics g, int xOff, int yOff) {
        if (0 <= enemies[index].anim && enemies[index].anim <= 4)
            g.drawImage(images[41], enemies[index].x - 16 + xOff, scrolling ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
        if (4 <= enemies[index].anim && enemies[index].anim <= 6)
            g.drawImage(images[42], enemies[index].x - 16 + xOff, scrolling ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
        if (6 <= enemies[index].anim && enemies[index].anim <= 9)
            g.drawImage(images[43], enemies[index].x - 16 + xOff, scrolling ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
        if (9 <= enemies[index].anim && enemies[index].anim <= 12)
            g.drawImage(images[44], enemies[index].x - 16 + xOff, scrolling ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
    }

    // puts an effect into the first free particle slot, delayed by the given number of frames
    private void spawnEnemyEffect(int dx, int dy, int delay, int kind) {
        int slot = 0;
        for (; slot < 30; slot++) {
            if (!particles[slot].alive) {
                particles[slot].x = enemies[index].x + dx;
                particles[slot].y = enemies[index].y + dy;
                particles[slot].alive = true;
                particles[slot].anim = 0 - delay;
                particles[slot].effect = kind;
                break;
            }
        }
    }

    private void spawnPlayerEffect(int dx, int dy, int delay, int kind) {
        int slot = 0;
        for (; slot < 30; slot++) {
            if (!particles[slot].alive) {
                particles[slot].x = player.x + dx;
                particles[slot].y = player.y + dy;
                particles[slot].alive = true;
                particles[slot].anim = 0 - delay;
                particles[slot].effect = kind;
                break;
            }
        }
    }

    private void drawParticles(Graphics g) {
        index = 0;
        while (index < 30) {
            if (particles[index].alive) {
                // Only kinds below 3 drift down while scrolling. Kinds 1 and 3 use the small frames
                // 38-40; all other kinds use the large frames 41-44.
                if (scrolling && particles[index].effect < 3) {
                    particles[index].y++;
                }
                if (particles[index].anim < 0) {
                    particles[index].anim++;
                } else {
                    if (particles[index].effect != 1 && particles[index].effect != 3) {
                        if (0 <= particles[index].anim && particles[index].anim <= 4) {
                            g.drawImage(images[41], particles[index].x - 16, particles[index].y - 16, 0);
                        }
                        if (4 <= particles[index].anim && particles[index].anim <= 6) {
                            g.drawImage(images[42], particles[index].x - 16, particles[index].y - 16, 0);
                        }
                        if (6 <= particles[index].anim && particles[index].anim <= 9) {
                            g.drawImage(images[43], particles[index].x - 16, particles[index].y - 16, 0);
                        }
                        if (9 <= particles[index].anim && particles[index].anim <= 12) {
                            g.drawImage(images[44], particles[index].x - 16, particles[index].y - 16, 0);
                        }
                    } else {
                        if (0 <= particles[index].anim && particles[index].anim <= 4) {
                            g.drawImage(images[38], particles[index].x - 8, particles[index].y - 8, 0);
                        }
                        if (4 <= particles[index].anim && particles[index].anim <= 8) {
                            g.drawImage(images[39], particles[index].x - 8, particles[index].y - 8, 0);
                        }
                        if (8 <= particles[index].anim && particles[index].anim <= 12) {
                            g.drawImage(images[40], particles[index].x - 8, particles[index].y - 8, 0);
                        }
                    }
                    particles[index].anim++;
                    if (particles[index].anim > 12) {
                        particles[index].alive = false;
                    }
                }
            }
            index++;
        }
    }

    /**
     * Both copies go into the graphics field set by drawLoadingScreen, not into a caller's
     * Graphics; the second copy is shifted right by gap pixels.
     */
    private void drawMirroredPair(int spriteIndex, int x, int y, int gap) {
        drawRotatedImage(graphics, images[spriteIndex], x, y, 0);
        drawRotatedImage(graphics, images[spriteIndex], x + gap, y, 8192);
    }

    private void drawFrameSprite(int baseIndex, int x, int y) {
        drawRotatedImage(graphics, images[baseIndex + spinFrame], x, y, 90);
    }

    private void drawSpriteAt(int imageIndex, int x, int y) {
        drawRotatedImage(graphics, images[imageIndex], x, y, 90);
    }

    // even directions use the base image, odd ones the next image; each pair is rotated by a quarter turn
    private void drawRotatedSprite(int baseIndex, int direction, int x, int y) {
        switch (direction) {
            case 0:
                drawRotatedImage(graphics, images[baseIndex], x, y, 0);
                break;

            case 1:
                drawRotatedImage(graphics, images[baseIndex + 1], x, y, 0);
                break;

            case 2:
                drawRotatedImage(graphics, images[baseIndex], x, y, 270);
                break;

            case 3:
                drawRotatedImage(graphics, images[baseIndex + 1], x, y, 270);
                break;

            case 4:
                drawRotatedImage(graphics, images[baseIndex], x, y, 180);
                break;

            case 5:
                drawRotatedImage(graphics, images[baseIndex + 1], x, y, 180);
                break;

            case 6:
                drawRotatedImage(graphics, images[baseIndex], x, y, 90);
                break;

            case 7:
                drawRotatedImage(graphics, images[baseIndex + 1], x, y, 90);
                break;

            default:
                break;
        }
    }


    /**
     * Draws the current bullet with one of three images from {@code baseIndex},
     * rotated in 90 degree steps according to {@code facing}.
     */
    private void drawFacing(int baseIndex, int offset, int facing)
    {
        switch (facing)
        {
            case 0:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].x - offset, bullets[index].y - offset, 0);
                return;
            case 1:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].x - offset, bullets[index].y - offset, 0);
                return;
            case 2:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].x - offset, bullets[index].y - offset, 0);
                return;
            case 3:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].x - offset, bullets[index].y - offset, 270);
                return;
            case 4:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].x - offset, bullets[index].y - offset, 270);
                return;
            case 5:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].x - offset, bullets[index].y - offset, 270);
                return;
            case 6:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].x - offset, bullets[index].y - offset, 180);
                return;
            case 7:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].x - offset, bullets[index].y - offset, 180);
                return;
            case 8:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].x - offset, bullets[index].y - offset, 180);
                return;
            case 9:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].x - offset, bullets[index].y - offset, 90);
                return;
            case 10:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].x - offset, bullets[index].y - offset, 90);
                return;
            case 11:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].x - offset, bullets[index].y - offset, 90);
                return;
            default:
                return;
        }
    }

    /**
     * Draws one of the three images starting at {@code baseIndex} at (x, y),
     * picked by {@code frame}; frames 2 and 4 use transform 8192.
     */
    private void drawFrame(int baseIndex, int frame, int x, int y)
    {
        switch (frame)
        {
            case 0:
                drawRotatedImage(graphics, images[baseIndex], x, y, 0);
                return;
            case 1:
                drawRotatedImage(graphics, images[baseIndex + 1], x, y, 0);
                return;
            case 2:
                drawRotatedImage(graphics, images[baseIndex + 1], x, y, 8192);
                return;
            case 3:
                drawRotatedImage(graphics, images[baseIndex + 2], x, y, 0);
                return;
            case 4:
                drawRotatedImage(graphics, images[baseIndex + 2], x, y, 8192);
                return;
            default:
                return;
        }
    }

    /**
     * Draws one of the three images starting at {@code baseIndex}, picked by
     * {@code frame} and shifted up and left by {@code offset}.
     */
    private void drawTile(int baseIndex, int offset, int frame, int x, int y)
    {
        switch (frame)
        {
            case 0:
                drawRotatedImage(graphics, images[baseIndex], x - offset, y - offset, 0);
                return;
            case 1:
            case 9:
                drawRotatedImage(graphics, images[baseIndex + 1], x - offset, y - offset, 0);
                return;
            case 2:
            case 3:
            case 7:
            case 8:
                drawRotatedImage(graphics, images[baseIndex + 2], x - offset, y - offset, 0);
                return;
            case 4:
            case 6:
                drawRotatedImage(graphics, images[baseIndex + 1], x - offset, y - offset, 8192);
                return;
            case 5:
                drawRotatedImage(graphics, images[baseIndex], x - offset, y - offset, 8192);
                return;
            default:
                return;
        }
    }

    private void drawEnemies(Graphics graphics)
    {
        index = 0;
        while (index < 24)
        {
            if (enemies[index].alive && !isFlyingType(enemies[index].type))
            {
                switch (enemies[index].type)
                {
                    case 0:
                        // In every case, a false dead flag draws the live image and stops. A true
                        // one draws the destruction through drawSmallExplosion or drawLargeExplosion and
                        // advances anim.
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(enemies[index].shooting ? images[88] : images[89], enemies[index].x - 8, enemies[index].y - 8, 0);
                            break;
                        }
                        drawSmallExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 1:
                        if (!enemies[index].dead)
                        {
                            // animTimer / 4 % 2 switches between images 90 and 91 every four frames:
                            // frames 0-3 show 90, 4-7 show 91, and 8-11 show 90 again.
                            graphics.drawImage(images[90 + (enemies[index].animTimer / 4 % 2)], enemies[index].x - 12, enemies[index].y - 12, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 2:
                    case 7:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[92 + (enemies[index].animTimer / 4 % 2)], enemies[index].x - 12, enemies[index].y - 12, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 5:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[98 + (enemies[index].animTimer / 4 % 2)], enemies[index].x - 24, enemies[index].y - 24, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        // The debris burst is spawned only while anim is still 0. The
                        // increment below keeps it to the first destruction frame unless anim
                        // is reset.
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(-11, 5, 2, 1);
                            spawnEnemyEffect(11, 1, 3, 2);
                            spawnEnemyEffect(0, -11, 7, 1);
                            spawnEnemyEffect(-6, 4, 8, 2);
                            spawnEnemyEffect(3, 4, 11, 1);
                        }
                        enemies[index].anim++;
                        // Clears midBossAlive on every destruction frame of this type. Types 15 and
                        // 26 do the same.
                        midBossAlive = false;
                        break;
                    case 10:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[104], enemies[index].x - 8, enemies[index].y - 24, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(0, -8, 1, 1);
                            spawnEnemyEffect(0, 8, 3, 1);
                            spawnEnemyEffect(0, 1, 8, 1);
                        }
                        enemies[index].anim++;
                        break;
                    case 11:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[105], enemies[index].x - 16, enemies[index].y - 48, 0);
                            graphics.drawImage(images[119], enemies[index].x - 8, enemies[index].y - 8 + 17, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(0, 12, 1, 2);
                            spawnEnemyEffect(0, -13, 2, 2);
                            spawnEnemyEffect(1, 4, 7, 1);
                            spawnEnemyEffect(-1, -2, 9, 1);
                        }
                        enemies[index].anim++;
                        break;
                    case 12:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[106], enemies[index].x - 16, enemies[index].y - 48, 0);
                        if (enemies[index].variant == 0)
                        {
                            graphics.drawImage(images[111], enemies[index].x - 8, enemies[index].y - 8 - 29, 0);
                            graphics.drawImage(images[111], enemies[index].x - 8, enemies[index].y - 8 - 16, 0);
                        }
                        else if (enemies[index].variant == 1)
                        {
                            graphics.drawImage(images[111], enemies[index].x - 8, enemies[index].y - 8 - 29, 0);
                            graphics.drawImage(images[110], enemies[index].x - 12, enemies[index].y - 12 - 16, 0);
                        }
                        else if (enemies[index].variant == 2)
                        {
                            graphics.drawImage(images[110], enemies[index].x - 12, enemies[index].y - 12 - 29, 0);
                        }
                            break;
                        }
                        // Only this type passes 10 as the last argument to drawLargeExplosion. Every
                        // other case passes 0.
                        drawLargeExplosion(graphics, 0, 10);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(3, 8, 1, 1);
                            spawnEnemyEffect(-3, -6, 2, 1);
                            spawnEnemyEffect(0, 22, 5, 2);
                            spawnEnemyEffect(0, -23, 5, 2);
                            spawnEnemyEffect(2, -9, 8, 1);
                            spawnEnemyEffect(-4, 0, 10, 2);
                            spawnEnemyEffect(1, 3, 12, 1);
                        }
                        enemies[index].anim++;
                        break;
                    case 15:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[112], enemies[index].x - 16, enemies[index].y - 76, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(3, 38, 1, 2);
                            spawnEnemyEffect(-3, -36, 1, 2);
                            spawnEnemyEffect(1, 2, 3, 1);
                            spawnEnemyEffect(0, 12, 5, 2);
                            spawnEnemyEffect(0, -13, 5, 2);
                            spawnEnemyEffect(2, -5, 8, 1);
                            spawnEnemyEffect(-4, 4, 10, 1);
                            spawnEnemyEffect(-1, -31, 14, 2);
                            spawnEnemyEffect(2, 30, 15, 2);
                            spawnEnemyEffect(-2, -14, 17, 1);
                            spawnEnemyEffect(1, 17, 18, 1);
                        }
                        enemies[index].anim++;
                        midBossAlive = false;
                        break;
                    case 16:
                        if (!enemies[index].dead)
                        {
                            setDirection((player.x - enemies[index].x), (player.y - enemies[index].y));
                            drawRotatedSprite(114, enemies[index].facing, enemies[index].x - 12, enemies[index].y - 12);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 17:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[stage != 2 ? 121 : 119], enemies[index].x - 8, stage != 2 ? enemies[index].y - 10 : enemies[index].y - 8, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 18:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[113], enemies[index].x - 24, enemies[index].y - 26 - 48, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(8, 58, 1, 1);
                            spawnEnemyEffect(-3, -16, 1, 2);
                            spawnEnemyEffect(7, 112, 3, 2);
                            spawnEnemyEffect(-1, 70, 4, 1);
                            spawnEnemyEffect(0, 51, 5, 2);
                            spawnEnemyEffect(9, -1, 5, 2);
                            spawnEnemyEffect(2, 80, 8, 1);
                            spawnEnemyEffect(-2, 41, 9, 2);
                            spawnEnemyEffect(2, 63, 9, 2);
                            spawnEnemyEffect(-4, 100, 10, 1);
                            spawnEnemyEffect(0, 30, 12, 2);
                            spawnEnemyEffect(-9, 70, 14, 1);
                        }
                        // Clears finalBossAlive on every destruction frame of this type. Types 27 and 6
                        // do the same.
                        finalBossAlive = false;
                        enemies[index].anim++;
                        break;
                    case 19:
                        if (!enemies[index].dead)
                        {
                            drawTile(116, 12, enemies[index].pairedIndex, enemies[index].x, enemies[index].y);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 20:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[121], enemies[index].x - 8, enemies[index].y - 8, 0);
                            break;
                        }
                        drawSmallExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 21:
                        if (!enemies[index].dead)
                        {
                            setDirection((player.x - enemies[index].x), (player.y - enemies[index].y));
                            graphics.drawImage(images[122], enemies[index].x - 12, enemies[index].y - 12, 0);
                            drawRotatedSprite(134, enemies[index].facing, enemies[index].x - 12, enemies[index].y - 12);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 22:
                        if (!enemies[index].dead)
                        {
                            setDirection((player.x - enemies[index].x), (player.y - enemies[index].y));
                            graphics.drawImage(images[123], enemies[index].x - 12, enemies[index].y - 12, 0);
                            drawRotatedSprite(136, enemies[index].facing, enemies[index].x - 12, enemies[index].y - 12);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 27:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[131], enemies[index].x - 48, enemies[index].y - 36, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(14, 28, 1, 1);
                            spawnEnemyEffect(-23, -16, 1, 2);
                            spawnEnemyEffect(7, -12, 3, 2);
                            spawnEnemyEffect(-1, 20, 4, 1);
                            spawnEnemyEffect(20, 0, 5, 2);
                            spawnEnemyEffect(9, -13, 5, 2);
                            spawnEnemyEffect(-22, 8, 8, 1);
                            spawnEnemyEffect(-12, -24, 9, 2);
                            spawnEnemyEffect(2, 5, 9, 2);
                            spawnEnemyEffect(-4, 11, 10, 1);
                            spawnEnemyEffect(0, 30, 12, 2);
                            spawnEnemyEffect(-9, -17, 14, 1);
                        }
                        enemies[index].anim++;
                        finalBossAlive = false;
                        break;
                    case 28:
                        if (!enemies[index].dead)
                        {
                            setDirection((player.x - enemies[index].x), (player.y - enemies[index].y));
                            drawRotatedSprite(132, enemies[index].facing, enemies[index].x - 12, enemies[index].y - 12);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    default:
                        break;
                }
                // The hit overlay steps through images 61 to 64, each shown for two draws
                // (hitFrame / 2). Once hitFrame passes 7, it and knockTime are reset, so
                // a hit lasts eight draws.
                if (enemies[index].hurt)
                {
                    graphics.drawImage(images[61 + enemies[index].hitFrame / 2], enemies[index].x + enemies[index].offsetX - 8, enemies[index].y + enemies[index].offsetY - 12, 0);
                    enemies[index].hitFrame++;
                    if (enemies[index].hitFrame > 7)
                    {
                        enemies[index].hurt = false;
                        enemies[index].knockTime = 0;
                        enemies[index].hitFrame = 0;
                    }
                }
            }
            index++;
        }
        index = 0;
        while (index < 24)
        {
            if (enemies[index].alive && isFlyingType(enemies[index].type))
            {
                switch (enemies[index].type)
                {
                    case 3:
                    case 8:
                        if (!enemies[index].dead)
                        {
                            if (enemies[index].animTimer < 4)
                            {
                                graphics.drawImage(images[94], enemies[index].x - 16, enemies[index].y - 12, 0);
                            }
                            else if (enemies[index].animTimer < 8)
                            {
                                graphics.drawImage(images[95], enemies[index].x - 16, enemies[index].y - 12, 0);
                            }
                            else if (enemies[index].animTimer < 12)
                            {
                                graphics.drawImage(images[94], enemies[index].x - 16, enemies[index].y - 12, 0);
                            }
                            else
                            {
                                graphics.drawImage(images[95], enemies[index].x - 16, enemies[index].y - 12, 0);
                            }
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 4:
                        if (!enemies[index].dead)
                        {
                            if (enemies[index].animTimer < 7)
                            {
                                graphics.drawImage(images[96], enemies[index].x - 12, enemies[index].y - 8, 0);
                            }
                            else
                            {
                                graphics.drawImage(images[97], enemies[index].x - 12, enemies[index].y - 8, 0);
                            }
                            if (enemies[index].shooting)
                            {
                                // Mirrored ones add two copies of image 77, 10 pixels either side.
                                // They switch between a plain drawImage and drawSpriteAt every two
                                // frames (animTimer % 4 < 2).
                                if (enemies[index].animTimer % 4 < 2)
                                {
                                    graphics.drawImage(images[77], enemies[index].x + 10 - 8, enemies[index].y + 5 - 8, 0);
                                    graphics.drawImage(images[77], enemies[index].x - 10 - 8, enemies[index].y + 5 - 8, 0);
                                } else
                                {
                                    drawSpriteAt(77, enemies[index].x + 10 - 8, enemies[index].y + 5 - 8);
                                    drawSpriteAt(77, enemies[index].x - 10 - 8, enemies[index].y + 5 - 8);
                                }
                            }
                        } else
                        {
                            // Here anim is advanced before drawSmallExplosion runs, so that call
                            // sees a count one higher than it does in the other cases.
                            enemies[index].anim++;
                            drawSmallExplosion(graphics, 0, 0);
                        }
                        break;
                    case 6:
                        if (!enemies[index].dead)
                        {
                            enemies[index].animTimer = (enemies[index].animTimer + 1) % 16;
                            drawMirroredPair(100 + (enemies[index].animTimer / 8 % 2), enemies[index].x - 48, enemies[index].y - 24, 48);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(-11, 3, 1, 1);
                            spawnEnemyEffect(11, -1, 2, 2);
                            spawnEnemyEffect(0, 7, 7, 1);
                            spawnEnemyEffect(-6, -4, 8, 2);
                            spawnEnemyEffect(3, -4, 11, 1);
                        }
                        enemies[index].anim++;
                        finalBossAlive = false;
                        break;
                    case 13:
                    case 14:
                    case 25:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[107], enemies[index].x - 16, enemies[index].y - 12, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 23:
                    case 51:
                        if (!enemies[index].dead)
                        {
                            graphics.drawImage(images[124 + enemies[index].variant], enemies[index].x - 16, enemies[index].y - 12, 0);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 24:
                        if (!enemies[index].dead)
                        {
                            drawRotatedSprite(127, enemies[index].variant, enemies[index].x - 16, enemies[index].y - 16);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        enemies[index].anim++;
                        break;
                    case 26:
                        if (!enemies[index].dead)
                        {
                            drawMirroredPair(129 + (enemies[index].animTimer % 2), enemies[index].x - 40, enemies[index].y - 32, 40);
                            break;
                        }
                        drawLargeExplosion(graphics, 0, 0);
                        if (enemies[index].anim == 0)
                        {
                            spawnEnemyEffect(8, 58, 1, 1);
                            spawnEnemyEffect(-3, -16, 1, 2);
                            spawnEnemyEffect(27, 12, 3, 2);
                            spawnEnemyEffect(-21, 15, 4, 1);
                            spawnEnemyEffect(0, 23, 5, 2);
                            spawnEnemyEffect(5, -15, 5, 2);
                            spawnEnemyEffect(2, 0, 8, 1);
                            spawnEnemyEffect(-2, 41, 9, 2);
                            spawnEnemyEffect(14, 15, 9, 2);
                            spawnEnemyEffect(-14, 12, 10, 1);
                            spawnEnemyEffect(1, 7, 12, 2);
                            spawnEnemyEffect(-9, 18, 14, 1);
                            spawnEnemyEffect(9, 18, 15, 1);
                        }
                        enemies[index].anim++;
                        midBossAlive = false;
                        break;
                    default:
                        break;
                }
                if (enemies[index].hurt)
                {
                    // Type 46 with a non-zero variant skips the overlay image but still advances
                    // hitFrame, so its hit lasts the same eight draws.
                    if (enemies[index].type != 46 || enemies[index].variant == 0)
                    {
                        graphics.drawImage(images[61 + enemies[index].hitFrame / 2], enemies[index].x + enemies[index].offsetX - 8, enemies[index].y + enemies[index].offsetY - 12, 0);
                    }
                    enemies[index].hitFrame++;
                    if (enemies[index].hitFrame > 7)
                    {
                        enemies[index].hurt = false;
                        enemies[index].knockTime = 0;
                        enemies[index].hitFrame = 0;
                    }
                }
            }
            index++;
        }
    }

    /**
     * Sets the current enemy's facing (0-7) towards the offset (dx, dy).
     */
    private void setDirection(int dx, int dy)
    {
        if (dx < 0)
        {
            dirX = -1;
            dx = 0 - dx;
        }
        else
        {
            dirX = 1;
        }
        if (dy < 0)
        {
            dirY = -1;
            dy = 0 - dy;
        }
        else
        {
            dirY = 1;
        }
        if (2 * dy >= 5 * dx)
        {
            enemies[index].facing = 0;
        }
        else if (5 * dy >= 2 * dx)
        {
            enemies[index].facing = 7;
        }
        else
        {
            enemies[index].facing = 6;
        }
        if (dirX == -1)
        {
            enemies[index].facing = (8 - enemies[index].facing) % 8;
        }
        if (dirY == -1)
        {
            enemies[index].facing = (8 - enemies[index].facing + 4) % 8;
        }
    }
	public int loopIndex;
	public int breathIndex;
	int bossBarBlink;
	int bossPower;
	int healthBlink;

	private void drawBullets(Graphics graphics){
		for(index = 0;index < 40;index++){
			if(bullets[index].alive == true)
				switch(bullets[index].kind){
					case 0:
						graphics.drawImage(images[75], bullets[index].x - 8, bullets[index].y - 8, Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						graphics.drawImage(images[102], bullets[index].x - 8, bullets[index].y - 8, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						graphics.drawImage(images[76], bullets[index].x - 4, bullets[index].y - 4, Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						if(bullets[index].animTimer % 4 < 2)
							graphics.drawImage(images[77], bullets[index].x - 8, bullets[index].y - 8, Graphics.TOP | Graphics.LEFT);
						else
							drawSpriteAt(77,bullets[index].x - 8, bullets[index].y - 8);
						bullets[index].animTimer++;
						break;
					case 10:
					case 4:
						if(bullets[index].dead == false){
							drawFacing(84,8,bullets[index].facing);
						}else{
							// anim is raised before the tests, and the ranges share their
							// edges, so at frames 4 and 8 two images are drawn together.
							bullets[index].anim++;
							if(0 <= bullets[index].anim && bullets[index].anim <= 4)
								graphics.drawImage(images[38], bullets[index].x - 8, bullets[index].y - 8, Graphics.TOP | Graphics.LEFT);
							if(4 <= bullets[index].anim && bullets[index].anim <= 8)
								graphics.drawImage(images[39], bullets[index].x - 8, bullets[index].y - 8, Graphics.TOP | Graphics.LEFT);
							if(8 <= bullets[index].anim && bullets[index].anim <= 12)
								graphics.drawImage(images[40], bullets[index].x - 8, bullets[index].y - 8, Graphics.TOP | Graphics.LEFT);
							if(bullets[index].anim >= 12)
								bullets[index].alive = false;
						}
						break;
					case 5:
						if(bullets[index].dead == false){
							if(bullets[index].facing < 9){
								drawRotatedSprite(108,bullets[index].facing,bullets[index].x - 16, bullets[index].y - 16);
							}else{
								if(bullets[index].facing == 9)
									graphics.drawImage(images[110], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
								else
									graphics.drawImage(images[111], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							}
						}else{
							bullets[index].anim++;
							if(0 <= bullets[index].anim && bullets[index].anim <= 4)
								graphics.drawImage(images[41], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(4 <= bullets[index].anim && bullets[index].anim <= 6)
								graphics.drawImage(images[42], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(6 <= bullets[index].anim && bullets[index].anim <= 9)
								graphics.drawImage(images[43], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(9 <= bullets[index].anim && bullets[index].anim <= 12)
								graphics.drawImage(images[44], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(bullets[index].anim >= 12)
								bullets[index].alive = false;
						}
						break;
					case 6:
						if(bullets[index].variant == 0 || (bullets[index].variant == 1 && bullets[index].animTimer % 2 == 0))
							graphics.drawImage(images[78], bullets[index].x - 12, bullets[index].y - 12, Graphics.TOP | Graphics.LEFT);
						else{
							if(bullets[index].variant == 2)
								graphics.drawImage(images[79], bullets[index].x - 12, bullets[index].y - 12, Graphics.TOP | Graphics.LEFT);
							else{
								if(bullets[index].variant == 3 || bullets[index].variant == 6)
									graphics.drawImage(images[80], bullets[index].x - 12, bullets[index].y - 12, Graphics.TOP | Graphics.LEFT);
								else{
									if(bullets[index].variant == 4)
										graphics.drawImage(images[82], bullets[index].x - 12, bullets[index].y - 12, Graphics.TOP | Graphics.LEFT);
									else{
										if(bullets[index].variant == 5)
											graphics.drawImage(images[83], bullets[index].x - 12, bullets[index].y - 12, Graphics.TOP | Graphics.LEFT);
										else{
											if(bullets[index].variant == 7)
												graphics.drawImage(images[81], bullets[index].x - 12, bullets[index].y - 12, Graphics.TOP | Graphics.LEFT);
										}
									}
								}
							}
						}
						break;
					case 7:
						if(bullets[index].dead == false)
							drawRotatedSprite(127,bullets[index].facing,bullets[index].x - 16, bullets[index].y - 16);
						else{
							bullets[index].anim++;
							if(0 <= bullets[index].anim && bullets[index].anim <= 4)
								graphics.drawImage(images[41], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(4 <= bullets[index].anim && bullets[index].anim <= 6)
								graphics.drawImage(images[42], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(6 <= bullets[index].anim && bullets[index].anim <= 9)
								graphics.drawImage(images[43], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(9 <= bullets[index].anim && bullets[index].anim <= 12)
								graphics.drawImage(images[44], bullets[index].x - 16, bullets[index].y - 16, Graphics.TOP | Graphics.LEFT);
							if(bullets[index].anim >= 12)
								bullets[index].alive = false;
						}
						break;
				}
		}
	}
	/**
	 * breathIndex is brought down to 16, 17 or 18 with the same remainder mod 3, so stepping by 3
	 * stays in phase; attackStep 25 gives 16, 13, 10, 7, 4, 1.
	 */
	private void drawBreath(Graphics graphics){
		breathIndex = attackStep;
		if (breathIndex > 18 && breathIndex % 3 == 0) {
			breathIndex = 18;
		}
		if (breathIndex > 18 && breathIndex % 3 == 1) {

			breathIndex = 16;
		}
		if (breathIndex > 18 && breathIndex % 3 == 2) {

			breathIndex = 17;
		}

		while(breathIndex >= 0){
			graphics.drawImage(images[breathFrameFor(breathIndex)],enemies[bossIndex].x - 16,enemies[bossIndex].y + 12 - 16 + breathIndex * 4,Graphics.TOP | Graphics.LEFT);	
			breathIndex -= 3;
		}
	}
	private void drawPickups(Graphics graphics){
		for(index = 0;index < 5;index++){
			if(pickups[index].alive == true){
				// effect starts at 1, so effect 1 uses images[45].
				graphics.drawImage(images[45 + pickups[index].effect - 1], pickups[index].x - pickups[index].halfWidth + 2, pickups[index].y - pickups[index].halfWidth + 2, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/**
	 * Digits are drawn right to left from x=120, 8 px apart, and the score is capped at 9999999 so
	 * it never needs more than seven cells.
	 */
	private void drawScore(Graphics graphics){
		if(player.score > 9999999)
			player.score = 9999999;
		int score = player.score;
		index = 0;
		while(index < 7){
			if(score == 0){
				if(index == 0)
					drawClipped(graphics,120 - 8 * index,3,images[60], 72, 0, 8, 10);
				break;
			}
			if(score % 10 != 0)
				drawClipped(graphics,120 - 8 * index,3,images[60], (score % 10) * 8 - 8, 0, 8, 10);
			else
				drawClipped(graphics,120 - 8 * index,3,images[60], 72, 0, 8, 10);
			score /= 10;
			index++;
		}
	}
	private void drawItemCursor(Graphics graphics){
		if(heldItemCount != 0)
			graphics.drawImage(images[59], 128 - 17 * (selectedItem + 1), 143, Graphics.TOP | Graphics.LEFT);
	}
	private void drawHeldItems(Graphics graphics){
		for(heldIndex = 0;heldIndex < 5;heldIndex++)
			if(collectedItems[heldIndex] != 0)
				graphics.drawImage(images[47 + collectedItems[heldIndex] - 3], 128 - 17 * (heldIndex + 1), 143, Graphics.TOP | Graphics.LEFT);
	}
	private void drawHud(Graphics graphics){
		if (cutscene == false) {
			graphics.drawImage(images[53], 2, 148, 0);
		}
		
			graphics.drawImage(images[50], 2, 3, Graphics.TOP | Graphics.LEFT);

			if ((midBossAlive == true || finalBossAlive == true) && gameOverShown == false) {
				graphics.drawImage(images[56],1, 14,
						Graphics.TOP | Graphics.LEFT);
				drawBossBar(graphics);
				
			}

	}
	private void drawBossBar(Graphics graphics){
		// Boss power is scaled per stage; any other stage keeps the previous bossPower.
		switch(stage){
			case 1:
				if(midBossAlive == true)
					bossPower = enemies[bossIndex].health;
				else
					bossPower = (enemies[bossIndex].health * 2) / 3;
				break;
			case 2:
				bossPower = enemies[bossIndex].health / 2;
				break;
			case 3:
				if(midBossAlive == true)
					bossPower = (enemies[bossIndex].health * 2) / 5;
				else
					bossPower = enemies[bossIndex].health / 6;
				break;
		}
		if(settings[2] != 0){
			bossPower *= 2;
			bossPower /= 3;
		}
		// bossBarBlink cycles 0..7, so at 20 or less the warning image and color show on 3 of every
		// 8 frames.
		bossBarBlink = (bossBarBlink + 1) % 8;
		if(bossPower <= 20 && bossBarBlink >= 5){
			graphics.drawImage(images[58], 28, 16, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xff6e70);
			graphics.fillRect(31 + bossPower * 73 / 100, 19, (120 - bossPower) * 73 / 100, 2);
		}
		else
		{
			graphics.drawImage(images[57], 28, 16, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x535970);
			graphics.fillRect(31 + bossPower * 73 / 100, 19, (120 - bossPower) * 73 / 100, 2);
		}
		graphics.setColor(0xfff000);
		// The yellow fill is bossPower*73/100 px wide, so 100 fills 73 px.
		graphics.fillRect(31, 19, (bossPower * 73 / 100), 2);
	}
	
	private void drawHealthBar(Graphics graphics) {
		
		if(player.health>19)player.health=19;
		healthBlink = (healthBlink + 1) % 8;

		if (player.health <= 4 && healthBlink >= 5&&player.alive) {
			graphics.drawImage(images[52], 28, 4, 0);
			graphics.setColor(0xff6034);
			graphics.fillRect(31 + player.health*3 * 73 / 100, 7,
					41 - player.health*3 * 73 / 100, 2);
		} else {
			graphics.drawImage(images[51], 28, 4, 0);
			graphics.setColor(0x804834);
			graphics.fillRect(31 + player.health*3 * 73 / 100, 7,
					41 - player.health*3 * 73 / 100, 2);
		}
		graphics.setColor(0x6FF00);
		// The fill is health*3*73/100 px wide: 41 px at 19, where the dark remainder is 0 px.
		graphics.fillRect(31, 7, (player.health*3 * 73 / 100), 2);
		  hintBlink++;
		  if (hintBlink % 10 < 5) {
			  System.out.println("1212121212121");
				graphics.setColor(0xFF00);
				graphics.drawString("#键发送", 128
						- defaultFont.stringWidth("#键发送"), 0,
						Graphics.TOP | Graphics.LEFT);
			}
	}
	
	private void drawChargeBar(Graphics graphics){
		if(chargeFull == false){
			for(int s = 0;s < 17;s++)
				if(s < chargeSegments)
					drawClipped(graphics,28  + s * 3, 151, images[54], 0, 0, 3, 8);
				else
					drawClipped(graphics,28  + s * 3, 151, images[54], 30, 0, 3, 8);
		}else{
			// While chargeFull is set, all cells alternate between the two images every 4 frames,
			// whatever chargeSegments holds.
			chargeFlashTimer = (chargeFlashTimer + 1) % 8;
			if(chargeFlashTimer < 4){
				for(int i = 0;i < 17;i++)
					drawClipped(graphics,28  + i * 3, 151, images[55], 0, 0, 3, 8);
			}else
				for(int i = 0;i < 17;i++)
					drawClipped(graphics,28  + i * 3, 151, images[54], 0, 0, 3, 8);
		}
	}
	private void drawShadowText(Graphics graphics, String text, int frontColor, int shadowColor) {
		graphics.setFont(boldFont);
		graphics.setColor(shadowColor);
		// The four shadow copies sit 2 px left, 1 px right, 1 px down
		// and 1 px up.
		graphics.drawString(text, 62, 80, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(text, 65, 80, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(text, 64, 81, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(text, 64, 79, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(frontColor);
		graphics.drawString(text, 64, 80, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawStartText(Graphics graphics) {
		drawShadowText(graphics, "游戏开始", 0xfcfcfc, 0xfe);
	}

	private void drawGameOver(Graphics graphics) {
		drawShadowText(graphics, "游戏结束", 0xff2000, 0x793311);
		drawFooter(graphics);
	}

	private void drawStageClear(Graphics graphics) {
		drawShadowText(graphics, "过 关", 0xfcfcfc, 0xfe);
	}

	private void drawClipped(Graphics graphics, int dx, int dy, Image image, int sx, int sy, int w, int h) {
		graphics.setClip(dx, dy, w, h);
		graphics.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 128, 160);
	}
	private void initObjects(){
		
		player = new Sprite();
		shots = new Sprite[26];
		enemies = new Sprite[25];
		bullets = new Sprite[41];
		pickups = new Sprite[6];
		particles = new Sprite[31];
		collectedItems = new int[5];
		shotCursors = new int[26];
		bulletCursors = new int[41];
		player.halfWidth = 3;
		player.halfHeight = 3;
		player.speed = 2;
		player.dead = false;
		for(loopIndex = 0;loopIndex < 26;loopIndex++)
			shots[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 25;loopIndex++)
			enemies[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 41;loopIndex++)
			bullets[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 6;loopIndex++)
			pickups[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 31;loopIndex++)
			particles[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 5;loopIndex++)
			collectedItems[loopIndex] = 0;
		stage = 0;
	}
	private void resetGame(){
		player.alive = true;
		player.kind = 0;
		player.health = 19;
		player.dead = false;
		player.score = 0;
		for(loopIndex = 0;loopIndex < 5;loopIndex++)
			collectedItems[loopIndex] = 0;
		stage = 0;
		selectedItem = 0;
		heldItemCount = 0;
		finalLevel = false;
	}
	private void nextStage(){
		stage++;
		System.gc();
		for(int i = 0;i < 6;i++)
			buildTileBuffers(stage + 3 * i);
		distance = 0;
		player.x = 64;
		player.y = 124;
		waveIndex = 0;
		frame = 0;
		for(loopIndex = 0;loopIndex < 25;loopIndex++)
			shots[loopIndex].alive = false;
		for(loopIndex = 0;loopIndex < 24;loopIndex++)
			enemies[loopIndex].alive = false;
		for(loopIndex = 0;loopIndex < 40;loopIndex++)
			bullets[loopIndex].alive = false;
		for(loopIndex = 0;loopIndex < 5;loopIndex++)
			pickups[loopIndex].alive = false;
		for(loopIndex = 0;loopIndex < 30;loopIndex++)
			particles[loopIndex].alive = false;
		bossBreath = false;
		attackStep = 0;
		dashing = false;
		hasFire = false;
		spinning = false;
		midBossAlive = false;
		finalBossAlive = false;
		chargeStarted = false;
		chargedAttack = false;
		weaponFlash = false;
		healthFlash = false;
		shieldOn = false;
		gameOverShown = false;
		stageCleared = false;
		blinking = false;
		chargeFull = false;
		chargeFlashTimer = 0;
		chargeReleased = false;
		chargeSegments = 0;
		cutscene = false;
		dialogActive = false;
		leavingStage = false;
		talkTimer = 0;
		storyTimer = 0;
		menuOpen = false;
		levelSelectOpen = false;
		spawnCount = 0;
		killCount = 0;
		lastKeyCode = 0x10;
		clearTimer = 0;
		tileScroll = 0;
		player.paused = false;
	}
	public static String[] wrapText(Font font, String text, int width)
	    {
			
	        int textLen = text.length();
	        int breadthOfText = font.stringWidth(text);
	        int numOfLines = (breadthOfText / width) * 3;
	        if (numOfLines < 10)
	            numOfLines = 10;

	        String[] temp = new String[numOfLines];
	        boolean NO_WRAP = false; // set when a forced break ('&') is reached
	        int lineNumber = 0;
	        int sIndex = 0, iIndex = 0;
	        int lIndex = 0;
	        int index = text.indexOf('&');
	        if (-1 == index)
	            index = textLen;
	        do
	        {
				
	            int indexLP = text.indexOf("~", iIndex + 1); // next '~' marker
				
	            iIndex = text.indexOf(' ', iIndex + 1); // next blank char
				
				
	            if (-1 == iIndex)
	                iIndex = textLen;
				
	            if (indexLP != -1 && indexLP < iIndex)
	                iIndex = indexLP;
				
	            if (-1 != iIndex)
	            {
	                int indexLP1 = text.indexOf("~", iIndex + 1);
					
					
	                lIndex = text.indexOf(' ', iIndex + 1);
	                if (-1 == lIndex)
	                    lIndex = textLen;
					
					
	                if (indexLP1 != -1 && indexLP1 < lIndex)
	                    lIndex = indexLP1;
					
	                if (index != textLen)
	                {
	                    int indexLP2 = text.indexOf('&', iIndex + 1);
	                    if (indexLP2 < lIndex)
	                        lIndex = indexLP2;
	                }
					
	            }
				
	            if (index <= iIndex)
	            {
	                NO_WRAP = true;
	                iIndex = index;
	                index = text.indexOf('&', index + 1);
	                if (-1 == index)
	                    index = textLen;
	            }
				
	            if (!NO_WRAP && width >= font.substringWidth(text, sIndex, lIndex - sIndex))
	                continue;
	            NO_WRAP = false; // set back to false;
	            if (width < font.substringWidth(text, sIndex, iIndex - sIndex))
	            {
	                do
	                {
	                    iIndex--;
	                } while ((width - 10) < font.substringWidth(text, sIndex, iIndex - sIndex));
	                temp[lineNumber] = text.substring(sIndex, iIndex);
	                iIndex -= 1;
	            }
	            else // remove the '~' marker
	            {
	                temp[lineNumber] = text.substring(sIndex, iIndex);
	                int indexLP3 = temp[lineNumber].indexOf((char) 0x7E);
	                if (indexLP3 != -1)
	                    temp[lineNumber] = temp[lineNumber].substring(0, indexLP3)
	                    + temp[lineNumber].substring(indexLP3 + 1);
	            }
				
	            lineNumber++; // increase index of temp(contains wrapped lines);
	            if (lineNumber >= numOfLines)
	            {
	                String[] temp_ = new String[numOfLines];
	                System.arraycopy(temp, 0, temp_, 0, numOfLines);
	                numOfLines = numOfLines * 2;
	                temp = new String[numOfLines];
					
	                System.arraycopy(temp_, 0, temp, 0, temp_.length);
	                temp_ = null;
	            }
	            iIndex += 1;
	            sIndex = iIndex;
				
	        } while (iIndex < textLen);
	        String[] newArray = new String[lineNumber];
	        System.arraycopy(temp, 0, newArray, 0, lineNumber);
			return newArray;
	    }
    
    protected void keyPressed(final int keyCode) {
        switch (this.gameState) {
            case 1: {
                this.repaint();
                break;
            }
            case 2: {
                // Overlays are checked in this order: newGameDifficultyOpen, loadDifficultyOpen, levelSelectOpen, then
                // soundPanelOpen through handleSoundKey. Keys reach the menu only when all four are
                // clear.
                if (!this.loadDifficultyOpen && !this.soundPanelOpen && !this.newGameDifficultyOpen && !this.levelSelectOpen) {
                    // Before mainMenuOpen, -7 opens the options panel with the menu cursor on 1, -6
                    // only sets mainMenuOpen, and every other key is ignored.
                    if (keyCode == KEY_SOFT_RIGHT && !this.mainMenuOpen) {
                        this.openNewGameDifficulty();
                        this.mainMenuOpen = true;
                        this.menuCursor = 1;
                        break;
                    }
                    if (!this.mainMenuOpen) {
                        if (keyCode == KEY_SOFT_LEFT) {
                            this.mainMenuOpen = true;
                        }
                        break;
                    }
                    this.handleMenuKey(keyCode);
                    break;
                }
                else if (this.newGameDifficultyOpen) {
                    this.handleNewGameDifficultyKey(keyCode);
                    break;
                }
                else if (this.loadDifficultyOpen) {
                    this.handleLoadDifficultyKey(keyCode);
                    break;
                }
                else if (this.levelSelectOpen) {
                    this.handleLevelSelectKey(keyCode);
                    break;
                }
                else {
                    this.handleSoundKey(keyCode);
                    break;
                }
            }
            case 3: {
                if (this.player.health > 0 && keyCode == 35) {
                    this.gameState = 778;
                    this.repaint();
                }
                if (this.menuOpen) {
                    if (!this.loadDifficultyOpen && !this.soundPanelOpen && !this.newGameDifficultyOpen && !this.levelSelectOpen) {
                        if (this.gameOverShown) {
                            this.handleMenuKey(keyCode);
                            break;
                        }
                        this.handlePauseMenuKey(keyCode);
                        break;
                    }
                    else if (this.newGameDifficultyOpen) {
                        this.handleNewGameDifficultyKey(keyCode);
                        break;
                    }
                    else if (this.loadDifficultyOpen) {
                        this.handleLoadDifficultyKey(keyCode);
                        break;
                    }
                    else if (this.levelSelectOpen) {
                        this.handleLevelSelectKey(keyCode);
                        break;
                    }
                    else {
                        this.handleSoundKey(keyCode);
                        break;
                    }
                }
                else {
                    // Every key code pressed during live play is stored in lastKeyCode; keyReleased
                    // resets it to 16.
                    this.lastKeyCode = keyCode;
                    switch (keyCode) {
                        case KEY_SOFT_RIGHT: {
                            this.stopMusic();
                            this.menuOpen = true;
                            // With gameOverShown the pause menu is driven by handleMenuKey, whose
                            // cursor wraps over 1..7, so the cursor has to start at 1, not 0.
                            if (this.gameOverShown) {
                                this.menuCursor = 1;
                                break;
                            }
                            this.menuCursor = 0;
                            break;
                        }
                        case KEY_DOWN:
                        case KEY_NUM8: {
                            this.DOWN = true;
                            break;
                        }
                        case KEY_UP:
                        case KEY_NUM2: {
                            this.UP = true;
                            break;
                        }
                        case KEY_LEFT:
                        case KEY_NUM4: {
                            this.LEFT = true;
                            break;
                        }
                        case KEY_RIGHT:
                        case KEY_NUM6: {
                            this.RIGHT = true;
                            break;
                        }
                        case KEY_FIRE:
                        case KEY_NUM5: {
                            this.chargeKeyHeld = true;
                            break;
                        }
                        case KEY_NUM1: {
                            this.selectKeyHeld = true;
                            break;
                        }
                        case KEY_NUM3: {
                            this.useKeyHeld = true;
                            break;
                        }
                    }
                    break;
                }
            }
            case 4: {
                if (this.menuOpen) {
                    if (!this.loadDifficultyOpen && !this.soundPanelOpen && !this.newGameDifficultyOpen && !this.levelSelectOpen) {
                        this.handlePauseMenuKey(keyCode);
                        break;
                    }
                    else if (this.newGameDifficultyOpen) {
                        this.handleNewGameDifficultyKey(keyCode);
                        break;
                    }
                    else if (this.loadDifficultyOpen) {
                        this.handleLoadDifficultyKey(keyCode);
                        break;
                    }
                    else if (this.levelSelectOpen) {
                        this.handleLevelSelectKey(keyCode);
                        break;
                    }
                    else {
                        this.handleSoundKey(keyCode);
                        break;
                    }
                }
                else {
                    // -7 opens the pause menu only when frame is nonzero. Every key, that one
                    // included, is still stored in lastKeyCode and flagged in inputPending.
                    if (keyCode == KEY_SOFT_RIGHT && this.frame != 0) {
                        this.stopMusic();
                        this.menuOpen = true;
                        this.menuCursor = 0;
                    }
                    this.lastKeyCode = keyCode;
                    this.inputPending = true;
                    break;
                }
            }
            case 6:
                this.handleHelpKey(keyCode);
                break;
            case 7:
            case 8:
                // States 6, 7 and 8 return to the state that activateSelection saved in
                // returnState.
                if (keyCode == KEY_SOFT_RIGHT || keyCode == KEY_FIRE) {
                    this.gameState = this.returnState;
                    break;
                }
                break;
            case 777: {
                if (keyCode == 35 && this.sendSms(this.phoneNumber, this.label)) {
                    this.gameState = 3;
                    this.frame = -1;
                    this.playMusic(1);
                    ++this.ammo;
                    ++this.frame;
                    this.repaint();
                    this.delay(100);
                }
                else {
                    // The reset runs the player's death steps (anim 0, dead, the score into the high
                    // scores), saves record 1, spawns the effects and sets the title state.
                    this.playMusic(6);
                    this.player.anim = 0;
                    this.player.dead = true;
                    this.updateHighScores();
                    this.saveRecord(1);
                    this.spawnPlayerEffect(8, 8, 1, 3);
                    this.spawnPlayerEffect(-3, -6, 1, 4);
                    this.spawnPlayerEffect(7, -12, 3, 4);
                    this.spawnPlayerEffect(-9, 5, 4, 3);
                    this.spawnPlayerEffect(5, -13, 5, 4);
                    this.spawnPlayerEffect(-5, -15, 6, 3);
                    this.spawnPlayerEffect(10, 13, 6, 4);
                    this.spawnPlayerEffect(-15, 15, 7, 4);
                    this.spawnPlayerEffect(2, 2, 8, 3);
                    this.spawnPlayerEffect(-2, -1, 9, 4);
                    this.gameState = 2;
                    this.repaint();
                }
                if (keyCode == 42) {
                    this.playMusic(6);
                    this.player.anim = 0;
                    this.player.dead = true;
                    this.updateHighScores();
                    this.saveRecord(1);
                    this.spawnPlayerEffect(8, 8, 1, 3);
                    this.spawnPlayerEffect(-3, -6, 1, 4);
                    this.spawnPlayerEffect(7, -12, 3, 4);
                    this.spawnPlayerEffect(-9, 5, 4, 3);
                    this.spawnPlayerEffect(5, -13, 5, 4);
                    this.spawnPlayerEffect(-5, -15, 6, 3);
                    this.spawnPlayerEffect(10, 13, 6, 4);
                    this.spawnPlayerEffect(-15, 15, 7, 4);
                    this.spawnPlayerEffect(2, 2, 8, 3);
                    this.spawnPlayerEffect(-2, -1, 9, 4);
                    this.gameState = 2;
                    this.repaint();
                }
                this.repaint();
                break;
            }
            case 778: {
                // A successful send adds 9 lives, capped at 19: 12 lives become 21, then 19. Every
                // outcome in this state resumes play in state 3 with playMusic(1).
                if (keyCode == 35 && this.sendSms(this.phoneNumber, this.infoText)) {
                    final Sprite player = this.player;
                    player.health += 9;
                    if (this.player.health > 19) {
                        this.player.health = 19;
                    }
                    this.gameState = 3;
                    this.playMusic(1);
                    ++this.ammo;
                    this.repaint();
                    this.delay(100);
                    this.repaint();
                }
                else {
                    this.gameState = 3;
                    this.playMusic(1);
                    ++this.ammo;
                    this.repaint();
                    this.delay(100);
                    this.repaint();
                }
                if (keyCode == 42) {
                    this.gameState = 3;
                    this.playMusic(1);
                    ++this.ammo;
                    this.repaint();
                    this.delay(100);
                    break;
                }
                break;
            }
        }
    }
    
    private void setSoftKeys() {
        switch (this.gameState) {
            case 1: {
                this.setSoftKeyLabels(null, null);
                break;
            }
            case 2: {
                if (this.mainMenuOpen) {
                    if (this.soundPanelOpen) {
                        this.setSoftKeyLabels("更改", "返回");
                        break;
                    }
                    this.setSoftKeyLabels("选择", "返回");
                    break;
                }
                else {
                    this.setSoftKeyLabels("菜单", "开始");
                    break;
                }
            }
            case 3: {
                if (this.menuOpen) {
                    if (this.soundPanelOpen) {
                        this.setSoftKeyLabels("更改", "返回");
                    }
                    else if (this.newGameDifficultyOpen || this.loadDifficultyOpen || this.levelSelectOpen) {
                        this.setSoftKeyLabels("选择", "返回");
                    }
                    else {
                        this.setSoftKeyLabels("选择", this.gameOverShown ? null : "返回");
                    }
                    break;
                }
                if (this.gameOverShown) {
                    this.setSoftKeyLabels(null, "菜单");
                    break;
                }
                this.setSoftKeyLabels(null, null);
                break;
            }
            case 4: {
                if (this.menuOpen) {
                    if (this.soundPanelOpen) {
                        this.setSoftKeyLabels("更改", "返回");
                    }
                    else {
                        this.setSoftKeyLabels("选择", "返回");
                    }
                    break;
                }
                // A resultRow above 10 switches the labels to the next-level pair, or to the
                // ending pair when finalLevel is set.
                if (this.resultRow > 10) {
                    if (this.finalLevel) {
                        this.setSoftKeyLabels("结语", "菜单");
                        break;
                    }
                    this.setSoftKeyLabels("下一关", "菜单");
                    break;
                }
                else {
                    this.setSoftKeyLabels("略过", "菜单");
                    break;
                }
            }
            case 6:
            case 7:
            case 8: {
                this.setSoftKeyLabels(null, "返回");
                break;
            }
        }
    }
    
    /**
     * Up and down toggle newGameDifficulty between 0 and 1. Confirming stores the value in settings[2]
     * and saves it before resuming state 3. -7 closes the panel without saving.
     */
    private void handleNewGameDifficultyKey(final int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5: {
                this.settings[2] = (byte)this.newGameDifficulty;
                this.saveRecord(0);
                this.gameState = 3;
                this.menuOpen = false;
                this.newGameDifficultyOpen = false;
                this.newGameChosen = true;
                break;
            }
            case KEY_SOFT_RIGHT: {
                this.newGameDifficultyOpen = false;
                break;
            }
            case KEY_DOWN:
            case KEY_NUM8:
            case KEY_UP:
            case KEY_NUM2: {
                if (this.newGameDifficulty == 0) {
                    this.newGameDifficulty = 1;
                    break;
                }
                this.newGameDifficulty = 0;
                break;
            }
        }
    }
    
    private void handleHelpKey(final int keyCode) {
        // number of text lines that fit on the screen
        final int visibleLines = (this.softKeyBarY - 20) / (this.font.getHeight() + 1);
        switch (keyCode) {
            case KEY_UP:
            case KEY_NUM2: {
                if (this.helpScroll > 0) {
                    --this.helpScroll;
                    this.repaint();
                    break;
                }
                break;
            }
            case KEY_DOWN:
            case KEY_NUM8: {
                // Scrolling stops once the last line is visible. With softKeyBarY 208 and font
                // height 15, visibleLines = 188 / 16 = 11, so 30 lines keep helpScroll within 0..19. With
                // fewer lines than visibleLines the bound is negative and down does nothing.
                if (this.helpScroll < this.helpLines.length - visibleLines) {
                    ++this.helpScroll;
                    this.repaint();
                    break;
                }
                break;
            }
            case KEY_FIRE:
            case KEY_SOFT_RIGHT: {
                this.gameState = this.returnState;
                break;
            }
        }
    }
    
    private void handleMenuKey(final int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5: {
                this.activateSelection();
                break;
            }
            case KEY_SOFT_RIGHT: {
                if (this.gameState == 2) {
                    this.mainMenuOpen = false;
                    break;
                }
                break;
            }
            case KEY_DOWN:
            case KEY_NUM8: {
                ++this.menuCursor;
                if (this.menuCursor == 8) {
                    this.menuCursor = 1;
                    break;
                }
                break;
            }
            case KEY_UP:
            case KEY_NUM2: {
                --this.menuCursor;
                if (this.menuCursor == 0) {
                    this.menuCursor = 7;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Pause menu. The cursor wraps over 0..7. -7 leaves the menu and resumes with currentTrack,
     * the same as choosing item 0.
     */
    private void handlePauseMenuKey(final int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5: {
                this.activateSelection();
                break;
            }
            case KEY_SOFT_RIGHT: {
                this.playMusic(this.currentTrack);
                this.menuOpen = false;
                break;
            }
            case KEY_DOWN:
            case KEY_NUM8: {
                ++this.menuCursor;
                if (this.menuCursor == 8) {
                    this.menuCursor = 0;
                    break;
                }
                break;
            }
            case KEY_UP:
            case KEY_NUM2: {
                --this.menuCursor;
                if (this.menuCursor == -1) {
                    this.menuCursor = 7;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Cursor values 0 to 7 each map to one action. Items 3, 4 and 6 store the current state in
     * returnState so that states 6, 8 and 7 can return to it. Item 7 exits only from state 2;
     * anywhere else it goes back to the title state.
     */
    private void activateSelection() {
        if (this.menuCursor == 0) {
            this.menuOpen = false;
            this.playMusic(this.currentTrack);
        }
        else if (this.menuCursor == 1) {
            this.openNewGameDifficulty();
        }
        else if (this.menuCursor == 2) {
            this.loadDifficulty = 0;
            this.loadDifficultyOpen = true;
        }
        else if (this.menuCursor == 3) {
            this.helpScroll = 0;
            this.returnState = this.gameState;
            this.gameState = 6;
        }
        else if (this.menuCursor == 4) {
            this.returnState = this.gameState;
            this.gameState = 8;
        }
        else if (this.menuCursor == 5) {
            this.soundCursor = 0;
            this.soundPanelOpen = true;
        }
        else if (this.menuCursor == 6) {
            this.returnState = this.gameState;
            this.gameState = 7;
        }
        else if (this.menuCursor == 7) {
            if (this.gameState == 2) {
                this.stopMusic();
                this.dragon.destroyApp(false);
                this.dragon.notifyDestroyed();
            }
            else {
                this.returnToMenu();
            }
        }
    }
    
    private void openNewGameDifficulty() {
        this.newGameDifficulty = 0;
        this.newGameDifficultyOpen = true;
    }
    
    /**
     * Uses the same toggle as handleNewGameDifficultyKey and also writes settings[2]. Confirming then opens
     * the panel with levelCursor at 0.
     */
    private void handleLoadDifficultyKey(final int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5: {
                this.settings[2] = (byte)this.loadDifficulty;
                this.saveRecord(0);
                this.loadDifficultyOpen = false;
                this.levelSelectOpen = true;
                this.levelCursor = 0;
                break;
            }
            case KEY_SOFT_RIGHT: {
                this.loadDifficultyOpen = false;
                break;
            }
            case KEY_DOWN:
            case KEY_NUM8:
            case KEY_UP:
            case KEY_NUM2: {
                if (this.loadDifficulty == 0) {
                    this.loadDifficulty = 1;
                    break;
                }
                this.loadDifficulty = 0;
                break;
            }
        }
    }
    
    /**
     * The bound b comes from settings[0] when settings[2] is 0, otherwise from settings[3].
     * levelCursor wraps over 0..b: with b = 3, down from 3 gives 0 and up from 0 gives 3.
     * Confirming at 0 only closes the panel; above 0 it starts play in state 3.
     */
    private void handleLevelSelectKey(final int keyCode) {
        byte lastLevel;
        if (this.settings[2] == 0) {
            lastLevel = this.settings[0];
        }
        else {
            lastLevel = this.settings[3];
        }
        switch (keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5: {
                if (this.levelCursor > 0) {
                    this.gameState = 3;
                    this.levelChosen = true;
                    this.menuOpen = false;
                }
                this.levelSelectOpen = false;
                break;
            }
            case KEY_SOFT_RIGHT: {
                this.levelSelectOpen = false;
                break;
            }
            case KEY_DOWN:
            case KEY_NUM8: {
                ++this.levelCursor;
                if (this.levelCursor == lastLevel + 1) {
                    this.levelCursor = 0;
                    break;
                }
                break;
            }
            case KEY_UP:
            case KEY_NUM2: {
                --this.levelCursor;
                if (this.levelCursor == -1) {
                    this.levelCursor = lastLevel;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * soundCursor toggles between 0 and 1. Option 0 and -7 close the panel and save. Option 1
     * flips settings[1] without saving, so the change is stored only when the panel closes.
     */
    private void handleSoundKey(final int keyCode) {
        switch (keyCode) {
            case KEY_DOWN:
            case KEY_NUM8:
            case KEY_UP:
            case KEY_NUM2: {
                if (this.soundCursor == 1) {
                    this.soundCursor = 0;
                }
                else {
                    this.soundCursor = 1;
                }
                break;
            }
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5: {
                switch (this.soundCursor) {
                    case 0: {
                        this.soundPanelOpen = false;
                        this.saveRecord(0);
                        break;
                    }
                    case 1: {
                        this.settings[1] = (byte)(1 - this.settings[1]);
                        if (this.gameState == 2) {
                            if (this.settings[1] == 1) {
                                this.playMusic(0);
                                break;
                            }
                            this.stopMusic();
                            break;
                        }
                        else {
                            // During play the toggle only sets currentTrack: requestedTrack when on,
                            // -1 when off. It takes effect when the pause menu resumes through
                            // playMusic(currentTrack).
                            if (this.settings[1] == 1) {
                                this.currentTrack = this.requestedTrack;
                                break;
                            }
                            this.currentTrack = -1;
                            break;
                        }
                    }
                }
                break;
            }
            case KEY_SOFT_RIGHT: {
                this.soundPanelOpen = false;
                this.saveRecord(0);
                break;
            }
        }
    }
    
    private void returnToMenu() {
        this.gameState = 2;
        this.returningToTitle = true;
    }
    
    protected void keyRepeated(final int keyCode) {
    }
    
    /**
     * Clears the flags that keyPressed set for the same codes. Releasing 5 or -5 also clears
     * playerMoving and chargeSegments and sets chargeReleased.
     */
    protected void keyReleased(final int keyCode) {
        switch (keyCode) {
            case KEY_DOWN:
            case KEY_NUM8: {
                this.DOWN = false;
                break;
            }
            case KEY_UP:
            case KEY_NUM2: {
                this.UP = false;
                break;
            }
            case KEY_LEFT:
            case KEY_NUM4: {
                this.LEFT = false;
                break;
            }
            case KEY_RIGHT:
            case KEY_NUM6: {
                this.RIGHT = false;
                break;
            }
            case KEY_FIRE:
            case KEY_NUM5: {
                this.chargeKeyHeld = false;
                this.playerMoving = false;
                this.chargeReleased = true;
                this.chargeSegments = 0;
                break;
            }
            case KEY_NUM1: {
                this.selectKeyHeld = false;
                break;
            }
            case KEY_NUM3: {
                this.useKeyHeld = false;
                break;
            }
        }
        this.lastKeyCode = 16;
    }
    
    /**
     * Draws with the top-left anchor. A null image is skipped.
     */
    public static void drawImageAt(final Graphics graphics, final Image image, final int x, final int y) {
        if (image != null) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * transform is 90, 180, 270 or one of the two mirror codes. Any other value draws the image
     * unchanged. Unlike drawImageAt, a null image throws here. Both full-size buffers are
     * allocated on every call, even when no case matches.
     */
    public static void drawRotatedImage(Graphics graphics, Image image, final int x, final int y, final int transform) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] line = new int[width];
        final int[] pixels = new int[width * height];
        final int[] turned = new int[width * height];
        switch (transform) {
            case 90: {
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        line[j] = pixels[i * width + j];
                    }
                    for (int k = 0; k < width; ++k) {
                        turned[k * height + i] = line[width - k - 1];
                    }
                }
                image = Image.createRGBImage(turned, height, width, true);
                break;
            }
            case 180: {
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int l = 0; l < width * height; ++l) {
                    turned[width * height - l - 1] = pixels[l];
                }
                image = Image.createRGBImage(turned, width, height, true);
                break;
            }
            case 270: {
                // Source row i, column k lands at row k, column height-1-i. The top-left pixel
                // ends up at the top-right of the result, so the turn is clockwise.
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        line[j] = pixels[i * width + j];
                    }
                    for (int k = 0; k < width; ++k) {
                        turned[k * height + (height - i - 1)] = line[k];
                    }
                }
                image = Image.createRGBImage(turned, height, width, true);
                break;
            }
            case 8192: {
                // horizontal mirror; opaque white pixels become transparent
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < pixels.length; ++i) {
                    if (pixels[i] == -1) {
                        pixels[i] = 0;
                    }
                }
                // The mirror writes back into pixels. Copying each row into line first keeps
                // pixels from being overwritten before they are read.
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        line[j] = pixels[i * width + j];
                    }
                    for (int k = 0; k < width; ++k) {
                        pixels[i * width + k] = line[width - k - 1];
                    }
                }
                image = Image.createRGBImage(pixels, width, height, true);
                break;
            }
            case 16384: {
                // vertical mirror
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        line[j] = pixels[i * width + j];
                    }
                    for (int k = 0; k < width; ++k) {
                        turned[(height - i - 1) * width + k] = line[k];
                    }
                }
                image = Image.createRGBImage(turned, width, height, true);
                break;
            }
        }
        // x and y are the top-left corner of the drawn image.
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public boolean sendSms(final String s, final String s2) {
        MessageConnection open = null;
        try {
            final String string = "sms://" + s;
            open = (MessageConnection)Connector.open(string);
            final TextMessage textMessage = (TextMessage)open.newMessage("text");
            textMessage.setAddress(string);
            textMessage.setPayloadText(s2);
            open.send(textMessage);
            return true;
        }
        catch (Throwable t) {
            return false;
        }
        finally {
            if (open != null) {
                try {
                    open.close();
                }
                catch (Exception ex) {
                    return false;
                }
            }
        }
    }

}
