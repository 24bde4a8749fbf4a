/*
 * Extends Image and keeps the TextureRegion it shows in a field, so the region can be read back or
 * copied into another ExtImage. The two setImage forms install a new drawable, size the image (to
 * the region's pixels or to the given size) and center the origin. setBackground swaps the texture
 * but keeps the current size.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ExtImage extends Image {

	protected TextureRegion region;
	public ExtImage(TextureRegion region){
		setImage(region);
	}
	public ExtImage(TextureRegion region, float width, float height){
		setImage(region,width,height);
	}
	/**
	 * The copy shares the source's region object and takes its size and position; its origin is
	 * centered and it gets a new drawable.
	 */
	public ExtImage(ExtImage img){
		setImage(img.region, img.getWidth(), img.getHeight());
		setPosition(img.getX(), img.getY());
	}
	
	public void setImage(TextureRegion region){
		this.region=region;
		// With a null region the field becomes null, but the old drawable, size and origin stay as
		// they were.
		if(this.region !=null){
			super.setDrawable(new TextureRegionDrawable(this.region));
			setSize(this.region.getRegionWidth(),this.region.getRegionHeight());
			setOrigin(Align.center);
		}		
	}
	
	public void setImage(TextureRegion region,float width,float height){
		this.region=region;
		if(this.region !=null){
			super.setDrawable(new TextureRegionDrawable(this.region));
			setSize(width,height);
			setOrigin(Align.center);
		}		
	}
	
	/**
	 * Unlike setImage, this leaves the size and origin alone, so the new texture is stretched to
	 * the current bounds.
	 */
	public void setBackground(TextureRegion texture){
		this.region=texture;
		if(this.region !=null){
			super.setDrawable(new TextureRegionDrawable(this.region));
		}		
	}
	
	public TextureRegion getBackground(){
		return region;
	}
	
}
