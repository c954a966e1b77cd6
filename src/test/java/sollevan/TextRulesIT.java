/*
 * Checks that loadString returns indexed strings, inserts the player's name and gives null for
 * index -1. It also checks that wrapText breaks after a breaker character and at a newline, and
 * that replaceAll rescans its own output.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import java.util.Vector;

import org.junit.Test;

public class TextRulesIT {
  @Test
  public void loadStringReadsItsIndexEntryAndPutsInTheName() {
    start();
    assertEquals("去诗文室", game.loadString(9));
    assertEquals("回到卧室了。要做什么呢？", game.loadString(34));
    assertEquals(game.saveData.playerName + "来到大厅。接下来做什么呢？", game.loadString(6));
    assertNull(game.loadString(-1));
  }

  @Test
  public void wrapTextBreaksAtBreakersAndNewlines() {
    start();
    // The width fits "aaa bb" but not "aaa bbb", so the break must fall after the space.
    int width = GameConfig.font.stringWidth("aaa bb");
    Vector lines = GraphicsUtils.wrapText("aaa bbb", GameConfig.font, width, " ");
    assertEquals(2, lines.size());
    assertEquals("aaa ", lines.elementAt(0));
    assertEquals("bbb", lines.elementAt(1));
    lines = GraphicsUtils.wrapText("a\nb", GameConfig.font, 100, " ");
    // A newline yields three lines here, with an empty line between "a" and "b".
    assertEquals(3, lines.size());
    assertEquals("", lines.elementAt(1));
    assertEquals("b", lines.elementAt(2));
  }

  @Test
  public void replaceAllRescansItsResult() {
    // Replacing "ab" in "aabb" gives "aab", and rescanning that gives "aa".
    assertEquals("aa", GraphicsUtils.replaceAll("aabb", "ab", "a"));
  }
}
