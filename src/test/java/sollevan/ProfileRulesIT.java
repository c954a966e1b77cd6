package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class ProfileRulesIT {
  @Test
  public void yearMonthAndDayWrapAndBackingOutLeaves() {
    menuItem(0);
    settled(GameView.sceneStateTextbox);
    SaveData d = game.strings;
    press(LEFT);
    d.age = 99;
    press(UP);
    waitFor("year 1", () -> d.age == 1);
    press(DOWN);
    waitFor("year 99", () -> d.age == 99);
    press(LEFT);
    d.month = 12;
    press(UP);
    waitFor("month 1", () -> d.month == 1);
    press(DOWN);
    waitFor("month 12", () -> d.month == 12);
    d.month = 3;
    d.day = 31;
    press(DOWN);
    waitFor("month 2", () -> d.month == 2);
    assertEquals(29, d.day);
    press(LEFT);
    press(UP);
    waitFor("day 1", () -> d.day == 1);
    press(DOWN);
    waitFor("day 29", () -> d.day == 29);
    press(RIGHT_SOFT);
    settled(GameView.sceneStateMain);
    assertEquals(2, new SaveData(game).month);
  }
}
