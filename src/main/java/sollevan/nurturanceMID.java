package sollevan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class nurturanceMID extends MIDlet {

  GameView game;
  boolean firstStart, showPending = false;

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
   * Called again on every resume after pauseApp. Only the first call starts the game; later calls
   * just notify it.
   */
  protected void startApp() {
    Display.getDisplay(this).setCurrent(game);
    showPending = false;
    if (firstStart) {
      game.start();
      firstStart = false;
    }
    else game.showNotify();
  }
}
