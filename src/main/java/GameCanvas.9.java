import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
    protected static final String[] MENU_TITLES = {"菜单", "关卡 1", "关卡 2", "关卡 3"};

    public Sprite[] enemies;
    public Sprite[] bullets;
    public int stage;
    public String label;
    public Sprite player;
    public int dirX;
    public int dirY;
    /**
     * Shared cursor into enemies and bullets. Helpers read the slot it names instead of taking it
     * as an argument.
     */
    public int index;
    /**
     * drawSprites only ever clears this, while types 5, 15 and 26 are being destroyed.
     */
    public boolean bossAlive;
    /**
     * drawSprites only ever clears this, while types 6, 18 and 27 are being destroyed.
     */
    public boolean canAttack;
    protected Image[] images;
    protected int cameraX;


    /**
     * Draws the current bullet with one of three images from {@code baseIndex},
     * rotated in 90 degree steps according to {@code facing}.
     */
    private void drawFacing(int baseIndex, int offset, int facing)
    {
        // Facings 0-11 come in groups of three. The group picks the rotation (0, 270, 180, 90) and
        // the position within it picks base, base+1 or base+2. For example, facing 7 is image
        // base+1 at 180. Values outside 0-11 draw nothing. The bullet drawn is bullets[index],
        // shifted up and left by offset.
        switch (facing)
        {
            case 0:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].posX - offset, bullets[index].posY - offset, 0);
                return;
            case 1:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].posX - offset, bullets[index].posY - offset, 0);
                return;
            case 2:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].posX - offset, bullets[index].posY - offset, 0);
                return;
            case 3:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].posX - offset, bullets[index].posY - offset, 270);
                return;
            case 4:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].posX - offset, bullets[index].posY - offset, 270);
                return;
            case 5:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].posX - offset, bullets[index].posY - offset, 270);
                return;
            case 6:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].posX - offset, bullets[index].posY - offset, 180);
                return;
            case 7:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].posX - offset, bullets[index].posY - offset, 180);
                return;
            case 8:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].posX - offset, bullets[index].posY - offset, 180);
                return;
            case 9:
                drawRotatedImage(graphics, images[baseIndex], bullets[index].posX - offset, bullets[index].posY - offset, 90);
                return;
            case 10:
                drawRotatedImage(graphics, images[baseIndex + 1], bullets[index].posX - offset, bullets[index].posY - offset, 90);
                return;
            case 11:
                drawRotatedImage(graphics, images[baseIndex + 2], bullets[index].posX - offset, bullets[index].posY - offset, 90);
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
        // Frames 1 and 2 share image base+1, and frames 3 and 4 share base+2. Any frame outside
        // 0-4 draws nothing.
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
        // Ten frames map onto three images. 0 and 5 use base, 1, 4, 6 and 9 use base+1, and 2, 3,
        // 7 and 8 use base+2. Frames 4, 5 and 6 pass transform 8192. Other values draw nothing.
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

    private void drawSprites(Graphics graphics)
    {
        // index is a field, not a local, because setDirection and the draw helpers read
        // enemies[index]. Nothing called inside these loops may move it.
        index = 0;
        // Exactly 24 slots are scanned, so enemies must hold at least 24 non-null entries even
        // when fewer are in play.
        while (index < 24)
        {
            if (enemies[index].active && !isFlyingType(enemies[index].type))
            {
                switch (enemies[index].type)
                {
                    case 0:
                        // In every case, a false effectMode draws the live image and stops. A true
                        // one draws the destruction through drawSmallEnemy or drawLargeEnemy and
                        // advances animTick.
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(enemies[index].mirrored ? images[88] : images[89], enemies[index].posX - 8, enemies[index].posY - 8, 0);
                            break;
                        }
                        drawSmallEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 1:
                        if (!enemies[index].effectMode)
                        {
                            // frame / 4 % 2 switches between images 90 and 91 every four frames:
                            // frames 0-3 show 90, 4-7 show 91, and 8-11 show 90 again.
                            graphics.drawImage(images[90 + (enemies[index].frame / 4 % 2)], enemies[index].posX - 12, enemies[index].posY - 12, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 2:
                    case 7:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[92 + (enemies[index].frame / 4 % 2)], enemies[index].posX - 12, enemies[index].posY - 12, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 5:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[98 + (enemies[index].frame / 4 % 2)], enemies[index].posX - 24, enemies[index].posY - 24, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        // The debris burst is spawned only while animTick is still 0. The
                        // increment below keeps it to the first destruction frame unless animTick
                        // is reset.
                        if (enemies[index].animTick == 0)
                        {
                            spawnEnemyEffect(-11, 5, 2, 1);
                            spawnEnemyEffect(11, 1, 3, 2);
                            spawnEnemyEffect(0, -11, 7, 1);
                            spawnEnemyEffect(-6, 4, 8, 2);
                            spawnEnemyEffect(3, 4, 11, 1);
                        }
                        enemies[index].animTick++;
                        // Clears bossAlive on every destruction frame of this type. Types 15 and
                        // 26 do the same.
                        bossAlive = false;
                        break;
                    case 10:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[104], enemies[index].posX - 8, enemies[index].posY - 24, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        if (enemies[index].animTick == 0)
                        {
                            spawnEnemyEffect(0, -8, 1, 1);
                            spawnEnemyEffect(0, 8, 3, 1);
                            spawnEnemyEffect(0, 1, 8, 1);
                        }
                        enemies[index].animTick++;
                        break;
                    case 11:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[105], enemies[index].posX - 16, enemies[index].posY - 48, 0);
                            graphics.drawImage(images[119], enemies[index].posX - 8, enemies[index].posY - 8 + 17, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        if (enemies[index].animTick == 0)
                        {
                            spawnEnemyEffect(0, 12, 1, 2);
                            spawnEnemyEffect(0, -13, 2, 2);
                            spawnEnemyEffect(1, 4, 7, 1);
                            spawnEnemyEffect(-1, -2, 9, 1);
                        }
                        enemies[index].animTick++;
                        break;
                    case 12:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[106], enemies[index].posX - 16, enemies[index].posY - 48, 0);
                        // Variants 0-2 stack extra parts 16 and 29 pixels above the body. Any
                        // other variant draws the body alone.
                        if (enemies[index].variant == 0)
                        {
                            graphics.drawImage(images[111], enemies[index].posX - 8, enemies[index].posY - 8 - 29, 0);
                            graphics.drawImage(images[111], enemies[index].posX - 8, enemies[index].posY - 8 - 16, 0);
                        }
                        else if (enemies[index].variant == 1)
                        {
                            graphics.drawImage(images[111], enemies[index].posX - 8, enemies[index].posY - 8 - 29, 0);
                            graphics.drawImage(images[110], enemies[index].posX - 12, enemies[index].posY - 12 - 16, 0);
                        }
                        else if (enemies[index].variant == 2)
                        {
                            graphics.drawImage(images[110], enemies[index].posX - 12, enemies[index].posY - 12 - 29, 0);
                        }
                            break;
                        }
                        // Only this type passes 10 as the last argument to drawLargeEnemy. Every
                        // other case passes 0.
                        drawLargeEnemy(graphics, 0, 10);
                        if (enemies[index].animTick == 0)
                        {
                            spawnEnemyEffect(3, 8, 1, 1);
                            spawnEnemyEffect(-3, -6, 2, 1);
                            spawnEnemyEffect(0, 22, 5, 2);
                            spawnEnemyEffect(0, -23, 5, 2);
                            spawnEnemyEffect(2, -9, 8, 1);
                            spawnEnemyEffect(-4, 0, 10, 2);
                            spawnEnemyEffect(1, 3, 12, 1);
                        }
                        enemies[index].animTick++;
                        break;
                    case 15:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[112], enemies[index].posX - 16, enemies[index].posY - 76, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        if (enemies[index].animTick == 0)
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
                        enemies[index].animTick++;
                        bossAlive = false;
                        break;
                    case 16:
                        if (!enemies[index].effectMode)
                        {
                            // Facing is recomputed from the player offset on every draw, before
                            // the rotated image is chosen.
                            setDirection((player.posX - enemies[index].posX), (player.posY - enemies[index].posY));
                            drawRotatedSprite(114, enemies[index].facing, enemies[index].posX - 12, enemies[index].posY - 12);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 17:
                        if (!enemies[index].effectMode)
                        {
                            // On stage 2 this type uses image 119, drawn 8 pixels up. On any other
                            // stage it uses image 121, drawn 10 pixels up.
                            graphics.drawImage(images[stage != 2 ? 121 : 119], enemies[index].posX - 8, stage != 2 ? enemies[index].posY - 10 : enemies[index].posY - 8, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 18:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[113], enemies[index].posX - 24, enemies[index].posY - 26 - 48, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        if (enemies[index].animTick == 0)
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
                        // Clears canAttack on every destruction frame of this type. Types 27 and 6
                        // do the same.
                        canAttack = false;
                        enemies[index].animTick++;
                        break;
                    case 19:
                        if (!enemies[index].effectMode)
                        {
                            // drawTile draws through the graphics field, not this method's
                            // graphics parameter. The field must refer to the same context, or the
                            // tile lands elsewhere.
                            drawTile(116, 12, enemies[index].spawnKind, enemies[index].posX, enemies[index].posY);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 20:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[121], enemies[index].posX - 8, enemies[index].posY - 8, 0);
                            break;
                        }
                        drawSmallEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 21:
                        if (!enemies[index].effectMode)
                        {
                            setDirection((player.posX - enemies[index].posX), (player.posY - enemies[index].posY));
                            // The base image goes down first so the rotated part from
                            // drawRotatedSprite sits on top of it.
                            graphics.drawImage(images[122], enemies[index].posX - 12, enemies[index].posY - 12, 0);
                            drawRotatedSprite(134, enemies[index].facing, enemies[index].posX - 12, enemies[index].posY - 12);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 22:
                        if (!enemies[index].effectMode)
                        {
                            setDirection((player.posX - enemies[index].posX), (player.posY - enemies[index].posY));
                            graphics.drawImage(images[123], enemies[index].posX - 12, enemies[index].posY - 12, 0);
                            drawRotatedSprite(136, enemies[index].facing, enemies[index].posX - 12, enemies[index].posY - 12);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 27:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[131], enemies[index].posX - 48, enemies[index].posY - 36, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        if (enemies[index].animTick == 0)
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
                        enemies[index].animTick++;
                        canAttack = false;
                        break;
                    case 28:
                        if (!enemies[index].effectMode)
                        {
                            setDirection((player.posX - enemies[index].posX), (player.posY - enemies[index].posY));
                            drawRotatedSprite(132, enemies[index].facing, enemies[index].posX - 12, enemies[index].posY - 12);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    default:
                        break;
                }
                // The hit overlay steps through images 61 to 64, each shown for two draws
                // (effectFrame / 2). Once effectFrame passes 7, it and effectCounter are reset, so
                // a hit lasts eight draws.
                if (enemies[index].effectActive)
                {
                    graphics.drawImage(images[61 + enemies[index].effectFrame / 2], enemies[index].posX + enemies[index].offsetX - 8, enemies[index].posY + enemies[index].offsetY - 12, 0);
                    enemies[index].effectFrame++;
                    if (enemies[index].effectFrame > 7)
                    {
                        enemies[index].effectActive = false;
                        enemies[index].effectCounter = 0;
                        enemies[index].effectFrame = 0;
                    }
                }
            }
            index++;
        }
        // The second pass draws the flying types after all the others, so they are painted over
        // them. Merging the two loops would change the stacking.
        index = 0;
        while (index < 24)
        {
            if (enemies[index].active && isFlyingType(enemies[index].type))
            {
                switch (enemies[index].type)
                {
                    case 3:
                    case 8:
                        if (!enemies[index].effectMode)
                        {
                            // Frames 0-3 and 8-11 show image 94. Frames 4-7 and 12 onward show
                            // image 95.
                            if (enemies[index].frame < 4)
                            {
                                graphics.drawImage(images[94], enemies[index].posX - 16, enemies[index].posY - 12, 0);
                            }
                            else if (enemies[index].frame < 8)
                            {
                                graphics.drawImage(images[95], enemies[index].posX - 16, enemies[index].posY - 12, 0);
                            }
                            else if (enemies[index].frame < 12)
                            {
                                graphics.drawImage(images[94], enemies[index].posX - 16, enemies[index].posY - 12, 0);
                            }
                            else
                            {
                                graphics.drawImage(images[95], enemies[index].posX - 16, enemies[index].posY - 12, 0);
                            }
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 4:
                        if (!enemies[index].effectMode)
                        {
                            // Image 96 is used before frame 7 and image 97 from frame 7 on.
                            if (enemies[index].frame < 7)
                            {
                                graphics.drawImage(images[96], enemies[index].posX - 12, enemies[index].posY - 8, 0);
                            }
                            else
                            {
                                graphics.drawImage(images[97], enemies[index].posX - 12, enemies[index].posY - 8, 0);
                            }
                            if (enemies[index].mirrored)
                            {
                                // Mirrored ones add two copies of image 77, 10 pixels either side.
                                // They switch between a plain drawImage and drawSpriteAt every two
                                // frames (frame % 4 < 2).
                                if (enemies[index].frame % 4 < 2)
                                {
                                    graphics.drawImage(images[77], enemies[index].posX + 10 - 8, enemies[index].posY + 5 - 8, 0);
                                    graphics.drawImage(images[77], enemies[index].posX - 10 - 8, enemies[index].posY + 5 - 8, 0);
                                } else
                                {
                                    drawSpriteAt(77, enemies[index].posX + 10 - 8, enemies[index].posY + 5 - 8);
                                    drawSpriteAt(77, enemies[index].posX - 10 - 8, enemies[index].posY + 5 - 8);
                                }
                            }
                        } else
                        {
                            // Here animTick is advanced before drawSmallEnemy runs, so that call
                            // sees a count one higher than it does in the other cases.
                            enemies[index].animTick++;
                            drawSmallEnemy(graphics, 0, 0);
                        }
                        break;
                    case 6:
                        if (!enemies[index].effectMode)
                        {
                            // This type advances its own frame while drawing and wraps at 16. The
                            // image switches between 100 and 101 every eight frames, and every
                            // extra draw per tick speeds the cycle up.
                            enemies[index].frame = (enemies[index].frame + 1) % 16;
                            drawShadowedSprite(100 + (enemies[index].frame / 8 % 2), enemies[index].posX - 48, enemies[index].posY - 24, 48);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        if (enemies[index].animTick == 0)
                        {
                            spawnEnemyEffect(-11, 3, 1, 1);
                            spawnEnemyEffect(11, -1, 2, 2);
                            spawnEnemyEffect(0, 7, 7, 1);
                            spawnEnemyEffect(-6, -4, 8, 2);
                            spawnEnemyEffect(3, -4, 11, 1);
                        }
                        enemies[index].animTick++;
                        canAttack = false;
                        break;
                    case 13:
                    case 14:
                    case 25:
                        if (!enemies[index].effectMode)
                        {
                            graphics.drawImage(images[107], enemies[index].posX - 16, enemies[index].posY - 12, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 23:
                    case 51:
                        if (!enemies[index].effectMode)
                        {
                            // variant is added straight to 124, so it selects among consecutive
                            // images starting there.
                            graphics.drawImage(images[124 + enemies[index].variant], enemies[index].posX - 16, enemies[index].posY - 12, 0);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 24:
                        if (!enemies[index].effectMode)
                        {
                            drawRotatedSprite(127, enemies[index].variant, enemies[index].posX - 16, enemies[index].posY - 16);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        enemies[index].animTick++;
                        break;
                    case 26:
                        if (!enemies[index].effectMode)
                        {
                            drawShadowedSprite(129 + (enemies[index].frame % 2), enemies[index].posX - 40, enemies[index].posY - 32, 40);
                            break;
                        }
                        drawLargeEnemy(graphics, 0, 0);
                        if (enemies[index].animTick == 0)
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
                        enemies[index].animTick++;
                        bossAlive = false;
                        break;
                    default:
                        break;
                }
                if (enemies[index].effectActive)
                {
                    // Type 46 with a non-zero variant skips the overlay image but still advances
                    // effectFrame, so its hit lasts the same eight draws.
                    if (enemies[index].type != 46 || enemies[index].variant == 0)
                    {
                        graphics.drawImage(images[61 + enemies[index].effectFrame / 2], enemies[index].posX + enemies[index].offsetX - 8, enemies[index].posY + enemies[index].offsetY - 12, 0);
                    }
                    enemies[index].effectFrame++;
                    if (enemies[index].effectFrame > 7)
                    {
                        enemies[index].effectActive = false;
                        enemies[index].effectCounter = 0;
                        enemies[index].effectFrame = 0;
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
        // Zero counts as positive on both axes, so dirX and dirY are always -1 or 1 after this
        // call. Both fields stay set for later readers.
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
        // With dx and dy made non-negative, the ratio picks the sector: dy/dx of at least 2.5
        // gives 0, at least 0.4 gives 7, and anything flatter gives 6. Example: dx 10, dy 3 fails
        // both tests (6 < 50, 15 < 20) and gives 6. dx 4, dy 10 meets 20 >= 20 and gives 0. A zero
        // offset also gives 0.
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
        // Mirroring across the y axis maps 0, 7 and 6 to 0, 1 and 2, so a target at dx -10, dy 3
        // ends at facing 2.
        if (dirX == -1)
        {
            enemies[index].facing = (8 - enemies[index].facing) % 8;
        }
        // This maps f to (12 - f) % 8: 0 becomes 4, 1 becomes 3 and 7 becomes 5, while the flat
        // sectors 2 and 6 stay where they are.
        if (dirY == -1)
        {
            enemies[index].facing = (8 - enemies[index].facing + 4) % 8;
        }
    }

    /**
     * This field, not a parameter, is the context that drawFacing, drawFrame and drawTile draw on.
     */
    Graphics graphics;

}
