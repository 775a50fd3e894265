import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Renders every screen for a fixed 128x160 display and keeps settings, high scores and game
 * snapshots in the record store "dragon1". frameCount serves as the y where the soft key bar
 * begins, so menus and footers are anchored to it.
 */
public class GameCanvas extends Canvas implements Runnable {
  String versionText = "版本 1.0.0";
  private int animFrame;
  Font font2;
  public String leftFooter;
  public String playerTitle;
  /**
   * paint handles states 1 to 4, 6 to 8, 777 and 778; any other value draws nothing.
   */
  public int gameState;
  public String[] menuItems2;
  public String[] creditLines;
  public int[] inventory;
  public int bonus;
  public boolean dashing;
  public boolean blinking2;
  public boolean bossActive2;
  public int stage;
  public int distance;
  public boolean isMuted;
  public int blinkTimer2;
  public int pauseTimer;
  public int cursor;
  public int menuCursor2;
  public int optionIndex;
  public boolean gameOver;
  public boolean introShown;
  public boolean changeMode;
  public boolean bossIntro;
  public int[] stats;
  public int experience;
  public int frame;
  public int dialogKind;
  public boolean bossEnded;
  public Actor player;
  public Actor[] actors;
  public boolean autoFire;
  public boolean hasFire;
  public boolean introDone;
  public int dialogCursor1;
  public boolean nightMode;
  public int dialogCursor2;
  public boolean choiceOpen;
  /**
   * Index 0 and index 3 each hold an unlocked level count that saveRecord raises by at most one
   * per call and never past 3. Index 1 picks the sound menu text, and index 2 picks which of the
   * two counts sizes the level menu.
   */
  public byte[] saveData;
  public int cursorRow;
  public int currentPlayer;
  public int lastFrame2;
  protected final Font largeFont;
  protected final Font font;
  protected final Font boldFont;
  int frameCount;
  protected Image[] images;
  int tick;
  protected RecordStore recordStore;
  protected int pendingAction;
  protected int hudTimer;
  protected int lives;
  protected int kills;
  protected int maxHealth;
  protected int combo;
  protected int mode;
  protected int offsetX;
  protected int cameraX;
  protected int menuIndex;
  /**
   * Five high scores, kept in descending order by updateHighScores and stored as record 2.
   */
  public int[] levelProgress;
  protected static final String[] difficultyItems
       = {"简单难度", "困难难度"};
  protected static final String[] menuItems
       = {"菜单", "关卡 1", "关卡 2", "关卡 3"};
  protected static final String[] soundOnItems
       = {"菜单", "声音 开"};
  protected static final String[] soundOffItems
       = {"菜单", "声音 关"};
  private int helpScroll;
  Graphics graphics;
  Image backImage;
  int bgScroll;
  int counter;

  // Slot 0 stores the settings record, slot 1 the high score table;
  // higher slots store a snapshot of the running game and may unlock a level.
  protected void saveRecord(int slot) {
    // RMS record ids start at 1, so slot 0 lands on record 1, slot 1 on record 2 and slot n from 2
    // up on record n + 1. setRecord only replaces an existing record. Any store failure is
    // dropped, and the in-memory values stay unsaved.
    if (slot < 2) {
      try {
        this.recordStore = RecordStore.openRecordStore("dragon1", true);
        if (slot == 0) {
          this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
          if (this.saveData[1] != 0) {}
        } else {
          // Five scores of four big-endian bytes each make the 20-byte record 2. readInt at
          // offsets 0, 4, 8, 12 and 16 recovers them.
          byte[] data = new byte[20];
          for (int i = 0; i < 5; i++) {
            writeInt(data, 4 * i, this.levelProgress[i]);
          }
          this.recordStore.setRecord(2, data, 0, data.length);
        }
        this.recordStore.closeRecordStore();
      } catch (RecordStoreException e) {}
    } else if (slot < 5) {
      // Raises the unlocked count by one, and only while it is below slot - 1 and below 3. For
      // example, saving slot 4 with a count of 0 gives 1, not 3, so levels unlock one step per
      // save.
      if (this.saveData[0] < slot - 1 && this.saveData[0] < 3) {
        this.saveData[0] = (byte) (this.saveData[0] + 1);
        try {
          this.recordStore = RecordStore.openRecordStore("dragon1", true);
          this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
          this.recordStore.closeRecordStore();
        } catch (RecordStoreException e) {}
      }
      // The snapshot values are kept in these fields as well as written, so they still hold the
      // last saved game after the store is closed.
      this.pendingAction = this.player.health;
      this.hudTimer = this.player.score;
      this.lives = this.inventory[0];
      this.kills = this.inventory[1];
      this.maxHealth = this.inventory[2];
      this.combo = this.inventory[3];
      this.mode = this.inventory[4];
      this.offsetX = this.bonus;
      this.cameraX = this.experience;
      this.menuIndex = this.player.power;
      try {
        this.recordStore = RecordStore.openRecordStore("dragon1", true);
        // Snapshot layout is ten four-byte ints in this order: health, score, inventory[0..4],
        // bonus, experience, power. A reader must use the same offsets.
        byte[] data = new byte[40];
        writeInt(data, 0, this.pendingAction);
        writeInt(data, 4, this.hudTimer);
        writeInt(data, 8, this.lives);
        writeInt(data, 12, this.kills);
        writeInt(data, 16, this.maxHealth);
        writeInt(data, 20, this.combo);
        writeInt(data, 24, this.mode);
        writeInt(data, 28, this.offsetX);
        writeInt(data, 32, this.cameraX);
        writeInt(data, 36, this.menuIndex);
        // Slots 2 to 4 land on records 3 to 5.
        this.recordStore.setRecord(slot + 1, data, 0, data.length);
        this.recordStore.closeRecordStore();
      } catch (RecordStoreException e) {}
    } else {
      // Same one-step unlock, but counted in saveData[3] against slot - 4. Slot 5 allows up to 1
      // and slot 7 up to 3.
      if (this.saveData[3] < slot - 4 && this.saveData[3] < 3) {
        this.saveData[3] = (byte) (this.saveData[3] + 1);
        try {
          this.recordStore = RecordStore.openRecordStore("dragon1", true);
          this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
          this.recordStore.closeRecordStore();
        } catch (RecordStoreException e) {}
      }
      this.pendingAction = this.player.health;
      this.hudTimer = this.player.score;
      this.lives = this.inventory[0];
      this.kills = this.inventory[1];
      this.maxHealth = this.inventory[2];
      this.combo = this.inventory[3];
      this.mode = this.inventory[4];
      this.offsetX = this.bonus;
      this.cameraX = this.experience;
      this.menuIndex = this.player.power;
      try {
        this.recordStore = RecordStore.openRecordStore("dragon1", true);
        byte[] data = new byte[40];
        writeInt(data, 0, this.pendingAction);
        writeInt(data, 4, this.hudTimer);
        writeInt(data, 8, this.lives);
        writeInt(data, 12, this.kills);
        writeInt(data, 16, this.maxHealth);
        writeInt(data, 20, this.combo);
        writeInt(data, 24, this.mode);
        writeInt(data, 28, this.offsetX);
        writeInt(data, 32, this.cameraX);
        writeInt(data, 36, this.menuIndex);
        // Slots from 5 land on records 6 and up, after the three earlier snapshot records.
        this.recordStore.setRecord(slot + 1, data, 0, data.length);
        this.recordStore.closeRecordStore();
      } catch (RecordStoreException e) {}
    }
  }

  // Inserts the player's score into the sorted table of five high scores.
  protected void updateHighScores() {
    // The table is descending, and the first entry strictly below the score takes it. A tie
    // therefore ranks below the existing equal score. A score no higher than all five leaves the
    // table unchanged.
    for (int i = 0; i < 5; i++) {
      if (this.levelProgress[i] < this.player.score) {
        if (4 != i) {
          // Shifts entries i to 3 down one place and drops the last. For example, i = 1 moves
          // entries 1, 2 and 3 to 2, 3 and 4.
          int[] tail = new int[4 - i];
          System.arraycopy(this.levelProgress, i, tail, 0, tail.length);
          System.arraycopy(tail, 0, this.levelProgress, i + 1, tail.length);
        }
        this.levelProgress[i] = this.player.score;
        return;
      }
    }
  }

  // Reads a big-endian int from four bytes.
  private int readInt(byte[] data, int offset) {
    // Masking with 0xff stops sign extension. Without it, a stored byte 0x80 would widen to
    // 0xFFFFFF80 and overwrite the higher bytes.
    return (data[0 + offset] & 0xff) << 24 | (data[1 + offset] & 0xff) << 16
        | (data[2 + offset] & 0xff) << 8 | data[3 + offset] & 0xff;
  }

  // Writes an int as four big-endian bytes.
  private void writeInt(byte[] data, int offset, int value) {
    // Most significant byte first, matching readInt. offset + 3 must lie inside the array.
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
                        (128 - this.font2.stringWidth("得分")) / 2,
                        20,
                        (16 | 1));
    graphics.setFont(this.font);
    graphics.setColor(0xFFFFFF);
    // Shows the top four of the five stored scores, in rows 28 pixels apart at y 40, 68, 96 and
    // 124.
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
              .append(this.levelProgress[i])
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
                        (128 - this.font2.stringWidth("关于")) / 2,
                        20,
                        (16 | 1));
    graphics.setColor(0xFFFFFF);
    graphics.drawString(this.versionText,
                        (128 - this.font2.stringWidth(this.versionText)) / 2,
                        80, (16 | 4));
  }

  private void drawFooter(Graphics graphics) {
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(0x499090);
    // Fills from frameCount to the bottom edge as the soft key bar behind the labels.
    graphics.fillRect(0, this.frameCount, 128, 160 - this.frameCount);
    graphics.setColor(0x000000);
    graphics.setFont(this.font);
    if (this.leftFooter != null) {
      graphics.drawString(this.leftFooter,
                          2,
                          160 - this.font2.getHeight(),
                          (16 | 4));
    }
    if (this.playerTitle != null) {
      // Right-aligns the label by subtracting its width from the screen width.
      graphics.drawString(this.playerTitle,
                          128 - this.font2.stringWidth(this.playerTitle),
                          160 - this.font2.getHeight(),
                          (16 | 4));
    }
  }

  private void drawHelp(Graphics graphics) {
    // Scroll is in pixels and uses the same font height + 1 step that drawTextList uses per line,
    // so the heading and the list move together.
    int scroll = this.helpScroll * (this.font.getHeight() + 1);
    // Number of lines that fit under the 20-pixel heading. For example, frameCount 144 with a
    // 12-pixel font gives 10.
    int lines = (this.frameCount - 20) / this.font.getHeight();
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setFont(this.font);
    // menuItems2 must not be empty, since drawScrollBar divides by its length.
    drawScrollBar(graphics,
                  this.frameCount,
                  8,
                  this.helpScroll, this.helpScroll + lines,
                  this.menuItems2.length, 0x000000, 0xC0C0C0, 0x0000FF);
    graphics.setColor(0xFF0000);
    graphics.drawString("帮助",
                        (128 - this.font2.stringWidth("帮助")) / 2,
                        4 - scroll, (16 | 1));
    graphics.setColor(0xFFFFFF);
    graphics.setClip(0, 0, 166, this.frameCount);
    drawTextList(graphics,
                 0, this.frameCount,
                 this.font, this.menuItems2,
                 2, 20 - scroll, (16 | 4));
  }

  /**
   * Draws items top-down at font height + 1 spacing and skips lines whose top lies outside [miny,
   * maxy). Returns the y below the last item, whether or not that item was drawn.
   */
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
    // Thumb ends are proportional to the visible range. For example, barHeight 144, top 2, bottom
    // 12 and itemCount 20 give y1 14 and y2 86 after integer division. itemCount must be non-zero.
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
    // The thumb is inset 1 pixel at each end, so a range under 3 pixels gives zero or negative
    // height and no thumb.
    g.fillRect(128 - barWidth, y1 + 1, barWidth - 2, y2 - y1 - 2);
  }

  protected void paint(Graphics graphics) {
    this.graphics = graphics;
    setSoftKeys();
    graphics.setClip(0, 0, 128, 160);
    // Draw order inside each case matters, because later calls paint over earlier ones. That is
    // why dialogs and the footer come last.
    switch (gameState) {
      case 1:
        drawLoadingScreen(graphics);
        break;
      case 2:
        drawScrollingTiles(graphics);
        if (this.bossActive2) {
          drawTrail(graphics);
        }
        drawSprites(graphics);
        drawEffects(graphics);
        drawSplash(graphics);
        if (this.introDone) {
          drawMenu(graphics,
                   mainMenuItems, this.cursor, 1,
                   mainMenuItems.length - 1,
                   0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF,
                   -1);
          drawDialogs(graphics);
        }
        drawFooter(graphics);
        break;
      case 3:
        if (this.gameOver) {
          // With bossEnded the menu starts at item 1 and shows one fewer item, so item 0 is never
          // listed.
          drawMenu(graphics,
                   pauseMenuItems, this.cursor, this.bossEnded ? 1 : 0,
                   this.bossEnded ? pauseMenuItems.length - 1
                                  : pauseMenuItems.length,
                   0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF,
                   -1);
          drawDialogs(graphics);
          drawFooter(graphics);
        } else {
          // This branch shows a text screen instead of the playfield, except when dialogKind is 1.
          if (this.isMuted && this.dialogKind != 1) {
            drawPause(graphics);
            drawTitle(graphics);
            break;
          }
          if (this.stage == 1 && this.frame == 0) {
            drawBlank(graphics);
            break;
          }
          drawScrollingTiles(graphics);
          // T is indexed with stage - 1, so stage must be at least 1 here.
          if (!this.isMuted || T[this.stage - 1][this.animFrame] == 2
              || this.stage == 3) {
            drawSprites(graphics);
            drawEffects2(graphics);
          }
          if (this.stage == 1 && this.bossActive2) {
            drawTrail(graphics);
          }
          if (!this.player.dying) {
            if (this.bossIntro) {
              drawRisingEffect(graphics);
            }
            if (this.dashing) {
              drawTower(graphics);
            }
            if (this.hasFire) {
              drawGround(graphics);
            }
            if (this.blinking2) {
              drawSpinner(graphics);
            }
          }
          drawBullets(graphics);
          drawEffects(graphics);
          if (!this.isMuted) {
            drawPickups(graphics);
          }
          if (!this.bossEnded) {
            if (!this.isMuted) {
              drawPlayerSprite(graphics);
            }
            if (this.autoFire) {
              drawStageClear(graphics);
            }
            if (this.distance < 25) {
              drawStartText(graphics);
            }
          }
          drawScore(graphics);
          if (!this.isMuted) {
            drawLifeIcon(graphics);
            drawKeys(graphics);
          }
          drawHud(graphics);
          drawSendHint(graphics);
          if (!this.isMuted) {
            drawHealthBar(graphics);
          }
          if (this.bossEnded) {
            drawGameOver(graphics);
          }
          if (!this.bossEnded && this.dialogKind == 1 && this.isMuted) {
            drawSkip(graphics);
            drawCredits(graphics);
          }
        }
        break;
      case 4:
        drawFrame(graphics);
        drawStats(graphics, this.cursorRow);
        if (this.gameOver) {
          drawMenu(graphics,
                   pauseMenuItems, this.cursor, 0, pauseMenuItems.length,
                   0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF,
                   -1);
          drawDialogs(graphics);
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

  private void drawDialogs(Graphics graphics) {
    if (this.nightMode) {
      drawMenu(graphics,
               difficultyItems, this.dialogCursor1,
               0, 2,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
    if (this.choiceOpen) {
      drawMenu(graphics,
               difficultyItems, this.dialogCursor2,
               0, 2,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
    // Shows the unlocked count + 1 items. Both counts stop at 3, so this never exceeds the four
    // entries of menuItems.
    if (this.introShown) {
      drawMenu(graphics,
               menuItems, this.menuCursor2,
               0, this.saveData[2]!=0 ? this.saveData[3] + 1 : this.saveData[0] + 1,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
    if (this.changeMode) {
      drawMenu(graphics,
               this.saveData[1] != 1 ? soundOffItems : soundOnItems,
               this.optionIndex, 0, 2,
               0xCEFFFF, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0x8080FF, -1);
    }
  }

  // Draws a menu panel above the soft key bar; if it does not fit, only as many
  // items are shown as fit, scrolled so that the focused item stays visible.
  protected void drawMenu(Graphics g, String[] items, int focusIdx,
                          int firstIdx, int visible, int bgColor,
                          int borderColor, int fillColor, int itemColor,
                          int focusBg, int focusFg, int textColor) {
    // The extra 7 pixels cover the panel border and padding. For example, four items at font
    // height 12 give 55.
    int height = visible * this.font.getHeight() + 7;
    if (focusIdx < firstIdx) {
      focusIdx = firstIdx;
    }
    // If the panel would rise past the screen top, fewer items are shown. For example, frameCount
    // 40 with font height 12 gives 2 visible items, and focus 3 from first 0 scrolls first to 2.
    if (height > this.frameCount) {
      visible = (this.frameCount - 7) / this.font.getHeight();
      height = visible * this.font.getHeight() + 7;
      if (focusIdx - firstIdx >= visible) {
        firstIdx = focusIdx - visible + 1;
      }
    }
    drawPanel(g, this.frameCount, height, bgColor, borderColor, fillColor,
              itemColor);
    // The highlight bar uses focusFg, and all item text is drawn in focusBg. textColor is only
    // tested against -1, and -1 skips repainting the focused item in bgColor.
    g.setColor(focusFg);
    g.fillRect(3, this.frameCount - height + 3
                      + this.font.getHeight() * (focusIdx - firstIdx),
               117, this.font.getHeight());
    g.setFont(this.font);
    g.setColor(focusBg);
    int y = this.frameCount - height + 3;
    // firstIdx + visible must not exceed items.length.
    for (int i = firstIdx; i < firstIdx + visible; ++i) {
      g.drawString(items[i], 10, y, (16 | 4));
      y += this.font.getHeight();
    }
    if (textColor != -1) {
      g.setColor(bgColor);
      g.drawString(items[focusIdx],
                   10,
                   this.frameCount - height + 3
                       + this.font.getHeight() * (focusIdx - firstIdx),
                   (16 | 4));
    }
  }

  public void drawPanel(Graphics g, int y, int h, int bgColor,
                        int borderColor, int fillColor, int itemColor) {
    // Layers overlap, so order matters. First the background band, then a borderColor rectangle
    // offset 2 pixels down and right, then the fillColor frame, then the itemColor interior inset
    // 1 pixel.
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

  private void drawTitle(Graphics graphics) {
    graphics.setColor(0xFFFFFF);
    graphics.setFont(this.font);
    // Clipping keeps the scrolling text inside the 118x118 area.
    graphics.setClip(10, 18, 118, 118);
    if (this.dialogKind == 0) {
      // Credits scroll up one pixel per pauseTimer step and are drawn only while their top lies
      // between 20 and 130.
      drawTextList(graphics,
                   20, 130, this.font, creditLines,
                   11, 20 - this.pauseTimer, (16 | 4));
    } else {
      drawStory(graphics);
    }
  }

  private void drawStory(Graphics graphics) {
    if (this.pauseTimer > 120) {
      graphics.drawImage(this.images[139], 23, 15, 0);
    }
    graphics.setFont(this.font);
    // Text fades in and out over a 120-frame cycle.
    int value = this.pauseTimer % 120;
    // Colour is black for 0-4, ramps to white through 29, holds white from 30 to 69, ramps down to
    // black by 100 and stays black up to 119.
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
    // The text shows only during the first cycle. After 120 frames the image and the continue
    // prompt replace it.
    if (this.pauseTimer < 100) {
      drawTextList(graphics,
                   40, 180, this.font, creditLines,
                   88, 60, (16 | 1));
    } else if (this.pauseTimer > 120) {
      graphics.drawString("继续......",
                          (128 - this.font2.stringWidth("继续......")) / 2,
                          170, (16 | 1));
    }
  }

  private void drawCredits(Graphics graphics) {
    drawGround2(graphics);
    graphics.setColor(0xFFFFFF);
    graphics.setFont(this.largeFont);
    // Scrolls up two lines per animFrame step. Lines are drawn only while their top lies between
    // 122 and 140.
    drawTextList(graphics,
                 122, 160 - 20,
                 this.largeFont, this.creditLines,
                 128 / 16, 160 + 10 - (this.largeFont.getHeight() + 1)
                               * this.animFrame * 2, (16 | 4));
  }

  private void drawGround2(Graphics graphics) {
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

  private void drawFrame(Graphics graphics) {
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

  private void drawPause(Graphics graphics) {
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
    // The skip prompt blinks with an 8-frame period: shown for pauseTimer 0-3 and hidden for 4-7.
    int interval = 4;
    if (this.pauseTimer / interval % 2 == 0) {
      graphics.setClip(0, 0, 128, 160);
      graphics.drawString("略过: *",
                          6 + 7 + 1,
                          160 - this.font2.getHeight() - 6, 0);
    }
  }

  private void drawSkip(Graphics graphics) {
    // A T value of 0 draws image 70 on the right half, and 1 draws image 69 from the left edge,
    // both centred vertically. Other values draw neither.
    if (T[this.stage - 1][this.animFrame] == 0) {
      graphics.drawImage(this.images[70],
                         64,
                         (160 - this.images[70].getHeight()) / 2, 0);
    } else if (T[this.stage - 1][this.animFrame] == 1) {
      graphics.drawImage(this.images[69],
                         0,
                         (160 - this.images[69].getHeight()) / 2, 0);
    }
    // Same 8-frame blink as drawPause, driven by blinkTimer2.
    if (this.blinkTimer2 / 4 % 2 == 0) {
      graphics.setColor(0xFFFFFF);
      graphics.setClip(0, 0, 128, 160);
      graphics.drawString("略过: *", 6, 148, 0);
    }
  }
}
