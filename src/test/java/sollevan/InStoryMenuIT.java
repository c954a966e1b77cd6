/*
 * Walks story-menu items 0 to 3: closing the menu, opening and closing the status view, turning
 * sound off with RIGHT and closing with the right soft key, then leaving to the main menu.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class InStoryMenuIT {
  @Test
  public void storyMenuClosesShowsStatusTogglesSoundAndReturnsToMenu() {
    ChapterScene s = newGame();
    storyMenu(0);
    waitFor("the menu to close", () -> !s.menuOpen);
    storyMenu(1);
    waitFor("the status", () -> s.profileOpen);
    press(CONFIRM);
    waitFor("the status to close", () -> !s.profileOpen);
    storyMenu(2);
    waitFor("the sound setting", () -> s.settingsOpen);
    press(RIGHT);
    waitFor("sound off", () -> !game.saveData.soundOn);
    assertFalse(game.music.isPlaying((byte) 1));
    press(RIGHT_SOFT);
    waitFor("the setting to close", () -> !s.settingsOpen);
    storyMenu(3);
    mainMenu();
    // A new SaveData reads the record store, so these checks show that leaving the story stored
    // sound off, chapter 1 and the current entry.
    SaveData saved = new SaveData(game);
    assertFalse(saved.soundOn);
    assertEquals(1, saved.chapter);
    assertEquals(game.saveData.entry, saved.entry);
  }
}
