package com.galravo.utils;

import com.galravo.jellypop2.GalraVoGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * The game's atlases, taken from GalraVoGame.assets once the loading screen has loaded them.
 */
public class Assets {
    public static TextureAtlas atLoading, atPlay, atText, atEffect, atThunder, atHome, atAll, atDialog, atIcon;

    public static void load() {
        atLoading = GalraVoGame.assets.get("loading.pak", TextureAtlas.class);
        atPlay = GalraVoGame.assets.get("play_screen.pak", TextureAtlas.class);
        atText = GalraVoGame.assets.get("text.pak", TextureAtlas.class);
        atEffect = GalraVoGame.assets.get("main_effect.pak", TextureAtlas.class);
        atThunder = GalraVoGame.assets.get("thunder.pak", TextureAtlas.class);
        atHome = GalraVoGame.assets.get("home_screen.pak", TextureAtlas.class);
        atAll = GalraVoGame.assets.get("all.pak", TextureAtlas.class);
        atDialog = GalraVoGame.assets.get("dialog_screen.pak", TextureAtlas.class);
        atIcon = GalraVoGame.assets.get("main_icon.pak", TextureAtlas.class);
    }

    /** The AssetManager owns the atlases and disposes them; only the references go. */
    public static void dispose() {
        atLoading = atPlay = atText = atEffect = atThunder = atHome = atAll = atDialog = atIcon = null;
    }
}
