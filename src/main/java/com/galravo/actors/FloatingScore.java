package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws text centred on the actor's position, using the actor's colour and x scale.
 */
public class FloatingScore extends Actor {
	private String _text;
	private BitmapFont _font = null;
	GlyphLayout textLayout = new GlyphLayout();
	
	public FloatingScore(String text, BitmapFont font) {
		_text = text;
		_font = font;
		textLayout.setText(_font, _text);
	}
	
    @Override
    public void draw(Batch batch, float parentAlpha) {
        _font.setColor(getColor().r, getColor().g,
                getColor().b, getColor().a);
        // The layout is measured again at the drawing scale, so the text stays centred. The font
        // refuses a zero scale, at which nothing would show, so nothing is drawn.
        if (getScaleX() == 0)
            return;
        _font.getData().setScale(getScaleX());
        textLayout.setText(_font, _text);
        float x = this.getX();
        float y = this.getY();
        _font.draw(batch, _text, x - textLayout.width / 2, y - textLayout.height / 2);
    }
    
    public void setText(String text) {
    	_text = text;
    	textLayout.setText(_font, _text);
    }
    
    public void setFont(BitmapFont font) {
    	_font = font;
    	textLayout.setText(_font, _text);
    }
}
