/*
 * Drives a new game to the hall's choice list and checks that two DOWN presses bring the cursor
 * back to item 0, so only two items cycle. It then checks that the bedroom question's first answer
 * reaches entry 28 with trainingCount untouched, and entry 27 once trainingCount is forced to 2.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class ChapterRulesIT {
  @Test
  public void fourChoiceRowsShowTwoAndTheLevelRedirectsEntries() {
    ChapterScene s = newGame();
    readUntil("the hall", () -> game.saveData.chapter == 0 && s.hasChoices);
    waitFor("choices to settle", () -> !s.transitioning);
    press(DOWN);
    waitFor("the second item", () -> s.selectedIndex == 1);
    press(DOWN);
    waitFor("the first item again", () -> s.selectedIndex == 0);
    choose(1);
    waitFor("the bedroom", () -> game.saveData.location == 6);
    readUntil("the bedroom's question", () -> game.saveData.entry == 16 && s.hasChoices);
    choose(0);
    waitFor("not tired yet", () -> game.saveData.entry == 28);
    assertEquals(GameView.sceneStateChapter, game.state);
    readUntil("the hall", () -> game.saveData.location == 2 && s.hasChoices);
    choose(0);
    waitFor("the poem room", () -> game.saveData.entry == 7);
    // Set directly on the live save data so that the next bedroom visit takes the other branch.
    game.saveData.trainingCount = 2;
    readUntil("too tired", () -> game.saveData.entry == 27);
  }
}
