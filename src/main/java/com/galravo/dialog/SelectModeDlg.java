/*
 * Lets the player pick one of three game modes, numbered 1 to 3, and then either starts that mode
 * or asks whether to continue it. Each mode button sets the static CurrentSetting.CURRENT_MODE,
 * saves it under "CurrentMode", and calls showAlerContinue. showAlerContinue reads that static to
 * choose both the saved-level key and the screen, so the static must be set first. The close
 * button slides the dialog out and shows a banner ad. While it builds, the layout may also trigger
 * showSmartWall and add an extra ad button.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtAdFreeCoinButton;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.stages.CurrentSetting;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class SelectModeDlg extends BaseDlg {

    private BitmapFont font;

    public SelectModeDlg() {
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The view is tracked in initLayout rather than in the constructor, so it is recorded each
        // time the layout is built.
        ScreenManager.getInstance().getGame().trackDialogView("SelectModeDlg");
        SimpleImage boxChooseLevel = new SimpleImage(Assets.atDialog.findRegion("box_pause"));

        // Only the width is forced, to 450; the height stays that of the atlas region. The box is
        // centered as (640 - 450) / 2 = 95.
        boxChooseLevel.setSize(450, boxChooseLevel.getHeight());

        boxChooseLevel.setPosition((640 - boxChooseLevel.getWidth()) / 2, 360);
        content.addActor(boxChooseLevel);
        
        SimpleImage bgTitle  = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        bgTitle.setPosition((640-bgTitle.getWidth())/2, boxChooseLevel.getY()+boxChooseLevel.getHeight()-bgTitle.getHeight()/2);
        content.addActor(bgTitle);
        font = FontManager.getInstance().getFont("dialog_title");
        ExtButton btnClose = new ExtButton( Assets.atDialog.findRegion("btn_close"));
        // The close button sits 53 units left of the box's right edge and 50 units below its top
        // edge.
        btnClose.setPosition(boxChooseLevel.getX() + boxChooseLevel.getWidth() - 53, boxChooseLevel.getY() + boxChooseLevel.getHeight() - 50);
        btnClose.addCaptureListener(Actions.run(new Runnable() {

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
        content.addActor(btnClose);
        
        ExtLabel lbTitle = new ExtLabel(LanguagesManager.getInstance().getString("classic"), font);
        lbTitle.setWidth(bgTitle.getWidth());
        lbTitle.setPosition(bgTitle.getX(), bgTitle.getY()+(bgTitle.getHeight()-lbTitle.getHeight())/2+8);
        lbTitle.setAlignment(Align.center);
        lbTitle.autoFontScale();
        content.addActor(lbTitle);

        BitmapFont fontBtn = FontManager.getInstance().getFont("button2");
        ExtButton btnEasy = new ExtButton(Assets.atHome.findRegion("bg_button"));
        btnEasy.addText(LanguagesManager.getInstance().getString("easy"), fontBtn, 5);
        // The first button is at a fixed y of 640. Each later button is lowered by newY, which is
        // the button height plus a 25-unit gap. With a 100-unit-high button, for example, the
        // other two land at y 515 and 390.
        btnEasy.setPosition((640 - btnEasy.getWidth()) / 2, 640);
        content.addActor(btnEasy);
        btnEasy.addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                CurrentSetting.CURRENT_MODE = 1;
                // The mode is flushed before showAlerContinue runs, so the choice is stored even
                // though the screen changes right after.
                GalraVoGame.prefs.putInteger("CurrentMode", CurrentSetting.CURRENT_MODE);
                GalraVoGame.prefs.flush();
                showAlerContinue();
                ScreenManager.getInstance().getGame().showBannerAd();
            }
        }));
        
        float newY = btnEasy.getHeight() + 25;
        ExtButton btnHard = new ExtButton(Assets.atHome.findRegion("bg_button"));
        // This button shows the "medium" string and selects mode 2; btnExpert below shows "hard"
        // and selects mode 3.
        btnHard.addText(LanguagesManager.getInstance().getString("medium"), fontBtn, 5);
        btnHard.setPosition(btnEasy.getX(), btnEasy.getY() - newY);
        content.addActor(btnHard);
        btnHard.addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                CurrentSetting.CURRENT_MODE = 2;
                GalraVoGame.prefs.putInteger("CurrentMode", CurrentSetting.CURRENT_MODE);
                GalraVoGame.prefs.flush();
                showAlerContinue();
                ScreenManager.getInstance().getGame().showBannerAd();
            }
        }));

        ExtButton btnExpert = new ExtButton(Assets.atHome.findRegion("bg_button"));
        btnExpert.addText(LanguagesManager.getInstance().getString("hard"), fontBtn, 5);
        btnExpert.setPosition(btnEasy.getX(), btnHard.getY() - newY);
        content.addActor(btnExpert);
        btnExpert.addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                CurrentSetting.CURRENT_MODE = 3;
                GalraVoGame.prefs.putInteger("CurrentMode", CurrentSetting.CURRENT_MODE);
                GalraVoGame.prefs.flush();
                showAlerContinue();
                ScreenManager.getInstance().getGame().showBannerAd();
            }
        }));

        // MathUtils.random(5) returns an integer from 0 to 5 inclusive, so showSmartWall runs with
        // a chance of 1 in 6.
        if (MathUtils.random(5) == 1) {
            ScreenManager.getInstance().getGame().showSmartWall(0);
        }
        if(ScreenManager.getInstance().getGame().isShowAdDirect()){
            // Subtracting content.getY() turns a point near the stage's top-right corner into
            // content coordinates. That places the button 105 units from the right and 85 units
            // below the top, in stage terms.
            Utils.addExtraAdButton(content, "bg_button_ad", "Ad",getStage().getWidth() - 105, getStage().getHeight()-content.getY()-85, ExtAdFreeCoinButton.ExtTypeButton.Ad, null);
        }
    }

    private void showAlerContinue() {
        // The key joins "CurrentLevel" and the mode number, for example "CurrentLevel2". The
        // default of 1 means a mode with no saved progress goes straight to its screen.
        if (GalraVoGame.prefs.getInteger("CurrentLevel" + CurrentSetting.CURRENT_MODE, 1) > 1) {
            // With progress above level 1, an AlertDlg for the matching TargetMode is added as a
            // child of this dialog, and this dialog is not removed in that branch.
            this.addActor(new AlertDlg(LevelInfo.TargetMode.fromInteger(CurrentSetting.CURRENT_MODE)));
        } else {
            if (CurrentSetting.CURRENT_MODE == 1) {
                ScreenManager.getInstance().show(ScreenManager.Screens.BEGINER_GAME);
            } else if (CurrentSetting.CURRENT_MODE == 2) {
                ScreenManager.getInstance().show(ScreenManager.Screens.NORMAL_GAME);
            } else if (CurrentSetting.CURRENT_MODE == 3) {
                ScreenManager.getInstance().show(ScreenManager.Screens.EXPERT_GAME);
            }

            // Removal happens after the screen switch in every non-alert case, including a mode
            // outside 1 to 3, where no screen is shown.
            removeDialog();
        }
    }
}
