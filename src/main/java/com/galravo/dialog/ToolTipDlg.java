/*
 * Shows a tooltip bubble with an arrow that points at an anchor point given in content
 * coordinates. tooltipType, from 1 to 6, chooses how the arrow image is flipped and on which side
 * of the anchor the arrow and bubble go. The dim background is hidden, and content is moved to (0,
 * 0) so the anchor values can be used directly. elapsed counts seconds in act. Once it reaches
 * delay, the tooltip calls onBack, and a touch after that point removes it. Either way, a
 * GameStage owner is told to continueGame.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.managers.FontManager;
import com.galravo.stages.AbstractStage;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class ToolTipDlg extends BaseDlg{
    private ExtLabel lbScore;
    
    String text;
    Vector2 anchor;
    private int tooltipType;
    AbstractStage stage;
    Actor target;
    
    public ToolTipDlg(AbstractStage stage, int tooltipType, String text, float x, float y, int delay, Actor target) {
        this.stage = stage;
        this.text = text;
        this.tooltipType = tooltipType;
        anchor = new Vector2(x,y);
        // This overwrites the field's default of 2, because field initializers run before the
        // constructor body. The value is compared with elapsed, which is measured in seconds.
        this.delay = delay;
        this.target = target;
        background.setVisible(false);
    }    

    @Override
    protected void initLayout() {
        super.initLayout();
        
        TextureRegion arrowDown = new TextureRegion(Assets.atPlay.findRegion("box_help_arrow"));
        
        // Types 4 and 5 flip the arrow vertically, type 2 flips it horizontally, and type 3 flips
        // it both ways; types 1 and 6 keep the original region.
        if (tooltipType == 4) arrowDown.flip(false, true);
        else if (tooltipType == 2) arrowDown.flip(true, false);
        else if (tooltipType == 3) arrowDown.flip(true, true);
        else if (tooltipType == 5) arrowDown.flip(false, true);
        
        SimpleImage arrow = new SimpleImage(arrowDown);
        
        // Types 1 and 4 put the arrow's right edge on the anchor, and types 2 and 3 put its left
        // edge there. Types 5 and 6 center it on the anchor. Types 3 and 4 hang the arrow below
        // the anchor's y; the others rest on it. Any other type leaves the arrow at its default
        // position.
        if (tooltipType == 1) arrow.setPosition(anchor.x - arrow.getWidth(), anchor.y);
        else if (tooltipType == 4) arrow.setPosition(anchor.x - arrow.getWidth(), anchor.y - arrow.getHeight());
        else if (tooltipType == 2) arrow.setPosition(anchor.x, anchor.y);
        else if (tooltipType == 3) arrow.setPosition(anchor.x, anchor.y - arrow.getHeight());
        else if (tooltipType == 5) arrow.setPosition(anchor.x - arrow.getWidth()/2, anchor.y);
        else if (tooltipType == 6) arrow.setPosition(anchor.x - arrow.getWidth()/2, anchor.y);
        
        content.addActor(arrow);
        
        ExtLabel lbInfo = new ExtLabel(text, FontManager.getInstance().getFont("fb_username"));
        lbInfo.setText(this.text);        
        
        SimpleImage bgLbInfo = new SimpleImage(Assets.atPlay.findRegion("box_help"));
        
        // A label that fits on one line shrinks the bubble to the text width plus 30, for example
        // 200 + 30 = 230 inside a 300-wide box. Otherwise the bubble keeps its width and doubles
        // its height to make room for wrapped lines.
        if (lbInfo.getPrefWidth() < bgLbInfo.getWidth()) bgLbInfo.setWidth(lbInfo.getPrefWidth() + 30);
        else bgLbInfo.setHeight(bgLbInfo.getHeight() * 2);
        
        // Wrapping is turned on only after getPrefWidth was read, so the comparison above used the
        // unwrapped single-line width.
        lbInfo.setWrap(true);
        
        if (tooltipType == 1) bgLbInfo.setPosition(anchor.x - bgLbInfo.getWidth(), arrow.getY() + arrow.getHeight());
        else if (tooltipType == 4) bgLbInfo.setPosition(anchor.x - bgLbInfo.getWidth(), arrow.getY() - bgLbInfo.getHeight());
        else if (tooltipType == 2) bgLbInfo.setPosition(anchor.x, arrow.getY() + arrow.getHeight());
        else if (tooltipType == 3) bgLbInfo.setPosition(anchor.x, arrow.getY() - bgLbInfo.getHeight());
        else if (tooltipType == 5) {
            bgLbInfo.setPosition(anchor.x - bgLbInfo.getWidth()/2, arrow.getY() - bgLbInfo.getHeight());
            // Only type 5, whose bubble is centered on the anchor, is kept from running past the
            // left edge at x 0.
            if (bgLbInfo.getX() < 0) bgLbInfo.setX(0);
        } else if (tooltipType == 6) {
            bgLbInfo.setPosition(anchor.x - bgLbInfo.getWidth()/2,  arrow.getY() + arrow.getHeight());            
        }
        content.addActor(bgLbInfo);
        
        lbInfo.setWidth(bgLbInfo.getWidth());
        lbInfo.setHeight(bgLbInfo.getHeight() - 20);
        lbInfo.setAlignment(Align.center);
        // The label is as wide as the bubble, so the x offset is zero; its height is the bubble's
        // minus 20, which leaves a 10-unit margin above and below.
        lbInfo.setPosition(bgLbInfo.getX()+(bgLbInfo.getWidth()-lbInfo.getWidth())/2, bgLbInfo.getY()+(bgLbInfo.getHeight()-lbInfo.getHeight())/2);
        
        lbInfo.autoPostition(bgLbInfo, bgLbInfo.getY() + 15);
        lbInfo.setWrap(true);
        lbInfo.setFontScale(0.8f);
        content.addActor(lbInfo);
        
        this.addListener(new InputListener() {                

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                    int pointer, int button) {                           
                // Touches that arrive before delay seconds have passed are claimed but do not
                // dismiss the tooltip.
                if (elapsed < delay) return true;
                removeDialog();
                if(stage instanceof GameStage) ((GameStage)stage).continueGame();              
                return true;
            }


        } );
        
        // toFront raises the target above its siblings, so the pointed-at actor draws over other
        // actors that share its parent.
        if (target != null)
            target.toFront();
        
        // Content stays at the origin, so the anchor coordinates passed to the constructor are
        // used without any offset.
        content.setPosition(0, 0);
    }
    
    float elapsed = 0;
    int delay = 2;
    
    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        
        if (elapsed >= delay) {            
            // Float.MIN_VALUE is the smallest positive float, not a negative one. This restarts
            // the count at almost zero, so the check can pass again only after another full delay.
            elapsed = Float.MIN_VALUE;
            onBack();
            if(stage instanceof GameStage) ((GameStage)stage).continueGame();
           
            
        }
    }
    
    @Override
    protected void onCancel() {
        // A cancel only resumes the game; it does not remove the dialog here.
        if(stage != null && stage instanceof GameStage) ((GameStage)stage).continueGame();
    }
    
    @Override
    protected void slideIn() {           
        // Unlike the sliding dialogs, the tooltip fades in, and markActive runs once the fade has
        // finished.
        Utils.addDialogFadeIn(content, Actions.run(new Runnable() {    
            
            @Override
            public void run() {
                markActive();
            }
        }));           
        
    }
  
    @Override
    protected void slideOut(RunnableAction done) {
        Utils.addDialogFadeOut(content, done);
    }
}
