/*
 * Registers a profile by changing fields with arrow keys over two pages, then checks every stored
 * field. Back on the main menu it starts a new game over that save twice. The right soft key
 * declines and keeps the save. The left soft key accepts, clears the save and restores the default
 * name.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class NewGameIT {
  @Test
  public void registrationIsSavedAndANewGameOverASaveAsksFirst() {
    menuItem(0);
    settled(GameView.sceneStateProfile);
    // The birth month defaults to today's month in GMT, so the expected values are derived from
    // the same clock.
    Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    assertEquals(today.get(Calendar.MONTH) + 1, game.saveData.birthMonth);
    press(UP);
    press(LEFT);
    press(UP);
    press(LEFT);
    press(UP);
    press(LEFT);
    press(UP);
    press(CONFIRM);
    waitFor("page 1", () -> game.profileScene.stage == 1);
    press(UP);
    press(LEFT);
    press(UP);
    press(CONFIRM);
    story();
    // One UP press advances the month by one with wrap. For example, month 12 gives 12 % 12 + 1 =
    // 1.
    int month = (today.get(Calendar.MONTH) + 1) % 12 + 1;
    int days = ProfileScreen.daysInMonth[month];
    // The day is clamped to the new month's length and then advanced with wrap. For example, day
    // 31 into a 30-day month gives min(31, 30) % 30 + 1 = 1.
    int day = Math.min(today.get(Calendar.DATE), days) % days + 1;
    SaveData saved = new SaveData(game);
    assertEquals("美树", saved.playerName);
    assertEquals(29, saved.birthYear);
    assertEquals(month, saved.birthMonth);
    assertEquals(day, saved.birthDay);
    assertEquals(1, saved.skill);
    assertEquals(1, saved.birthplace);
    assertTrue(saved.hasSavedGame);

    storyMenu(3);
    MenuScreen menu = mainMenu();
    // After a save exists the cursor rests on item 1, so one UP reaches item 0.
    assertEquals(1, menu.selected);
    press(UP);
    press(CONFIRM);
    waitFor("the prompt", () -> game.showingText);
    press(RIGHT_SOFT);
    waitFor("the prompt to close", () -> !game.showingText);
    assertTrue(new SaveData(game).hasSavedGame);
    press(CONFIRM);
    waitFor("the prompt", () -> game.showingText);
    press(LEFT_SOFT);
    settled(GameView.sceneStateProfile);
    saved = new SaveData(game);
    assertFalse(saved.hasSavedGame);
    assertEquals("百合", saved.playerName);
  }
}
