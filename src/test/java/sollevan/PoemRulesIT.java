/*
 * Lets the first question time out and expects it to be counted as a miss with score 0. It then
 * checks that the right soft key toggles pause, and that a platform pause also pauses until that
 * key is pressed.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class PoemRulesIT {
  @Test
  public void aTimeoutIsAMissAndThePauseKeyAndPlatformPause() {
    PoemGame q = quiz();
    waitFor("the time-out", () -> {
      // The tick is reset to the limit on every poll, so the time runs out on the next frame.
      q.tick = PoemGame.limits[3];
      return q.feedbackTimer > 0;
    });
    waitFor("question 2", () -> q.questionIndex == 1 && q.feedbackTimer == 0);
    assertFalse(q.answered[0]);
    assertEquals(0, PoemGame.score);
    press(RIGHT_SOFT);
    waitFor("the pause", () -> q.paused);
    press(RIGHT_SOFT);
    waitFor("the pause to end", () -> !q.paused);
    mid.pauseApp();
    assertTrue(q.paused);
    mid.startApp();
    press(RIGHT_SOFT);
    waitFor("the pause to end", () -> !q.paused);
  }
}
