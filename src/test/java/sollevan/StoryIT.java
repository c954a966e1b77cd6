/*
 * Reads a new game through chapters 1 and 2 into chapter 0. It checks that the first line contains
 * the player's name and samples one pixel during the screen wipe. It then routes through the
 * hall's four choices to the poem room, back to the hall and on to the bedroom.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class StoryIT {
  @Test
  public void chaptersOneAndTwoLeadToTheHallWhoseChoicesRoute() {
    ChapterScene s = newGame();
    assertEquals(1, game.saveData.chapter);
    waitFor("the first line", () -> s.currentText.length() > 0);
    assertTrue(s.currentText, s.currentText.indexOf(game.saveData.playerName) >= 0);
    readUntil("chapter 2", () -> game.saveData.chapter == 2);
    readUntil("chapter 0", () -> game.saveData.chapter == 0);
    int[] shown = new int[1], backdrop = new int[1];
    // Pixel (64, 60) is read from the back buffer only while the wipe has advanced, and the result
    // is accepted only if the wipe is still running after the read.
    waitFor("a wipe frame", () -> {
      if (!s.transitioning || GraphicsUtils.wipeStep == 0) return false;
      game.buffer.getRGB(shown, 0, 1, 64, 60, 1, 1);
      return s.transitioning;
    });
    s.backdrop.getRGB(backdrop, 0, 1, 64, 60, 1, 1);
    assertEquals("the wipe shows the new backdrop below its top 40 rows", backdrop[0], shown[0]);
    waitFor("entry 1", () -> game.saveData.entry == 1);
    readUntil("the hall", () -> game.saveData.entry == 3 && s.hasChoices);
    assertEquals(4, s.choiceTexts.length);
    choose(0);
    waitFor("the poem room", () -> game.saveData.location == 5);
    readUntil("the poem room's question", () -> game.saveData.entry == 15 && s.hasChoices);
    choose(1);
    readUntil("the hall", () -> game.saveData.location == 2 && s.hasChoices);
    choose(1);
    waitFor("the bedroom's first line", () -> game.saveData.location == 6 && game.saveData.entry == 8);
    // The bedroom's first line must have had its name placeholder replaced.
    assertFalse(s.currentText.indexOf("%char%") >= 0);
  }
}
