/*
 * Opens help (item 2) and about (item 4), scrolls each down and back, and expects the cursor to
 * stay on that item after returning. It then toggles sound in settings and checks that the change
 * reaches the record store only on leaving.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class MainMenuIT {
  @Test
  public void helpAndAboutScrollAndSettingsToggleSoundSavedOnLeaving() {
    MenuScreen menu = mainMenu();
    // Each pair holds a main-menu item and the MenuScreen state it must open.
    int[][] screens = {{2, MenuScreen.HELP_STATE}, {4, MenuScreen.ABOUT_STATE}};
    for (int[] screen : screens) {
      menuItem(screen[0]);
      waitFor("the text screen", () -> menu.state == screen[1] && game.transition == 0);
      press(DOWN);
      waitFor("scrolling down", () -> menu.scrollOffset == 1);
      press(UP);
      waitFor("scrolling up", () -> menu.scrollOffset == 0);
      press(CONFIRM);
      mainMenu();
      assertEquals(screen[0], menu.selected);
    }
    menuItem(3);
    waitFor("settings", () -> menu.state == MenuScreen.SETTINGS_STATE && game.transition == 0);
    press(RIGHT);
    waitFor("sound off", () -> !game.saveData.soundOn);
    // Still true in the store: toggling changes only the live save data until CONFIRM leaves
    // settings.
    assertTrue(new SaveData(game).soundOn);
    press(CONFIRM);
    mainMenu();
    assertFalse(new SaveData(game).soundOn);
  }
}
