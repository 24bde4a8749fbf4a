/*
 * Draws a TextureRegion directly as a plain Actor, rotating it around its center. When its width
 * changes, sizeChanged keeps the right edge fixed, so the image grows or shrinks leftward. The
 * setImage forms store the region and size the actor, but a null region leaves the size unchanged
 * and makes draw skip drawing.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ExtImage2 extends Actor {

	
	protected TextureRegion region;
	
	public ExtImage2(TextureRegion region){
		setImage(region);
	}
	public ExtImage2(TextureRegion region, float width, float height){
		setImage(region,width,height);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Alpha is the smaller of the actor's own alpha and the parent's, not their product. Own
		// 0.8 under parent 0.5 draws at 0.5.
		batch.setColor(getColor().r,getColor().g,getColor().b,getColor().a > parentAlpha ? parentAlpha : getColor().a);
		float width =  getWidth();
		float height =  getHeight();
		// Scale is passed as 1, so the actor's own scale is ignored; only rotation about the
		// center applies.
		if(region !=null)
			batch.draw(region,getX(),getY(),
					getWidth()/2,
					getHeight()/2,
					width,height,1,1,getRotation());
	}
	
	private float _oldWidth=0;
	private float _oldHeight=0;
	// Keeps the right edge in place when the width changes
	@Override
	protected void sizeChanged(){
		super.sizeChanged();
		if(_oldWidth>0) super.setPosition(getX()+_oldWidth-getWidth(), getY());
		_oldWidth=getWidth();
		_oldHeight=getHeight();
	}

	
	public void setImage(TextureRegion region){
		this.region=region;
		if(this.region !=null){
			super.setSize(this.region.getRegionWidth(),this.region.getRegionHeight());
		}		
	}
	
	public void setImage(TextureRegion region,float width,float height){
		this.region=region;
		if(this.region !=null){
			super.setSize(width,height);
		}		
	}
	
	public TextureRegion getImage(){
		return region;
	}
}
