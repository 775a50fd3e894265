import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// This file is one section of the game canvas class. It covers sprite steering, enemy
// behaviour, timed effects, and loading of sounds and saved progress. It relies on these
// members, which are declared in other sections:
//   String[] wrapText(Font font, String text, int width)
//   public int distance(int delta1, int delta2)
//   private void turnShot(int dx, int dy, int index)
//   private void spawnPattern(int pattern, short speed)
//   private int readInt(byte[] data, int offset)
//   private void writeInt(byte[] data, int offset, int value)
public class GameCanvas extends Canvas implements Runnable {
	public String[] creditLines;
	public int[] collectedItems;
	public int bombCount2;
	public int stage;
	public boolean isMuted;
	public int[] slotIndexes;
	public int effectIndex;
	public int actorIndex;
	public int experience;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] bullets2;
	public Sprite[] bullets;
	public Sprite[] items;
	public boolean autoFire;
	public int bonusCount;
	public int dirX;
	public int dirY;
	public boolean bossAlive;
	public boolean canAttack;
	public boolean bobbing;
	public byte[] saveData;
	public short frameId;
	public short holdTicks;
	public short accelX;
	public short accelY;
	public short lastFrame;
	/**
	 * Index matches the sound file number. The array is static, so it is shared by every canvas.
	 */
	public static Player[] music = new Player[7];
	public int currentPlayer;
	protected final Font font;
	int phase;
	protected RecordStore recordStore;
	protected int recordSlot;
	protected int recordOffset;
	public int[] levelProgress;
	protected static final String[] menuItems = { "\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3" };
	Image levelImage;

	/**
	 * Picks one of eight directions toward (dx, dy) and turns the shot at most one step toward it.
	 * Direction 0 is straight down (+y), and the index rises toward -x: 2 is left, 4 is up and 6
	 * is right.
	 */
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
		// The slopes 2/5 and 5/2 split each quarter into down, diagonal and sideways, close to
		// 22.5 and 67.5 degrees. For dx -10 and dy 3, the tests are 6 < 50 and 15 < 20, so the
		// result is 6 (right), which the mirroring below turns into 2 (left).
		if (2 * dy >= 5 * dx) {
			this.bullets[index].direction = 0;
		} else if (5 * dy >= 2 * dx) {
			this.bullets[index].direction = 7;
		} else {
			this.bullets[index].direction = 6;
		}
		this.bullets[index].velX *= this.dirX;
		this.bullets[index].velY *= this.dirY;
		// Mirroring on x maps 0, 7 and 6 to 0, 1 and 2. Mirroring on y then maps d to (12 - d) %
		// 8, so 0 becomes 4 and 1 becomes 3.
		if (this.dirX == -1) {
			this.bullets[index].direction = (8 - this.bullets[index].direction) % 8;
		}
		if (this.dirY == -1) {
			this.bullets[index].direction = (8 - this.bullets[index].direction + 4) % 8;
		}
		// Turn one step at a time towards the wanted direction
		if (this.bullets[index].currentDir != this.bullets[index].direction) {
			if (this.bullets[index].currentDir < 4) {
				if (((this.bullets[index].currentDir + 4) % 8 > this.bullets[index].direction)
						&& (this.bullets[index].currentDir < this.bullets[index].direction)) {
					this.bullets[index].direction = (this.bullets[index].currentDir + 1) % 8;
					this.bullets[index].currentDir = this.bullets[index].direction;
				} else {
					this.bullets[index].direction = (this.bullets[index].currentDir + 7) % 8;
					this.bullets[index].currentDir = this.bullets[index].direction;
				}
			} else if (((this.bullets[index].currentDir + 4) % 8 <= this.bullets[index].direction)
					&& (this.bullets[index].currentDir >= this.bullets[index].direction)) {
				this.bullets[index].direction = (this.bullets[index].currentDir + 7) % 8;
				this.bullets[index].currentDir = this.bullets[index].direction;
			} else {
				this.bullets[index].direction = (this.bullets[index].currentDir + 1) % 8;
				this.bullets[index].currentDir = this.bullets[index].direction;
			}
		}
		// Straight speeds are 3, and diagonal speeds are 2 on each axis, which is close to 3 in
		// length.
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
	 * Gives the shot at slotIndexes[bonusCount] one of ten downward speeds. Angles 0 and 5 are the
	 * outer pair, (-6, 6) and (6, 6), and the pairs 1/9, 2/8, 3/7 and 4/6 share a velocity. An
	 * angle outside 0 to 9 leaves the speed unchanged.
	 */
	private void setVelocityByAngle(int angle) {
		switch (angle) {
		case 0:
			this.bullets[this.slotIndexes[this.bonusCount]].velX = -6;
			this.bullets[this.slotIndexes[this.bonusCount]].velY = 6;
			break;
		case 1:
		case 9:
			this.bullets[this.slotIndexes[this.bonusCount]].velX = -3;
			this.bullets[this.slotIndexes[this.bonusCount]].velY = 8;
			break;
		case 2:
		case 8:
			this.bullets[this.slotIndexes[this.bonusCount]].velX = -1;
			this.bullets[this.slotIndexes[this.bonusCount]].velY = 9;
			break;
		case 3:
		case 7:
			this.bullets[this.slotIndexes[this.bonusCount]].velX = 1;
			this.bullets[this.slotIndexes[this.bonusCount]].velY = 9;
			break;
		case 4:
		case 6:
			this.bullets[this.slotIndexes[this.bonusCount]].velX = 3;
			this.bullets[this.slotIndexes[this.bonusCount]].velY = 8;
			break;
		case 5:
			this.bullets[this.slotIndexes[this.bonusCount]].velX = 6;
			this.bullets[this.slotIndexes[this.bonusCount]].velY = 6;
		}
	}

	/**
	 * This steps the first 40 entries of bullets each frame. effectIndex is a field and is still
	 * the loop counter while turnShot and rotateShot run.
	 */
	private void updateEffects() {
		for (this.effectIndex = 0; this.effectIndex < 40; this.effectIndex++) {
			if (this.bullets[this.effectIndex].alive) {
				// With bobbing on, a shot that has hit drifts down 1 pixel per frame.
				if ((this.bullets[this.effectIndex].hit) && (this.bobbing)) {
					this.bullets[this.effectIndex].y++;
				}
				if (this.bullets[this.effectIndex].type == 4) {
					// A shot that has hit something no longer steers or moves
					if (this.bullets[this.effectIndex].hit) {
						// continue also skips the off-screen test below, so a hit shot of type 4,
						// 5 or 7 is never cleared by this method.
						continue;
					} else {
						// Collisions are checked only against the first 25 entries of bullets2,
						// and only while the player is alive. The loop does not stop at a hit, so
						// one shot can clear several entries. Type 4 adds a 2-pixel margin on each
						// axis.
						for (int i = 0; i < 25; i++)
							if ((this.bullets2[i].alive) && (this.player.alive)) {
								if (distance(this.bullets[this.effectIndex].x, this.bullets2[i].x) <= this.bullets[this.effectIndex].halfW
										+ this.bullets2[i].halfW + 2) {
									if (distance(this.bullets[this.effectIndex].y, this.bullets2[i].y) <= this.bullets[this.effectIndex].halfH
											+ this.bullets2[i].halfH + 2) {
										this.bullets[this.effectIndex].hit = true;
										this.bullets2[i].alive = false;
									}
								}
							}
						this.bullets[this.effectIndex].step++;
						// step is raised before the test, so the first turn comes on the fifth
						// frame. Type 4 turns at steps 5, 10 and so on up to 55, eleven times in
						// all.
						if ((this.bullets[this.effectIndex].step % 5 == 0) && (this.bullets[this.effectIndex].step < 60)
								&& (this.player.alive)) {
							turnShot(this.player.x - this.bullets[this.effectIndex].x,
									this.player.y - this.bullets[this.effectIndex].y, this.effectIndex);
						}
					}
				} else if (this.bullets[this.effectIndex].type == 5) {
					if (this.bullets[this.effectIndex].hit) {
						continue;
					} else {
						for (int i = 0; i < 25; i++)
							if ((this.bullets2[i].alive) && (this.player.alive)) {
								if (distance(this.bullets[this.effectIndex].x, this.bullets2[i].x) <= this.bullets[this.effectIndex].halfW
										+ this.bullets2[i].halfW) {
									if (distance(this.bullets[this.effectIndex].y, this.bullets2[i].y) <= this.bullets[this.effectIndex].halfH
											+ this.bullets2[i].halfH) {
										this.bullets[this.effectIndex].hit = true;
										this.bullets2[i].alive = false;
									}
								}
							}
						this.bullets[this.effectIndex].step++;
						// Type 5 turns only at steps 5 and 10 and then flies straight.
						if ((this.bullets[this.effectIndex].step % 5 == 0) && (this.bullets[this.effectIndex].step < 12)
								&& (this.player.alive)) {
							rotateShot(this.player.x - this.bullets[this.effectIndex].x,
									this.player.y - this.bullets[this.effectIndex].y, this.effectIndex);
						}
					}
				} else if (this.bullets[this.effectIndex].type == 6) {
					// Type 6 is a timed eight-frame animation that ignores hits. Its hit box grows
					// to 14 and shrinks again, while frames 0, 1 and 7 keep whatever halfW and
					// halfH it already had. At step 46 it is cleared.
					if (this.bullets[this.effectIndex].step < 15) {
						this.bullets[this.effectIndex].frame = 0;
					} else if (this.bullets[this.effectIndex].step < 22) {
						this.bullets[this.effectIndex].frame = 1;
					} else if (this.bullets[this.effectIndex].step < 25) {
						this.bullets[this.effectIndex].halfW = 7;
						this.bullets[this.effectIndex].halfH = 7;
						this.bullets[this.effectIndex].frame = 2;
					} else if (this.bullets[this.effectIndex].step < 28) {
						this.bullets[this.effectIndex].halfW = 9;
						this.bullets[this.effectIndex].halfH = 9;
						this.bullets[this.effectIndex].frame = 3;
					} else if (this.bullets[this.effectIndex].step < 35) {
						this.bullets[this.effectIndex].halfW = 14;
						this.bullets[this.effectIndex].halfH = 14;
						this.bullets[this.effectIndex].frame = 4;
					} else if (this.bullets[this.effectIndex].step < 40) {
						this.bullets[this.effectIndex].halfW = 12;
						this.bullets[this.effectIndex].halfH = 12;
						this.bullets[this.effectIndex].frame = 5;
					} else if (this.bullets[this.effectIndex].step < 43) {
						this.bullets[this.effectIndex].halfW = 9;
						this.bullets[this.effectIndex].halfH = 9;
						this.bullets[this.effectIndex].frame = 6;
					} else if (this.bullets[this.effectIndex].step < 46) {
						this.bullets[this.effectIndex].frame = 7;
					} else {
						this.bullets[this.effectIndex].alive = false;
					}
					this.bullets[this.effectIndex].step++;
				} else if (this.bullets[this.effectIndex].type == 7) {
					if (this.bullets[this.effectIndex].hit) {
						continue;
					} else {
						for (int i = 0; i < 25; i++)
							if ((this.bullets2[i].alive) && (this.player.alive)) {
								if (distance(this.bullets[this.effectIndex].x, this.bullets2[i].x) <= this.bullets[this.effectIndex].halfW
										+ this.bullets2[i].halfW) {
									if (distance(this.bullets[this.effectIndex].y, this.bullets2[i].y) <= this.bullets[this.effectIndex].halfH
											+ this.bullets2[i].halfH) {
										this.bullets[this.effectIndex].hit = true;
										this.bullets2[i].alive = false;
									}
								}
							}
						this.bullets[this.effectIndex].step++;
						if ((this.bullets[this.effectIndex].step % 5 == 0) && (this.bullets[this.effectIndex].step < 60)
								&& (this.player.alive)) {
							rotateShot(this.player.x - this.bullets[this.effectIndex].x,
									this.player.y - this.bullets[this.effectIndex].y, this.effectIndex);
						}
					}
				}
				// The field is 128 by 160. The test uses the position before the move, so a shot
				// can spend one frame outside. The move is speed times velocity: speed 2 with velX
				// -3 moves x by -6.
				if ((this.bullets[this.effectIndex].y > 160) || (this.bullets[this.effectIndex].x < 0)
						|| (this.bullets[this.effectIndex].x > 128) || (this.bullets[this.effectIndex].y < 0)) {
					this.bullets[this.effectIndex].alive = false;
				} else {
					this.bullets[this.effectIndex].x += this.bullets[this.effectIndex].speed * this.bullets[this.effectIndex].velX;
					this.bullets[this.effectIndex].y += this.bullets[this.effectIndex].speed * this.bullets[this.effectIndex].velY;
				}
			}
		}
	}

	private void updateActor() {

		// The loop-backs run before the table read, so the index read below is already rewound.
		// Stage 1 tests bossAlive before canAttack, so when both are set the limit is 9.
		if (this.enemies[this.actorIndex].animated) {
			if (this.stage == 1) {
				if ((this.bossAlive) && (this.enemies[this.actorIndex].animIndex > 9)) {
					this.enemies[this.actorIndex].animIndex = 2;
					this.enemies[this.actorIndex].tick = 0;
				} else if ((this.canAttack) && (this.enemies[this.actorIndex].animIndex > 12)) {
					this.enemies[this.actorIndex].animIndex = 3;
					this.enemies[this.actorIndex].tick = 0;
				}
			} else if (this.stage == 2) {
				if (this.enemies[this.actorIndex].variant == 16) {
					if (this.enemies[this.actorIndex].animIndex > 6) {
						this.enemies[this.actorIndex].animIndex = 2;
						this.enemies[this.actorIndex].tick = 0;
					}
				} else if (this.enemies[this.actorIndex].variant == 19) {
					if (this.enemies[this.actorIndex].animIndex > 11) {
						this.enemies[this.actorIndex].animIndex = 2;
						this.enemies[this.actorIndex].tick = 0;
					}
				} else if (this.enemies[this.actorIndex].animIndex > 3) {
					this.enemies[this.actorIndex].animIndex = 2;
					this.enemies[this.actorIndex].tick = 0;
				}
			} else if (this.stage == 3) {
				if ((this.bossAlive) && (this.enemies[this.actorIndex].animIndex > 11)) {
					this.enemies[this.actorIndex].animIndex = 2;
					this.enemies[this.actorIndex].tick = 0;
				} else if ((this.canAttack) && (this.enemies[this.actorIndex].animIndex > 5)) {
					this.enemies[this.actorIndex].animIndex = 2;
					this.enemies[this.actorIndex].tick = 0;
				}
			}
		}
		// For stages other than 1 to 3, these fields keep the values from the previous actor.
		switch (this.stage) {
		case 1:
			// Each row of the stage table holds two header slots and then three slots per step.
			// Slot 2 is the last step index and slot 3 is the behaviour kind. Step n reads slot
			// n*3+2 for the movement code, n*3+3 for the ticks to hold and n*3+4 for the
			// spawnPattern speed, where 0 means no spawn. For example, step 2 reads slots 8, 9 and
			// 10. Step 0 would land on the header slots, and the loop-backs above restart at step
			// 2 or 3.
			this.frameId = ((short) ConstantTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 2]);
			this.holdTicks = ((short) ConstantTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 3]);
			this.accelX = ((short) ConstantTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 4]);
			this.accelY = ((short) ConstantTable.data[this.enemies[this.actorIndex].type][3]);
			this.lastFrame = ((short) ConstantTable.data[this.enemies[this.actorIndex].type][2]);
			break;
		case 2:
			this.frameId = ((short) ByteTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 2]);
			this.holdTicks = ((short) ByteTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 3]);
			this.accelX = ((short) ByteTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 4]);
			this.accelY = ((short) ByteTable.data[this.enemies[this.actorIndex].type][3]);
			this.lastFrame = ((short) ByteTable.data[this.enemies[this.actorIndex].type][2]);
			break;
		case 3:
			this.frameId = ((short) SequenceTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 2]);
			this.holdTicks = ((short) SequenceTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 3]);
			this.accelX = ((short) SequenceTable.data[this.enemies[this.actorIndex].type][this.enemies[this.actorIndex].animIndex * 3 + 4]);
			this.accelY = ((short) SequenceTable.data[this.enemies[this.actorIndex].type][3]);
			this.lastFrame = ((short) SequenceTable.data[this.enemies[this.actorIndex].type][2]);
		}
		// A step lasts holdTicks + 1 calls: tick runs from 0 to holdTicks, then is set to -1 and
		// raised back to 0 below. With holdTicks 3 a step covers four frames. On the last step the
		// enemy is cleared instead and does not move this frame.
		if (this.enemies[this.actorIndex].tick == this.holdTicks) {
			if (this.accelX != 0) {
				spawnPattern(this.accelY, this.accelX);
			}
			if (this.enemies[this.actorIndex].animIndex == this.lastFrame) {
				this.enemies[this.actorIndex].alive = false;
				return;
			}
			this.enemies[this.actorIndex].animIndex++;
			this.enemies[this.actorIndex].tick = -1;
		}
		this.enemies[this.actorIndex].tick++;
		// accelY holds the row's behaviour kind from slot 3, not an acceleration. Here it selects
		// the shooting flag or the sprite frame.
		switch (this.accelY) {
		case 0:
			if (this.frameId == 27) {
				this.enemies[this.actorIndex].shooting = true;
			} else {
				this.enemies[this.actorIndex].shooting = false;
			}
			break;
		case 1:
			// At code 26, kind 1 jumps down 5 pixels and returns, skipping the drift check and the
			// movement switch.
			if (this.frameId == 26) {
				this.enemies[this.actorIndex].y += 5;
				return;
			}
			break;
		case 4:
			// tick is 0 only on a step's first frame, right after the advance above, so a frame-38
			// step never shoots on that frame.
			if ((this.frameId == 38) && (this.enemies[this.actorIndex].tick != 0)) {
				this.enemies[this.actorIndex].shooting = true;
			} else {
				this.enemies[this.actorIndex].shooting = false;
			}
			break;
		case 12:
			if (this.frameId == 30) {
				this.enemies[this.actorIndex].frame = 1;
			} else if (this.frameId == 31) {
				this.enemies[this.actorIndex].frame = 2;
			} else if (this.frameId == 32) {
				this.enemies[this.actorIndex].frame = 3;
			}
			break;
		case 23:
		case 51:
			if (this.frameId == 11) {
				this.enemies[this.actorIndex].frame = 0;
			} else if (this.frameId == 33) {
				this.enemies[this.actorIndex].frame = 1;
			} else {
				this.enemies[this.actorIndex].frame = 2;
			}
			break;
		case 24:
			switch (this.frameId) {
			case 9:
				this.enemies[this.actorIndex].frame = 6;
				break;
			case 10:
				this.enemies[this.actorIndex].frame = 2;
				break;
			case 11:
				this.enemies[this.actorIndex].frame = 0;
				break;
			case 12:
				this.enemies[this.actorIndex].frame = 4;
				break;
			case 13:
				this.enemies[this.actorIndex].frame = 7;
				break;
			case 14:
				this.enemies[this.actorIndex].frame = 1;
				break;
			case 15:
				this.enemies[this.actorIndex].frame = 5;
				break;
			case 16:
				this.enemies[this.actorIndex].frame = 3;
			}
		}
		// Movement codes 0 to 8 and 27 each add 1 to y below. In these modes that downward drift
		// is cancelled, so code 3 with speed 2 leaves y exactly 2 lower.
		if (((this.canAttack) || (this.bossAlive) || (this.autoFire)) && ((this.frameId <= 8) || (this.frameId == 27))) {
			this.enemies[this.actorIndex].y -= 1;
		}
		// Codes 0 to 7 move and also drift down 1, while codes 9 to 16 move in the same directions
		// without drift. Diagonals use speed - 1 on each axis, and codes 18 to 25 use speed - 3 on
		// one axis: with speed 4, code 18 moves x by 1 and y by 3. Codes not listed here, such as
		// 26, leave the position unchanged.
		switch (this.frameId) {
		case 0:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 1:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 2:
		case 30:
		case 31:
		case 32:
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 3:
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 4:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 5:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 6:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 7:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += 1;
			break;
		case 8:
		case 34:
			this.enemies[this.actorIndex].y += 1;
			break;
		case 9:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed;
			break;
		case 10:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed;
			break;
		case 11:
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed;
			break;
		case 12:
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed;
			break;
		case 13:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 1;
			break;
		case 14:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 1;
			break;
		case 15:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 1;
			break;
		case 16:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 1;
			break;
		case 17:
			if (this.accelY == 4) {
				// step stays within 0 to 15. Codes 17 and 38 advance it by 4, a quarter of the
				// cycle, and code 27 under kind 1 advances it by 1.
				this.enemies[this.actorIndex].step = ((this.enemies[this.actorIndex].step + 4) % 16);
			}
			break;
		case 18:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 3;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 1;
			break;
		case 19:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 3;
			break;
		case 20:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 3;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 1;
			break;
		case 21:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y += this.enemies[this.actorIndex].speed - 3;
			break;
		case 22:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 3;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 1;
			break;
		case 23:
			this.enemies[this.actorIndex].x += this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 3;
			break;
		case 24:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 3;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 1;
			break;
		case 25:
			this.enemies[this.actorIndex].x -= this.enemies[this.actorIndex].speed - 1;
			this.enemies[this.actorIndex].y -= this.enemies[this.actorIndex].speed - 3;
			break;
		case 27:
			if (this.accelY == 1) {
				this.enemies[this.actorIndex].step = ((this.enemies[this.actorIndex].step + 1) % 16);
			}
			this.enemies[this.actorIndex].y += 1;
			break;
		case 33:
			break;
		case 35:
			this.enemies[this.actorIndex].y -= 1;
			break;
		case 38:
			this.enemies[this.actorIndex].step = ((this.enemies[this.actorIndex].step + 4) % 16);
		}
	}

	/**
	 * Wraps the story text to 103 pixels with the canvas font and stores the lines in creditLines.
	 */
	private void wrapStoryText() {
		this.creditLines = wrapText(
				this.font,
				"\u5728\u575a\u679c\u94f6\u6cb3\u7684\u6797\u5fb7\u7cfb\u5185\u7684\u963f\u8499\u5e1d\u56fd\u884c\u661f,\u5df2\u7ecf\u88ab\u8003\u62c9\u5e1d\u56fd\u6bc1\u706d\u4e86\u3002\u963f\u8499\u548c\u592b\u4eba, \u6218\u58eb, \u6b63\u5728\u5c1d\u8bd5\u627e\u5230\u63d0\u9ad8\u529b\u91cf\u7684\u65b9\u6cd5\uff0c\u5e76\u8b66\u544a\u5979\u7684\u76df\u53cb\u884c\u661f\u5373\u5c06\u5230\u6765\u5371\u9669\u3002 \u7136\u800c\uff0c\u5979\u7684\u52aa\u529b\u4f3c\u4e4e\u767d\u8d39\u4e86\u3002\u5f53\u65f6\u95f4\u673a\u5668\u5728\u76df\u53cb\u661f\u7403\u7740\u9646\u7684\u65f6\u5019\u3002 \u540c\u65f6\uff0c\u654c\u4eba\u4e5f\u91c7\u53d6\u4e86\u65b0\u7684\u653b\u51fb\u3002 \u8003\u62c9 \u5e1d\u56fd\u5df2\u7ecf\u4fb5\u5165\u4e86\u661f\u7403\uff0c\u5e76\u6b63\u5728\u5c55\u5f00\u75af\u72c2\u7684\u6bc1\u706d\u884c\u52a8\u3002\u4e00\u4e2a\u9884\u8a00\u8005\u540c\u65f6\u4e5f\u662f\u9f99\u7684\u56fd\u738b\uff0c\u9884\u8a00\u9644\u8fd1\u4e00\u4e2a\u661f\u661f\u843d\u4e0b\uff0c\u800c\u4e14\u53ea\u6709\u85c9\u7531\u5b83\u7684\u5e2e\u52a9\uff0c\u624d\u80fd\u7ed3\u675f\u5927\u6df7\u4e71\u7684\u65f6\u4ee3\u3002 \u963f\u8499\u627e\u5230\u8fd9\u4e2a\u9884\u8a00\u8005\uff0c\u5e76\u4e14\u5728\u4ed6\u7684\u5e2e\u52a9\u4e0b\u5f00\u59cb\u4e86\u6c38\u65e0\u4f11\u6b62\u7684\u65c5\u7a0b",
				103);
	}

	/**
	 * Loads /sound/0.mid to /sound/6.mid into the static music array. Players 0 to 4 loop 255
	 * times, and players 5 and 6 play once. Any exception ends the loop and is ignored, so later
	 * entries are not replaced.
	 */
	protected void loadSounds() {
		int status = 0;
		try {
			for (int i = 0; i < 7; i++) {
				InputStream input = getClass().getResourceAsStream(
						"/sound/" + i + ".mid");
				music[i] = Manager.createPlayer(input, "audio/midi");
				music[i].realize();
				Object previous = null;
				if (i < 5)
					music[i].setLoopCount(255);
				else {
					music[i].setLoopCount(1);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Slot 0 or 1 loads the settings and level progress, and slots 2 to 7 load save record slot +
	 * 1. On a first run nothing is loaded; only the defaults are written. A RecordStoreException
	 * is ignored.
	 */
	protected void loadProgress(int slot) {
		System.gc();
		try {
			this.recordStore = RecordStore.openRecordStore("dragon1", true);
			byte[] slotData = new byte[40];
			byte[] soundSlot = new byte[20];
			if (this.recordStore.getNumRecords() < 2) {
				// First run: settings record, progress record and six empty save slots
				this.saveData[0] = 1;
				this.saveData[1] = 1;
				this.saveData[2] = 0;
				this.saveData[3] = 1;
				for (int i = slotData.length - 1; i >= 0; i--)
					slotData[i] = 0;
				// Record ids follow insertion order from 1 in a newly created store. Record 1
				// holds the settings, record 2 the 20-byte level progress (five ints), and records
				// 3 to 8 the save slots. The setRecord calls below rely on this numbering.
				this.recordStore.addRecord(this.saveData, 0,
						this.saveData.length);
				this.recordStore.addRecord(soundSlot, 0, soundSlot.length);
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
				// A new slot is ten zero ints except the last, which is 19 and later loads as
				// player.health.
				writeInt(slotData, 36, 19);
				this.recordStore.setRecord(3, slotData, 0, slotData.length);
				this.recordStore.setRecord(4, slotData, 0, slotData.length);
				this.recordStore.setRecord(5, slotData, 0, slotData.length);
				this.recordStore.setRecord(6, slotData, 0, slotData.length);
				this.recordStore.setRecord(7, slotData, 0, slotData.length);
				this.recordStore.setRecord(8, slotData, 0, slotData.length);
			} else if (slot < 2) {
				this.saveData = this.recordStore.getRecord(1);
				byte[] levelLock = this.recordStore.getRecord(2);
				// Reads the five ints of record 2, so levelProgress needs a length of at least 5.
				for (int i = 0; i < 5; i++) {
					this.levelProgress[i] = (GameCanvas.this.readInt(
							levelLock, i * 4));
				}
			} else {
				// Each slot holds one int every 4 bytes, in this order: type, kind, five collected
				// items, bombCount2, experience and health. Slot 2 reads record 3, and slot 7
				// reads record 8.
				byte[] data = GameCanvas.this.recordStore.getRecord(slot + 1);
				player.type = GameCanvas.this.readInt(data, 0);
				player.kind = GameCanvas.this.readInt(data, 4);
				this.collectedItems[0] = GameCanvas.this.readInt(data, 8);
				this.collectedItems[1] = GameCanvas.this.readInt(data, 12);
				this.collectedItems[2] = GameCanvas.this.readInt(data, 16);
				this.collectedItems[3] = GameCanvas.this.readInt(data, 20);
				this.collectedItems[4] = GameCanvas.this.readInt(data, 24);
				this.bombCount2 = GameCanvas.this.readInt(data, 28);
				this.experience = GameCanvas.this.readInt(data, 32);
				player.health = GameCanvas.this.readInt(data, 36);
				player.kind = 0;
			}
			this.recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
	}
}
