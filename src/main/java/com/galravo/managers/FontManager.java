/*
 * Queues bitmap fonts into the shared GalraVoGame.assets manager and chooses which copy of a font
 * to hand out. cacheAllFont queues a fixed set of fonts and a list of fonts that have per-language
 * copies, then loads those copies for one language suffix. cacheFontWithLanguage later unloads the
 * old suffix's copies and queues the new ones. getFont prefers the copy for the current suffix and
 * falls back to the plain file. The load calls only queue files, so fonts can be fetched only
 * after the asset manager has finished loading them.
 */
package com.galravo.managers;

import com.galravo.jellypop2.GalraVoGame;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;

public class FontManager {

    private static FontManager _instance = null;
    /**
     * Plain paths that also exist in per-language copies. It stays null until cacheAllFont, so
     * calling cacheFontWithLanguage first throws NullPointerException.
     */
    private ArrayList<String> lstLanguageFont;
    /**
     * Suffix currently applied to language fonts. Null means no language copies have been queued
     * yet.
     */
    private String _langPrefix = null;

    public static FontManager getInstance() {
        if (_instance == null) {
            _instance = new FontManager();
        }
        return _instance;
    }

    public void cacheAllFont(String langPrefix) {
        BitmapFontParameter prm = new BitmapFontParameter();
        // Linear filtering keeps scaled glyphs smooth. The language fonts below use the same
        // settings.
        prm.minFilter = TextureFilter.Linear;
        prm.magFilter = TextureFilter.Linear;

        GalraVoGame.assets.load("fonts/booster.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/play_target.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/score_win.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/dialog_title.fnt", BitmapFont.class, prm);

        GalraVoGame.assets.load("fonts/Type1.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/Type2.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/Type3.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/Type4.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/Type5.fnt", BitmapFont.class, prm);
        GalraVoGame.assets.load("fonts/icon_special.fnt", BitmapFont.class, prm);

        // The list is rebuilt on each cacheAllFont call. Note that play_target.fnt is both queued
        // plainly above and listed here for a language copy.
        lstLanguageFont = new ArrayList<String>();
        lstLanguageFont.add("fonts/button.fnt");
        lstLanguageFont.add("fonts/button2.fnt");
        lstLanguageFont.add("fonts/fntShop.fnt");
        lstLanguageFont.add("fonts/fntMission.fnt");
        lstLanguageFont.add("fonts/fb_username.fnt");
        lstLanguageFont.add("fonts/play_target.fnt");
        lstLanguageFont.add("fonts/fntPlay_score.fnt");
        cacheFontWithLanguage(langPrefix);
    }

    public void cacheFontWithLanguage(String langPrefix) {
        if (_langPrefix != null) {
            // unload the fonts of the previous language
            for (String fileFont : lstLanguageFont) {
                // The suffix goes in front of the dot. With suffix "de", "fonts/button.fnt"
                // becomes "fonts/buttonde.fnt", which matches the name getFont builds.
                String langFont = fileFont.replace(".", _langPrefix + ".");
                // Only files that have finished loading are unloaded. Copies still waiting in the
                // queue are skipped.
                if (GalraVoGame.assets.isLoaded(langFont)) {
                    GalraVoGame.assets.unload(langFont);
                }
            }
        }
        _langPrefix = langPrefix;

        BitmapFontParameter prmLang = new BitmapFontParameter();
        prmLang.minFilter = TextureFilter.Linear;
        prmLang.magFilter = TextureFilter.Linear;
        for (String fileFont : lstLanguageFont) {
            GalraVoGame.assets.load(fileFont.replace(".", _langPrefix + "."), BitmapFont.class, prmLang);
        }
    }

    public BitmapFont getFont(String fileName) {

        // Before any suffix is set, the string "null" is appended, giving for example
        // "fonts/buttonnull.fnt". That file is not loaded, so the method falls back to the plain
        // file.
        String fileFont = "fonts/" + fileName + _langPrefix + ".fnt";

        if (GalraVoGame.assets.isLoaded(fileFont)) {
            return GalraVoGame.assets.get(fileFont, BitmapFont.class);
        } else {
            // The plain file must already be loaded, because AssetManager.get throws for an asset
            // that is not loaded.
            return GalraVoGame.assets.get("fonts/" + fileName + ".fnt", BitmapFont.class);
        }
    }

    /**
     * Only drops references. The fonts stay in the asset manager, which GalraVoGame disposes
     * separately.
     */
    public void dispose() {
        _langPrefix = null;
        lstLanguageFont = null;
        _instance = null;
    }
}
