/*
 * Shows a loading view while the game's assets load in the background, then moves to the next
 * screen. show first loads the loading atlas and font, blocking until they are ready, and builds
 * the logo, hands, a random tip and three animated dots. It then decides whether the daily lucky
 * screen is due and queues the remaining assets without waiting. render updates the asset manager
 * every frame. On the first frame where everything has loaded, it runs Assets.load and
 * SoundManager.initialize and hands over to the lucky screen or the main screen.
 */
package com.galravo.screens;

import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.stages.AbstractStage;
import com.galravo.utils.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoadingScreen extends AbstractScreen
{

    /**
     * Set in show and read twice: loadAssets uses it to queue the extra atlas, and
     * transitionScreen uses it to pick the destination.
     */
    private boolean isShowLuckyScreen = false;
    /**
     * Index (0 to 2) of the dot currently flashing in animationLoading.
     */
    private int indexPoint = 0;
    private ArrayList<Actor> listPoint = new ArrayList<Actor>(3);
    /**
     * Keeps the completion branch in render to a single run, since update keeps returning true
     * once loading is done.
     */
    private boolean isLoadData;
    /**
     * Created directly rather than through the asset manager, so hide disposes it itself.
     */
    private Texture txHelpBg;

    public LoadingScreen()
    {
        // A plain AbstractStage is enough here, because every actor is added in show.
        stage = new AbstractStage();
        isLoadData = false;
        load();
    }

    public void load()
    {
    }

    @Override
    public void show()
    {

        TextureAtlasLoader.TextureAtlasParameter param = new TextureAtlasLoader.TextureAtlasParameter();
        GalraVoGame.assets.load("loading.pak", TextureAtlas.class, param);
        // Blocks until the atlas is ready, because the images below are built from it at once.
        GalraVoGame.assets.finishLoading();

        Assets.atLoading = GalraVoGame.assets.get("loading.pak");
        // logo
        Image logo = new Image(Assets.atLoading.findRegion("logo"));
        // Places the logo in the top-right corner, 5 units from the right edge and 10 from the
        // top.
        logo.setPosition(stage.getWidth() - logo.getWidth() - 5, stage.getHeight() - logo.getHeight() - 10);
        stage.addActor(logo);

        // txt title
        Image imgTitle = new Image(Assets.atLoading.findRegion("txt_title1"));
        imgTitle.setSize(431, 317);
        imgTitle.setPosition((stage.getWidth() - imgTitle.getWidth()) / 2, logo.getY() - imgTitle.getHeight());
        stage.addActor(imgTitle);

        // win
        Image imgWin = new Image(Assets.atLoading.findRegion("win_icon"));
        // This works out to 240 units below the title's bottom edge.
        imgWin.setPosition((stage.getWidth() - imgWin.getWidth()) / 2, imgTitle.getY() - 300 + 60);
        stage.addActor(imgWin);

        // help bg
        txHelpBg = new Texture(Gdx.files.internal("backgrounds/loading_help_bg.png"));
        SimpleImage imgHelpBg = new SimpleImage(new TextureRegion(txHelpBg));
        imgHelpBg.setPosition((stage.getWidth() - imgHelpBg.getWidth()) / 2, imgTitle.getY() - 280 - 50);
        stage.addActor(imgHelpBg);

        // hand left, right
        SimpleImage imgLeftHand = new SimpleImage(Assets.atLoading.findRegion("hand_left"));
        imgLeftHand.setPosition(imgHelpBg.getX(), imgWin.getY() + 20);
        stage.addActor(imgLeftHand);

        SimpleImage imgRightHand = new SimpleImage(Assets.atLoading.findRegion("hand_right"));
        imgRightHand.setPosition(imgHelpBg.getX() + imgHelpBg.getWidth() - imgRightHand.getWidth(), imgLeftHand.getY());
        stage.addActor(imgRightHand);

        // point
        float startX = (stage.getWidth() - 60 - 14) / 2;
        for (int i = 0; i <= 2; ++i)
        {
            Image imgPoint = new Image(Assets.atLoading.findRegion("point"));
            imgPoint.setPosition(startX, imgHelpBg.getY() - 50);
            imgPoint.setColor(Color.WHITE);
            // Each dot starts fully transparent and becomes visible only when animationLoading
            // reaches it.
            imgPoint.getColor().a = 0;
            stage.addActor(imgPoint);
            startX += 27;
            listPoint.add(imgPoint);
        }

        // animation loading
        animationLoading();

        // font
        LanguagesManager.getInstance().loadLanguage("en");
        BitmapFontLoader.BitmapFontParameter fontParam = new BitmapFontLoader.BitmapFontParameter();
        fontParam.minFilter = Texture.TextureFilter.Linear;
        fontParam.magFilter = Texture.TextureFilter.Linear;
        // The font file name includes the language's font_prefix string, and this second
        // finishLoading makes the font usable for the tip below.
        GalraVoGame.assets.load("fonts/fnt_loading" + LanguagesManager.getInstance().getString("font_prefix") + ".fnt", BitmapFont.class, fontParam);
        GalraVoGame.assets.finishLoading();

        // help
        List<String> list = new ArrayList<String>();
        int index = 1;
        // Reads loading_1, loading_2 and so on, and stops at the first key that getString returns
        // unchanged, which the code treats as a missing entry. For example, if loading_1 to
        // loading_4 exist, the loop stops at loading_5 with four tips.
        while (true)
        {
            String key = "loading_" + index;
            String tip = LanguagesManager.getInstance().getString(key);
            if (key.equals(tip))
            {
                break;
            }
            list.add(tip);
            index++;
        }

        // If no tip exists, no label is added.
        if (list.size() > 0)
        {
            int random = MathUtils.random(0, list.size() - 1);
            // show help
            BitmapFont loadingFont = GalraVoGame.assets.get("fonts/fnt_loading" + LanguagesManager.getInstance().getString("font_prefix") + ".fnt", BitmapFont.class);
            ExtLabel lbHelp = new ExtLabel(list.get(random), loadingFont);
            lbHelp.setWrap(true);
            lbHelp.setSize(imgHelpBg.getWidth() - 25, imgHelpBg.getHeight() - 10);
            lbHelp.setAlignment(Align.center);
            lbHelp.setPosition(imgHelpBg.getX() + (imgHelpBg.getWidth() - lbHelp.getWidth()) / 2, 5 + imgHelpBg.getY() + (imgHelpBg.getHeight() - lbHelp.getHeight()) / 2);
            lbHelp.autoFontScale();
            stage.addActor(lbHelp);
        }

        // lucky screen
        long millis = GalraVoGame.prefs.getLong("LastDateRunGame", 0);
        if (millis == 0)
        {
            GalraVoGame.prefs.putLong("LastDateRunGame", TimeUtils.millis());
            GalraVoGame.prefs.flush();
            isShowLuckyScreen = false;
        }
        else
        {
            Calendar lastRun = Calendar.getInstance();
            lastRun.setTimeInMillis(millis);
            Calendar startOfToday = Calendar.getInstance();
            startOfToday.set(Calendar.HOUR_OF_DAY, 0);
            startOfToday.set(Calendar.MINUTE, 0);
            startOfToday.set(Calendar.SECOND, 0);
            startOfToday.set(Calendar.MILLISECOND, 0);

            // Shows the lucky screen if the last stored run was before today's local midnight. For
            // example, a value from yesterday at 23:00 checked today at 08:00 shows it and saves
            // the new time. A value from today at 07:00 does not, and the stored time is left
            // unchanged.
            if (startOfToday.after(lastRun))
            {
                GalraVoGame.prefs.putLong("LastDateRunGame", TimeUtils.millis());
                GalraVoGame.prefs.flush();
                isShowLuckyScreen = true;
            }
        }
        // Runs last so that loadAssets sees the final isShowLuckyScreen value.
        loadAssets();
    }

    /**
     * Only queues files; render's assets.update call does the actual loading. The lucky atlas is
     * queued only when that screen will follow, and the sound and font managers queue their own
     * files.
     */
    public void loadAssets()
    {
        TextureLoader.TextureParameter txParam = new TextureLoader.TextureParameter();
        txParam.minFilter = Texture.TextureFilter.Linear;
        txParam.magFilter = Texture.TextureFilter.Linear;
        GalraVoGame.assets.load("backgrounds/play_bg.jpg", Texture.class, txParam);
        GalraVoGame.assets.load("backgrounds/home_bg.jpg", Texture.class, txParam);
        TextureAtlasLoader.TextureAtlasParameter param = new TextureAtlasLoader.TextureAtlasParameter();

        GalraVoGame.assets.load("play_screen.pak", TextureAtlas.class, param);
        GalraVoGame.assets.load("text.pak", TextureAtlas.class, param);
        GalraVoGame.assets.load("main_effect.pak", TextureAtlas.class, param);
        GalraVoGame.assets.load("thunder.pak", TextureAtlas.class, param);
        GalraVoGame.assets.load("home_screen.pak", TextureAtlas.class, param);
        GalraVoGame.assets.load("all.pak", TextureAtlas.class, param);
        GalraVoGame.assets.load("dialog_screen.pak", TextureAtlas.class, param);
        GalraVoGame.assets.load("main_icon.pak", TextureAtlas.class, param);
        if (isShowLuckyScreen)
        {
            GalraVoGame.assets.load("lucky.pak", TextureAtlas.class, param);
        }

        txParam.minFilter = Texture.TextureFilter.Linear;
        txParam.magFilter = Texture.TextureFilter.Linear;
        SoundManager.getInstance().cacheAllSound();
        FontManager.getInstance().cacheAllFont(LanguagesManager.getInstance().getString("font_prefix"));
    }

    /**
     * Flashes the current dot four times at 0.14 seconds per flash, waits 0.1 seconds and moves to
     * the next dot, so each step takes 0.66 seconds. A dot ends fully opaque, so the dots fill in
     * one by one. After the third dot, all three are hidden and the cycle starts again, because
     * the callback calls this method again.
     */
    private void animationLoading()
    {
        listPoint.get(indexPoint).addAction(Actions.sequence(Actions.repeat(4, Actions.sequence(Actions.alpha(0.3f, 0.07f), Actions.alpha(1, 0.07f))), Actions.delay(0.1f), Actions.run(new Runnable()
        {

            @Override
            public void run()
            {
                indexPoint++;
                if (indexPoint > 2)
                {
                    indexPoint = 0;
                    for (int i = 0; i < listPoint.size(); ++i)
                    {
                        listPoint.get(i).setColor(1, 1, 1, 0);
                    }
                }
                animationLoading();
            }
        })));
    }

    @Override
    public void resize(int width, int height)
    {
        stage.getViewport().update(width, height, true);

    }

    @Override
    public void render(float delta)
    {
        // Clears to white, unlike the base class, which clears to black.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Stage.act with no argument uses the frame's delta time.
        stage.act();
        stage.draw();

        // update returns true once every queued file is loaded. Only then can Assets.load and
        // SoundManager.initialize fetch their objects.
        if (GalraVoGame.assets.update())
        {
            if (!isLoadData)
            {
                isLoadData = true;
                Assets.load();
                SoundManager.getInstance().initialize();
                transitionScreen();
            }
        }
    }

    @Override
    public void transitionScreen()
    {
        // Goes to the lucky screen on the first run of a new day, otherwise to the main screen.
        if (isShowLuckyScreen)
        {
            ScreenManager.getInstance().show(ScreenManager.Screens.LUCKY);
        }
        else
        {
            ScreenManager.getInstance().show(ScreenManager.Screens.MAIN);
        }
    }

    @Override
    public void hide()
    {
        // The base hide clears the stage and detaches input first; the loading screen's own dots
        // and help texture are released after it.
        super.hide();
        GalraVoGame.assets.unload("fonts/fnt_loading.fnt");
        listPoint.clear();
        txHelpBg.dispose();
    }

}
