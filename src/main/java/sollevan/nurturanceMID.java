package sollevan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class nurturanceMID extends MIDlet {

  GameView game;
  // volatile, so the game loop that spins on showPending while paused sees startApp clear it
  volatile boolean firstStart, showPending = false;

  public nurturanceMID() {
    firstStart = true;
    game = new GameView(this);
  }

  protected void destroyApp(boolean unconditional) {
    game.stop();
  }

  /**
   * After notifyDestroyed the platform does not call destroyApp, so cleanup runs here first.
   */
  public void quit() {
    if (game != null && game.music != null) game.music.stopAll();
    destroyApp(false);
    notifyDestroyed();
  }

  protected void pauseApp() {
    game.hideNotify();
  }

  /**
   * Called again on every resume after pauseApp. Only the first call shows and starts the game;
   * later calls just notify it, since setting the shown canvas again makes the host hide it.
   */
  protected void startApp() {
    showPending = false;
    if (firstStart) {
      Display.getDisplay(this).setCurrent(game);
      game.start();
      firstStart = false;
    }
    else game.showNotify();
  }
}
