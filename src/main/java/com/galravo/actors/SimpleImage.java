/*
 * An actor that stretches one texture region to its own size and rotates it around its origin. A
 * null region draws nothing.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class SimpleImage extends Actor {
    protected TextureRegion region;

    public SimpleImage(TextureRegion region) {
        super();

        // A null region gives a 0×0 actor.
        float width = 0;
        float height = 0;
        if(region != null) {
            width = region.getRegionWidth();
            height = region.getRegionHeight();
        }

        setImage(region, width, height);
    }

    public SimpleImage(TextureRegion region, float width, float height){
       setImage(region, width, height);
    }

    @Override
    public void draw (Batch batch, float alpha) {
        // The alpha used is the smaller of the actor's own alpha and the parent alpha. The two are
        // not multiplied.
        batch.setColor(this.getColor().r, this.getColor().g, this.getColor().b, this.getColor().a > alpha? alpha : this.getColor().a);
        // The scale is passed as 1, so setScale never changes what is drawn.
        if (region != null) batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1f, 1f, getRotation());
    }

    public void setImage(TextureRegion region) {
        this.region = region;
    }

    public void setImage(TextureRegion region, float w, float h) {
        this.region = region;
        super.setSize(w, h);
    }

    public TextureRegion getImage() {
        return this.region;
    }
}
