/*
 * Runs a multiple-choice poem quiz as a Scene. The constructor loads ten rows of four variants,
 * shows the rules text and picks the first layout, and update() draws each frame and routes keys
 * through handleInput(). Column 0 of a row is the correct line, and rotation decides which of the
 * four on-screen positions shows it, so an answer is judged by comparing selected with rotation.
 * tick, feedbackTimer and questionIndex step the round forward. The static score is copied into
 * game.trainingScore when the last question's feedback ends.
 */
package sollevan;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One quiz round of six questions drawn from ten poem rows. Each frame update() draws, then runs
 * handleInput() only while game.transition is 0. It returns 3 once after the sixth answer and 1
 * otherwise.
 */
public class PoemGame implements Scene {

    /**
     * Row pitch of the option list.
     */
    static final int lineHeight = 16;
    /**
     * Width of the selection box. drawQuestion draws it from x 19, centred on x 61 like the text
     * (19 + 84 / 2 = 61).
     */
    static final int optionWidth = 84;
    static final int defaultLimit = 0x35;
    static final int hintCost = 24;
    /**
     * Counts 5-frame steps since the current question began, and is reset to 0 for each new
     * question.
     */
    int tick;
    boolean[] answered;
    /**
     * handleInput reads limits[3], 0x3d (61), as the tick limit per question. At one tick per 5
     * frames, that is about 305 frames.
     */
    static final int[] limits = {
        0x6c, 7, 0x0d, 0x3d
    };
    static final int maxTries = 53;
    static final int maxRounds = 8;
    String[][] poems;
    /**
     * Frames of answer feedback left. While it is above 0, handleInput only counts it down and
     * reads no keys, so a question cannot be answered twice.
     */
    int feedbackTimer;
    int frameCount;
    boolean paused;
    boolean started;
    /**
     * Set until the first start. While it is set, the right soft key cannot toggle pause.
     */
    private boolean firstRun;
    boolean showIntro;
    int questionIndex;
    GameView game;
    Random random;
    /**
     * Static, so every instance shares it. newRound() zeroes it, and handleInput() hands it to
     * game.trainingScore when the round ends.
     */
    static int score = 0;
    int selected;
    /**
     * Position, 0 to 3, at which the correct line (column 0) is shown.
     */
    int rotation;
    /**
     * First poem row of the round, 0 to 9. Question q uses row (offset + q) % 10, so offset 7
     * gives rows 7, 8, 9, 0, 1 and 2, and a six-question round repeats no row.
     */
    int offset;

    /**
     * game is assigned before anything reads it. The rules text and the 开始 (start) label stay on
     * screen until handleInput clears them at the first start.
     */
    public PoemGame(GameView game) {
        showIntro = true;
        random = new Random();
        frameCount = 0;
        selected = 0;
        tick = 0;
        questionIndex = 0;
        rotation = 0;
        offset = 0;
        firstRun = true;
        this.game = game;
        System.gc();
        if (this.game.saveData.soundOn) {
            this.game.music.playSound(SoundPlayer.SOUND_SLOT_1);
        }
        loadPoems();
        this.game.showingText = true;
        this.game.textLine = "游戏规则： 在规定时间内找出和标题完全正确的诗句，按数字可以直接选，共有6题 确认键开始，游戏中右软键可暂停";
        this.game.setSoftKeyLabels("开始", "");
        newRound();
    }

    private void checkAnswer() {
        // Position p shows column (4 + p - rotation) % 4, which is 0 only when p equals rotation.
        // With rotation 2, positions 0 to 3 show columns 2, 3, 0 and 1, so the third option is the
        // correct one.
        if (selected == rotation) {
            answered[questionIndex] = true;
            score += 1;
        }
        feedbackTimer = 10;
    }

    public void exit() {
        System.gc();
    }

    private byte handleInput() {
        // Before the first start only the confirm keys (fire, 5, left soft) count, and only while
        // firstRun is set and no transition runs. After that this branch only waits for unpause.
        if (!started || paused) {
            if (!paused
                    && (game.checkAndClearKey(GameView.FLAG_FIRE, true)
                    || game.checkAndClearKey(GameView.FLAG_5, true)
                    || game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true))
                    && firstRun && game.transition == 0) {
                started = true;
                showIntro = false;
                firstRun = false;
                game.showingText = false;
                game.setSoftKeyLabels("", "");
            }
        } else {
            // frameCount advances only while the round is started and unpaused, so pausing also
            // freezes the time limit.
            frameCount++;
            if (feedbackTimer > 0) {
                feedbackTimer--;
                if (feedbackTimer == 0) {
                    questionIndex++;
                    // answered has 6 slots, so the index is stepped back to 5 to keep
                    // answered[questionIndex] in drawQuestion in range. The training count cycles 0, 1, 2,
                    // 0.
                    if (questionIndex == 6) {
                        questionIndex--;
                        game.lastState = 2;
                        game.trainedSkill = GameConstants.skillEloquence;
                        game.trainingScore = score;
                        game.saveData.trainingCount = (game.saveData.trainingCount + 1) % 3;
                        return GameView.sceneStateChapter;
                    }

                    // Only rotation is redrawn for the next question. offset stays the same, so
                    // the rows keep running in order.
                    rotation = Math.abs(random.nextInt() % 4);
                    tick = 0;
                }
                return GameView.sceneStateKeep;
            }
            if (frameCount % 5 == 0) {
                tick++;
            }
            // A timeout sets feedbackTimer without setting answered, so drawQuestion shows the
            // wrong-answer text. The keys below are still read in this same frame, so a correct
            // press now still scores.
            if (tick >= limits[3]) {
                feedbackTimer = 10;
            }
            if (game.checkAndClearKey(GameView.FLAG_FIRE, true) || game.checkAndClearKey(GameView.FLAG_5, true) || game.checkAndClearKey(GameView.FLAG_LEFT_SOFT, true)) {
                checkAnswer();
            }
            if (game.checkAndClearKey(GameView.FLAG_UP, true)) {
                // Adding 3 modulo 4 moves the selection up with wrap-around, so 0 goes to 3.
                selected = (selected + 3) % 4;
            }
            if (game.checkAndClearKey(GameView.FLAG_DOWN, true)) {
                selected = (selected + 1) % 4;
            }
            // Keys 1 to 4 pick options 1 to 4 directly and answer at once. selected is not
            // reset between questions.
            if (game.checkAndClearKey(GameView.FLAG_1, true)) {
                selected = 0;
                checkAnswer();
            } else if (game.checkAndClearKey(GameView.FLAG_2, true)) {
                selected = 1;
                checkAnswer();
            } else if (game.checkAndClearKey(GameView.FLAG_3, true)) {
                selected = 2;
                checkAnswer();
            } else if (game.checkAndClearKey(GameView.FLAG_4, true)) {
                selected = 3;
                checkAnswer();
            }
        }

        // The key is checked and cleared before firstRun is tested, so presses before the first
        // start are used up with no effect. During feedback the early return skips this check, so
        // pause cannot be toggled while a result is shown.
        if (game.checkAndClearKey(GameView.FLAG_RIGHT_SOFT, true)
                && !firstRun) {
            setPaused(false);
        }
        return GameView.sceneStateKeep;
    }

    /**
     * In every row, columns 1 to 3 each differ from column 0 in a single character. drawQuestion
     * also prints column 0 as the prompt.
     */
    public void loadPoems() {
        poems = new String[][]{
            {
                "夜榜响溪石", "夜傍响溪石", "夜榜向溪石", "夜榜响奚石"
            }, {
                "悟悦心自足", "语悦心自足", "悟悦心目足", "悟说心自足"
            }, {
                "贫俭诚所尚", "贫俭城所尚", "贫检诚所尚", "贫俭诚所向"
            }, {
                "仰聆金玉章", "仰聆金王章", "仰玲金玉章", "仰聆全玉章"
            }, {
                "青槐夹驰道", "青槐来驰道", "青槐夹拖道", "青瑰夹驰道"
            }, {
                "犹疑照颜色", "犹凝照颜色", "忧疑照颜色", "犹疑昭颜色"
            }, {
                "清萝拂行衣", "清箩拂行衣", "清萝佛行衣", "请萝拂行衣"
            }, {
                "奈何阻重深", "奈向阻重深", "奈何阻重琛", "奈何阴重深"
            }, {
                "黾勉空仰止", "虽勉空仰止", "黾勉空仰正", "黾勉空卯止"
            }, {
                "日晏犹得眠", "日晏犹得珉", "日宴犹得眠", "日晏忧得眠"
            }
        };
        // One flag per question. The length must stay 6 to match the round length checked in
        // handleInput.
        answered = new boolean[]{
            false, false, false, false, false, false
        };
    }

    private void drawQuestion() {
        // Before the first start, while the intro is still shown, none of the question screen is
        // drawn.
        if (started || !showIntro) {
            game.graphics.setColor(0);
            game.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            game.graphics.setColor(255, 255, 0);
            game.graphics.drawString("请选择正确的诗句", 61, 2, Graphics.TOP | Graphics.HCENTER);
            GraphicsUtils.drawColoredText(game.graphics, 0xffffff, 0x888888, (questionIndex + 1) + "." + poems[(offset + questionIndex) % 10][0] + "?", 61, 20, Graphics.TOP | Graphics.HCENTER);
            game.graphics.setColor(0xffffff);
            // the correct line (column 0) is shown at position rotation
            for (int option = 0; option < 4; option++) {
                // Adding 4 keeps the operand of % non-negative. With rotation 3, options 0 to 3
                // show columns 1, 2, 3 and 0. The y value centres text in its 16-pixel row: with a
                // fontHeight of 12, option 0 is drawn at 46 inside the box that starts at 44.
                game.graphics.drawString((option + 1) + "." + poems[(offset + questionIndex) % 10][(4 + option - rotation) % 4], 61, 44 + option * lineHeight + 8 - GameConfig.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
            }
            game.graphics.setColor(255, 0, 0);
            game.graphics.drawRect(19, 44 + selected * lineHeight, optionWidth, lineHeight);
        }
        if (feedbackTimer > 0) {
            if (answered[questionIndex]) {
                GraphicsUtils.drawColoredText(game.graphics, 0xff0000, 0xffffff, "答对了!", GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                GraphicsUtils.drawColoredText(game.graphics, 0xff0000, 0xffffff, "答错了!", GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * true always pauses, and false toggles, so the single setPaused(false) call in handleInput
     * both pauses and resumes. The right soft label reads 继续 (continue) only while the game is
     * paused.
     */
    public void setPaused(boolean pause) {
        if (pause) {
            paused = true;
            game.setSoftKeyLabels("", "继续");
        } else {
            paused = !paused;
            if (paused) {
                game.setSoftKeyLabels("", "继续");
            } else {
                game.setSoftKeyLabels("", "");
            }
        }
    }

    /**
     * nextInt() % 4 lies in -3 to 3 and nextInt() % 10 in -9 to 9, so Math.abs gives 0 to 3 and 0
     * to 9. For example, -7 % 4 is -3, which gives 3.
     */
    public void newRound() {
        rotation = Math.abs(random.nextInt() % 4);
        offset = Math.abs(random.nextInt() % 10);
        score = 0;
    }

    public byte update() {
        if (paused) {
            game.graphics.setColor(0);
            game.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            game.graphics.setColor(0xffffff);
            game.graphics.drawString("游戏暂停中,不准偷看啊", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            drawQuestion();
        }
        if (game.transition == 0) {
            return handleInput();
        }
        return GameView.sceneStateKeep;
    }
}
