/*
 * Runs a two-page character-registration screen: each render call redraws the current page from
 * the fields in game.saveData, draws bobbing arrows over the selected column, and then passes key
 * input to handleKeys, which edits those fields in place. Text is laid out vertically, one
 * character per row, in fixed columns read right to left. The needsInit flag, set by requestRedraw
 * on each page change and by release, makes the next render reset the selected field to 0 and, on
 * page 0, look up nameIndex from the saved name. handleKeys returns a scene code: stay, save and
 * go back to the main scene, or mark a saved game and go on to the chapter scene.
 */
package sollevan;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProfileScreen {
	/**
	 * 当前页：0 姓名与生日，1 擅长与出生
	 */
	byte stage;
	GameView game;
	/**
	 * 为 true 时下次绘制重新初始化当前页
	 */
	boolean needsInit;
	/**
	 * Left edge x and a second value for each column; column 0 is the rightmost at x 82 and each
	 * later column sits 25 pixels further left, so the fields read right to left.
	 */
	final static int [][] columns={
        {82, 7},
        {57, 7},
        {32, 7},
        {7, 7},
    };
	/**
	 * selectedField indexes columns: 0 to 3 on page 0 (name, year, month, day) and 0 to 1 on page
	 * 1 (skill, birthplace).
	 */
	byte selectedField, selectedRow;
	/**
	 * Top of the 30-pixel band that holds the column headings.
	 */
	final static int padding= 7;
	/**
	 * Top of the 81-pixel band in which each value is centred vertically.
	 */
	final static int topOffset= 40;
	Image arrowImage;
    int textColor = 0xffffff;
    int backColor = 0xffff77;

    /**
     * 当前姓名在 names 中的下标
     */
    int nameIndex;
    /**
     * Width of one glyph in the game font; (14 - charWidth) / 2 centres a character in a
     * 14-pixel-wide column.
     */
    int charWidth= GameConfig.font.stringWidth("\u59d3");
	
	/**
	 * 定义日历
	 */
	final static int [] daysInMonth= {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31,
		30, 31};

    public ProfileScreen(GameView game) {
        this.game= game;
        this.stage= 0;
        this.needsInit= true;

		// If the arrow image fails to load, the exception is ignored and arrowImage stays null.
		try {
			arrowImage=Image.createImage("/res/arrow.png");
		} catch (IOException ex) {
		}
	}
	
	/**
	 * Marks the page for re-initialisation, so the next render recomputes nameIndex and resets the
	 * selection, then asks the VM to collect garbage.
	 */
	public void release() {
		requestRedraw();
        System.gc();
	}

	/**
	 * 处理按键
	 * @return 1 继续，2 返回上一级，3 确认完成
	 */
	private byte handleKeys() {
		// While a text box is open, only left soft, fire or 5 closes it and clears the soft-key
		// labels; no other key is handled and the scene stays.
		if (game.showingText) {
			if ((game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true))
					|| (game.checkAndClearKey(GameView.FLAG_FIRE, true))
					|| (game.checkAndClearKey(GameView.FLAG_5, true))) {
				game.showingText= false;
				game.setSoftKeyLabels("", "");
			}

			return GameView.sceneStateKeep;
		}
		
		// 返回上一阶段
		if (game.checkAndClearKey(GameView.FLAG_RIGHT_SOFT, true)) {
				// Backing out of page 0 undoes the decrement so stage stays at 0 for the next
				// visit, saves, and leaves for the main scene; any other page change only requests
				// re-initialisation.
				stage--; 
				if (stage == -1) {
                    stage++;
                    game.saveData.save();
                    return GameView.sceneStateMain;
                } 
                requestRedraw();
			}
		
		// 进入下一阶段，最后一页时确认完成
		if (game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true)
				|| (game.checkAndClearKey(GameView.FLAG_FIRE, true))) {
				// Advancing past page 1 undoes the increment, marks that a saved game exists,
				// saves, and moves to the chapter scene; returning at once means no later key in
				// this call is checked.
				stage++; 
				if (stage == 2) {
                    stage--;
                    game.saveData.hasSavedGame = true;
                    game.saveData.save();
                    return GameView.sceneStateChapter;
                } 
                requestRedraw();
			}

		// 切换选中项
		if (game.checkAndClearKey(GameView.FLAG_LEFT, true)
				|| (game.checkAndClearKey(GameView.FLAG_4, true))) {
                // Columns run right to left, so left moves to the next higher index; with only two
                // fields on page 1, both directions simply toggle.
                if(stage==1)
                    selectedField= (byte) ((selectedField + 1) % 2);
                else
                    selectedField= (byte) ((selectedField + 1) % 4);
			} else if (game.checkAndClearKey(GameView.FLAG_RIGHT, true)
				|| (game.checkAndClearKey(GameView.FLAG_6, true))) {
                // Adding 3 modulo 4 steps back by one: field 0, the rightmost column, becomes 3,
                // so right wraps around to the leftmost column.
                if(stage==1)
                    selectedField= (byte) ((selectedField + 1) % 2);
                else
                    selectedField= (byte) ((selectedField + 3) % 4);
			}

		switch (stage) {
		case 0: 
			if (game.checkAndClearKey(GameView.FLAG_DOWN, true)
					|| (game.checkAndClearKey(GameView.FLAG_8, true))) {
				if (selectedField == 0) {
					// Adding names.length keeps the operand non-negative: from index 0 with four
					// names, (4 + 0 - 1) % 4 gives 3.
					nameIndex= (names.length + nameIndex - 1) % names.length;
					game.saveData.playerName= names[nameIndex];
				} else if (selectedField == 1) {
					game.saveData.birthYear--;
					// The year cycles through 1 to 99, so stepping down from 1 gives 99.
					if (game.saveData.birthYear == 0)
						game.saveData.birthYear= 99;
				}
				if (selectedField == 2) {
					game.saveData.birthMonth--;
					if (game.saveData.birthMonth == 0)
						game.saveData.birthMonth= 12;
					// daysInMonth starts with a 0 placeholder, so months 1 to 12 index it
					// directly, and February allows 29. After a month change, a day past the new
					// month's end is clamped: stepping down from March 31 gives February 29.
					if (game.saveData.birthDay > daysInMonth[game.saveData.birthMonth])
						game.saveData.birthDay= daysInMonth[game.saveData.birthMonth];
				} else if (selectedField  == 3) {
					game.saveData.birthDay--;
					// Day 0 wraps to the last day of the current month, e.g. 31 in month 1.
					if (game.saveData.birthDay == 0)
						game.saveData.birthDay= daysInMonth[game.saveData.birthMonth];
				}
			} else if (game.checkAndClearKey(GameView.FLAG_UP, true)
					|| (game.checkAndClearKey(GameView.FLAG_2, true))) {
				if (selectedField == 0) {
					nameIndex= (nameIndex + 1) % names.length;
					game.saveData.playerName= names[nameIndex];
				} else if (selectedField == 1) {
					game.saveData.birthYear++;
					if (game.saveData.birthYear == 100)
						game.saveData.birthYear= 1;
				}
				if (selectedField == 2) {
					game.saveData.birthMonth++;
					if (game.saveData.birthMonth == 13)
						game.saveData.birthMonth= 1;
					if (game.saveData.birthDay > daysInMonth[game.saveData.birthMonth])
						game.saveData.birthDay= daysInMonth[game.saveData.birthMonth];
				} else if (selectedField  == 3) {
					game.saveData.birthDay++;
					// Stepping past the month's last day wraps to 1, e.g. day 30 in month 4 goes
					// to 1.
					if (game.saveData.birthDay == daysInMonth[game.saveData.birthMonth]
							+ 1)
						game.saveData.birthDay= 1;
				}
			}
			break;
            case 1:
			if (game.checkAndClearKey(GameView.FLAG_DOWN, true)
					|| (game.checkAndClearKey(GameView.FLAG_8, true))) {
				if (selectedField == 0) {
					// Skill and birthplace index the GameConfig name arrays and wrap at both ends,
					// so they stay valid indexes for render as long as they start in range.
					game.saveData.skill--;
                    if(game.saveData.skill<0)
                        game.saveData.skill=(byte)(GameConfig.skillNames.length-1);
                } else if(selectedField==1){
					game.saveData.birthplace--;
                    if(game.saveData.birthplace<0)
                        game.saveData.birthplace=(byte)(GameConfig.birthplaceNames.length-1);
                }
			} else if (game.checkAndClearKey(GameView.FLAG_UP, true)
					|| (game.checkAndClearKey(GameView.FLAG_2, true))) {
				if (selectedField == 0) {
					game.saveData.skill++;
                    if(game.saveData.skill==GameConfig.skillNames.length)
                        game.saveData.skill=0;
                } else if(selectedField==1) {
					game.saveData.birthplace++;
                    if(game.saveData.birthplace==GameConfig.birthplaceNames.length)
                        game.saveData.birthplace=0;
                }
            }
			break;
		}
		
		return GameView.sceneStateKeep;
	}

	/**
	 * 绘制当前页并处理按键
	 */
	public byte render() {
        // Starts empty so the arrow code below has a string even when stage matches neither page.
        String value="";
		switch (stage) {

		case 0: 
			if (needsInit) {
				try {
					// 查找当前姓名的下标
					for(int i=0;i<names.length;i++){
						if(names[i].equals(game.saveData.playerName)){
							nameIndex=i;
							break;
						}
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
				needsInit = false;
				// Resetting here, before the arrows are drawn, keeps selectedField in range after
				// a page change.
				selectedField= 0;
			}
			
			game.graphics.setColor(0x000000);
			game.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			
			String label="资料登记";
			int y=10;
			// Each heading and value is drawn one character per row, advancing fontHeight pixels
			// down, which gives vertical text; the title sits at x 108.
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), 108, y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
			label="姓名";
			// Centres a heading in the 30-pixel band: if fontHeight were 12, two characters would
			// start at 7 + (30 - 24) / 2 = 10.
			y=padding+(30-label.length()*GameConfig.fontHeight)/2;
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), columns[0][0]+(14-charWidth)/2,
                                y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
			label="生年";
			y=padding+(30-label.length()*GameConfig.fontHeight)/2;
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), columns[1][0]+(14-charWidth)/2,
                                y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
			label="生月";
			y=padding+(30-label.length()*GameConfig.fontHeight)/2;
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), columns[2][0]+(14-charWidth)/2,
                                y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
			label="生日";
			y=padding+(30-label.length()*GameConfig.fontHeight)/2;
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), columns[3][0]+(14-charWidth)/2,
                                y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
			
			value = game.saveData.playerName;
			// Centres the name in the 81-pixel band below topOffset: a two-character name at
			// fontHeight 12 would start at 40 + (81 - 24) / 2 = 68.
			y= topOffset
					+ (81-value.length()*GameConfig.fontHeight)/ 2;
			game.graphics.setColor(0xffffff);
			for(int i=0;i<value.length();i++)
					game.graphics.drawString(value.substring(i,i+1), columns[0][0]+(14-charWidth)/2, y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);

			// Year, month and day each take two rows, the two-digit number and a unit character,
			// so they are centred as two rows.
			y= topOffset
					+ (81- 2* GameConfig.fontHeight)
                    / 2;
			game.graphics.setColor(0xffffff);
			// Splitting the value into tens and units pads it to two digits, so year 5 shows as
			// 05; the empty string makes the sum text rather than an int addition.
			game.graphics.drawString((game.saveData.birthYear/10)+""+(game.saveData.birthYear%10), columns[1][0]+(14-charWidth)/2, y, Graphics.TOP | Graphics.LEFT);
			game.graphics.drawString("年", columns[1][0]+(14-charWidth)/2, y+GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);

			y= topOffset
					+ (81-2*GameConfig.fontHeight)
                    / 2;
			game.graphics.setColor(0xffffff);
			game.graphics.drawString(game.saveData.birthMonth/10+""+(game.saveData.birthMonth%10), columns[2][0]+(14-charWidth)/2, y, Graphics.TOP | Graphics.LEFT);
			game.graphics.drawString("月", columns[2][0]+(14-charWidth)/2, y+GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);

			y= topOffset
					+ (81-2*GameConfig.fontHeight)
                    / 2;
			game.graphics.setColor(0xffffff);
			game.graphics.drawString((game.saveData.birthDay/10)+""+(game.saveData.birthDay%10), columns[3][0]+(14-charWidth)/2, y, Graphics.TOP | Graphics.LEFT);
			game.graphics.drawString("日", columns[3][0]+(14-charWidth)/2, y+GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
			
			break;
		case 1: 
			
			if (needsInit) {
				// Page 1 has no name lookup to do; it only resets the selection to its first
				// field.
				needsInit = false;
                
				selectedField= 0;
            }
			
			game.graphics.setColor(0x000000);
			game.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            
            label= "资料登记";
			y=10;
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), 108, y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            
            label= "擅长";
			y=padding+(30-label.length()*GameConfig.fontHeight)/2;
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), columns[0][0]+(14-charWidth)/2, y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            
            // skill and birthplace are used directly as indexes into the GameConfig name arrays.
            value = GameConfig.skillNames[game.saveData.skill];
			
			y= topOffset
					+ (81-value.length()*GameConfig.fontHeight)/ 2;
			game.graphics.setColor(0xffffff);
			for(int i=0;i<value.length();i++)
					game.graphics.drawString(value.substring(i,i+1), columns[0][0]+(14-charWidth)/2, y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            
            
            label= "出生";
			y=padding+(30-label.length()*GameConfig.fontHeight)/2;
			for(int i=0;i<label.length();i++)
				GraphicsUtils
						.drawColoredText(game.graphics, 0xffffff, 0xffffff, label.substring(i,i+1), columns[1][0]+(14-charWidth)/2, y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            
            value = GameConfig.birthplaceNames[game.saveData.birthplace];
			
			y= topOffset
					+ (81-value.length()*GameConfig.fontHeight)/ 2;
			game.graphics.setColor(0xffffff);
			for(int i=0;i<value.length();i++)
					game.graphics.drawString(value.substring(i,i+1), columns[1][0]+(14-charWidth)/2, y+i*GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            break;
		}
        // value holds the last string set on the current page, and its length sets the arrows'
        // vertical position.
        int y= (topOffset
					+ (81-value.length()*GameConfig.fontHeight)/ 2);

		// The arrows sit 2 pixels in from the selected column's left edge. (game.time / 3) % 3
		// cycles through 0, 1 and 2, changing every three counts of game.time, so the upper arrow
		// bobs 10 to 12 pixels above the text. On page 0 the name's length sets this height for
		// every field.
		GraphicsUtils.drawImageClipped(game.graphics, arrowImage, 0,
				0, columns[selectedField][0] + 2,
				y- 10 - (int) (game.time / 3) % 3, 10, 5);

		// The lower arrow sits 5 to 7 pixels below the end of the text, moving down as the upper
		// one moves up.
		GraphicsUtils.drawImageClipped(game.graphics, arrowImage, 0,
				5, columns[selectedField][0] + 2, y
						+ value.length()
						* GameConfig.fontHeight + 5
						+ (int) (game.time / 3)
						% 3, 10, 5);

		// Labels are set on every frame, which restores them after handleKeys clears them when a
		// text box closes.
		game.setSoftKeyLabels("确定", "返回");

		// Keys are left unhandled while a scene transition runs.
		if (game.transition != 0) {
			return GameView.sceneStateKeep;
		}

		return handleKeys();
	}
	
	/**
	 * Only flags the page; the actual reset happens in the next render.
	 */
	private void requestRedraw() {
		needsInit = true;
	}
	
	/**
	 * Fixed list that the name field cycles through; the saved playerName is matched against it to
	 * find nameIndex.
	 */
	final static String [] names={"百合", "美树", "千代", "玲木"};
}
