package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class SleepIT {
  @Test
  public void sleepingIntoDaySevenSavesAndOpensChapterThreeOnce() {
    ChapterScene s = newGame();
    readUntil("the hall", () -> game.strings.chapter == 0 && s.hasChoices);
    choose(1);
    readUntil("the bedroom's question", () -> game.strings.entry == 16 && s.hasChoices);
    game.strings.trainingCount = 2;
    game.strings.dayNumber = 6;
    choose(0);
    settled(GameView.sceneStateMap);
    ChapterScene day = story();
    assertEquals(3, game.strings.chapter);
    SaveData saved = new SaveData(game);
    assertEquals(7, saved.dayNumber);
    assertEquals(0, saved.trainingCount);
    readUntil("chapter 0", () -> game.strings.chapter == 0 && day.hasChoices);
    storyMenu(3);
    menuItem(1);
    story();
    assertEquals(0, game.strings.chapter);
  }
}
