/*
 * Shows the failed-level dialog for a GameStage and records the failure. initLayout builds the
 * panel with a Yes button and a No button and increments a per-mode, per-level failure count in
 * preferences. Yes resets the stage and No moves to the stage's win dialog; both go through
 * slideOut, showSmartWall and click tracking. onCancel follows the No path without the slide
 * animation. When the dialog becomes active, there is a 1-in-20 chance of scheduling a rating
 * prompt that grants a bonus.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Settings;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class GameOverDlg extends BaseDlg {
    private GameStage stage;

    public GameOverDlg(GameStage stage) {
        this.stage = stage;

        // The view is logged when the dialog is constructed, not when it is laid out.
        ScreenManager.getInstance().getGame().trackDialogView("GameOverDlg");
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        Image box = new Image(Assets.atDialog.findRegion("box_pause2"));
        box.setOrigin(box.getWidth() / 2, box.getHeight() / 2);
        box.setSize(444, 245);
        // The box's vertical center is placed at y 525: with a height of 245, its bottom sits at
        // 402.5.
        box.setPosition((640 - box.getWidth()) / 2, 525 - 0.5f * box.getHeight());
        content.addActor(box);

        SimpleImage image_faile = new SimpleImage(Assets.atDialog.findRegion("icon_failse"));
        // The fail icon floats 40 px above the box's top edge.
        image_faile.setPosition((640 - image_faile.getWidth()) / 2, box.getY() + box.getHeight() + 40);
        content.addActor(image_faile);

        SimpleImage title = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        title.setPosition((640 - title.getWidth()) / 2, box.getY() + box.getHeight() - title.getHeight() + 8);
        content.addActor(title);

        BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
        ExtLabel lblCongrate = new ExtLabel(LanguagesManager.getInstance().getString("dlg_title_you_fail"), titleFont);
        lblCongrate.setWidth(title.getWidth());
        lblCongrate.setPosition(title.getX(), title.getY() +
                (title.getHeight() - lblCongrate.getHeight()) / 2 + 12);
        lblCongrate.setAlignment(Align.center);
        lblCongrate.autoFontScale();
        content.addActor(lblCongrate);

        float x = box.getX() + box.getWidth() / 2;

        ExtButton yes = new ExtButton(Assets.atDialog.findRegion("btn_yes"));
        yes.setOrigin(Align.center);
        yes.setScale(0.9f);
        // Yes and No sit 50 px on either side of the box's center line and share one y, so No
        // copies yes.getY().
        yes.setPosition(x - yes.getWidth() - 50, box.getY() - 20 + (box.getHeight() - yes.getHeight()) / 2);
        content.addActor(yes);

        yes.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The order inside the callback matters: the smart wall is shown and the
                        // dialog removed first, and only then is the game reset under it.
                        ScreenManager.getInstance().getGame().showSmartWall(LevelInfo.TargetMode.getValueInt(stage.getLevelInfo().mode));
                        removeDialog();
                        ScreenManager.getInstance().getGame().trackButtonClick("GameOverDlg", stage.getLevelInfo().mode + "_YES");
                        stage.resetGame();
                        ScreenManager.getInstance().getGame().showBannerAd();
                    }
                }));
            }
        }));

        ExtButton noo = new ExtButton(Assets.atDialog.findRegion("btn_no"));
        noo.setOrigin(Align.center);
        noo.setScale(0.9f);
        noo.setPosition(x + 50, yes.getY());
        content.addActor(noo);

        noo.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ScreenManager.getInstance().getGame().showSmartWall(LevelInfo.TargetMode.getValueInt(stage.getLevelInfo().mode));

                        removeDialog();

                        ScreenManager.getInstance().getGame().trackButtonClick("GameOverDlg", stage.getLevelInfo().mode + "_NO");
                        // No takes the player to the stage's win dialog rather than restarting,
                        // and onCancel repeats this same path.
                        stage.showWinDialog();
                        ScreenManager.getInstance().getGame().showBannerAd();
                    }
                }));
            }
        }));

        // The key joins the mode's integer, "_Fail" and the level number, so with mode value 1 and
        // level 7 it is "1_Fail7"; a stored 2 becomes 3. The count rises each time initLayout
        // runs, and is flushed immediately.
        int fails = GalraVoGame.prefs.getInteger(LevelInfo.TargetMode.getValueInt(stage.getLevelInfo().mode) + "_Fail" + stage.getLevelInfo().level, 0);
        fails++;
        GalraVoGame.prefs.putInteger(LevelInfo.TargetMode.getValueInt(stage.getLevelInfo().mode) + "_Fail" + stage.getLevelInfo().level, fails);
        GalraVoGame.prefs.flush();

    }

    @Override
    protected void markActive() {
        super.markActive();
        // MathUtils.random(1, 20) includes both ends, so matching 2 gives a 1-in-20 chance, and
        // only when Settings.isNeedShowRateDialog() also allows it.
        if (MathUtils.random(1, 20) == 2 && Settings.isNeedShowRateDialog()) {
            // The 0.5 s Timer delay lets the confirm dialog appear a moment after this dialog
            // becomes active, and it is added as a child of this dialog.
            Timer.Task task = new Timer.Task() {
                @Override
                public void run() {
                    ConfirmDlg dialog = new ConfirmDlg(String.format(LanguagesManager.getInstance().getString("rate_bonus_boom"), "Jelly Pop 2"), new IActivityRequestHandler.IConfirmHandler() {
                        @Override
                        public void yes() {
                            LevelInfo levelInfo = stage.getLevelInfo();
                            // Accepting grants one bonus for the current stage's mode before
                            // opening the app page, then shows a flying "+1 Boom" label in the
                            // content.
                            GalraVoGame.prefs.setIncreaseBoom(LevelInfo.TargetMode.getValueInt(levelInfo.mode), 1);
                            ScreenManager.getInstance().getGame().gotoApp();

                            ExtLabel label = new ExtLabel("+1 Boom", FontManager.getInstance().getFont("dialog_title"));
                            label.setPosition((640 - label.getWidth()) / 2, 500);
                            Utils.makeLabelFly(label, 0.7f, 100);
                            content.addActor(label);
                            ScreenManager.getInstance().getGame().showBannerAd();
                        }

                        @Override
                        public void no() {
                            // Declining overwrites "date_firstlaunch" with the current time in
                            // milliseconds.
                            GalraVoGame.prefs.putLong("date_firstlaunch", System.currentTimeMillis());
                            GalraVoGame.prefs.flush();
                            ScreenManager.getInstance().getGame().showBannerAd();
                        }
                    });
                    addActor(dialog);
                }
            };
            Timer.schedule(task, 0.5f);
        }

    }

    @Override
    protected void onCancel() {
        // Guarded on stage, because every step below reads the stage's level info.
        if (stage != null) {
            ScreenManager.getInstance().getGame().showSmartWall(LevelInfo.TargetMode.getValueInt(stage.getLevelInfo().mode));

            removeDialog();

            ScreenManager.getInstance().getGame().trackButtonClick("GameOverDlg", stage.getLevelInfo().mode + "_NO");
            stage.showWinDialog();
            ScreenManager.getInstance().getGame().showBannerAd();
        }
    }
}
