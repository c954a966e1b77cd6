/*
 * On launch the start screen shows in the main scene, and CONFIRM leads to the main menu with item
 * 0 selected.
 */
package sollevan;

import static org.junit.Assert.assertEquals;
import static sollevan.Phone.*;

import org.junit.Test;

public class StartIT {
  @Test
  public void opensOnStartScreenAndConfirmBringsMainMenu() {
    start();
    waitFor("the start screen", () -> game.mainScene.state == MenuScreen.START_STATE);
    assertEquals(GameView.sceneStateMain, game.state);
    MenuScreen menu = mainMenu();
    assertEquals(0, menu.selected);
  }
}
