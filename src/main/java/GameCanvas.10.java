import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	Font font2;
	public boolean isPaused;
	public int bonusTimer2;
	public int[] collectedItems;
	public int energy;
	public int bombCount2;
	public boolean dashing;
	public boolean blinking2;
	public boolean bossActive2;
	public int stage;
	public int distance;
	public int comboCount;
	public boolean isMuted;
	public boolean dialogActive;
	public boolean dying;
	public int blinkTimer2;
	public int pauseTimer;
	public boolean gameOver;
	public boolean introShown;
	public int chargeSegments;
	public boolean cheatUsed;
	public boolean hitFlash;
	public boolean bossEffect;
	public int loopIndex;
	public int[] cellValues;
	public int[] slotIndexes;
	public int drawIndex;
	public int enemyCount;
	public int keyIndex;
	public int experience;
	public int frame;
	public boolean autoFire;
	public boolean blinking;
	public boolean shotFired;
	public boolean bossEnded;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] bullets2;
	public Sprite[] bullets;
	public Sprite[] items;
	public boolean shotReady;
	public boolean specialActive;
	public int attackStep;
	public int trailIndex;
	public int doorState;
	public int cooldown2;
	public boolean bossAlive;
	public boolean canAttack;
	public int bossIndex;
	public boolean hasFire;
	public int blinkTimer;
	public boolean finalLevel;
	public Sprite[] particles;
	public byte[] saveData;
	protected final Font boldFont;
	protected Image images[];
	int difficulty;
	protected int state;
	protected int lastState;
	protected int phase;
	protected int hudTimer;
	protected static final String[] menuLabels = {"菜单", "关卡 1", "关卡 2", "关卡 3"};
	private int menuIndex;
	int powerBlink;
	int powerLevel;
	int healthBlink;
	int counterE;

	private void drawEffects(Graphics graphics){
		for(drawIndex = 0;drawIndex < 40;drawIndex++){
			if(bullets[drawIndex].active == true)
				switch(bullets[drawIndex].type){
					case 0:
						graphics.drawImage(images[75], bullets[drawIndex].x - 8, bullets[drawIndex].y - 8, Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						graphics.drawImage(images[102], bullets[drawIndex].x - 8, bullets[drawIndex].y - 8, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						graphics.drawImage(images[76], bullets[drawIndex].x - 4, bullets[drawIndex].y - 4, Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						// The look switches every 2 frames between a plain draw and the
						// drawSpriteAt path.
						if(bullets[drawIndex].animTimer % 4 < 2)
							graphics.drawImage(images[77], bullets[drawIndex].x - 8, bullets[drawIndex].y - 8, Graphics.TOP | Graphics.LEFT);
						else
							drawSpriteAt(77,bullets[drawIndex].x - 8, bullets[drawIndex].y - 8);
						bullets[drawIndex].animTimer++;
						break;
					case 10:
					case 4:
						if(bullets[drawIndex].exploding == false){
							drawFacing(84,8,bullets[drawIndex].facing);
						}else{
							// animFrame is raised before the tests, and the ranges share their
							// edges, so at frames 4 and 8 two images are drawn together.
							bullets[drawIndex].animFrame++;
							if(0 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 4)
								graphics.drawImage(images[38], bullets[drawIndex].x - 8, bullets[drawIndex].y - 8, Graphics.TOP | Graphics.LEFT);
							if(4 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 8)
								graphics.drawImage(images[39], bullets[drawIndex].x - 8, bullets[drawIndex].y - 8, Graphics.TOP | Graphics.LEFT);
							if(8 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 12)
								graphics.drawImage(images[40], bullets[drawIndex].x - 8, bullets[drawIndex].y - 8, Graphics.TOP | Graphics.LEFT);
							// Frame 12 draws the last image and frees the slot on the same pass.
							if(bullets[drawIndex].animFrame >= 12)
								bullets[drawIndex].active = false;
						}
						break;
					case 5:
						if(bullets[drawIndex].exploding == false){
							if(bullets[drawIndex].facing < 9){
								drawRotatedSprite(108,bullets[drawIndex].facing,bullets[drawIndex].x - 16, bullets[drawIndex].y - 16);
							}else{
								if(bullets[drawIndex].facing == 9)
									graphics.drawImage(images[110], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
								else
									graphics.drawImage(images[111], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							}
						}else{
							bullets[drawIndex].animFrame++;
							if(0 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 4)
								graphics.drawImage(images[41], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(4 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 6)
								graphics.drawImage(images[42], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(6 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 9)
								graphics.drawImage(images[43], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(9 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 12)
								graphics.drawImage(images[44], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(bullets[drawIndex].animFrame >= 12)
								bullets[drawIndex].active = false;
						}
						break;
					case 6:
						// State 1 flickers on even animTimer values; animTimer is not advanced in
						// this case.
						if(bullets[drawIndex].state == 0 || (bullets[drawIndex].state == 1 && bullets[drawIndex].animTimer % 2 == 0))
							graphics.drawImage(images[78], bullets[drawIndex].x - 12, bullets[drawIndex].y - 12, Graphics.TOP | Graphics.LEFT);
						else{
							if(bullets[drawIndex].state == 2)
								graphics.drawImage(images[79], bullets[drawIndex].x - 12, bullets[drawIndex].y - 12, Graphics.TOP | Graphics.LEFT);
							else{
								if(bullets[drawIndex].state == 3 || bullets[drawIndex].state == 6)
									graphics.drawImage(images[80], bullets[drawIndex].x - 12, bullets[drawIndex].y - 12, Graphics.TOP | Graphics.LEFT);
								else{
									if(bullets[drawIndex].state == 4)
										graphics.drawImage(images[82], bullets[drawIndex].x - 12, bullets[drawIndex].y - 12, Graphics.TOP | Graphics.LEFT);
									else{
										if(bullets[drawIndex].state == 5)
											graphics.drawImage(images[83], bullets[drawIndex].x - 12, bullets[drawIndex].y - 12, Graphics.TOP | Graphics.LEFT);
										else{
											if(bullets[drawIndex].state == 7)
												graphics.drawImage(images[81], bullets[drawIndex].x - 12, bullets[drawIndex].y - 12, Graphics.TOP | Graphics.LEFT);
										}
									}
								}
							}
						}
						break;
					case 7:
						if(bullets[drawIndex].exploding == false)
							drawRotatedSprite(127,bullets[drawIndex].facing,bullets[drawIndex].x - 16, bullets[drawIndex].y - 16);
						else{
							bullets[drawIndex].animFrame++;
							if(0 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 4)
								graphics.drawImage(images[41], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(4 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 6)
								graphics.drawImage(images[42], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(6 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 9)
								graphics.drawImage(images[43], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(9 <= bullets[drawIndex].animFrame && bullets[drawIndex].animFrame <= 12)
								graphics.drawImage(images[44], bullets[drawIndex].x - 16, bullets[drawIndex].y - 16, Graphics.TOP | Graphics.LEFT);
							if(bullets[drawIndex].animFrame >= 12)
								bullets[drawIndex].active = false;
						}
						break;
				}
		}
	}
	/**
	 * trailIndex is brought down to 16, 17 or 18 with the same remainder mod 3, so stepping by 3
	 * stays in phase; attackStep 25 gives 16, 13, 10, 7, 4, 1.
	 */
	private void drawTrail(Graphics graphics){
		trailIndex = attackStep;
		if (trailIndex > 18 && trailIndex % 3 == 0) {
			trailIndex = 18;
		}
		if (trailIndex > 18 && trailIndex % 3 == 1) {

			trailIndex = 16;
		}
		if (trailIndex > 18 && trailIndex % 3 == 2) {

			trailIndex = 17;
		}

		while(trailIndex >= 0){
			// Each step down moves the frame up 4 px from the boss's position.
			graphics.drawImage(images[explosionFrameFor(trailIndex)],enemies[bossIndex].x - 16,enemies[bossIndex].y + 12 - 16 + trailIndex * 4,Graphics.TOP | Graphics.LEFT);	
			trailIndex -= 3;
		}
	}
	private void drawPickups(Graphics graphics){
		for(drawIndex = 0;drawIndex < 5;drawIndex++){
			if(items[drawIndex].active == true){
				// kind starts at 1, so kind 1 uses images[45].
				graphics.drawImage(images[45 + items[drawIndex].kind - 1], items[drawIndex].x - items[drawIndex].width + 2, items[drawIndex].y - items[drawIndex].width + 2, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/**
	 * Digits are drawn right to left from x=152, 8 px apart, and the score is capped at 9999999 so
	 * it never needs more than seven cells.
	 */
	private void drawScore(Graphics graphics){
		if(player.score > 9999999)
			player.score = 9999999;
		int score = player.score;
		drawIndex = 0;
		while(drawIndex < 7){
			// A zero score still shows one "0" cell; once higher digits run out the loop stops, so
			// no leading zeros are drawn.
			if(score == 0){
				if(drawIndex == 0)
					drawClipped(graphics,152 - 8 * drawIndex,3,images[60], 72, 0, 8, 10);
				break;
			}
			// Digit d is cut from source x (d-1)*8 and zero from x 72, so 305 draws 5 from x 32,
			// then 0 from x 72, then 3 from x 16.
			if(score % 10 != 0)
				drawClipped(graphics,152 - 8 * drawIndex,3,images[60], (score % 10) * 8 - 8, 0, 8, 10);
			else
				drawClipped(graphics,152 - 8 * drawIndex,3,images[60], 72, 0, 8, 10);
			score /= 10;
			drawIndex++;
		}
	}
	private void drawLifeIcon(Graphics graphics){
		if(bombCount2 != 0)
			graphics.drawImage(images[59], 128 - 17 * (experience + 1), 143, Graphics.TOP | Graphics.LEFT);
	}
	private void drawKeys(Graphics graphics){
		for(keyIndex = 0;keyIndex < 5;keyIndex++)
			if(collectedItems[keyIndex] != 0)
				graphics.drawImage(images[47 + collectedItems[keyIndex] - 3], 128 - 17 * (keyIndex + 1), 143, Graphics.TOP | Graphics.LEFT);
	}
	private void drawHud(Graphics graphics){
		if (isMuted == false) {
			graphics.drawImage(images[53], 2, 148, 0);
		}
		
			graphics.drawImage(images[50], 2, 3, Graphics.TOP | Graphics.LEFT);

			if ((bossAlive == true || canAttack == true) && bossEnded == false) {
				graphics.drawImage(images[56],1, 14,
						Graphics.TOP | Graphics.LEFT);
				drawPowerBar(graphics);
				
			}

	}
	private void drawPowerBar(Graphics graphics){
		// Boss power is scaled per stage; any other stage keeps the previous powerLevel.
		switch(stage){
			case 1:
				if(bossAlive == true)
					powerLevel = enemies[bossIndex].power;
				else
					powerLevel = (enemies[bossIndex].power * 2) / 3;
				break;
			case 2:
				powerLevel = enemies[bossIndex].power / 2;
				break;
			case 3:
				if(bossAlive == true)
					powerLevel = (enemies[bossIndex].power * 2) / 5;
				else
					powerLevel = enemies[bossIndex].power / 6;
				break;
		}
		// Multiplying before dividing keeps precision: 60 becomes 120 and then 40.
		if(saveData[2] != 0){
			powerLevel *= 2;
			powerLevel /= 3;
		}
		// powerBlink cycles 0..7, so at 20 or less the warning image and color show on 3 of every
		// 8 frames.
		powerBlink = (powerBlink + 1) % 8;
		if(powerLevel <= 20 && powerBlink >= 5){
			graphics.drawImage(images[58], 28, 16, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xff6e70);
			graphics.fillRect(31 + powerLevel, 19, (120 - powerLevel) * 73 / 100, 2);
		}
		else
		{
			graphics.drawImage(images[57], 28, 16, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x535970);
			graphics.fillRect(31 + powerLevel, 19, (120 - powerLevel) * 73 / 100, 2);
		}
		graphics.setColor(0xfff000);
		// The yellow fill is powerLevel*73/100 px wide, so 100 fills 73 px.
		graphics.fillRect(31, 19, (powerLevel * 73 / 100), 2);
	}
	
	private void drawSendHint(Graphics graphics) {
		
		// These clamps write back into player.power, holding it at 15..19 for the rest of the
		// game.
		if(player.power>19)player.power=19;
		if(player.power<15)player.power=15;
		healthBlink = (healthBlink + 1) % 8;

		if (player.power <= 4 && healthBlink >= 5&&player.active) {
			graphics.drawImage(images[52], 28, 4, 0);
			graphics.setColor(0xff6034);
			graphics.fillRect(31 + player.power*3 * 73 / 100, 7,
					41 - player.power*3 * 73 / 100, 2);
		} else {
			graphics.drawImage(images[51], 28, 4, 0);
			graphics.setColor(0x804834);
			graphics.fillRect(31 + player.power*3 * 73 / 100, 7,
					41 - player.power*3 * 73 / 100, 2);
		}
		graphics.setColor(0x6FF00);
		// The fill is power*3*73/100 px wide: 32 px at 15 and 41 px at 19, where the dark
		// remainder is 0 px.
		graphics.fillRect(31, 7, (player.power*3 * 73 / 100), 2);
		  counterE++;
		  // The hint is visible for 5 of every 10 calls.
		  if (counterE % 10 < 5) {
			  System.out.println("1212121212121");
				graphics.setColor(0xFF00);
				graphics.drawString("#键发送", 128
						- font2.stringWidth("#键发送"), 0,
						Graphics.TOP | Graphics.LEFT);
			}
	}
	
	private void drawHealthBar(Graphics graphics){
		if(hitFlash == false){
			// Seventeen 3 px cells start at x=28; source x 0 is the filled look and x 30 the empty
			// one.
			for(int s = 0;s < 17;s++)
				if(s < chargeSegments)
					drawClipped(graphics,28  + s * 3, 151, images[54], 0, 0, 3, 8);
				else
					drawClipped(graphics,28  + s * 3, 151, images[54], 30, 0, 3, 8);
		}else{
			// While hitFlash is set, all cells alternate between the two images every 4 frames,
			// whatever chargeSegments holds.
			blinkTimer = (blinkTimer + 1) % 8;
			if(blinkTimer < 4){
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
		// Anchor 17 is TOP|HCENTER; the four shadow copies sit 2 px left, 1 px right, 1 px down
		// and 1 px up.
		graphics.drawString(text, 62, 80, 17);
		graphics.drawString(text, 65, 80, 17);
		graphics.drawString(text, 64, 81, 17);
		graphics.drawString(text, 64, 79, 17);
		graphics.setColor(frontColor);
		graphics.drawString(text, 64, 80, 17);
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

	/**
	 * Clips to a w×h window and shifts the image so source (sx,sy) lands at (dx,dy), then restores
	 * the full 128×160 clip so later draws are not cut.
	 */
	private void drawClipped(Graphics graphics, int dx, int dy, Image image, int sx, int sy, int w, int h) {
		graphics.setClip(dx, dy, w, h);
		graphics.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 128, 160);
	}
	private void initObjects(){
		
		player = new Sprite();
		bullets2 = new Sprite[26];
		enemies = new Sprite[25];
		bullets = new Sprite[41];
		items = new Sprite[6];
		particles = new Sprite[31];
		collectedItems = new int[5];
		cellValues = new int[26];
		slotIndexes = new int[41];
		player.width = 3;
		player.height = 3;
		player.speed = 2;
		player.exploding = false;
		for(loopIndex = 0;loopIndex < 26;loopIndex++)
			bullets2[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 25;loopIndex++)
			enemies[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 41;loopIndex++)
			bullets[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 6;loopIndex++)
			items[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 31;loopIndex++)
			particles[loopIndex] = new Sprite();
		for(loopIndex = 0;loopIndex < 5;loopIndex++)
			collectedItems[loopIndex] = 0;
		stage = 0;
	}
	private void resetLevel(){
		player.active = true;
		player.type = 0;
		player.power = 19;
		player.exploding = false;
		player.score = 0;
		for(loopIndex = 0;loopIndex < 5;loopIndex++)
			collectedItems[loopIndex] = 0;
		// Reset to 0 so the next nextStage call starts at stage 1.
		stage = 0;
		experience = 0;
		bombCount2 = 0;
		finalLevel = false;
	}
	private void nextStage(){
		stage++;
		// Requests a collection before the six tile buffers are built, to free memory held from
		// the last stage.
		System.gc();
		// stage must already be raised; stage 1 builds buffers 1, 4, 7, 10, 13 and 16.
		for(int i = 0;i < 6;i++)
			buildTileBuffers(stage + 3 * i);
		distance = 0;
		player.x = 64;
		player.y = 124;
		enemyCount = 0;
		frame = 0;
		for(loopIndex = 0;loopIndex < 25;loopIndex++)
			bullets2[loopIndex].active = false;
		for(loopIndex = 0;loopIndex < 24;loopIndex++)
			enemies[loopIndex].active = false;
		for(loopIndex = 0;loopIndex < 40;loopIndex++)
			bullets[loopIndex].active = false;
		for(loopIndex = 0;loopIndex < 5;loopIndex++)
			items[loopIndex].active = false;
		for(loopIndex = 0;loopIndex < 30;loopIndex++)
			particles[loopIndex].active = false;
		bossActive2 = false;
		attackStep = 0;
		dashing = false;
		hasFire = false;
		blinking2 = false;
		bossAlive = false;
		canAttack = false;
		cheatUsed = false;
		bossEffect = false;
		autoFire = false;
		blinking = false;
		shotFired = false;
		bossEnded = false;
		shotReady = false;
		specialActive = false;
		hitFlash = false;
		blinkTimer = 0;
		isPaused = false;
		chargeSegments = 0;
		isMuted = false;
		dialogActive = false;
		dying = false;
		blinkTimer2 = 0;
		pauseTimer = 0;
		gameOver = false;
		introShown = false;
		doorState = 0;
		cooldown2 = 0;
		energy = 0x10;
		comboCount = 0;
		bonusTimer2 = 0;
		player.paused = false;
	}
	public static String[] wrapText(Font font, String text, int width)
	    {
			
	        int textLen = text.length();
	        int breadthOfText = font.stringWidth(text);
	        // Starts at three slots per full width of text, at least 10; 500 px of text at width
	        // 120 gives 12.
	        int numOfLines = (breadthOfText / width) * 3;
	        if (numOfLines < 10)
	            numOfLines = 10;

	        String[] temp = new String[numOfLines];
	        boolean NO_WRAP = false; // set when a forced break ('&') is reached
	        int lineNumber = 0;
	        int sIndex = 0, iIndex = 0;
	        int lIndex = 0;
	        // index tracks the next '&' forced break, or textLen when none is left.
	        int index = text.indexOf('&');
	        if (-1 == index)
	            index = textLen;
	        do
	        {
				
	            int indexLP = text.indexOf("~", iIndex + 1); // next '~' marker
				
	            iIndex = text.indexOf(' ', iIndex + 1); // next blank char
				
				
	            if (-1 == iIndex)
	                iIndex = textLen;
				
	            // A '~' ahead of the next blank counts as a break point.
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
					
	                // lIndex is the end of the following word, checked to see whether the line can
	                // take one more word.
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
				
	            // While the next word still fits, the line keeps growing from sIndex.
	            if (!NO_WRAP && width >= font.substringWidth(text, sIndex, lIndex - sIndex))
	                continue;
	            NO_WRAP = false; // set back to false;
	            // A single word wider than the line is cut back until it fits in width-10, and the
	            // cut falls on the last character kept.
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
	            // The array doubles when full, so no line is dropped.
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
	        // Only the filled lines are returned.
	        String[] newArray = new String[lineNumber];
	        System.arraycopy(temp, 0, newArray, 0, lineNumber);
			return newArray;
	    }
}
