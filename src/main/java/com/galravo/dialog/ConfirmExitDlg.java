/*
 * An exit confirmation dialog with an "Exit Game?" label over a row of three scaled buttons. The
 * middle button is chosen at random at layout time. "No, Thanks" slides the dialog out and closes
 * it. "Yes" slides it out, removes it and then calls the game's forceExit. The middle button calls
 * moreApp or gotoApp without closing the dialog.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ConfirmExitDlg extends BaseDlg {

    private GalraVoGame game;

    @Override
    protected void initLayout() {
        super.initLayout();

        // Cached during layout so the button listeners, which run later, can reach the game.
        game = ScreenManager.getInstance().getGame();

        float stageWidth = getStage().getWidth();

        BitmapFont btnFont = FontManager.getInstance().getFont("button2");
        float x, y;
        float dY = 0;
        final ExtImage box = new ExtImage(Assets.atDialog.findRegion("box_pause"));
        box.setSize(560, 300);
        x = (640 - box.getWidth()) / 2.0f;
        y = 434;
        box.setPosition(x, y);
        content.addActor(box);

        final ExtLabel extLabel = new ExtLabel("Exit Game?", FontManager.getInstance().getFont("fb_username"));
        extLabel.setFontScale(1.2f);
        // Centred on the box, nudged 10 units left, and placed 110 units below the box's top edge.
        extLabel.setPosition((box.getX() + (box.getWidth() - extLabel.getWidth()) / 2) - 10, box.getY() + box.getHeight() - 110);
        content.addActor(extLabel);

        // random(1, 5) is inclusive, so only the value 2 gives Rate Game: one time in five, with
        // More Game otherwise.
        int type = MathUtils.random(1, 5);

        dY = box.getY() + box.getHeight() - 130;
        final ExtButton btn = new ExtButton(Assets.atHome.findRegion("bg_button"));
        // Scaling changes only how the button is drawn; getWidth and getHeight stay unscaled, so
        // all the offsets below use the full size.
        btn.setScale(0.72f);
        btn.setPosition(box.getX() + (box.getWidth() - btn.getWidth()) / 2 + 5, dY - btn.getHeight());
        if (type != 2) {
            btn.addText("More Game", btnFont, 7);
            btn.addCaptureListener(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.moreApp();
                }
            }));
        } else {
            btn.addText("Rate Game", btnFont, 7);
            btn.addCaptureListener(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.gotoApp();
                }
            }));
        }
        content.addActor(btn);

        final ExtButton next = new ExtButton(Assets.atHome.findRegion("bg_button"));
        next.setScale(0.72f);
        next.addText("No, Thanks", btnFont, 7);

        float nextY = btn.getY();
        // "No, Thanks" goes to the left of the middle button and "Yes" to its right; the +63 and
        // -64 offsets are applied to unscaled widths to pull the shrunken buttons together.
        next.setPosition(btn.getX() - next.getWidth() + 63, nextY);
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

        final ExtButton replay = new ExtButton(Assets.atHome.findRegion("bg_button"));
        replay.setScale(0.72f);
        replay.setPosition(btn.getX() + btn.getWidth() - 64, btn.getY());
        replay.addText("Yes", btnFont, 7);
        content.addActor(replay);
        replay.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is removed before forceExit, so its close handler runs and it
                        // leaves the shown list first.
                        removeDialog();

                        game.forceExit();
                    }
                }));
            }
        }));
    }
}
