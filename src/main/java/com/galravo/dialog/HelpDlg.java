/*
 * Shows a "How To Play" panel over a paused GameStage, with two icons, a hand pointer, the
 * instruction text and a play button. It replaces the base slide animations: the panel enters from
 * the top and exits toward the bottom, and it is marked active only when the entry finishes. Both
 * the play button and cancel remove the dialog and call gameStage.continueGame after the exit
 * slide.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class HelpDlg extends BaseDlg {
    private GameStage gameStage;
    private BitmapFont font;

    private float animTime = 0;

    public HelpDlg(GameStage gameStage) {
        this.gameStage = gameStage;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        float  content_y = gameStage.getHeight();

        ExtImage box = new ExtImage(Assets.atDialog.findRegion("box_pause"));
        box.setSize(550, 480);
        // Centering uses getStage(), so the dialog must already be on a stage when initLayout
        // runs.
        box.setPosition((getStage().getWidth() - box.getWidth()) / 2, 310);
        content.addActor(box);

        SimpleImage title = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        title.setPosition((getStage().getWidth() - title.getWidth()) / 2, box.getY() + box.getHeight() - title.getHeight() / 2);
        content.addActor(title);

        BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
        ExtLabel lblCongrate = new ExtLabel("How To Play", titleFont);
        lblCongrate.setWidth(title.getWidth());
        lblCongrate.setFontScale(0.65f);
        lblCongrate.setPosition(title.getX() - 5, title.getY() +
                (title.getHeight() - lblCongrate.getHeight()) / 2 + 5);
        lblCongrate.setAlignment(Align.center);
        lblCongrate.autoFontScale();
        content.addActor(lblCongrate);

        font = FontManager.getInstance().getFont("fntMission");

        float x = title.getX() + title.getWidth() / 2;
        String bgName = "Type1";
        ExtImage b1 = new ExtImage(Assets.atIcon.findRegion(bgName));
        // The two icons sit 2 px either side of the title's center x, and their height sets how
        // far below the title's top edge they appear.
        b1.setPosition(x - b1.getWidth() - 2, title.getY() + title.getHeight() - b1.getHeight() * 2);
        content.addActor(b1);

        ExtImage b2 = new ExtImage(Assets.atIcon.findRegion(bgName));
        b2.setPosition(x + 2, title.getY() + title.getHeight() - b2.getHeight() * 2);
        content.addActor(b2);

        ExtButton hand = new ExtButton(Assets.atDialog.findRegion("hand"));
        hand.setOrigin(Align.center);
        hand.setScale(1.4f);

        hand.setPosition(b2.getX() + b2.getWidth() / 2, b2.getY());
        hand.autoZoom();
        // The hand is a button only so it can use autoZoom; turning touch off keeps it from
        // catching taps meant for the icons beneath it.
        hand.setTouchable(Touchable.disabled);
        content.addActor(hand);

        ExtLabel noti = new ExtLabel(LanguagesManager.getInstance().getString("text_howtoplay"), font);
        noti.setWidth(box.getWidth() - 30);
        noti.setHeight(box.getHeight() - 70);
        content.addActor(noti);
        noti.setAlignment(Align.center);
        noti.setWrap(true);
        noti.setFontScale(0.75f);

        // The wrapped text spans the box width minus 30 and is centered on x, starting at the
        // box's bottom edge.
        noti.setPosition(x - noti.getWidth() / 2, box.getY());

        ExtButton okBtn = new ExtButton(Assets.atDialog.findRegion("btn_play"));
        // The play button straddles the box's bottom edge, hanging half its height below, then
        // raised 5 px.
        okBtn.setPosition(x - okBtn.getWidth() / 2, box.getY() - okBtn.getHeight() / 2 + 5);
        content.addActor(okBtn);

        okBtn.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Setting the state to Out before sliding makes onCancel, which checks for Active,
                // skip a second slide-out while this one is running.
                state = State.Out;
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog();
                        gameStage.continueGame();
                    }
                }));
            }
        }));
    }

    @Override
    protected void slideIn() {
        Utils.addDialogMoveFromTopToCenterIn(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                // The dialog becomes active only after the entry animation ends, so onCancel does
                // nothing during the slide-in.
                markActive();
            }
        }));
    }

    @Override
    protected void slideOut(RunnableAction action) {
        Utils.addDialogMoveToBottomOut(content, action);
    }

    @Override
    protected void onCancel() {
        if (state == State.Active) {
            slideOut(Actions.run(new Runnable() {
                @Override
                public void run() {
                    removeDialog();
                    gameStage.continueGame();
                }
            }));
        }

        // The banner is requested on every cancel, even when the state check above skips closing
        // the dialog.
        ScreenManager.getInstance().getGame().showBannerAd();
    }
}
