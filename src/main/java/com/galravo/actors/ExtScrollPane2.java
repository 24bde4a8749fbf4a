/*
 * Scrolls a tall child group vertically by dragging and keeps its y between stage height minus
 * child height and 0, so neither end pulls away from the stage edge. scrollToPage jumps straight
 * to a given y with the same clamp.
 */
package com.galravo.actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ExtScrollPane2 extends Group {
	private float _touchDownY = 0	;
    private float _dragDeltaY = 0	;
	private float _posChildDownY;
	
	private Group _child;
	
	public ExtScrollPane2(final Group child) {
		this._child = child;
		addActor(child);
		
		setTouchable(Touchable.enabled);
		addCaptureListener(new InputListener() {
			@Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                _touchDownY = y;
                _posChildDownY = _child.getY();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	boolean isConsumed = false;
            	// Only drags of 30 units or more stop the event, so shorter touches still reach
            	// the child as taps.
            	if(Math.abs(_dragDeltaY) < 30) {
            		isConsumed = false;
            	} else {
            		isConsumed = true;
            	}
            	
        		_dragDeltaY = 0;
                if (isConsumed) {
                    event.stop();
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
            	_dragDeltaY = y - _touchDownY;
            	// Example: a child 2000 high on a 1136-high stage can take any y from -864 to 0.
            	if(_posChildDownY + _dragDeltaY > 0) {
            		_child.setPosition(0, 0);
            	} else if(_posChildDownY + _child.getHeight() + _dragDeltaY < getStage().getHeight()) {
            		_child.setPosition(0, -_child.getHeight() + getStage().getHeight());
            	} else {
            		_child.setPosition(0, _posChildDownY + _dragDeltaY);
            	}
            } 
		});
	}
	
	/**
	 * The pane must be on a stage, since the clamp reads the stage height; the move is immediate,
	 * with no animation.
	 */
	public void scrollToPage(float posY) {
		if (posY > 0) {
			posY = 0;
		} else if(_child.getHeight() + posY < getStage().getHeight()) {
			posY = -_child.getHeight() + getStage().getHeight();
		}
		_child.setPosition(0, posY);
	}	
}
