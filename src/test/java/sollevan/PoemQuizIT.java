/*
 * Answers all six quiz questions correctly: the first three with digit keys, the rest by moving
 * the cursor. The story must then show the eloquence gain line, with eloquence at 56 and one
 * training counted.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class PoemQuizIT {
  @Test
  public void sixRightAnswersRaiseTheStatWithItsLineAndTheLevel() {
    PoemGame q = quiz();
    for (int i = 0; i < 6; i++) {
      final int n = i;
      waitFor("question " + n, () -> q.questionIndex == n && q.feedbackTimer == 0);
      if (i < 3) {
        // The correct answer sits at position rotation, so its digit key code is '1' plus
        // rotation.
        press('1' + q.rotation);
      } else {
        while (q.selected != q.rotation) press(DOWN);
        press(CONFIRM);
      }
    }
    ChapterScene s = story();
    waitFor("the result line", () -> s.charIndex > 0 || s.lineDone);
    assertEquals("你的口才增加了1点。", s.currentText);
    assertEquals(56, game.saveData.eloquence);
    assertEquals(1, game.saveData.trainingCount);
  }
}
