/*
 * Shows a prompt asking the player to rate the game, with a yes button and a no button. The
 * constructor records a view of the dialog and stores the current time under "date_firstlaunch" in
 * the preferences. initLayout builds the panel, a title banner, a wrapped message and the two
 * buttons. Each button slides the dialog out and, only after that animation ends, removes it and
 * records which choice was made; yes also calls gotoApp.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class RateDlg extends BaseDlg {

    private BitmapFont font;

    public RateDlg() {
        ScreenManager.getInstance().getGame().trackDialogView("RateDlg");
        // The time is written each time this dialog is built, so "date_firstlaunch" ends up
        // holding the time of the latest prompt. The flush that follows writes it to storage at
        // once.
        GalraVoGame.prefs.putLong("date_firstlaunch", System.currentTimeMillis() );
        GalraVoGame.prefs.flush();  
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        SimpleImage boxChooseLevel  = new SimpleImage(Assets.atDialog.findRegion("box_pause"));
        boxChooseLevel.setSize(455, 330);
        // Centering uses a fixed 640-unit width rather than the stage width: (640 - 455) / 2 =
        // 92.5, so the box spans x 92.5 to 547.5 and y 460 to 790.
        boxChooseLevel .setPosition((640-boxChooseLevel .getWidth())/2, 460);
        content.addActor(boxChooseLevel );
        
        SimpleImage bgTitle = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        // The banner's vertical center sits on the box's top edge, so half of it overhangs the
        // box.
        bgTitle.setPosition((640-bgTitle.getWidth())/2, boxChooseLevel .getY()+boxChooseLevel .getHeight()-bgTitle.getHeight()/2);
        content.addActor(bgTitle);
        font = FontManager.getInstance().getFont("fntMission");
        ExtLabel lbTitle = new ExtLabel(LanguagesManager.getInstance().getString("dlg_title_rate_game"), FontManager.getInstance().getFont("dialog_title"));
        lbTitle.setWidth(boxChooseLevel .getWidth());
        // The label spans the box width and is centered on the banner's middle, then raised by 8
        // units.
        lbTitle.setPosition(boxChooseLevel .getX(), bgTitle.getY()+(bgTitle.getHeight()-lbTitle.getHeight())/2+8);
        lbTitle.setAlignment(Align.center);
        lbTitle.setFontScale(.9f);
        content.addActor(lbTitle);

        // A fixed game name fills the localized "rate_us" template through String.format; if the
        // template has no placeholder, the argument is simply ignored.
        ExtLabel lbInfo = new ExtLabel(String.format(LanguagesManager.getInstance().getString("rate_us"), "Jelly Pop 2"), font);
        lbInfo.setFontScale(0.85f);
        // The box is inset by 10 units on each side, so the wrapped text stays inside its border.
        lbInfo.setSize(boxChooseLevel .getWidth()-20, boxChooseLevel .getHeight()-20);
        lbInfo.setWrap(true);
        lbInfo.setAlignment(Align.center);
        lbInfo.setPosition(boxChooseLevel .getX()+10, boxChooseLevel .getY()+10);
        content.addActor(lbInfo);

        // posX is the box's horizontal center, and the two buttons sit 60 units to either side of
        // it. Their Y is the box bottom minus half a button height, so they straddle the lower
        // edge.
        float posX = boxChooseLevel .getX() + boxChooseLevel .getWidth()/2;
        ExtButton btnYes = new ExtButton( Assets.atDialog.findRegion("btn_yes"));
        btnYes.setPosition(posX - btnYes.getWidth() - 60, boxChooseLevel .getY() - btnYes.getHeight()/2);
        content.addActor(btnYes);
        btnYes.addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                // Removal, tracking and gotoApp run in slideOut's completion action, so the
                // slide-out finishes before the dialog disappears and the app is opened.
                slideOut(Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog();
                        ScreenManager.getInstance().getGame().trackButtonClick("RateDlg", "RateGame");
                        ScreenManager.getInstance().getGame().gotoApp();
                    }}));
            }
        }));
        
        ExtButton btnNo = new ExtButton( Assets.atDialog.findRegion("btn_no"));
        btnNo.setPosition(posX + 60, btnYes.getY());
        content.addActor(btnNo);
        btnNo.addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                // Declining follows the same slide-out-then-remove order but records "NoteRate"
                // and opens nothing.
                slideOut(Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog();
                        ScreenManager.getInstance().getGame().trackButtonClick("RateDlg", "NoteRate");
                    }}));
            }
        }));
    }
}
