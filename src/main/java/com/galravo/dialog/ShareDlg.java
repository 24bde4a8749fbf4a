/*
 * Congratulates the player on a high score and offers to share it. The constructor keeps the mode,
 * score and level, and the "tell it" button passes them unchanged to shareHighScoreOnFacebook
 * after the dialog is removed. The layout centers a background on the stage and stacks a box, a
 * star backdrop, three fanned stars, a wrapped message and the share button over it. slideIn and
 * slideOut are overridden so the dialog enters from the top and leaves downward. Both buttons
 * remove the dialog and record their click only after the exit animation completes.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class ShareDlg extends BaseDlg{
    private BitmapFont font;
    private int level;
    private int score;
    private int mode;

    /**
     * The parameters arrive in the order mode, score, level, which is the order the share call
     * later uses.
     */
    public ShareDlg(int mode, int score, int level) {
        this.score = score;
        this.level = level;
        this.mode = mode;
    }    

    @Override
    protected void initLayout() {
        super.initLayout();        
        SimpleImage cgrBg  = new SimpleImage( Assets.atDialog.findRegion("congra_bg"));
        // The background is centered by assuming it is 640 units wide. centerX is then taken from
        // its actual width, so the other pieces follow the real region size.
        cgrBg.setPosition( (getStage().getWidth()-640)/2, 496);
        content.addActor(cgrBg);
        
        float centerX = cgrBg.getX()+cgrBg.getWidth()/2;
        
        SimpleImage boxCongra  = new SimpleImage(Assets.atDialog.findRegion("box_pause"));
        boxCongra.setSize(435, 450 );
        // The box is 435 by 450 units and centered on centerX; starting at y 285, its top reaches
        // y 735.
        boxCongra.setPosition( centerX-boxCongra.getWidth()/2, 285);
        content.addActor(boxCongra);
                
        SimpleImage bgStar  = new SimpleImage(Assets.atDialog.findRegion("dialog_star_bg"));
        bgStar.setPosition( centerX-bgStar.getWidth()/2, 550);
        content.addActor(bgStar);
        
        ExtImage star = new ExtImage( Assets.atDialog.findRegion("win_star_active"));
        // Setting the origin to the star's center makes the 10-degree tilt pivot on the star's own
        // middle rather than on a corner.
        star.setOrigin(star.getWidth()/2, star.getHeight()/2);
        star.rotateBy(10);
        star.setScale(0.8f);
        // The three stars are offset 110, 244 and 373 units from the backdrop's left edge. The
        // outer two are tilted +10 and -10 degrees, and the upright middle star is raised to y
        // 679, forming an arc.
        star.setPosition(bgStar.getX()+110, 664);
        content .addActor(star);
        
        ExtImage star2 = new ExtImage( Assets.atDialog.findRegion("win_star_active"));
        star2.setScale(0.8f);
        star2.setPosition(bgStar.getX()+244, 679);
        content .addActor(star2);
        
        ExtImage star3 = new ExtImage( Assets.atDialog.findRegion("win_star_active"));
        star3.setOrigin(star3.getWidth()/2, star3.getHeight()/2);
        star3.rotateBy(-10);
        star3.setScale(0.8f);
        star3.setPosition(bgStar.getX()+373, 670);
        content .addActor(star3);
        
        font = FontManager.getInstance().getFont("fntMission");
        
        ExtLabel lbCongraText = new ExtLabel( LanguagesManager.getInstance().getString("share_high_score"), font);
        lbCongraText.setWidth(400);
        lbCongraText.setWrap(true);
        lbCongraText.setAlignment(Align.center);
        // The label is a fixed 400 units wide and centered on centerX, so longer localized text
        // wraps onto extra lines.
        lbCongraText.setPosition(centerX - lbCongraText.getWidth()/2, 500);
        lbCongraText.setFontScale(0.9f);
        content.addActor(lbCongraText);
        
        ExtButton btnTellit = new ExtButton(Assets.atHome.findRegion("bg_button"));
        btnTellit.addText( LanguagesManager.getInstance().getString("btn_tell_it"), FontManager.getInstance().getFont("button"));
        // This button is centered on the stage width, not on centerX; the two match only when the
        // background is 640 units wide.
        btnTellit.setPosition((getStage().getWidth()-btnTellit.getWidth())/2,  329);
        content.addActor(btnTellit);
        btnTellit.addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog();
                        // The share call runs after removeDialog, with the stored mode, score and
                        // level and a null final argument.
                        ScreenManager.getInstance().getGame().shareHighScoreOnFacebook(mode, score, level, null);
                        ScreenManager.getInstance().getGame().trackButtonClick("ShareDlg", "TellIt_Yes");
                    }
                }));
            }
        }));
                
        ExtButton btnClose = new ExtButton(Assets.atDialog.findRegion("btn_close"));
        // Unlike the other pieces, the close button uses absolute coordinates, 535 and 629, rather
        // than positions relative to the box.
        btnClose.setPosition(535, 629);
        content.addActor(btnClose);
        btnClose.addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog();
                        ScreenManager.getInstance().getGame().trackButtonClick("ShareDlg", "TellIt_Close");
                    }
                }));
            }
        }));
        
           
    }
    
    @Override
    protected void slideIn() {
        // markActive runs only in the completion action, once the move from the top to the center
        // has finished.
        Utils.addDialogMoveFromTopToCenterIn(content, Actions.run(new Runnable() {

            @Override
            public void run() {
                markActive();
            }
        }));
    }

    @Override
    protected void slideOut(RunnableAction done) {
        // The caller's done action is passed through, so removal and tracking run after the move
        // to the bottom ends.
        Utils.addDialogMoveToBottomOut(content, done);
    }
}
