/*
 * Draws a picture that starts as the given placeholder region and is swapped for a profile picture
 * once one is found. Each instance starts a background thread that looks for a cached file. If
 * there is none, the thread downloads and caches the picture from the Facebook Graph API. It then
 * posts texture creation to the render thread, where the texture field is replaced.
 */
package com.galravo.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FBImage extends Actor {

	private TextureRegion texture;
	private final String url;


	public FBImage(String url, TextureRegion tr) {
		this.url = url;
		this.texture = tr;
		setSize(80, 80);
		downloadTextureAsync(80, 80);
	}
	
	public FBImage(String url, TextureRegion tr, int w, int h) {
		this.url = url;
		this.texture = tr;
		setSize(w, h);
		downloadTextureAsync(w, h);
	}

	private void downloadTextureAsync(final int width, final int height) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Empty and Guest ids start no lookup, so the placeholder stays.
				if (!"".equals(url) && !"Guest".equals(url)) {
					downloadTextureBytes(width, height);
				}
			}
		}).start();
	}

	private void downloadTextureBytes(int width, int height) {

		// Use a cached picture if one exists, otherwise download and cache it
		HttpURLConnection connection = null;
		String filepath = "JellyPop2Cache/facebook/fb" + url
				+ ".jpg";
		
		// External storage is checked first, then local storage under a shorter name.
		FileHandle file = Gdx.files.external(filepath);
		if(!file.exists()) {
			file = Gdx.files.local("fb" + url + ".jpg");
		}
		
		if(file.exists()) {
			final FileHandle f = file;
			// Textures need the GL context, so they are built in a runnable run on the render
			// thread rather than on this worker thread.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						if (f.exists()) {
							Texture t = null;
							t = new Texture(f);
							t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							texture = new TextureRegion(t);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			return;
		}
		
		
		try {
			final URL url_connection = new URL("https://graph.facebook.com/"
					+ url + "/picture?width="+ width + "&height=" + height);
			connection = (HttpURLConnection) url_connection.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setUseCaches(true);
			connection.connect();
			InputStream is = connection.getInputStream();

			FileHandle fliehandle;
			// The picture is written to external storage when it is available, which is the path
			// the lookup checks first.
			if (Gdx.files.isExternalStorageAvailable()) {
				fliehandle = Gdx.files.external(filepath);
			} else {
				fliehandle = Gdx.files.local("fb" + url + ".jpg");
			}

			BufferedOutputStream outStream = new BufferedOutputStream(
					fliehandle.write(false));
			BufferedInputStream bStream = new BufferedInputStream(is);
			// Copies in 16 KB chunks until read returns -1 at the end of the stream.
			byte[] bytes = new byte[16384];
			int read = 0;
			while ((read = bStream.read(bytes)) > 0) {
				outStream.write(bytes, 0, read);
			}
			outStream.flush();
			outStream.close();
			bStream.close();

			final FileHandle f = fliehandle;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						if (f.exists()) {
							Texture t = null;
							t = new Texture(f);
							t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							texture = new TextureRegion(t);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		} catch (Exception e) {
			// Any failure is only printed, and the placeholder goes on being drawn.
			e.printStackTrace();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Alpha is the smaller of the actor's own alpha and the parent's, not their product.
		batch.setColor(
				getColor().r,
				getColor().g,
				getColor().b,
				getColor().a > parentAlpha ? parentAlpha : getColor().a
						);
		// Rotation is about the centre, with scale fixed at 1.
		batch.draw(texture, getX(), getY(), getWidth() / 2, getHeight() / 2,
				getWidth(), getHeight(), 1, 1, getRotation());

	}
}
