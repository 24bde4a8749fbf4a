/*
 * Shows a dialog where the player types a promotion code, checks it on OK and grants an item
 * reward for a recognised code. initLayout builds the box, OK and close buttons, a prompt label
 * and the text field, and the OK listener does all the checking. The listener reads
 * promoCodeField, which is assigned later in initLayout but is only read once the button is
 * pressed. Redeemed codes are kept in preferences under "PROMO_CODE" as one ';'-joined string,
 * read before the list lookup and extended after a reward. Messages go through alert, which stacks
 * a MessageBoxDlg on the stage.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

public class InputPromoCodeDlg extends BaseDlg {

    /**
     * The same font is used by the prompt label and by the text field style.
     */
    private BitmapFont font;
    TextField promoCodeField;
    /**
     * Holds the last tooltip so that a repeated empty submit removes it before adding a new one,
     * instead of stacking them.
     */
    ToolTipDlg toolTip;
    /**
     * Auto-close delay in seconds, checked by act; the timer only runs while this is positive.
     */
    private int deplaySecond = 0;
    /**
     * Seconds accumulated by act while the dialog is Active.
     */
    float elapsedTime = 0;
    String promoCode = "";

    @Override
    protected void initLayout() {
        super.initLayout();

        Image box = new Image(Assets.atDialog.findRegion("box_pause2"));
        box.setOrigin(box.getWidth() / 2, box.getHeight() / 2);
        // With the fixed 640-wide layout, the 444-wide box gets x = (640 - 444) / 2 = 98.
        box.setSize(444, 232);
        box.setPosition((640 - box.getWidth()) / 2, 500);
        content.addActor(box);

        // For the box at x 98 and width 444, this is 98 + 222 = 320, the layout centre.
        float centerX = box.getX() + (box.getWidth() / 2);

        ExtButton btnOk = new ExtButton(Assets.atHome.findRegion("bg_button"));
        btnOk.setOrigin(Align.center);
        btnOk.addText("OK", FontManager.getInstance().getFont("button2"));
        btnOk.setScale(0.7f);
        // The button's vertical centre sits on the box's bottom edge, so it straddles the frame.
        btnOk.setPosition(centerX - btnOk.getWidth() / 2, box.getY() - btnOk.getHeight() / 2);
        content.addActor(btnOk);
        btnOk.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Tests the raw text before trimming, so a field holding only spaces passes here,
                // trims to "" below, matches no code and gets the invalid-code message.
                if (promoCodeField.getText().equals("")) {
                    if (toolTip != null)
                        toolTip.remove();
                    float centerX = promoCodeField.getX() + promoCodeField.getWidth() / 2;
                    // Anchors the tooltip at the field's horizontal centre, one unit below its top
                    // edge.
                    float topY = promoCodeField.getY() + promoCodeField.getHeight() - 1;
                    toolTip = new ToolTipDlg(null, 6, "Please input your promotion code.", centerX, topY, 4, promoCodeField);
                    content.addActor(toolTip);
                    return;
                }

                // The trimmed text is used both for the lookups and for what gets stored.
                String code = promoCodeField.getText().trim();
                String[] promo = {"coin50", "hammer10", "bomb5", "thunderh5", "thunderv5"};
                // already redeemed codes are stored in prefs separated by ';'
                String prefCode = GalraVoGame.prefs.getString("PROMO_CODE", "");
                String[] used;
                if (!prefCode.equals("")) {
                    // A stored "coin50;bomb5" splits into two entries; each is matched exactly and
                    // case-sensitively against the typed code.
                    used = prefCode.split(";");
                    for (int z = 0; z < used.length; z++) {
                        if (used[z].equals(code)) {
                            // Passing a delay of 1 makes the message box close itself about one
                            // second after it becomes active; box width 0 selects its default
                            // size.
                            alert("", "Your code is used.", null, 1, 0, 0, false);
                            return;
                        }
                    }
                }
                // This first pass only decides acceptance; the reward is chosen by the second pass
                // below.
                boolean acceptedPromoCode = false;
                for (int i = 0; i < promo.length; i++) {
                    if (promo[i].equals(code)) {
                        acceptedPromoCode = true;
                        break;
                    }
                }

                if (acceptedPromoCode == false) {
                    // No handler is passed, so dismissing this message leaves the promo dialog
                    // open for another try.
                    alert("OK", LanguagesManager.getInstance().getString("invalid_code"), null, 0, 550, 340, false);
                } else {
                    // The reward is picked by the code's index in promo, so reordering the array
                    // changes which code grants what.
                    for (int i = 0; i < promo.length; i++) {
                        if (promo[i].equals(code)) {
                            String strReward = "";
                            if (i == 0) {
                                GalraVoGame.prefs.setIncreaseCoin(0, 50);
                                strReward = "50 Coins";
                            } else if (i == 1) {
                                GalraVoGame.prefs.setIncreaseHammer(0, 10);
                                strReward = "10 Hammers";
                            } else if (i == 2) {
                                GalraVoGame.prefs.setIncreaseBoom(0, 5);
                                strReward = "5 Bombs";
                            } else if (i == 3) {
                                GalraVoGame.prefs.setIncreaseThunderH(0, 5);
                                strReward = "5 Rockets";
                            } else if (i == 4) {
                                GalraVoGame.prefs.setIncreaseThunderV(0, 5);
                                strReward = "5 Rockets";
                            }
                            // A first redemption stores the code alone; otherwise it is appended,
                            // e.g. "coin50" plus "bomb5" becomes "coin50;bomb5".
                            if (!prefCode.equals(""))
                                code = prefCode + ";" + code;
                            GalraVoGame.prefs.putString("PROMO_CODE", code);
                            // The record is written out before the confirmation appears, so the
                            // code counts as used even if that message is never dismissed.
                            GalraVoGame.prefs.flush();
                            // MessageBoxDlg calls this handler only from its OK button, so this
                            // dialog slides out and is removed only when the player presses OK
                            // there.
                            alert("OK", "Thank you! You got " + strReward + " to play. Let enjoy!", new IActivityRequestHandler.ICompleted() {
                                @Override
                                public void onCompleted() {
                                    slideOut(Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog();
                                        }
                                    }));
                                }
                            }, 0, 0, 0, false);
                            break;
                        }
                    }
                }
            }
        }));

        ExtButton btnClose = new ExtButton(Assets.atDialog.findRegion("btn_close"));
        // Places the close button near the box's top-right corner, 20 in from the right edge and
        // 50 below the top.
        btnClose.setPosition(box.getX() + box.getWidth() - 20, box.getY() + box.getHeight() - 50);
        content.addActor(btnClose);
        btnClose.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The keyboard is hidden only after the slide-out finishes, just before
                        // removal.
                        Gdx.input.setOnscreenKeyboardVisible(false);
                        removeDialog();
                    }
                }));
            }
        }));

        font = FontManager.getInstance().getFont("fntMission");

        ExtLabel txtDesc = new ExtLabel("Input your promo code:", font);
        txtDesc.setSize(box.getWidth() * 0.75f, 50);
        txtDesc.setWrap(true);
        txtDesc.setAlignment(Align.center);
        // The label sits 150 above the box bottom and the field 90 above, so the prompt appears
        // above the input.
        txtDesc.setPosition((640 - txtDesc.getWidth()) / 2, box.getY() + 150);
        txtDesc.autoFontScale();
        content.addActor(txtDesc);

        // The style uses the mission font in white with no cursor, selection or background
        // drawable.
        promoCodeField = new TextField("", new TextField.TextFieldStyle(font, Color.WHITE, null, null, null));
        // 75% of the 444-wide box gives a 333-wide field, centred like the label.
        promoCodeField.setSize(box.getWidth() * 0.75f, 50);
        promoCodeField.setPosition((640 - promoCodeField.getWidth()) / 2, box.getY() + 90);
        content.addActor(promoCodeField);
    }

    /**
     * The message box is added to the stage rather than to content, so it is a separate actor on
     * top of this dialog.
     */
    private void alert(String btn, String text, IActivityRequestHandler.ICompleted handler, int deplay, int boxWidth, int boxHeight, boolean showBanner) {
        MessageBoxDlg dlg = new MessageBoxDlg(btn, text, handler, deplay, boxWidth, boxHeight, showBanner);
        getStage().addActor(dlg);
    }

    @Override
    protected void onCancel() {
        // Cancelling hides the keyboard and removes the dialog at once, with no slide animation.
        Gdx.input.setOnscreenKeyboardVisible(false);
        removeDialog();
    }

    public void act(float delta) {
        super.act(delta);
        // The auto-close timer only advances once the dialog is Active.
        if (state == State.Active) {
            if (deplaySecond > 0) {
                elapsedTime = elapsedTime + delta;
                if (elapsedTime >= deplaySecond) {
                    // Switching to Out stops this branch from firing on later frames; the dialog
                    // is removed directly without sliding out.
                    state = State.Out;
                    removeDialog();
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
            }
        }
    }
}
