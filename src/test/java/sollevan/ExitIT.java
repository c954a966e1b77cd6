/*
 * Main-menu item 5 must stop the game loop and unregister this MIDlet from MicroEmulator's bridge.
 */
package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitIT {
  @Test
  public void exitEndsTheMIDlet() {
    menuItem(5);
    waitFor("the MIDlet to end", () -> !game.running && MIDletBridge.getCurrentMIDlet() != mid);
  }
}
