/*
 * Builds a horizontal three-slice bar: end pieces L and R sit at their region widths, and M is
 * tiled across the gap between them.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class RepeatHorizontalImage extends Group {
	public RepeatHorizontalImage(TextureRegion L, TextureRegion M, TextureRegion R, float width, float height) {

		// The middle strip is 2 wider and starts 1 to the left, so it overlaps each end by a
		// pixel; a width of 200 with ends of 20 and 30 gives 152 starting at 19.
		float flexWidth = width - L.getRegionWidth() - R.getRegionWidth()+2;

		RepeatImage flexCompo = new RepeatImage(M, flexWidth, height);
		flexCompo.setPosition(L.getRegionWidth()-1, 0);
		addActor(flexCompo);

		SimpleImage left = new SimpleImage(L);
		addActor(left);

		SimpleImage right = new SimpleImage(R);
		right.setPosition(width - R.getRegionWidth(), 0);
		addActor(right);
		
		setSize(width, height);
	}
}
