/*
 * Static drawing helpers built on the MIDP Graphics API: a frame-by-frame wipe timer, clipped
 * image drawing, repeated string replacement and word wrapping to a pixel width. drawWrappedText
 * draws wrapText's lines one font height apart and records how many it drew in lineCount. drawWipe
 * keeps its progress in the static wipeStep, so it must be called once per frame until it returns
 * false, and two wipes running at once would share one counter.
 */
package sollevan;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtils {

    /**
     * Frame count of the wipe in progress. drawWipe resets it to 0 only when a wipe finishes, so a
     * new wipe started before the last one ended continues from the old count.
     */
    static int wipeStep = 0;
    /**
     * Number of lines drawn by the last drawWrappedText call. It stays 0 until the first call.
     */
    static int lineCount = 0;

    /**
     * Every case draws the same black fill or clipped img2; only limit and the side measured
     * (width for 0 and 1, height for 2 to 5) set how long the wipe lasts. For case 0 with width
     * 128, (wipeStep - 8) * 16 > 128 first holds at wipeStep 17, so 17 calls return true and the
     * 18th returns false. Case 1 ends sooner: wipeStep * 16 > 128 first holds at 9. An index
     * outside 0 to 5 draws nothing and keeps returning true.
     */
    public static boolean drawWipe(Graphics graphics, Image img2, int x, int y, int width, int height, byte transitionIndex) {
        int wideBaseScale = 0;
        int heightBaseScale = 0;
        int limit = 8;
        switch (transitionIndex) {
            case 0:
                limit = 8;
                if (img2 == null) {
                    graphics.setColor(0);
                    graphics.fillRect(x, y, width, height);
                } else {
                    drawImageClipped(graphics, img2, 0, 0, x, y, width, height);
                }
                if ((wipeStep - limit) * 2 * limit > width) {
                    wipeStep = 0;
                    return false;
                }
                break;
            case 1:
                limit = 8;
                if (img2 == null) {
                    graphics.setColor(0);
                    graphics.fillRect(x, y, width, height);
                } else {
                    drawImageClipped(graphics, img2, 0, 0, x, y, width, height);
                }
                if (wipeStep * 2 * limit > width) {
                    wipeStep = 0;
                    return false;
                }
                break;
            case 2:
                limit = 8;
                if (img2 == null) {
                    graphics.setColor(0);
                    graphics.fillRect(x, y, width, height);
                } else {
                    drawImageClipped(graphics, img2, 0, 0, x, y, width, height);
                }
                if ((wipeStep - limit) * 2 * limit > height) {
                    wipeStep = 0;
                    return false;
                }
                break;
            case 3:
                limit = 10;
                if (img2 == null) {
                    graphics.setColor(0);
                    graphics.fillRect(x, y, width, height);
                } else {
                    drawImageClipped(graphics, img2, 0, 0, x, y, width, height);
                }
                if ((wipeStep - limit) * 2 * limit > height) {
                    wipeStep = 0;
                    return false;
                }
                break;
            case 4:
                limit = 16;
                if (img2 == null) {
                    graphics.setColor(0);
                    graphics.fillRect(x, y, width, height);
                } else {
                    drawImageClipped(graphics, img2, 0, 0, x, y, width, height);
                }
                if ((wipeStep - limit) * 2 * limit > height) {
                    wipeStep = 0;
                    return false;
                }
                break;
            case 5:
                limit = 8;
                if (img2 == null) {
                    graphics.setColor(0);
                    graphics.fillRect(x, y, width, height);
                } else {
                    drawImageClipped(graphics, img2, 0, 0, x, y, width, height);
                }
                if ((wipeStep - limit) * 2 * limit > height) {
                    wipeStep = 0;
                    return false;
                }
                break;
        }
        wipeStep++;
        return true;
    }

    /**
     * Draws img so its point (x1, y1) lands at (cx, cy), clipped to cw by ch. The clip is then
     * reset to the full screen, not to the caller's previous clip.
     */
    static void drawImageClipped(Graphics g, Image img, int x1, int y1, int cx, int cy, int cw, int ch) {
        // A null image only prints a message. Neither the clip nor the screen is changed.
        if (img != null) {
            g.setClip(cx, cy, cw, ch);
            g.drawImage(img, cx - x1, cy - y1, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else {
            System.out.println("Image Null");
        }
    }

    /**
     * Replaces the first match and rescans from the start until none is left, so text formed by a
     * replacement is replaced again: ("aabb", "ab", "a") gives "aa". s1 must be non-empty and must
     * not occur in s2, or the loop never ends. Any Exception, such as from a null s1, returns s
     * unchanged.
     */
    public static String replaceAll(String s, String s1, String s2) {
        try {
            String rs;
            // Each pass calls indexOf three times and rebuilds the whole string as prefix, s2 and
            // suffix, so the cost grows with the number of replacements times the string length.
            for (rs = s; rs.indexOf(s1) >= 0; rs = (new StringBuffer()).append(rs.substring(0, rs.indexOf(s1))).append(s2).append(rs.substring(rs.indexOf(s1) + s1.length())).toString()) {
                ;
            }
            return rs;
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * The colour set here stays on graphics after return, so later drawing on the same Graphics
     * uses it unless it sets its own.
     */
    public static void drawColoredText(Graphics graphics, int color, int shadow, String s, int x, int y, int anchor) {
        graphics.setColor(color);
        graphics.drawString(s, x, y, anchor);
    }

    /**
     * Space, comma, question mark and exclamation mark are the break characters. Line i is drawn
     * at y plus i times the current font's height.
     */
    public static void drawWrappedText(Graphics graphics, String s, int x, int y, int w, int anchor, int color) {
        graphics.setColor(color);
        Vector vc = wrapText(s, graphics.getFont(), w, " ,?!");
        for (int i = 0; i < vc.size(); i++) {
            graphics.drawString((String) vc.elementAt(i), x, y + graphics.getFont().getHeight() * i, anchor);
        }
        lineCount = vc.size();
    }

    /**
     * Cuts lines off the front of rs until it is empty. Each line ends at a newline, at the widest
     * prefix that fits w, or just after the last break character within that prefix. A newline is
     * never part of a line.
     */
    public static Vector wrapText(String s, Font fnt, int w, String sBreakers) {
        Vector vc = new Vector();
        String rs = s;
        int iPos1 = 1;
        try {
            do {
                if (rs.equals("")) {
                    break;
                }
                int iLen = -1;
                int iEnd = rs.indexOf("\n");
                // A newline is honoured only when the text before it is narrower than w. A width
                // exactly equal to w also drops it, and the width search below picks the cut
                // instead.
                if (iEnd > 0 && fnt.stringWidth(rs.substring(0, iEnd)) >= w) {
                    iEnd = -1;
                }
                if (iEnd == -1) {
                    // A remainder that fits is taken whole. Otherwise the search starts from the
                    // previous line's length, kept short of the remainder's end.
                    if (fnt.stringWidth(rs) <= w) {
                        iEnd = rs.length();
                    } else {
                        // iLen sets the walk direction: forward if the starting prefix fits,
                        // backward if not. The walk stops at the longest prefix that fits, one
                        // that is too wide with a single character more. For example, if 10
                        // characters fit and the start is 14, it steps 14, 13, 12, 11 and stops at
                        // 10.
                        iEnd = Math.min(iPos1, rs.length() - 1);
                        iLen = fnt.stringWidth(rs.substring(0, iEnd)) <= w ? 1 : -1;
                        if (iEnd < rs.length()) {
                            do {
                                if (fnt.stringWidth(rs.substring(0, iEnd)) <= w && fnt.stringWidth(rs.substring(0, iEnd + 1)) > w) {
                                    break;
                                }
                                iEnd += iLen;
                            } while (iEnd != rs.length());
                        }
                    }
                    // step back to the last breaker character; keep the cut if none is found
                    if (!sBreakers.equals("") && iEnd < rs.length()) {
                        // For "hello world foo" cut at 9 ("hello wor"), the search steps back from
                        // 9 to 6, where the character before the cut is the space. The line is
                        // "hello " with its trailing space, and "world foo" is left.
                        iLen = iEnd;
                        do {
                            if (sBreakers.indexOf(rs.substring(iEnd - 1, iEnd)) != -1) {
                                break;
                            }
                            iEnd--;
                            if (iEnd == 0) {
                                iEnd = iLen;
                                break;
                            }
                        } while (true);
                    }
                }
                iPos1 = iEnd;
                vc.addElement(rs.substring(0, iEnd));
                if (iEnd == rs.length()) {
                    rs = "";
                } else {
                    rs = rs.substring(iEnd);
                    // A newline at the cut is consumed here and becomes an empty line of its own,
                    // so "ab\ncd" with room for all of it gives "ab", "", "cd". A newline as the
                    // very first character gives two empty entries: one from the zero-length cut
                    // and one from here.
                    if (rs.substring(0, 1).equals("\n")) {
                        vc.addElement("");
                        rs = rs.substring(1);
                    }
                }
            } while (true);
        } catch (Exception ex) {
            // Any exception, such as from a null s or fnt, ends the wrapping, and the lines
            // gathered so far are returned instead of the exception being thrown.
            System.out.println((new StringBuffer()).append("getSubsection:").append(ex).toString());
        }
        return vc;
    }
}
