/*
 * Draws a looping or fixed-length frame animation together with two fainter copies that trail
 * behind it in both time and position. act only advances the clock; draw derives each copy's frame
 * from that clock and draws the oldest first, so the live frame lands on top. The fixed-length
 * form removes itself once its frames run out, calling the onFinished hook just before.
 */
package com.galravo.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class GhostSprite extends Actor {

    Array<Sprite> frames;
    Animation animation;
    float frameDuration;
    float elapsedTime = 0;	 
    int counter = 0;
    Sprite currentFrame;
    private float _deltaX;
    private float _deltaY;
    
    private float _deltaAlpha = .4f;
    private int _deltaFrame = 2;
    
    private int _numberGhost = 2;
    
	public GhostSprite (Array<Sprite> prepResultPositiveRegion, float frameDuration, float deltaX, float deltaY) {
		frames = prepResultPositiveRegion;
		animation = new Animation(frameDuration, frames, Animation.PlayMode.LOOP);
		this.frameDuration = frameDuration;
		_deltaX = deltaX;
		_deltaY = deltaY;
		currentFrame = (Sprite) animation.getKeyFrame(0);
		super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
	}
	
    public GhostSprite(Array<Sprite> frames,  float frameDuration, int playTimes, float deltaX, float deltaY) {
        super();

        this.frames = frames;
        // The frames are appended playTimes - 1 more times, so 3 frames with playTimes 3 play 9
        // frames; frames itself stays the unrepeated set that resizing and rotation update.
        Array<Sprite> frameSprites = new Array<Sprite>(frames);
        for (int i = 1; i < playTimes; i++) {
            frameSprites.addAll(frames);
        }
        animation = new Animation(frameDuration, frameSprites, Animation.PlayMode.NORMAL);
        _deltaX = deltaX;
		_deltaY = deltaY;
		this.frameDuration = frameDuration;
		currentFrame = (Sprite) animation.getKeyFrame(0);
		super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
    }
     
    @Override
    public void act(float delta) {                
            super.act(delta);
            
    		elapsedTime += delta;

            // Only NORMAL mode ends here; the looping form stays until something else removes it,
            // and ghosts still lagging behind are cut off along with the actor.
            if (animation.getPlayMode() == Animation.PlayMode.NORMAL && animation.isAnimationFinished(elapsedTime)) {
                    onFinished();
                   remove();
            }
    }
     
    @Override
    public void draw(Batch batch, float parentAlpha) {
            // draw trailing ghosts first, each one older, further offset and fainter
            for(int i = _numberGhost; i >= 0; i--) {
            	 // Ghost i lags by i * 2 frames: with 0.1 s frames, ghost 2 starts 0.4 s late and
            	 // is skipped until then.
            	 float stateTime = elapsedTime - frameDuration*i*_deltaFrame;
            	 if (stateTime >= 0) {
            		 currentFrame = (Sprite) animation.getKeyFrame(stateTime);
            		 currentFrame.setPosition(getX()+_deltaX*i, getY()+_deltaY*i);
            		 // Each older copy is 2.3 times fainter: at full actor alpha, ghost 1 gets
            		 // about 0.43 and ghost 2 about 0.19.
            		 float alpha = getColor().a/(float) Math.pow(2.3f, i);
            		 if (alpha < 0) alpha = 0;
            		 currentFrame.setAlpha(alpha);
            		 currentFrame.draw(batch);
            	 }
            }
    }
 
    @Override
    protected void sizeChanged() {
            super.sizeChanged();
            for(Sprite sp : frames) {
                    sp.setSize(this.getWidth(), this.getHeight());
            }
    }
 
    @Override
    public void setRotation(float rotation) {
            super.setRotation(rotation);
            for(Sprite sp : frames) {
                    sp.setOriginCenter();
                    sp.setRotation(rotation);
            }
    }
    
    protected void onFinished() {}

}
