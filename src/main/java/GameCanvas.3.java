import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The game runs as a Runnable. Each pass of run() updates one tick for the current gameState,
 * repaints and sleeps.
 */
public class GameCanvas extends Canvas implements Runnable
{
	static final byte FIRE_KEY = -5;
	public String infoText;
	public final int eventTimes[][];		// per stage: frames at which the next wave spawns
	public final int pathLengths[];
	public final int scrollRestart[];
	public final int scrollRestartIndex[];
	public final int scoreTargets[];
	public final int bossTimes[];
	public final int startDepths[];
	public String leftFooter;
	public String playerTitle;
	public boolean paused;
	public boolean gameOver2;
	public boolean helpVisible;
	public boolean isPaused;
	public int gameState;
	public String[] menuItems2;
	public String[] creditLines;
	public int frameTick;
	public int bonusTimer2;
	public int[] collectedItems;
	public int energy;
	public boolean inputPending;
	public int ammo;
	public int bombCount;
	public boolean autoCycle;
	public boolean UP;
	public boolean fireLocked;
	public boolean LEFT;
	public boolean bombHeld;
	public boolean RIGHT;
	public boolean DOWN;
	public int bombCount2;
	public boolean bossActive;
	public int bossHealth;
	public int bossPhase;
	public boolean dashing;
	public int animTick;
	public boolean blinking2;
	public boolean bossEffect;
	public int stage;
	public int distance;
	public int comboCount;
	public boolean isMuted;
	public boolean dialogActive;
	public boolean dying;
	public int blinkTimer2;
	public int pauseTimer;
	public int cursor;
	public int menuCursor2;
	public boolean gameOver;
	public boolean introShown;
	public int chargeSegments;
	public boolean cheatUsed;
	public boolean hitFlash;
	public boolean bossIntro;
	public int attackLevel;
	public int[] levelProgress;
	public int enemyCount;
	public int levelIndex;
	public int swapIndex;
	public int experience;
	public int frame;
	public int pairedIndex;
	public int useCooldown;
	public int dialogKind;
	public boolean dialogDone;
	public boolean itemEffectActive;
	public boolean bossEnded;
	public Sprite player;
	public Sprite[] items;
	public int itemCount;
	public boolean autoFire;
	public int attackStep;
	public int spawnCount;
	public int killCount;
	public int accuracy;
	public int hitBonus;
	public int levelBonus;
	public int prevScore;
	public boolean bossAlive;
	public boolean canAttack;
	public int baseX;
	public int baseY;
	public boolean hasFire;
	public boolean introDone;
	public int blinkTimer;
	public boolean finalLevel;
	public boolean bobbing;
	public byte[] saveData;
	public int cursorRow;
	/**
	 * Static, so all instances share the same seven players.
	 */
	public static Player[] music = new Player[7];
	public int currentPlayer;
	public int currentSong;
	InputStream resourceStream;
	protected final Font font;
	private Dragon dragon;
	int loadCounter;
	protected int menuRow;
	protected int menuColumn;
	protected int menuScroll;
	public int[] scores;
	protected static final String[] menuItems =
	{ "菜单", "关卡 1", "关卡 2", "关卡 3" };
	protected static final String[] soundOffItems =
	{ "菜单", "声音 关" };
	private int animFrame;
	private int frameIndex;
	Image backImage;
	int tick;
	int scrollY;

	public void run()
	{
		String cfg_g1 = "控制你的龙 (上, 下, 左, 右) 进行移动，当攻击的时候.有3种攻击模式 ： ";
		String cfg_g2 = "&1基础攻击 - 您的龙回自动射击 .通过吃道具从而增强您的攻击，一共有9级，并且有3种不同的道具类型. 按住数字键5就会开始聚气，当气聚满后，松开数字键，就会发动. 除此之外，方向键和数字键2、4、6、8 会控制龙的移动，数字键3-发动道具技能，数字键1-选择道具技能";
		String cfg_g = cfg_g1 + cfg_g2;
		gameState = 0;
		menuItems2 = wrapText(font, cfg_g, 164);
		loadImages();
		loadSounds();
		loadProgress(1);
		itemCount = 1;
		nextStage();
		while (true)
		{
			// Only state 3, and state 2 once introShown is false, fall through to the gameplay
			// update below. Every other state repaints or sleeps and skips it.
			switch (gameState)
			{
				case 1:
					gameState = 2;
					setDialogState(0);
					repaint();
					delay(50);
					continue;
				case 2:
					if (helpVisible)
					{
						resetLevel();
						nextStage();
						setDialogState(0);
						cursor = 1;
						gameOver = false;
						frame = 2;
						introDone = false;
						isMuted = false;
						helpVisible = false;
					}
					player.y = 300;
					if (introShown)
					{
						repaint();
						delay(80);
						continue;
					}
					break;
				case 3:
					break;
				case 4:
					if (frame == 0)
					{
						// stage cleared: add the bonus points to the score
						accuracy = killCount * 100 / spawnCount;
						// Example for stage 2: accuracy 75 gives 15000, and player level 3 adds (3
						// + 1) * 200 * 2 = 1600.
						hitBonus = accuracy * 100 * stage;
						levelBonus = (player.level + 1) * 200 * stage;
						
						prevScore = player.score;
						player.score = prevScore + hitBonus + levelBonus;

						currentPlayer = -1;
						setDialogState(5);
						// Keeps the score within seven digits.
						if (player.score > 9999999)
						{
							player.score = 9999999;
						}  
						// Starts the row counter near its limit, so the first cursorRow step comes
						// on the next pass instead of eight passes later.
						ammo = 7;
						if (stage != 3)
						{
							nextStage();
							if (saveData[2] == 0)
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
							creditLines = wrapText(font, "准备好面对这些具有不同能力的敌人了吗, 并且...在龙火2里面,敌人是很狡猾的.", 103);
							stage++;
							finalLevel = true;
							insertScore();
							saveRecord(1);
						}
					}
					if (gameOver)
					{
						repaint();
						delay(100);
						continue;
					}
					// The first energy -6 jumps straight to row 11. A second one, once past row
					// 10, leaves the screen.
					if (energy == -6 && cursorRow > 10)
					{
						if (finalLevel)
						{
							energy = 100;
							gameState = 3;
							isMuted = true;
							dialogKind = 2;
							setDialogState(4);
						}
						else
						{
							gameState = 777;
							repaint();
						}
					}
					else if (energy == -6)
					{
						cursorRow = 11;
						energy = 100;
					}
					// cursorRow steps once every eight passes, or after three once input is
					// pending.
					if ((inputPending && ammo > 2) || ammo > 7)
					{
						cursorRow++;
						inputPending = false;
						ammo = 0;
					}
					ammo++;
					frame++;
					repaint();
					delay(100);
					continue;
				case 6:
				case 7:
				case 8:
					repaint();
					delay(100);
					continue;
				case 9:
					delay(150);
					continue;
				default:
					delay(100);
					repaint();
					continue;
			}
			if (!gameOver)
			{
				if (paused)
				{
					resetLevel();		

					// saveData[2] chooses between two sets of three progress records, starting at
					// 1 or at 4.
					if (saveData[2] == 0)
					{
						loadProgress(menuCursor2 + 1);
					}
					else
					{
						loadProgress(menuCursor2 + 4);
					}
					stage = menuCursor2 - 1;
					nextStage();
					player.y = 124;
					dialogDone = true;
					paused = false;
					setDialogState(1);
				}
				if (gameOver2)
				{
					wrapStoryText();
					resetLevel();
					nextStage();
					gameOver = false;
					player.y = 124;
					isMuted = true;
					dialogKind = 0;
					gameOver2 = false;
					setDialogState(3);
				}
				if (isPaused)
				{
					isPaused = false;
					if (hitFlash && !player.dead)
					{
						bossIntro = true;
						attackLevel = 0;
						blinkTimer = 0;
					}
					hitFlash = false;
				}
				if ((stage == 1) && (frame == 0) && (gameState != 2))
				{
					if (creditLines != null && !dialogDone)
					{
						isMuted = true;
						dialogKind = 0;
					}
					// Moves frame off 0 so this stage-start step runs once.
					frame++;
					dialogDone = false;
				}
				if (((stage == 1) && (frame == 1629)) || ((stage == 2) && (frame == 1630)) || ((stage == 3) && (frame == 1915)))
				{
					animFrame = 0;
					isMuted = true;
					dialogKind = 1;
					blinkTimer2 = 0;
					frame++;
				}
				if (!isMuted)
				{
					// Every 48 distance units the tile buffers are rebuilt. At distance 96 in
					// stage 1 the argument is 1 + 15 + 6 = 22.
					if ((distance % 48 == 0) && (distance != 0))
					{
						bonusTimer2 = 0;
						buildTileBuffers(stage + 15 + (distance / 48 * 3));
					}
					// boss encounter: game over if the player is gone, otherwise show the stage's dialogue
					if (((stage == 1) && (frame == 1530)) || ((stage == 2) && (frame == 1485)) || ((stage == 3) && (frame == 1776)))
					{
						if (!player.alive)
						{
							gameOver = true;
							cursor = 1;
						}
						else
						{
							switch (stage)
							{
								case 1:
									creditLines = wrapText(font, "马林小心。 虽然当我们杀死他的时候，第一扇空间门将会被打开，但是我们一定要躲避他的攻击。我们如何能沙死他?虽然他的身体强壮, 但是攻击他的胸也会让他感到痛苦。" +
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
									creditLines = wrapText(font, "哇。。。  真是艘巨大的船! 如此一艘极大的船能如此自由的移动意谓在它里面有巨大的力量。 你是为何反对我们?" +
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
									creditLines = wrapText(font, "看, 他们已经建造了一个警备森严的城堡。" +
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
							dialogActive = true;
							hitFlash = false;
							blinkTimer = 0;
							setDialogState(2);
						}
					}
					if (dialogActive)
					{
						bossActive = false;
						chargeSegments = 0;
						stepToward(64, 155);
					}
					else if (dying)
					{
						bossActive = true;
						chargeSegments = 0;
						player.y -= 10;
					}
					else
					{
						handleMovement();
						updatePlayerShots();
					}
					advanceShots();
					animateMonsters();
					if (!autoFire)
					{
						// Stops at the first entry whose time is not the current frame, so several
						// entries with the same frame spawn that many waves in one tick. Entries
						// must be in rising order, or later waves are never reached.
						while (eventTimes[stage - 1][enemyCount] == frame)
						{
							spawnCount++;
							spawnWave();
							enemyCount++;
						}
					}
					updateEffects();
					updateEffects2();
					if (bossIntro)
					{
						hitTestAttacks();
					}
					if (dashing)
					{
						damageNearby();
						bossPhase++;
						// The dash lasts 51 frames and hands over to the fire phase at the
						// player's current position. The fire phase then lasts 25 frames.
						if (bossPhase > 50)
						{
							baseX = player.x;
							baseY = player.y;
							dashing = false;
							hasFire = true;
							bossPhase = 0;
							bombCount = -4;
						}
					}
					if (hasFire)
					{
						damageAhead();
						bossPhase++;
						if (bossPhase > 24)
						{
							hasFire = false;
							bossPhase = 0;
						}
					}
					if (blinking2)
					{
						damageAround();
					}
					linkShotsToMonsters();

					bobbing = false;
					updateScroll();
					checkCollisions();
					stepDyingMonsters();
					collectPickups();
					frame++;
					if (bossActive)
					{
						frameTick++;
					}
					bombCount++;
					pairedIndex++;
					useCooldown++;
				}
				else if (dialogKind == 1)
				{
					blinkTimer2++;
					// animFrame steps every 4 passes, or only after more than 30 passes while
					// energy is 16.
					if (((energy != 16) || (blinkTimer2 > 30)) && (blinkTimer2 > 3))
					{
						animFrame++;
						blinkTimer2 = 0;
					}
					if (((stage == 1) && (animFrame >= 30)) || ((stage == 2) && (animFrame >= 21)) || ((stage == 3) && (animFrame >= 12)) || (energy == -6) || (energy == 42))
					{
						creditLines = null;
						dialogActive = false;
						isMuted = false;
					}
				}
				else if (dialogKind == 0)
				{
					pauseTimer++;
					player.y = 124;
					if ((pauseTimer > 828) || (energy == -6) || (energy == 42))
					{
						isMuted = false;
						creditLines = null;
						setDialogState(1);
					}
				}
				else if (dialogKind == 2)
				{
					pauseTimer++;
					if (pauseTimer > 240 || energy == -6 || energy == 42)
					{
						isMuted = false;
						introDone = false;
						gameState = 2;
						creditLines = null;
						resetLevel();
						nextStage();
						cursor = 1;
						gameOver = false;
						frame = 2;
						setDialogState(0);
					}
				}
				if (bossEnded)
				{
					if ((energy == -7))
					{
						cursor = 1;
						gameOver = true;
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
	public void delay(int m)
	{
		try
		{
			// An interrupt only shortens the pause. The loop carries on.
			Thread.sleep(m);
		}
		catch (InterruptedException i)
		{
		}
	}

	/** Sets the two footer texts */
	public void setPlayerInfo(String name, String points)
	{
		leftFooter = name;
		playerTitle = points;
	}

	/** Advances the level progress once per frame and loops the boss sections */
	private void updateScroll()
	{
		if (bossAlive)
		{
			if (stage == 1 && bossEffect)
			{
				updateBossEffect();
				attackStep++;
				if (attackStep > 40)
				{
					bossEffect = false;
					attackStep = 0;
				}
			}
			// frame and enemyCount are rewound together so that the wave index matches the rewound
			// frame. Resetting only frame would leave enemyCount past the events the loop expects.
			if (frame > pathLengths[stage - 1])
			{
				frame = scrollRestart[stage - 1];
				enemyCount = scrollRestartIndex[stage - 1];
			}
		}
		else
		{
			if (canAttack)
			{
				// Same paired rewind of frame and enemyCount, using the second set of per-stage
				// tables.
				if (frame > scoreTargets[stage - 1])
				{
					frame = bossTimes[stage - 1];
					enemyCount = startDepths[stage - 1];
				}
			}
			else if (!autoFire)
			{
				distance++;
				bonusTimer2++;
				bobbing = true;
			}
			else
			{
				comboCount++;
				if (comboCount > 150)
				{
					dying = true;
				}
				if (comboCount > 175)
				{
					dying = false;
					// frame starts at -1 because state 4 increments it each pass, so the
					// stage-cleared bonus at frame 0 runs exactly once, on the second pass.
					frame = -1;
					cursorRow = 0;
					gameState = 4;
				}
			}
		}
	}

	/** Process keyboard input while the game is being played */
	private void handleMovement()
	{
		if (player.alive && !player.dead)
		{
			bossActive = false;
			if (autoCycle)
			{
				// The bombCount2 check comes first so the modulo never divides by zero. The slot
				// advances only after more than 4 frames, and only onto a non-empty slot.
				if (bombCount2 == 0 || pairedIndex <= 4 || collectedItems[(experience + 1) % bombCount2] == 0)
				{
					
				}
				else
				{
					experience = (experience + 1) % bombCount2;
					pairedIndex = 0;
				}
			}
			if (fireLocked)
			{
				useItem();
			}
			if (UP)
			{
				bossActive = true;
				// The bound is checked before the 6-pixel step, so a position may overshoot by up
				// to 5. For example, y 131 becomes 137.
				if (player.y > 28)
				{
					player.y -= 6;
				}
			}
			if (DOWN)
			{
				bossActive = true;
				if (player.y < 132)
				{
					player.y += 6;
				}
			}
			if (RIGHT)
			{
				bossActive = true;
				if (player.x < 120)
				{
					player.x += 6;
				}
			}
			if (LEFT)
			{
				bossActive = true;
				if (player.x > 8)
				{
					player.x -= 6;
				}
			}
			if (bombHeld)
			{
				// No charge builds while any item attack is running.
				if (bossIntro || dashing || hasFire || blinking2)
				{
					chargeSegments = 0;
				}
				else if (!cheatUsed)
				{
					chargeSegments = 0;
					cheatUsed = true;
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
						hitFlash = true;
					}
				}
			}
		}
	}

	/** Uses the currently selected item and removes it from the list */
	private void useItem()
	{
		// Items can be used only with a non-empty list and more than 4 frames since the last use.
		if (bombCount2 != 0 && useCooldown > 4)
		{
			if (collectedItems[experience] == 3)
			{
				if (bossIntro || dashing || hasFire || blinking2)
				{
					return;
				}
				bossPhase = 0;
				dashing = true;
			}
			else if (collectedItems[experience] == 4)
			{
				if (bossIntro || dashing || hasFire || blinking2)
				{
					return;
				}
				animTick = 0;
				blinking2 = true;
			}
			else if (collectedItems[experience] == 5)
			{
				// Item 5 cannot be reused until itemEffectActive is cleared.
				if (itemEffectActive)
				{
					return;
				}
				itemEffectActive = true;
				bossHealth = 0;
			}
			if (bombCount2 == experience + 1)
			{
				collectedItems[experience] = 0;
				bombCount2--;
			}
			else
			{
				// shift the remaining items down over the used one
				swapIndex = experience;
				while (swapIndex < bombCount2 - 1)
				{
					collectedItems[swapIndex] = collectedItems[swapIndex + 1];
					swapIndex++;
				}
				collectedItems[swapIndex] = 0;
				bombCount2--;
			}
			// Keeps the selection inside the shortened list. Using the last of 3 items at index 2
			// leaves 2 items and moves the selection to index 1.
			if ((experience == bombCount2) && (experience != 0))
			{
				experience--;
			}
			useCooldown = 0;				
		}
	}
}
