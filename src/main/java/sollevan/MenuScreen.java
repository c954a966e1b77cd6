/*
 * Runs the title and menu screens as a state machine, driven by repeated calls to update(). Each
 * call first applies requestedState through setState, whose entering flag makes the state's branch
 * run loadState once. drawScreen then paints the state and, unless a GameView transition is
 * running, calls handleInput, which returns DONE_CODE when a screen is finished. update turns that
 * result into the next requestedState plus a GameView scene code: LOGO leads to START, START leads
 * to MAIN_MENU, and the main menu opens HELP, SETTINGS or ABOUT, each of which returns to it.
 * Music, save data, key flags and the Graphics object all live on the shared GameView.
 */
package sollevan;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state machine. state is the screen being shown; requestedState holds the next one, with
 * NO_CHANGE_STATE meaning no change. update() applies a request through setState.
 */
public class MenuScreen {
  public static final byte ABOUT_STATE = 6;
  public static final byte HELP_STATE = 8;
  public static final byte NONE_STATE = 0;
  public static final byte BACK_STATE = 4;
  public static final byte PROMPT_STATE = 2;
  public static final byte LOGO_STATE = 3;
  public static final byte MAIN_MENU_STATE = 5;
  public static final byte NO_CHANGE_STATE = 1;
  public static final byte SETTINGS_STATE = 9;
  public static final byte START_STATE = 7;
  /**
   * Lies outside the state codes, so handleInput's finished signal can pass through requestedState
   * without being mistaken for a screen.
   */
  public static final byte DONE_CODE = 100;

  GameView game;
  /**
   * selected is the main-menu cursor, kept in 0..5 by modulo 6; scrollOffset is the index of the
   * first text line shown on the help and about screens.
   */
  int selected, scrollOffset;

  /**
   * Number of text lines that fit between the title and the scroll arrows; loadState sets it.
   */
  int visibleRows;
  Vector textLines;
  byte pendingState;
  /**
   * True from setState until loadState finishes, so each screen loads its resources once per entry
   * rather than on every update.
   */
  private boolean entering;

  int backgroundColor;

  Image arrowImage, backImage, logoImage, arrowsImage;

  public boolean changed;
  /**
   * Countdown in handleInput calls. LOGO leaves when it reaches 0, while START only uses it to
   * hold back the continue prompt.
   */
  int delay;

  public byte state;
  /**
   * The screen left by the last setState; the main menu checks it to keep its cursor when
   * returning from a submenu.
   */
  public byte previousState;

  public byte requestedState;

  public MenuScreen(GameView game) {
    this.game = game;
    requestedState = LOGO_STATE;
  }

  /**
   * Because requestedState is cleared here, a request is applied only once, and previousState is
   * captured before state is overwritten.
   */
  public void setState(byte newState) {
    entering = true;
    previousState = state;
    state = newState;
    requestedState = NO_CHANGE_STATE;
    changed = true;
    game.resetKeys();
  }

  /**
   * Drops only the logo and back images, then hints the collector; the arrow images stay loaded.
   */
  public void releaseImages() {
    logoImage = null;
    backImage = null;
    System.gc();
  }

  /**
   * Returns DONE_CODE when the current screen is finished, otherwise NO_CHANGE_STATE.
   */
  private byte handleInput() {

    // if we're in the main menu and we're waiting for user to confirm new game
    if (state == MAIN_MENU_STATE && game.showingText) {
      // The left soft key resets every saved field to its default, writes the save and reports
      // done. update then sees selected 0, and because setDefaults cleared hasSavedGame it returns
      // sceneStateProfile. Every other path returns NO_CHANGE_STATE, so menu navigation is blocked
      // while the question is shown.
      if (game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true)) {
        game.saveData.setDefaults();
        game.saveData.save();
        game.showingText = false;
        game.setSoftKeyLabels("", "");
        return DONE_CODE;
      }
      else if (game.checkAndClearKey(GameView.FLAG_RIGHT_SOFT, true)) {
        game.showingText = false;
        game.setSoftKeyLabels("", "");
      }
      return NO_CHANGE_STATE;
    }

    switch (state) {
      case LOGO_STATE:
      case BACK_STATE:
        // still within the display delay
        if (delay > 0) {
          // For example, a delay of 40 from loadState gives 40 decrementing calls, and the 41st
          // call returns DONE_CODE. A BACK_STATE entry keeps whatever delay is left, because
          // loadState sets none for it.
          delay--;

          // a key press skips the rest of the delay
          if (game.checkAndClearKey(GameView.FLAG_FIRE, true) || game.checkAndClearKey(GameView.FLAG_5, true)) {
            return DONE_CODE;
          }
          break;
        }
        return DONE_CODE;
      case MAIN_MENU_STATE:

        if (game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true) || game.checkAndClearKey(GameView.FLAG_FIRE, true) ||
            game.checkAndClearKey(GameView.FLAG_5, true)) {
          return DONE_CODE;
        }
        if (game.checkAndClearKey(GameView.FLAG_DOWN, true) || game.checkAndClearKey(GameView.FLAG_8, true)) {
          // Wraps down from the last item, so 5 becomes 0.
          selected = (selected + 1) % 6;
        }
        else if (game.checkAndClearKey(GameView.FLAG_UP, true) || game.checkAndClearKey(GameView.FLAG_2, true)) {
          // Adding 5 subtracts 1 modulo 6 without going negative, so 0 becomes 5.
          selected = (selected + 5) % 6;
        }
        break;

      case ABOUT_STATE:
      case HELP_STATE:

        if (game.checkAndClearKey(GameView.FLAG_UP, true) || game.checkAndClearKey(GameView.FLAG_2, true)) {
          if (scrollOffset > 0) {
            scrollOffset--;
          }
        }
        else if (game.checkAndClearKey(GameView.FLAG_DOWN, true) || game.checkAndClearKey(GameView.FLAG_8, true)) {
          // Stops once the last line is on screen. With 25 lines and 10 visible rows, the offset
          // goes no higher than 15.
          if (scrollOffset + visibleRows < textLines.size()) {
            scrollOffset++;
          }
        }
        else if (game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true) || game.checkAndClearKey(GameView.FLAG_FIRE, true) || game.checkAndClearKey(GameView.FLAG_5, true)) {
          return DONE_CODE;
        }
        break;
      case START_STATE:
        // The countdown does not block confirming; it only delays drawing the prompt.
        if (delay > 0) {
          delay--;
        }
        if (game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true) || game.checkAndClearKey(GameView.FLAG_FIRE, true) || game.checkAndClearKey(GameView.FLAG_5, true)) {
          return DONE_CODE;
        }
        break;

      case SETTINGS_STATE:
        // Any direction key toggles sound, and the break below ends this call, so confirm is not
        // checked in the same update.
        if (game.checkAndClearKey(GameView.FLAG_LEFT, true)
            || game.checkAndClearKey(GameView.FLAG_UP, true)
            || game.checkAndClearKey(GameView.FLAG_RIGHT, true)
            || game.checkAndClearKey(GameView.FLAG_DOWN, true)
            || game.checkAndClearKey(GameView.FLAG_2, true)
            || game.checkAndClearKey(GameView.FLAG_4, true)
            || game.checkAndClearKey(GameView.FLAG_6, true)
            || game.checkAndClearKey(GameView.FLAG_8, true)
            ) {
          game.saveData.soundOn = !game.saveData.soundOn;
          if (game.saveData.soundOn) {
            game.music.playSound(SoundPlayer.SOUND_SLOT_0);
          }
          else {
            game.music.stopAll();
          }
          break;
        }

        if (game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true) || game.checkAndClearKey(GameView.FLAG_FIRE, true) || game.checkAndClearKey(GameView.FLAG_5, true)) {
          // The toggled setting is written only when leaving through confirm.
          game.saveData.save();
          return DONE_CODE;
        }
        break;
    }
    return NO_CHANGE_STATE;
  }

  /**
   * Sets up the screen just entered: background colour, delay, images and, for help and about, the
   * wrapped text. A missing image file leaves that image null.
   */
  private void loadState(byte newState) {
    switch (newState) {
      case LOGO_STATE:
        backgroundColor = 0xffffff;
        delay = 40;
        try {
          logoImage = Image.createImage("/res/logo2.png");
        }
        catch (IOException e) {}
        break;

      case START_STATE:
        backgroundColor = 0xffffff;
        delay = 35;
        try {
          logoImage = Image.createImage("/res/start.png");
        }
        catch (IOException e) {}
        break;

      case HELP_STATE:
        // Wrapped to screenWidth - 10, so each line fits between the 5-pixel left margin used when
        // drawing and 5 pixels on the right.
        textLines = GraphicsUtils.wrapText("\u6545\u4e8b\u80cc\u666f\uff1a \u5df2\u7ecf\u6210\u4e3a\u4e86\u4e00\u4f4d\u827a\u4f0e\u7684\u4f60\uff0c\u56e0\u4e3a\u81ea\u5df1\u7684\u51fa\u4f17\u624d\u534e\uff0c\u53d7\u5230\u4e86\u5176\u4ed6\u827a\u4f0e\u7684\u5927\u529b\u6392\u6324\uff0c\u5f62\u52bf\u8d8a\u6765\u8d8a\u6765\u5371\u9669\u4e86\uff0c\u53ea\u6709\u4e0d\u65ad\u7684\u5f3a\u5316\u81ea\u5df1\u5404\u65b9\u9762\u7684\u624d\u534e\u624d\u80fd\u51fb\u8d25\u5176\u4ed6\u827a\u4f0e\uff0c\u6210\u4e3a\u6574\u4e2a\u827a\u4f0e\u9986\u6700\u7ea2\u7684\u660e\u661f\u3002 \n\u6e38\u620f\u8bf4\u660e\uff1a \u8fdb\u5165\u6e38\u620f\u540e\uff0c\u53ef\u4ee5\u8bbe\u7f6e\u827a\u4f0e\u7684\u5404\u9879\u57fa\u672c\u5c5e\u6027\u3002\u5f00\u59cb\u6e38\u620f\u540e\uff0c\u73a9\u5bb6\u9700\u8981\u4e0d\u65ad\u8fdb\u884c\u8bad\u7ec3\u6765\u63d0\u5347\u81ea\u5df1\u7684\u80fd\u529b\uff0c\u5e76\u535a\u5f97\u4f17\u591a\u8fbe\u5b98\u8d35\u4eba\u7684\u5ba0\u7231\uff0c\u51fb\u8d25\u90a3\u4e9b\u6392\u6324\u4f60\u7684\u827a\u4f0e\u3002 \n\u64cd\u4f5c\u8bf4\u660e\uff1a \u6570\u5b57\u952e2\u30014\u30016\u30018\u5bf9\u5e94\u65b9\u5411\u952e\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u3002 \u6570\u5b57\u952e5\u786e\u5b9a\u3002 \u5bf9\u8bdd\u65f6\u5de6\u8f6f\u952e\u8c03\u51fa\u83dc\u5355\uff0c\u786e\u8ba4\u952e\u3001\u5411\u4e0b\u952e\u3001\u53f3\u8f6f\u952e\u7ee7\u7eed\u4e0b\u4e00\u4e2a\u5bf9\u8bdd\u3002",
            GameConfig.font, GameConfig.screenWidth - 10, " ");
        // Text starts at y 24 and the arrows use the last 12 pixels, so 36 pixels are excluded.
        // For example, screenHeight 208 and fontHeight 16 give 172 / 16 = 10 rows.
        visibleRows = (GameConfig.screenHeight - 36) / GameConfig.fontHeight;
        scrollOffset = 0;
        try {
          arrowImage = Image.createImage("/res/arrow.png");
        }
        catch (IOException e) {}
        break;

      case MAIN_MENU_STATE:
        try {
          this.arrowsImage = Image.createImage("/res/arrowLR.png");
        }
        catch (IOException e) {}
        break;

      case ABOUT_STATE:
        textLines = GraphicsUtils.wrapText("版权所有:                示例游戏工作室               www.studio.example 000-00000000 support@studio.example 中国总发行: 示例发行商                    示例发行商代理发行       更多精彩游戏请访问: wap.publisher.example",
            GameConfig.font, GameConfig.screenWidth - 10, " ");
        visibleRows = (GameConfig.screenHeight - 36) / GameConfig.fontHeight;
        scrollOffset = 0;
        try {
          arrowImage = Image.createImage("/res/arrow.png");
        }
        catch (IOException e) {}
        break;
    }

    // Cleared after every branch, so the next update draws without reloading.
    entering = false;
  }

  /**
   * A non-negative initialSelectedIndex puts the main-menu cursor on the item just left (2 for
   * help, 3 for settings, 4 for about). MAIN_MENU keeps that index because it does not reselect
   * when previousState is one of those submenus, while -1 leaves the cursor alone.
   */
  public void resetMenu(boolean clearImages, int initialSelectedIndex) {
    // requestedState already holds the next screen when this runs, so music keeps playing when
    // heading into a menu screen and stops otherwise.
    boolean saveMusic = this.requestedState == ABOUT_STATE
        || this.requestedState == HELP_STATE
        || this.requestedState == SETTINGS_STATE
        || this.requestedState == MAIN_MENU_STATE;
    if (!saveMusic) {
      game.music.stopAll();
    }

    if (clearImages) {
      releaseImages();
    }

    if (initialSelectedIndex >= 0) {
      selected = initialSelectedIndex;
    }

    // Black replaces the white set for LOGO and START; the main menu and its submenus never set
    // their own background.
    backgroundColor = 0x000000;
  }


  /**
   * Paints the current state and returns handleInput's result. While game.transition is positive
   * it returns NO_CHANGE_STATE instead, so input waits until the transition ends.
   */
  private byte drawScreen() {
    game.graphics.setColor(backgroundColor);
    game.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

    if (logoImage != null) {
      game.graphics.drawImage(logoImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    switch (state) {
      case MAIN_MENU_STATE:
        String items[] = {
                         "开始游戏",
                         "继续游戏",
                         "帮 助",
                         "设 置",
                         "关 于",
                         "退 出",
        };

        int startY = 4;
        game.graphics.setColor(0x00dbff);
        // Each case is fillRect at y 4 + selected * 20, matching the 20-pixel item spacing; for
        // example, selected 2 highlights y 44 to 61.
        switch (this.selected) {
          case 0:
            game.graphics.fillRect(30, startY + (0 * 20), 64, 18);
            break;
          case 1:
            game.graphics.fillRect(30, startY + (1 * 20), 64, 18);
            break;
          case 2:
            game.graphics.fillRect(30, startY + (2 * 20), 64, 18);
            break;
          case 3:
            game.graphics.fillRect(30, startY + (3 * 20), 64, 18);
            break;
          case 4:
            game.graphics.fillRect(30, startY + (4 * 20), 64, 18);
            break;
          case 5:
            game.graphics.fillRect(30, startY + (5 * 20), 64, 18);
            break;
        }
        game.graphics.setColor(0xffffff);
        for (int i = 0; i < items.length; i++) {
          game.graphics.drawString(items[i], GameConfig.screenWidth >> 1, startY + 1 + (i * 20), Graphics.TOP | Graphics.HCENTER);
        }

        break;

      case START_STATE:
        // START's delay of 35 means the prompt first appears on the 36th update that reaches
        // handleInput, because the decrement happens after this draw.
        if (delay <= 0) {
          GraphicsUtils.drawColoredText(game.graphics, 0xbecbfd, 0x0639f9, "按确定键继续...", 1, 1, Graphics.TOP | Graphics.LEFT);
        }
        break;

      case ABOUT_STATE:
        GraphicsUtils.drawColoredText(game.graphics, 0xbecbfd, 0x0639f9, "关 于", (GameConfig.screenWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);
        game.graphics.setColor(0xffffff);

        int ay = 24;
        // Clamped so text shorter than the screen is not read past its last line. Since
        // handleInput bounds scrollOffset, i + scrollOffset stays below textLines.size().
        int rows = visibleRows > textLines.size() ? textLines.size() : visibleRows;
        for (int i = 0; i < rows; i++) {
          game.graphics.drawString( (String) textLines.elementAt(i + scrollOffset), 5, ay + (i * GameConfig.fontHeight), Graphics.TOP | Graphics.LEFT);
        }

        // draw up pointer
        if (scrollOffset > 0) {
          // The up arrow comes from the top 10x5 pixels of arrowImage and the down arrow from the
          // 5 rows below it. Both are centred horizontally within the bottom 12 pixels of the
          // screen.
          GraphicsUtils.drawImageClipped(game.graphics, arrowImage, 0, 0, (GameConfig.screenWidth / 2 - 5), GameConfig.screenHeight - 12, 10, 5);
        }

        if (visibleRows + scrollOffset < textLines.size()) {
          GraphicsUtils.drawImageClipped(game.graphics, arrowImage, 0, 5, (GameConfig.screenWidth / 2 - 5), GameConfig.screenHeight - 6, 10, 5);
        }
        break;

      case HELP_STATE:
        GraphicsUtils.drawColoredText(game.graphics, 0xbecbfd, 0x0639f9, "帮 助", (GameConfig.screenWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);
        game.graphics.setColor(0xffffff);

        ay = 24;
        rows = visibleRows > textLines.size() ? textLines.size() : visibleRows;
        for (int i = 0; i < rows; i++) {
          game.graphics.drawString( (String) textLines.elementAt(i + scrollOffset), 5, ay + (i * GameConfig.fontHeight), Graphics.TOP | Graphics.LEFT);
        }

        // draw up pointer
        if (scrollOffset > 0) {
          GraphicsUtils.drawImageClipped(game.graphics, arrowImage, 0, 0, (GameConfig.screenWidth / 2 - 5), GameConfig.screenHeight - 12, 10, 5);
        }

        if (visibleRows + scrollOffset < textLines.size()) {
          GraphicsUtils.drawImageClipped(game.graphics, arrowImage, 0, 5, (GameConfig.screenWidth / 2 - 5), GameConfig.screenHeight - 6, 10, 5);
        }
        break;

      case SETTINGS_STATE:
        GraphicsUtils.drawColoredText(game.graphics, 0xbecbfd, 0x0639f9, "设 置", (GameConfig.screenWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);
        game.graphics.setColor(0xffffff);
        game.graphics.drawString("声音设置: < " + (game.saveData.soundOn ? "开" : "关") + " > ", (GameConfig.screenWidth >> 1), 80, Graphics.BOTTOM | Graphics.HCENTER);
        break;

    }

    if (game.transition > 0) {
      return NO_CHANGE_STATE;
    }
    return handleInput();
  }

  /**
   * Returns a GameView scene code, sceneStateKeep by default, while screen changes inside the menu
   * are carried by requestedState.
   */
  public byte update() {

    if (game.saveData.soundOn) {
      // Restarts the menu music whenever it has stopped, except on the listed states; with sound
      // off, nothing is started here.
      if (state != NONE_STATE && state != PROMPT_STATE && state != BACK_STATE && state != LOGO_STATE) {
        if (!game.music.isPlaying(SoundPlayer.SOUND_SLOT_0)) {
          game.music.playSound(SoundPlayer.SOUND_SLOT_0);
        }
      }
    }

    if (requestedState != NO_CHANGE_STATE) {
      setState(requestedState);
    }

    switch (state) {
      case LOGO_STATE:
        if (entering) {
          loadState(state);
          game.setSoftKeyLabels("", "");
        }
        // requestedState briefly holds drawScreen's result. NO_CHANGE_STATE leaves the screen as
        // it is on the next update, and DONE_CODE is replaced below.
        requestedState = drawScreen();
        if (requestedState == DONE_CODE) {
          // Set before resetMenu, whose music check then sees START and stops the music.
          requestedState = START_STATE;
          resetMenu(true, -1);
        }
        break;

      case MAIN_MENU_STATE:
        if (entering) {
          loadState(state);
          game.setSoftKeyLabels("", "");
          // A fresh entry puts the cursor on item 1 when a save exists and on item 0 otherwise; a
          // return from a submenu keeps the index that resetMenu set.
          if (previousState != ABOUT_STATE && previousState != SETTINGS_STATE && previousState != HELP_STATE) {
            if (game.saveData.hasSavedGame) {
              selected = 1;
            }
            else {
              selected = 0;
            }
          }

        }
        requestedState = drawScreen();
        if (requestedState == DONE_CODE) {
          // With no saved game, both of the first two items go to the profile screen.
          requestedState = NO_CHANGE_STATE;
          // Cases follow the item order drawn in drawScreen. Submenus set requestedState and
          // return sceneStateMain, while the choices that leave the menu clear it.
          switch (this.selected) {
            case 1:
              requestedState = NO_CHANGE_STATE;
              if (game.saveData.hasSavedGame) {
                return GameView.sceneStateChapter;
              }
              return GameView.sceneStateProfile;
            case 3:
              requestedState = SETTINGS_STATE;
              return GameView.sceneStateMain;
            case 4:
              requestedState = ABOUT_STATE;
              return GameView.sceneStateMain;
            case 2:
              requestedState = HELP_STATE;
              return GameView.sceneStateMain;
            case 0:
              requestedState = NO_CHANGE_STATE;
              if (game.saveData.hasSavedGame) {
                // The dialog branch at the top of handleInput answers the question in later calls,
                // and sceneStateKeep keeps this scene running meanwhile.
                game.showingText = true;
                game.textLine = "已经有游戏记录了，如果开始新游戏原来数据将被清除，您确认要重新开始吗？";
                game.setSoftKeyLabels("是", "否");
                return GameView.sceneStateKeep;
              }
              return GameView.sceneStateProfile;
            case 5:
              requestedState = NO_CHANGE_STATE;
              return GameView.sceneStateExit;
          }
        }
        break;

      case START_STATE:
        if (entering) {
          loadState(state);
          game.setSoftKeyLabels("", "");
        }
        requestedState = drawScreen();

        if (requestedState == DONE_CODE) {
          // Set before resetMenu so its music check sees MAIN_MENU and keeps the music playing.
          requestedState = MAIN_MENU_STATE;
          resetMenu(true, -1);
          return GameView.sceneStateMain;
        }
        break;

      case ABOUT_STATE:
        if (entering) {
          loadState(state);
          game.setSoftKeyLabels("确认", "");
        }
        requestedState = drawScreen();

        if (requestedState == DONE_CODE) {
          requestedState = MAIN_MENU_STATE;
          resetMenu(true, 4);
          return GameView.sceneStateMain;
        }
        break;

      case HELP_STATE:
        if (entering) {
          loadState(state);
          game.setSoftKeyLabels("确认", "");
        }
        requestedState = drawScreen();

        if (requestedState == DONE_CODE) {
          requestedState = MAIN_MENU_STATE;
          resetMenu(true, 2);
          return GameView.sceneStateMain;
        }
        break;

      case SETTINGS_STATE:
        if (entering) {
          loadState(state);
          game.setSoftKeyLabels("确认", "");
        }
        requestedState = drawScreen();

        if (requestedState == DONE_CODE) {
          requestedState = MAIN_MENU_STATE;
          resetMenu(true, 3);
          return GameView.sceneStateMain;
        }
        break;
    }
    return GameView.sceneStateKeep;
  }
}
