/*
 * Sleeping in the bedroom with day 6 and two trainings must move to day 7, reset trainings, save
 * and open chapter 3. Continuing from a later save must resume chapter 0 instead of chapter 3.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class SleepIT {
  @Test
  public void sleepingIntoDaySevenSavesAndOpensChapterThreeOnce() {
    ChapterScene s = newGame();
    readUntil("the hall", () -> game.saveData.chapter == 0 && s.hasChoices);
    choose(1);
    readUntil("the bedroom's question", () -> game.saveData.entry == 16 && s.hasChoices);
    // Set on the live data just before the bedroom answer, so the sleep branch sees them.
    game.saveData.trainingCount = 2;
    game.saveData.dayNumber = 6;
    choose(0);
    settled(GameView.sceneStateActivity);
    ChapterScene day = story();
    assertEquals(3, game.saveData.chapter);
    SaveData saved = new SaveData(game);
    assertEquals(7, saved.dayNumber);
    assertEquals(0, saved.trainingCount);
    readUntil("chapter 0", () -> game.saveData.chapter == 0 && day.hasChoices);
    // Chapter 3 is not reopened by Continue once the story has moved on to chapter 0.
    storyMenu(3);
    menuItem(1);
    story();
    assertEquals(0, game.saveData.chapter);
  }
}
