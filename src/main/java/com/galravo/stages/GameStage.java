/*
 * Builds and drives the in-level play screen: a centred content group holds the score and target
 * header, a row of draggable booster buttons, three collection progress circles and the BoardUI
 * that runs the board itself. resetGame creates the Board and BoardUI and registers an IGameEvent
 * listener whose callbacks forward into protected methods here, so score changes, collected
 * squares, spent moves and the end of play all arrive as calls from the board. Coins, booster
 * stocks, per-mode collect counts, the running score and the level counter live in
 * GalraVoGame.prefs, which is read on reset and written as items are earned or spent. _state and
 * pendingAnims together decide when dialogs may open and when the end-of-level result is taken.
 * The booster buttons from initBoosterUi and the boardUI from resetGame must exist before the
 * first touch, because the drag handler dereferences them.
 */
package com.galravo.stages;

import com.galravo.actors.BoardUI;
import com.galravo.actors.BoosterButton;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.ParticleEffectActor;
import com.galravo.actors.ProgressCircle;
import com.galravo.actors.SimpleImage;
import com.galravo.actors.SquareUI;
import com.galravo.dialog.GameOverDlg;
import com.galravo.dialog.HelpDlg;
import com.galravo.dialog.LevelCompletedDlg;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.PauseDlg;
import com.galravo.dialog.ShopDlg;
import com.galravo.dialog.ToolTipDlg;
import com.galravo.dialog.WinDlg;
import com.galravo.effects.ImageSprite;
import com.galravo.entity.Board;
import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Square;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class GameStage extends AbstractStage {

    protected float animDelay = 0;
    protected float animSpeed = 6;
    /**
     * Set when play begins (board init finished, first collection or first booster on a timed
     * level); nothing in this class reads it back.
     */
    protected boolean needsUpdate = false;
    protected SimpleImage backgroundImage;
    /**
     * False until the first collection, or the first booster on a timed level, calls
     * boardUI.start(); flyBooster ignores requests while it is false, and the win and game-over
     * dialogs reset it.
     */
    protected boolean boardStarted = false;
    /**
     * Replaced on every resetGame; stays null until then, so the pause, shop and continue paths
     * test it before touching _isPause.
     */
    protected BoardUI boardUI = null;

    /**
     * Fill gauges for the three collected square types: red for Type3, orange for Type2 and blue
     * for Type1, each worth 1.3 percent per collected square.
     */
    protected ProgressCircle redCircle, blueCircle, orangeCircle;
    protected int counter;
    protected Group contentGroup;
    protected boolean hasTimeLimit;
    /**
     * Copied from levelInfo.nTime in initLevelState; a positive nTime turns hasTimeLimit on, zero
     * or less leaves the level untimed.
     */
    protected double timeLeft;
    protected double timeLimit;
    protected double timeBackup;

    /**
     * Counts down in decreaseMovesLeft only while hasMoveLimit is set; reaching exactly zero on a
     * player action ends the game through boardUI.finishGame().
     */
    protected int movesLeft;
    protected int initialMoves;
    protected int bonusCounter;

    protected boolean hasMoveLimit;
    /**
     * Number of collection animations still in flight; each one increments it on launch and
     * decrements it on landing, and the end-of-level decision is held back until it is zero.
     */
    protected int pendingAnims;
    protected LevelInfo levelInfo;
    protected Board board;
    private double _animTime;

    /**
     * Real score, restored from prefs in initLevelState so it carries across levels of the same
     * mode; displayedScore trails it and is rolled towards it in act().
     */
    protected int score;
    protected int catchCount;
    protected int displayedScore;

    protected ExtButton shopButton;
    protected ExtLabel scoreLabel;
    protected ExtLabel levelLabel;
    protected ExtLabel targetLabel;

    protected SimpleImage targetImage;


    protected BoosterButton thunderHButton;
    protected BoosterButton bombButton;
    protected BoosterButton hammerButton;
    protected BoosterButton thunderVButton;
    /**
     * The booster being dragged, set in touchDown and cleared on every exit from touchUp;
     * touchDown relies on it being null at the start of a new touch.
     */
    protected BoosterButton selectedBooster;
    protected BoosterButton colorPopButton;
    /**
     * One shared batch for all three ProgressCircle actors; it is owned here and disposed in
     * dispose().
     */
    private PolygonSpriteBatch polygonSpriteBatch = new PolygonSpriteBatch();

    @Override
    public void initStage() {
        // Removes every actor first, so calling initStage again rebuilds the screen from scratch.
        clear();
        //init background
        float bgWidth = 760;
        float bgHeight = 1150;
        SimpleImage bgImage = new SimpleImage(new TextureRegion(GalraVoGame.assets.get("backgrounds/play_bg.jpg", Texture.class)));
        bgImage.setPosition(-(bgWidth - getWidth()) / 2, -(bgHeight - getHeight()) / 2);
        addActor(bgImage);

        // All game content is laid out in a fixed 640x960 design space; the group is centred on
        // the stage and then lifted by 100, so the coordinates used by the other methods are
        // relative to this group, not to the stage.
        float wScreen = 640;
        float hScreen = 960;
        contentGroup = new Group();
        contentGroup.setPosition((this.getWidth() - wScreen) / 2, (this.getHeight() - hScreen) / 2 + 100);
        addActor(contentGroup);

        // The drag handler is attached before the progress widgets and booster buttons are added,
        // but it only dereferences them when a touch arrives.
        addActionBigGroup();

        //init progress
        initProgressUi();

        // Fills the circles from stored per-mode counts right after they are created, so progress
        // from earlier levels is shown immediately.
        refreshProgress();
        // The falling-particle effect is placed in content-group coordinates and started at once;
        // it is not referenced again after setup.
        ParticleEffectActor particleEffectActor = new ParticleEffectActor("effects/fall.xml", Assets.atPlay);
        particleEffectActor.setPosition(270, 750);
        contentGroup.addActor(particleEffectActor);
        particleEffectActor.start();
    }

    /**
     * Implements drag-and-drop of boosters as a capture listener on the whole content group, so it
     * sees each touch before the buttons or the board do. Event coordinates arrive in
     * content-group space, the same space as boardUI's position, which lets the handler compare
     * them with boardUI.getX() and getY() directly.
     */
    private void addActionBigGroup() {
        contentGroup.setTouchable(Touchable.enabled);
        contentGroup.addCaptureListener(new InputListener() {

            // Picks the first button, in the order hammer, bomb, horizontal thunder, vertical
            // thunder, colour pop, whose isClicked accepts the point. Returning true makes this
            // listener receive the drag and touch-up for this pointer; returning false leaves the
            // touch to the normal listeners below.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (hammerButton.isClicked(x, y)) {
                    selectedBooster = hammerButton;
                } else if (bombButton.isClicked(x, y)) {
                    selectedBooster = bombButton;
                } else if (thunderHButton.isClicked(x, y)) {
                    selectedBooster = thunderHButton;
                } else if (thunderVButton.isClicked(x, y)) {
                    selectedBooster = thunderVButton;
                } else if (colorPopButton.isClicked(x, y)) {
                    selectedBooster = colorPopButton;
                }
                // Taps that hit no button, or a button with no stock left, select nothing and are
                // left to the board.
                if (selectedBooster == null || selectedBooster.getNumber() <= 0) {
                    selectedBooster = null;
                    return false;
                }
                // A booster picked while the board is not ready is returned to its slot at once,
                // so nothing can be applied during board animations.
                if (!boardUI.isReady()) {
                    selectedBooster.cancel();
                    selectedBooster = null;
                    return false;
                }
                // Raised above its siblings so the dragged icon draws over the board and the other
                // buttons.
                selectedBooster.toFront();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (selectedBooster == null) return;
                selectedBooster.moveIcon(x, y);
            }

            // Validates the drop point in three steps (inside the board's scaled rectangle, on a
            // board cell, on a non-empty square) and cancels the drag at the first failure; only a
            // drop that passes all three spends the booster.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (selectedBooster == null) return;
                // dropped outside the board: cancel the drag
                if (x < boardUI.getX() || y < boardUI.getY() || x > boardUI.getX() + boardUI.getWidth() * boardUI.getScaleX() || y > boardUI.getY() + boardUI.getHeight() * boardUI.getScaleY()) {
                    selectedBooster.cancel();
                    selectedBooster = null;
                    return;
                }


                // The point is shifted into board-local space before conversion; the bounds test
                // above already used the scaled size, because the board has origin (0,0) and is
                // scaled in resetGame.
                Coord coord = boardUI.getCoordFromPosition(x - boardUI.getX(), y - boardUI.getY());
                if (!board.isInBoard(coord.x, coord.y)) {
                    selectedBooster.cancel();
                    selectedBooster = null;
                    return;
                }
                SquareUI squareUI = (SquareUI) boardUI.getActorFromPosition(coord.x, coord.y, true);
                if (squareUI == null || squareUI.isEmpty()) {
                    selectedBooster.cancel();
                    selectedBooster = null;
                    return;
                }

                // The count read back from the button after applyBooster(true) is what gets
                // written to prefs under the booster's key, so the stored stock follows the
                // button's own count.
                boolean isUsed = false;
                if (selectedBooster != null) {
                    selectedBooster.applyBooster(true);
                }
                // Bomb and both thunders go through boardUI.applyBooster with the matching
                // Square.Booster value, while the hammer uses createCandyAnim and colour pop uses
                // Square.Booster.Color.
                if (selectedBooster == bombButton || selectedBooster == thunderHButton || selectedBooster == thunderVButton) {
                    if (selectedBooster == bombButton) {
                        GalraVoGame.prefs.putInteger("Boom", selectedBooster.getNumber());
                        boardUI.applyBooster(coord, Square.Booster.Boom);
                    } else if (selectedBooster == thunderHButton) {
                        GalraVoGame.prefs.putInteger("ThunderH", selectedBooster.getNumber());
                        boardUI.applyBooster(coord, Square.Booster.ThunderH);
                    } else if (selectedBooster == thunderVButton) {
                        GalraVoGame.prefs.putInteger("ThunderV", selectedBooster.getNumber());
                        boardUI.applyBooster(coord, Square.Booster.ThunderV);
                    }

                    isUsed = true;
                }
                if (selectedBooster == hammerButton) {
                    // The hammer animation uses the effect atlas, which is loaded on first use;
                    // finishLoadingAsset blocks until that asset has finished loading, so the
                    // first hammer drop may pause briefly.
                    if (Assets.atEffect == null) {
                        GalraVoGame.assets.finishLoadingAsset("main_effect.pak");
                        Assets.atEffect = GalraVoGame.assets.get("main_effect.pak", TextureAtlas.class);
                    }
                    GalraVoGame.prefs.putInteger("Hammer", selectedBooster.getNumber());
                    boardUI.createCandyAnim(coord);
                    isUsed = true;
                } else if (selectedBooster == colorPopButton) {
                    GalraVoGame.prefs.putInteger("ColorPop", selectedBooster.getNumber());
                    boardUI.applyBooster(coord, Square.Booster.Color);
                    isUsed = true;
                }
                // On a timed level, a booster used before any collection starts the board, the
                // same way the first collection does in collectSquareType.
                if (isUsed) {
                    if (hasTimeLimit && !boardStarted) {
                        boardStarted = true;
                        needsUpdate = true;
                        boardUI.start();
                    }

                    // A booster counts as a move, but only while moves remain; at zero the counter
                    // is not pushed below zero here.
                    if (movesLeft > 0) {
                        decreaseMovesLeft(true);
                    }
                    selectedBooster = null;

                    GalraVoGame.prefs.flush();
                }
                if (selectedBooster != null)
                    selectedBooster.cancel();
                selectedBooster = null;
            }
        });

    }

    /**
     * Builds the header: the pause button in the stage's top-right corner, the target caption and
     * label centred in the 640 design width, and the score caption with its label 20 units below.
     * In mode 4 the level caption and levelLabel are not created, so levelLabel stays null there
     * and resetBoardUi skips it.
     */
    protected void initTopUi() {
        // init setting
        ExtButton settingButton = new ExtButton(Assets.atPlay.findRegion("btn_pause"));
        settingButton.setPosition(getWidth() - settingButton.getWidth(), getHeight() - settingButton.getHeight());
        // A top-right origin makes any scaling of the button stay anchored to the screen corner.
        settingButton.setOrigin(Align.topRight);
        addActor(settingButton);

        settingButton.addCaptureListener(Actions.run(new Runnable() {
            public void run() {
                showPauseDialog();
            }
        }));

        // init score
        targetImage = new SimpleImage(Assets.atPlay.findRegion("txt_target2"));
        targetImage.setPosition(258, 775);
        contentGroup.addActor(targetImage);

        targetLabel = new ExtLabel("0", FontManager.getInstance().getFont("play_target"));
        targetLabel.setAlignment(Align.center);
        targetLabel.setWidth(targetImage.getWidth());
        targetLabel.setPosition((640 - targetLabel.getWidth()) / 2, 740);
        contentGroup.addActor(targetLabel);


        if (CurrentSetting.CURRENT_MODE != 4) {
            // init level
            SimpleImage levelImage = new SimpleImage(Assets.atPlay.findRegion("txt_lv"));
            levelImage.setPosition(50, 686);
            contentGroup.addActor(levelImage);

            levelLabel = new ExtLabel("0", FontManager.getInstance().getFont("fntPlay_score"));
            levelLabel.setWidth(40);
            levelLabel.setPosition(levelImage.getX() + levelImage.getWidth() + 4, levelImage.getY() + 2);
            contentGroup.addActor(levelLabel);
        }
        SimpleImage txtScore = new SimpleImage(Assets.atPlay.findRegion("txt_score"));
        txtScore.setPosition(50, 749);
        contentGroup.addActor(txtScore);

        scoreLabel = new ExtLabel("0", FontManager.getInstance().getFont("fntPlay_score"));
        scoreLabel.setWidth(txtScore.getWidth());
        scoreLabel.setHeight(txtScore.getHeight());
        scoreLabel.setAlignment(Align.center);
        scoreLabel.setPosition(txtScore.getX(), txtScore.getY() - 20);
        contentGroup.addActor(scoreLabel);

    }


    /**
     * Lays the five booster buttons left to right at a 105 step (100 size plus 5 gap) from x = 10,
     * giving x = 10, 115, 220, 325 and 430, with the shop button right-aligned 15 units from the
     * 640 edge.
     */
    protected void initBoosterUi() {
        float offsetX = 5;
        float sizeBooster = 100;
        SimpleImage boosterBg = new SimpleImage(Assets.atPlay.findRegion("booster_bg"));
        boosterBg.setPosition((640 - boosterBg.getWidth()) / 2, -5);
        contentGroup.addActor(boosterBg);
        hammerButton = new BoosterButton(Assets.atDialog.findRegion("hammer"));
        hammerButton.setPosition(10, 0);
        contentGroup.addActor(hammerButton);
        bombButton = new BoosterButton(Assets.atDialog.findRegion("bomb"));
        bombButton.setPosition(hammerButton.getX() + sizeBooster + offsetX, hammerButton.getY());
        contentGroup.addActor(bombButton);
        thunderHButton = new BoosterButton(Assets.atDialog.findRegion("thunder_h"));
        thunderHButton.setPosition(bombButton.getX() + sizeBooster + offsetX, hammerButton.getY());
        contentGroup.addActor(thunderHButton);
        thunderVButton = new BoosterButton(Assets.atDialog.findRegion("thunder_v"));
        thunderVButton.setPosition(thunderHButton.getX() + sizeBooster + offsetX, hammerButton.getY());
        contentGroup.addActor(thunderVButton);

        // The colour pop button is created with its active or its greyed art depending on the
        // stored unlock flag; checkShowNewBooster later switches the art and listeners per level.
        if (GalraVoGame.prefs.getBoolean("IsActiveColorPop", false)) {
            colorPopButton = new BoosterButton(Assets.atDialog.findRegion("colorpop"));
        } else {
            colorPopButton = new BoosterButton(Assets.atDialog.findRegion("colorpop_dis"));
            colorPopButton.changeBGImageIconCoin(Assets.atDialog.findRegion("bg_number_coin_dis"));
        }

        colorPopButton.setPosition(thunderVButton.getX() + sizeBooster + offsetX, hammerButton.getY());
        contentGroup.addActor(colorPopButton);
        // In mode 4 the colour pop button still exists but is hidden, so code that reads its count
        // keeps working.
        if (CurrentSetting.CURRENT_MODE == 4) {
            colorPopButton.setVisible(false);
        }
        shopButton = new ExtButton((Assets.atPlay.findRegion("btn_shop")));
        shopButton.setPosition(640 - shopButton.getWidth() - 15, hammerButton.getY());

        contentGroup.addActor(shopButton);

        shopButton.addCaptureListener(Actions.run(new Runnable() {
            public void run() {
                showShopDialog();
                // The flag is written only on the first shop visit; it also stops
                // showTooltipUseBooster from offering the shop tooltip later.
                if (!GalraVoGame.prefs.getBoolean("Is_Shop_Clicked", false)) {
                    GalraVoGame.prefs.putBoolean("Is_Shop_Clicked", true);
                    GalraVoGame.prefs.flush();
                }
            }
        }));

    }

    /**
     * Builds three 57x57 badges at x = 448, 514 and 579: red with the bomb icon, blue with the
     * horizontal thunder and yellow with the vertical thunder, each with a ProgressCircle on top.
     * flyBooster launches boosters from these groups' positions, so the mapping here must match
     * the one in collectSquareType.
     */
    protected void initProgressUi() {
        //Red
        Group redGrp = new Group();
        redGrp.setPosition(448, 742);
        contentGroup.addActor(redGrp);

        SimpleImage redBg = new SimpleImage(Assets.atPlay.findRegion("bg_booster"), 57, 57);
        redBg.setPosition(0, 0);
        redGrp.addActor(redBg);

        SimpleImage bombImage = new SimpleImage(Assets.atDialog.findRegion("bomb"), 41, 44);
        bombImage.setPosition(9, 7);
        redGrp.addActor(bombImage);

        redCircle = new ProgressCircle(Assets.atPlay.findRegion("circle_red"), 0, 360, polygonSpriteBatch);
        redGrp.addActor(redCircle);

        Group grpBlue = new Group();
        grpBlue.setPosition(514, 742);
        grpBlue.setSize(57, 57);
        contentGroup.addActor(grpBlue);

        SimpleImage blueImage = new SimpleImage(Assets.atPlay.findRegion("bg_booster"), 57, 57);
        blueImage.setPosition(0, 0);
        grpBlue.addActor(blueImage);

        SimpleImage horizontalImg = new SimpleImage(Assets.atDialog.findRegion("thunder_h"), 39, 19);
        // The thunder icons are centred by using the group's own size, which is why grpBlue and
        // grpYellow are given an explicit 57x57 size.
        horizontalImg.setPosition((grpBlue.getWidth() - horizontalImg.getWidth()) / 2, (grpBlue.getHeight() - horizontalImg.getHeight()) / 2);
        grpBlue.addActor(horizontalImg);

        blueCircle = new ProgressCircle(Assets.atPlay.findRegion("circle_blue"), 0, 360, polygonSpriteBatch);
        grpBlue.addActor(blueCircle);

        Group grpYellow = new Group();
        grpYellow.setPosition(579, 742);
        grpYellow.setSize(57, 57);
        contentGroup.addActor(grpYellow);

        SimpleImage orangeImage = new SimpleImage(Assets.atPlay.findRegion("bg_booster"), 57, 57);
        orangeImage.setPosition(0, 0);
        grpYellow.addActor(orangeImage);

        SimpleImage verticalImg = new SimpleImage(Assets.atDialog.findRegion("thunder_v"), 19, 39);
        verticalImg.setPosition((grpYellow.getWidth() - verticalImg.getWidth()) / 2, (grpYellow.getHeight() - verticalImg.getHeight()) / 2);
        grpYellow.addActor(verticalImg);

        orangeCircle = new ProgressCircle(Assets.atPlay.findRegion("circle_orange"), 0, 360, polygonSpriteBatch);
        grpYellow.addActor(orangeCircle);
    }

    /**
     * Converts stored collect counts for the current mode into a fill value of count * 1.3, capped
     * at 100; for example 40 squares give 52 and 80 give 104, shown as 100. The "green" counter
     * drives the blue circle.
     */
    protected void refreshProgress() {
        //red
        float numberRed = GalraVoGame.prefs.getCollectRed(CurrentSetting.CURRENT_MODE);
        float distanceRed = numberRed * 1.3f;
        float distanceTempRed = distanceRed > 100 ? 100 : distanceRed;
        redCircle.setPercentage(distanceTempRed);
        //green
        float numberGreen = GalraVoGame.prefs.getCollectGreen(CurrentSetting.CURRENT_MODE);
        float distanceGreen = numberGreen * 1.3f;
        float distanceTempGreen = distanceGreen > 100 ? 100 : distanceGreen;
        blueCircle.setPercentage(distanceTempGreen);
        //orange
        float numberOrange = GalraVoGame.prefs.getCollectYellow(CurrentSetting.CURRENT_MODE);
        float distanceYellow = numberOrange * 1.3f;
        float distanceTempYellow = distanceYellow > 100 ? 100 : distanceYellow;
        orangeCircle.setPercentage(distanceTempYellow);
    }

    /**
     * Guarded by the WinDlg state, so a second call adds no second dialog; nextLevel uses the same
     * state, so after it this returns early too.
     */
    public void showWinDialog() {
        if (_state == State.WinDlg)
            return;

        _state = State.WinDlg;
        boardStarted = false;
        addActor(new WinDlg(this));
        SoundManager.getInstance().playMusic(SoundManager.MusicType.Play, false);
    }

    /**
     * State None doubles as the already-shown marker: the first call tracks the failure, plays the
     * sound, switches to None and opens the dialog, and any later call returns at once.
     */
    protected void showGameOverDialog() {
        if (_state == State.None)
            return;
        ScreenManager.getInstance().getGame().trackScreenView("Fail_" + levelInfo.mode + "_Level_" + levelInfo.level);

        SoundManager.getInstance().playEffect(SoundManager.SoundType.FailMission);
        _state = State.None;
        boardStarted = false;


        addActor(new GameOverDlg(this));
        SoundManager.getInstance().playMusic(SoundManager.MusicType.Play, false);
    }

    /**
     * Only opens from Wait, so the pause button, the back key and onPause cannot stack a pause on
     * top of a mission, shop or result dialog.
     */
    public void showPauseDialog() {
        if (_state == State.Wait) {
            SoundManager.getInstance().playMusic(SoundManager.MusicType.Play, false);
            if (boardUI != null)
                boardUI._isPause = true;
            _state = State.Pause;
            addActor(new PauseDlg(this));
        }
    }

    /**
     * Undoes pause and shop: clears the board's pause flag, returns to Wait and resumes the play
     * music.
     */
    public void continueGame() {
        if (boardUI != null)
            boardUI._isPause = false;
        _state = State.Wait;

        SoundManager.getInstance().playMusic(SoundManager.MusicType.Play, true);
    }

    /**
     * Only shown from Wait; resetGame sets Wait just before initBoard, so the board's
     * init-finished callback can open it.
     */
    public void showMissionDialog() {
        if (_state == State.Wait) {
            _state = State.Mission;
            addActor(new MissionDlg(this));
        }
    }

    /**
     * Runs when the mission dialog closes: back to Wait, then one-time help, the HelpShop flag,
     * the target-reached banner and finally either the colour pop notice or the booster tooltip.
     */
    public void closeMission() {
        _state = State.Wait;
        // The help dialog shows once; the flag is stored and flushed at once so it does not return
        // on the next level.
        if (!GalraVoGame.prefs.getBoolean("is_show_help")){
            addActor(new HelpDlg(this));

            GalraVoGame.prefs.putBoolean("is_show_help", true);
            GalraVoGame.prefs.flush();
        }

        if (!GalraVoGame.prefs.getBoolean("HelpShop")) {
            // HelpShop is recorded only once the player has at least 10 coins and the level does
            // not show its own help.
            if (GalraVoGame.prefs.getInteger("Coin", 0) >= 10 && !levelInfo.bDisplayHelp) {
                GalraVoGame.prefs.putBoolean("HelpShop", true);
                GalraVoGame.prefs.flush();
            }
        }

        // The carried-over score may already meet the new level's target, so the banner is checked
        // at mission close as well as on each score change.
        if (board._lvInfo.mode == LevelInfo.TargetMode.Beginer || board._lvInfo.mode == LevelInfo.TargetMode.Normal || board._lvInfo.mode == LevelInfo.TargetMode.Expert) {
            if (isTargetReached()) {
                boardUI.displayTargetComplete();
            }
        }

        // checkShowNewBooster returns true only when it has just shown the colour pop unlock
        // tooltip; the booster tooltip is skipped then so two tooltips do not overlap.
        if (!checkShowNewBooster()) {
            showTooltipUseBooster();
        }
    }

    /**
     * Each toFront moves the actor to the top of the group, so after this the shop button is
     * topmost, followed by the hammer, bomb, horizontal and vertical thunder buttons, all above
     * the board that resetGame has just added.
     */
    private void changeBoosterToFront() {
        thunderVButton.toFront();
        thunderHButton.toFront();
        bombButton.toFront();
        hammerButton.toFront();
        shopButton.toFront();
    }


    /**
     * Opens without a state check and pauses the board; the close handler reloads the booster
     * counts because purchases change the stored values.
     */
    public void showShopDialog() {
        if (boardUI != null)
            boardUI._isPause = true;
        _state = State.Shop;
        ShopDlg shopDlg = new ShopDlg(this);
        shopDlg.setCloseHandler(new IActivityRequestHandler.ICompleted() {

            @Override
            public void onCompleted() {
                reloadBooster();
            }
        });
        addActor(shopDlg);
    }

    /**
     * Closing the shop resumes exactly as closing the pause dialog does.
     */
    public void closeShopDialog() {
        continueGame();
    }

    protected void onScoreChanged(float aX, float aY, int aValue) {
        addScore(aValue);
    }

    /**
     * For the three target-score modes, every increase that leaves the score at or above the
     * target calls the board's target-complete display.
     */
    protected void addScore(int aValue) {

        score += aValue;

        if (board._lvInfo.mode == LevelInfo.TargetMode.Beginer || board._lvInfo.mode == LevelInfo.TargetMode.Normal || board._lvInfo.mode == LevelInfo.TargetMode.Expert) {
            if (isTargetReached()) {
                boardUI.displayTargetComplete();
            }
        }

    }

    /**
     * Flies a collected special square from the board to the widget that counts it: coins to the
     * shop button, gifts to the score label as a "+nGiftScore" text, and boosters to their button.
     * The copy is added to the stage at the square's stage position and board scale, dropped 66
     * units over 0.2 s, then sent on; the reward is stored only when it lands. pendingAnims is
     * held up for the whole flight so the level cannot end with the reward still in the air.
     */
    protected void collectFallingSquare(SquareUI squareUI, Square.Type type) {
        pendingAnims++;

        SquareUI explosionImage = new SquareUI(new Square(type));

        Vector2 vec = squareUI.localToStageCoordinates(new Vector2(0, 0));
        squareUI.remove();
        explosionImage.setPosition(vec.x, vec.y);
        explosionImage.setScale(boardUI.getScaleX(), boardUI.getScaleY());
        addActor(explosionImage);
        explosionImage.stop();

        // Defaults to the shop button, so any type not listed below also flies there.
        Actor dest = shopButton;
        if (type == Square.Type.Gift) {
            dest = scoreLabel;
        }
        if (type == Square.Type.Coin) {
            dest = shopButton;
        } else if (type == Square.Type.Hammer) {
            dest = hammerButton;
        } else if (type == Square.Type.Boom) {
            dest = bombButton;
        } else if (type == Square.Type.ThunderH) {
            dest = thunderHButton;
        } else if (type == Square.Type.ThunderV) {
            dest = thunderVButton;
        } else if (type == Square.Type.Color) {
            dest = colorPopButton;
        }
        final Actor destImage = dest;
        // The target position is taken once, before the drop, in stage coordinates, which matches
        // the copy living on the stage.
        Vector2 destPos = destImage.localToStageCoordinates(new Vector2(0, 0));

        explosionImage.addAction(Actions.sequence(Actions.moveBy(0, -66, 0.2f), Actions.run(new Runnable() {

            @Override
            public void run() {
                Actor moveCell = null;
                if (type == Square.Type.Gift) {
                    SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
                    ExtLabel extLabel = new ExtLabel("+" + levelInfo.nGiftScore, FontManager.getInstance().getFont("dialog_title"));
                    moveCell = extLabel;
                    extLabel.setAlignment(Align.center);
                    extLabel.setWidth(scoreLabel.getWidth());
                    extLabel.setHeight(scoreLabel.getHeight());
                    extLabel.setPosition(explosionImage.getX(), explosionImage.getY());
                    addActor(extLabel);
                    explosionImage.remove();
                } else {
                    moveCell = explosionImage;
                }
                float destX = destPos.x;
                float destY = destPos.y;
                // Gift text shrinks into the score label's own size; every other type shrinks into
                // a 70x70 box.
                float destWidth = type == Square.Type.Gift ? destImage.getWidth() : 70;
                float destHeight = type == Square.Type.Gift ? destImage.getHeight() : 70;

                Actor finalActor = moveCell;

                Utils.addActionMoveCellTypeToTarget(moveCell, destX, destY, destWidth, destHeight, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finalActor.remove();
                        pendingAnims--;
                        if (type == Square.Type.Coin) {
                            // Each booster or coin reward increments the per-mode stored count
                            // through the matching setIncrease method, keyed by the integer value
                            // of the level's mode.
                            GalraVoGame.prefs.setIncreaseCoin(LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);

                            SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
                            shopButton.setExtraIconText(Integer.toString(GalraVoGame.prefs.getInteger("Coin", 0)));
                        } else if (type == Square.Type.Hammer) {
                            GalraVoGame.prefs.setIncreaseHammer(LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);

                            SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
                        } else if (type == Square.Type.Boom) {
                            GalraVoGame.prefs.setIncreaseBoom(LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);
                            SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
                        } else if (type == Square.Type.ThunderV) {
                            GalraVoGame.prefs.setIncreaseThunderV(LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);
                            SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
                        } else if (type == Square.Type.ThunderH) {
                            GalraVoGame.prefs.setIncreaseThunderH(LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);

                            SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);

                        } else if (type == Square.Type.Color) {
                            GalraVoGame.prefs.setIncreaseColor(LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);
                            SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
                        }

                        if (type == Square.Type.Gift) {

                            // The gift bonus goes straight into score, not through addScore, so it
                            // does not trigger the target-complete check; act still rolls the
                            // displayed score up to it.
                            score += levelInfo.nGiftScore;
                            SoundManager.getInstance().playEffect(SoundManager.SoundType.GetGiftCookie);
                        }

                        // Refreshes every button from prefs and may show the one-time booster
                        // tooltip now that a booster count can be above zero.
                        reloadBooster();
                        showTooltipUseBooster();
                    }
                }));
            }
        })));

    }

    /**
     * The first collection of the level starts the board. Type1, Type2 and Type3 squares fly into
     * their progress circle and advance it on arrival; all other types just play their removal
     * effect in place.
     */
    protected void collectSquareType(SquareUI squareUI, Square.Type type, boolean isCombo) {
        if (!boardStarted) {
            boardStarted = true;
            needsUpdate = true;
            boardUI.start();
        }

        if (type == Square.Type.Type2 || type == Square.Type.Type3 || type == Square.Type.Type1) {
            final SquareUI movingSquare = new SquareUI(new Square(type));
            movingSquare.updateIconEffectImage(type);
            pendingAnims++;

            Vector2 vec = squareUI.localToStageCoordinates(new Vector2(0, 0));
            squareUI.remove();
            movingSquare.setPosition(vec.x, vec.y);
            addActor(movingSquare);
            movingSquare.stop();

            Vector2 destPos;
            // Type3 fills red, Type2 orange and anything else reaching here (Type1) fills blue;
            // the destination is offset 8 into the 57-unit badge and the square shrinks to 40x40.
            ProgressCircle widget = type == Square.Type.Type3 ? redCircle : type == Square.Type.Type2 ? orangeCircle : blueCircle;

            destPos = widget.localToStageCoordinates(new Vector2(0, 0));
            destPos.x += 8;
            destPos.y += 8;

            Utils.addActionMoveCellTypeToTarget(movingSquare, destPos.x, destPos.y, 40, 40, Actions.run(new Runnable() {

                @Override
                public void run() {
                    SoundManager.getInstance().playEffect(SoundManager.SoundType.GetTime);
                    movingSquare.removeWithEffect();
                    pendingAnims--;
                    float value;
                    Square.Booster booster = null;
                    // The count is re-read from prefs on arrival rather than at launch, so several
                    // squares in flight each add exactly one. The value shown here is not capped;
                    // refreshProgress is where the 100 cap is applied.
                    if (type == Square.Type.Type3) {
                        int red = GalraVoGame.prefs.getCollectRed(CurrentSetting.CURRENT_MODE);
                        red += 1;
                        value = red * 1.3f;
                        redCircle.setPercentage(value);
                        GalraVoGame.prefs.setCollectRed(CurrentSetting.CURRENT_MODE, red);
                        booster = Square.Booster.Boom;
                    } else if (type == Square.Type.Type2) {
                        int yellow = GalraVoGame.prefs.getCollectYellow(CurrentSetting.CURRENT_MODE);
                        yellow += 1;
                        value = yellow * 1.3f;
                        orangeCircle.setPercentage(value);
                        GalraVoGame.prefs.setCollectYellow(CurrentSetting.CURRENT_MODE, yellow);
                        booster = Square.Booster.ThunderV;
                    } else {
                        int green = GalraVoGame.prefs.getCollectGreen(CurrentSetting.CURRENT_MODE);
                        green += 1;
                        value = green * 1.3f;
                        blueCircle.setPercentage(value);
                        GalraVoGame.prefs.setCollectGreen(CurrentSetting.CURRENT_MODE, green);
                        booster = Square.Booster.ThunderH;
                    }


                    // A full gauge (77 squares, since 77 * 1.3 = 100.1 and 76 * 1.3 = 98.8) turns
                    // into a booster only if boardUI.repareAddBooser accepts it; only then is the
                    // count reset to 0, otherwise it keeps growing and the check repeats on the
                    // next arrival.
                    if (value >= 100 && boardUI.repareAddBooser(booster)) {
                        if (type == Square.Type.Type3) {
                            redCircle.animationDecrease();
                            GalraVoGame.prefs.setCollectRed(CurrentSetting.CURRENT_MODE, 0);
                        } else if (type == Square.Type.Type2) {
                            orangeCircle.animationDecrease();
                            GalraVoGame.prefs.setCollectYellow(CurrentSetting.CURRENT_MODE, 0);
                        } else {
                            blueCircle.animationDecrease();
                            GalraVoGame.prefs.setCollectGreen(CurrentSetting.CURRENT_MODE, 0);
                        }
                    }


                }
            }));

        } else {
            squareUI.removeWithEffect();
        }

    }

    /**
     * The coin is stored and flushed before the animation starts, so it is kept even if the screen
     * is left mid-flight; this animation is not counted in pendingAnims.
     */
    protected void collectCoinAt(float aX, float aY) {
        int coin = GalraVoGame.prefs.getInteger("Coin", 0);
        coin++;
        GalraVoGame.prefs.putInteger("Coin", coin);
        GalraVoGame.prefs.flush();
        SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
        final ExtImage coinImage = new ExtImage(Assets.atIcon.findRegion("coin"), 40, 40);
        // aX and aY are board-local, so the board's position is added to place the coin in
        // content-group space, next to the collected cell.
        coinImage.setPosition(boardUI.getX() + aX + 66 - coinImage.getWidth() - 3, boardUI.getY() + aY + 3);
        // Grows to 1.5x over 0.4 s, then glides to 10 units inside the shop button's corner over
        // 0.6 s and removes itself.
        coinImage.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.4f), Actions.moveTo(shopButton.getX() + 10, shopButton.getY() + 10, 0.6f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        coinImage.remove();
                    }
                })));
        contentGroup.addActor(coinImage);
    }

    /**
     * Pops the image in from 8x scale down to 0.7x with a bounce over 0.4 s while it fades in over
     * 0.3 s, anchored at its bottom-left corner; topActor is hidden only after the whole sequence
     * ends.
     */
    protected void showWithBounce(final Actor image, final Actor topActor) {
        image.setOrigin(Align.bottomLeft);
        image.addAction(Actions.sequence(Actions.alpha(0), Actions.scaleTo(8, 8), Actions.parallel(Actions.scaleTo(0.7f, 0.7f, 0.4f, Interpolation.bounceOut), Actions.alpha(1, 0.3f)), Actions.run(new Runnable() {

            @Override
            public void run() {
                topActor.setVisible(false);
            }
        })));
        image.setVisible(true);
    }

    /**
     * Called by the board when play ends. With animations still flying it only records Finish and
     * lets act() make the same decision once pendingAnims reaches zero; otherwise it decides now:
     * target reached saves progress and opens the level-completed dialog, anything else opens game
     * over, except mode 4 which shows the win dialog.
     */
    protected void onFinishState() {
        if (pendingAnims > 0) {
            _state = State.Finish;
            return;
        }

        if (isTargetReached() && pendingAnims == 0) {
            _state = State.Wait;

            saveLevelProgress();
            ScreenManager.getInstance().getGame().trackScreenView("Win_" + levelInfo.mode + "_Level_" + levelInfo.level);

            nextLevel();
        } else {
            if (CurrentSetting.CURRENT_MODE != 4) {
                showGameOverDialog();
            } else {
                showWinDialog();
            }
        }

    }

    /**
     * Delays the game-over dialog by half a second; the None-state guard in showGameOverDialog
     * keeps it from opening twice.
     */
    protected void scheduleGameOver() {
        Timer.schedule(new Timer.Task() {

            @Override
            public void run() {
                showGameOverDialog();
            }
        }, 0.5f);
    }

    /**
     * Empty hooks for board events that this stage ignores; being protected, they can be
     * overridden.
     */
    protected void fireBulletAt(float toX, float toY) {
    }

    protected void fireBossAt(float fromX, float fromY, float toX, float toY, SquareUI squareUI) {
    }

    protected void achieveMultiplier(int aMultiplier) {
    }

    protected void collectMonsterCookieAt(SquareUI squareUI, boolean isLastHit) {
    }

    protected void killMonsterAt(SquareUI squareUI, Square.Type type) {

    }

    /**
     * On move-limited levels each call spends one move and the game ends only when a player action
     * brings the count to exactly zero. On timed levels the first action starts play and calls the
     * onTimeLimitReached hook, which does nothing here.
     */
    protected void decreaseMovesLeft(boolean isAction) {
        if (hasMoveLimit) {
            movesLeft--;

            if (movesLeft == 0 && isAction) {
                boardUI.finishGame();
            }

        } else if (hasTimeLimit && !boardStarted && isAction) {
            boardStarted = true;
            onTimeLimitReached();
        }
    }

    /**
     * Always 0 at this level.
     */
    public int getRealRemainMove() {
        return 0;
    }

    protected void changeEmotion(int aID) {
    }

    /**
     * The board has finished its intro animation; the mission dialog opens if the state is still
     * Wait.
     */
    protected void onBoardInitFinished() {
        showMissionDialog();
        needsUpdate = true;
    }

    protected void removeActor(Actor actor) {
        actor.remove();
    }

    /**
     * Resets per-level counters from levelInfo, so loadLevelInfo must run first. A positive nTime
     * or nMove switches on the time or move limit; zero or less means none.
     */
    protected void initLevelState() {
        _animTime = 0;
        hasTimeLimit = false;
        boardStarted = false;
        timeLeft = levelInfo.nTime;
        timeLimit = levelInfo.nTime;
        timeBackup = timeLimit;
        if (levelInfo.nTime > 0) {
            hasTimeLimit = true;
        }

        hasMoveLimit = false;
        initialMoves = levelInfo.nMove;
        movesLeft = initialMoves;
        if (levelInfo.nMove > 0) {
            hasMoveLimit = true;
        }

        score = 0;
        displayedScore = 0;
        counter = 0;
        bonusCounter = 0;

        // Overrides the zero set above with the score stored for this mode under
        // "<mode>_CurrentScore" (default 0), so the score accumulates across levels and the target
        // is compared against the running total.
        displayedScore = score = GalraVoGame.prefs.getInteger(LevelInfo.TargetMode.getValueInt(levelInfo.mode) + "_CurrentScore", 0);

        refreshProgress();
        _state = State.Wait;
    }

    /**
     * Removes the old board, shows the new level number (skipped in mode 4, where levelLabel was
     * never created) and reloads the booster counts; resetGame calls it before building the new
     * board.
     */
    protected void resetBoardUi() {
        if (boardUI != null)
            boardUI.remove();
        if (CurrentSetting.CURRENT_MODE != 4) {
            levelLabel.setText(Integer.toString(levelInfo.level));
        }

        reloadBooster();
    }

    /**
     * Copies every stored booster stock and the coin total onto the buttons; stocks missing from
     * prefs read as 0.
     */
    public void reloadBooster() {
        int boosterHammer = GalraVoGame.prefs.getInteger("Hammer", 0);
        hammerButton.setNumber(boosterHammer);

        int boosterBoom = GalraVoGame.prefs.getInteger("Boom", 0);
        bombButton.setNumber(boosterBoom);

        int boosterThunderH = GalraVoGame.prefs.getInteger("ThunderH", 0);
        thunderHButton.setNumber(boosterThunderH);

        int boosterThunderV = GalraVoGame.prefs.getInteger("ThunderV", 0);
        thunderVButton.setNumber(boosterThunderV);

        int boosterColorPop = GalraVoGame.prefs.getInteger("ColorPop", 0);
        colorPopButton.setNumber(boosterColorPop);

        int numberCoin = GalraVoGame.prefs.getInteger("Coin", 0);
        shopButton.addExtraIconShop(Integer.toString(numberCoin));

    }

    /**
     * Shows at most one tooltip. The booster tip points at the first button with stock, in the
     * order hammer, bomb, horizontal thunder, vertical thunder, colour pop, and appears once ever
     * and never after the target is reached. Otherwise the shop tip appears once the player has 15
     * or more coins and at least 3 launches and has never opened the shop.
     */
    private void showTooltipUseBooster() {
        Actor actorDest = null;
        int orientation = 2;
        float positionOffS = 20;
        int heightPointer = 4;
        if (hammerButton.getNumber() > 0) {
            actorDest = hammerButton;
            orientation = 2;
            positionOffS = 20;
        } else if (bombButton.getNumber() > 0) {
            actorDest = bombButton;
            orientation = 2;
            positionOffS = 20;
        } else if (thunderHButton.getNumber() > 0) {

            actorDest = thunderHButton;
            orientation = 2;
            positionOffS = 20;
        } else if (thunderVButton.getNumber() > 0) {
            actorDest = thunderVButton;
            orientation = 1;
            positionOffS = 20;

        } else if (colorPopButton.getNumber() > 0) {
            actorDest = colorPopButton;
            orientation = 1;
            positionOffS = 20;
        }

        int posX = 0;
        if (actorDest != null) {
            // The arrow is placed 20 units into the button, 30 for the vertical thunder; for
            // example a vertical thunder button at x = 325 gives posX = 355.
            posX = (int) actorDest.getX() + (int) positionOffS;
            if (actorDest == thunderVButton)
                posX = (int) actorDest.getX() + (int) (positionOffS + 10);
        }

        if (!GalraVoGame.prefs.getBoolean("Is_Show_Help_Booster", false) && actorDest != null && !isTargetReached()) {
            ToolTipDlg toolTipDlgTT = new ToolTipDlg(this, orientation, LanguagesManager.getInstance().getString("tooltip_help_use_booster"), posX, actorDest.getY() + actorDest.getHeight(),
                    heightPointer, actorDest);
            contentGroup.addActor(toolTipDlgTT);
            GalraVoGame.prefs.putBoolean("Is_Show_Help_Booster", true);
            GalraVoGame.prefs.flush();
        } else if (GalraVoGame.prefs.getInteger("Coin", 0) >= 15 && GalraVoGame.prefs.getInteger("launch_count", 0) >= 3 && !GalraVoGame.prefs.getBoolean("Is_Shop_Clicked", false)) {
            //show tooltip shop
            ToolTipDlg toolTipDlgTT = new ToolTipDlg(this, 1, LanguagesManager.getInstance().getString("tooltip_shop_click"), shopButton.getX() + 20,
                    shopButton.getY() + shopButton.getHeight(), 2, shopButton);
            contentGroup.addActor(toolTipDlgTT);
            // Writing the shop-clicked flag here means the shop tip, like the booster tip, is
            // shown only once.
            GalraVoGame.prefs.putBoolean("Is_Shop_Clicked", true);
            GalraVoGame.prefs.flush();
        }
    }

    /**
     * Called only when the target is reached: stores the running score for the mode and advances
     * the mode's level counter, which starts at 1 when missing, so a first win stores 2.
     */
    protected void saveLevelProgress() {
        // save score
        GalraVoGame.prefs.putInteger(LevelInfo.TargetMode.getValueInt(levelInfo.mode) + "_CurrentScore", score);
        // save level progress

        int levelProgress = GalraVoGame.prefs.getInteger("CurrentLevel" + LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);
        levelProgress++;
        GalraVoGame.prefs.putInteger("CurrentLevel" + LevelInfo.TargetMode.getValueInt(levelInfo.mode), levelProgress);
        GalraVoGame.prefs.flush();
    }

    protected void loadLevelInfo() {
        levelInfo = new LevelInfo();
    }

    /**
     * Rebuilds the whole level in order: level data, counters, header and booster counts, then a
     * fresh Board and BoardUI wired to this stage's handlers, then the intro animation.
     */
    public void resetGame() {

        loadLevelInfo();
        initLevelState();
        resetBoardUi();
        SoundManager.getInstance().playMusic(SoundManager.MusicType.Play, true);

        board = new Board();
        board.generate(levelInfo, false);

        if (boardUI != null) {
            boardUI.remove();
            boardUI = null;
        }

        boardUI = new BoardUI(board);

        // The board is laid out as 594x594 and then scaled by column count: 1.18 for 7 columns,
        // 1.05 for 8 and 0.92 for any other count.
        boardUI.setWidth(594);
        boardUI.setHeight(594);
        boardUI.setOrigin(0, 0);
        if (levelInfo.nCol == 7) {
            boardUI.setScale(1.18f);
        } else if (levelInfo.nCol == 8)
            boardUI.setScale(1.05f);
        else
            boardUI.setScale(0.92f);

        // Centres the scaled board on y = 297 and then lifts it by 90; with scale 1.05 the scaled
        // side is 623.7, so y = 297 - 311.85 + 90 = 75.15 and x = (640 - 623.7) / 2 = 8.15.
        float boardPosY = 297 - boardUI.getScaleY() * 594 / 2;

        boardUI.setPosition((640 - boardUI.getWidth() * boardUI.getScaleX()) / 2, boardPosY + 100 - 10);
        // Eight-row boards get an extra 33 to the right and 30 upwards.
        if (levelInfo.nRow == 8) {
            boardUI.setX(boardUI.getX() + 33);
            boardUI.setY(boardUI.getY() + 30);
        }

        contentGroup.addActor(boardUI);

        // Every board callback forwards to a protected method of this stage, so subclasses change
        // behaviour by overriding those methods, not this listener.
        boardUI.registerGameEvent(new IActivityRequestHandler.IGameEvent() {

            @Override
            public void changeScore(float x, float y, int adjust) {
                onScoreChanged(x, y, adjust);

            }

            @Override
            public void changeScore(int adjust) {
                addScore(adjust);
            }

            @Override
            public void changeEmotionPlay(int aID) {
                changeEmotion(aID);

            }

            @Override
            public void decreaseMove(boolean isAction) {
                decreaseMovesLeft(isAction);

            }

            @Override
            public void addRandomBooster(float aX, float aY, int i, int j, Square.Booster booster) {
                flyBooster(aX, aY, i, j, booster);

            }

            @Override
            public void collectType(SquareUI squareUI, Square.Type type, boolean isCombo) {
                collectSquareType(squareUI, type, isCombo);
            }

            @Override
            public void collectMonsterCookie(SquareUI squareUI, boolean isLastHit) {
                collectMonsterCookieAt(squareUI, isLastHit);
            }

            @Override
            public void killMonster(SquareUI squareUI, Square.Type type) {
                killMonsterAt(squareUI, type);
            }

            @Override
            public void achieveMultilier(int aMultiplier) {
                achieveMultiplier(aMultiplier);
            }

            @Override
            public void fireBoss(float fromX, float fromY, float toX, float toY, SquareUI aBoss) {
                fireBossAt(fromX, fromY, toX, toY, aBoss);
            }

            @Override
            public void fireBullet(float toX, float toY) {
                fireBulletAt(toX, toY);
            }

            @Override
            public void finishState() {
                onFinishState();

            }

            @Override
            public void removeCellType(Actor aActor) {
                removeActor(aActor);
            }

            @Override
            public void boardInitFinish() {
                onBoardInitFinished();
            }

            @Override
            public void collectCoin(float aX, float aY) {
                collectCoinAt(aX, aY);

            }

            @Override
            public void collectFall(SquareUI squareUI, Square.Type type) {
                collectFallingSquare(squareUI, type);
            }

            @Override
            public void refreshFail() {
                scheduleGameOver();
            }

            @Override
            public void removeChain(SquareUI aSquare) {
                removeChainSquare(aSquare);
            }

        });

        // State must be Wait before initBoard so the init-finished callback can open the mission
        // dialog.
        _state = State.Wait;
        boardUI.initBoard();
        boardUI.hideSquareUI();
        // Picks one of three intro animations; MathUtils.random(1, 3) includes both ends.
        boardUI.animationBoardInit(MathUtils.random(1, 3));
        // The board was just added last to the content group, so the booster buttons are raised
        // again to stay above it.
        changeBoosterToFront();
    }

    /**
     * Sets the colour pop button's art and behaviour for this level and returns true only when it
     * has just shown the unlock tooltip. Action mode always disables it for the level without
     * touching stored stock; once unlocked it is simply enabled; while locked, levels below 10
     * show it greyed and level 10 or later unlocks it once.
     */
    private boolean checkShowNewBooster() {
        if (levelInfo.mode == LevelInfo.TargetMode.Action) {
            colorPopButton.setNumber(0);
            colorPopButton.changeImageIcon(Assets.atDialog.findRegion("colorpop_dis"));
            colorPopButton.changeBGImageIconCoin(Assets.atDialog.findRegion("bg_number_coin_dis"));
            return false;
        }
        if (GalraVoGame.prefs.getBoolean("IsActiveColorPop", false)) {
            colorPopButton.changeImageIcon(Assets.atDialog.findRegion("colorpop"));
            colorPopButton.changeBGImageIconCoin(Assets.atDialog.findRegion("bg_number_coin"));
            return false;
        } else {
            // While still locked, any stored stock is zeroed and flushed, and all listeners are
            // replaced by one that only shows the locked tooltip. With a count of zero, the
            // content group's drag handler never selects this button, so a tap reaches this
            // tooltip listener.
            if (levelInfo.level < 10) {
                colorPopButton.changeImageIcon(Assets.atDialog.findRegion("colorpop_dis"));
                if (colorPopButton.getNumber() > 0) {
                    colorPopButton.setNumber(0);
                    GalraVoGame.prefs.putInteger("ColorPop", 0);
                    GalraVoGame.prefs.flush();
                }
                colorPopButton.clearListeners();
                colorPopButton.addCaptureListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        ToolTipDlg toolTipDlgTT = new ToolTipDlg(GameStage.this, 1, LanguagesManager.getInstance().getString("booster_locked_text"),
                                colorPopButton.getX() + 20, colorPopButton.getY() + colorPopButton.getHeight(), 2, colorPopButton);
                        contentGroup.addActor(toolTipDlgTT);

                        return true;
                    }
                });

            } else {
                colorPopButton.clearListeners();
                colorPopButton.changeImageIcon(Assets.atDialog.findRegion("colorpop"));
                colorPopButton.changeBGImageIconCoin(Assets.atDialog.findRegion("bg_number_coin"));
                // IsFirstShow makes the unlock permanent and the unlock tooltip one-time; later
                // levels take the IsActiveColorPop branch above.
                if (!GalraVoGame.prefs.getBoolean("IsFirstShow", false)) {
                    GalraVoGame.prefs.putBoolean("IsActiveColorPop", true);
                    GalraVoGame.prefs.putBoolean("IsFirstShow", true);
                    GalraVoGame.prefs.flush();
                    ToolTipDlg toolTipDlgTT = new ToolTipDlg(this, 1, LanguagesManager.getInstance().getString("unlocked_text"),
                            colorPopButton.getX() + 20, colorPopButton.getY() + colorPopButton.getHeight(), 2, colorPopButton);
                    contentGroup.addActor(toolTipDlgTT);
                    return true;

                }
            }
        }
        return false;
    }

    protected void onTimeLimitReached() {
    }

    public int getPoint() {
        return score;
    }

    public int getCatched() {
        return catchCount;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    private void nextLevel() {
        if (_state == State.WinDlg)
            return;

        _state = State.WinDlg;
        addActor(new LevelCompletedDlg(this));
    }

    @Override
    public void act(float delta) {

        // Actions run first, so this frame's completed animations (and their pendingAnims
        // decrements) are seen by the checks below.
        super.act(delta);

        // scoreLabel is null before initTopUi and after releaseObject, and nothing below runs
        // then.
        if (scoreLabel == null)
            return;
        // roll the displayed score towards the real one
        if (displayedScore < score) {
            // Closes 5 percent of the gap per frame, at least 5 points, and snaps when a step
            // would overshoot. From 0 towards 1000 the first step is 50; with a gap of 60 the
            // 3-point step is raised to 5; with a gap of 3 the value snaps straight to the score.
            int diff = (int) (0.05 * (score - displayedScore));
            if (diff < 5)
                diff = 5;
            if (displayedScore + diff <= score)
                displayedScore += diff;
            else
                displayedScore = score;
        }

        // Completes an end of level that onFinishState deferred while animations were still
        // flying; the outcome rules are the same as there.
        if (_state == State.Finish && pendingAnims == 0) {
            if (isTargetReached()) {
                _state = State.Wait;
                saveLevelProgress();
                ScreenManager.getInstance().getGame().trackScreenView("Win_" + levelInfo.mode + "_Level_" + levelInfo.level);
                nextLevel();
            } else {
                if (CurrentSetting.CURRENT_MODE != 4) {
                    showGameOverDialog();
                } else {
                    showWinDialog();
                }
            }
        } else if (_state == State.GameOver && pendingAnims == 0) {
            showGameOverDialog();
        }
        scoreLabel.setText(displayedScore + "");


    }

    protected void removeChainSquare(final SquareUI squareUI) {
        squareUI.removeChain();

    }

    /**
     * Compares the running score, carried over between levels of a mode, with this level's target.
     */
    protected boolean isTargetReached() {
        return score >= levelInfo.nTargetScore;
    }

    private void displayTargetComplete() {
        if (LevelInfo.TargetMode.getValueInt(levelInfo.mode) == 4)
            return;
        SoundManager.getInstance().playEffect(SoundManager.SoundType.TargetComplete);
        ExtImage imageBonus1 = new ExtImage(Assets.atText.findRegion("target_achived"));

        imageBonus1.setPosition((getWidth() - imageBonus1.getWidth()) / 2, 200);

        Utils.addActionCongratulation(imageBonus1, 1f);

        addActor(imageBonus1);
    }

    private void showTargetComplete() {
        System.out.println("showTargetComplete 1");
    }

    @Override
    public void proccessOnStageBack() {
        showPauseDialog();
    }

    @Override
    public void onPause() {
        showPauseDialog();
    }

    /**
     * Drops references to the screen's actors after the base release; act() then stops at its
     * scoreLabel check.
     */
    @Override
    public void releaseObject() {
        super.releaseObject();

        scoreLabel = null;
        levelLabel = null;
        targetLabel = null;

        thunderHButton = null;
        bombButton = null;
        hammerButton = null;
        thunderVButton = null;
        shopButton = null;
        contentGroup = null;
        selectedBooster = null;
        backgroundImage = null;
        redCircle = null;
        blueCircle = null;
        orangeCircle = null;

        boardUI = null;
    }

    /**
     * Launches an animated booster sprite from the progress badge that matches the booster (red
     * for Boom, blue for ThunderH, orange otherwise); when Utils.addActionBooster finishes it,
     * cell (i, j) receives the booster through boardUI.updateBooster. Ignored until the board has
     * started.
     */
    protected void flyBooster(float aFromX, float aFromY, int i, int j, Square.Booster booster) {
        if (!boardStarted)
            return;
        String imageName = booster == Square.Booster.Boom ? "booster_boom" : booster == Square.Booster.ThunderH ? "booster_thunderh" : "booster_thunderv";

        final ImageSprite flyImage = new ImageSprite(Assets.atPlay.createSprites(imageName), 0.07f);
        flyImage.setOrigin(flyImage.getWidth() / 2, flyImage.getHeight() / 2);

        if (booster == Square.Booster.Boom) {
            flyImage.setPosition(redCircle.getParent().getX(), redCircle.getParent().getY());
        } else if (booster == Square.Booster.ThunderH) {
            flyImage.setPosition(blueCircle.getParent().getX(), blueCircle.getParent().getY());
        } else {
            flyImage.setPosition(orangeCircle.getParent().getX(), orangeCircle.getParent().getY());
        }
        float angle = Utils.xyToDegrees(new Vector2(aFromX, aFromY), new Vector2(flyImage.getX(), flyImage.getY()));
        // Flight time is distance / 960 seconds (0.5 * 0.0020833334), so a 480-unit flight takes
        // 0.25 s.
        float time = Utils.getDistance(new Vector2(aFromX, aFromY), new Vector2(flyImage.getX(), flyImage.getY())) * 0.5f * 0.0020833334f;
        flyImage.setRotation(angle);
        contentGroup.addActor(flyImage);
        Action completedAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                flyImage.remove();
                SoundManager.getInstance().playEffect(SoundManager.SoundType.BoosterFill);
                boardUI.updateBooster(i, j, booster);
            }
        });
        Utils.addActionBooster(flyImage, aFromX, aFromY, time, completedAction);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The shared batch was created by this stage for the progress circles, so it is disposed
        // here after the base dispose.
        polygonSpriteBatch.dispose();
    }
}
