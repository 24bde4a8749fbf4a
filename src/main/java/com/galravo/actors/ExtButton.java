/*
 * Builds a textured button group that plays a sound and a squash animation on click, then runs a
 * caller-supplied runnable. isClicked blocks further clicks until the whole sequence has finished.
 * A remembered base scale (_currentScaleX/Y) keeps the click squash and the autoZoom pulse from
 * stacking scale changes. Helper methods add centered text labels and a lazily created coin badge,
 * and setColor forwards the tint to the background image.
 */
package com.galravo.actors;

import com.galravo.managers.FontManager;
import com.galravo.managers.SoundManager;
import com.galravo.managers.SoundManager.SoundType;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class ExtButton extends Group {
	
	private SoundType _soundType = SoundType.Select;
	private SequenceAction clickingAnimation = null;
	/**
	 * Kept so a later autoZoom call can remove the previous pulse instead of running two at once.
	 */
	private Action zoomAction;
	private ExtImage background;
	private ExtLabel _lblNumber;
	public ExtButton(TextureRegion texture){
		background = new ExtImage(texture);
		addActor(background);
		setSize(background.getWidth(),background.getHeight());
		setOrigin(Align.center);
		setTouchable(Touchable.enabled);
	}
	
	public ExtButton(TextureRegion texture, float width, float height){
		background = new ExtImage(texture,width,height);
		addActor(background);
		setSize(background.getWidth(),background.getHeight());
		setOrigin(Align.center);
		setTouchable(Touchable.enabled);
	}
	
	public void autoZoom(){
		// Only the previous pulse is dropped; a pending click sequence still runs and clears isClicked.
		removeAction(zoomAction);
		if(_currentScaleX==-1){
			_currentScaleX=getScaleX();
			_currentScaleY=getScaleY();
		}
		setScale(_currentScaleX, _currentScaleY);
		// One pulse cycle grows by 0.15 in x and 0.1 in y over 1.2 s, waits 0.05 s, and shrinks
		// back, 2.45 s in all with no net change.
		zoomAction = Actions.forever(Actions.sequence(Actions.scaleBy(0.15f, 0.1f, 1.2f,Interpolation.sine),
				Actions.delay(0.05f), Actions.scaleBy(-0.15f, -0.1f, 1.2f,Interpolation.sine)));
		addAction(zoomAction);
	}
	
	/**
	 * Each click wraps the caller's runnable in a new RunnableAction, and isClicked drops clicks
	 * until the sequence started in runClickAnimation clears it.
	 */
	public void addCaptureListener(final RunnableAction action){
		addCaptureListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isClicked) return;
				isClicked =true;
				try {
					RunnableAction action1 = new RunnableAction(); 
					action1.setRunnable(action.getRunnable());
					runClickAnimation(action1);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				
			}
		});
	}
	public void setSoundType(SoundType type){
		_soundType = type;
	}
	private boolean isClicked = false;
	private float _currentScaleX=-1, _currentScaleY=-1;
	/**
	 * In the default path the caller's action is appended to the squash sequence and the base
	 * scale is restored first. In the custom path clickingAnimation and the action run in sequence
	 * without any scale reset. Either way, isClicked is cleared only after everything before it
	 * has run.
	 */
	protected void runClickAnimation(RunnableAction action) {
		try {
			SoundManager.getInstance().playEffect(_soundType);
			SequenceAction temp =null;
			if(clickingAnimation == null){
				if(_currentScaleX==-1){
					_currentScaleX=getScaleX();
					_currentScaleY=getScaleY();
				}
				setScale(_currentScaleX, _currentScaleY);
			    temp = Actions.sequence(Actions.scaleBy(0.2f, -0.1f, 0.15f,Interpolation.bounceOut), 
			    		Actions.delay(0.05f), Actions.scaleBy(-0.2f, 0.1f, 0.15f,Interpolation.bounceOut));
			    if(action!=null)
			    	temp.addAction(action);
			}
			else{
			    temp = Actions.sequence(clickingAnimation, action);
			}
			addAction(Actions.sequence(temp, Actions.run(new Runnable() {
				
				@Override
				public void run() {
					isClicked =false;				
				}
			})));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
			
	}
	public void setClickingAnimation(SequenceAction clickingAnimation){
		this.clickingAnimation = clickingAnimation;
	}
	public void addText(String text, BitmapFont font){
		addText(text, font, 0);
	}
	/**
	 * The label spans 85% of the button's width and its full height, centered horizontally. For a
	 * 200-wide button it is 170 wide at x 15. autoFontScale then shrinks the text to fit.
	 */
	public void addText(String text, BitmapFont font, float y){
		ExtLabel lbl = new ExtLabel(text,font);
		lbl.setSize(getWidth()*0.85f,getHeight());
		lbl.setPosition((getWidth()-lbl.getWidth())/2, y);
		lbl.setAlignment(Align.center);
		lbl.autoFontScale();
		addActor(lbl);
	}
	
	/**
	 * Same layout as the three-argument form, shifted horizontally by offsetX.
	 */
	public void addText(String text, BitmapFont font, float y,float offsetX){
		ExtLabel lbl = new ExtLabel(text,font);
		lbl.setSize(getWidth()*0.85f,getHeight());
		lbl.setPosition((getWidth()-lbl.getWidth())/2 + offsetX, y);
		lbl.setAlignment(Align.center);
		lbl.autoFontScale();
		addActor(lbl);
	}
	/**
	 * Uses the given font scale directly, so text that does not fit is not shrunk.
	 */
	public void addText(String text, BitmapFont font, float y,float offsetX,float scale){
		ExtLabel lbl = new ExtLabel(text,font);
		lbl.setSize(getWidth()*0.85f,getHeight());
		lbl.setPosition((getWidth()-lbl.getWidth())/2 + offsetX, y);
		lbl.setAlignment(Align.center);
		lbl.setFontScale(scale);
		addActor(lbl);
	}
	public void setBackground(TextureRegion texture){
		background.setBackground(texture);
	}
	
	/**
	 * The background gets the same color, so the RGB tint shows on the button image and not only
	 * the group's alpha; the text and badge keep their own colors.
	 */
	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		background.setColor(r, g, b, a);
	}
	/**
	 * The badge and label are created only on the first call, and later calls just update the
	 * text. Both are untouchable, so touches on them fall through to the button group itself.
	 */
	public void addExtraIconShop(String text){
		if(_lblNumber==null){
			ExtImage coinImage =new ExtImage(Assets.atDialog.findRegion("bg_number_coin"));
			coinImage.setSize(34f,33f);
			coinImage.setPosition(36, 0);
			coinImage.setPosition(getWidth()-22f, 0);
			addActor(coinImage);
			coinImage.setTouchable(Touchable.disabled);
			BitmapFont font =FontManager.getInstance().getFont("booster");
			_lblNumber = new ExtLabel(text+"", font);
			_lblNumber.setFontScale(0.9f);
			_lblNumber.setSize(coinImage.getWidth(),coinImage.getHeight());
			_lblNumber.setPosition(coinImage.getX(),coinImage.getY()+3);
			_lblNumber.setAlignment(Align.center);
			_lblNumber.setTouchable(Touchable.disabled);
			addActor(_lblNumber);
		}else{
			_lblNumber.setText(text);
		}
	}
	
	/**
	 * Works only after addExtraIconShop has created _lblNumber.
	 */
	public void setExtraIconText(String text){
		_lblNumber.setText(text);
	}
}
