/*
 * A Yes/No confirmation dialog built on BaseDlg. It keeps a message and an IConfirmHandler from
 * construction, and initLayout builds a box, two buttons and the wrapped message. Either button
 * slides the content out, removes the dialog, and then calls the handler's yes or no. The back
 * path reaches the handler's no through onCancel. Layout may also show a smart wall about one time
 * in six, and it adds an extra ad button when the game reports isShowAdDirect.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtAdFreeCoinButton;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class ConfirmDlg extends BaseDlg  {

    public ConfirmDlg(String msg, IActivityRequestHandler.IConfirmHandler handler) {
        super();

        _handler = handler;
        text = msg;
    }

    public ConfirmDlg(String msg, IActivityRequestHandler.IConfirmHandler handler, int currentLevel) {
        super();

        _handler = handler;
        text = msg;
        this.currentLevel = currentLevel;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        Image box = new Image(Assets.atDialog.findRegion("box_pause2"));
        box.setOrigin(box.getWidth()/2, box.getHeight()/2);

        float dW = 444;
        float dH = 232;
        // The 444-wide box is centred in 640, giving x = 98 and, below, centerW = 98 + 222 = 320.
        float x = (640 - dW)/ 2.0f;
        float y = 500;
        box.setSize(dW, dH);
        box.setPosition(x, y);
        content.addActor(box);

        float centerW = box.getX() + box.getWidth() / 2;

        ExtButton btn = new ExtButton(Assets.atDialog.findRegion("btn_yes"));
        // Yes ends 80 left of centre and No starts 80 right of it; both buttons straddle the box's
        // bottom edge, raised by 15.
        x = centerW - btn.getWidth() - 80;
        y = box.getY() - btn.getHeight()/2 + 15;
        btn.setPosition(x, y);
        content.addActor(btn);
        btn.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removal comes before the handler call, so this dialog is already off the
                        // stage and out of the shown list when yes runs.
                        removeDialog();
                        _handler.yes();
                    }
                }));
            }
        }));

        btn = new ExtButton(Assets.atDialog.findRegion("btn_no"));
        x = centerW + 80 ;
        btn.setPosition(x, y);
        content.addActor(btn);
        btn.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog();
                        _handler.no();
                    }
                }));
            }
        }));

        font = FontManager.getInstance().getFont("fntMission");
        final ExtLabel extLabel = new ExtLabel(text, font);
        // The label is 75 percent of the box width (333) and the box height less 50 (182), with
        // wrapping and centred text.
        extLabel.setSize(box.getWidth()*0.75f, box.getHeight() - 50);
        extLabel.setWrap(true);
        extLabel.setAlignment(Align.center);
        extLabel.setPosition((640 - extLabel.getWidth()) / 2.0f, box.getY() + 46);
        extLabel.autoFontScale();
        content.addActor(extLabel);

        // MathUtils.random(5) yields 0 to 5, so this branch runs about one time in six.
        if (MathUtils.random(5) == 1) {
            ScreenManager.getInstance().getGame().showSmartWall(0);
        }

        if (ScreenManager.getInstance().getGame().isShowAdDirect()) {
            // The Y value is in content coordinates, which places the ad button 85 units below the
            // stage's top edge; its x is 105 in from the right edge.
            float adY = getStage().getHeight() - content.getY() - 85;
            Utils.addExtraAdButton(content, "bg_button_ad", "Ad", getStage().getWidth() - 105, adY, ExtAdFreeCoinButton.ExtTypeButton.Ad, null);
        }
    }

    @Override
    protected void onCancel() {
        // With a null handler nothing runs here, including the banner call.
        if (_handler != null) {
            _handler.no();
            ScreenManager.getInstance().getGame().showBannerAd();
        }
    }

    private String text;
    private BitmapFont font;
    private int currentLevel = 1;
    private IActivityRequestHandler.IConfirmHandler _handler;
}
