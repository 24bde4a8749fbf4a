/*
 * Keeps one shared player for sound effects and background music, built on the game's shared asset
 * manager and preferences. The order of calls matters: cacheAllSound queues every effect and music
 * file for loading. Once the manager has finished loading them, initialize reads the two on/off
 * settings, fetches the loaded objects and turns the path table into a table of ready Sound
 * objects. After that, playMusic switches between the menu track and one of two in-game tracks,
 * and playEffect plays a single effect, both subject to the user's settings.
 */
package com.galravo.managers;

import com.galravo.jellypop2.GalraVoGame;
import com.galravo.utils.Constants;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public final class SoundManager
{
    /**
     * Mirrors the "Music" preference, which defaults to true when unset; it only gates starting
     * music, not stopping it.
     */
    private boolean isAllowMusic;
    /**
     * Mirrors the "Sound" preference, which defaults to true when unset.
     */
    private boolean isAllowSound;
    private Music menuMusic;
    private ArrayList<Music> lstPlayMusic;
    /**
     * Index into lstPlayMusic of the current in-game track. initialize sets it to 1, so bg_play2
     * plays until a caller picks another track.
     */
    private int playMusicIndex;
    private Hashtable<SoundType, Sound> htSound;

    /**
     * Filled only between cacheAllSound and initialize; initialize empties it once the Sound
     * objects have been fetched.
     */
    private Hashtable<SoundType, String> htSoundFilePath;
    private static SoundManager instance;

    /**
     * Creates the instance lazily on first call and returns the same one afterwards.
     */
    public static SoundManager getInstance()
    {
        if (instance == null)
        {
            instance = new SoundManager();
        }
        return instance;
    }

    public void cacheAllSound()
    {
        // Builds a new table on each call, so calling it again replaces any paths that initialize
        // has not yet consumed.
        htSoundFilePath = new Hashtable<SoundManager.SoundType, String>();

        htSoundFilePath.put(SoundType.Select, "sounds/select_click" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.Block_Click, "sounds/block_click" + Constants.SOUND_EXT);

        htSoundFilePath.put(SoundType.DailyReward, "sounds/daily_reward" + Constants.SOUND_EXT);
        // These three paths fix the extension to .ogg, while the others use Constants.SOUND_EXT.
        htSoundFilePath.put(SoundType.GetGiftCookie, "sounds/eff_getgift.ogg");
        htSoundFilePath.put(SoundType.TargetComplete, "sounds/target_complete.ogg");
        htSoundFilePath.put(SoundType.BoosterFill, "sounds/eff_boosterfill.ogg");

        htSoundFilePath.put(SoundType.Match, "sounds/eff_match" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.FailMission, "sounds/fail_level" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.Explostion, "sounds/booster_boom" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.Hammer, "sounds/booster_hammer" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.Thunder, "sounds/booster_thunder" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.ThunderCome, "sounds/thunder_come" + Constants.SOUND_EXT);
        // TargetCompleteBg and LevelComplete point at the same file, so initialize gives both keys
        // the same loaded Sound.
        htSoundFilePath.put(SoundType.TargetCompleteBg, "sounds/level_complete" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.GetCollectJelly, "sounds/get_collectjelly" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.IceBreaker, "sounds/ice_breaker" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.CookieBreaker, "sounds/cookie_breaker" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.GetCookieStar, "sounds/get_cookie" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.ColorPop, "sounds/eff_colorpop" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.WinDialog, "sounds/win_bg" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.Firework, "sounds/firework" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.Good, "sounds/eff_good" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.Perfect, "sounds/eff_perfect" + Constants.SOUND_EXT);

        htSoundFilePath.put(SoundType.GetCoin, "sounds/get_coin" + Constants.SOUND_EXT);
        htSoundFilePath.put(SoundType.LevelComplete, "sounds/level_complete" + Constants.SOUND_EXT);
        // Only queues the files; the asset manager loads them later while it is being updated, so
        // get calls made before then fail.
        for (String file : htSoundFilePath.values())
        {
            GalraVoGame.assets.load(file, Sound.class);
        }
        // Music files are queued here but kept out of the path table, because initialize fetches
        // them by name.
        GalraVoGame.assets.load("sounds/bg_play1" + Constants.SOUND_EXT, Music.class);
        GalraVoGame.assets.load("sounds/bg_play2" + Constants.SOUND_EXT, Music.class);
        GalraVoGame.assets.load("sounds/mn_bg1" + Constants.SOUND_EXT, Music.class);

    }

    public void initialize()
    {
        isAllowMusic = GalraVoGame.prefs.getBoolean("Music", true);
        isAllowSound = GalraVoGame.prefs.getBoolean("Sound", true);
        // Uses assets.get, so this must run only after the queued files have finished loading.
        menuMusic = GalraVoGame.assets.get("sounds/mn_bg1" + Constants.SOUND_EXT, Music.class);

        playMusicIndex = 1;
        lstPlayMusic = new ArrayList<Music>();
        lstPlayMusic.add(GalraVoGame.assets.get("sounds/bg_play1" + Constants.SOUND_EXT, Music.class));

        lstPlayMusic.add(GalraVoGame.assets.get("sounds/bg_play2" + Constants.SOUND_EXT, Music.class));

        htSound = new Hashtable<SoundManager.SoundType, Sound>();

        // Copies each key in the path table to its loaded Sound. Enum constants that have no path
        // get no entry here.
        for (Map.Entry<SoundType, String> entry : htSoundFilePath.entrySet())
        {
            htSound.put(entry.getKey(), GalraVoGame.assets.get(entry.getValue(), Sound.class));
        }
        // After this the path table is empty, so a second initialize without a new cacheAllSound
        // would leave htSound empty.
        htSoundFilePath.clear();
    }

    /**
     * Picks the in-game track before delegating. isFirstMusic wins over isSecondMusic, which wins
     * over isRandom, and if all three are false the index is unchanged. For example, if the index
     * is 1 and isFirstMusic is set, the index becomes 0, bg_play2 is stopped if it was playing,
     * and the two-argument overload then acts on bg_play1.
     */
    public void playMusic(MusicType musicType, boolean isPlay, boolean isFirstMusic, boolean isSecondMusic, boolean isRandom)
    {
        int previousIndex = playMusicIndex;
        if (isFirstMusic)
        {
            playMusicIndex = 0;
        }
        else if (isSecondMusic)
        {
            playMusicIndex = 1;
        }
        else if (isRandom)
        {
            // MathUtils.random with two ints includes both ends, so this yields 0 or 1.
            playMusicIndex = MathUtils.random(0, lstPlayMusic.size() - 1);
        }

        // The two-argument overload only touches the track at the current index, so the old track
        // has to be stopped here or both tracks could overlap.
        if (previousIndex != playMusicIndex)
        {
            if (lstPlayMusic.get(previousIndex).isPlaying())
            {
                lstPlayMusic.get(previousIndex).stop();
            }
        }
        playMusic(musicType, isPlay);
    }

    /**
     * When starting, it does nothing if music is disabled. Menu stops the current in-game track
     * and loops the menu track, and Play does the opposite. When stopping, it ignores the setting
     * and stops whichever track the type names.
     */
    public void playMusic(MusicType musicType, boolean isPlay)
    {
        if (isPlay)
        {
            if (isAllowMusic)
            {
                if (musicType == MusicType.Menu)
                {
                    if (lstPlayMusic.get(playMusicIndex).isPlaying())
                    {
                        lstPlayMusic.get(playMusicIndex).stop();
                    }

                    // The isPlaying check keeps a repeated call from restarting the menu track
                    // from its beginning.
                    if (!menuMusic.isPlaying())
                    {
                        menuMusic.setLooping(true);
                        menuMusic.play();
                    }
                }
                else if (musicType == MusicType.Play)
                {
                    if (menuMusic.isPlaying())
                    {
                        menuMusic.stop();
                    }

                    // The same guard applies to the in-game track: it is started only if it is not
                    // already playing.
                    if (!lstPlayMusic.get(playMusicIndex).isPlaying())
                    {
                        lstPlayMusic.get(playMusicIndex).setLooping(true);
                        lstPlayMusic.get(playMusicIndex).play();
                    }
                }
            }
        }
        else
        {
            if (musicType == MusicType.Menu)
            {
                if (menuMusic.isPlaying())
                {
                    menuMusic.stop();
                }
            }
            else if (musicType == MusicType.Play)
            {
                if (lstPlayMusic.get(playMusicIndex).isPlaying())
                {
                    lstPlayMusic.get(playMusicIndex).stop();
                }
            }
        }
    }

    /**
     * Returns the Sound so the caller can act on it further. It returns null when effects are
     * disabled or when the type has no entry (None, LetGo, WrongSwap, MoveRemain and others), so
     * callers must check for null.
     */
    public Sound playEffect(SoundType soundType)
    {
        if (!isAllowSound)
        {
            return null;
        }
        if (htSound.containsKey(soundType))
        {
            htSound.get(soundType).play();
            return htSound.get(soundType);
        }
        return null;
    }

    /**
     * Flips the flag and saves it at once. Music already playing keeps playing, because playMusic
     * with isPlay true does nothing while the flag is off.
     */
    public void changeMusicState()
    {
        isAllowMusic = !isAllowMusic;
        GalraVoGame.prefs.putBoolean("Music", isAllowMusic);
        GalraVoGame.prefs.flush();
    }

    public boolean getMusicState()
    {
        return isAllowMusic;
    }

    /**
     * Flips the effects flag and saves it at once; playEffect reads it on every call.
     */
    public void changeSoundState()
    {
        isAllowSound = !isAllowSound;
        GalraVoGame.prefs.putBoolean("Sound", isAllowSound);
        GalraVoGame.prefs.flush();
    }

    public boolean getSoundState()
    {
        return isAllowSound;
    }

    /**
     * Only empties the lookup table; the Sound objects stay held by the asset manager and are not
     * disposed here.
     */
    public void dispose()
    {
        if (htSound != null)
        {
            htSound.clear();
        }
    }

    /**
     * Menu selects menuMusic and Play selects the track at playMusicIndex.
     */
    public enum MusicType
    {
        Menu, Play
    }

    /**
     * Only the constants that cacheAllSound maps to a file can be played; the rest make playEffect
     * return null.
     */
    public enum SoundType
    {
        None, Select, Block_Click, Match, Explostion, Hammer, Thunder, ThunderCome, TargetCompleteBg, LetGo, LetGo2, GetTime, Good, Perfect, WrongSwap, FailMission, IceBreaker, CookieBreaker, GetCookieStar, ColorPop, WinDialog, Firework, GetCoin, MoveRemain, GetCollectJelly, GetGiftCookie, ClickCommand, TargetComplete, BoosterFill, DailyReward, LevelComplete
    }
}
