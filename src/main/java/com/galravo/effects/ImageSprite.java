/*
 * Plays a list of sprite frames as a scene2d actor, either looping or as a fixed run built by
 * repeating the frames, optionally in alternating direction. act advances a clock, which can start
 * negative to delay playback, and picks the current frame. When a fixed run finishes, act either
 * removes the actor, fading it first if opacityWhenFinish set an alpha below 1, or keeps it and
 * reports once. draw copies the actor's size, scale, rotation, position and alpha onto the shared
 * frame before drawing it.
 */
package com.galravo.effects;

import com.galravo.entity.IActivityRequestHandler;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class ImageSprite extends Actor {

	Array<Sprite> frames;
	Animation animation;
	private float imageX;
	private float imageY;
	private int align = 1;
	private float imageWidth;
	private float imageHeight;

	Sprite currentFrame;
	float time = 0f;

	private boolean isRemoveWhenFinish = true;
	private boolean isAdded = false;

	/**
	 * Float.MAX_VALUE means no fade; only an alpha below 1 from opacityWhenFinish starts one.
	 */
	private float _opactity = Float.MAX_VALUE;

	private float _duration;
	private IActivityRequestHandler.ICompleted _handler;
	public boolean isAutoStar = true;

	public ImageSprite(ImageSprite ins) {
		frames = ins.frames;
		// Built from the source's base frames, so repetitions made by a playedTimes constructor
		// are not carried over, nor are handlers or fade settings.
		animation = new Animation(ins.animation.getFrameDuration(), frames,ins.animation.getPlayMode());

		currentFrame = (Sprite) animation.getKeyFrame(0);
		super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
	}

	public ImageSprite(Array<Sprite> prepResultPositiveRegion,
			float frameDuration) {
		frames = prepResultPositiveRegion;
		animation = new Animation(frameDuration, frames, Animation.PlayMode.LOOP);

		currentFrame = (Sprite) animation.getKeyFrame(0);
		super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
	}

	public ImageSprite(Array<Sprite> prepResultPositiveRegion,
			float frameDuration, int playedTimes) {
		frames = prepResultPositiveRegion;
		Array<Sprite> frameSprites = new Array<Sprite>(frames);
		for (int i = 1; i < playedTimes; i++) {
			frameSprites.addAll(frames);
		}
		animation = new Animation(frameDuration, frameSprites, Animation.PlayMode.NORMAL);

		currentFrame = (Sprite) animation.getKeyFrame(0);
		super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
	}

	public ImageSprite(Array<Sprite> prepResultPositiveRegion,
			float frameDuration, int playedTimes, boolean isPingPong) {
		frames = prepResultPositiveRegion;
		Array<Sprite> frameSprites = new Array<Sprite>(frames);
		// each further play alternates between reversed and forward order
		boolean reverse = true;
		for (int i = 1; i < playedTimes; i++) {
			if (reverse) {
				for (int j = frames.size - 1; j >= 0; j--)
					frameSprites.add(frames.get(j));
			} else {
				frameSprites.addAll(frames);
			}
			reverse = !reverse;
		}
		animation = new Animation(frameDuration, frameSprites, Animation.PlayMode.NORMAL);

		currentFrame = (Sprite) animation.getKeyFrame(0);
		super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
	}

	public void setCompletedHandler(IActivityRequestHandler.ICompleted callback) {
		_handler = callback;
	}

	public void opacityWhenFinish(float alpha, float duration) {
		_opactity = alpha;
		_duration = duration;
	}

	public void stopRemoveWhenFinish() {
		isRemoveWhenFinish = false;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
		// Negative time is the wait set by setWaitTime; actions still run during it because
		// super.act came first.
		if (time < 0) return;

		if (isAutoStar)
			currentFrame = (Sprite) animation.getKeyFrame(time);
		else  {
			currentFrame = (Sprite) animation.getKeyFrame(0);
			// With isAutoStar off, the first frame is held and the clock is pinned at 0, so a
			// fixed run never finishes.
			time = 0;
		}
		if (animation.getPlayMode() == Animation.PlayMode.NORMAL
				&& animation.isAnimationFinished(time)) {
			if (isRemoveWhenFinish) {
				if (_opactity < 1) {
					if (!isAdded) {
						isAdded = true;
						addAction(Actions.sequence(Actions.alpha(_opactity,
								_duration), Actions.run(new Runnable() {
							@Override
							public void run() {
								notifyCompleted();
								remove();
							}
						})));
					}
				} else {
					notifyCompleted();
					remove();
				}
			} else if (!isAdded) {
				isAdded = true;
				notifyCompleted();
			}
		}
		// Not once the fade has started: its end completes the sprite.
		if (animation.isAnimationFinished(time) && _handler != null && !(isAdded && isRemoveWhenFinish)) {
			notifyCompleted();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (time < 0) return;
		currentFrame.setSize(super.getWidth(), super.getHeight());
		currentFrame.setScale(super.getScaleX(), super.getScaleY());
		currentFrame.setRotation(super.getRotation());
		currentFrame.setPosition((super.getX()), (super.getY()));
		// The frame takes the smaller of the actor's alpha and the parent's alpha, not their
		// product.
		currentFrame.setAlpha(getColor().a > parentAlpha ? parentAlpha : getColor().a);
		currentFrame.draw(batch);

	}

	@Override
	public void setOrigin(float originX, float originY) {
		super.setOrigin(originX, originY);
		for (Sprite sp : frames) {
			sp.setOrigin(originX, originY);
		}
	}

	@Override
	public void setOrigin(int alignment) {
		super.setOrigin(alignment);
		for (Sprite sp : frames) {
			// Whatever alignment is given, the frames themselves are centred.
			sp.setOriginCenter();
		}
	}

	public void setPlayMode(Animation.PlayMode mode) {
		animation.setPlayMode(mode);
	}

	protected void notifyCompleted() {
		if (_handler != null)
			_handler.onCompleted();
		_handler = null;
	}


    public void setWaitTime(float time) {
        // setWaitTime(0.25f) keeps the sprite idle and undrawn for the first 0.25 s of act calls.
        this.time = -time;
    }

    public void reset() {
        this.time = 0;
    }

}
