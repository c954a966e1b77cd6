/*
 * Checks that a platform pause during the story stops the story music and opens the story menu.
 * After startApp, frames must run again and the menu must still close.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;

public class PauseIT {
  @Test
  public void pauseStopsSoundAndOpensTheStoryMenuAndStartResumes() {
    ChapterScene s = newGame();
    waitFor("the story music", () -> game.music.isPlaying((byte) 1));
    mid.pauseApp();
    assertFalse(game.music.isPlaying((byte) 1));
    assertTrue(s.menuOpen);
    mid.startApp();
    // The game clock is captured so that a later frame proves the loop resumed.
    long time = game.time;
    waitFor("frames to run again", () -> game.time > time);
    storyMenu(0);
    waitFor("the menu to close", () -> !s.menuOpen);
  }
}
