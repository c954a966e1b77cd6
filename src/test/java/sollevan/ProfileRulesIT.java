/*
 * Checks that year, month and day wrap at both ends, that moving from March 31 to February clamps
 * the day to 29, and that leaving with the right soft key saves the profile.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class ProfileRulesIT {
  @Test
  public void yearMonthAndDayWrapAndBackingOutLeaves() {
    menuItem(0);
    settled(GameView.sceneStateProfile);
    SaveData d = game.saveData;
    press(LEFT);
    // Fields are set directly to their top value, so one UP must wrap to 1 and one DOWN back.
    d.birthYear = 99;
    press(UP);
    waitFor("year 1", () -> d.birthYear == 1);
    press(DOWN);
    waitFor("year 99", () -> d.birthYear == 99);
    press(LEFT);
    d.birthMonth = 12;
    press(UP);
    waitFor("month 1", () -> d.birthMonth == 1);
    press(DOWN);
    waitFor("month 12", () -> d.birthMonth == 12);
    // March 31 followed by DOWN gives February, and the day must drop to that month's last day.
    d.birthMonth = 3;
    d.birthDay = 31;
    press(DOWN);
    waitFor("month 2", () -> d.birthMonth == 2);
    assertEquals(29, d.birthDay);
    press(LEFT);
    press(UP);
    waitFor("day 1", () -> d.birthDay == 1);
    press(DOWN);
    waitFor("day 29", () -> d.birthDay == 29);
    press(RIGHT_SOFT);
    settled(GameView.sceneStateMain);
    // Leaving with the right soft key must have written the edited month to the store.
    assertEquals(2, new SaveData(game).birthMonth);
  }
}
