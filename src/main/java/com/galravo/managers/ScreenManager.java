/*
 * Creates and caches one Screen per Screens constant, keyed by the constant's ordinal, and
 * switches the game between them. show builds the screen on first request and sets it as the
 * game's current screen. get builds or returns a screen without showing it. initialize must be
 * called before show, because show does nothing while no game is set. dispose(Screens) drops one
 * cached screen, so the next request builds a new one. dispose() disposes all cached screens and
 * clears the singleton.
 */
package com.galravo.managers;

import com.galravo.jellypop2.GalraVoGame;
import com.galravo.screens.ActionGameScreen;
import com.galravo.screens.BeginerGameScreen;
import com.galravo.screens.ChallengeGameScreen;
import com.galravo.screens.CollectGameScreen;
import com.galravo.screens.ExpertGameScreen;
import com.galravo.screens.LoadingScreen;
import com.galravo.screens.LuckyCircleScreen;
import com.galravo.screens.MainScreen;
import com.galravo.screens.NormalGameScreen;
import com.galravo.screens.QuitScreen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.IntMap;

public final class ScreenManager {

    private static ScreenManager instance;
    /**
     * Holds at most one instance per constant, reused until that screen is disposed through this
     * manager.
     */
    private IntMap<Screen> screens = new IntMap<Screen>();
    private GalraVoGame game;

    private ScreenManager() {

    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void initialize(GalraVoGame game) {
        this.game = game;
    }

    public void show(Screens screen) {
        if (game == null) {
            return;
        }
        if (!screens.containsKey(screen.ordinal())) {
            // Screens are built lazily, so a screen's constructor runs the first time it is shown
            // or requested.
            screens.put(screen.ordinal(), screen.getScreenInstance());
        }

        // libGDX Game.setScreen hides the previous screen and shows this one. Cached screens are
        // reused, so the same object can be shown many times.
        getGame().setScreen(screens.get(screen.ordinal()));
    }

    /**
     * Unlike show, this builds the screen even before initialize, and it never changes the current
     * screen.
     */
    public Screen get(Screens screen) {
        if(!screens.containsKey(screen.ordinal())) {
            screens.put(screen.ordinal(), screen.getScreenInstance());
        }
        
        return screens.get(screen.ordinal());
    } 

    public GalraVoGame getGame() {
        return game;
    }

    /**
     * The parameter name hides the field, so this.screens is needed here. A screen that is not
     * cached is ignored.
     */
    public void dispose(Screens screens) {
        if (!this.screens.containsKey(screens.ordinal())) {
            return;
        }

        Screen screen = this.screens.remove(screens.ordinal());
        screen.dispose();
    }

    public void dispose() {
        // This also disposes the screen currently set on the game. The singleton is then cleared,
        // so the next getInstance returns a manager that needs initialize again.
        for (Screen screen : this.screens.values()) {
            screen.dispose();
        }
        this.screens.clear();
        instance = null;
    }

    /**
     * The manager uses each constant's ordinal as its cache key. Each constant supplies its own
     * screen through getScreenInstance.
     */
    public static enum Screens {

        LOADING {
            public Screen getScreenInstance() {
                return new LoadingScreen();
            }
        },
        MAIN {
            public Screen getScreenInstance() {
                return new MainScreen();
            }
            
        },
        ACTION_GAME {
            public Screen getScreenInstance() {
                return new ActionGameScreen();
            }
            
        },
        EXPERT_GAME {
            public Screen getScreenInstance() {
                return new ExpertGameScreen();
            }
            
        },
        NORMAL_GAME {
            public Screen getScreenInstance() {
                return new NormalGameScreen();
            }
             
        },
        BEGINER_GAME {
            public Screen getScreenInstance() {
                return new BeginerGameScreen();
            }  
        },
        COLLECT_GAME {
            public Screen getScreenInstance() {
                return new CollectGameScreen();
            }  
        },
        
        CHALLENGE_GAME {

            @Override
            public Screen getScreenInstance() {
                return new ChallengeGameScreen();
            }            
        },
        
        LUCKY {
            public Screen getScreenInstance() {
                return new LuckyCircleScreen();
            }
        },
        QUIT {

            @Override
            public Screen getScreenInstance() {
                return new QuitScreen();
            }        
        };        

        /**
         * Returns a new object on each call. Reuse comes only from the manager's cache.
         */
        public abstract Screen getScreenInstance();
    }
}
