import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public int frameTick;
    public int bonusTimer2;
    // index of the tile buffer holding the most recently built strip
    private byte lastKey;
    public int bossHealth;
    public int bossPhase;
    public int animTick;
    public boolean blinking2;
    public int stage;
    public boolean bossIntro;
    public int attackLevel;
    public int effectIndex2;
    public int loadProgress;
    public int[] slotIndexes;
    public int index;
    public int segmentCount;
    public boolean dropOn;

    public boolean bossEnded;
    public Sprite player;
    public Sprite[] enemies;
    public Sprite[] bullets2;
    public int itemCount;
    public int cooldown;
    public boolean blinking;
    public int bonusCount;
    public int accuracy;
    public int hitBonus;
    public int levelBonus;
    public int prevScore;
    public int baseX;
    public int baseY;
    public boolean bobbing;
    public Sprite[] particles;

    private Image[] frameImages;
    private Graphics[] frameGraphics;
    protected final Font largeFont;
    protected final Font largeFont2;
    protected Image[] images;
    public boolean bossEffect;
    protected int pendingAction;
    protected int effectIndex;
    protected int lives;

    protected static final String[] menuItems = {
            "\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"
    };
    private int frameIndex;
    Graphics graphics;
    Image backImage;

    private void drawStats(Graphics g, int level) {
        // Levels above 11 are clamped to 11, and levels below 1 draw nothing.
        if (level > 11) level = 11;
        if (level < 1) return;
        g.setFont(largeFont);
        // cases fall through so that every line up to the given level is drawn
        switch (level) {
            case 11:
                drawNumber(g, 113, 120, player.totalScore);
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
                // The font is switched here so the header uses largeFont2 while every earlier case
                // uses largeFont. It stays set after return.
                g.setFont(largeFont2);
                // The stage number shown is stage - 1.
                drawOutlinedText(g, 26, 20, "\u5173\u5361" + " " + (stage - 1), 0xFCFCFC, 0xfe);
                drawOutlinedText(g, 96, 20, "\u7ED3\u679C", 0xFCFCFC, 0xfe);
                break;
            default:
        }
    }

    private void drawLifeBar(Graphics g) {
        // The floor of 15 is written back into player.energy, not only used for drawing. At 15 the
        // green bar is 42 pixels wide.
        if (player.energy < 15) player.energy = 15;
        g.drawImage(images[51], 77, 67, 0);
        g.setColor(0x06FF00);
        g.fillRect(79, 69, player.energy * 3 - 3, 2);
        g.setColor(0x804834);
        g.fillRect(79 + player.energy * 3, 69, 39 - player.energy * 3, 2);
    }

    private void drawOutlinedText(Graphics g, int x, int y, String s, int color, int outline) {
        // Text coordinates are scaled to 73% across and 82% down, so (113, 120) becomes (82, 98).
        // drawNumber uses its coordinates unscaled.
        x = x * 73 / 100;
        y = y * 82 / 100;
        // The four one-pixel offset copies form the outline, and the fill colour must be drawn
        // last so it sits on top of them.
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
        // The shared field index is the counter here, so any caller that relies on index, such as
        // the enemy draw and spawn helpers, sees it changed.
        index = 0;
        while (true) {
            if (index < 7) {
                if (remaining == 0) {
                    if (index == 0) {
                        // A value of 0 draws a single zero. Digits beyond the seventh are dropped,
                        // so 12345678 shows as 2345678.
                        drawClipped(g, x, y, images[60], 72, 0, 8, 10);
                    }
                    return;
                }
                if (remaining % 10 != 0) {
                    // Digit d is cut from x = (d - 1) * 8 of the strip and zero from x = 72, so a
                    // 7 comes from x = 48.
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
        // Anchor 0x14 is TOP | LEFT, so the centring comes from the width and height arithmetic.
        g.drawImage(images[71], (128 - images[71].getWidth()) / 2, (160 - images[71].getHeight()) / 2, 0x14);
        // A new 128x160 back buffer replaces backImage on every call, and graphics is repointed to
        // it for the sprite helpers.
        backImage = Image.createImage(128, 160);
        graphics = backImage.getGraphics();
        // The bar is shown only while itemCount is 0. loadProgress is its fill width in pixels,
        // and 100 fills the 101-pixel frame.
        if (itemCount == 0) {
            g.setColor(0x0);
            g.drawRect(14, 120, 101, 10);
            g.setColor(0xff0000);
            g.fillRect(14, 121, loadProgress, 9);
        }
    }

    private void drawSplash(Graphics g) {
        g.drawImage(images[71], 4, 37, 0);
    }

    // renders one 3-row strip of the level map into the matching tile buffer
    private void buildTileBuffers(int i) {
        LevelData data = new LevelData();
        try {
            if (i % 3 == 1) {
                // The three values of i that share (i-1)/3, for example 1, 2 and 3, all draw into
                // the same one of the six buffers, layered in call order. The buffer index wraps
                // every 18 strips.
                lastKey = (byte) ((i - 1) / 3 % 6);
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        // For i = 4 this reads map rows 95 to 97 of tileIndexes1, starting at
                        // element 95 * 11 = 1045. Each further group of three moves three rows up
                        // the map.
                        byte tile = LevelData.tileIndexes1[(row + (98 - 3 * ((i - 1) / 3))) * 11 + col];
                        // This sheet is 12 tiles wide, so tile 25 is cut from source (12, 32); the
                        // other two sheets are 8 and 18 tiles wide.
                        drawClipped(frameGraphics[lastKey], col * 12, row * 16, images[87], tile % 12 * 12, tile / 12 * 16, 12, 16);
                    }
                }
            } else if (i % 3 == 2) {
                lastKey = (byte) ((i - 1) / 3 % 6);
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tile = LevelData.tileIndexes2[(row + (105 - 3 * ((i - 2) / 3))) * 11 + col];
                        drawClipped(frameGraphics[lastKey], col * 12, row * 16, images[103], tile % 8 * 12, tile / 8 * 16, 12, 16);
                    }
                }
            } else if (i % 3 == 0) {
                lastKey = (byte) ((i - 1) / 3 % 6);
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tile = LevelData.tileIndexes3[(row + (108 - 3 * ((i - 3) / 3))) * 11 + col];
                        drawClipped(frameGraphics[lastKey], col * 12, row * 16, images[120], tile % 18 * 12, tile / 18 * 16, 12, 16);
                    }
                }
            }
        } catch (Exception e) {
        }
        data = null;
    }

    private void drawScrollingTiles(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 128, 160);
        g.fillRect(0, 0, 128, 160);
        if (!player.active) {
            blinking2 = false;
        }
        // While blinking2 is set and the player is active, the background stays black on 8 of
        // every 16 values of animTick. drawSpinner advances animTick and clears blinking2 once
        // animTick reaches 36.
        if (blinking2 && (animTick % 16 == 0 || animTick % 16 == 1 || animTick % 16 == 4 || animTick % 16 == 5 || animTick % 16 == 6 || animTick % 16 == 7 || animTick % 16 == 10 || animTick % 16 == 11))
            return;
        index = 5;
        while (index >= 0) {
            // The newest strip (index equal to lastKey) lands in slot 0 at the top, and older
            // strips stack below it in 48-pixel steps. With lastKey 2, buffers 2, 1 and 0 go to y
            // offsets 0, 48 and 96 before bonusTimer2 - 80 is added.
            g.drawImage(frameImages[index], 0, (6 - index + lastKey) % 6 * 48 + bonusTimer2 - 80, 0);
            index--;
        }
    }

    private void drawPlayerSprite(Graphics g) {
        frameTick++;
        if (frameTick >= 12) {
            frameTick = 0;
        }
        // frameTick runs 0 to 11. It shows image 1 for ticks 0-3, image 2 for 4-5, image 3 for
        // 6-10 and image 2 again for 11, each taken from the set of three chosen by player.frame /
        // 3. The player is drawn only while canShoot() returns true.
        if (frameTick < 4 && canShoot()) {
            g.drawImage(images[1 + 3 * (player.frame / 3)], player.x - 16, player.y - 16, 0);
        } else if (frameTick < 6 && canShoot()) {
            g.drawImage(images[2 + 3 * (player.frame / 3)], player.x - 16, player.y - 16, 0);
        } else if (frameTick < 11 && canShoot()) {
            g.drawImage(images[3 + 3 * (player.frame / 3)], player.x - 16, player.y - 16, 0);
        } else if (frameTick <= 12 && canShoot()) {
            g.drawImage(images[2 + 3 * (player.frame / 3)], player.x - 16, player.y - 16, 0);
        }
        if (blinking) {
            // After the blink ends, cooldown is left at 0, ready for the next one.
            if (cooldown > 22) {
                blinking = false;
                cooldown = -1;
            }
            cooldown++;
        }
        if (dropOn && player.firing) {
            // Three flash images are shown for five frames each. flashTimer is not reset here, so
            // it must be zeroed before a new flash or nothing is drawn.
            if (player.flashTimer < 15) {
                g.drawImage(images[32 + player.flashTimer / 5], player.x - 20, player.y - 20, 0);
            } else {
                player.firing = false;
                dropOn = false;
            }
            player.flashTimer++;
        } else if (player.firing) {
            if (player.flashTimer < 15) {
                g.drawImage(images[35 + player.flashTimer / 5], player.x - 20, player.y - 20, 0);
            } else {
                dropOn = false;
            }
            player.flashTimer++;
        }
        if (player.dying) {
            player.anim++;
            // The dying animation lasts 35 frames, then the player is deactivated and bossEnded is
            // raised.
            if (player.anim >= 35) {
                player.active = false;
                bossEnded = true;
            }
        }
        if (bossEffect) {
            // bossHealth serves as a frame counter here. Image 31 is hidden at 82-84, 88-90 and
            // 94-96, so it flickers until the effect stops once the counter reaches 100.
            if (bossHealth < 82) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (bossHealth >= 85) {
                if (bossHealth < 88) {
                    g.drawImage(images[31], player.x - 24, player.y - 24, 0);
                } else if (bossHealth >= 91) {
                    if (bossHealth < 94) {
                        g.drawImage(images[31], player.x - 24, player.y - 24, 0);
                    } else if (bossHealth >= 97) {
                        g.drawImage(images[31], player.x - 24, player.y - 24, 0);
                    }
                }
            }
            if (bossHealth >= 100) {
                bossEffect = false;
            }
            bossHealth++;
        }
        if (player.hit) {
            // Four hit images are each held for two frames, then the flag and the counter reset.
            g.drawImage(images[65 + player.hitFrame / 2], player.x + player.offsetX - 8, player.y + player.offsetY - 8, 0);
            player.hitFrame++;
            if (player.hitFrame > 7) {
                player.hit = false;
                player.hitFrame = 0;
            }
        }
    }

    private void drawRisingEffect(Graphics g) {
        effectIndex2 = attackLevel;
        // Values above 15 are cut to 13, 14 or 15 with the same remainder mod 3, so stepping down
        // by 3 keeps the same sequence: attackLevel 20 gives 14, 11, 8, 5, 2.
        if (effectIndex2 > 15 && effectIndex2 % 3 == 0) {
            effectIndex2 = 15;
        }
        if (effectIndex2 > 15 && effectIndex2 % 3 == 1) {
            effectIndex2 = 13;
        }
        if (effectIndex2 > 15 && effectIndex2 % 3 == 2) {
            effectIndex2 = 14;
        }
        while (effectIndex2 >= 0) {
            // Each step draws a mirrored pair that is 1 pixel further out and 4 pixels higher per
            // unit of effectIndex2.
            g.drawImage(images[effectFrameFor(effectIndex2)], player.x - 7 - effectIndex2 - 16, player.y - 31 - effectIndex2 * 4, 0);
            g.drawImage(images[effectFrameFor(effectIndex2)], player.x + 7 + effectIndex2 - 16, player.y - 31 - effectIndex2 * 4, 0);
            effectIndex2 -= 3;
        }
        attackLevel++;
        // The effect runs 51 frames (attackLevel 0 to 50), then clears bossIntro.
        if (attackLevel > 50) {
            bossIntro = false;
            attackLevel = 0;
        }
    }

    /**
     * Maps 0-2, 3-7, 8-12 and 13-15 to images 19 to 22, and anything above 15 to 0.
     * drawRisingEffect never passes more than 15.
     */
    private int effectFrameFor(int i) {
        if (i <= 2) {
            return 19;
        }
        if (i <= 7) {
            return 20;
        }
        if (i <= 12) {
            return 21;
        }
        return i <= 15 ? 22 : 0;
    }

    /**
     * Maps 0-3, 4-8, 9-13 and 14-18 to images 78 to 81, and anything above 18 to 0.
     */
    private int explosionFrameFor(int i) {
        if (i <= 3) {
            return 78;
        }
        if (i <= 8) {
            return 79;
        }
        if (i <= 13) {
            return 80;
        }
        return i <= 18 ? 81 : 0;
    }

    private void drawBullets(Graphics g) {
        index = 0;
        while (index < 25) {
            if (bullets2[index].active) {
                // frame % 3 picks one of three bullet sizes, each with its own base image and
                // centring offset.
                switch (bullets2[index].frame % 3) {
                    case 0:
                        drawFrame(10, bullets2[index].direction, bullets2[index].x - 4, bullets2[index].y - 4);
                        break;
                    case 1:
                        drawFrame(13, bullets2[index].direction, bullets2[index].x - 8, bullets2[index].y - 8);
                        break;
                    case 2:
                        drawFrame(16, bullets2[index].direction, bullets2[index].x - 16, bullets2[index].y - 16);
                        break;
                    default:
                        break;
                }
            }
            index++;
        }
    }

    private void drawTower(Graphics g) {
        // segmentCount is a shared field also used by drawGround. Heights are in 8-pixel units,
        // measured upward from player.y - 8.
        segmentCount = bossPhase;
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

    private void drawGround(Graphics g) {
        segmentCount = 0;
        while (segmentCount < 6) {
            // Six pieces are stacked 32 pixels apart above baseY and lifted by bossPhase * 8 so
            // they sit above a tower of that height.
            g.drawImage(images[24], baseX - 16, baseY - segmentCount * 32 - 32 - bossPhase * 8, 0);
            segmentCount++;
        }
    }

    private void drawSpinner(Graphics g) {
        // The spinner lasts 36 frames, then stops and ends the background blink.
        if (animTick >= 36) {
            blinking2 = false;
            return;
        }
        // frameIndex picks one of three animation frames and is also read by drawFrameSprite.
        frameIndex = animTick % 3;
        drawFrameSprite(25, player.x - 12, player.y + 20 + 36 - 36);
        drawFrameSprite(25, player.x - 12, player.y - 20 - 36 - 36);
        g.drawImage(images[25 + frameIndex], player.x + 24 + 36 - 36, player.y - 12, 0);
        g.drawImage(images[25 + frameIndex], player.x - 24 - 36 - 36, player.y - 12, 0);
        g.drawImage(images[28 + frameIndex], player.x + 16 + 28 - 28, player.y + 12 + 28 - 28, 0);
        drawFrameSprite(28, player.x - 16 - 28 - 28, player.y + 12 + 28 - 28);
        drawFrameSprite(28, player.x + 16 + 28 - 28, player.y - 12 - 28 - 28);
        g.drawImage(images[28 + frameIndex], player.x - 16 - 28 - 28, player.y - 12 - 28 - 28, 0);
        drawFrameSprite(25, player.x - 12, player.y + 20 + 36 - 36 + 72);
        drawFrameSprite(25, player.x - 12, player.y - 20 - 36 - 36 - 72);
        g.drawImage(images[25 + frameIndex], player.x + 24 + 36 - 36 + 72, player.y - 12, 0);
        g.drawImage(images[25 + frameIndex], player.x - 24 - 36 - 36 - 72, player.y - 12, 0);
        g.drawImage(images[28 + frameIndex], player.x + 16 + 28 - 28 + 56, player.y + 12 + 28 - 28 + 56, 0);
        drawFrameSprite(28, player.x - 16 - 28 - 28 - 56, player.y + 12 + 28 - 28 + 56);
        drawFrameSprite(28, player.x + 16 + 28 - 28 + 56, player.y - 12 - 28 - 28 - 56);
        g.drawImage(images[28 + frameIndex], player.x - 16 - 28 - 28 - 56, player.y - 12 - 28 - 28 - 56, 0);
        drawFrameSprite(25, player.x - 12, player.y + 20 + 36 - 36 + 72 + 72);
        drawFrameSprite(25, player.x - 12, player.y - 20 - 36 - 36 - 72 - 72);
        g.drawImage(images[28 + frameIndex], player.x + 16 + 28 - 28 + 56 + 56, player.y + 12 + 28 - 28 + 56 + 56, 0);
        drawFrameSprite(28, player.x - 16 - 28 - 28 - 56 - 56, player.y + 12 + 28 - 28 + 56 + 56);
        drawFrameSprite(28, player.x + 16 + 28 - 28 + 56 + 56, player.y - 12 - 28 - 28 - 56 - 56);
        g.drawImage(images[28 + frameIndex], player.x - 16 - 28 - 28 - 56 - 56, player.y - 12 - 28 - 28 - 56 - 56, 0);
        animTick++;
    }

    private void drawSmallEnemy(Graphics g, int xOff, int yOff) {
        // Draws enemies[index], so the caller must set index first. With bobbing on, the sprite
        // sinks one pixel per anim step.
        if (0 <= enemies[index].anim && enemies[index].anim <= 4)
            g.drawImage(images[38], enemies[index].x - 8 + xOff, bobbing ?
                    (enemies[index].y - 8 + yOff + enemies[index].anim) :
                    (enemies[index].y - 8 + yOff), 0);
        if (4 <= enemies[index].anim && enemies[index].anim <= 8)
            g.drawImage(images[39], enemies[index].x - 8 + xOff, bobbing ?
                    (enemies[index].y - 8 + yOff + enemies[index].anim) :
                    (enemies[index].y - 8 + yOff), 0);
        if (8 <= enemies[index].anim && enemies[index].anim <= 12)
            g.drawImage(images[40], enemies[index].x - 8 + xOff, bobbing ?
                    (enemies[index].y - 8 + yOff + enemies[index].anim) :
                    (enemies[index].y - 8 + yOff), 0);
    }

    private void drawLargeEnemy(Graphics g, int xOff, int yOff) {
        if (0 <= enemies[index].anim && enemies[index].anim <= 4)
            g.drawImage(images[41], enemies[index].x - 16 + xOff, bobbing ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
        if (4 <= enemies[index].anim && enemies[index].anim <= 6)
            g.drawImage(images[42], enemies[index].x - 16 + xOff, bobbing ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
        if (6 <= enemies[index].anim && enemies[index].anim <= 9)
            g.drawImage(images[43], enemies[index].x - 16 + xOff, bobbing ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
        if (9 <= enemies[index].anim && enemies[index].anim <= 12)
            g.drawImage(images[44], enemies[index].x - 16 + xOff, bobbing ?
                    (enemies[index].y - 16 + yOff + enemies[index].anim) :
                    (enemies[index].y - 16 + yOff), 0);
    }

    // puts an effect into the first free particle slot, delayed by the given number of frames
    private void spawnEnemyEffect(int i, int j, int k, int l) {
        // The position is taken relative to enemies[index]. If all 30 slots are busy, the effect
        // is dropped.
        int slot = 0;
        for (; slot < 30; slot++) {
            if (!particles[slot].active) {
                particles[slot].x = enemies[index].x + i;
                particles[slot].y = enemies[index].y + j;
                particles[slot].active = true;
                particles[slot].anim = 0 - k;
                particles[slot].kind = l;
                break;
            }
        }
    }

    private void spawnPlayerEffect(int i, int j, int k, int l) {
        // Same as spawnEnemyEffect, but the position is relative to the player.
        int slot = 0;
        for (; slot < 30; slot++) {
            if (!particles[slot].active) {
                particles[slot].x = player.x + i;
                particles[slot].y = player.y + j;
                particles[slot].active = true;
                particles[slot].anim = 0 - k;
                particles[slot].kind = l;
                break;
            }
        }
    }

    private void drawEffects2(Graphics g) {
        index = 0;
        while (index < 30) {
            if (particles[index].active) {
                // Only kinds below 3 drift down while bobbing. Kinds 1 and 3 use the small frames
                // 38-40; all other kinds use the large frames 41-44.
                if (bobbing && particles[index].kind < 3) {
                    particles[index].y++;
                }
                // A negative anim counts up silently as the spawn delay. After that, anim 0 to 12
                // is drawn and the slot frees once it passes 12, so an effect lives for its delay
                // plus 13 frames.
                if (particles[index].anim < 0) {
                    particles[index].anim++;
                } else {
                    if (particles[index].kind != 1 && particles[index].kind != 3) {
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
                        particles[index].active = false;
                    }
                }
            }
            index++;
        }
    }

    /**
     * Both copies go into the graphics field set by drawLoadingScreen, not into a caller's
     * Graphics; the second copy is shifted right by i pixels.
     */
    private void drawShadowedSprite(int spriteIndex, int x, int y, int i) {
        drawRotatedImage(graphics, images[spriteIndex], x, y, 0);
        drawRotatedImage(graphics, images[spriteIndex], x + i, y, 8192);
    }

    private void drawFrameSprite(int i, int j, int k) {
        drawRotatedImage(graphics, images[i + frameIndex], j, k, 90);
    }

    private void drawSpriteAt(int i, int j, int k) {
        drawRotatedImage(graphics, images[i], j, k, 90);
    }

    // even directions use the base image, odd ones the next image; each pair is rotated by a quarter turn
    private void drawRotatedSprite(int i, int j, int k, int l) {
        // Direction values outside 0-7 draw nothing.
        switch (j) {
            case 0:
                drawRotatedImage(graphics, images[i], k, l, 0);
                break;

            case 1:
                drawRotatedImage(graphics, images[i + 1], k, l, 0);
                break;

            case 2:
                drawRotatedImage(graphics, images[i], k, l, 270);
                break;

            case 3:
                drawRotatedImage(graphics, images[i + 1], k, l, 270);
                break;

            case 4:
                drawRotatedImage(graphics, images[i], k, l, 180);
                break;

            case 5:
                drawRotatedImage(graphics, images[i + 1], k, l, 180);
                break;

            case 6:
                drawRotatedImage(graphics, images[i], k, l, 90);
                break;

            case 7:
                drawRotatedImage(graphics, images[i + 1], k, l, 90);
                break;

            default:
                break;
        }
    }
}
