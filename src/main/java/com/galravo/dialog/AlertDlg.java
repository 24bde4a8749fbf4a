/*
 * A dialog for one game mode that shows the mode's saved level and offers Continue, New Game and
 * Cancel buttons stacked down the centre. It also shows a friends high-score panel below its box.
 * Its layout is built in initLayout, which BaseDlg runs once the dialog has a parent. When the
 * user is logged in to Facebook, it submits the mode's saved score, and the success callback
 * reloads the panel's friend scores. New Game opens a nested ConfirmDlg, and only its yes path
 * resets the mode's saved progress and opens that mode's game screen.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.FBHighScorePanel;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class AlertDlg extends BaseDlg implements IActivityRequestHandler.App42ScoreServiceListener {

    private BitmapFont font;
    private LevelInfo.TargetMode mode;
    /**
     * Kept as a field because onSaveUserScoreSuccess reloads it after initLayout has returned.
     */
    private FBHighScorePanel fbPanel;

    public AlertDlg(LevelInfo.TargetMode mode) {
        super();

        this.mode = mode;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        ScreenManager.getInstance().getGame().trackScreenView("Dialog_AlertDlg");

        SimpleImage box = new SimpleImage(Assets.atDialog.findRegion("box_pause"));
        box.setSize(450, box.getHeight());
        // Horizontal centring uses a 640-unit layout width; the 450-wide box gets x = 95.
        float x = (640 - box.getWidth()) / 2.0f;
        float y = 250;
        box.setPosition(x, y);
        content.addActor(box);

        final SimpleImage title = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        // The title's vertical centre sits on the box's top edge, so it straddles the border.
        title.setPosition((640 - title.getWidth()) / 2.0f, box.getY() + box.getHeight() - title.getHeight()/2);
        content.addActor(title);

        font = FontManager.getInstance().getFont("dialog_title");

        // Preference keys are built by appending the mode's int value, so a mode whose value is 2
        // reads "CurrentLevel2".
        int level = GalraVoGame.prefs.getInteger("CurrentLevel"+LevelInfo.TargetMode.getValueInt(mode));
        ExtLabel extLabel = new ExtLabel(LanguagesManager.getInstance().getString("dlg_mission_level")+ level, font);
        extLabel.setWidth(title.getWidth());
        extLabel.setPosition(title.getX(), title.getY() + (title.getHeight()-extLabel.getHeight())/2 + 8);
        extLabel.setAlignment(Align.center);
        extLabel.autoFontScale();
        content.addActor(extLabel);

        BitmapFont btnFont = FontManager.getInstance().getFont("button2");
        float dY = 0;

        // Continue is fixed at y 530 in content coordinates; the other two buttons are placed
        // below it by stepping down.
        dY = 530;
        final ExtButton btn = new ExtButton(Assets.atHome.findRegion("bg_button"));
        btn.addText(LanguagesManager.getInstance().getString("btn_continue"), btnFont, 5);
        btn.setPosition((640 - btn.getWidth()) / 2.0f, dY);
        content.addActor(btn);
        btn.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog();
                        // removeDialog runs first, which fires any close handler and drops this
                        // dialog from the shown list; the mode's screen is opened after that.
                        gotoGame(mode);
                    }
                }));
            }
        }));

        dY = btn.getHeight();
        final ExtButton replay = new ExtButton(Assets.atHome.findRegion("bg_button"));
        replay.addText("New Game", btnFont, 5);

        // dY becomes one button height plus 25 and is the step for both lower buttons. With an
        // 80-high button, New Game sits at 425 and Cancel at 320.
        dY += 25;
        replay.setPosition(btn.getX(), btn.getY() - dY);
        content.addActor(replay);
        replay.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The level is read again at click time; at level 1 or below the button does
                // nothing.
                final int level = GalraVoGame.prefs.getInteger("CurrentLevel"+LevelInfo.TargetMode.getValueInt(mode));
                if (level > 1) {
                    ConfirmDlg dlg = new ConfirmDlg(LanguagesManager.getInstance().getString("are_you_sure"), new IActivityRequestHandler.IConfirmHandler() {
                        @Override
                        public void yes() {
                            // Resets this mode's level to 1, its score to 0 and its three collect
                            // counters to 0, then flushes before opening the game screen.
                            GalraVoGame.prefs.putInteger("CurrentLevel" + LevelInfo.TargetMode.getValueInt(mode), 1);
                            GalraVoGame.prefs.putInteger(LevelInfo.TargetMode.getValueInt(mode) + "_CurrentScore", 0);

                            GalraVoGame.prefs.setCollectRed(LevelInfo.TargetMode.getValueInt(mode), 0);
                            GalraVoGame.prefs.setCollectGreen(LevelInfo.TargetMode.getValueInt(mode), 0);
                            GalraVoGame.prefs.setCollectYellow(LevelInfo.TargetMode.getValueInt(mode), 0);

                            GalraVoGame.prefs.flush();

                            gotoGame(mode);
                            ScreenManager.getInstance().getGame().trackButtonClick("AlertDlg", mode + "_NewGame");

                            ScreenManager.getInstance().getGame().showBannerAd();
                        }

                        @Override
                        public void no() {

                        }
                    }, level);
                    // The confirm dialog becomes a child of this dialog, so it draws on top, and
                    // its own act call starts its layout.
                    addActor(dlg);
                }
            }
        }));

        final ExtButton next = new ExtButton(Assets.atHome.findRegion("bg_button"));
        next.addText("Cancel", btnFont, 5);

        float nextY = replay.getY() - dY;
        next.setPosition(btn.getX(), nextY);
        content.addActor(next);
        next.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog();

                        ScreenManager.getInstance().getGame().showBannerAd();
                    }
                }));
            }
        }));

        // Moves the content up another 100 on top of BaseDlg's start of 100 and its stage-height
        // adjustment.
        content.setY(content.getY() + 100);

        int mId = LevelInfo.TargetMode.getValueInt(mode);
        // A mode with no saved score submits 0.
        int score = GalraVoGame.prefs.getInteger(mId+"_CurrentScore", 0);

        if (ScreenManager.getInstance().getGame().isFacebookLogin()) {
            // Passing this as the listener routes a successful save to onSaveUserScoreSuccess.
            ScreenManager.getInstance().getGame().submitScoreFacebook(score, mId, this);
        }

        fbPanel = new FBHighScorePanel(mId, 1);
        // The panel spans the full stage width and sits 60 units below the box's bottom edge.
        fbPanel.setSize(this.getStage().getWidth(), 150);
        fbPanel.setPosition(0, box.getY() - fbPanel.getHeight() - 60);
        content.addActor(fbPanel);
        // The completion callback adds 50 to the saved "Coin" value, flushes it, and floats a "+50
        // coins" label at y 500.
        fbPanel.init(true, new IActivityRequestHandler.ICompleted() {
            @Override
            public void onCompleted() {
                int coin = 50;
                int currentCoin = GalraVoGame.prefs.getInteger("Coin");
                currentCoin += coin;
                GalraVoGame.prefs.putInteger("Coin", currentCoin);
                GalraVoGame.prefs.flush();

                final ExtLabel lblCoin = new ExtLabel("+"+50+" "+ LanguagesManager.getInstance().getString("coins"), FontManager.getInstance().getFont("dialog_title"));
                lblCoin.setPosition((640-lblCoin.getWidth())/2, 500);
                Utils.makeLabelFly(lblCoin, 0.7f, 100.0f);
                content.addActor(lblCoin);
            }
        });

        // MathUtils.random(5) returns 0 to 5 inclusive, so this branch runs about one time in six.
        if (MathUtils.random(5) == 1) {
            ScreenManager.getInstance().getGame().showSmartWall(0);
        }
    }

    /**
     * Each handled TargetMode opens its own game screen; any other mode value opens nothing.
     */
    private void gotoGame(LevelInfo.TargetMode mode) {
        if (mode == LevelInfo.TargetMode.Beginer) {
            ScreenManager.getInstance().show(ScreenManager.Screens.BEGINER_GAME);
        } else if (mode == LevelInfo.TargetMode.Normal) {
            ScreenManager.getInstance().show(ScreenManager.Screens.NORMAL_GAME);
        } else if (mode == LevelInfo.TargetMode.Expert) {
            ScreenManager.getInstance().show(ScreenManager.Screens.EXPERT_GAME);
        } else if (mode == LevelInfo.TargetMode.Action) {
            ScreenManager.getInstance().show(ScreenManager.Screens.ACTION_GAME);
        } else if (mode == LevelInfo.TargetMode.Challenge) {
            ScreenManager.getInstance().show(ScreenManager.Screens.CHALLENGE_GAME);
        } else if (mode == LevelInfo.TargetMode.Collect) {
            ScreenManager.getInstance().show(ScreenManager.Screens.COLLECT_GAME);
        }
    }

    /**
     * Reloads the friend scores after the score save reports success.
     */
    @Override
    public void onSaveUserScoreSuccess() {
        fbPanel.loadFriendListScore();
    }
}
