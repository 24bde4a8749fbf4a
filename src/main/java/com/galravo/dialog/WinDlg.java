/*
 * Shows the level-won dialog and records the win in saved preferences and online services.
 * initLayout builds the whole layout in one pass: the win box and title, three grey stars, the
 * current and best score labels, a hidden coin counter and a row of buttons. In the same pass it
 * works out the star count, updates the stored best score, resets the level's fail counter,
 * unlocks the next level, keeps the best star count and submits the result. Once markActive sets
 * _state to IncreasePoint, act counts the shown score up frame by frame and then reveals the
 * earned stars. Coins arrive through callbacks: a one-time share reward tied to imgTagCoin and a
 * 50-coin reward from the Facebook panel. Both rewards refresh lblCoin from the stored "Coin"
 * value.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.FBHighScorePanel;
import com.galravo.actors.ParticleEffectActor;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Settings;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class WinDlg extends BaseDlg implements IActivityRequestHandler.App42ScoreServiceListener {
    /**
     * Stays unset until markActive sets it to IncreasePoint; act switches it to Active once the
     * count-up reaches point.
     */
    private BaseDlg.State _state;
    /**
     * Score currently shown in lbScore during the count-up; it starts at the int default of 0.
     */
    private int drawPoint;
    ExtImage starLeft;
    private FBHighScorePanel fbPanel;
    ExtImage starCenter;
    private int gameMode;
    ExtImage starRight;
    ExtImage coinIcon;
    /**
     * Marks the share reward as unclaimed; the share callback sets it to null so the reward is
     * paid only once per dialog.
     */
    private ExtImage imgTagCoin;
    private ExtLabel lbScore;
    private ExtLabel lblCoin;
    private LevelInfo lvInfo;
    /**
     * Coin total read from preferences and refreshed after each reward, so that lblCoin shows the
     * stored value.
     */
    private int nCoin;
    /**
     * Best score stored before this win, or this win's point when nothing was stored yet.
     */
    private int nHighScore;
    private int numberStar;
    private int point;
    private Group groupCoin = new Group();
    private GameStage stage;

    /**
     * initLayout reads this.stage, so the stage must be assigned before the layout is built.
     */
    public WinDlg(GameStage stage) {
        super();
        SoundManager.getInstance().playEffect(SoundManager.SoundType.WinDialog);
        ScreenManager.getInstance().getGame().trackDialogView("WinDlg");
        this.stage = stage;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The cached coin count seeds the coin label; the reward callbacks read it again after
        // they change the stored value.
        this.nCoin = GalraVoGame.prefs.getInteger("Coin", 0);
        ScreenManager.getInstance().getGame().showBannerAd();
        this.lvInfo = this.stage.getLevelInfo();
        this.gameMode = LevelInfo.TargetMode.getValueInt(this.lvInfo.mode);
        // The coin counter is built hidden and only made visible when a reward is paid.
        this.groupCoin.setPosition(5.0f, 800.0f);
        this.content.addActor(this.groupCoin);
        SimpleImage bgCoin = new SimpleImage(Assets.atDialog.findRegion("bg_coin_shop"));
        bgCoin.setPosition(0.0f, 0.0f);
        this.groupCoin.setSize(bgCoin.getWidth(), bgCoin.getHeight());
        this.groupCoin.addActor(bgCoin);
        this.coinIcon = new ExtImage(Assets.atIcon.findRegion("coin"));
        this.coinIcon.setSize(35.0f, 35.0f);
        this.coinIcon.setPosition(10.0f, 7.0f);
        this.groupCoin.addActor(this.coinIcon);
        BitmapFont fntGameOverTitle = FontManager.getInstance().getFont("fntShop");
        this.lblCoin = new ExtLabel("" + this.nCoin, fntGameOverTitle);
        this.lblCoin.setWidth(80.0f);
        this.lblCoin.setHeight(50.0f);
        this.lblCoin.setAlignment(Align.center);
        this.lblCoin.setFontScale(0.91f);
        // Places the coin number directly to the right of the 35-wide icon, at x 45 inside the
        // group.
        this.lblCoin.setPosition(this.coinIcon.getX() + this.coinIcon.getWidth(), 5.0f);
        this.groupCoin.addActor(this.lblCoin);
        this.groupCoin.setVisible(false);
        SimpleImage boxWin = new SimpleImage(Assets.atDialog.findRegion("box_win"));
        // The value 640 is the layout width used for horizontal centering throughout this method,
        // so each x is (640 - width) / 2.
        boxWin.setPosition((640.0f - boxWin.getWidth()) / 2.0f, 300.0f);
        this.content.addActor(boxWin);
        boxWin.getWidth();
        boxWin.getWidth();
        boxWin.getX();
        boxWin.getY();
        SimpleImage boxtitle = new SimpleImage(Assets.atLoading.findRegion("win_icon"));
        // The title art sits 40 units below the top edge of the box and is then sent behind the
        // other actors, so the box overlaps it.
        boxtitle.setPosition((640.0f - boxWin.getWidth()) / 2.0f, (boxWin.getY() + boxWin.getHeight()) - 40.0f);
        this.content.addActor(boxtitle);
        boxtitle.toBack();
        SimpleImage handLeft = new SimpleImage(Assets.atLoading.findRegion("hand_left"));
        handLeft.setPosition(2.0f + boxtitle.getX(), boxtitle.getY() - 20.0f);
        this.content.addActor(handLeft);
        SimpleImage handRight = new SimpleImage(Assets.atLoading.findRegion("hand_right"));
        handRight.setPosition((boxtitle.getX() + boxtitle.getWidth()) - handRight.getWidth() - 10.0f, handLeft.getY() - 7.0f);
        this.content.addActor(handRight);
        SimpleImage bgTitleMission = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        bgTitleMission.setPosition((640.0f - bgTitleMission.getWidth()) / 2.0f, (boxWin.getY() + boxWin.getHeight()) - (bgTitleMission.getHeight() / 2.0f));
        this.content.addActor(bgTitleMission);
        ExtLabel gameOverTitle = new ExtLabel(LanguagesManager.getInstance().getString("dlg_title_you_win"), FontManager.getInstance().getFont("dialog_title"));
        gameOverTitle.setWidth(bgTitleMission.getWidth());
        gameOverTitle.setPosition(bgTitleMission.getX(), (bgTitleMission.getY() + ((bgTitleMission.getHeight() - gameOverTitle.getHeight()) / 2.0f)) + 8.0f);
        gameOverTitle.setAlignment(Align.center);
        gameOverTitle.autoFontScale();
        this.content.addActor(gameOverTitle);
        // Horizontal center of the win box; the stars and the button row are laid out around it.
        float levelX = boxWin.getX() + (boxWin.getWidth() / 2.0f);
        this.starCenter = new ExtImage(Assets.atDialog.findRegion("win_star_grey"));
        this.starCenter.setOrigin(this.starCenter.getWidth() / 2.0f, this.starCenter.getHeight() / 2.0f);
        this.starCenter.setPosition(levelX - (this.starCenter.getWidth() / 2.0f), bgTitleMission.getY() - this.starCenter.getHeight());
        this.content.addActor(this.starCenter);
        this.starLeft = new ExtImage(Assets.atDialog.findRegion("win_star_grey"));
        this.starLeft.setOrigin(this.starLeft.getWidth() / 2.0f, this.starLeft.getHeight() / 2.0f);
        this.starLeft.setRotation(10.0f);
        // The side stars sit 20 units outside the center star and 10 lower, tilted by 10 degrees
        // in opposite directions; createActiveStar later reuses these positions and angles.
        this.starLeft.setPosition((this.starCenter.getX() - this.starLeft.getWidth()) - 20.0f, this.starCenter.getY() - 10.0f);
        this.content.addActor(this.starLeft);
        this.starRight = new ExtImage(Assets.atDialog.findRegion("win_star_grey"));
        this.starRight.setOrigin(this.starRight.getWidth() / 2.0f, this.starRight.getHeight() / 2.0f);
        this.starRight.setRotation(-10.0f);
        this.starRight.setPosition((this.starCenter.getX() + this.starCenter.getWidth()) + 20.0f, this.starCenter.getY() - 10.0f);
        this.content.addActor(this.starRight);
        this.nHighScore = 0;
        this.point = this.stage.getPoint();
        // nHighScore keeps the value stored before this win, even when the new point is saved
        // right after it.
        this.nHighScore = GalraVoGame.prefs.getScore(this.gameMode);
        if (this.point > this.nHighScore) {
            GalraVoGame.prefs.setScore(this.gameMode, this.point);
        }
        // When no best score is stored yet, the best label shows this win's score; in that case
        // act shows no new-record badge, because point is not greater than nHighScore.
        if (this.nHighScore == 0) {
            this.nHighScore = this.point;
        }
        // The "IsShowWin" flag is set to true further down, so this connect call happens only
        // until the first win has been saved.
        if (!GalraVoGame.prefs.getBoolean("IsShowWin")) {
            ScreenManager.getInstance().getGame().connectGoogleGamePlayServices();
        }
        SimpleImage txtCur = new SimpleImage(Assets.atDialog.findRegion("txt_current_score"));
        txtCur.setPosition((640.0f - txtCur.getWidth()) / 2.0f, (this.starLeft.getY() - txtCur.getHeight()) - 10.0f);
        this.content.addActor(txtCur);
        // Starts at 0; act replaces the text with drawPoint on every frame of the count-up.
        this.lbScore = new ExtLabel(Integer.toString(0), FontManager.getInstance().getFont("score_win"));
        this.lbScore.setWidth(getStage().getWidth());
        this.lbScore.setAlignment(Align.center);
        this.lbScore.setPosition(0.0f, (txtCur.getY() - this.lbScore.getHeight()) - 10.0f);
        this.content.addActor(this.lbScore);
        SimpleImage txtBest = new SimpleImage(Assets.atDialog.findRegion("txt_best_score"));
        txtBest.setPosition((640.0f - txtBest.getWidth()) / 2.0f, (this.lbScore.getY() - txtBest.getHeight()) - 10.0f);
        this.content.addActor(txtBest);
        ExtLabel lbBest = new ExtLabel(Integer.toString(this.nHighScore), FontManager.getInstance().getFont("score_win"));
        lbBest.setWidth(getStage().getWidth());
        lbBest.setAlignment(Align.center);
        lbBest.setPosition(0.0f, (txtBest.getY() - lbBest.getHeight()) - 10.0f);
        this.content.addActor(lbBest);
        // Action mode grades by points and the other modes grade by level number. For example,
        // 15500 points in Action gives 2 stars, and level 27 in any other mode also gives 2. The
        // default is 1 star.
        this.numberStar = 1;
        if (this.lvInfo.mode == LevelInfo.TargetMode.Action) {
            if (this.point >= 17000) {
                this.numberStar = 3;
            } else if (this.point >= 14000) {
                this.numberStar = 2;
            }
            // In Action mode the level number is replaced by the saved play count, so every later
            // key and submission in this method uses that count. This must run before the fail,
            // unlock and star keys are built.
            int playTimes = GalraVoGame.prefs.getInteger("ActionPlayTimes", 0) + 1;
            GalraVoGame.prefs.putInteger("ActionPlayTimes", playTimes);
            this.lvInfo.level = playTimes;
            GalraVoGame.prefs.flush();
        } else if (this.lvInfo.mode == LevelInfo.TargetMode.Challenge) {
            if (this.lvInfo.level >= 35) {
                this.numberStar = 3;
            } else if (this.lvInfo.level >= 20) {
                this.numberStar = 2;
            }
        } else if (this.lvInfo.mode == LevelInfo.TargetMode.Collect) {
            if (this.lvInfo.level >= 35) {
                this.numberStar = 3;
            } else if (this.lvInfo.level >= 20) {
                this.numberStar = 2;
            }
        } else if (this.lvInfo.level >= 35) {
            this.numberStar = 3;
        } else if (this.lvInfo.level >= 20) {
            this.numberStar = 2;
        }
        // Keys join mode, tag and level, for example mode 2 and level 7 give "2_Fail7". The count
        // is read and then reset to 0, and the read value is reported with the win.
        int failCount = GalraVoGame.prefs.getInteger(this.gameMode + "_Fail" + this.lvInfo.level, 0);
        GalraVoGame.prefs.putInteger(this.gameMode + "_Fail" + this.lvInfo.level, 0);
        ScreenManager.getInstance().getGame().submitWinLevel(this.lvInfo.level, this.stage.getRealRemainMove(), this.point, failCount, this.gameMode);
        // Unlocks the next level by setting its "_Active" key for the same mode.
        if (!GalraVoGame.prefs.getBoolean(this.gameMode + "_Active" + (this.lvInfo.level + 1))) {
            GalraVoGame.prefs.putBoolean(this.gameMode + "_Active" + (this.lvInfo.level + 1), true);
        }
        // The stored star count only ever rises; a replay that earns fewer stars leaves the saved
        // value as it is.
        if (GalraVoGame.prefs.getInteger(this.gameMode + "_Star" + this.lvInfo.level) < this.numberStar) {
            GalraVoGame.prefs.putInteger(this.gameMode + "_Star" + this.lvInfo.level, this.numberStar);
        }
        ScreenManager.getInstance().getGame().submitScoreGamePlayServices(this.point, this.gameMode);
        if (ScreenManager.getInstance().getGame().isFacebookLogin()) {
            // Passing this registers the dialog for onSaveUserScoreSuccess, which reloads the
            // friend scores in fbPanel.
            ScreenManager.getInstance().getGame().submitScoreFacebook(this.point, this.gameMode, this);
        }
        ScreenManager.getInstance().getGame().unlockPlayerLevel(this.lvInfo.level, this.gameMode);
        if (this.numberStar >= 3) {
            ScreenManager.getInstance().getGame().unlockStarCollector();
        }
        GalraVoGame.prefs.putBoolean("IsShowWin", true);
        // One flush saves the fail reset, the unlock, the stars and the "IsShowWin" flag together.
        GalraVoGame.prefs.flush();
        ExtButton btnHome = new ExtButton(Assets.atDialog.findRegion("btn_home"));
        // The button row starts 2.5 button widths left of the box center and hangs about a third
        // of its height below the box bottom at y 300.
        btnHome.setPosition((levelX - (btnHome.getWidth() * 2.5f)) - 46.0f, 300.0f - (btnHome.getHeight() * 0.35f));
        btnHome.setOrigin(Align.center);
        btnHome.setScale(0.94f);
        this.content.addActor(btnHome);
        btnHome.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The screen change and dialog removal run only after the slide-out animation has
                // finished.
                WinDlg.this.slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        WinDlg.this.removeDialog();
                        ScreenManager.getInstance().getGame().trackButtonClick("WinDlg", WinDlg.this.lvInfo.mode + "_Home");
                        ScreenManager.getInstance().show(ScreenManager.Screens.MAIN);
                    }
                }));
            }
        }));
        ExtButton btnReplay = new ExtButton(Assets.atDialog.findRegion("btn_retry"));
        btnReplay.setPosition((levelX - (btnHome.getWidth() * 1.5f)) - 23.0f, btnHome.getY());
        btnReplay.setOrigin(Align.center);
        btnReplay.setScale(0.94f);
        this.content.addActor(btnReplay);
        btnReplay.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                WinDlg.this.slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is removed before the stage resets, so the new game starts
                        // with this dialog gone.
                        WinDlg.this.removeDialog();
                        ScreenManager.getInstance().getGame().trackButtonClick("WinDlg", WinDlg.this.lvInfo.mode + "_Retry");
                        WinDlg.this.stage.resetGame();
                        ScreenManager.getInstance().getGame().showSmartWall(LevelInfo.TargetMode.getValueInt(WinDlg.this.lvInfo.mode));
                    }
                }));
            }
        }));
        ExtButton btnShare = new ExtButton(Assets.atDialog.findRegion("btn_share"));
        btnShare.setPosition(levelX - (btnShare.getWidth() / 2.0f), btnHome.getY());
        btnShare.setOrigin(Align.center);
        btnShare.setScale(0.94f);
        this.content.addActor(btnHome);
        this.content.addActor(btnShare);
        btnShare.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().trackButtonClick("WinDlg", "Share");
                GalraVoGame.prefs.putInteger("ClickShareCount", GalraVoGame.prefs.getInteger("ClickShareCount", 0) + 1);
                GalraVoGame.prefs.flush();
                // The reward is granted inside the completion callback; the null check on
                // imgTagCoin lets only the first completed share pay out.
                ScreenManager.getInstance().getGame().shareScoreOnFacebook(WinDlg.this.point, WinDlg.this.gameMode, WinDlg.this.numberStar, new IActivityRequestHandler.ICompleted() {
                    @Override
                    public void onCompleted() {
                        if (WinDlg.this.imgTagCoin != null) {
                            GalraVoGame.prefs.setIncreaseCoin(0, 1);
                            // Re-reads the stored coins after the increase so that animPlusCoin
                            // shows the updated total when the flying coin lands.
                            WinDlg.this.nCoin = GalraVoGame.prefs.getInteger("Coin");
                            WinDlg.this.groupCoin.setVisible(true);
                            WinDlg.this.animPlusCoin(WinDlg.this.imgTagCoin.getX() - 20.0f, WinDlg.this.imgTagCoin.getY() - 20.0f);
                            WinDlg.this.imgTagCoin.remove();
                            WinDlg.this.imgTagCoin = null;
                        }
                    }
                });
            }
        }));
        // The coin tag is laid over the lower right of the share button to show that sharing pays
        // a reward.
        this.imgTagCoin = new ExtImage(Assets.atDialog.findRegion("tag_coin"));
        this.imgTagCoin.setOrigin(Align.center);
        this.imgTagCoin.setScale(0.7f);
        this.imgTagCoin.setPosition(btnShare.getX() + 50.0f, btnShare.getY() - 30.0f);
        this.content.addActor(this.imgTagCoin);
        ExtButton btnLeaderBoard = new ExtButton(Assets.atHome.findRegion("btn_leaderboard"));
        btnLeaderBoard.setOrigin(Align.center);
        btnLeaderBoard.setScale(1.24f);
        btnLeaderBoard.setPosition((btnShare.getX() + btnHome.getWidth()) + 23.0f + 9.0f, btnHome.getY() + 6.0f);
        this.content.addActor(btnLeaderBoard);
        btnLeaderBoard.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                // MathUtils.random(2) returns 0, 1 or 2, so the smart wall shows on about one
                // click in three before the leaderboard.
                if (MathUtils.random(2) == 1) {
                    ScreenManager.getInstance().getGame().showSmartWall(WinDlg.this.gameMode);
                }
                ScreenManager.getInstance().getGame().trackButtonClick("WinGame", "Leaderboard");
                ScreenManager.getInstance().getGame().showLeaderboard(WinDlg.this.gameMode);
            }
        }));
        ExtButton btnAchieve = new ExtButton(Assets.atHome.findRegion("btn_achieve"));
        btnAchieve.setOrigin(Align.center);
        btnAchieve.setScale(1.24f);
        btnAchieve.setPosition((btnLeaderBoard.getX() + btnHome.getWidth()) + 23.0f, btnHome.getY() + 6.0f);
        this.content.addActor(btnAchieve);
        btnAchieve.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (MathUtils.random(2) == 1) {
                    ScreenManager.getInstance().getGame().showSmartWall(WinDlg.this.gameMode);
                }
                ScreenManager.getInstance().getGame().trackButtonClick("WinGame", "Achieve");
                ScreenManager.getInstance().getGame().showAchivementBoard();
            }
        }));
        this.fbPanel = new FBHighScorePanel(this.gameMode, this.lvInfo.level);
        this.fbPanel.setSize(getStage().getWidth(), 150.0f);
        // The panel sits 60 units below the button row and spans the full stage width.
        this.fbPanel.setPosition(0.0f, (btnReplay.getY() - this.fbPanel.getHeight()) - 60.0f);
        this.content.addActor(this.fbPanel);
        // Once this callback fires, it adds 50 coins straight to the stored total and flies a "+50
        // coins" label. The counter text is updated only when the flight ends.
        this.fbPanel.init(true, new IActivityRequestHandler.ICompleted() {
            @Override
            public void onCompleted() {
                WinDlg.this.groupCoin.setVisible(true);
                GalraVoGame.prefs.putInteger("Coin", GalraVoGame.prefs.getInteger("Coin") + 50);
                GalraVoGame.prefs.flush();
                ExtLabel lb = new ExtLabel(new StringBuilder().append("+").append(50).append(" ").append(LanguagesManager.getInstance().getString("coins")).toString(), FontManager.getInstance().getFont("dialog_title"));
                lb.setPosition((640.0f - lb.getWidth()) / 2.0f, 500.0f);
                Utils.makeLabelFly(lb, 0.7f, 100.0f, new IActivityRequestHandler.ICompleted() {
                    @Override
                    public void onCompleted() {
                        WinDlg.this.nCoin = GalraVoGame.prefs.getInteger("Coin");
                        WinDlg.this.lblCoin.setText("" + WinDlg.this.nCoin);
                    }
                });
                WinDlg.this.content.addActor(lb);
            }
        });
    }

    @Override
    public void act(float delta) {
        // The base dialog update runs first, so the count-up works on top of its own actions.
        super.act(delta);
        // Counts the shown score up toward the final score, then reveals the stars
        if (this._state == BaseDlg.State.IncreasePoint) {
            // Each frame advances by a tenth of the remaining gap, with at least 5. For example,
            // point 1000 gives 100, then 90, then 81, and so on. The last step snaps to point, so
            // the shown score never overshoots. A point of 0 snaps on the first frame.
            int valIncr = (int) ((this.point - this.drawPoint) * 0.1d);
            if (valIncr < 5) {
                valIncr = 5;
            }
            if (this.drawPoint + valIncr < this.point) {
                this.drawPoint += valIncr;
            } else {
                this.drawPoint = this.point;
                this._state = BaseDlg.State.Active;
                // nHighScore holds the earlier best, so the badge appears only when this win beats
                // a stored nonzero score. It drops from scale 4 after a 2.5 second delay.
                if (this.point > this.nHighScore) {
                    ExtImage newRecord = new ExtImage(Assets.atDialog.findRegion("new_high_score"));
                    newRecord.setPosition(450.0f, 540.0f);
                    newRecord.setScale(4.0f);
                    newRecord.setColor(1.0f, 1.0f, 1.0f, 0.0f);
                    this.content.addActor(newRecord);
                    newRecord.addAction(Actions.sequence(Actions.delay(2.5f), Actions.alpha(1.0f, 0.2f), Actions.scaleTo(0.8f, 0.8f, 0.5f, Interpolation.bounceOut), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            SoundManager.getInstance().playEffect(SoundManager.SoundType.TargetComplete);
                        }
                    })));
                }
                // Gold stars appear 0.8 seconds apart, left then center then right, with the same
                // tilt as the grey stars beneath them.
                if (this.numberStar >= 1) {
                    createActiveStar(this.starLeft.getX(), this.starLeft.getY(), 0.0f, 10.0f);
                }
                if (this.numberStar >= 2) {
                    createActiveStar(this.starCenter.getX(), this.starCenter.getY(), 0.8f, 0.0f);
                }
                if (this.numberStar >= 3) {
                    createActiveStar(this.starRight.getX(), this.starRight.getY(), 1.6f, -10.0f);
                }
                // Two seconds after the count-up ends, the rate dialog may open. The saved
                // "ShowRateCount" limits it to three showings across sessions.
                addAction(Actions.sequence(Actions.delay(2.0f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (Settings.isNeedShowRateDialog() && GalraVoGame.prefs.getInteger("ShowRateCount", 0) < 3) {
                            GalraVoGame.prefs.putInteger("ShowRateCount", GalraVoGame.prefs.getInteger("ShowRateCount", 0) + 1);
                            GalraVoGame.prefs.flush();
                            WinDlg.this.showRateDialog();
                        }
                    }
                })));
            }
            // Runs on every IncreasePoint frame, including the final one, so the label ends on the
            // exact point.
            this.lbScore.setText("" + this.drawPoint);
        }
    }

    /**
     * The star starts invisible at four times its size, fades in over 0.1 seconds after delayTime,
     * then bounces down to normal size. A sound plays once it lands.
     */
    private void createActiveStar(float x, float y, float delayTime, float rotate) {
        ExtImage activeStar = new ExtImage(Assets.atDialog.findRegion("win_star_active"));
        activeStar.setOrigin(activeStar.getWidth() / 2.0f, activeStar.getHeight() / 2.0f);
        activeStar.rotateBy(rotate);
        activeStar.setPosition(x, y);
        activeStar.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        activeStar.setScale(4.0f, 4.0f);
        this.content.addActor(activeStar);
        activeStar.addAction(Actions.sequence(Actions.delay(delayTime), Actions.alpha(1.0f, 0.1f), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.bounceOut), Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCollectJelly);
            }
        })));
    }

    /**
     * The flying coin targets coinIcon's position inside groupCoin, moved into content coordinates
     * by adding the group's offset. When it arrives it removes itself and writes nCoin into the
     * counter.
     */
    private void animPlusCoin(float x, float y) {
        final SimpleImage coinFly = new SimpleImage(Assets.atIcon.findRegion("coin"));
        coinFly.setSize(35.0f, 35.0f);
        coinFly.setPosition(x, y);
        coinFly.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.content.addActor(coinFly);
        coinFly.addAction(Actions.sequence(Actions.alpha(1.0f, 0.1f), Actions.moveTo(this.groupCoin.getX() + this.coinIcon.getX(), this.groupCoin.getY() + this.coinIcon.getY(), 1.0f), Actions.alpha(0.0f, 0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                coinFly.remove();
                WinDlg.this.lblCoin.setText("" + WinDlg.this.nCoin);
            }
        })));
    }

    /**
     * Builds a grey star that fades in after delayTime at the given tilt; unlike the gold star it
     * keeps normal size. Note that the parameters come in the order rotate, then delayTime.
     */
    private void createInActiveStar(float x, float y, float rotate, float delayTime) {
        ExtImage acctiveStar = new ExtImage(Assets.atDialog.findRegion("win_star_grey"));
        acctiveStar.setOrigin(acctiveStar.getWidth() / 2.0f, acctiveStar.getHeight() / 2.0f);
        acctiveStar.rotateBy(rotate);
        acctiveStar.setPosition(x, y);
        acctiveStar.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.content.addActor(acctiveStar);
        acctiveStar.addAction(Actions.sequence(Actions.delay(delayTime), Actions.alpha(1.0f, 0.2f)));
    }

    private void showRateDialog() {
        addActor(new RateDlg());
    }

    @Override
    public void onSaveUserScoreSuccess() {
        // Reached through the listener passed to submitScoreFacebook in initLayout, so the panel
        // reloads after this player's score has been saved.
        this.fbPanel.loadFriendListScore();
    }

    @Override
    protected void markActive() {
        // Starts the count-up in act and launches the firework effect at the bottom center of the
        // stage.
        this._state = BaseDlg.State.IncreasePoint;
        ParticleEffectActor fxWin = new ParticleEffectActor("effects/win2.xml", Assets.atDialog);
        fxWin.setPosition(getStage().getWidth() / 2.0f, 0.0f);
        addActor(fxWin);
        fxWin.start();
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Firework);
    }

    @Override
    protected void onCancel() {
        // Returns to the main screen when the dialog is cancelled, but only when a game stage was
        // given.
        if (this.stage != null) {
            ScreenManager.getInstance().show(ScreenManager.Screens.MAIN);
        }
    }
}
