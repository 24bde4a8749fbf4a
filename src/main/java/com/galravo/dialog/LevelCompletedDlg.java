/*
 * Shows a short "level completed" banner and then returns control to the game stage. initLayout
 * may unlock player level progress, builds a full-width strip with localised text and plays the
 * completion sound. The banner slides in from the top, and only when that finishes does markActive
 * start the particle effect and the timer in act. After 0.7 seconds of being active it slides out
 * to the bottom, removes itself and calls resetGame on the stage. Cancelling skips both the wait
 * and the slide.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.ParticleEffectActor;
import com.galravo.entity.LevelInfo;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.stages.CurrentSetting;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class LevelCompletedDlg extends BaseDlg {

    /**
     * Seconds spent in the Active state; compared against animTotalTime in act.
     */
    private float animTime = 0f;
    private float animTotalTime = 0.7f;

    private GameStage gameStage;
    private BitmapFont font;
    ExtImage boxImage;

    public LevelCompletedDlg(GameStage gameStage) {
        this.gameStage = gameStage;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // The unlock runs only for levels of 10 or above whose mode is not Action.
        if (gameStage.getLevelInfo().mode != LevelInfo.TargetMode.Action && gameStage.getLevelInfo().level >= 10) {
            ScreenManager.getInstance().getGame().unlockPlayerLevel(gameStage.getLevelInfo().level, CurrentSetting.CURRENT_MODE);
        }

        gameStage.getHeight();
        boxImage = new ExtImage(Assets.atDialog.findRegion("box_mission_center2"));
        boxImage.setWidth(getStage().getWidth());
        boxImage.setHeight(80);
        // The strip spans the full stage width, so x works out to 0.
        boxImage.setPosition((getStage().getWidth() - boxImage.getWidth()) / 2, 368);
        content.addActor(boxImage);

        font = FontManager.getInstance().getFont("fntMission");

        float centerX = getStage().getWidth() / 2;

        ExtLabel txtComplete = new ExtLabel(LanguagesManager.getInstance().getString("level_completed"), font);
        // The label is 50 narrower than the strip; centred, it starts 25 in from the strip's left
        // edge.
        txtComplete.setWidth(boxImage.getWidth() - 50);
        txtComplete.setHeight(80);
        txtComplete.setAlignment(Align.center);
        txtComplete.setWrap(true);
        content.addActor(txtComplete);
        txtComplete.setPosition(centerX - txtComplete.getWidth() / 2, boxImage.getY() + 5);

        SoundManager.getInstance().playEffect(SoundManager.SoundType.LevelComplete);
    }

    @Override
    protected void slideIn() {
        // markActive runs only after the slide-in completes, so the particles and the close timer
        // start then.
        Utils.addDialogMoveFromTopToCenterIn(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                markActive();
            }
        }));
    }

    @Override
    protected void slideOut(RunnableAction outCommand) {
        Utils.addDialogMoveToBottomOut(content, outCommand);
    }

    @Override
    protected void markActive() {
        super.markActive();

        ParticleEffectActor effect = new ParticleEffectActor("effects/level_complete.xml", Assets.atPlay);
        // Assumes a 120-high effect: with the strip at y 368 and 80 high, y = 368 + (80 - 120) / 2
        // = 348.
        effect.setPosition(0f, boxImage.getY() + (boxImage.getHeight() - 120) / 2);
        content.addActor(effect);
        effect.start();
    }

    public void act(float delta) {
        super.act(delta);
        if (state == State.Active) {
            animTime = animTime + delta;
            if (animTime >= animTotalTime) {
                // State becomes Out before sliding, so the slide-out and reset are started only
                // once.
                state = State.Out;

                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog();
                        // The game is reset only after the banner has been removed.
                        gameStage.resetGame();
                    }
                }));
            }
        }
    }

    protected void onCancel() {
        // Cancelling removes the banner and resets the game right away, without sliding out.
        super.onCancel();
        removeDialog();
        gameStage.resetGame();
    }
}
