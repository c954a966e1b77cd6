/*
 * Shows a sleeping animation for a fixed number of updates, then advances the saved day and sends
 * the game to the chapter scene. Each update() clears the screen and draws a white panel holding
 * one of three clips from the sleep image plus a caption. It counts down only while no GameView
 * transition is running.
 */
package sollevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SleepScene implements Scene {

  GameView game;
  int sleepTimer;
  int frame;

  /**
   * Each row gives source x, y, width and height in the sleep image; the clip is drawn at that
   * same offset inside the content area.
   */
  static final byte[][] frameClips = {
                                 {5, 14, 6, 6},
                                 {0, 0, 11, 20},
                                 {0, 0, 7, 7},
  };

  /**
   * Computed when the scene is constructed, centring a 63 by 93 area on the screen size known at
   * that moment.
   */
  int panelX = (GameConfig.screenWidth - 63) >> 1, panelY = (GameConfig.screenHeight - 93) >> 1,
      contentX = panelX + 6, contentY = panelY + 10;

  Image sleepImage, overlayImage;

  public SleepScene(GameView game) {
    this.game = game;
    sleepTimer = 60;
    frame = 0;
    try {
      sleepImage = Image.createImage("/res/sleep2.png");
    }
    catch (Exception e) {}
  }

  public void exit() {
    sleepImage = null;
    overlayImage = null;
  }

  /**
   * Empty, so pausing has no effect on the countdown.
   */
  public void setPaused(boolean paused) {

  }

  public byte update() {
    game.graphics.setColor(0);
    game.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

    frame += 1;
    // frame cycles 0..16, so frame / 6 yields 0 (0–5), 1 (6–11) or 2 (12–16), always a valid
    // frameClips row.
    frame %= 17;
    int frameRow = frame / 6;

    game.graphics.setColor(0xffffff);
    game.graphics.fillRect(panelX, panelY + 10, 63, 50);

    GraphicsUtils.drawImageClipped(game.graphics,
                                   sleepImage,
                                   frameClips[frameRow][0],
                                   frameClips[frameRow][1], (contentX + frameClips[frameRow][0]), (contentY + frameClips[frameRow][1]),
                                   frameClips[frameRow][2],
                                   frameClips[frameRow][3]);
    game.graphics.setColor(0);
    game.graphics.drawString("睡眠中...", panelX + 4, panelY + 45, Graphics.TOP | Graphics.LEFT);

    if (game.transition > 0) {
      return GameView.sceneStateKeep;
    }

    // After 60 counted updates, dayNumber is incremented, trainingCount is cleared and the save
    // is written before returning 3.
    sleepTimer--;
    if (sleepTimer == 0) {
      game.saveData.dayNumber++;
      game.saveData.trainingCount = 0;
      game.lastState = 3;
      game.saveData.save();
      return GameView.sceneStateChapter;
    }

    return GameView.sceneStateKeep;

  }

}
