/*
 * Draws Spriter timeline objects with libGDX sprites taken from the loader. The owning actor calls
 * setBatch before draw each frame to supply the batch and an alpha cap. The debug shape methods
 * draw nothing.
 */
package com.galravo.spriter;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.brashmonkey.spriter.Drawer;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Timeline;

public class LibGdxDrawer extends Drawer<Sprite>{
    Batch batch;
    ShapeRenderer shapeRenderer;
    /**
     * Upper bound on each sprite's alpha. It stays 0 until setBatch sets it, so setBatch must come
     * before draw.
     */
    float maxAlpha;
    public LibGdxDrawer(Loader<Sprite> loader, SpriteBatch batch, ShapeRenderer shapeRenderer) {
        super(loader);
        this.batch = batch;
        this.shapeRenderer = shapeRenderer;
    }

    @Override
    public void draw(Timeline.Key.Object info) {
        Sprite sprite = this.loader.get(info.ref);
        // The pivot is a fraction of the sprite size: width 100 with pivot.x 0.5 gives px 50, and
        // position.x 200 puts the left edge at 150. Using the same offset as the origin makes
        // rotation and scale turn around the pivot.
        float px = sprite.getWidth() * info.pivot.x;
        float x = info.position.x - px;
        float py = sprite.getHeight() * info.pivot.y;
        float y = info.position.y - py;
        sprite.setX(x);
        sprite.setY(y);
        sprite.setOrigin(px, py);
        sprite.setRotation(info.angle);
        // Takes whichever is lower, the key's own alpha or the cap.
        float alpha = info.alpha < maxAlpha?info.alpha:maxAlpha;
        sprite.setColor(1, 1, 1, alpha);
        sprite.setScale(info.scale.x, info.scale.y);
        sprite.draw(batch);		
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
    }

    @Override
    public void line(float x1, float y1, float x2, float y2) {
    }

    @Override
    public void circle(float x, float y, float radius) {
    }

    @Override
    public void rectangle(float x, float y, float width, float height) {
    }  
    
    public void setBatch(Batch batch, float parentalAlpha){
    	this.batch = batch;
    	maxAlpha = parentalAlpha;
    }
}
