/*
 * Runs the story scene. It loads a chapter's script table and dialogue, steps through script
 * entries one at a time, and types each entry's text into a panel at the bottom of the screen one
 * character at a time. It also shows choice boxes and a sliding pause menu with profile and sound
 * panels. tick is the per-frame entry point: it applies a pending nextAction through prepareText,
 * plays a wipe from backBuffer while transitioning, and otherwise draws with drawScene and reads
 * keys with handleInput, whose return value tells GameView whether to stay or switch state. Each
 * script entry is a five-int row of activeTable: kind, backdrop index, portrait id, text id, and
 * next entry or choice row. Progress is kept in context.saveData (chapter, entry, location) so the
 * constructor can resume it.
 */
package sollevan;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChapterScene {
    /**
     * applyChapterState sets this before it loads the next chapter, so drawBackdrop still treats
     * an outgoing chapter 1 specially; renderBackBuffer resets it afterwards.
     */
    int previousChapter = -1; // chapter being left, -1 when none
    /**
     * True while the wipe from backBuffer runs. selectOption sets it only when context.transition
     * is 0, and tick stores drawWipe's result in it each frame, so the wipe ends when drawWipe
     * returns false.
     */
    boolean transitioning;
    Image textPanel; // the textPanel to display the text
    /**
     * Filled by loadChapter for chapters above 0 and indexed by column 3 of an entry in
     * prepareText; chapter 0 text comes from loadString instead.
     */
    Vector dialogLines; // the configured dialogs
    boolean menuOpen = false;
    /**
     * handleInput maps selection 0 to closing the menu, 1 to the profile screen, 2 to the sound
     * settings box and 3 to saving and leaving for the main menu.
     */
    String[] menuItems = {
        "\u7ee7\u7eed\u6e38\u620f",
        "\u67e5\u770b\u72b6\u6001",
        "\u7cfb\u7edf\u8bbe\u7f6e",
        "\u8fd4\u56de\u83dc\u5355"};
    int menuHeight;
    int menuWidth;
    Image backdrop; // the backdrop image
    Image spareImage; // declared but not used
    Image extraImage; // declared but not used
    GameView context;

    /**
     * Left x of the five vertical text columns on the profile screen; drawScene uses indices 0, 2,
     * 3 and 4 for stat texts and index 1 for the birthday.
     */
    static final int[] COLUMN_X = {6, 31, 56, 81, 106};
    Image backBuffer;      // backdrop drawn off-screen for the wipe transition
    /**
     * Set to 0–5 by refreshPanel and passed to drawWipe each frame of the transition.
     */
    byte randomIndex;      // wipe transition effect index
    /**
     * tick sets this to activeTable[nextAction] before prepareText, which compares it with columns
     * to decide whether the backdrop or portrait must change.
     */
    int[] pendingEntry;   // script entry to switch to
    /**
     * drawScene subtracts it from menuX each frame, so 10 moves the menu 10 pixels left per frame
     * until it reaches its rest position.
     */
    int slideSpeed;   // menu slide speed (negative = closing, positive = opening)
    /**
     * Script entry to switch to on the next tick; 0 means nothing is pending, because tick only
     * calls prepareText when it is nonzero.
     */
    int nextAction;
    String[] choiceTexts;
    int choiceHeight;
    Image portrait; // the portrait image
    /**
     * Index of the first visible text line; handleInput advances it two lines at a time.
     */
    byte lineOffset; // scroll offset
    String currentText = "";
    Vector textLines;
    /**
     * While typing, drawScene shows the last visible line up to charIndex + 1 characters.
     */
    byte charIndex; // the current char index
    byte lineSpan; // index of the last visible line (0 or 1)
    /**
     * True once every visible line is fully shown; the next confirm key then pages on or advances
     * the script.
     */
    boolean lineDone;
    boolean hasChoices = false;
    int choiceWidth;
    boolean settingsOpen = false;
    int menuX;
    boolean profileOpen = false;
    /**
     * Row of choiceTable for the open choice box, taken from column 4 of the current entry.
     */
    int choiceRow;
    int[][] chapterTable; // the story table for current chapter

    static final byte TITLE_ROW = 18;
    static final byte BODY_ROW = 22;
    static final byte MARGIN = 1;

    /**
     * Shared by the pause menu and the choice box; setMenuVisible and loadChoices both reset it to
     * 0.
     */
    byte selectedIndex;
    byte animFrame = 0; // the frame index of portrait animation
    byte animIndex = 0; // the frame group of portrait animation
    int nameWidth;
    byte jumpTarget;
    static final int BORDER_WIDTH = 2;
    static final int ON_VALUE = 2;
    /**
     * Two text lines plus top and bottom offsets, never below 40 pixels.
     */
    int panelHeight; // the height of text panel
    int[] columns; // current script entry

    /**
     * Builds the text panel image and menu geometry once, then picks the starting chapter.
     * Returning from state 3 on day 7, 14 or 21 starts chapter 3, 4 or 5 at entry 1; every other
     * case reloads the saved chapter and resumes it.
     */
    public ChapterScene(GameView context) {
        // Width of one glyph, used to centre single characters inside the 16-pixel profile
        // columns.
        nameWidth = GameConfig.font.stringWidth("\u59d3");
        this.context = context;
        this.panelHeight = 2 * GameConfig.fontHeight + GameConfig.offsets[0] + GameConfig.offsets[1];
        // With fontHeight 12 and offsets 4 and 4 the panel would be 32 pixels, so it is raised to
        // 40.
        this.panelHeight = this.panelHeight < 40 ? 40 : this.panelHeight;
        this.textPanel = Image.createImage(GameConfig.screenWidth, this.panelHeight);
        // The panel is painted once here and reused each frame; drawScene writes the text over a
        // copy of it on screen.
        Graphics graphics = this.textPanel.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, this.panelHeight);
        this.context.fillBox(graphics, 0, 0, GameConfig.screenWidth, this.panelHeight, GameConfig.accentColors[0]);
        // Width fits the second menu label plus horizontal margins; height is one font line per
        // item plus vertical margins.
        this.menuWidth = GameConfig.font.stringWidth("\u67e5\u770b\u72b6\u6001") + GameConfig.margins[2] + GameConfig.margins[3];
        this.menuHeight = this.menuItems.length * GameConfig.fontHeight + GameConfig.margins[0] + GameConfig.margins[1];
        // Starts off-screen at the right edge, so the first slide-in begins from there.
        this.menuX = GameConfig.screenWidth;
        try {
            // The buffer covers only the area above the text panel, which is the region the wipe
            // redraws.
            this.backBuffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight - this.panelHeight);
        } catch (Exception e) {
        }
        // loadChoices and handleInput read choice rows through choiceTable, so it must be set
        // before any entry opens choices.
        GameConstants.choiceTable = GameConstants.choiceRows;
        boolean chapterLoaded = false;
        // lastState is reset to 0 whatever the day, so this check applies only once per return
        // from state 3.
        if (this.context.lastState == 3) {
            switch (this.context.saveData.dayNumber) {
                case 7: {
                    this.loadChapter(3);
                    chapterLoaded = true;
                    break;
                }
                case 14: {
                    this.loadChapter(4);
                    chapterLoaded = true;
                    break;
                }
                case 21: {
                    this.loadChapter(5);
                    chapterLoaded = true;
                    break;
                }
            }
            this.context.lastState = 0;
        }
        if (chapterLoaded) {
            // columns starts at row 0 so prepareText has something to compare the first entry
            // against; entry 1 is used because nextAction 0 would mean nothing is pending.
            this.columns = GameConstants.activeTable[0];
            this.nextAction = 1;
        } else {
            // Otherwise the saved chapter resumes. Chapter 0 restores its backdrop from location;
            // other chapters resume at the saved entry.
            this.loadChapter(this.context.saveData.chapter);
            this.columns = GameConstants.activeTable[0];
            if (this.context.saveData.chapter == 0) {
                // resume at the saved location
                selectOption(this.context.saveData.location, true);
            } else {
                // tick replays the saved entry on the first frame through prepareText.
                this.nextAction = this.context.saveData.entry;
            }
        }
        // Soft key labels stay empty until the menu opens; tick restarts SOUND_SLOT_1 on the next
        // frame when soundOn is set.
        this.context.setSoftKeyLabels("", "");
        this.context.music.stopAll();
    }

    /**
     * Index 0 clears the backdrop and every nonzero index loads the same resource path. If loading
     * fails, the previous image stays in place.
     */
    private void loadBackdrop(int index) {
        if (index == 0) {
            this.backdrop = null;
        } else {
            try {
                this.backdrop = Image.createImage("/res/scene1.png");
            } catch (Exception exception) {
            }
        }
    }

    /**
     * A moodId of N loads /res/charN.png, so 3 gives /res/char3.png. 0 clears the portrait, and a
     * failed load keeps the previous one.
     */
    private void loadPortrait(int moodId) {
        if (moodId == 0) {
            this.portrait = null;
        } else {
            try {
                this.portrait = Image.createImage(new StringBuffer().append("/res/char").append(moodId).append(".png").toString());
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Builds the choice box for the current entry from row columns[4]. It sizes the box to the
     * widest text plus horizontal margins, and one font line per choice plus vertical margins.
     * Texts 40 and 56 pixels wide with margins of 4 and 4 give a width of 64.
     */
    private void loadChoices() {
        this.choiceRow = this.columns[4];
        // Each choiceTable row holds choiceSize ints per choice: text id first, action code at +1,
        // target at +2. A 12-int row with a choiceSize of 3 would give 4 choices.
        int count = GameConstants.choiceTable[this.choiceRow].length / GameConstants.choiceSize;
        this.choiceTexts = new String[count];
        for (int i = 0; i < count; ++i) {
            this.choiceTexts[i] = this.context.loadString(GameConstants.choiceTable[this.choiceRow][i * GameConstants.choiceSize]);
        }
        this.hasChoices = true;
        this.selectedIndex = 0;
        this.choiceWidth = 0;
        for (int i = 0; i < count; ++i) {
            if (this.choiceWidth < GameConfig.font.stringWidth(this.choiceTexts[i])) {
                this.choiceWidth = GameConfig.font.stringWidth(this.choiceTexts[i]);
            }
        }
        this.choiceWidth += GameConfig.margins[2] + GameConfig.margins[3];
        this.choiceHeight = count * GameConfig.fontHeight + GameConfig.margins[0] + GameConfig.margins[1];
    }

    /**
     * Runs when a kind-1 entry names 0 as its next entry, ending the chapter's script. Chapter 1
     * moves to chapter 2 at entry 1, chapter 2 returns to chapter 0 at location 1, and chapters
     * 3–5 return to chapter 0 at location 2. Chapter 0 changes nothing apart from previousChapter.
     */
    private void applyChapterState() {
        this.previousChapter = this.context.saveData.chapter;
        if (this.context.saveData.chapter == 1) {
            this.loadChapter(2);
            this.nextAction = 1;
        } else if (this.context.saveData.chapter == 2) {
            this.loadChapter(0);
            this.context.saveData.location = 1;
            this.selectOption(this.context.saveData.location, true);
        } else if (this.context.saveData.chapter == 3 || this.context.saveData.chapter == 4 || this.context.saveData.chapter == 5) {
            this.loadChapter(0);
            this.context.saveData.location = 2;
            this.selectOption(this.context.saveData.location, true);
        }
    }

    /**
     * Switches to the pending script entry: updates backdrop and portrait,
     * builds its text and wraps it into lines.
     */
    public void prepareText() {
        // The backdrop changes only when column 1 differs from the current entry. Passing false to
        // selectOption skips its chapter 0 routing, so nextAction is not overwritten here.
        if (this.columns[1] != this.pendingEntry[1]) {
            this.selectOption(this.pendingEntry[1], false);
        }
        if (this.columns[2] != this.pendingEntry[2]) {
            this.loadPortrait(this.pendingEntry[2]);
        }
        // Chapters above 0 take the text from dialogLines and put the player's name in place of
        // %char%; chapter 0 takes it from loadString by id.
        if (this.context.saveData.chapter > 0) {
            this.currentText = (String) this.dialogLines.elementAt(this.pendingEntry[3]);
            this.currentText = GraphicsUtils.replaceAll(this.currentText, "%char%", this.context.saveData.playerName);
        } else {
            this.currentText = this.context.loadString(this.pendingEntry[3]);
        }
        // Commas are swapped for the full-width form before the text is wrapped.
        this.currentText = GraphicsUtils.replaceAll(this.currentText, ",", "\uff0c");
        // After a return from state 2, the entry's text is replaced by a training result message
        // and trainingScore is added to the trained stat, whatever the random draw shows.
        if (this.context.lastState == 2) {
            int gain;
            // The draw is 0–5 and succeeds when it is below trainingScore. A score of 3 succeeds on
            // 0, 1 or 2; a score of 0 never succeeds.
            boolean improved = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 6 < this.context.trainingScore;
            gain = improved ? 1 : 0;
            if (gain > 0) {
                this.currentText = new StringBuffer().append("\u4f60\u7684").append(GameConstants.titleWords[this.context.trainedSkill]).append("\u589e\u52a0\u4e86").append(gain).append("\u70b9\u3002").toString();
            } else {
                this.currentText = new StringBuffer().append("\u4f60\u7684").append(GameConstants.titleWords[this.context.trainedSkill]).append("\u4e00\u70b9\u4e5f\u6ca1\u6709\u63d0\u9ad8\uff0c\u7528\u70b9\u5fc3\u5427!").toString();
            }
            // trainedSkill selects which stat (0, 1 or 2) receives the score. It also indexes
            // titleWords for the message.
            if (this.context.trainedSkill == GameConstants.skillDance) {
                this.context.saveData.dance += this.context.trainingScore;
            } else if (this.context.trainedSkill == GameConstants.skillAppearance) {
                this.context.saveData.appearance += this.context.trainingScore;
            } else if (this.context.trainedSkill == GameConstants.skillEloquence) {
                this.context.saveData.eloquence += this.context.trainingScore;
            }
            // Resetting lastState and trainingScore makes the bonus apply only once.
            this.context.lastState = 0;
            this.context.trainingScore = 0;
        }
        // Wrap width is the screen width minus the left and right offsets minus another 15 pixels;
        // a 176-pixel screen with offsets 4 and 4 wraps at 153.
        this.textLines = GraphicsUtils.wrapText(this.currentText, GameConfig.font, GameConfig.screenWidth - GameConfig.offsets[2] - GameConfig.offsets[3] - 15, " ,:");
        // Resets typing so drawScene starts from the first character of the first line.
        this.charIndex = 0;
        this.lineSpan = 0;
        this.lineOffset = 0;
        this.lineDone = false;
        // entry records the new entry index before columns switches to it. Clearing nextAction
        // stops tick from running prepareText again on the next frame.
        this.context.saveData.entry = this.nextAction;
        this.columns = GameConstants.activeTable[this.context.saveData.entry];
        this.nextAction = 0;
    }

    public void setMenuVisible(boolean bl) {
        if (bl) {
            this.menuOpen = true;
            this.context.setSoftKeyLabels("\u786e\u8ba4", "\u8fd4\u56de");
            this.menuX = GameConfig.screenWidth - 2 - this.menuWidth;
            this.slideSpeed = 0;
            this.selectedIndex = 0;
        } else if (this.menuOpen) {
            if (this.slideSpeed == 0) {
                this.slideSpeed = -10;
            }
        } else {
            this.menuOpen = true;
            this.context.setSoftKeyLabels("\u786e\u8ba4", "\u8fd4\u56de");
            this.selectedIndex = 0;
            this.slideSpeed = 10;
        }
    }

    private void refreshPanel() {
        // Chooses a wipe effect from 0 to 5, then draws the backdrop and panel straight to the
        // screen. selectOption calls it when a wipe starts, and tick calls it on every frame while
        // context.transition is nonzero.
        this.randomIndex = (byte) (Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 6);
        this.drawBackdrop();
        this.context.graphics.drawImage(this.textPanel, 0, GameConfig.screenHeight - this.panelHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves to location index. It starts a wipe when none is running and context.transition is 0,
     * then loads the backdrop, stores the index as location and saves. With bl true in chapter 0
     * it also picks the script entry for that location from the save flags and lastState.
     */
    public void selectOption(int index, boolean bl) {
        // refreshPanel runs before loadBackdrop, so the screen still shows the old backdrop while
        // the wipe reveals the new one.
        if (context.transition == 0 && !transitioning) {
            transitioning = true;
            refreshPanel();
        }

        if (this.context.saveData.chapter == 0 && bl) {
            switch (index) {
                case 1: {
                    // If all four flags are false, location 1 leaves nextAction unchanged.
                    if (this.context.saveData.firstRun || this.context.saveData.showTips || this.context.saveData.autoSave || this.context.saveData.vibrate) {
                        this.nextAction = 1;
                    }
                    break;
                }
                case 2: {
                    if (this.context.saveData.firstRun || this.context.saveData.showTips || this.context.saveData.autoSave || this.context.saveData.vibrate) {
                        this.nextAction = 3;
                        break;
                    }
                    this.nextAction = 4;
                    break;
                }
                // Locations 3–5 follow one pattern: a one-time flag shows an intro entry once and
                // clears the flag, a return from state 1 or 2 gives a follow-up entry, and
                // anything else gives a default. At location 4 with autoSave false and lastState 2
                // the entry is 18.
                case 3: {
                    if (this.context.saveData.showTips) {
                        this.nextAction = 5;
                        this.context.saveData.showTips = false;
                        break;
                    }
                    if (this.context.lastState == 1) {
                        this.nextAction = 17;
                        break;
                    }
                    if (this.context.lastState == 2) {
                        this.nextAction = 17;
                        break;
                    }
                    this.nextAction = 13;
                    break;
                }
                case 4: {
                    if (this.context.saveData.autoSave) {
                        this.nextAction = 6;
                        this.context.saveData.autoSave = false;
                        break;
                    }
                    if (this.context.lastState == 1) {
                        this.nextAction = 18;
                        break;
                    }
                    if (this.context.lastState == 2) {
                        this.nextAction = 18;
                        break;
                    }
                    this.nextAction = 14;
                    break;
                }
                case 5: {
                    if (this.context.saveData.vibrate) {
                        this.nextAction = 7;
                        this.context.saveData.vibrate = false;
                        break;
                    }
                    if (this.context.lastState == 1) {
                        this.nextAction = 19;
                        break;
                    }
                    if (this.context.lastState == 2) {
                        this.nextAction = 19;
                        break;
                    }
                    this.nextAction = 15;
                    break;
                }
                // firstRun shows entry 8 once and clears it; otherwise a training count below 2
                // gives entry 29 and any higher count gives entry 16.
                case 6: {
                    if (this.context.saveData.firstRun) {
                        this.nextAction = 8;
                        this.context.saveData.firstRun = false;
                        break;
                    }
                    if (this.context.saveData.trainingCount < 2) {
                        this.nextAction = 29;
                        break;
                    }
                    this.nextAction = 16;
                }
            }
        }
        // The backdrop loads before renderBackBuffer, so the buffer holds the new image for the
        // wipe.
        loadBackdrop(index);
        if (this.transitioning) {
            this.renderBackBuffer();
        }
        // The index is stored as location and saved on every call, so a resume restores the same
        // backdrop.
        this.context.saveData.location = index;
        this.context.saveData.save();
    }

    /**
     * Stops the music and drops the panel, portrait and backdrop references, then asks for a
     * garbage collection.
     */
    public void releaseImages() {
        this.context.music.stopAll();
        this.textPanel = null;
        this.portrait = null;
        this.backdrop = null;
        System.gc();
    }

    /**
     * Reads keys in priority order: profile screen, then pause menu, then choice box, then text
     * advance. It returns sceneStateMain on save and quit, and sceneStateActivity when a choice
     * leaves for an activity. In every other case it returns sceneStateKeep. Within each || chain,
     * later key checks are skipped once one returns true.
     */
    public byte handleInput() {
        // Outside the menu, setMenuVisible(false) slides it in because menuOpen is false. menuOpen
        // is then true, so the menu branch below runs in the same call.
        if (!this.menuOpen && this.context.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true)) {
            this.setMenuVisible(false);
        }
        if (this.profileOpen) {
            if (this.context.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true) || this.context.checkAndClearKey(GameView.FLAG_FIRE, true) || this.context.checkAndClearKey(GameView.FLAG_5, true)) {
                this.profileOpen = false;
                this.context.setSoftKeyLabels("\u786e\u8ba4", "\u8fd4\u56de");
                System.gc();
            }
        } else if (this.menuOpen) {
            if (this.settingsOpen) {
                // The right soft key closes the settings box. Left, right, 4 or 6 toggle sound and
                // start or stop the music at once.
                if (this.context.checkAndClearKey(GameView.FLAG_RIGHT_SOFT, true)) {
                    this.settingsOpen = false;
                } else if (this.context.checkAndClearKey(GameView.FLAG_LEFT, true) || this.context.checkAndClearKey(GameView.FLAG_4, true) || this.context.checkAndClearKey(GameView.FLAG_RIGHT, true) || this.context.checkAndClearKey(GameView.FLAG_6, true)) {
                    this.context.saveData.soundOn = !this.context.saveData.soundOn;
                    if (this.context.saveData.soundOn) {
                        this.context.music.playSound(SoundPlayer.SOUND_SLOT_1);
                    } else {
                        this.context.music.stopAll();
                    }
                }
            }
            // A confirm key closes an open settings box first; otherwise it acts on the selected
            // menu row.
            if (this.context.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true) || this.context.checkAndClearKey(GameView.FLAG_FIRE, true) || this.context.checkAndClearKey(GameView.FLAG_5, true)) {
                if (this.settingsOpen) {
                    this.settingsOpen = false;
                } else {
                    switch (this.selectedIndex) {
                        case 0: {
                            this.setMenuVisible(false);
                            break;
                        }
                        case 1: {
                            this.profileOpen = true;
                            this.context.setSoftKeyLabels("\u786e\u8ba4", "");
                            break;
                        }
                        case 2: {
                            this.settingsOpen = true;
                            break;
                        }
                        case 3: {
                            this.context.saveData.save();
                            this.context.setSoftKeyLabels("", "");
                            // Returns to the main menu after saving.
                            return GameView.sceneStateMain;
                        }
                    }
                }
            } else if (this.context.checkAndClearKey(GameView.FLAG_DOWN, true) || this.context.checkAndClearKey(GameView.FLAG_8, true)) {
                // Wraps around, so moving down from row 3 gives 0. Leaving row 2 closes the
                // settings box.
                this.selectedIndex = (byte) (++this.selectedIndex % this.menuItems.length);
                if (this.selectedIndex != 2) {
                    this.settingsOpen = false;
                }
            } else if (this.context.checkAndClearKey(GameView.FLAG_UP, true) || this.context.checkAndClearKey(GameView.FLAG_2, true)) {
                // Adding the item count before subtracting keeps the result positive: moving up
                // from 0 gives (4 + 0 − 1) % 4 = 3.
                this.selectedIndex = (byte) ((this.menuItems.length + this.selectedIndex - 1) % this.menuItems.length);
                if (this.selectedIndex != 2) {
                    this.settingsOpen = false;
                }
            } else if (this.context.checkAndClearKey(GameView.FLAG_RIGHT_SOFT, true)) {
                this.setMenuVisible(false);
            }
        } else if (this.hasChoices) {
            // The action code sits one int after the selected choice's text id, and the target two
            // ints after it.
            if (this.context.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true) || this.context.checkAndClearKey(GameView.FLAG_FIRE, true) || this.context.checkAndClearKey(GameView.FLAG_5, true)) {
                switch (GameConstants.choiceTable[this.choiceRow][GameConstants.choiceSize * this.selectedIndex + 1]) {
                    case 1: { // jump to the chosen entry
                        // Rows with four choices show only two lines: a fixed label, then the text
                        // of choice 3. Selection 1 therefore uses choice 3's target; with a
                        // choiceSize of 3 that is int 11 of the row.
                        if (this.choiceTexts.length == 4 && this.selectedIndex == 1) {
                            this.nextAction = GameConstants.choiceTable[this.choiceRow][GameConstants.choiceSize * 3 + 2];
                            break;
                        }
                        this.nextAction = GameConstants.choiceTable[this.choiceRow][GameConstants.choiceSize * this.selectedIndex + 2];
                        break;
                    }
                    case 4: { // leave for another game state
                        // saveData.location holds the last index passed to selectOption. Returning
                        // leaves this scene and skips the hasChoices reset below.
                        switch (this.context.saveData.location) {
                            case 3: {
                                this.context.sceneType = 1;
                                return GameView.sceneStateActivity;
                            }
                            case 4: {
                                this.context.sceneType = 2;
                                return GameView.sceneStateActivity;
                            }
                            case 5: {
                                this.context.sceneType = 0;
                                return GameView.sceneStateActivity;
                            }
                            case 6: {
                                // Location 6 below training count 2 stays in the script at entry 28
                                // instead of leaving.
                                if (this.context.saveData.trainingCount < 2) {
                                    this.nextAction = 28;
                                    break;
                                }
                                this.context.sceneType = 3;
                                return GameView.sceneStateActivity;
                            }
                        }
                        break;
                    }
                    case 5: {
                        // Locations 3 to 6 go to entries 21 to 24; other locations leave
                        // nextAction unchanged.
                        switch (this.context.saveData.location) {
                            case 3: {
                                this.nextAction = 21;
                                break;
                            }
                            case 4: {
                                this.nextAction = 22;
                                break;
                            }
                            case 5: {
                                this.nextAction = 23;
                                break;
                            }
                            case 6: {
                                this.nextAction = 24;
                                break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        if (this.choiceTexts.length == 4 && this.selectedIndex == 1) {
                            // The target is a location here. selectOption with true runs the
                            // chapter 0 routing and sets nextAction for that location.
                            this.selectOption(GameConstants.choiceTable[this.choiceRow][GameConstants.choiceSize * 3 + 2], true);
                            break;
                        }
                        this.selectOption(GameConstants.choiceTable[this.choiceRow][GameConstants.choiceSize * this.selectedIndex + 2], true);
                    }
                }
                // The box closes after any action that does not return early.
                this.hasChoices = false;
            } else if (this.context.checkAndClearKey(GameView.FLAG_DOWN, true) || this.context.checkAndClearKey(GameView.FLAG_8, true)) {
                // Four-choice rows cycle between their two visible lines.
                if (this.choiceTexts.length == 4) {
                    this.selectedIndex = (byte) (++this.selectedIndex % 2);
                } else {
                    // Other rows wrap by the choice count, which is the row length divided by
                    // choiceSize.
                    this.selectedIndex = (byte) (++this.selectedIndex % (GameConstants.choiceTable[this.choiceRow].length / GameConstants.choiceSize));
                }
            } else if (this.context.checkAndClearKey(GameView.FLAG_UP, true) || this.context.checkAndClearKey(GameView.FLAG_2, true)) {
                if (this.choiceTexts.length == 4) {
                    this.selectedIndex = (byte) ((2 + this.selectedIndex - 1) % 2);
                } else {
                    this.selectedIndex = (byte) ((GameConstants.choiceTable[this.choiceRow].length / GameConstants.choiceSize + this.selectedIndex - 1) % (GameConstants.choiceTable[this.choiceRow].length / GameConstants.choiceSize));
                }
            }
        } else if (this.context.checkAndClearKey(GameView.FLAG_RIGHT_SOFT, true) || this.context.checkAndClearKey(GameView.FLAG_FIRE, true) || this.context.checkAndClearKey(GameView.FLAG_5, true) || this.context.checkAndClearKey(GameView.FLAG_DOWN, true) || this.context.checkAndClearKey(GameView.FLAG_8, true)) {
            // When everything visible is shown, this pages on if lines remain; otherwise the
            // entry's kind decides what comes next. With 5 lines the offset goes 0, 2, 4, and at
            // offset 4 with span 0 the check 5 < 5 fails, so the script advances.
            if (this.lineDone) {
                this.lineDone = false;
                if (this.lineOffset + this.lineSpan + 1 < this.textLines.size()) {
                    this.lineOffset += 2;
                    this.lineSpan = 0;
                    this.charIndex = 0;
                } else if (this.columns[0] == 1) {
                    this.nextAction = this.columns[4];
                    if (this.nextAction == 0) {
                        this.applyChapterState();
                    }
                } else if (this.columns[0] == 5) {
                    // Kind 5 moves to location 2 with routing.
                    this.selectOption(2, true);
                } else if (this.columns[0] == 2) {
                    // Kind 2 opens the choices again, and lineDone stays true so the next key
                    // keeps them.
                    this.loadChoices();
                    this.lineDone = true;
                }
            } else {
                // A key pressed while text is typing shows up to two lines at once. The span is
                // limited to the lines left: with 3 lines at offset 2 it becomes 0.
                this.lineSpan = 1;
                this.lineSpan = this.lineSpan > this.textLines.size() - this.lineOffset - 1 ? (byte) (this.textLines.size() - this.lineOffset - 1) : this.lineSpan;
                this.charIndex = 0;
                this.lineDone = true;
                // If this shows the last line of a kind-2 entry, the choices open immediately.
                if (this.lineSpan == this.textLines.size() - 1 - this.lineOffset && this.columns[0] == 2) {
                    this.loadChoices();
                }
            }
        }
        // Stays in this scene.
        return GameView.sceneStateKeep;
    }

    /**
     * Sets the chapter and points activeTable at its script. Chapters above 0 read
     * /res/txtN.config, a short count followed by that many UTF strings. They also read
     * /res/N.chap, a short row count followed by five ints per row. An IOException stops reading
     * where it happens, and activeTable is replaced only after the whole table is read.
     */
    public void loadChapter(int chapter) {
        // chapter holds the current chapter number from here on. Other methods branch on it as
        // the chapter.
        this.context.saveData.chapter = chapter;
        if (chapter == 0) {
            // Chapter 0 uses the built-in chapter0Table and has no config text.
            GameConstants.activeTable = GameConstants.chapter0Table;
        } else {
            try {
                // Read chapter text
                DataInputStream dialogIn = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/res/txt").append(chapter).append(".config").toString()));
                short lineCount = dialogIn.readShort();
                // The Vector is reused across chapters and emptied first, so old lines never mix
                // with new ones.
                if (this.dialogLines == null) {
                    this.dialogLines = new Vector();
                } else {
                    this.dialogLines.removeAllElements();
                }
                for (int i = 0; i < lineCount; ++i) {
                    this.dialogLines.addElement(dialogIn.readUTF());
                }
                dialogIn.close();
                // Read chapter data
                DataInputStream storyIn = new DataInputStream(getClass().getResourceAsStream(
                    new StringBuffer().append("/res/").append(chapter).append(".chap").toString()));
                short rows = storyIn.readShort();
                // Each row holds the five columns of one script entry.
                chapterTable = new int[rows][5];
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < 5; col++) {
                        chapterTable[row][col] = storyIn.readInt();
                    }
                }
                storyIn.close();
                GameConstants.activeTable = chapterTable;
            } catch (IOException e) {
            }
        }
    }

    /**
     * Clears the screen to black, then draws the backdrop. A day label built from dayNumber goes
     * at the top left unless the current or previous chapter is 1. With no backdrop, chapter 1
     * draws centred coloured text at y 45 instead.
     */
    private void drawBackdrop() {
        this.context.graphics.setColor(0);
        this.context.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.backdrop != null) {
            this.context.graphics.drawImage(this.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (this.context.saveData.chapter != 1 && this.previousChapter != 1) {
                this.context.graphics.setColor(0);
                this.context.graphics.drawString(new StringBuffer().append("\u7b2c").append(this.context.saveData.dayNumber).append("\u5929").toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.context.saveData.chapter == 1 || this.previousChapter == 1) {
            GraphicsUtils.drawColoredText(this.context.graphics, 0xffcccc, 0xff3366, "\u56de \u5fc6 \u4e2d . . .", GameConfig.screenWidth >> 1, 45, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Draws the backdrop into the back buffer used by the wipe transition.
     */
    private void renderBackBuffer() {
        Graphics g = this.backBuffer.getGraphics();

        // Clear buffer
        g.setColor(0);
        g.fillRect(0, 0, this.backBuffer.getWidth(), this.backBuffer.getHeight());

        // Draw backdrop + overlay
        if (this.backdrop != null) {
            g.drawImage(this.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Unlike drawBackdrop, the buffer skips the day label in chapters 1 and 2 and ignores
            // previousChapter.
            if (this.context.saveData.chapter != 1 && this.context.saveData.chapter != 2) {
                g.setFont(GameConfig.font);
                g.drawString(new StringBuffer().append("\u7b2c").append(this.context.saveData.dayNumber).append("\u5929").toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.context.saveData.chapter == 1) {
            GraphicsUtils.drawColoredText(g, 0xffcccc, 0xff3366, "\u56de \u5fc6 \u4e2d . . .", GameConfig.screenWidth >> 1, 45, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Clearing it after the first buffer render makes later drawBackdrop calls depend only on
        // the current chapter.
        if (this.previousChapter != -1) {
            this.previousChapter = -1; // clear the flag after rendering
        }
    }

    /**
     * Draws the profile screen when it is open. Otherwise it draws the backdrop, portrait, panel
     * text, choice box and pause menu in that order, so later layers sit on top. It also advances
     * the typing state each frame.
     */
    private void drawScene() {
        if (this.profileOpen) {
            this.context.graphics.setColor(0);
            this.context.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.context.graphics.setColor(0xffffff);
            int nameX = 76;
            // The name is centred at x 76, within a 17-pixel row starting at y 6.
            int nameY = 6 + (17 - GameConfig.font.getHeight()) / 2;
            this.context.graphics.drawString(this.context.saveData.playerName, nameX, nameY, Graphics.TOP | Graphics.HCENTER);
            // Columns are centred in a 61-pixel band starting at y 10; with fontHeight 12 the top
            // is 10 + 18 = 28.
            int columnTop = 10 + (61 - 2 * GameConfig.fontHeight) / 2;
            int columnWidth = 16;
            // Each stat text is drawn one character per row, making a vertical column.
            String text = new StringBuffer().append("\u64c5\u957f ").append(GameConfig.skillNames[this.context.saveData.skill]).toString();
            this.context.graphics.setColor(0xffffff);
            for (int i = 0; i < text.length(); ++i) {
                this.context.graphics.drawString(text.substring(i, i + 1), COLUMN_X[0] + (columnWidth - this.nameWidth) / 2, columnTop + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            }
            text = new StringBuffer().append("\u51fa\u751f ").append(GameConfig.birthplaceNames[this.context.saveData.birthplace]).toString();
            this.context.graphics.setColor(0xffffff);
            for (int i = 0; i < text.length(); ++i) {
                this.context.graphics.drawString(text.substring(i, i + 1), COLUMN_X[2] + (columnWidth - this.nameWidth) / 2, columnTop + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            }
            text = new StringBuffer().append("\u9999\u8d44 ").append(this.context.saveData.money).append("\u5143").toString();
            this.context.graphics.setColor(0xffffff);
            for (int i = 0; i < text.length(); ++i) {
                // This column is centred on its middle rather than offset by nameWidth.
                this.context.graphics.drawString(text.substring(i, i + 1), COLUMN_X[3] + columnWidth / 2, columnTop + i * GameConfig.fontHeight, Graphics.TOP | Graphics.HCENTER);
            }
            text = new StringBuffer().append("\u5065\u5eb7 ").append(GameConfig.healthNames[this.context.saveData.healthLevel]).toString();
            this.context.graphics.setColor(0xffffff);
            for (int i = 0; i < text.length(); ++i) {
                this.context.graphics.drawString(text.substring(i, i + 1), COLUMN_X[4] + (columnWidth - this.nameWidth) / 2, columnTop + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
            }
            int birthdayY = 61 + (15 - GameConfig.fontHeight) / 2;
            this.context.graphics.setColor(0xffffff);
            this.context.graphics.drawString("\u751f", COLUMN_X[1] + (columnWidth - this.nameWidth) / 2, birthdayY - 35, Graphics.TOP | Graphics.LEFT);
            this.context.graphics.drawString("\u65e5", COLUMN_X[1] + (columnWidth - this.nameWidth) / 2, birthdayY - 21, Graphics.TOP | Graphics.LEFT);
            // Dividing by 10 and taking the remainder pads the value to two digits, so month 3
            // prints as 03.
            this.context.graphics.drawString(new StringBuffer().append(this.context.saveData.birthMonth / 10).append(this.context.saveData.birthMonth % 10).toString(), COLUMN_X[1] + (columnWidth - this.nameWidth) / 2, birthdayY, Graphics.TOP | Graphics.LEFT);
            int monthLabelY = 76 + (15 - GameConfig.fontHeight) / 2;
            this.context.graphics.drawString("\u6708", COLUMN_X[1] + (columnWidth - this.nameWidth) / 2, monthLabelY, Graphics.TOP | Graphics.LEFT);
            int dayY = 91 + (15 - GameConfig.fontHeight) / 2;
            this.context.graphics.setColor(0xffffff);
            this.context.graphics.drawString(new StringBuffer().append(this.context.saveData.birthDay / 10).append(this.context.saveData.birthDay % 10).toString(), COLUMN_X[1] + (columnWidth - this.nameWidth) / 2, dayY, Graphics.TOP | Graphics.LEFT);
            int dayLabelY = 106 + (15 - GameConfig.fontHeight) / 2;
            this.context.graphics.drawString("\u65e5", COLUMN_X[1] + (columnWidth - this.nameWidth) / 2, dayLabelY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        this.drawBackdrop();
        if (this.portrait != null) {
            // directionDeltas for the current location picks the side: -1 puts the portrait at the
            // left edge, anything else at the right.
            int portraitX = GameConstants.directionDeltas[this.context.saveData.location] == -1 ? 3 : GameConfig.screenWidth - 3 - this.portrait.getWidth();
            this.context.graphics.drawImage(this.portrait, portraitX, GameConfig.screenHeight - this.panelHeight - this.portrait.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Animation only steps for portrait ids that have sprite rects. With a threshold of 5
            // the frame resets when it reaches 7, and the group index then wraps back to 0 after
            // the last threshold.
            if (GameConfig.spriteRects[this.columns[2]].length > 0) {
                if (++this.animFrame >= GameConfig.thresholds[this.animIndex] && this.animFrame == GameConfig.thresholds[this.animIndex] + 2) {
                    this.animFrame = 0;
                    ++this.animIndex;
                    this.animIndex = this.animIndex == GameConfig.thresholds.length ? (byte) 0 : this.animIndex;
                }
            }
        }
        // The panel is redrawn every frame, then lines lineOffset to lineOffset + lineSpan are
        // written over it.
        this.context.graphics.drawImage(this.textPanel, 0, GameConfig.screenHeight - this.panelHeight, Graphics.TOP | Graphics.LEFT);
        this.context.graphics.setColor(0x333333);
        String line = "";
        for (int i = 0; i < this.lineSpan + 1; ++i) {
            line = (String) this.textLines.elementAt(this.lineOffset + i);
            // While typing, the last visible line is cut to charIndex + 1 characters; if the cut
            // fails, the whole line is drawn.
            if (!this.lineDone && i == this.lineSpan) {
                try {
                    line = line.substring(0, this.charIndex + 1);
                } catch (Exception e) {
                }
            }
            this.context.graphics.drawString(line, GameConfig.offsets[2], GameConfig.screenHeight - this.panelHeight + GameConfig.offsets[0] + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (!this.lineDone) {
            // A remainder by 1 is always 0, so typing advances one character per drawn frame.
            if (this.context.time % 1L == 0L) {
                ++this.charIndex;
            }
            // When a line finishes, typing stops if it was the second visible line or the last
            // line of the text; otherwise it moves to the next line.
            if (this.charIndex == ((String) this.textLines.elementAt(this.lineOffset + this.lineSpan)).length()) {
                if (this.lineSpan == 1 || this.lineSpan == this.textLines.size() - 1 - this.lineOffset) {
                    this.lineDone = true;
                    if (this.lineSpan == this.textLines.size() - 1 - this.lineOffset && this.columns[0] == 2) {
                        this.loadChoices();
                    }
                } else {
                    ++this.lineSpan;
                    this.charIndex = 0;
                }
            }
        }
        // The box is centred above the panel, shifted 15 pixels right when the portrait is on the
        // left and 10 pixels left otherwise.
        if (this.hasChoices && !this.menuOpen) {
            int left = GameConstants.directionDeltas[this.context.saveData.location] == -1 ? 15 : -10;
            int boxX = (GameConfig.screenWidth - this.choiceWidth) / 2 + left;
            int yPos = (GameConfig.screenHeight - this.panelHeight - this.choiceHeight) / 2;
            // Four-choice rows get a smaller box and only two lines: a fixed label and choice 3's
            // text, matching the two-line selection in handleInput.
            if (this.choiceTexts.length == 4) {
                this.context.drawOutlinedRect(this.context.graphics, boxX, yPos, this.choiceWidth - 20, this.choiceHeight - 24, GameConfig.accentColors[0]);
            } else {
                this.context.drawOutlinedRect(this.context.graphics, boxX, yPos, this.choiceWidth, this.choiceHeight, GameConfig.accentColors[0]);
            }
            this.context.graphics.setColor(0x333333);
            if (this.choiceTexts.length != 4) {
                for (int i = 0; i < this.choiceTexts.length; ++i) {
                    this.context.graphics.drawString(this.choiceTexts[i], GameConfig.screenWidth / 2 + left, yPos + GameConfig.margins[0] + GameConfig.fontHeight * i, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                this.context.graphics.drawString("\u53bb\u8bad\u7ec3", GameConfig.screenWidth / 2 + left - 10, yPos + GameConfig.margins[0] + GameConfig.fontHeight * 0, Graphics.TOP | Graphics.HCENTER);
                this.context.graphics.drawString(this.choiceTexts[3], GameConfig.screenWidth / 2 + left - 10, yPos + GameConfig.margins[0] + GameConfig.fontHeight * 1, Graphics.TOP | Graphics.HCENTER);
            }
            // The hand cursor moves 2 pixels back and forth, changing every 3 time units.
            int handX = boxX - this.context.handImage.getWidth() - (int) (this.context.time / 3L) % 2 * 2;
            int handY = yPos + GameConfig.margins[0] + GameConfig.fontHeight * this.selectedIndex;
            this.context.graphics.drawImage(this.context.handImage, handX, handY, Graphics.TOP | Graphics.LEFT);
        }
        // menuX moves by slideSpeed each frame. Passing the rest position snaps it one pixel left
        // of rest and stops the slide; moving past the screen width closes the menu and clears the
        // soft key labels. On a 176-pixel screen with menuWidth 60, the rest position is 114, so
        // opening from 176 runs 166 to 116 and then snaps to 113.
        if (this.menuOpen) {
            if (this.slideSpeed == 0) {
                this.menuX = GameConfig.screenWidth - 2 - this.menuWidth;
            } else {
                this.menuX -= this.slideSpeed;
                if (this.menuX < GameConfig.screenWidth - 2 - this.menuWidth) {
                    this.menuX = GameConfig.screenWidth - 2 - this.menuWidth - 1;
                    this.slideSpeed = 0;
                } else if (this.menuX > GameConfig.screenWidth) {
                    this.slideSpeed = 0;
                    this.selectedIndex = 0;
                    this.menuOpen = false;
                    this.context.setSoftKeyLabels("", "");
                }
            }
            this.context.drawOutlinedRect(this.context.graphics, this.menuX, 2, this.menuWidth, this.menuHeight, GameConfig.accentColors[0]);
            this.context.graphics.setColor(0x333333);
            for (int i = 0; i < this.menuItems.length; ++i) {
                this.context.graphics.drawString(this.menuItems[i], this.menuX + this.menuWidth / 2, 2 + GameConfig.margins[0] + GameConfig.fontHeight * i, Graphics.TOP | Graphics.HCENTER);
            }
            // The hand cursor is drawn only once the menu has stopped sliding.
            if (this.slideSpeed == 0 && this.menuOpen) {
                this.context.graphics.drawImage(this.context.handImage, this.menuX - this.context.handImage.getWidth() - (int) (this.context.time / 3L) % 2 * 2, 2 + GameConfig.margins[0] + GameConfig.fontHeight * this.selectedIndex, Graphics.TOP | Graphics.LEFT);
            }
            if (this.settingsOpen) {
                // The box width is measured from a fixed label plus margins, and the box is
                // centred on screen.
                int boxWidth = GameConfig.font.stringWidth("\u58f0\u97f3\u8bbe\u7f6e: < \u5173 > ") + GameConfig.margins[2] + GameConfig.margins[3];
                int boxHeight = GameConfig.fontHeight + GameConfig.margins[0] + GameConfig.margins[1];
                this.context.drawOutlinedRect(this.context.graphics, GameConfig.screenWidth - boxWidth >> 1, GameConfig.screenHeight - boxHeight >> 1, boxWidth, boxHeight, GameConfig.accentColors[0]);
                this.context.graphics.setColor(0x333333);
                this.context.graphics.drawString(new StringBuffer().append("\u58f0\u97f3\u8bbe\u7f6e: < ").append(this.context.saveData.soundOn ? "\u5f00" : "\u5173").append(" > ").toString(), GameConfig.screenWidth >> 1, GameConfig.screenHeight - GameConfig.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
    }

    /**
     * Runs one frame. It keeps the music playing when sound is on, then applies any pending entry.
     * A wipe frame draws only the wipe, a still scene draws and reads input, and a nonzero
     * context.transition only refreshes the panel.
     */
    public byte tick() {
        if (this.context.saveData.soundOn && !this.context.music.isPlaying(SoundPlayer.SOUND_SLOT_1)) {
            this.context.music.playSound(SoundPlayer.SOUND_SLOT_1);
        }
        if (this.nextAction != 0) {
            // In chapter 0 at training count 2, targets 13–15 are redirected to 25–27.
            if (this.context.saveData.trainingCount == 2 && this.context.saveData.chapter == 0) {
                if (this.nextAction == 13) {
                    this.nextAction = 25;
                } else if (this.nextAction == 14) {
                    this.nextAction = 26;
                } else if (this.nextAction == 15) {
                    this.nextAction = 27;
                }
            }
            // pendingEntry must be set before prepareText, which compares it with the current
            // columns.
            this.pendingEntry = GameConstants.activeTable[this.nextAction];
            this.prepareText();
        }
        // Frames spent on the wipe skip drawScene and handleInput, so no keys are read until it
        // ends.
        if (this.transitioning) {
            this.transitioning = GraphicsUtils.drawWipe(this.context.graphics, this.backBuffer, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight - this.panelHeight, this.randomIndex);
            return GameView.sceneStateKeep;
        } else if (this.context.transition == 0) {
            this.drawScene();
            return this.handleInput();
        } else {
            // Each of these frames picks a new wipe effect and redraws the backdrop and panel.
            this.refreshPanel();
            return GameView.sceneStateKeep;
        }
    }
}
