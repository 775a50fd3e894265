import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	String versionText = "版本 1.0.0";

	Font font2;//字体
	public String infoText;
	public int gameState;  //游戏状态
	public int menuCursor;  //菜单选项     
	public boolean UP;
	public boolean LEFT;
	public boolean bombHeld;
	public boolean RIGHT;
	public boolean DOWN;
	public int cursor;       
	public boolean gameOver; 
	public int chargeSegments;
	public int loadProgress; //加载进度
	public int[] cellValues;
	/**
	 * Holds the state saved by pause while gameState is 9.
	 */
	public int lastEvent;
	public boolean bossEnded;
	public boolean introDone;
	public int currentPlayer;
	InputStream resourceStream;     //输入流
	protected Image[] images;     //图片数组
	private Thread gameThread;
	/**
	 * Cleared by pause and set again by showNotify or start2. Those methods restore state only
	 * while this is false.
	 */
	public boolean running;
	protected static final String[] soundOffItems = {"菜单", "声音 关"};
	private int frameIndex;

	// 加载全部图片，并逐步更新加载进度
	private void loadImages()
	{
		// Any failed image stops the rest of the loading. The exception is swallowed, so later
		// slots stay null and loadProgress keeps the last checkpoint it reached.
		try
		{
			// loadProgress runs from 0 to 100 in fixed steps. Each step is followed by repaint so
			// the progress display updates between batches.
			loadProgress = 0;
			// Memory is collected before the large batch of images is created and again after it.
			System.gc();
			delay(50);
			// The title image loads first, and gameState 1 is set right after, so the title screen
			// can be painted while the remaining images load.
			images[71] = Image.createImage("/image/title.png");
			gameState = 1;
			repaint();
			images[50] = Image.createImage("/image/004001.png");
			images[53] = Image.createImage("/image/004201.png");
			images[56] = Image.createImage("/image/004401.png");
			images[139] = Image.createImage("/image/epil.png");
			loadProgress = 8;
			repaint();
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
			// A failure while closing the stream is ignored, so it cannot replace or hide the
			// outcome of loading.
			try
			{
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

	protected void showNotify()
	{
		if (!running)
		{
			// The assignment restores the state that pause saved in lastEvent, so gameState leaves
			// the paused state 9 before the switch runs. If pause has not run yet, lastEvent still
			// holds its default 0, so gameState becomes 0.
			switch (gameState = lastEvent)
			{
				case 8:
				case 6:
					// In states 6 and 8, resuming restarts stage 0 only when menu item 2 was
					// selected.
					if (menuCursor == 2)
					{
						startStage(0);
					}
					break;

				case 2:
				// The intro flag and cursor are set only on the first resume into state 2.
				// startStage(currentPlayer) still runs on every resume into that state.
				if (!introDone)
				{
					introDone = true;
					cursor = 1;
				}
       				startStage(currentPlayer);
				break;
				case 3:
				case 4:
					// gameOver is set only once. The cursor starts on 1 after the boss ended and
					// on 0 otherwise.
					if (!gameOver)
					{
						gameOver = true;
						if (bossEnded)
						{
							cursor = 1;
						}
						else
						{
							cursor = 0;
						}
					}
					break;

			}
		}
		running = true;
	}

	/**
	 * Hiding the canvas pauses the game, so showNotify resumes from the state saved there.
	 */
	protected void hideNotify()
	{
		pause();
	}

	/**
	 * This does the same state restore as showNotify, but without the startStage calls.
	 */
	protected void start2()
	{
		if (!running)
		{
			switch (gameState = lastEvent)
			{
			case 2:
				if (!introDone)
				{
					introDone = true;
					cursor = 1;
				}
				break;

			case 3:
			case 4:
				if (!gameOver)
				{
					gameOver = true;
					if (bossEnded)
					{
						cursor = 1;
					}
					else
					{
						cursor = 0;
					}
				}
				break;
			}
		}
		// The thread is created only once, while gameThread is still null. Nothing here sets
		// gameThread back to null, so later calls only set running.
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
		running = true;
	}

	protected void pause()
	{
		// The guard makes a second pause call do nothing. Without it, lastEvent would be
		// overwritten with 9 and the saved state would be lost.
		if (running)
		{
			running = false;
			// Held keys and the charge are cleared so no movement or charge carries over into play
			// after resuming.
			UP = false;
			LEFT = false;
			bombHeld = false;
			isPaused = true;
			RIGHT = false;
			DOWN = false;
			chargeSegments = 0;
			lastEvent = gameState;
			// State 9 marks the paused screen. The real state is kept in lastEvent so showNotify
			// or start2 can put it back.
			gameState = 9;
			stopMusic();
		}
	}          
	public boolean isPaused; 
}
