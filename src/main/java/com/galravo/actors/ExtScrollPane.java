/*
 * Shows a wide child group one 640-unit page at a time, with a row of page indicator icons at a
 * given height. A capture listener records the touch and the child position on touch down and
 * moves the child with the finger while dragging. On touch up it animates the child by a relative
 * amount to a page position and refreshes the icons when the move ends. scrollToPage starts the
 * same kind of animated move from code.
 */
package com.galravo.actors;

import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;
import java.util.List;

public class ExtScrollPane extends Group {
	private float _touchDownX = 0	;
    private float _dragDeltaX = 0	;
	private float _posChildDownX;
	private final int MAX_GAP = 100;
	private final int GAP_PAGING_WIDTH = 10;
	
	private Group _child;
	private List<ExtImage> lstPageIcon;
	
	public ExtScrollPane(Group child, float y) {
		_child = child;
		// The page count is the child width in 640-unit pages, rounded: a 1920-wide child gives 3
		// icons.
		int page = Math.round(_child.getWidth() / 640.0f);
		lstPageIcon = new ArrayList<ExtImage>(page);
		
		// Centres the icon row within 640 units: with 20-wide icons and 3 pages the row is 3*20 +
		// 2*10 = 80 wide, so it starts at 280.
		float start_x = (640 - (page * Assets.atAll.findRegion("page_inactive").getRegionWidth() + (page - 1) * GAP_PAGING_WIDTH)) / 2;
		
		for(int i = 0; i < page; i ++) {
			ExtImage img;
			if( i == 0)
				img = new ExtImage(Assets.atAll.findRegion("page_active"));
			else
				img = new ExtImage(Assets.atAll.findRegion("page_inactive"));
			img.setPosition(start_x + i * (img.getWidth() + GAP_PAGING_WIDTH), y);
			addActor(img);
			lstPageIcon.add(img);
		}
		
		// The child is added after the icons, so it is drawn over them.
		addActor(child);
		setTouchable(Touchable.enabled);
		addCaptureListener(new InputListener() {
			@Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                _touchDownX = x;
                _posChildDownX = _child.getX();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	// moveBy is relative and the child already sits at down + delta, so -delta returns
            	// it to where the touch began; the branches below replace this with the left edge
            	// or one page across.
            	float posTarget = -_dragDeltaX;
            	boolean isConsumed = false;
            	// Drags under 30 units count as taps: the event is not stopped, so children still
            	// receive it.
            	if(Math.abs(_dragDeltaX) < 30) {
            		isConsumed = false;
            	} else {
            		isConsumed = true;
            		if(_posChildDownX + _dragDeltaX > 0) {
            			posTarget = -(_posChildDownX + _dragDeltaX);
            		} else if(_posChildDownX + _dragDeltaX < -(_child.getWidth() - 640.0f)) {
            			posTarget = -_dragDeltaX;
            		} else {
            			// Past 100 units the child lands a full page from where it started: with
            			// start -640 and delta 150 it moves by 490, to 0.
            			if(_dragDeltaX > MAX_GAP) {
            				posTarget = 640.0f - _dragDeltaX;
            			} else if(_dragDeltaX < -MAX_GAP) {
            				posTarget = -(_dragDeltaX + 640.0f);
            			}
            		}
            	}
            	
        		_child.addAction(Actions.sequence(Actions.moveBy(posTarget, 0, 0.3f), Actions.run(new Runnable() {
					
					@Override
					public void run() {
						// The active icon is found from the child's offset after the move, rounded
						// to the nearest page.
						int page = Math.round(Math.abs(_child.getX()) / 640.0f);
	            		for(int i = 0; i < lstPageIcon.size(); i ++) {
	            			if(i == page)
	            				lstPageIcon.get(i).setImage(Assets.atAll.findRegion("page_active"));
	            			else 
	            				lstPageIcon.get(i).setImage(Assets.atAll.findRegion("page_inactive"));
	            		}					
					}
				})));
	            
            	_dragDeltaX = 0;
                if (isConsumed) {
                    event.stop();
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
            	_dragDeltaX = x - _touchDownX;
                _child.setPosition(_posChildDownX + _dragDeltaX, _child.getY());
            } 
		});
	}
	
	public void scrollToPage(int page) {
		// moveBy is relative, so the child shifts page * 640 units left from wherever it is: 2
		// shifts it 1280 units over 0.8 s, after a 0.1 s delay.
		_child.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveBy(-page * 640, 0, 0.8f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				int page = Math.round(Math.abs(_child.getX()) / 640.0f);
        		for(int i = 0; i < lstPageIcon.size(); i ++) {
        			if(i == page)
        				lstPageIcon.get(i).setImage(Assets.atAll.findRegion("page_active"));
        			else 
        				lstPageIcon.get(i).setImage(Assets.atAll.findRegion("page_inactive"));
        		}					
			}
		})));		
	}	
}
