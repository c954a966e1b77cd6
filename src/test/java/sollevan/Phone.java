package sollevan;

import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless mode and drives it with the
 * device's key codes.
 */
class Phone {
  static final int CONFIRM = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  interface Condition {
    boolean holds();
  }

  static nurturanceMID mid;
  static GameView game;

  static GameView start() {
    if (game != null) return game;
    Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "sollevan.nurturanceMID"}));
    host.setDaemon(true);
    host.start();
    waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof nurturanceMID);
    mid = (nurturanceMID) MIDletBridge.getCurrentMIDlet();
    game = mid.game;
    return game;
  }

  static void waitFor(String what, Condition c) {
    long end = System.currentTimeMillis() + 30000;
    while (!c.holds()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Presses a key and holds it until the game has read it. */
  static void press(int code) {
    waitFor("a new frame", () -> game.keys == 0 && game.time > game.lastKeyTime);
    game.keyPressed(code);
    final int flag = game.lastKey;
    waitFor("key " + code + " to be read", () -> (game.keys & flag) == 0);
    game.keyReleased(code);
  }

  static void settled(byte state) {
    waitFor("state " + state, () -> game.state == state && game.transition == 0 && game.nextStateRequest == 1);
  }

  static MenuScreen mainMenu() {
    start();
    MenuScreen menu = game.mainScene;
    if (menu.state == MenuScreen.NONE_STATE || menu.state == MenuScreen.LOGO_STATE || menu.state == MenuScreen.START_STATE) {
      waitFor("the start screen", () -> menu.state == MenuScreen.START_STATE && game.transition == 0);
      press(CONFIRM);
    }
    waitFor("the main menu", () -> game.state == GameView.sceneStateMain && menu.state == MenuScreen.MAIN_MENU_STATE && game.transition == 0);
    return menu;
  }

  static void menuItem(int item) {
    MenuScreen menu = mainMenu();
    while (menu.selected != item) press(DOWN);
    press(CONFIRM);
  }

  /** Registers the default profile from the main menu and enters the story. */
  static ChapterScene newGame() {
    menuItem(0);
    settled(GameView.sceneStateProfile);
    press(CONFIRM);
    press(CONFIRM);
    return story();
  }

  static ChapterScene story() {
    settled(GameView.sceneStateChapter);
    return game.chapterScene;
  }

  /** Pages through the story until the condition holds, failing if choices stand in the way. */
  static void readUntil(String what, Condition c) {
    ChapterScene s = game.chapterScene;
    long end = System.currentTimeMillis() + 60000;
    while (!c.holds()) {
      assertTrue("choices before " + what, !s.hasChoices);
      assertTrue("timed out reading to " + what, System.currentTimeMillis() < end);
      press(CONFIRM);
    }
  }

  /** Reads on to the next choice list and takes item index. */
  static void choose(int index) {
    ChapterScene s = game.chapterScene;
    readUntil("choices", () -> s.hasChoices);
    waitFor("choices to settle", () -> !s.transitioning);
    while (s.selectedIndex != index) press(DOWN);
    press(CONFIRM);
    waitFor("the choice to be taken", () -> !s.hasChoices || game.transition != 0);
  }

  /** From a new game to the poem quiz's first question. */
  static PoemGame quiz() {
    ChapterScene s = newGame();
    readUntil("the hall", () -> game.saveData.chapter == 0 && s.hasChoices);
    choose(0);
    choose(0);
    settled(GameView.sceneStateActivity);
    PoemGame q = (PoemGame) game.scene;
    press(CONFIRM);
    waitFor("the first question", () -> q.started);
    return q;
  }

  /** The in-story menu: opens it and waits until it has slid in. */
  static void storyMenu(int item) {
    ChapterScene s = game.chapterScene;
    if (!s.menuOpen) press(LEFT_SOFT);
    waitFor("the story menu", () -> s.menuOpen && s.slideSpeed == 0);
    while (s.selectedIndex != item) press(DOWN);
    press(CONFIRM);
  }
}
