package com.galravo.spriter;

import com.galravo.entity.IActivityRequestHandler;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Rectangle;
import com.brashmonkey.spriter.SCMLReader;

public class SpriterActor extends Actor {
	LibGdxDrawer drawer;
	Loader<Sprite> loader;
	Player player;
	
	public SpriterActor(String scml, TextureAtlas textureAtlas){
		init(scml, textureAtlas);
	}

	private void init(String scml, TextureAtlas textureAtlas) {
        // SCML reader reads the SCML data which represents all resources
        SCMLReader reader = new SCMLReader(scml);
        // The loader builds image resources which were loaded with the reader to sprites which will be rendered later on;
        // With this libGDX loader, we support LibGDX's texture atlas type
        loader = new LibGdxAtlasLoader(reader.getData(), textureAtlas);
        // Calling the load method makes the loader build up the sprites
        loader.load("Sprite");
        // The drawer renders processed spriter objects (namely sprites) which it gets from a player (see below).
        drawer = new LibGdxDrawer(loader, null, null);
        // The player processes and animates the spriter data to deliver objects which can be drawn by a drawer.
        // To animate properly, it needs to know which entity to animate.
        player = new Player(reader.getData().getEntity(0));
        // Size comes from the bounding box at construction; later scale or animation changes do
        // not resize the actor.
        updateSize();
	}
	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		// Forwarded so the drawn animation scales too; the actor's own size is not recomputed.
		player.setScale(scaleXY);
	}
	@Override
	public void positionChanged(){
		super.positionChanged();
		// The actor's position becomes the player's origin, which the drawer offsets by each
		// sprite's pivot.
		player.setPosition(getX(), getY());
	}
	
	private void updateSize(){
		// Initial setup of our actor
        Rectangle boundingRect = player.getBoudingRectangle(null); // use this rectangle to determine size of actor
        setSize(boundingRect.size.width, boundingRect.size.height);
        
	}
	
	@Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The alpha cap is this actor's own color alpha times parentAlpha, so it fades with its
        // group.
        drawer.setBatch(batch, getColor().a * parentAlpha); // set current batch to drawer

        // ask the drawer to draw the player:
        drawer.draw(player);
	}
	
	@Override
    public void act(float delta) {
    	super.act(delta);
    	// The frame delta is not passed to the player.
    	player.update();
    }
	
	public void setAnimation(String animation){
		player.setAnimation(animation);
	}
	/**
	 * Adds a player listener for animation play
	 * @param listener 
	 */
	public void addListener(Player.PlayerListener listener){
		player.addListener(listener);
	}
	
	public void setSpeed(int speed){
		player.speed = speed;
	}
	/**
	 * Removes this actor on the first finished animation and only then runs the optional callback.
	 * The listener stays attached afterwards.
	 */
	public void removeWhenFinish(final IActivityRequestHandler.ICompleted callback){
		this.addListener(new Player.PlayerListener() {
			
			@Override
			public void postProcess(Player player) {}
			
			@Override
			public void preProcess(Player player) {}
			
			@Override
			public void mainlineKeyChanged(Mainline.Key prevKey, Mainline.Key newKey) {}
			
			@Override
			public void animationFinished(Animation animation) {
				remove();
				if (callback != null){
					callback.onCompleted();
				}
			}
			
			@Override
			public void animationChanged(Animation oldAnim, Animation newAnim) {}
		});
	}
	public void removeWhenFinish(){
	    this.removeWhenFinish(null);
	}
}
