/*
 * Extends Label with a white style and a centered origin. autoFontScale shrinks the font until the
 * text fits the label's box, and autoPostition places the label centered over another actor before
 * calling it. animateTyping stores the full text and clears the label, and act then reveals it one
 * character at a time as time passes.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class ExtLabel extends Label {
	float elapsedTime = 0f;
	String fullText = null;
	float typingDuration =0f;
	public ExtLabel(String text,BitmapFont font){
		super(text,new LabelStyle(font, new Color(1, 1, 1, 1)));
		setOrigin(Align.center);
	}
	
	public void autoPostition(Actor actor,float y){
		setWidth(actor.getWidth()*0.85f);
		setAlignment(Align.center);
		setPosition(actor.getX()+(actor.getWidth()-getWidth())/2, y);
		autoFontScale();
	}
	
	/**
	 * There are two modes. If the preferred width is 0 and the text is taller than the box, the
	 * scale drops in 5% steps of the starting scale until it fits. Otherwise, if the text is too
	 * wide, the scale is cut in proportion: prefWidth 200 in width 150 turns scale 1 into 0.75.
	 */
	public void autoFontScale(){
		if(getText().length==0) return;
		if(getPrefWidth()==0 && getPrefHeight()>getHeight()){
			float scale=1f;
			float tempFontScale= getFontScaleX();
			do{
				scale-=0.05f;
				setFontScale(tempFontScale * scale);
			}while(!(getPrefHeight()<=getHeight()));
		}else
			if(getPrefWidth()>getWidth())
				setFontScale(getFontScaleX()*getWidth()/getPrefWidth());
	}
	@Override
	public void act(float delta) {
        super.act(delta);
        if(fullText!=null){
	        elapsedTime += delta;	  
	        // typingDuration is seconds per character. For "Hello" typed over 1 s it is 0.2, so at
	        // 0.5 s the label shows "He".
	        int displayLength = (int)(elapsedTime/typingDuration);
	        
	       if(displayLength>fullText.length()) displayLength=fullText.length();
	        
	        if(displayLength>0)
	        	super.setText(fullText.subSequence(0, displayLength));
        }
    }	

	/**
	 * fullText stays set after typing completes, so act keeps rewriting the full text every frame
	 * and any later setText is overwritten.
	 */
	public void animateTyping(float time){
		fullText = getText().toString();
		setText("");
		typingDuration = time/fullText.length();
    }
}
