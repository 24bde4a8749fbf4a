package com.galravo;

import com.galravo.actors.ParticleEffectActor;
import com.galravo.entity.Board;
import com.galravo.entity.LevelInfo;
import com.galravo.spriter.SpriterActor;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import org.junit.After;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

/**
 * Every resource the code names, loaded through the code that loads it. (lucky.pak is loaded and drawn by
 * StartAndHomeTest's first-start-of-a-day test.)
 */
public class ResourcesTest {
    /** Particle files and the atlas their callers pass (WinDlg uses the dialog atlas). */
    private static final String[] PLAY_EFFECTS = {"title", "fall", "bg_dis_gift", "congra", "level_complete",
            "starCookieMan", "special_bg", "starpearl"};

    @After
    public void tearDown() {
        GameHarness.stop();
    }

    @Test
    public void everyNamedResourceLoadsThroughItsLoader() {
        // Loading screen: the 9 atlases (Assets.load), backgrounds, fonts and sounds (a missing sound throws).
        GameHarness.start();
        GameHarness.step(30);

        MathUtils.random.setSeed(7);
        for (int mode = 1; mode <= 6; mode++) {
            for (int level : new int[]{1, 11, 26}) {
                LevelInfo info = new LevelInfo();
                info.load(level, mode);
                new Board().generate(info, false); // a missing file or row ends in a NullPointerException
            }
        }

        for (String name : PLAY_EFFECTS) assertEffect("effects/" + name + ".xml", Assets.atPlay);
        assertEffect("effects/win2.xml", Assets.atDialog);

        // The hammer's animation: draws every frame and reports its end.
        final boolean[] finished = {false};
        SpriterActor candy = Utils.createSpriterInstance("candy", Assets.atPlay);
        candy.removeWhenFinish(() -> finished[0] = true);
        GameHarness.stage().addActor(candy);
        GameHarness.stepUntil(() -> finished[0], 200);

        // Regions read with createSprites need a frame, also after Spriter has renamed indexed regions.
        Object[][] sequences = {
                {Assets.atIcon, "Type1 Type2 Type3 Type4 Type5 coin gift CookieStar special"},
                {Assets.atEffect, "dis dis2 boom special Type1_effect Type2_effect Type3_effect booster_power"},
                {Assets.atPlay, "booster_boom booster_thunderh booster_thunderv"},
                {Assets.atThunder, "rocket"}, {Assets.atText, "face"},
                {Assets.atDialog, "bomb hammer thunder_h thunder_v colorpop"}};
        for (Object[] row : sequences) {
            for (String name : ((String) row[1]).split(" ")) {
                assertTrue("sequence " + name, ((TextureAtlas) row[0]).createSprites(name).size > 0);
            }
        }
        // Regions drawn as Image / TextureRegion / repeated strips, or sizing auto-scaled labels.
        Object[][] regions = {
                {Assets.atLoading, "logo txt_title1 win_icon point"},
                {Assets.atPlay, "circle_red circle_blue circle_orange box_help_arrow"},
                {Assets.atHome, "bg_button_home bg_button"},
                {Assets.atDialog, "box_pause2 bg_title_mission box_mission_left box_mission_center box_mission_right"
                        + " fb_panel_bg_left fb_panel_bg_center fb_panel_bg_right fb_user"}};
        for (Object[] row : regions) {
            for (String name : ((String) row[1]).split(" ")) {
                assertNotNull("region " + name, ((TextureAtlas) row[0]).findRegion(name));
            }
        }

        // Placeholder art: the five pieces differ in colour, and a button differs from the panel it is drawn on.
        Set<Integer> pieceColours = new HashSet<>();
        for (int type = 1; type <= 5; type++) pieceColours.add(colourOf(Assets.atIcon, "Type" + type));
        assertEquals(5, pieceColours.size());
        assertNotEquals(colourOf(Assets.atDialog, "btn_yes"), colourOf(Assets.atDialog, "box_pause2"));
    }

    /** Each lollipop builds its own Spriter loader on the same atlas; an indexed frame is still found by the second. */
    @Test
    public void spriterFramesFromAnIndexedRegionLoadForEachActor() {
        GameHarness.start();
        TextureAtlas atlas = new TextureAtlas();
        atlas.addRegion("candy", Assets.atPlay.findRegion("candy")).index = 0;
        String scml = Utils.readFile("spriter/candy.scml").replace("candy.png", "candy_0.png");
        for (int i = 0; i < 2; i++) {
            Loader<Sprite> loader = GameHarness.get(new SpriterActor(scml, atlas), "loader");
            assertNotNull(loader.get(new FileReference(0, 0)));
        }
    }

    /** The colour at the middle of a region, read from its atlas page. */
    private static int colourOf(TextureAtlas atlas, String name) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        TextureData data = region.getTexture().getTextureData();
        if (!data.isPrepared()) data.prepare();
        Pixmap page = data.consumePixmap();
        int colour = page.getPixel(region.getRegionX() + region.getRegionWidth() / 2,
                region.getRegionY() + region.getRegionHeight() / 2);
        if (data.disposePixmap()) page.dispose();
        return colour;
    }

    private static void assertEffect(String file, TextureAtlas atlas) {
        ParticleEffectActor effect = new ParticleEffectActor(file, atlas);
        assertTrue(file, effect.getEffect().getEmitters().size > 0);
        effect.start();
        GameHarness.stage().addActor(effect);
        GameHarness.step(2);
    }
}
