/*
 * Holds the game's shared constants and static data tables. Every member is static, so other
 * classes reach them through the class name. Most groups (scene, phase, scoreRow, image) are ints
 * equal to their numeric suffixes but declared out of order, so look them up by name rather than
 * by place in the file. chapter0Table and choiceRows are fixed data, while activeTable and
 * choiceTable are reassignable references to whichever rows are in use. The public static final
 * ints are compile-time constants, so Java copies their values into each class that uses them, and
 * a changed value only reaches those classes once they are recompiled.
 */
package sollevan;

/**
 * Declares no constructor or methods, only fields.
 */
public class GameConstants {

    /**
     * scene1 to scene34 cover every value from 1 to 34 once each, and there is no scene0.
     */
    public static final int scene12 = 12;
    public static final int scene13 = 13;
    public static final int scene15 = 15;
    public static final int scene16 = 16;
    public static final int scene11 = 11;
    public static final int scene14 = 14;
    public static final int scene17 = 17;
    public static final int scene4 = 4;
    public static final int scene5 = 5;
    public static final int scene6 = 6;
    public static final int scene7 = 7;
    public static final int scene10 = 10;
    public static final int scene9 = 9;
    public static final int scene8 = 8;
    public static final int scene25 = 25;
    public static final int scene26 = 26;
    public static final int scene28 = 28;
    public static final int scene29 = 29;
    public static final int scene31 = 31;
    public static final int scene33 = 33;
    public static final int scene30 = 30;
    public static final int scene34 = 34;
    public static final int scene32 = 32;
    public static final int scene27 = 27;
    public static final int scene3 = 3;
    public static final int scene2 = 2;
    public static final int scene23 = 23;
    public static final int scene18 = 18;
    public static final int scene22 = 22;
    public static final int scene21 = 21;
    public static final int scene24 = 24;
    public static final int scene20 = 20;
    public static final int scene19 = 19;
    public static final int scene1 = 1;

    /**
     * phase0 to phase7 cover the eight values 0 to 7 once each.
     */
    public static final int phase1 = 1;
    public static final int phase4 = 4;
    public static final int phase6 = 6;
    public static final int phase3 = 3;
    public static final int phase2 = 2;
    public static final int phase0 = 0;
    public static final int phase5 = 5;
    public static final int phase7 = 7;

    /**
     * The current chapter's script rows, set by ChapterScene.loadChapter.
     */
    static int[][] activeTable;

    /**
     * The choice rows in use, null until ChapterScene points it at choiceRows.
     */
    static int[][] choiceTable;
    /**
     * Chapter 0's script: 30 rows of 5 columns, indexed by scoreRow0..scoreRow29, and row 0 is all
     * zeros. Adding or removing a row shifts every later index.
     */
    static int[][] chapter0Table = {
        {
            0,
            0,
            0,
            0,
            0
        }, {
            1,
            1,
            3,
            0,
            2
        }, {
            1,
            1,
            6,
            1,
            3
        }, {
            2,
            2,
            1,
            6,
            1
        }, {
            2,
            2,
            1,
            11,
            2
        }, {
            1,
            3,
            1,
            2,
            9
        }, {
            1,
            4,
            1,
            3,
            10
        }, {
            1,
            5,
            1,
            4,
            11
        }, {
            1,
            6,
            1,
            5,
            12
        }, {
            1,
            3,
            3,
            16,
            13
        }, {
            1,
            4,
            3,
            17,
            14
        }, {
            1,
            5,
            3,
            18,
            15
        }, {
            1,
            6,
            1,
            19,
            16
        }, {
            2,
            3,
            3,
            20,
            3
        }, {
            2,
            4,
            3,
            21,
            3
        }, {
            2,
            5,
            3,
            22,
            3
        }, {
            2,
            6,
            1,
            23,
            4
        }, {
            1,
            3,
            3,
            29,
            13
        }, {
            1,
            4,
            3,
            29,
            14
        }, {
            1,
            5,
            3,
            29,
            15
        }, {
            1,
            6,
            1,
            29,
            16
        }, {
            5,
            3,
            3,
            30,
            0
        }, {
            5,
            4,
            3,
            30,
            0
        }, {
            5,
            5,
            3,
            30,
            0
        }, {
            5,
            6,
            1,
            31,
            0
        }, {
            5,
            3,
            1,
            32,
            0
        }, {
            5,
            4,
            1,
            32,
            0
        }, {
            5,
            5,
            1,
            32,
            0
        }, {
            1,
            6,
            1,
            33,
            24
        }, {
            2,
            6,
            1,
            34,
            4
        }
    };

    // indexes of the rows of chapter0Table
    public static final int scoreRow22 = 22;
    /**
     * Together with scoreRow22 above, scoreRow0 to scoreRow29 cover 0 to 29 once each, one name
     * per row of chapter0Table's 30 rows. Row 29 is the last, so any larger index into that table
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int scoreRow21 = 21;
    public static final int scoreRow24 = 24;
    public static final int scoreRow23 = 23;
    public static final int scoreRow18 = 18;
    public static final int scoreRow17 = 17;
    public static final int scoreRow20 = 20;
    public static final int scoreRow19 = 19;
    public static final int scoreRow2 = 2;
    public static final int scoreRow6 = 6;
    public static final int scoreRow5 = 5;
    public static final int scoreRow8 = 8;
    public static final int scoreRow7 = 7;
    public static final int scoreRow1 = 1;
    public static final int scoreRow26 = 26;
    public static final int scoreRow25 = 25;
    public static final int scoreRow27 = 27;
    public static final int scoreRow28 = 28;
    public static final int scoreRow14 = 14;
    public static final int scoreRow13 = 13;
    public static final int scoreRow15 = 15;
    public static final int scoreRow16 = 16;
    public static final int scoreRow0 = 0;
    public static final int scoreRow4 = 4;
    public static final int scoreRow3 = 3;
    public static final int scoreRow10 = 10;
    public static final int scoreRow9 = 9;
    public static final int scoreRow12 = 12;
    public static final int scoreRow11 = 11;
    public static final int scoreRow29 = 29;

    /**
     * The skill values 0, 1 and 2 match the three positions of titleWords, so indexing titleWords
     * by a skill gives its word: titleWords[skillEloquence] is 口才 (eloquence), skillDance gives 歌舞
     * (song and dance) and skillAppearance gives 仪容 (appearance). Reordering the array or the
     * values changes that pairing.
     */
    public static final int skillAppearance = 2;
    public static final int skillDance = 1;
    public static final String[] titleWords = {
        "口才", "歌舞", "仪容"
    };
    public static final int skillEloquence = 0;

    /**
     * The choice rows. Row 0 is empty, so reading it gives length 0. Rows 1 and 2 hold 20 values
     * and rows 3 and 4 hold 10, each a multiple of 5. bonusRow1..bonusRow4 index them.
     */
    static int[][] choiceRows = {
        new int[0], {
            9,
            6,
            5,
            0,
            0,
            7,
            6,
            3,
            0,
            0,
            8,
            6,
            4,
            0,
            0,
            10,
            6,
            6,
            0,
            0
        }, {
            14,
            6,
            5,
            0,
            0,
            12,
            6,
            3,
            0,
            0,
            13,
            6,
            4,
            0,
            0,
            15,
            6,
            6,
            0,
            0
        }, {
            27,
            4,
            0,
            0,
            0,
            28,
            5,
            0,
            0,
            0
        }, {
            26,
            4,
            0,
            0,
            0,
            28,
            5,
            0,
            0,
            0
        }
    };
    /**
     * Ints per choice in a choice row.
     */
    static byte choiceSize = 5;

    /**
     * bonusRow1 to bonusRow4 name rows 1 to 4 of choiceRows, and the empty row 0 has no name. Each
     * row is read in groups of choiceSize (5) ints, so a 20-value row holds groups starting at 0,
     * 5, 10 and 15, and a 10-value row holds groups at 0 and 5.
     */
    public static final int bonusRow4 = 4;
    public static final int bonusRow3 = 3;
    public static final int bonusRow2 = 2;
    public static final int bonusRow1 = 1;

    /**
     * dir0 to dir7 take the eight values 0 to 7, and dir2 and dir5 are declared after
     * directionDeltas.
     */
    public static final int dir4 = 4;
    public static final int dir3 = 3;
    public static final int dir6 = 6;
    public static final int dir1 = 1;
    public static final int dir0 = 0;
    public static final int dir7 = 7;
    /**
     * Nine entries, each -1 or 1. final fixes only the array reference, so any class can still
     * assign its elements.
     */
    public static final byte[] directionDeltas = {
        -1,
        -1,
        1,
        -1,
        -1,
        1,
        1,
        1,
        1
    };
    public static final int dir2 = 2;
    public static final int dir5 = 5;

    /**
     * image0 to image34 cover every value from 0 to 34 once each, 35 names in all.
     */
    public static final int image29 = 29;
    public static final int image31 = 31;
    public static final int image1 = 1;
    public static final int image3 = 3;
    public static final int image2 = 2;
    public static final int image5 = 5;
    public static final int image4 = 4;
    public static final int image0 = 0;
    public static final int image32 = 32;
    public static final int image33 = 33;
    public static final int image21 = 21;
    public static final int image20 = 20;
    public static final int image22 = 22;
    public static final int image23 = 23;
    public static final int image30 = 30;
    public static final int image13 = 13;
    public static final int image27 = 27;
    public static final int image12 = 12;
    public static final int image8 = 8;
    public static final int image7 = 7;
    public static final int image10 = 10;
    public static final int image9 = 9;
    public static final int image25 = 25;
    public static final int image28 = 28;
    public static final int image26 = 26;
    public static final int image15 = 15;
    public static final int image14 = 14;
    public static final int image24 = 24;
    public static final int image17 = 17;
    public static final int image16 = 16;
    public static final int image19 = 19;
    public static final int image18 = 18;
    public static final int image11 = 11;
    public static final int image34 = 34;
    public static final int image6 = 6;

    /**
     * Only six slot values are declared: 1, 2, 4, 5, 6 and 7. There is no slot0 or slot3.
     */
    public static final int slot2 = 2;
    public static final int slot7 = 7;
    public static final int slot6 = 6;
    public static final int slot4 = 4;
    public static final int slot1 = 1;
    public static final int slot5 = 5;
}
