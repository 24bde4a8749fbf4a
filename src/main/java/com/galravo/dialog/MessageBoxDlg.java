/*
 * Shows a generic message box with wrapped text, an optional OK button, a close button and an
 * optional auto-close timer. The two constructors differ only in whether a custom box size is
 * given. OK slides the box out, removes it and then calls the handler, showing the banner ad only
 * when a handler exists. The close button and the timer only remove the box, and onCancel removes
 * it at once, showing the banner ad when showBanner is set.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class MessageBoxDlg extends BaseDlg {

    private String text;
    private String strButton;
    /**
     * Called only from the OK button's path, never on close, cancel or timeout.
     */
    private IActivityRequestHandler.ICompleted _handler;
    private BitmapFont font;
    /**
     * Auto-close delay in seconds; 0 means the box stays until closed.
     */
    private int deplaySecond = 0;
    float elapsedTime = 0;

    /**
     * A boxWidth of 0 selects the default 444x232 size; boxHeight is only read when boxWidth is
     * non-zero.
     */
    int boxWidth = 0;
    int boxHeight = 0;
    Boolean showBanner = true;

    public MessageBoxDlg(String strButton, String text, IActivityRequestHandler.ICompleted handler, int deplay, int boxWidth, int boxHeight, Boolean showBanner) {
        this._handler = handler;
        this.text = text;
        this.deplaySecond = deplay;
        this.strButton = strButton;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.showBanner = showBanner;
    }

    /**
     * Leaves boxWidth and boxHeight at 0, so the box gets the default size.
     */
    public MessageBoxDlg(String strButton, String text, IActivityRequestHandler.ICompleted handler, int deplay, Boolean showBanner) {
        this._handler = handler;
        this.text = text;
        this.deplaySecond = deplay;
        this.strButton = strButton;
        this.showBanner = showBanner;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        Image box = new Image(Assets.atDialog.findRegion("box_pause2"));
        box.setOrigin(box.getWidth() / 2, box.getHeight() / 2);
        // For example a 550x340 request is placed at x = (640 - 550) / 2 = 45.
        if (this.boxWidth == 0) {
            box.setSize(444, 232);
        } else {
            box.setSize(this.boxWidth, this.boxHeight);
        }
        box.setPosition((640 - box.getWidth()) / 2, 500);
        content.addActor(box);

        float centerX = box.getX() + (box.getWidth() / 2);
        // An empty button text leaves out the OK button, so the box can only be closed by the
        // close button, cancel or the timer.
        if (strButton != "") {
            ExtButton btnOk = new ExtButton(Assets.atHome.findRegion("bg_button"));
            btnOk.setOrigin(Align.center);
            btnOk.addText(strButton, FontManager.getInstance().getFont("button2"), 3.0f);
            btnOk.setScale(0.75f);
            btnOk.setPosition(centerX - btnOk.getWidth() / 2, box.getY() - btnOk.getHeight() / 2);
            content.addActor(btnOk);
            btnOk.addCaptureListener(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The box is removed before the handler runs, so the handler sees this box
                    // already gone.
                    MessageBoxDlg.this.slideOut(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxDlg.this.removeDialog();
                            if (_handler != null) {
                                _handler.onCompleted();
                                // The banner ad is shown only when a handler is present.
                                ScreenManager.getInstance().getGame().showBannerAd();
                            }
                        }
                    }));
                }
            }));
        }
        // Closing never runs the handler, so any follow-up attached to OK is skipped.
        ExtButton btnClose = new ExtButton(Assets.atDialog.findRegion("btn_close"));
        btnClose.setPosition(box.getX() + box.getWidth() - 20, box.getY() + box.getHeight() - 50);
        content.addActor(btnClose);
        btnClose.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                MessageBoxDlg.this.slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        MessageBoxDlg.this.removeDialog();
                    }
                }));
            }
        }));

        font = FontManager.getInstance().getFont("fntMission");

        ExtLabel txtDesc = new ExtLabel(text, font);
        // The text area is 75% of the box width and 50 less than its height, e.g. 333x182 for the
        // default box.
        txtDesc.setSize(box.getWidth() * 0.75f, box.getHeight() - 50);
        txtDesc.setWrap(true);
        txtDesc.setAlignment(Align.center);
        txtDesc.setPosition((640 - txtDesc.getWidth()) / 2, box.getY() + 40);
        txtDesc.autoFontScale();
        // After autoFontScale the scale is capped at 0.7, so short text never grows beyond that.
        if (txtDesc.getFontScaleX() > 0.7f)
            txtDesc.setFontScale(0.7f);
        content.addActor(txtDesc);
    }

    protected void onCancel() {
        // Cancelling never runs the handler.
        if (showBanner) {
            ScreenManager.getInstance().getGame().showBannerAd();
        }
        removeDialog();
    }

    public void act(float delta) {
        super.act(delta);
        if (state == State.Active) {
            if (deplaySecond > 0) {
                elapsedTime = elapsedTime + delta;
                // With deplay 1 this fires after about one second of Active frames; setting Out
                // makes it fire once.
                if (elapsedTime >= deplaySecond) {
                    state = State.Out;
                    slideOut(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxDlg.this.removeDialog();
                        }
                    }));

                }
            }
        }
    }
}
