import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

/**
 * Collision and spawning code shares index fields such as blockIndex and bonusTimer instead of
 * locals, so helpers called inside a loop read the element the loop is on.
 */
public class GameCanvas extends Canvas implements Runnable {
    static final byte FIRE_KEY = -5;
    public String message;
    public int gameState;
    public int frameTick;
    public int bombCount;
    public boolean bombHeld;
    public int bossPhase;
    public boolean dashing;
    public boolean blinking2;
    public boolean bossActive2;
    public boolean bossIntro;
    public int attackLevel;
    public int loadProgress;
    /**
     * Per-volley slot cursors into bullets2: entry n is where the search for the volley's n-th
     * shot starts and where that shot is written.
     */
    public int[] cellValues;
    public int[] slotIndexes;
    public int actorIndex;
    public int enemyCount;
    public int shotIndex;
    /**
     * Current enemy or bullet index; isFlying and killMonster read enemies[blockIndex], so it must
     * point at the enemy under test when they are called.
     */
    public int blockIndex;
    public int effectIndex3;
    public int scrollPos;
    public int pairedIndex;
    public boolean bossEffect;
    public Sprite player;
    /**
     * The loops here treat this as holding 24 enemies, and bullets as holding 40 entries.
     */
    public Sprite[] enemies;
    /**
     * Player shots, scanned as 25 slots; a slot is reused once its alive flag is false.
     */
    public Sprite[] bullets2;
    public Sprite[] bullets;
    /**
     * Dropped pickups; only the first 5 slots are used.
     */
    public Sprite[] items;
    public int attackMode;
    public boolean autoFire;
    public boolean blinking;
    public int attackStep;
    public int cooldown2;
    public boolean bossAlive;
    public boolean canAttack;
    public int bossIndex;
    public int baseX;
    public int baseY;
    public int damage;
    public int bonusTimer;
    /**
     * Byte 2 selects the score multiplier in killMonster.
     */
    public byte[] saveData;
    public static Player[] soundPlayers = new Player[7];
    public int currentPlayer;
    InputStream soundStream;
    int soundState;
    private Dragon dragon;
    int phase;
    protected int drawOffset;
    protected int offsetY;
    protected int offsetX;
    protected static final String[] SOFT_KEY_LABELS = {"\u83dc\u5355", "\u58f0\u97f3 \u5173"};
    private int animFrame;
    private int frameDelay;
    int bgScroll;
    int bgOffset;

    /**
     * Fires one volley of player shots into free bullets2 slots, then zeroes bombCount, so it has
     * to climb past 4 again before the next volley.
     */
    private void spawnWave2() {
        // No volley while dashing, holding a bomb, in the boss intro, blinking or dead.
        if (this.dashing || this.bombHeld || this.bossIntro || this.blinking2 || this.player.dead || this.bombCount <= 4) {
            return;
        }
        this.cellValues[0] = 0;
        while (this.cellValues[0] < 25) {
            if (!this.bullets2[this.cellValues[0]].alive) {
                // In game state 2 the first free slot is found but nothing is fired.
                if (this.gameState != 2) {
                    // bonusTimer counts the shots already placed in this volley and picks each
                    // shot's spread position in spawnShot.
                    this.bonusTimer = 0;
                    this.bombCount = 0;
                    // Shot size and damage grow with player.kind % 3: 0 gives 2x3 half-size and 3
                    // damage, 1 gives 4x5 and 4, 2 gives 6x7 and 5.
                    if (this.player.kind % 3 == 0) {
                        spawnShot(2, 3, 3);
                    } else if (this.player.kind % 3 == 1) {
                        spawnShot(4, 5, 4);
                    } else if (this.player.kind % 3 == 2) {
                        spawnShot(6, 7, 5);
                    }
                    this.bonusTimer++;
                    // player.kind / 3 sets the volley width: 0 fires the centre shot only, 1 fires
                    // 3 shots and 2 fires 5.
                    if (this.player.kind / 3 == 0) {
                        return;
                    }
                    // The next shot's search starts just past the slot the previous shot took.
                    this.cellValues[this.bonusTimer] = this.cellValues[this.bonusTimer - 1] + 1;
                    while (this.slotIndexes[this.bonusTimer] < 25) {
                        if (!this.bullets2[this.cellValues[this.bonusTimer]].alive) {
                            // Side shots use a square hit box (half height equal to half width)
                            // but keep the same damage per kind.
                            if (this.player.kind % 3 == 0) {
                                spawnShot(2, 2, 3);
                            } else if (this.player.kind % 3 == 1) {
                                spawnShot(4, 4, 4);
                            } else if (this.player.kind % 3 == 2) {
                                spawnShot(6, 6, 5);
                            }
                            this.cellValues[this.bonusTimer + 1] = this.cellValues[this.bonusTimer] + 1;
                            this.bonusTimer++;
                            // Stop after 3 shots for kind / 3 == 1 and after 5 for kind / 3 == 2.
                            if (this.player.kind / 3 == 1 && this.bonusTimer == 3) {
                                return;
                            }
                            if (this.player.kind / 3 == 2 && this.bonusTimer == 5) {
                                return;
                            }
                        }
                        int[] cells = this.cellValues;
                        int slot = this.bonusTimer;
                        cells[slot] = cells[slot] + 1;
                    }
                } else {
                    return;
                }
            }
            int[] scanCells = this.cellValues;
            scanCells[0] = scanCells[0] + 1;
        }
    }

    /**
     * Fills the bullets2 slot picked by cellValues[bonusTimer]; bonusTimer selects the spread
     * position, so it must be set before the call.
     */
    private void spawnShot(int halfWidth, int halfHeight, int damage) {
        // The parameter named damage shadows the field; this writes the shot's own damage and
        // leaves this.damage untouched.
        this.bullets2[this.cellValues[this.bonusTimer]].kind = this.player.kind % 3;
        this.bullets2[this.cellValues[this.bonusTimer]].index = this.bonusTimer;
        this.bullets2[this.cellValues[this.bonusTimer]].halfW = halfWidth;
        this.bullets2[this.cellValues[this.bonusTimer]].halfH = halfHeight;
        this.bullets2[this.cellValues[this.bonusTimer]].damage = damage;
        // Position 0 flies straight up at 14 per frame from 13 above the player; 1 and 2 drift 2
        // sideways at 12 up; 3 and 4 drift 4 sideways at 10 up, each pair starting offset left and
        // right. Values above 4 leave position and velocity as they were.
        switch (this.bonusTimer) {
            case 0:
                this.bullets2[this.cellValues[this.bonusTimer]].setPosition(this.player.posX, this.player.posY - 13);
                this.bullets2[this.cellValues[this.bonusTimer]].velX = 0;
                this.bullets2[this.cellValues[this.bonusTimer]].velY = -14;
                break;
            case 1:
                this.bullets2[this.cellValues[this.bonusTimer]].setPosition(this.player.posX - 1, (this.player.posY - 13) + 1);
                this.bullets2[this.cellValues[this.bonusTimer]].velX = -2;
                this.bullets2[this.cellValues[this.bonusTimer]].velY = -12;
                break;
            case 2:
                this.bullets2[this.cellValues[this.bonusTimer]].setPosition(this.player.posX + 1, (this.player.posY - 13) + 1);
                this.bullets2[this.cellValues[this.bonusTimer]].velX = 2;
                this.bullets2[this.cellValues[this.bonusTimer]].velY = -12;
                break;
            case 3:
                this.bullets2[this.cellValues[this.bonusTimer]].setPosition(this.player.posX - 2, (this.player.posY - 13) + 2);
                this.bullets2[this.cellValues[this.bonusTimer]].velX = -4;
                this.bullets2[this.cellValues[this.bonusTimer]].velY = -10;
                break;
            case 4:
                this.bullets2[this.cellValues[this.bonusTimer]].setPosition(this.player.posX + 2, (this.player.posY - 13) + 2);
                this.bullets2[this.cellValues[this.bonusTimer]].velX = 4;
                this.bullets2[this.cellValues[this.bonusTimer]].velY = -10;
                break;
        }
    }

    private void advanceShots() {
        this.loadProgress = 0;
        // loadProgress is only the loop index over the 25 shot slots here.
        while (this.loadProgress < 25) {
            if (this.bullets2[this.loadProgress].alive) {
                // Shots move while inside the play field and are dropped once they leave it
                if (this.bullets2[this.loadProgress].posY >= 2 && this.bullets2[this.loadProgress].posX >= 2
                        && this.bullets2[this.loadProgress].posX <= 130 && this.bullets2[this.loadProgress].posY <= 180) {
                    // The bounds are checked before moving, so a shot can end one step outside the
                    // field and is dropped on the next call: posY 5 with velY -14 moves to -9 and
                    // is removed a frame later.
                    this.bullets2[this.loadProgress].posX += this.bullets2[this.loadProgress].velX;
                    this.bullets2[this.loadProgress].posY += this.bullets2[this.loadProgress].velY;
                } else {
                    this.bullets2[this.loadProgress].alive = false;
                }
            }
            this.loadProgress++;
        }
    }

    /**
     * Steps each living, not dying enemy; updateActor runs with actorIndex pointing at that enemy.
     */
    private void animateMonsters() {
        this.actorIndex = 0;
        while (this.actorIndex < 24) {
            if (this.enemies[this.actorIndex].alive && !this.enemies[this.actorIndex].dead) {
                // Animation frames cycle 0 to 15.
                this.enemies[this.actorIndex].frame = (this.enemies[this.actorIndex].frame + 1) % 16;
                updateActor();
            }
            this.actorIndex++;
        }
    }

    /**
     * Applies the player's melee attack to enemies, then to enemy bullets, using a reach that
     * grows with attackLevel.
     */
    private void hitTestAttacks() {
        this.blockIndex = 0;
        while (this.blockIndex < 24) {
            checkEnemy:
            {
                // Flying enemy types cannot be hit by this attack.
                if (this.enemies[this.blockIndex].alive && !this.enemies[this.blockIndex].dead && this.player.alive && !isFlying()) {
                    // Levels above 15 fold back: multiples of 3 become 15 and odd values become
                    // 13, so 21 gives 15 and 17 gives 13. Checks run in order, so once set to 15
                    // the later ones no longer apply.
                    this.attackMode = this.attackLevel;
                    if (this.attackMode > 15 && this.attackMode % 3 == 0) {
                        this.attackMode = 15;
                    }
                    if (this.attackMode > 15 && this.attackMode % 2 == 1) {
                        this.attackMode = 13;
                    }
                    if (this.attackMode > 15 && this.attackMode % 2 == 2) {
                        this.attackMode = 14;
                    }
                    // Each box that hits removes 2 health, and break checkEnemy stops after the
                    // first hit, so an enemy loses at most 2 per call.
                    this.damage = 2;
                    // Longer attacks test their far reach first and fall through to the nearer ones
                    switch (this.attackMode) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        case 13:
                        case 14:
                        case 15:
                            // Far box for modes 13 to 15: centred 99 above the player, reaching 30
                            // across and 9 up or down, plus the enemy's half size.
                            if (distance(this.player.posX, this.enemies[this.blockIndex].posX) <= 30 + this.enemies[this.blockIndex].halfW && distance(this.player.posY - 15 - 84, this.enemies[this.blockIndex].posY) <= 9 + this.enemies[this.blockIndex].halfH) {
                                this.enemies[this.blockIndex].health -= this.damage;
                                killMonster();
                                break checkEnemy;
                            }
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // Middle box centred 75 above the player, 25 across and 8 up or down.
                            if (distance(this.player.posX, this.enemies[this.blockIndex].posX) <= 25 + this.enemies[this.blockIndex].halfW && distance(this.player.posY - 15 - 60, this.enemies[this.blockIndex].posY) <= 8 + this.enemies[this.blockIndex].halfH) {
                                this.enemies[this.blockIndex].health -= this.damage;
                                killMonster();
                                break checkEnemy;
                            }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // Near box centred 45 above the player, 19 across and 7 up or down.
                            if (distance(this.player.posX, this.enemies[this.blockIndex].posX) <= 19 + this.enemies[this.blockIndex].halfW && distance(this.player.posY - 15 - 30, this.enemies[this.blockIndex].posY) <= 7 + this.enemies[this.blockIndex].halfH) {
                                this.enemies[this.blockIndex].health -= this.damage;
                                killMonster();
                                break checkEnemy;
                            }
                            break;
                        // Modes outside 0 to 15 hit nothing at all.
                        default:
                            break checkEnemy;
                    }
                    // Modes 0 to 2, and any mode whose longer boxes missed, finish with the
                    // closest box: centred 21 above the player, 13 across and 5 up or down.
                    if (distance(this.player.posX, this.enemies[this.blockIndex].posX) <= 13 + this.enemies[this.blockIndex].halfW && distance(this.player.posY - 15 - 6, this.enemies[this.blockIndex].posY) <= 5 + this.enemies[this.blockIndex].halfH) {
                        this.enemies[this.blockIndex].health -= this.damage;
                        killMonster();
                    }
                }
            }
            this.blockIndex++;
        }
        // Same reach table applied to enemy bullets, except kind 6, which this attack never
        // cancels.
        this.blockIndex = 0;
        while (this.blockIndex < 40) {
            checkBullet:
            {
                if (this.bullets[this.blockIndex].alive && this.player.alive && this.bullets[this.blockIndex].kind != 6) {
                    this.attackMode = this.attackLevel;
                    if (this.attackMode > 15 && this.attackMode % 3 == 0) {
                        this.attackMode = 15;
                    }
                    if (this.attackMode > 15 && this.attackMode % 2 == 1) {
                        this.attackMode = 13;
                    }
                    if (this.attackMode > 15 && this.attackMode % 2 == 2) {
                        this.attackMode = 14;
                    }
                    switch (this.attackMode) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        case 13:
                        case 14:
                        case 15:
                            if (distance(this.player.posX, this.bullets[this.blockIndex].posX) <= 30 + this.bullets[this.blockIndex].halfW && distance(this.player.posY - 15 - 84, this.bullets[this.blockIndex].posY) <= 9 + this.bullets[this.blockIndex].halfH) {
                                // Bullet kinds 4, 5, 7 and 10 are flagged dead and stay alive;
                                // every other kind is removed at once.
                                if (this.bullets[this.blockIndex].kind == 4 || this.bullets[this.blockIndex].kind == 5 || this.bullets[this.blockIndex].kind == 7 || this.bullets[this.blockIndex].kind == 10) {
                                    this.bullets[this.blockIndex].dead = true;
                                } else {
                                    this.bullets[this.blockIndex].alive = false;
                                }
                                break checkBullet;
                            }
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (distance(this.player.posX, this.bullets[this.blockIndex].posX) <= 25 + this.bullets[this.blockIndex].halfW && distance(this.player.posY - 15 - 60, this.bullets[this.blockIndex].posY) <= 8 + this.bullets[this.blockIndex].halfH) {
                                if (this.bullets[this.blockIndex].kind == 4 || this.bullets[this.blockIndex].kind == 5 || this.bullets[this.blockIndex].kind == 7 || this.bullets[this.blockIndex].kind == 10) {
                                    this.bullets[this.blockIndex].dead = true;
                                } else {
                                    this.bullets[this.blockIndex].alive = false;
                                }
                                break checkBullet;
                            }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (distance(this.player.posX, this.bullets[this.blockIndex].posX) <= 19 + this.bullets[this.blockIndex].halfW && distance(this.player.posY - 15 - 30, this.bullets[this.blockIndex].posY) <= 7 + this.bullets[this.blockIndex].halfH) {
                                if (this.bullets[this.blockIndex].kind == 4 || this.bullets[this.blockIndex].kind == 5 || this.bullets[this.blockIndex].kind == 7 || this.bullets[this.blockIndex].kind == 10) {
                                    this.bullets[this.blockIndex].dead = true;
                                } else {
                                    this.bullets[this.blockIndex].alive = false;
                                }
                                break checkBullet;
                            }
                            break;
                        default:
                            break checkBullet;
                    }
                    if (distance(this.player.posX, this.bullets[this.blockIndex].posX) <= 13 + this.bullets[this.blockIndex].halfW && distance(this.player.posY - 15 - 6, this.bullets[this.blockIndex].posY) <= 5 + this.bullets[this.blockIndex].halfH) {
                        if (this.bullets[this.blockIndex].kind == 4 || this.bullets[this.blockIndex].kind == 5 || this.bullets[this.blockIndex].kind == 7 || this.bullets[this.blockIndex].kind == 10) {
                            this.bullets[this.blockIndex].dead = true;
                        } else {
                            this.bullets[this.blockIndex].alive = false;
                        }
                    }
                }
            }
            this.blockIndex++;
        }
    }

    /**
     * Boss strike against the player from enemies[bossIndex]; skipped while bossEffect or blinking
     * is set.
     */
    private void fireAtTarget() {
        if (!this.bossEffect && !this.blinking) {
            // Steps above 18 fold back: multiples of 3 become 18 and odd values become 16.
            this.attackMode = this.attackStep;
            if (this.attackMode > 18 && this.attackMode % 3 == 0) {
                this.attackMode = 18;
            }
            if (this.attackMode > 18 && this.attackMode % 2 == 1) {
                this.attackMode = 16;
            }
            if (this.attackMode > 18 && this.attackMode % 2 == 2) {
                this.attackMode = 17;
            }
            // Wider reaches fall through to the narrower ones until one hits the player
            switch (this.attackMode) {
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    // The strike lands at bossY + 15 + 6 * mode, so mode 10 reaches 75 below the
                    // boss. Larger modes allow a wider miss margin: 12 for modes 14 to 18 down to
                    // 6 for modes 0 to 3, added to the player's half size.
                    if (distance(this.player.posX, this.enemies[this.bossIndex].posX) <= this.player.halfW + 12 && distance(this.player.posY, this.enemies[this.bossIndex].posY + 15 + this.attackMode * 6) <= this.player.halfH + 12) {
                        // The first matching margin costs the player 4 health, and break stops the
                        // fall-through, so there is at most one hit per call.
                        this.player.health -= 4;
                        updatePlayerState();
                        break;
                    }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    if (distance(this.player.posX, this.enemies[this.bossIndex].posX) <= this.player.halfW + 10 && distance(this.player.posY, this.enemies[this.bossIndex].posY + 15 + this.attackMode * 6) <= this.player.halfH + 11) {
                        this.player.health -= 4;
                        updatePlayerState();
                        break;
                    }
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (distance(this.player.posX, this.enemies[this.bossIndex].posX) <= this.player.halfW + 8 && distance(this.player.posY, this.enemies[this.bossIndex].posY + 15 + this.attackMode * 6) <= this.player.halfH + 8) {
                        this.player.health -= 4;
                        updatePlayerState();
                        break;
                    }
                case 0:
                case 1:
                case 2:
                case 3:
                    if (distance(this.player.posX, this.enemies[this.bossIndex].posX) <= this.player.halfW + 6 && distance(this.player.posY, this.enemies[this.bossIndex].posY + 15 + this.attackMode * 6) <= this.player.halfH + 6) {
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
     * Hits enemies and enemy bullets in a box above the player whose height grows with bossPhase.
     */
    private void damageNearby() {
        this.blockIndex = 0;
        while (this.blockIndex < 24) {
            // The box is centred 8 + 4 * bossPhase above the player, with that same 4 * bossPhase
            // as its half height. With bossPhase 3 it is centred 20 up and reaches 12 plus the
            // enemy's half height either way.
            if (this.enemies[this.blockIndex].alive && !this.enemies[this.blockIndex].dead && this.player.alive && !isFlying() && distance(this.player.posX, this.enemies[this.blockIndex].posX) <= 14 + this.enemies[this.blockIndex].halfW && distance(this.player.posY - 8 - this.bossPhase * 4, this.enemies[this.blockIndex].posY) <= this.bossPhase * 4 + this.enemies[this.blockIndex].halfH) {
                this.damage = 2;
                Sprite sprite = this.enemies[this.blockIndex];
                sprite.health = sprite.health - this.damage;
                killMonster();
            }
            this.blockIndex++;
        }
        this.blockIndex = 0;
        while (this.blockIndex < 40) {
            if (this.bullets[this.blockIndex].alive && this.player.alive && distance(this.player.posX, this.bullets[this.blockIndex].posX) <= 14 + this.bullets[this.blockIndex].halfW && distance(this.player.posY - 8 - this.bossPhase * 4, this.bullets[this.blockIndex].posY) <= this.bossPhase * 4 + this.bullets[this.blockIndex].halfH) {
                if (this.bullets[this.blockIndex].kind == 4 || this.bullets[this.blockIndex].kind == 5 || this.bullets[this.blockIndex].kind == 7 || this.bullets[this.blockIndex].kind == 10) {
                    this.bullets[this.blockIndex].dead = true;
                } else {
                    this.bullets[this.blockIndex].alive = false;
                }
            }
            this.blockIndex++;
        }
    }

    /**
     * Hits everything in a column over baseX, with no upper limit on how far up it reaches.
     */
    private void damageAhead() {
        this.blockIndex = 0;
        while (this.blockIndex < 24) {
            // The column reaches 14 across plus half width and covers every posY below baseY +
            // halfH - 8 * bossPhase; with bossPhase 2 and halfH 5 that is posY < baseY - 11.
            if (this.enemies[this.blockIndex].alive && !this.enemies[this.blockIndex].dead && this.player.alive && !isFlying() && distance(this.baseX, this.enemies[this.blockIndex].posX) <= 14 + this.enemies[this.blockIndex].halfW && this.enemies[this.blockIndex].posY < (this.baseY + this.enemies[this.blockIndex].halfH) - (8 * this.bossPhase)) {
                this.damage = 2;
                Sprite sprite = this.enemies[this.blockIndex];
                sprite.health = sprite.health - this.damage;
                killMonster();
            }
            this.blockIndex++;
        }
        this.blockIndex = 0;
        while (this.blockIndex < 40) {
            if (this.bullets[this.blockIndex].alive && this.player.alive && distance(this.baseX, this.bullets[this.blockIndex].posX) <= 14 + this.bullets[this.blockIndex].halfW && this.bullets[this.blockIndex].posY < (this.baseY + this.bullets[this.blockIndex].halfH) - (8 * this.bossPhase)) {
                if (this.bullets[this.blockIndex].kind == 4 || this.bullets[this.blockIndex].kind == 5 || this.bullets[this.blockIndex].kind == 7 || this.bullets[this.blockIndex].kind == 10) {
                    this.bullets[this.blockIndex].dead = true;
                } else {
                    this.bullets[this.blockIndex].alive = false;
                }
            }
            this.blockIndex++;
        }
    }

    /**
     * Hits a cross-shaped area through the player for 1 damage.
     */
    private void damageAround() {
        this.blockIndex = 0;
        while (this.blockIndex < 24) {
            // Matches an enemy within 7 plus its half width horizontally or 7 plus its half height
            // vertically. The third test compares the horizontal gap with the vertical gap, so it
            // also catches enemies lying along the diagonals.
            if (this.enemies[this.blockIndex].alive && !this.enemies[this.blockIndex].dead && this.player.alive && !isFlying() && ((distance(this.player.posX, this.enemies[this.blockIndex].posX) < 7 + this.enemies[this.blockIndex].halfW || distance(this.player.posY, this.enemies[this.blockIndex].posY) < 7 + this.enemies[this.blockIndex].halfH) || distance(distance(this.player.posX, this.enemies[this.blockIndex].posX), distance(this.player.posY, this.enemies[this.blockIndex].posY)) < 5 + ((this.enemies[this.blockIndex].halfW + this.enemies[this.blockIndex].halfH) / 2))) {
                this.damage = 1;
                Sprite sprite = this.enemies[this.blockIndex];
                sprite.health = sprite.health - this.damage;
                killMonster();
            }
            this.blockIndex++;
        }
        this.blockIndex = 0;
        while (this.blockIndex < 40) {
            // The empty branch is the miss case; a bullet is cancelled when it is alive, the
            // player is alive and any of the three tests used for enemies passes.
            if (!this.bullets[this.blockIndex].alive || !this.player.alive || (distance(this.player.posX, this.bullets[this.blockIndex].posX) >= 7 + this.bullets[this.blockIndex].halfW && distance(this.player.posY, this.bullets[this.blockIndex].posY) >= 7 + this.bullets[this.blockIndex].halfH && distance(distance(this.player.posX, this.bullets[this.blockIndex].posX), distance(this.player.posY, this.bullets[this.blockIndex].posY)) >= 5 + ((this.bullets[this.blockIndex].halfW + this.bullets[this.blockIndex].halfH) / 2))) {
            } else {
                if (this.bullets[this.blockIndex].kind == 4 || this.bullets[this.blockIndex].kind == 5 || this.bullets[this.blockIndex].kind == 7 || this.bullets[this.blockIndex].kind == 10) {
                    this.bullets[this.blockIndex].dead = true;
                } else {
                    this.bullets[this.blockIndex].alive = false;
                }
            }
            this.blockIndex++;
        }
    }

    /**
     * Enemies that are dying but still alive only advance once their age passes 12.
     */
    private void stepDyingMonsters() {
        this.blockIndex = 0;
        while (this.blockIndex < 24) {
            if (this.enemies[this.blockIndex].alive && this.enemies[this.blockIndex].dead && this.enemies[this.blockIndex].age > 12) {
                this.enemies[this.blockIndex].step();
            }
            this.blockIndex++;
        }
    }

    /**
     * Each live player shot hits at most the first overlapping enemy in array order and is
     * consumed by that hit.
     */
    private void linkShotsToMonsters() {
        this.shotIndex = 0;
        while (this.shotIndex < 25) {
            if (this.bullets2[this.shotIndex].alive) {
                this.blockIndex = 0;
                while (true) {
                    if (this.blockIndex >= 24) {
                        break;
                    } else if (this.enemies[this.blockIndex].alive && !this.enemies[this.blockIndex].dead && this.player.alive && !isFlying() && distance(this.bullets2[this.shotIndex].posX, this.enemies[this.blockIndex].posX) <= this.bullets2[this.shotIndex].halfW + this.enemies[this.blockIndex].halfW && distance(this.bullets2[this.shotIndex].posY, this.enemies[this.blockIndex].posY) <= this.bullets2[this.shotIndex].halfH + this.enemies[this.blockIndex].halfH) {
                        this.bullets2[this.shotIndex].alive = false;
                        this.damage = this.bullets2[this.shotIndex].damage;
                        Sprite sprite = this.enemies[this.blockIndex];
                        sprite.health = sprite.health - this.damage;
                        killMonster();
                        // An enemy that survives is knocked back: the push is the shot's offset
                        // from the enemy, halved vertically except for types 15 and 18. A shot 10
                        // above the enemy gives pushY -5, or -10 for those types.
                        if (!this.enemies[this.blockIndex].dead) {
                            this.enemies[this.blockIndex].knocked = true;
                            this.enemies[this.blockIndex].knockTime = 1;
                            this.enemies[this.blockIndex].knockCount = 0;
                            this.enemies[this.blockIndex].pushX = this.bullets2[this.shotIndex].posX - this.enemies[this.blockIndex].posX;
                            this.enemies[this.blockIndex].pushY = (this.bullets2[this.shotIndex].posY - this.enemies[this.blockIndex].posY) / 2;
                            if (this.enemies[this.blockIndex].type == 15 || this.enemies[this.blockIndex].type == 18) {
                                this.enemies[this.blockIndex].pushY = this.bullets2[this.shotIndex].posY - this.enemies[this.blockIndex].posY;
                            }
                        }
                        break;
                    } else {
                        this.blockIndex++;
                    }
                }
            }
            this.shotIndex++;
        }
    }

    /**
     * Reads enemies[blockIndex]; types 16, 17 and 19 are excluded from the player's attacks and
     * shots.
     */
    private boolean isFlying() {
        return this.enemies[this.blockIndex].type == 16 || this.enemies[this.blockIndex].type == 17 || this.enemies[this.blockIndex].type == 19;
    }

    /**
     * Finishes off enemies[blockIndex] once its health has reached 0 or below. Callers subtract
     * the damage first, and nothing happens while the player is dead.
     */
    private void killMonster() {
        if (this.player.dead) {
            return;
        }
        if (this.enemies[this.blockIndex].health <= 0) {
            // cooldown2 counts kills, including enemies swept away by a boss kill below.
            this.cooldown2++;
            if (this.player.alive) {
                // With saveData[2] set, score is scaled by 5/2 in integer math, so a 7-point enemy
                // gives 17.
                if (this.saveData[2] == 0) {
                    this.player.score += this.enemies[this.blockIndex].score;
                } else {
                    this.player.score += (this.enemies[this.blockIndex].score * 5) / 2;
                }
            }

            // The enemy stays alive while marked dead, so stepDyingMonsters can play out its
            // death.
            this.enemies[this.blockIndex].dead = true;
            // Any boss except type 28 clears the field: other enemies are marked dead without
            // scoring, and all enemy bullets are removed.
            if (this.enemies[this.blockIndex].boss && this.enemies[this.blockIndex].type != 28) {
                for (int i = 0; i < 24; i++) {
                    if (this.enemies[i].alive && !this.enemies[i].dead) {
                        this.cooldown2++;
                        this.enemies[i].dead = true;
                    }
                }
                for (int j = 0; j < 40; j++) {
                    if (this.bullets[j].alive) {
                        this.bullets[j].alive = false;
                    }
                }
                // Boss types 5, 15 and 26 drop back to level 1 and set a fixed enemyCount and
                // scrollPos. Types 6, 18 and 27 go to level 5 and switch to auto fire.
                if (this.enemies[this.blockIndex].type == 5) {
                    setLevel(1);
                    this.bossAlive = false;
                    this.bossActive2 = false;
                    this.enemyCount = 80;
                    this.scrollPos = 875;
                } else if (this.enemies[this.blockIndex].type == 15) {
                    setLevel(1);
                    this.bossAlive = false;
                    this.enemyCount = 79;
                    this.scrollPos = 1001;
                } else if (this.enemies[this.blockIndex].type == 6 || this.enemies[this.blockIndex].type == 18 || this.enemies[this.blockIndex].type == 27) {
                    setLevel(5);
                    this.canAttack = false;
                    this.autoFire = true;
                } else if (this.enemies[this.blockIndex].type == 26) {
                    setLevel(1);
                    this.bossAlive = false;
                    this.enemyCount = 78;
                    this.scrollPos = 1100;
                }
            }
            // A positive effect code makes the enemy drop pickups.
            if (this.enemies[this.blockIndex].effect > 0) {
                spawnEffects();
            }
            // A type 1 enemy takes its linked bullet with it only when the link points both ways.
            // linkIndex must therefore be a valid bullets index.
            if (this.enemies[this.blockIndex].type == 1 && this.bullets[this.enemies[this.blockIndex].linkIndex].linkIndex == this.blockIndex) {
                this.bullets[this.enemies[this.blockIndex].linkIndex].alive = false;
            }

        }
    }

    /**
     * Places pickups for enemies[blockIndex] into free item slots at the enemy's position.
     */
    private void spawnEffects() {
        if (this.enemies[this.blockIndex].effect < 6) {
            this.effectIndex3 = 0;
            while (this.effectIndex3 < 5) {
                if (!this.items[this.effectIndex3].alive) {
                    this.items[this.effectIndex3].setPosition(this.enemies[this.blockIndex].posX, this.enemies[this.blockIndex].posY);
                    this.items[this.effectIndex3].effect = this.enemies[this.blockIndex].effect;
                    // Direction comes from frameTick: odd ticks move left, and every third tick
                    // moves up.
                    this.items[this.effectIndex3].velX = this.frameTick % 2 != 0 ? -3 : 3;
                    this.items[this.effectIndex3].velY = this.frameTick % 3 == 0 ? -2 : 2;
                    // Near the top edge the pickup always moves down.
                    if (this.items[this.effectIndex3].posY < 5) {
                        this.items[this.effectIndex3].velY = 2;
                    }
                    // Codes 1 and 2 get a half width of 12, all others 14.
                    if (this.items[this.effectIndex3].effect <= 2) {
                        this.items[this.effectIndex3].halfW = 12;
                        return;
                    } else {
                        this.items[this.effectIndex3].halfW = 14;
                        return;
                    }
                } else if (this.enemies[this.blockIndex].effect < 12) {
                    this.phase = 0;
                    this.effectIndex3 = 0;
                    while (this.effectIndex3 < 5) {
                        if (!this.items[this.effectIndex3].alive) {
                            this.items[this.effectIndex3].setPosition(this.enemies[this.blockIndex].posX, this.enemies[this.blockIndex].posY);
                            this.items[this.effectIndex3].velX = this.phase != 0 ? -3 : 3;
                            this.items[this.effectIndex3].velY = 2;
                            if (this.phase == 0) {
                                switch (this.enemies[this.blockIndex].effect) {
                                    case 6:
                                        this.items[this.effectIndex3].effect = 2;
                                        break;
                                    case 7:
                                        this.items[this.effectIndex3].effect = 1;
                                        break;
                                    case 8:
                                        this.items[this.effectIndex3].effect = 1;
                                        break;
                                    case 9:
                                        this.items[this.effectIndex3].effect = 1;
                                        break;
                                    case 10:
                                        this.items[this.effectIndex3].effect = 2;
                                        break;
                                    case 11:
                                        this.items[this.effectIndex3].effect = 5;
                                        break;
                                }
                            } else {
                                switch (this.enemies[this.blockIndex].effect) {
                                    case 6:
                                        this.items[this.effectIndex3].effect = 1;
                                        break;
                                    case 7:
                                        this.items[this.effectIndex3].effect = 3;
                                        break;
                                    case 8:
                                        this.items[this.effectIndex3].effect = 4;
                                        break;
                                    case 9:
                                        this.items[this.effectIndex3].effect = 5;
                                        break;
                                    case 10:
                                        this.items[this.effectIndex3].effect = 4;
                                        break;
                                    case 11:
                                        this.items[this.effectIndex3].effect = 3;
                                        break;
                                }
                            }
                            if (this.items[this.effectIndex3].effect <= 2) {
                                this.items[this.effectIndex3].halfW = 12;
                            } else {
                                this.items[this.effectIndex3].halfW = 14;
                            }

                            this.phase++;
                            if (this.phase == 2) {
                                return;
                            }
                        }
                        this.effectIndex3++;
                    }
                    continue;
                } else {
                    this.phase = 0;
                    this.effectIndex3 = 0;
                    while (this.effectIndex3 < 5) {
                        if (!this.items[this.effectIndex3].alive) {
                            this.items[this.effectIndex3].setPosition(this.enemies[this.blockIndex].posX, this.enemies[this.blockIndex].posY);
                            this.items[this.effectIndex3].velX = this.phase != 0 ? 3 : -3;
                            this.items[this.effectIndex3].velY = this.phase != 1 ? 2 : -2;
                            if (this.phase == 0) {
                                switch (this.enemies[this.blockIndex].effect) {
                                    case 12:
                                        this.items[this.effectIndex3].effect = 4;
                                        break;
                                    case 13:
                                        this.items[this.effectIndex3].effect = 1;
                                        break;
                                    case 14:
                                        this.items[this.effectIndex3].effect = 4;
                                        break;
                                }
                            } else if (this.phase == 1) {
                                switch (this.enemies[this.blockIndex].effect) {
                                    case 12:
                                        this.items[this.effectIndex3].effect = 5;
                                        break;
                                    case 13:
                                        this.items[this.effectIndex3].effect = 2;
                                        break;
                                    case 14:
                                        this.items[this.effectIndex3].effect = 1;
                                        break;
                                }
                            } else {
                                switch (this.enemies[this.blockIndex].effect) {
                                    case 12:
                                        this.items[this.effectIndex3].effect = 2;
                                        break;
                                    case 13:
                                        this.items[this.effectIndex3].effect = 3;
                                        break;
                                    case 14:
                                        this.items[this.effectIndex3].effect = 2;
                                        break;
                                }
                            }
                            if (this.items[this.effectIndex3].effect <= 2) {
                                this.items[this.effectIndex3].halfW = 12;
                            } else {
                                this.items[this.effectIndex3].halfW = 14;
                            }

                            this.phase++;
                            if (this.phase == 3) {
                                return;
                            }
                        }
                        this.effectIndex3++;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Moves live pickups and expires them at age 7.
     */
    private void updateEffects2() {
        this.effectIndex3 = 0;
        while (this.effectIndex3 < 5) {
            if (!this.items[this.effectIndex3].alive) {
                this.effectIndex3++;
            } else {
                bouncePickup();
                // Expiring one pickup ends the pass, so later pickups do not move this frame.
                if (this.items[this.effectIndex3].age >= 7) {
                    this.items[this.effectIndex3].alive = false;
                    return;
                }
                this.items[this.effectIndex3].posX += this.items[this.effectIndex3].velX;
                this.items[this.effectIndex3].posY += this.items[this.effectIndex3].velY;
                this.effectIndex3++;
            }
        }
    }
}
