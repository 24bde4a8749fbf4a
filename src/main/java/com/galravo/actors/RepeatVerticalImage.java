/*
 * Builds a vertical three-slice bar: T on top and R at the bottom, with M tiled between them
 * across the full width.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class RepeatVerticalImage extends Group {
	public RepeatVerticalImage(TextureRegion T, TextureRegion M, TextureRegion R, float width, float height) {

		// The middle overlaps each end by a pixel; a height of 300 with T 40 and R 20 gives 242
		// starting at 19.
		float flexHeight = height - T.getRegionHeight() - R.getRegionHeight() + 2;

		RepeatImage flexCompo = new RepeatImage(M, width, flexHeight);
		flexCompo.setPosition(0, R.getRegionHeight() - 1);
		addActor(flexCompo);

		SimpleImage bottom = new SimpleImage(R);
		addActor(bottom);

		SimpleImage top = new SimpleImage(T);
		top.setPosition(0, height - T.getRegionHeight());
		addActor(top);
		
		setSize(width, height);
	}
}
