package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class SleepIT {
  @Test
  public void sleepingIntoDaySevenSavesAndOpensChapterThreeOnce() {
    ChapterScene s = newGame();
    readUntil("the hall", () -> game.strings.gamesPlayed == 0 && s.hasChoices);
    choose(1);
    readUntil("the bedroom's question", () -> game.strings.saveSlot == 16 && s.hasChoices);
    game.strings.level = 2;
    game.strings.fights = 6;
    choose(0);
    settled(GameView.sceneStateMap);
    ChapterScene day = story();
    assertEquals(3, game.strings.gamesPlayed);
    SaveData saved = new SaveData(game);
    assertEquals(7, saved.fights);
    assertEquals(0, saved.level);
    readUntil("chapter 0", () -> game.strings.gamesPlayed == 0 && day.hasChoices);
    storyMenu(3);
    menuItem(1);
    story();
    assertEquals(0, game.strings.gamesPlayed);
  }
}
