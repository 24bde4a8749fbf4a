/*
 * Fills a box of the given size with a grid of tiles from one region and clips drawing to that
 * box, so the tiles in the last column and row are cut off at its edge.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class RepeatImage extends Group {
	public RepeatImage(TextureRegion repeatedTex, float destWidth, float destHeight) {

		float w = repeatedTex.getRegionWidth();
		float h = repeatedTex.getRegionHeight();

		// Rounds up: a destWidth of 250 with 100-wide tiles gives 3 tiles covering 300.
		int w_count = (int) (destWidth / w);
		if (w_count * w < destWidth)
			w_count += 1;

		int h_count = (int) (destHeight / h);
		if (h_count * h < destHeight)
			h_count += 1;

		for (int row = 0; row < h_count; row++) {
			for (int col = 0; col < w_count; col++) {

				SimpleImage tile = new SimpleImage(repeatedTex);
				tile.setPosition(col * w, row * h);
				addActor(tile);
			}
		}
		
		// The clip rectangle in draw uses this size, so it must match the requested area.
		setSize(destWidth, destHeight); //very important!
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Flushes before clipping so that sprites queued earlier are not cut by this clip.
		batch.flush();
		clipBegin(getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
		clipEnd();
	}
}
