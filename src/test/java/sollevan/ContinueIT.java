/*
 * Registers the default profile with no earlier save, reads to entry 2 of chapter 1 and leaves
 * through story-menu item 3. Main-menu item 1 must then bring back chapter 1, entry 2 and the same
 * line text.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class ContinueIT {
  @Test
  public void continueRegistersWithoutASaveAndResumesTheSavedEntry() {
    menuItem(1);
    settled(GameView.sceneStateProfile);
    press(CONFIRM);
    press(CONFIRM);
    ChapterScene s = story();
    readUntil("entry 2", () -> game.saveData.entry == 2 && s.lineDone);
    String line = s.currentText;
    storyMenu(3);
    menuItem(1);
    ChapterScene resumed = story();
    // currentText is only compared once typing has begun or the line is complete.
    waitFor("the resumed line", () -> resumed.charIndex > 0 || resumed.lineDone);
    assertEquals(1, game.saveData.chapter);
    assertEquals(2, game.saveData.entry);
    assertEquals(line, resumed.currentText);
  }
}
