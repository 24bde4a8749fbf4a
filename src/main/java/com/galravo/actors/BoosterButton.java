/*
 * Builds a booster icon centered on a 72×74 background, with a coin badge and a count label near
 * the bottom-right. The count lives in _number, and setNumber, applyBooster and cancel copy it
 * into the label. isClicked hit-tests a point and shows a preview of the count minus one without
 * changing _number. cancel puts the label back and slides the icon home, while applyBooster
 * commits the decrement and fades the icon. The two-argument constructor builds only the
 * background and icon, so the methods that touch _lblNumber need the first constructor.
 */
package com.galravo.actors;

import com.galravo.managers.FontManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class BoosterButton extends Group{
	private int _number=0;
	private ExtLabel _lblNumber;
	private float _normalScale=1f;
	private ExtImage _imgIcon;
	ExtImage coinImage ;
	public BoosterButton(TextureRegion imgIcon){	
		ExtImage bg = new ExtImage(Assets.atPlay.findRegion("bg_booster"),72f,74f);
		setSize(bg.getWidth(), bg.getHeight());
		addActor(bg);
		_imgIcon=new ExtImage(imgIcon);
		_imgIcon.setPosition((getWidth()-_imgIcon.getWidth())/2,
				(getHeight()-_imgIcon.getHeight())/2);
		addActor(_imgIcon);
		
		coinImage =new ExtImage(Assets.atDialog.findRegion("bg_number_coin"));
		coinImage.setSize(34f,33f);
		coinImage.setPosition(36, 0);
		// With the background at width 72 the badge starts at x 50, so its 34-unit width runs 12
		// units past the button's right edge.
		coinImage.setPosition(getWidth()-22f, 0);
		addActor(coinImage);
		
		BitmapFont font =FontManager.getInstance().getFont("booster");
		_lblNumber = new ExtLabel(_number+"", font);
		_lblNumber.setFontScale(0.9f);
		_lblNumber.setSize(coinImage.getWidth(),coinImage.getHeight());
		// The label takes the badge's exact box, raised 3 units, and centers the digits inside it.
		_lblNumber.setPosition(coinImage.getX(),coinImage.getY()+3);
		_lblNumber.setAlignment(Align.center);
		addActor(_lblNumber);
		// A centered origin makes scale and rotation actions pivot around the button's middle.
		setOrigin(Align.center);
		
	}
	public BoosterButton(TextureRegion imgIcon,boolean only){
		ExtImage bg = new ExtImage(Assets.atPlay.findRegion("bg_booster"));
		setSize(bg.getWidth(), bg.getHeight());
		addActor(bg);
		_imgIcon=new ExtImage(imgIcon);
		_imgIcon.setPosition((getWidth()-_imgIcon.getWidth())/2,
				(getHeight()-_imgIcon.getHeight())/2);
		addActor(_imgIcon);
		setOrigin(Align.center);
	}
	public void setNumber(int number){
		_number=number;
		_lblNumber.setText(_number+"");
	}
	public int getNumber(){
		return _number;
	}
	
	public void cancel ()
	{
		_lblNumber.setText(_number+"");
		_imgIcon.addAction(Actions.moveTo((getWidth()-_imgIcon.getWidth())/2,
				(getHeight()-_imgIcon.getHeight())/2,.3f));
	}
	/**
	 * The decrement has no lower bound, so repeated calls can go below zero. If reset is false,
	 * the icon stays fully transparent after the 0.3 s fade. If reset is true, it is restored to
	 * normal scale, centered and opaque once the fade ends.
	 */
	public void applyBooster(final boolean reset){
		_number--;
		_lblNumber.setText(_number+"");
		_imgIcon.addAction(Actions.sequence(Actions.alpha(0,0.3f),Actions.run(new Runnable() {
			@Override
			public void run() {
				if(reset){
					_imgIcon.setScale(_normalScale,_normalScale);
					_imgIcon.setPosition((getWidth()-_imgIcon.getWidth())/2,
							(getHeight()-_imgIcon.getHeight())/2);
					_imgIcon.setColor(1,1,1,1);
				}
			}
		})));
	}
	/**
	 * Restores scale and opacity but puts the icon at the group's bottom-left corner (0,0), not at
	 * its centered home position.
	 */
	public void animIcon(){
		_imgIcon.setScale(_normalScale,_normalScale);
		_imgIcon.setPosition(0,0);
		_imgIcon.setColor(1,1,1,1);
	}
	public ExtImage getIcon(){
		return _imgIcon;
	}
	public void changeImageIcon(TextureRegion img){
		_imgIcon.setImage(img);
	}
	/**
	 * setImage resizes the badge to the new region's pixel size, so the 34×33 size is read first
	 * and applied again afterwards.
	 */
	public void changeBGImageIconCoin(TextureRegion img){
		float width= coinImage.getWidth();
		float height= coinImage.getHeight();
		coinImage.setImage(img);
		coinImage.setSize(width,height);
	}
	/**
	 * Check touch
	 */
	public boolean isClicked(float x, float y){
		float x0=getX(), y0=getY();
		if(x>=x0 && x<=x0+getWidth() && y>=y0 && y<=y0+getHeight())
		{
			proccessClick();
			return true;
		}
		return false;
		
	}
	/**
	 * Adds only the direct parent's offset, so this matches screen space only when the parent
	 * itself sits at stage coordinates.
	 */
	public float getScreenX(){
		return getX()+getParent().getX();
	}
	public float getScreenY(){
		return getY()+getParent().getY();
	}
	/**
	 * At _number 3 the label shows 2 while _number stays 3; cancel or applyBooster then settles
	 * the label. At 0 the label is left unchanged.
	 */
	private void proccessClick(){
		if(_number>0){
			_lblNumber.setText((_number-1)+"");
		}
	}
	/**
	 * Subtracting the group position turns a parent-space point into local space, and half the
	 * icon size is taken off so the icon's center lands on that point.
	 */
	public void moveIcon(float x, float y) {
		x-=getX();
		y-=getY();
		_imgIcon.setPosition(x-_imgIcon.getWidth()/2, y-_imgIcon.getHeight()/2);
	}
}
