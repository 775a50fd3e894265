import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas implements Runnable {
    public String phoneNumber;
    public String label;
    public String infoText;
    public boolean paused;
    public boolean gameOver2;
    public boolean helpVisible;
    public boolean isPaused;
    public int gameState;
    public int menuCursor;
    public String[] menuItems2;
    public int energy;
    public boolean inputPending;
    public int ammo;
    public boolean autoCycle;
    public boolean UP;
    public boolean fireLocked;
    public boolean LEFT;
    public boolean bombHeld;
    public boolean RIGHT;
    public boolean DOWN;
    public boolean bossActive;
    public int cursor;
    public int menuCursor2;
    public int optionIndex;
    public boolean gameOver;
    public boolean introShown;
    public boolean changeMode;
    public int chargeSegments;
    public int[] cellValues;
    public int frame;
    public boolean bossEnded;
    public Sprite player;
    public boolean introDone;
    public boolean finalLevel;
    public int dialogCursor1;
    public boolean nightMode;
    public int dialogCursor2;
    public boolean choiceOpen;
    public byte[] saveData;
    public int cursorRow;
    public int pendingAction;
    public int lastFrame2;
    protected final Font font;
    int frameCount;
    private Dragon dragon;
    protected int counter;
    protected static final String[] menuItems = new String[] { "菜单", "关卡 1", "关卡 2", "关卡 3" };
    private int helpScroll;
    private int timer;
    
    protected void keyPressed(final int n) {
        switch (this.gameState) {
            case 1: {
                this.repaint();
                break;
            }
            case 2: {
                // Overlays are checked in this order: nightMode, choiceOpen, introShown, then
                // changeMode through handleSubMenuKey. Keys reach the menu only when all four are
                // clear.
                if (!this.choiceOpen && !this.changeMode && !this.nightMode && !this.introShown) {
                    // Before introDone, -7 opens the options panel with the menu cursor on 1, -6
                    // only sets introDone, and every other key is ignored.
                    if (n == -7 && !this.introDone) {
                        this.openOptionsPanel();
                        this.introDone = true;
                        this.cursor = 1;
                        break;
                    }
                    if (!this.introDone) {
                        if (n == -6) {
                            this.introDone = true;
                        }
                        break;
                    }
                    this.handleMenuKey(n);
                    break;
                }
                else if (this.nightMode) {
                    this.handleOptionKey(n);
                    break;
                }
                else if (this.choiceOpen) {
                    this.handleChoiceKey(n);
                    break;
                }
                else if (this.introShown) {
                    this.handlePanelKey(n);
                    break;
                }
                else {
                    this.handleSubMenuKey(n);
                    break;
                }
            }
            case 3: {
                // '#' with lives left switches to state 778. There is no break, so the same key
                // still runs through the rest of this case.
                if (this.player.lives > 0 && n == 35) {
                    this.gameState = 778;
                    this.repaint();
                }
                if (this.gameOver) {
                    if (!this.choiceOpen && !this.changeMode && !this.nightMode && !this.introShown) {
                        if (this.bossEnded) {
                            this.handleMenuKey(n);
                            break;
                        }
                        this.handleGameKey(n);
                        break;
                    }
                    else if (this.nightMode) {
                        this.handleOptionKey(n);
                        break;
                    }
                    else if (this.choiceOpen) {
                        this.handleChoiceKey(n);
                        break;
                    }
                    else if (this.introShown) {
                        this.handlePanelKey(n);
                        break;
                    }
                    else {
                        this.handleSubMenuKey(n);
                        break;
                    }
                }
                else {
                    // Every key code pressed during live play is stored in energy; keyReleased
                    // resets it to 16.
                    this.energy = n;
                    switch (n) {
                        case -7: {
                            this.stopMusic();
                            this.gameOver = true;
                            // With bossEnded the pause menu is driven by handleMenuKey, whose
                            // cursor wraps over 1..7, so the cursor has to start at 1, not 0.
                            if (this.bossEnded) {
                                this.cursor = 1;
                                break;
                            }
                            this.cursor = 0;
                            break;
                        }
                        case -2:
                        case 56: {
                            this.DOWN = true;
                            break;
                        }
                        case -1:
                        case 50: {
                            this.UP = true;
                            break;
                        }
                        case -3:
                        case 52: {
                            this.LEFT = true;
                            break;
                        }
                        case -4:
                        case 54: {
                            this.RIGHT = true;
                            break;
                        }
                        case -5:
                        case 53: {
                            this.bombHeld = true;
                            break;
                        }
                        case 49: {
                            this.autoCycle = true;
                            break;
                        }
                        case 51: {
                            this.fireLocked = true;
                            break;
                        }
                    }
                    break;
                }
            }
            case 4: {
                if (this.gameOver) {
                    if (!this.choiceOpen && !this.changeMode && !this.nightMode && !this.introShown) {
                        this.handleGameKey(n);
                        break;
                    }
                    else if (this.nightMode) {
                        this.handleOptionKey(n);
                        break;
                    }
                    else if (this.choiceOpen) {
                        this.handleChoiceKey(n);
                        break;
                    }
                    else if (this.introShown) {
                        this.handlePanelKey(n);
                        break;
                    }
                    else {
                        this.handleSubMenuKey(n);
                        break;
                    }
                }
                else {
                    // -7 opens the pause menu only when frame is nonzero. Every key, that one
                    // included, is still stored in energy and flagged in inputPending.
                    if (n == -7 && this.frame != 0) {
                        this.stopMusic();
                        this.gameOver = true;
                        this.cursor = 0;
                    }
                    this.energy = n;
                    this.inputPending = true;
                    break;
                }
            }
            case 6:
                this.handleListKey(n);
                break;
            case 7:
            case 8:
                // States 6, 7 and 8 return to the state that activateSelection saved in
                // menuCursor.
                if (n == -7 || n == -5) {
                    this.gameState = this.menuCursor;
                    break;
                }
                break;
            case 777: {
                // Only '#' (35) with a successful send starts level play. frame is set to -1 and
                // then incremented, so it ends at 0. Any other key, or a failed send, takes the
                // else branch: a reset and a return to state 2.
                if (n == 35 && this.sendSms(this.phoneNumber, this.label)) {
                    this.gameState = 3;
                    this.frame = -1;
                    this.setLevel(1);
                    ++this.ammo;
                    ++this.frame;
                    this.repaint();
                    this.delay(100);
                }
                else {
                    // The reset zeroes the score, marks the player alive and saves record 1 before
                    // spawning the effects and setting the title state.
                    this.setLevel(6);
                    this.player.score = 0;
                    this.player.alive = true;
                    this.insertScore();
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
                // '*' (42) has already gone through the else branch above, so this block runs the
                // same reset again.
                if (n == 42) {
                    this.setLevel(6);
                    this.player.score = 0;
                    this.player.alive = true;
                    this.insertScore();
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
                // outcome in this state resumes play in state 3 with setLevel(1).
                if (n == 35 && this.sendSms(this.phoneNumber, this.infoText)) {
                    final Sprite player = this.player;
                    player.lives += 9;
                    if (this.player.lives > 19) {
                        this.player.lives = 19;
                    }
                    this.gameState = 3;
                    this.setLevel(1);
                    ++this.ammo;
                    ++this.frame;
                    this.repaint();
                    this.delay(100);
                    this.repaint();
                }
                else {
                    this.gameState = 3;
                    this.setLevel(1);
                    ++this.ammo;
                    ++this.frame;
                    this.repaint();
                    this.delay(100);
                    this.repaint();
                }
                if (n == 42) {
                    this.gameState = 3;
                    this.setLevel(1);
                    ++this.ammo;
                    ++this.frame;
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
                this.setPlayerInfo(null, null);
                break;
            }
            case 2: {
                if (this.introDone) {
                    if (this.changeMode) {
                        this.setPlayerInfo("更改", "返回");
                        break;
                    }
                    this.setPlayerInfo("选择", "返回");
                    break;
                }
                else {
                    this.setPlayerInfo("菜单", "开始");
                    break;
                }
            }
            case 3: {
                if (this.gameOver) {
                    if (this.changeMode) {
                        this.setPlayerInfo("更改", "返回");
                    }
                    else if (this.nightMode || this.choiceOpen || this.introShown) {
                        this.setPlayerInfo("选择", "返回");
                    }
                    else {
                        this.setPlayerInfo("选择", this.bossEnded ? null : "返回");
                    }
                    break;
                }
                if (this.bossEnded) {
                    this.setPlayerInfo(null, "菜单");
                    break;
                }
                this.setPlayerInfo(null, null);
                break;
            }
            case 4: {
                if (this.gameOver) {
                    if (this.changeMode) {
                        this.setPlayerInfo("更改", "返回");
                    }
                    else {
                        this.setPlayerInfo("选择", "返回");
                    }
                    break;
                }
                // A cursorRow above 10 switches the labels to the next-level pair, or to the
                // ending pair when finalLevel is set.
                if (this.cursorRow > 10) {
                    if (this.finalLevel) {
                        this.setPlayerInfo("结语", "菜单");
                        break;
                    }
                    this.setPlayerInfo("下一关", "菜单");
                    break;
                }
                else {
                    this.setPlayerInfo("略过", "菜单");
                    break;
                }
            }
            case 6:
            case 7:
            case 8: {
                this.setPlayerInfo(null, "返回");
                break;
            }
        }
    }
    
    /**
     * Up and down toggle dialogCursor1 between 0 and 1. Confirming stores the value in saveData[2]
     * and saves it before resuming state 3. -7 closes the panel without saving.
     */
    private void handleOptionKey(final int n) {
        switch (n) {
            case -6:
            case -5:
            case 53: {
                this.saveData[2] = (byte)this.dialogCursor1;
                this.saveRecord(0);
                this.gameState = 3;
                this.gameOver = false;
                this.nightMode = false;
                this.gameOver2 = true;
                break;
            }
            case -7: {
                this.nightMode = false;
                break;
            }
            case -2:
            case 56:
            case -1:
            case 50: {
                if (this.dialogCursor1 == 0) {
                    this.dialogCursor1 = 1;
                    break;
                }
                this.dialogCursor1 = 0;
                break;
            }
        }
    }
    
    private void handleListKey(final int n) {
        // number of text lines that fit on the screen
        final int n2 = (this.frameCount - 20) / (this.font.getHeight() + 1);
        switch (n) {
            case -1:
            case 50: {
                if (this.helpScroll > 0) {
                    --this.helpScroll;
                    this.repaint();
                    break;
                }
                break;
            }
            case -2:
            case 56: {
                // Scrolling stops once the last line is visible. With frameCount 208 and font
                // height 15, n2 = 188 / 16 = 11, so 30 lines keep helpScroll within 0..19. With
                // fewer lines than n2 the bound is negative and down does nothing.
                if (this.helpScroll < this.menuItems2.length - n2) {
                    ++this.helpScroll;
                    this.repaint();
                    break;
                }
                break;
            }
            case -5:
            case -7: {
                this.gameState = this.menuCursor;
                break;
            }
        }
    }
    
    /**
     * The cursor wraps over 1..7, so item 0 (resume) cannot be reached here. -7 only closes the
     * intro menu in state 2.
     */
    private void handleMenuKey(final int n) {
        switch (n) {
            case -6:
            case -5:
            case 53: {
                this.activateSelection();
                break;
            }
            case -7: {
                if (this.gameState == 2) {
                    this.introDone = false;
                    break;
                }
                break;
            }
            case -2:
            case 56: {
                ++this.cursor;
                if (this.cursor == 8) {
                    this.cursor = 1;
                    break;
                }
                break;
            }
            case -1:
            case 50: {
                --this.cursor;
                if (this.cursor == 0) {
                    this.cursor = 7;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Pause menu. The cursor wraps over 0..7. -7 leaves the menu and resumes with pendingAction,
     * the same as choosing item 0.
     */
    private void handleGameKey(final int n) {
        switch (n) {
            case -6:
            case -5:
            case 53: {
                this.activateSelection();
                break;
            }
            case -7: {
                this.setLevel(this.pendingAction);
                this.gameOver = false;
                break;
            }
            case -2:
            case 56: {
                ++this.cursor;
                if (this.cursor == 8) {
                    this.cursor = 0;
                    break;
                }
                break;
            }
            case -1:
            case 50: {
                --this.cursor;
                if (this.cursor == -1) {
                    this.cursor = 7;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Cursor values 0 to 7 each map to one action. Items 3, 4 and 6 store the current state in
     * menuCursor so that states 6, 8 and 7 can return to it. Item 7 exits only from state 2;
     * anywhere else it goes back to the title state.
     */
    private void activateSelection() {
        if (this.cursor == 0) {
            this.gameOver = false;
            this.setLevel(this.pendingAction);
        }
        else if (this.cursor == 1) {
            this.openOptionsPanel();
        }
        else if (this.cursor == 2) {
            this.dialogCursor2 = 0;
            this.choiceOpen = true;
        }
        else if (this.cursor == 3) {
            this.helpScroll = 0;
            this.menuCursor = this.gameState;
            this.gameState = 6;
        }
        else if (this.cursor == 4) {
            this.menuCursor = this.gameState;
            this.gameState = 8;
        }
        else if (this.cursor == 5) {
            this.optionIndex = 0;
            this.changeMode = true;
        }
        else if (this.cursor == 6) {
            this.menuCursor = this.gameState;
            this.gameState = 7;
        }
        else if (this.cursor == 7) {
            if (this.gameState == 2) {
                this.stopMusic();
                // notifyDestroyed does not call destroyApp itself, so destroyApp is called first
                // to run the MIDlet's cleanup.
                this.dragon.destroyApp(false);
                this.dragon.notifyDestroyed();
            }
            else {
                this.returnToMenu();
            }
        }
    }
    
    private void openOptionsPanel() {
        this.dialogCursor1 = 0;
        this.nightMode = true;
    }
    
    /**
     * Uses the same toggle as handleOptionKey and also writes saveData[2]. Confirming then opens
     * the panel with menuCursor2 at 0.
     */
    private void handleChoiceKey(final int n) {
        switch (n) {
            case -6:
            case -5:
            case 53: {
                this.saveData[2] = (byte)this.dialogCursor2;
                this.saveRecord(0);
                this.choiceOpen = false;
                this.introShown = true;
                this.menuCursor2 = 0;
                break;
            }
            case -7: {
                this.choiceOpen = false;
                break;
            }
            case -2:
            case 56:
            case -1:
            case 50: {
                if (this.dialogCursor2 == 0) {
                    this.dialogCursor2 = 1;
                    break;
                }
                this.dialogCursor2 = 0;
                break;
            }
        }
    }
    
    /**
     * The bound b comes from saveData[0] when saveData[2] is 0, otherwise from saveData[3].
     * menuCursor2 wraps over 0..b: with b = 3, down from 3 gives 0 and up from 0 gives 3.
     * Confirming at 0 only closes the panel; above 0 it starts play in state 3.
     */
    private void handlePanelKey(final int n) {
        byte b;
        if (this.saveData[2] == 0) {
            b = this.saveData[0];
        }
        else {
            b = this.saveData[3];
        }
        switch (n) {
            case -6:
            case -5:
            case 53: {
                if (this.menuCursor2 > 0) {
                    this.gameState = 3;
                    this.paused = true;
                    this.gameOver = false;
                }
                this.introShown = false;
                break;
            }
            case -7: {
                this.introShown = false;
                break;
            }
            case -2:
            case 56: {
                ++this.menuCursor2;
                if (this.menuCursor2 == b + 1) {
                    this.menuCursor2 = 0;
                    break;
                }
                break;
            }
            case -1:
            case 50: {
                --this.menuCursor2;
                if (this.menuCursor2 == -1) {
                    this.menuCursor2 = b;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * optionIndex toggles between 0 and 1. Option 0 and -7 close the panel and save. Option 1
     * flips saveData[1] without saving, so the change is stored only when the panel closes.
     */
    private void handleSubMenuKey(final int n) {
        switch (n) {
            case -2:
            case 56:
            case -1:
            case 50: {
                if (this.optionIndex == 1) {
                    this.optionIndex = 0;
                }
                else {
                    this.optionIndex = 1;
                }
                break;
            }
            case -6:
            case -5:
            case 53: {
                switch (this.optionIndex) {
                    case 0: {
                        this.changeMode = false;
                        this.saveRecord(0);
                        break;
                    }
                    case 1: {
                        // 1 - x swaps 0 and 1. Any other stored value leaves that range: 2 becomes
                        // -1.
                        this.saveData[1] = (byte)(1 - this.saveData[1]);
                        if (this.gameState == 2) {
                            if (this.saveData[1] == 1) {
                                this.setLevel(0);
                                break;
                            }
                            this.stopMusic();
                            break;
                        }
                        else {
                            // During play the toggle only sets pendingAction: lastFrame2 when on,
                            // -1 when off. It takes effect when the pause menu resumes through
                            // setLevel(pendingAction).
                            if (this.saveData[1] == 1) {
                                this.pendingAction = this.lastFrame2;
                                break;
                            }
                            this.pendingAction = -1;
                            break;
                        }
                    }
                }
                break;
            }
            case -7: {
                this.changeMode = false;
                this.saveRecord(0);
                break;
            }
        }
    }
    
    private void returnToMenu() {
        this.gameState = 2;
        this.helpVisible = true;
    }
    
    protected void keyRepeated(final int n) {
    }
    
    /**
     * Clears the flags that keyPressed set for the same codes. Releasing 5 or -5 also clears
     * bossActive and chargeSegments and sets isPaused.
     */
    protected void keyReleased(final int n) {
        switch (n) {
            case -2:
            case 56: {
                this.DOWN = false;
                break;
            }
            case -1:
            case 50: {
                this.UP = false;
                break;
            }
            case -3:
            case 52: {
                this.LEFT = false;
                break;
            }
            case -4:
            case 54: {
                this.RIGHT = false;
                break;
            }
            case -5:
            case 53: {
                this.bombHeld = false;
                this.bossActive = false;
                this.isPaused = true;
                this.chargeSegments = 0;
                break;
            }
            case 49: {
                this.autoCycle = false;
                break;
            }
            case 51: {
                this.fireLocked = false;
                break;
            }
        }
        // Runs after every release, whether or not the code matched a case above.
        this.energy = 16;
    }
    
    /**
     * Draws with the top-left anchor (20 = TOP|LEFT). A null image is skipped.
     */
    public static void drawImageAt(final Graphics graphics, final Image image, final int n, final int n2) {
        if (image != null) {
            graphics.drawImage(image, n, n2, 20);
        }
    }
    
    /**
     * n3 is 90, 180, 270 or one of the two mirror codes. Any other value draws the image
     * unchanged. Unlike drawImageAt, a null image throws here. Both full-size buffers are
     * allocated on every call, even when no case matches.
     */
    public static void drawRotatedImage(Graphics graphics, Image image, final int n, final int n2, final int n3) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] array = new int[height];
        final int[] array2 = new int[width];
        final int[] array3 = new int[width * height];
        final int[] array4 = new int[width * height];
        switch (n3) {
            case 90: {
                // The output is height pixels wide and width pixels tall. Source row i, column c
                // lands at row width-1-c, column i. For a 3x2 image the top-right pixel goes to
                // index 0, the top-left of the result, so the turn is counterclockwise.
                image.getRGB(array3, 0, width, 0, 0, width, height);
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        array2[j] = array3[i * width + j];
                    }
                    for (int k = 0; k < width; ++k) {
                        array4[k * height + i] = array2[width - k - 1];
                    }
                }
                image = Image.createRGBImage(array4, height, width, true);
                break;
            }
            case 180: {
                image.getRGB(array3, 0, width, 0, 0, width, height);
                // Reversing the flat array turns the image by 180 degrees: pixel 0 goes to the
                // last slot.
                for (int l = 0; l < width * height; ++l) {
                    array4[width * height - l - 1] = array3[l];
                }
                image = Image.createRGBImage(array4, width, height, true);
                break;
            }
            case 270: {
                // Source row n4, column n6 lands at row n6, column height-1-n4. The top-left pixel
                // ends up at the top-right of the result, so the turn is clockwise.
                image.getRGB(array3, 0, width, 0, 0, width, height);
                for (int n4 = 0; n4 < height; ++n4) {
                    for (int n5 = 0; n5 < width; ++n5) {
                        array2[n5] = array3[n4 * width + n5];
                    }
                    for (int n6 = 0; n6 < width; ++n6) {
                        array4[n6 * height + (height - n4 - 1)] = array2[n6];
                    }
                }
                image = Image.createRGBImage(array4, height, width, true);
                break;
            }
            case 8192: {
                // horizontal mirror; opaque white pixels become transparent
                image.getRGB(array3, 0, width, 0, 0, width, height);
                for (int n7 = 0; n7 < array3.length; ++n7) {
                    if (array3[n7] == -1) {
                        array3[n7] = 0;
                    }
                }
                // The mirror writes back into array3. Copying each row into array2 first keeps
                // pixels from being overwritten before they are read.
                for (int n8 = 0; n8 < height; ++n8) {
                    for (int n9 = 0; n9 < width; ++n9) {
                        array2[n9] = array3[n8 * width + n9];
                    }
                    for (int n10 = 0; n10 < width; ++n10) {
                        array3[n8 * width + n10] = array2[width - n10 - 1];
                    }
                }
                image = Image.createRGBImage(array3, width, height, true);
                break;
            }
            case 16384: {
                // vertical mirror
                image.getRGB(array3, 0, width, 0, 0, width, height);
                for (int n11 = 0; n11 < height; ++n11) {
                    for (int n12 = 0; n12 < width; ++n12) {
                        array2[n12] = array3[n11 * width + n12];
                    }
                    for (int n13 = 0; n13 < width; ++n13) {
                        array4[(height - n11 - 1) * width + n13] = array2[n13];
                    }
                }
                image = Image.createRGBImage(array4, width, height, true);
                break;
            }
        }
        // 20 is TOP|LEFT, so n and n2 are the top-left corner of the drawn image.
        graphics.drawImage(image, n, n2, 20);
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
