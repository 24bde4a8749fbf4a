package com.galravo.spriter;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;

public class LibGdxAtlasLoader extends Loader{
	private TextureAtlas atlas;
	
	public LibGdxAtlasLoader(Data data, TextureAtlas atlas, String prefix){
		super(data);	
		this.atlas = atlas;
        // indexed regions get their index appended so each frame has a unique name
        for(TextureAtlas.AtlasRegion region:atlas.getRegions()){
            // Renames the atlas's own regions in place, so "walk" with index 3 becomes "walk_3"; a
            // second loader on the same atlas finds them renamed already and leaves them.
            if(region.index != -1 && !region.name.endsWith(prefix + region.index))
                region.name = region.name + prefix + region.index;			
        }
	}

	public LibGdxAtlasLoader(Data data, TextureAtlas atlas){
		this(data,atlas,"_");
	}
	
	@Override
	protected Object loadResource(FileReference ref) {		
		return loadSprite(ref);
	}
	
	protected Sprite loadSprite(FileReference ref){
		// Region names are the SCML file names without ".png", e.g. "hero/walk_3.png" looks up
		// region "hero/walk_3".
		return atlas.createSprite(data.getFile(ref).name.replace(".png", ""));
	}
	
	@Override
	public void dispose() {
		// The atlas passed in is disposed together with this loader.
		atlas.dispose();
	}	
}
