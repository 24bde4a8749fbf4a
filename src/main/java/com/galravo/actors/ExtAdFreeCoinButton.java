/*
 * Builds a button from an atlas background, a particle effect and a wrapped text label shrunk to
 * fit, and the whole group rocks back and forth forever. A click through addCaptureListener plays
 * a sound, squashes and restores the scale, runs the caller's runnable, then clears isClicked.
 * Clicks that arrive before that final step are ignored, so the runnable cannot be queued twice by
 * fast taps. setSoundType and setClickingAnimation change the sound and the squash used by later
 * clicks.
 */
package com.galravo.actors;

import com.galravo.managers.FontManager;
import com.galravo.managers.SoundManager;
import com.galravo.managers.SoundManager.SoundType;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class ExtAdFreeCoinButton extends Group{
	public enum ExtTypeButton {
		MoreGames,
		FreeCoin,
		Ad,
		NewGames,
		TopGames,
		JellyVersion1,
		FruitCartoon
 	}
	private SoundType _soundType = SoundType.Select;
	private SequenceAction clickingAnimation = null;
	private ExtLabel label = null;
	private boolean isClicked = false;
	
	public ExtAdFreeCoinButton(String path, String text){
		ExtImage btnBack =  new ExtImage(Assets.atDialog.findRegion(path));
		btnBack.setOrigin(btnBack.getWidth()/2f, btnBack.getHeight()/2f);
		addActor(btnBack);
		
		setSize(btnBack.getWidth(), btnBack.getHeight());
		setOrigin(getWidth()/2f,getHeight()/2f);
		
		ParticleEffectActor flash = new ParticleEffectActor("effects/starpearl.xml", Assets.atPlay);
		flash.setPosition((getWidth()-flash.getWidth())/2f, (getHeight()-flash.getHeight())/2f);
		addActor(flash);
		
		BitmapFont font =FontManager.getInstance().getFont("button2");
		ExtLabel label = new ExtLabel(text,font);
		label.setAlignment(Align.center);
		label.setSize(btnBack.getWidth()-15,btnBack.getHeight()-15);
		// The label is 15 units smaller than the background in each direction, centered, and
		// lifted 3 units.
		label.setPosition((getWidth()-label.getWidth())/2, (getHeight()-label.getHeight())/2+3);
		label.setWrap(true);
		label.autoFontScale();
		addActor(label);
		
		// A count of -1 repeats forever: 0 to 10 to 0 to −10 to 0 degrees, a 2-second cycle around
		// the centered origin set above.
		addAction(Actions.repeat(-1,Actions.sequence(
				 		Actions.rotateTo(10,0.5f),
				 		Actions.rotateTo(0, 0.5f),
				 		Actions.rotateTo(-10,0.5f),
				 		Actions.rotateTo(0, 0.5f))));
	}
	
	/**
	 * Each click wraps the caller's runnable in a new RunnableAction, so the passed action object
	 * itself is never attached to this group.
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
	

	/**
	 * -1 marks "not yet captured". The first click records the base scale, and every click resets
	 * to it, so a squash cut short cannot leave the size drifting.
	 */
	private float _currentScaleX=-1, _currentScaleY=-1;
	protected void runClickAnimation(RunnableAction action1) {
		SoundManager.getInstance().playEffect(_soundType);
		if(_currentScaleX==-1){
			_currentScaleX=getScaleX();
			_currentScaleY=getScaleY();
		}
		setScale(_currentScaleX, _currentScaleY);
		// The default squash goes from base 1 to 1.2×0.9 and back to exactly 1. A custom
		// clickingAnimation is the same SequenceAction instance, reused on every click.
		SequenceAction temp= clickingAnimation==null ? 
			    Actions.sequence(Actions.scaleBy(0.2f, -0.1f, 0.15f,Interpolation.bounceOut), Actions.delay(0.05f), Actions.scaleBy(-0.2f, 0.1f, 0.15f,Interpolation.bounceOut)) : 
			    clickingAnimation;
		addAction(Actions.sequence(temp, action1, Actions.run(new Runnable() {
			
			@Override
			public void run() {
				isClicked =false;				
			}
		})));
	}
	
	public void setClickingAnimation(SequenceAction clickingAnimation){
		this.clickingAnimation = clickingAnimation;
	}
}
