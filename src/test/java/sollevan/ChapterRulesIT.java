package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class ChapterRulesIT {
  @Test
  public void fourChoiceRowsShowTwoAndTheLevelRedirectsEntries() {
    ChapterScene s = newGame();
    readUntil("the hall", () -> game.strings.chapter == 0 && s.hasChoices);
    waitFor("choices to settle", () -> !s.transitioning);
    press(DOWN);
    waitFor("the second item", () -> s.selectedIndex == 1);
    press(DOWN);
    waitFor("the first item again", () -> s.selectedIndex == 0);
    choose(1);
    waitFor("the bedroom", () -> game.strings.location == 6);
    readUntil("the bedroom's question", () -> game.strings.entry == 16 && s.hasChoices);
    choose(0);
    waitFor("not tired yet", () -> game.strings.entry == 28);
    assertEquals(GameView.sceneStateSubmenu, game.state);
    readUntil("the hall", () -> game.strings.location == 2 && s.hasChoices);
    choose(0);
    waitFor("the poem room", () -> game.strings.entry == 7);
    game.strings.trainingCount = 2;
    readUntil("too tired", () -> game.strings.entry == 27);
  }
}
