/*
 * Holds constants and a few static screen and font values shared by the game. The font metrics are
 * fixed when the class initialises, while screenWidth and screenHeight start at 0 and must be set
 * before screens compute layout from them.
 */
package sollevan;

import javax.microedition.lcdui.Font;

public class GameConfig {
  public static final int[] accentColors = {0xffb503};

  public static final int
      shadowColor  = 0x333333;
  public static final int[][] panelColors = {{0xe8ecf8, 0xc0c9e8, 0xd8def0}, {0xf0e7f9, 0xd5bdea, 0xe3d6f1}};
  public static final byte[] thresholds = {50, 30, 70};
  public static final byte[] margins = {8, 8, 8, 8};
  public static final String[] skillNames = new String[] {"口才", "歌舞", "仪容"};

  public static final String[] birthplaceNames = new String[] {"札幌", "盛冈", "甲府", "高松", "宫崎"};

  // health messages
  public static final String[] healthNames = new String[] {"健康", "稍差", "较差", "很差", "太差"};

  /**
   * Carriage-return character, U+000D.
   */
  public static final char
      NEWLINE      = 0x000D;

  public static final byte
      itemLimit    = 16,
      zero         = 0, one = 1, two = 2;

  public static final byte
      itemPadding  = 15;

  public static final byte
      rankCount    = 3,
      size         = 40;

  public static final int
      columnCount  = 12, rowCount = 11;

  public static final byte
      offsets[] = {10, 9, 15, 14};
  public static final int[][]
      coordinates               = {
                                  {0, 11},
                                  {0, 0},
                                  {0, 44},
                                  {0, 33},
                                  {0, 55},
                                  {0, 22}};

  public static final byte
      spriteRects[][] = {
                        {},
                        {23,21,14,5},
                        {8,18,13,8},
                        {20,20,14,4},
                        {17,34,3,3},
                        {12,13,9,4},
                        {23,18,18,7},
                        {11,15,11,4}
  };
  static final short barWidth = 50;
  public static final int
      logoHeight             = 180,
      fontSize               = 26,
      rowSize                = 47,
      gridSize               = 80,

      padding                = 7;

  /**
   * One small plain system font; fontHeight below is read from it once, so any screen that divides
   * space by fontHeight assumes this font.
   */
  static Font font            = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static int fontHeight       = font.getHeight();
  /**
   * Both start at 0. MenuScreen and SleepScene read them when laying out, and SleepScene copies
   * them into its panel position when it is constructed, so a later change does not move a scene
   * that already exists.
   */
  static int screenWidth      = 0;
  static int screenHeight     = 0;
}
