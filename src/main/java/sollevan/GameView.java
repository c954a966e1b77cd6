/*
 * Runs the game on a full-screen canvas whose own thread draws every frame into a 128 by 128
 * offscreen image, which paint then copies to the screen. Key events become bit flags in keys, and
 * scenes poll them through checkAndClearKey and trySoftKey. Each tick, the active screen's update
 * call returns the state it wants next. run starts a fade for any new request, and when the fade
 * reaches its second half it calls setState, which releases the old screen and builds the new one.
 * Text comes from a packed resource through loadString, and start must be called to begin the
 * loop.
 */
package sollevan;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends FullCanvas implements Runnable {

	public byte sceneType = 0;
	/**
	 * Values for state and for scene requests, where sceneStateKeep means no change is requested.
	 */
	public static final byte sceneStateNone=0x00,
			sceneStateKeep=0x01,
			sceneStateMain=0x02,
			sceneStateChapter=0x03,
			sceneStateActivity=0x04,
			sceneStateExit=0x05,
			sceneStateProfile=0x06;
	
	/**
	 * Each key owns one bit, so several held keys can be OR'ed into keys at the same time.
	 */
	public static final int FLAG_BACK = 0x80000;
	
	public static final int FLAG_DOWN = 0x4000;
	
	public static final int FLAG_LEFT = 0x800;

	public static final int FLAG_FIRE = 0x1000;

	public static final int FLAG_RIGHT =  0x2000;

	public static final int FLAG_0 = 0x1;
	
	public static final int FLAG_1 = 0x2;
	
	public static final int FLAG_2 = 0x4;
	
	public static final int FLAG_3 = 0x8;
	
	public static final int FLAG_4 = 0x10;
	
	public static final int FLAG_5 = 0x20;
	
	public static final int FLAG_6 = 0x40;
	
	public static final int FLAG_7 = 0x80;
	
	public static final int FLAG_8 = 0x100;
	
	public static final int FLAG_9 = 0x200 ;

	public static final int FLAG_UP = 0x400;

	public static final int FLAG_POUND = 0x10000;

	public static final int FLAG_STAR = 0x8000;

	/**
	 * Tick counter that advances once per pass of run, and keyPressed uses it to drop repeats.
	 */
	long time;
	
	
	
	static final byte STATE_LOADING=1;
	static final byte STATE_INIT=0;

	byte state;


	ChapterScene chapterScene;
	Scene scene;	
	SaveData saveData;
	MenuScreen mainScene;
	nurturanceMID main;
	Graphics graphics;
	Image buffer;
	Thread thread;
	byte[] data;
	Image tile;
	Image handImage;
	boolean running;
	/**
	 * Progress counter of the fade, which updateFade advances and resets.
	 */
	static int fade=0;
	byte fadeState;
	public int keys;
	ProfileScreen profileScene;
	Graphics newPencil;
	/**
	 * Target state held while a fade runs, and applied once transition reaches 2.
	 */
	byte pendingState;
	public int lastKey;
	public long lastKeyTime;
	byte lastState;
	// the quiz score and the trained skill, handed from PoemGame to ChapterScene
	int trainingScore, trainedSkill;
	SoundPlayer music;
	boolean showingText = false;
	String textLine = "";
	String title="";
	public void setTitle(String title) {
		this.title = title;
	}

	public GameView(nurturanceMID parent) {
		super();
		running = true;
		main = parent;
		GameConfig.screenWidth = 128;
		GameConfig.screenHeight = 128;
		buffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		graphics = buffer.getGraphics();
		try {
			// first pass only measures the resource size
			InputStream is = getClass().getResourceAsStream("/res/text0.bin");
			// Skipping to the end gives the byte count, and the stream is then opened again to
			// read from the start.
			int size = (int) is.skip(Integer.MAX_VALUE);
			is.close();
			is = getClass().getResourceAsStream("/res/text0.bin");
			int off = 0;
			data = new byte[size];
			// read may return fewer bytes than asked for, so the loop repeats until the array is
			// filled.
			while (off < size) {
				off += is.read(data, off, size - off);
			}
			is.close();
		} catch (Exception e) {
		}
		try {
			handImage = Image.createImage("/res/hand.png");
		} catch (Exception e) {
		}
		saveData = new SaveData(this);
		music = new SoundPlayer(this);
		// state is still 0 here, so setState releases nothing and only creates the menu.
		setState(sceneStateMain);
		graphics.setFont(GameConfig.font);
	}

	public void drawSoftKeys() {
		// A label equal to "" is not drawn, and each label is anchored to its bottom corner.
		if (leftText != "") {
			GraphicsUtils.drawColoredText(graphics,0xFFFFFF,0xFFFFCC, leftText, 1, GameConfig.screenHeight-1,
					Graphics.LEFT | Graphics.BOTTOM);	
		}
		if (rightText != "") {
			GraphicsUtils.drawColoredText(graphics,0xFFFFFF,0xFFFFCC, rightText, GameConfig.screenWidth-1, GameConfig.screenHeight-1,
					Graphics.RIGHT|Graphics.BOTTOM);				
		}
	}
	/**
	 * Returns true only when key is one of the two soft-key flags, that side has a label, and the
	 * flag is held, and clear decides whether the press is consumed.
	 */
	public boolean trySoftKey(int key, boolean clear) {
		if (
				(((key == FLAG_RIGHT_SOFT) && (rightText != "")) ||
					((key == FLAG_LEFT_SOFT) && (leftText != ""))) &&
				checkAndClearKey(key,clear)) {
			return true;	
		}
		return false;
	}
	public boolean softKeysEnabled;
	public static final int KEY_CODE_BACK=-8,KEY_CODE_LEFT_SOFT=-6,KEY_CODE_RIGHT_SOFT=-7;

	public static final int FLAG_LEFT_SOFT=0x020000,FLAG_RIGHT_SOFT=0x040000;
	
	public String rightText="";
	public String leftText="";
	public void setSoftKeyLabels(String left, String right) {
		leftText = left;
		rightText = right;		
	}
	byte transition;

	static final byte STATE_PAUSE=3;
	static final byte STATE_MENU=2;
	
	/**
	 * The first switch releases whatever the current state owns, and the second creates the screen
	 * for newState unless one already exists.
	 */
	private void setState(byte newState) {
		// release the scene being left
		switch (state) {
			case sceneStateExit:

				break;
			case sceneStateMain:
				// Leaving the menu only resets it, because mainScene is kept and reused later.
				mainScene.resetMenu(true, -1);
				break;
			case sceneStateChapter:
				chapterScene.releaseImages();
				chapterScene=null;
				break;
			case sceneStateActivity:
				scene.exit();
				scene = null;
				break;
			case sceneStateProfile:
				profileScene.release();
				profileScene=null;
				break;			
			default:
				break;
		}
		
		// set up the scene being entered
		switch (newState) {
			case sceneStateExit:
				running=false;
				break;
			case sceneStateMain:
				if (mainScene==null) mainScene = new MenuScreen(this);
				// Returning from an activity or a chapter puts the menu back at its main menu.
				if ((this.state == sceneStateActivity) || (this.state == sceneStateChapter)) mainScene.setState(MenuScreen.MAIN_MENU_STATE);
				break;
			case sceneStateKeep:
				break;
			case sceneStateChapter:
				if (chapterScene==null) chapterScene = new ChapterScene(this);
				break;
			case sceneStateActivity:
				// sceneType 0 builds PoemGame and 3 builds SleepScene; any other value leaves
				// scene null, so run skips updating it.
				if(scene == null){
					if(sceneType == 0){
						scene = new PoemGame(this);						
					}
					else if(sceneType == 3){
						scene = new SleepScene(this);
					}
				}
				break;
			case sceneStateProfile:
				if (profileScene==null) profileScene = new ProfileScreen(this);
				break;
			default:
	
				break;
		}
		
		state = newState;
		
		// sceneStateKeep is the "no request" value, so a fresh state does not trigger another transition.
		nextStateRequest = sceneStateKeep;
	}

	byte nextStateRequest;
	public synchronized boolean checkAndClearKey(int key, boolean clear) {
	    // Every bit of key must be set, so subtracting removes exactly those bits, for example
	    // 0x1004 minus 0x1000 leaves 0x0004.
	    if ((keys & key) == key) {
	    	if (clear) keys-=key;
	    	return true;
	    }
	    return false;
	}
	public void tileBackground(Graphics gg, int xx, int yy, int ww, int hh) {
		int imageWidth = tile.getWidth();
		int imageHeight = tile.getHeight();
		// With ww 128 and a 32 pixel tile, cols is 4 and the inclusive loop draws columns 0 to 4,
		// which covers any remainder.
		int cols = ww/imageWidth;
		int rows = hh/imageHeight;
		
		
		for (int i = 0; i <= cols; i++) {
			for (int o = 0; o <= rows; o++) {
				gg.drawImage(tile, 32*i, 32*o, 0);
			}
		}
	}
	
	/**
	 * Fixed key codes are checked first and digits, star and pound by their character, and every
	 * other key goes through its game action; an unmapped key yields 0.
	 */
	private int keyCodeToFlag(int keyCode) {
		boolean byGameAction = false;
		int flag = 0;
		switch (keyCode) {
			case KEY_CODE_BACK: flag = FLAG_BACK;break; 
			case KEY_CODE_LEFT_SOFT: flag = FLAG_LEFT_SOFT; break;
			case KEY_CODE_RIGHT_SOFT: flag = FLAG_RIGHT_SOFT; break;
			case '0': 		flag |= FLAG_0;break;
			case '1': 		flag |= FLAG_1;break;
			case '2': 		flag |= FLAG_2;break;
			case '3': 		flag |= FLAG_3;break;
			case '4': 		flag |= FLAG_4;break;
			case '5': 		flag |= FLAG_5;break;
			case '6': 		flag |= FLAG_6;break;
			case '7': 		flag |= FLAG_7;break;
			case '8': 		flag |= FLAG_8;break;
			case '9': 		flag |= FLAG_9;break;
			case '*': 		flag |= FLAG_STAR;break;
			case '#': 		flag |= FLAG_POUND;break;
			default:
				byGameAction = true;
				break;			
		}
		// keys without a fixed code are mapped through their game action
		if (byGameAction) {
			switch (getGameAction(keyCode)) {
				case UP:   		flag = FLAG_UP;        break;
				case LEFT: 		flag = FLAG_LEFT;      break;
				case RIGHT: 	flag = FLAG_RIGHT;     break;
				case DOWN: 		flag = FLAG_DOWN;      break;
				case FIRE: 		flag = FLAG_FIRE;      break;
			}
		}
		return flag;
	}
	
	
	/**
	 * Idles the loop through showPending, clears held keys so none stay stuck, stops sound, and
	 * pauses or opens the menu of the active screen.
	 */
	public void hideNotify() {
		main.showPending = true;
		resetKeys();
		music.stopAll();
		if (state == sceneStateChapter) chapterScene.setMenuVisible(true);
		else if (state == sceneStateActivity) scene.setPaused(true);
	}
	
	public synchronized void keyPressed(int keyCode) {
		int flag = keyCodeToFlag(keyCode);
		// ignore the same key pressed again within the same tick
		if (((time-lastKeyTime) < 1) && (flag == lastKey)) return;
		keys |= flag;
		lastKey = flag;
		lastKeyTime = time;
	}
	
	public synchronized void keyReleased(int keyCode) {
		int flag = keyCodeToFlag(keyCode);
		// Only this key's bits are cleared, so other held keys stay set.
		keys &= ~flag;
		}
	public String loadString(int offset) {
		if (offset < 0) return null;
		StringBuffer buffer = new StringBuffer(); 
		try {
			// the index holds a little-endian start and end offset for each string
			int numBytesInInt = 4;
			// Each index entry is 8 bytes, so offset 2 reads the start from bytes 16 to 19 and the
			// end from bytes 20 to 23; the end is inclusive, hence the +1.
			int base = numBytesInInt*2*offset;
			int id = 0,end =0;
			
			for (int i = 0; i < numBytesInInt; i++) {
				id |= (data[base++] & 0xFF) << i*8;
			} 
			for (int i = 0; i < numBytesInInt ; i++) {
				end |= (data[base++] & 0xFF) << i*8;
			}
			// Any failure prints the trace and returns null.
			return GraphicsUtils.replaceAll(new String(data,id,end-id+1,"UTF-8"),"%char%",saveData.playerName);
        } catch (Exception e) {
            e.printStackTrace();
        }		
		return null;
	}
	public void paint(Graphics gg) {
			gg.drawImage(buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
	}
	// transition 1 counts the fade up until the screen is covered, transition 2 runs the second half
	private void updateFade(byte k) {
		// run passes only k 1, where with a height of 128 the first half ends when fade is 17,
		// since (17-8)*16 is 144; fade is then reset, and the second half counts up to the same
		// limit.
		int space=8;
		int xDim = GameConfig.screenWidth;
		graphics.setColor(0x000000);
		if (transition == 1) {
			switch(k) {
				case 0:
					int barWidth = space*2;
					
					if (((fade-space)*barWidth) > xDim) {
						fade = xDim/barWidth;
						transition = 2;
					}	
					break;
				case 1:
					int yDim = GameConfig.screenHeight;
					graphics.setColor(0x000000);
					barWidth = space*2;
					if (((fade-space)*barWidth)>yDim) {
						fade = 0;
						transition = 2;
					}
					break;
			}
			fade++;
		}
		else if (transition == 2) {
			switch(k) {
				case 0:
					if (fade+space < 0) {
						fade = 0;
						transition = 0;
					}
					fade--;
					break;
				case 1:
					int yDim = GameConfig.screenHeight;
					graphics.setColor(0x000000);
					int barWidth = space*2;
					if (((fade-space)*barWidth)>yDim) {
						fade = 0;
						transition = 0;
					}
					fade++;
					break;
			}
		}
	}
	public void drawOutlinedRect(Graphics gg, int x, int y, int width, int height, int color) {
		gg.setColor(color);
		// Both shapes are inset by one pixel, so a width of 120 fills 117 pixels.
		gg.fillRect(x+1,y+1,width-3, height-3);
		gg.setColor(0x000000);
		gg.drawRect(x+1,y+1,width-3, height-3);
	}
	public void fillBox(Graphics gg, int x, int y, int width, int height, int color) {
		gg.setColor(color);
		gg.fillRect(x+1,y+1,width-3, height-3);
	}
	public void drawDialog(String text, int width) {
		// The line count from wrapping at 108 pixels gets one extra line of margin, and the box is
		// centred vertically.
		int lines = GraphicsUtils.wrapText(text,GameConfig.font,108,",!. ").size() + 1;
		int height = lines*GameConfig.fontHeight;
		drawOutlinedRect(graphics, 4, (GameConfig.screenHeight - height) >> 1, width, height, GameConfig.accentColors[0]);
		GraphicsUtils.drawWrappedText(graphics, text,
				GameConfig.screenWidth>>1
				,((GameConfig.screenHeight - height) >> 1) + 6
				,108,Graphics.TOP|Graphics.HCENTER
				, GameConfig.fontHeight);
	}
	public void drawTitle(Graphics gg) {
		gg.setColor(0x000000);
		gg.drawString(title,104, 6,Graphics.TOP|Graphics.HCENTER);
	}
	
	public synchronized void resetKeys() {
		keys = 0;
		lastKey = 0;
		lastKeyTime = 0;
	}
	
	public void run() {
		long startTime = System.currentTimeMillis();
		while (running) {
			try {
				// While the canvas is hidden the pass does nothing, and time stops advancing.
				if (main.showPending) {
					continue;
				}
				time++;
				// The pending state is applied as the fade enters its second half, and a new
				// request can start a fade only when none is running.
				if ((transition == 2) && (pendingState != sceneStateKeep))  {
					setState(pendingState);
					pendingState = sceneStateKeep;
				}
				else {
					if ((transition == 0) && (nextStateRequest != sceneStateKeep)) {
						pendingState = nextStateRequest;
						transition = 1;			
					}
				}
				try {
					if (state == sceneStateMain) {
						// The menu is not updated while a switch to the main state is pending.
						if (mainScene!=null && (pendingState != sceneStateMain)) nextStateRequest = mainScene.update();
					}
					else if (state == sceneStateChapter) {
						if (chapterScene != null) nextStateRequest = chapterScene.tick();
					}
					else if (state == sceneStateActivity) {
						if (scene != null) nextStateRequest = scene.update();					
					}
					else if (state == sceneStateProfile) {
						if (profileScene != null) 
							nextStateRequest = profileScene.render();					
					}
				} catch (Exception e2) { 
					e2.printStackTrace();
				}
				// The dialog is drawn only when no fade is running.
				if(showingText && (transition == 0)){
					drawDialog(textLine, 120);
				}
				drawSoftKeys();
				if (transition > 0) updateFade((byte)1);
				
				repaint();
				serviceRepaints();
				long now = System.currentTimeMillis();
				try {
					// Frames are paced to 50 ms, so a frame that took 30 ms sleeps 20 ms, and a
					// slower one only yields.
					if (now-startTime < 50) {
						Thread.sleep(50-(now-startTime));
					}
					else {
						Thread.yield();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			startTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only the game's own exit ends the MIDlet here; after stop() the host has destroyed it.
		if (state == sceneStateExit) main.quit();
	}

	public void showNotify() {
		main.showPending = false;
	}
	
	public void start() {
	
		// Each call creates and starts a new thread running the loop.
		thread = new Thread(this);
		thread.start();
	}
	
	public void stop() {
		// The loop ends after its current pass, and because state is not exit, main.quit is not
		// called.
		running = false;
		thread = null;
	}

}
