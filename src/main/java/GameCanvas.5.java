import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {
    public String message;
    public int[] collectedItems;
    public int bombCount2;
    public boolean bossActive2;
    public int stage;
    public int[] valueTable;
    public int[] slotIndexes;
    public int actorIndex;
    public int shotIndex;
    public int blockIndex;
    public int effectIndex3;
    public int slotIndex;
    public boolean dropOn;
    public boolean bonusOn;
    public boolean bossEffect;
    public Actor player;
    public Actor[] enemies;
    public Actor[] bullets;
    public Actor[] items;
    public int cooldown;
    public boolean blinking;
    public int bonusCount;
    public int flashTimer;
    public int dirX;
    public int dirY;
    public int attackStep;
    public int damage;
    public byte[] saveData;
    public int fireCooldown;
    public final short[] knockTable;
    public int currentValue;
    int tickCount;
    int keyValue;
    protected int stateValue;
    protected static final String[] MENU_LABELS = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};

    /**
     * Works on items[effectIndex3], so the caller sets that field first. The item bounces inside
     * 0..128 by 0..160, and turns counts the bounces.
     */
    private void bouncePickup() {
        if (items[effectIndex3].x <= 0) {
            items[effectIndex3].dx = 0 - items[effectIndex3].dx;
            items[effectIndex3].turns++;
        }
        if (items[effectIndex3].x >= 128) {
            items[effectIndex3].dx = 0 - items[effectIndex3].dx;
            items[effectIndex3].turns++;
        }
        // Until the item has bounced twice, reaching the top sends it down at speed 2 without
        // counting a bounce. After that it reflects at its current speed and counts.
        if (items[effectIndex3].y <= 0) {
            if (items[effectIndex3].turns < 2) {
                items[effectIndex3].dy = 2;
            } else {
                items[effectIndex3].dy = 0 - items[effectIndex3].dy;
                items[effectIndex3].turns++;
            }
        }
        if (items[effectIndex3].y >= 160) {
            items[effectIndex3].dy = 0 - items[effectIndex3].dy;
            items[effectIndex3].turns++;
        }
    }

    /**
     * Tests the player against all 40 bullets and then all 24 enemies. The hit test is a per-axis
     * check against the summed half sizes, so both axes must pass.
     */
    private void checkCollisions() {
        shotIndex = 0;
        while (shotIndex < 40)
        {
            if (!bullets[shotIndex].alive || !player.alive)
            {
                shotIndex++;
            }
            else
            {
                // While bossEffect is on, the player counts as 17 by 17 half size. Bullets
                // touching it are consumed and the player takes no damage.
                if (bossEffect)
                {
                    if (distance(bullets[shotIndex].x, player.x) <= bullets[shotIndex].halfWidth + 17 && distance(bullets[shotIndex].y, player.y) <= bullets[shotIndex].halfHeight + 17)
                    {
                        // These bullet states survive contact as done instead of vanishing.
                        if (bullets[shotIndex].state == 4 || bullets[shotIndex].state == 5 || bullets[shotIndex].state == 7 || bullets[shotIndex].state == 10)
                        {
                            bullets[shotIndex].done = true;
                        }
                        else
                        {
                            bullets[shotIndex].alive = false;
                        }
                    }
                }
                else
                if (distance(bullets[shotIndex].x, player.x) <= bullets[shotIndex].halfWidth + player.halfWidth && distance(bullets[shotIndex].y, player.y) <= bullets[shotIndex].halfHeight + player.halfHeight)
                {
                    if (bullets[shotIndex].state == 4 || bullets[shotIndex].state == 5 || bullets[shotIndex].state == 7 || bullets[shotIndex].state == 10)
                    {
                        bullets[shotIndex].done = true;
                    }
                    else
                    {
                        bullets[shotIndex].alive = false;
                    }
                    // blinking is set on every hit by updatePlayerState, so further bullets cost
                    // no health until something clears it.
                    if (!blinking)
                    {
                        // A nonzero saveData[2] adds 1 to every bullet's damage.
                        if (saveData[2] == 0)
                        {
                            player.hp -= bullets[shotIndex].attack;
                        }
                        else
                        {
                            player.hp -= bullets[shotIndex].attack + 1;
                        }
                        // Called before setting hurt because it may set player.done. A killing hit
                        // then gets no knockback.
                        updatePlayerState();
                        if (!player.done)
                        {
                            player.hurt = true;
                            player.hitTime = 0;
                            // Half the offset from player to bullet, truncated toward zero.
                            // Example: a bullet 7 right and 4 above gives knockX 3 and knockY −2.
                            player.knockX = (bullets[shotIndex].x - player.x) / 2;
                            player.knockY = (bullets[shotIndex].y - player.y) / 2;
                        }
                    }
                }
                shotIndex++;
            }
        }

        blockIndex = 0;
        while (blockIndex < 24)
        {
            // Enemy contact is checked only when isFlying() is false and isFlyingType accepts the
            // enemy's type index.
            if (!enemies[blockIndex].alive || !player.alive || isFlying() || !isFlyingType(enemies[blockIndex].typeIndex))
            {
                blockIndex++;
            }
            else
            {
                if (bossEffect)
                {
                    if (distance(enemies[blockIndex].x, player.x) <= enemies[blockIndex].halfWidth + 17 && distance(enemies[blockIndex].y, player.y) <= enemies[blockIndex].halfHeight + 17 && !enemies[blockIndex].done)
                    {
                        damage = player.attack;
                        enemies[blockIndex].hp -= damage;
                        // killMonster runs while blockIndex still names this enemy.
                        killMonster();
                    }
                }
                else
                if (distance(enemies[blockIndex].x, player.x) <= enemies[blockIndex].halfWidth + player.halfWidth && distance(enemies[blockIndex].y, player.y) <= enemies[blockIndex].halfHeight + player.halfHeight && !enemies[blockIndex].done)
                {
                    damage = player.attack;
                    enemies[blockIndex].hp -= damage;
                    killMonster();
                    if (!blinking)
                    {
                        // Enemy contact costs the enemy's attack with no saveData[2] bonus and no
                        // hurt or knockback.
                        player.hp -= enemies[blockIndex].attack;
                        updatePlayerState();
                    }
                }
                blockIndex++;
            }
        }
    }

    /**
     * Applies the aftermath of damage already subtracted from hp. Every hit restarts cooldown and
     * sets blinking.
     */
    private void updatePlayerState() {
        // Once the player is done, later hits change nothing, so the death sequence runs once.
        if (player.done) {
            return;
        }
        cooldown = 0;
        blinking = true;
        // Death needs hp below zero; hp 0 still survives. Death sets level 6, records the score,
        // saves and spawns ten effects around the player.
        if (player.hp < 0) {
            setLevel(6);
            player.turns = 0;
            player.done = true;
            insertScore();
            saveRecord(1);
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
        // Each surviving hit lowers state by one, never below 0. Kind 1 pickups raise it only
        // while it is below 8, so it stays within 0..8.
        if (player.state > 0) {
            player.state--;
        }
    }

    /**
     * Picks up each live item close to the player. The item is removed before its kind is checked,
     * so it disappears even when it gives nothing.
     */
    private void collectPickups() {
        if (!player.alive)
            return;
        // Pickup reach is 4 pixels wider on each axis than the touching boxes.
        for (effectIndex3 = 0; effectIndex3 < 5; effectIndex3++)
            if (items[effectIndex3].alive && distance(items[effectIndex3].x, player.x) <= items[effectIndex3].halfWidth + player.halfWidth + 4 && distance(items[effectIndex3].y, player.y) <= items[effectIndex3].halfHeight + player.halfHeight + 4 && player.alive)
            {
                items[effectIndex3].alive = false;
                // At state 8 a kind 1 item is consumed with no score or effect.
                if (items[effectIndex3].kind == 1 && player.state < 8)
                {
                    player.score += 100;
                    player.scored = true;
                    player.animTimer = 0;
                    player.state++;
                    dropOn = true;
                } else
                if (items[effectIndex3].kind == 2)
                {
                    player.score += 100;
                    player.scored = true;
                    player.animTimer = 0;
                    // Health is capped at 19. Example: hp 10 becomes 18, while hp 12 becomes 19
                    // rather than 20.
                    if (player.hp >= 11)
                        player.hp = 19;
                    else
                        player.hp += 8;
                    bonusOn = true;
                } else
                if (items[effectIndex3].kind >= 3 && items[effectIndex3].kind <= 5)
                {
                    player.score += 200;
                    // Kinds 3–5 are stored in the first zero slot of collectedItems. The return
                    // ends the whole method, so later items wait for the next call. With all five
                    // slots full, the score is still added and the item is lost.
                    for (slotIndex = 0; slotIndex < 5; slotIndex++)
                        if (collectedItems[slotIndex] == 0)
                        {
                            bombCount2++;
                            collectedItems[slotIndex] = items[effectIndex3].kind;
                            return;
                        }

                }
            }

    }

    /**
     * Uses the first free slot of the 40 bullets as slotIndexes[0] and returns after that one
     * spawn. If no slot is free, nothing fires and no field changes. Only patterns 1–6, 10, 11 and
     * 12–14 set bonusCount, which afterwards counts the bullets actually placed; the variant
     * switch below relies on it.
     */
    private void spawnPattern(int variant, short pattern) {
        slotIndexes[0] = 0;
        for (; slotIndexes[0] < 40; slotIndexes[0]++)
            if (!bullets[slotIndexes[0]].alive)
            {
                switch (pattern)
                {
                case 1:
                    if (variant == 1)
                        bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 15);
                    else
                        bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                    bullets[slotIndexes[0]].dx = 0;
                    bullets[slotIndexes[0]].dy = 1;
                    bonusCount = 1;
                    if (variant == 0)
                        enemies[actorIndex].moving = false;
                    break;

                case 2:
                    bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                    bullets[slotIndexes[0]].dx = -1;
                    // Stage 1 gets a vertical speed of 5 instead of 4.
                    bullets[slotIndexes[0]].dy = stage != 1 ? 4 : 5;
                    bonusCount = 1;
                    slotIndexes[bonusCount] = slotIndexes[0] + 1;
                    // Further bullets go into free slots found by scanning upward from
                    // slotIndexes[0], with slotIndexes[k] holding the k-th bullet. When the pool
                    // runs out first, fewer bullets are placed and bonusCount stays lower.
                    while (slotIndexes[bonusCount] < 40 && bonusCount < 2) 
                    {
                        if (!bullets[slotIndexes[bonusCount]].alive)
                        {
                            bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                            bullets[slotIndexes[bonusCount]].dx = 1;
                            bullets[slotIndexes[bonusCount]].dy = stage != 1 ? 4 : 5;
                            slotIndexes[bonusCount + 1] = slotIndexes[bonusCount] + 1;
                            bonusCount++;
                        }
                        slotIndexes[bonusCount]++;
                    }
                    break;

                case 3:
                    bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                    bullets[slotIndexes[0]].dx = -1;
                    bullets[slotIndexes[0]].dy = 4;
                    bonusCount = 1;
                    slotIndexes[bonusCount] = slotIndexes[0] + 1;
                    while (slotIndexes[bonusCount] < 40 && bonusCount < 3) 
                    {
                        if (!bullets[slotIndexes[bonusCount]].alive)
                        {
                            bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                            if (bonusCount == 1)
                            {
                                bullets[slotIndexes[bonusCount]].dx = 0;
                                bullets[slotIndexes[bonusCount]].dy = 4;
                            } else
                            if (bonusCount == 2)
                            {
                                bullets[slotIndexes[bonusCount]].dx = 1;
                                bullets[slotIndexes[bonusCount]].dy = 4;
                            }
                            slotIndexes[bonusCount + 1] = slotIndexes[bonusCount] + 1;
                            bonusCount++;
                        }
                        slotIndexes[bonusCount]++;
                    }
                    break;

                case 4:
                    bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                    bullets[slotIndexes[0]].dx = -2;
                    bullets[slotIndexes[0]].dy = 2;
                    bonusCount = 1;
                    slotIndexes[bonusCount] = slotIndexes[0] + 1;
                    // This loop writes up to slotIndexes[5], so slotIndexes needs at least six
                    // entries.
                    while (slotIndexes[bonusCount] < 40 && bonusCount < 5) 
                    {
                        if (!bullets[slotIndexes[bonusCount]].alive)
                        {
                            bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                            switch (bonusCount)
                            {
                            case 1:
                                bullets[slotIndexes[bonusCount]].dx = -1;
                                bullets[slotIndexes[bonusCount]].dy = 2;
                                break;

                            case 2:
                                bullets[slotIndexes[bonusCount]].dx = 0;
                                bullets[slotIndexes[bonusCount]].dy = 2;
                                break;

                            case 3:
                                bullets[slotIndexes[bonusCount]].dx = 1;
                                bullets[slotIndexes[bonusCount]].dy = 2;
                                break;

                            case 4:
                                bullets[slotIndexes[bonusCount]].dx = 2;
                                bullets[slotIndexes[bonusCount]].dy = 2;
                                break;
                            }
                            slotIndexes[bonusCount + 1] = slotIndexes[bonusCount] + 1;
                            bonusCount++;
                        }
                        slotIndexes[bonusCount]++;
                    }
                    break;

                case 5:
                    bonusCount = 0;
                    if (stage == 1)
                        bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                    else
                    if (variant == 27)
                        bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 10);
                    else
                        bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y);
                    setAimDirection(player.x - enemies[actorIndex].x, (player.y - enemies[actorIndex].y) - 5);
                    bonusCount = 1;
                    break;

                case 6:
                    enemies[actorIndex].moving = false;
                    bonusCount = 0;
                    // Both bullets are aimed from the enemy centre (the −5 matches the +5 spawn
                    // offset), not from their ±10 offsets. They therefore get the same velocity
                    // and fly parallel.
                    bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x - 10, enemies[actorIndex].y + 5);
                    setAimDirection(player.x - enemies[actorIndex].x, (player.y - enemies[actorIndex].y) - 5);
                    bonusCount = 1;
                    slotIndexes[bonusCount] = slotIndexes[0] + 1;
                    while (slotIndexes[bonusCount] < 40 && bonusCount < 2) 
                    {
                        if (!bullets[slotIndexes[bonusCount]].alive)
                        {
                            bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x + 10, enemies[actorIndex].y + 5);
                            setAimDirection(player.x - enemies[actorIndex].x, (player.y - enemies[actorIndex].y) - 5);
                            slotIndexes[bonusCount + 1] = slotIndexes[bonusCount] + 1;
                            bonusCount++;
                        }
                        slotIndexes[bonusCount]++;
                    }
                    break;

                case 7:
                    bossActive2 = true;
                    attackStep = 0;
                    break;

                case 10:
                    bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 17);
                    bullets[slotIndexes[0]].facing = 0;
                    turnShot(player.x - enemies[actorIndex].x, (player.y - enemies[actorIndex].y) - 17, slotIndexes[0]);
                    bonusCount = 1;
                    break;

                case 11:
                    bonusCount = 0;
                    // The aim vector adds back the same 29 or 16 that the spawn point is raised
                    // by, so it is measured from where the bullet appears.
                    bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].variant != 1 ? enemies[actorIndex].y - 29 : enemies[actorIndex].y - 16);
                    bullets[slotIndexes[0]].facing = 0;
                    rotateShot(player.x - enemies[actorIndex].x, enemies[actorIndex].variant != 1 ? (player.y - enemies[actorIndex].y) + 29 : (player.y - enemies[actorIndex].y) + 16, slotIndexes[0]);
                    bonusCount = 1;
                    break;

                case 12:
                    bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y);
                    bullets[slotIndexes[0]].facing = 0;
                    turnShot(player.x - enemies[actorIndex].x, player.y - enemies[actorIndex].y, slotIndexes[0]);
                    bonusCount = 1;
                    break;

                case 13:
                    bonusCount = 0;
                    bullets[slotIndexes[bonusCount]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y);
                    // pairedIndex serves here as a counter running 0..9. Each call advances the
                    // angle by one step.
                    enemies[actorIndex].pairedIndex = (enemies[actorIndex].pairedIndex + 1) % 10;
                    setVelocityByAngle(enemies[actorIndex].pairedIndex);
                    bonusCount = 1;
                    break;

                case 14:
                    bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x, enemies[actorIndex].y + 5);
                    bullets[slotIndexes[0]].facing = 0;
                    turnShot(player.x - enemies[actorIndex].x, (player.y - enemies[actorIndex].y) - 5, slotIndexes[0]);
                    bonusCount = 1;
                    break;

                case 15:
                    // Patterns 15 and 16 spawn at fixed positions and leave bonusCount at its
                    // previous value.
                    bullets[slotIndexes[0]].setPosition(45, 0);
                    bullets[slotIndexes[0]].facing = 0;
                    rotateShot(player.x - enemies[actorIndex].x, player.y - enemies[actorIndex].y, slotIndexes[0]);
                    break;

                case 16:
                    bullets[slotIndexes[0]].setPosition(131, 0);
                    bullets[slotIndexes[0]].facing = 0;
                    rotateShot(player.x - enemies[actorIndex].x, player.y - enemies[actorIndex].y, slotIndexes[0]);
                    break;

                case 17:
                    // fireCooldown cycles 0..9, so knockTable needs at least ten entries.
                    // Successive shots take successive horizontal offsets from it.
                    bullets[slotIndexes[0]].setPosition(enemies[actorIndex].x + knockTable[fireCooldown], enemies[actorIndex].y + 10);
                    bullets[slotIndexes[0]].dx = 0;
                    bullets[slotIndexes[0]].dy = 1;
                    fireCooldown++;
                    if (fireCooldown > 9)
                        fireCooldown = 0;
                    break;
                }
                // Sets attack, half sizes, image and state for the bullets placed above.
                // checkCollisions marks bullets in states 4, 5, 7 and 10 done on contact rather
                // than removing them; here these states come from variants 11, 12, 17, 20 and 27.
                switch (variant)
                {
                case 0:
                    configureFirstShot(3, 6, 6, 6);
                    bullets[slotIndexes[0]].state = 0;
                    break;

                case 1:
                    configureFirstShot(4, 6, 7, 5);
                    bullets[slotIndexes[0]].state = 1;
                    // Links both ways: the bullet records its enemy and the enemy records the
                    // bullet's slot.
                    bullets[slotIndexes[0]].pairedIndex = actorIndex;
                    enemies[actorIndex].pairedIndex = slotIndexes[0];
                    break;

                case 2:
                    // flashTimer has to be the loop counter, because configureSpawnedShot indexes
                    // slotIndexes with it.
                    for (flashTimer = 0; flashTimer < bonusCount; flashTimer++)
                    {
                        configureSpawnedShot(2, 3, 3, 1);
                        bullets[slotIndexes[flashTimer]].state = 2;
                    }

                    break;

                case 14:
                case 51:
                    for (flashTimer = 0; flashTimer < bonusCount; flashTimer++)
                    {
                        configureSpawnedShot(3, 3, 3, 2);
                        bullets[slotIndexes[flashTimer]].state = 2;
                    }

                    break;

                case 12:
                    configureFirstShot(5, 10, 10, 2);
                    bullets[slotIndexes[0]].state = 5;
                    bullets[slotIndexes[0]].animTimer = 0;
                    break;

                case 3:
                    configureFirstShot(2, 3, 3, 6);
                    bullets[slotIndexes[0]].state = 2;
                    break;

                case 4:
                    for (flashTimer = 0; flashTimer < bonusCount; flashTimer++)
                    {
                        configureSpawnedShot(4, 5, 5, 2);
                        bullets[slotIndexes[flashTimer]].state = 3;
                        bullets[slotIndexes[flashTimer]].animTimer = 0;
                    }

                    break;

                case 26:
                    configureFirstShot(8, 5, 5, 3);
                    bullets[slotIndexes[0]].state = 6;
                    bullets[slotIndexes[0]].variant = 0;
                    bullets[slotIndexes[0]].animTimer = 0;
                    break;

                // Variant 6 bullets get stats here only when fired with pattern 4.
                case 6:
                    if (pattern != 4)
                        break;
                    for (flashTimer = 0; flashTimer < bonusCount; flashTimer++)
                    {
                        configureSpawnedShot(4, 3, 3, 2);
                        bullets[slotIndexes[flashTimer]].state = 2;
                    }

                    break;

                case 7:
                case 8:
                    configureFirstShot(2, 3, 3, 2);
                    bullets[slotIndexes[0]].state = 2;
                    break;

                case 27:
                    if (pattern == 5)
                    {
                        configureFirstShot(2, 3, 3, 2);
                        bullets[slotIndexes[0]].state = 2;
                    } else
                    {
                        configureFirstShot(6, 8, 8, 2);
                        bullets[slotIndexes[0]].state = 7;
                        bullets[slotIndexes[0]].animTimer = 0;
                    }
                    break;

                case 11:
                case 17:
                    configureFirstShot(5, 3, 3, 2);
                    bullets[slotIndexes[0]].state = 4;
                    bullets[slotIndexes[0]].animTimer = 0;
                    break;

                case 13:
                    configureFirstShot(3, 3, 3, 7);
                    bullets[slotIndexes[0]].state = 2;
                    break;

                case 16:
                case 25:
                case 28:
                    configureFirstShot(4, 3, 3, 3);
                    bullets[slotIndexes[0]].state = 2;
                    break;

                case 19:
                    configureFirstShot(4, 3, 3, 1);
                    bullets[slotIndexes[0]].state = 2;
                    break;

                case 20:
                    configureFirstShot(3, 3, 3, 2);
                    bullets[slotIndexes[0]].state = 4;
                    bullets[slotIndexes[0]].animTimer = 0;
                    break;

                case 22:
                    configureFirstShot(5, 6, 6, 2);
                    bullets[slotIndexes[0]].state = 0;
                    break;

                case 21:
                case 23:
                case 24:
                    configureFirstShot(5, 3, 3, 2);
                    bullets[slotIndexes[0]].state = 2;
                    break;
                }
                // Leaves the method after the first free slot, so the outer loop never fires
                // twice.
                return;
            }

    }

    /**
     * Configures bullets[slotIndexes[flashTimer]], so it is valid only inside a loop driven by
     * flashTimer.
     */
    private void configureSpawnedShot(int attack, int halfWidth, int halfHeight, int imageIndex) {
        bullets[slotIndexes[flashTimer]].attack = attack;
        bullets[slotIndexes[flashTimer]].halfWidth = halfWidth;
        bullets[slotIndexes[flashTimer]].halfHeight = halfHeight;
        bullets[slotIndexes[flashTimer]].imageIndex = imageIndex;
    }

    /**
     * Configures only the bullet in slotIndexes[0].
     */
    private void configureFirstShot(int attack, int halfWidth, int halfHeight, int imageIndex) {
        bullets[slotIndexes[0]].attack = attack;
        bullets[slotIndexes[0]].halfWidth = halfWidth;
        bullets[slotIndexes[0]].halfHeight = halfHeight;
        bullets[slotIndexes[0]].imageIndex = imageIndex;
    }

    // Picks the bullet velocity closest to the direction (dx, dy) from a small set of steps.
    private void setAimDirection(int dx, int dy) {
        // Writes to bullets[slotIndexes[bonusCount]], so the caller must set bonusCount to the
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
        // Slope bands choose among (0,3), (1,3), (2,2), (3,1) and (3,0). Example: dx 10, dy 20
        // fails 20 ≥ 60 and passes 60 ≥ 50, giving (1, 3). The signs are restored afterwards.
        if (dy >= 6 * dx) {
            bullets[slotIndexes[bonusCount]].dx = 0;
            bullets[slotIndexes[bonusCount]].dy = 3;
        } else if (3 * dy >= 5 * dx) {
            bullets[slotIndexes[bonusCount]].dx = 1;
            bullets[slotIndexes[bonusCount]].dy = 3;
        } else if (5 * dy >= 3 * dx) {
            bullets[slotIndexes[bonusCount]].dx = 2;
            bullets[slotIndexes[bonusCount]].dy = 2;
        } else if (6 * dy >= dx) {
            bullets[slotIndexes[bonusCount]].dx = 3;
            bullets[slotIndexes[bonusCount]].dy = 1;
        } else {
            bullets[slotIndexes[bonusCount]].dx = 3;
            bullets[slotIndexes[bonusCount]].dy = 0;
        }
        bullets[slotIndexes[bonusCount]].dx *= dirX;
        bullets[slotIndexes[bonusCount]].dy *= dirY;
    }

    // Turns a homing bullet one step (of 12 directions) towards (dx, dy) and sets its velocity.
    private void turnShot(int dx, int dy, int index) {
        // Callers in spawnPattern set facing to 0 before calling. A new homing bullet therefore
        // starts at most one step away from direction 0, velocity (0, 3), whatever the aim.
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
        // Direction indexes run 0 (0, 3), 3 (−3, 0), 6 (0, −3) and 9 (3, 0), with in-between
        // steps. This picks the index for the all-positive quadrant. Example: dx 4, dy 10 fails dy
        // ≥ 20, passes dy ≥ dx, and gives 11, velocity (1, 2).
        if (dy >= 5 * dx) {
            bullets[index].direction = 0;
        } else if (dy >= dx) {
            bullets[index].direction = 11;
        } else if (5 * dy >= dx) {
            bullets[index].direction = 10;
        } else {
            bullets[index].direction = 9;
        }
        // Mirroring maps 9, 10, 11 to 3, 2, 1 and leaves 0 unchanged. The dy mirror then adds 6
        // half a turn. Example: with dx and dy both negative, 11 becomes 1 and then (11 + 6) % 12
        // = 5, velocity (−1, −2).
        if (dirX == -1) {
            bullets[index].direction = (12 - bullets[index].direction) % 12;
        }
        if (dirY == -1) {
            bullets[index].direction = ((12 - bullets[index].direction) + 6) % 12;
        }
        // The facing moves by exactly one index per call. For facing below 6 it steps +1 only when
        // the target lies strictly inside the next six indexes, and otherwise −1. For facing 6 or
        // more it steps −1 when the target lies between (facing + 6) % 12 and facing inclusive,
        // and otherwise +1. A target exactly opposite therefore always turns by −1. Example:
        // facing 0 and target 3 give direction 1, velocity (−1, 2).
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
        // Every entry has |dx| + |dy| = 3, so all twelve directions move the same number of pixels
        // per step along the axes.
        switch (bullets[index].direction) {
        case 0:
            bullets[index].dx = 0;
            bullets[index].dy = 3;
            break;

        case 1:
            bullets[index].dx = -1;
            bullets[index].dy = 2;
            break;

        case 2:
            bullets[index].dx = -2;
            bullets[index].dy = 1;
            break;

        case 3:
            bullets[index].dx = -3;
            bullets[index].dy = 0;
            break;

        case 4:
            bullets[index].dx = -2;
            bullets[index].dy = -1;
            break;

        case 5:
            bullets[index].dx = -1;
            bullets[index].dy = -2;
            break;

        case 6:
            bullets[index].dx = 0;
            bullets[index].dy = -3;
            break;

        case 7:
            bullets[index].dx = 1;
            bullets[index].dy = -2;
            break;

        case 8:
            bullets[index].dx = 2;
            bullets[index].dy = -1;
            break;

        case 9:
            bullets[index].dx = 3;
            bullets[index].dy = 0;
            break;

        case 10:
            bullets[index].dx = 2;
            bullets[index].dy = 1;
            break;

        case 11:
            bullets[index].dx = 1;
            bullets[index].dy = 2;
            break;
        }
    }
}
