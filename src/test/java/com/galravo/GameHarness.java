/*
 * Boots the game inside a JVM test, with libGDX's headless and mock pieces installed into the Gdx
 * globals by the static block. Every test class that touches GameHarness therefore shares the same
 * fake GL, graphics, audio, input and application. Tests call start() for fresh preferences or
 * restart() to relaunch on the same files. They then drive the game with step, stepUntil, tap and
 * back, all on the calling thread. find, findAll and stage() read the live scene2d tree of the
 * current screen, get and set reach private fields by reflection, and everything printed to
 * System.out is buffered for platformCalled.
 */
package com.galravo;

import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager;
import com.galravo.platform.PlatformStandIn;
import com.galravo.screens.AbstractScreen;
import com.galravo.stages.AbstractStage;
import com.galravo.stages.CurrentSetting;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the real game on libGDX's headless pieces, one frame at a time on the test thread: a GL
 * that answers as a driver would (ids, compile and link success) but draws nothing, preferences in
 * a temporary folder, and the platform stand-in from stubs/, whose printed lines are recorded.
 */
public class GameHarness {
    /**
     * Fixed frame time reported by getDeltaTime: 30 frames make one game second, so stepUntil(...,
     * 600) allows twenty seconds of play.
     */
    public static final float DELTA = 1 / 30f;
    /**
     * Null between stop() and the next restart(); step and stage() dereference it, so they need a
     * running game.
     */
    public static GalraVoGame game;
    /**
     * Set by start(); getPreferences resolves every preference name to a file inside this folder,
     * so start() must run before the game first asks for preferences.
     */
    public static File prefsDir;
    /**
     * Set by Gdx.app.exit() and cleared by restart(); exit only raises this flag, so tests read it
     * instead of expecting the loop to stop.
     */
    public static boolean exited;
    /** Answers for Gdx.input.getTextInput, taken in order; none left means cancel. */
    public static final Deque<String> textAnswers = new ArrayDeque<String>();
    /**
     * Runnables from Gdx.app.postRunnable, guarded by their own lock because other threads may
     * post while the test thread drains the list.
     */
    private static final List<Runnable> posted = new ArrayList<Runnable>();
    /**
     * One HeadlessPreferences per name, so repeated getPreferences calls share state within a
     * launch; restart() clears it so the next launch builds new objects over the same files.
     */
    private static final Map<String, HeadlessPreferences> prefs = new HashMap<String, HeadlessPreferences>();
    /**
     * Copy of everything written to System.out since the last clearPlatformCalls.
     */
    private static final ByteArrayOutputStream platformOut = new ByteArrayOutputStream();

    static {
        // Natives are loaded before any other libGDX object is built here or by the game.
        GdxNativesLoader.load();
        Gdx.files = new HeadlessFiles();
        // One proxy serves both Gdx.gl and Gdx.gl20.
        Gdx.gl = Gdx.gl20 = gl();
        // The size matches the resize(640, 960) in restart(), so viewports and touch conversion
        // agree.
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 640; }
            @Override public int getHeight() { return 960; }
            @Override public int getBackBufferWidth() { return 640; }
            @Override public int getBackBufferHeight() { return 960; }
            @Override public float getDeltaTime() { return DELTA; }
        };
        Gdx.audio = new MockAudio() {
            // A sound or music path that does not exist throws at once instead of yielding a
            // silent mock, so a wrong asset path fails the test.
            @Override public Sound newSound(FileHandle file) { return super.newSound(existing(file)); }
            @Override public Music newMusic(FileHandle file) { return super.newMusic(existing(file)); }
        };
        Gdx.input = new MockInput() {
            @Override
            public void getTextInput(Input.TextInputListener listener, String title, String text, String hint) {
                // Each prompt consumes one queued answer from the front; an empty queue reports
                // cancel to the listener.
                if (textAnswers.isEmpty()) listener.canceled();
                else listener.input(textAnswers.poll());
            }
        };
        // Gdx.app is set last because its getters hand back the globals assigned above.
        Gdx.app = app();
        final PrintStream out = System.out;
        // Every byte still reaches the real console and is also appended to platformOut under its
        // lock; the wrapping stream autoflushes.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (platformOut) {
                    platformOut.write(b);
                }
            }
        }, true));
    }

    private static FileHandle existing(FileHandle file) {
        if (!file.exists()) throw new GdxRuntimeException("Missing sound: " + file);
        return file;
    }

    private static GL20 gl() {
        // A one-element array lets the lambda increment a captured counter; the first id handed
        // out is 1.
        final int[] ids = {0};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
            // Read as (glGen with no arguments) or glCreate: single-object calls such as
            // glGenTexture() and glCreateShader get a fresh id, while glGen forms that take
            // arguments fall through to the defaults below.
            if (name.startsWith("glGen") && args == null || name.startsWith("glCreate")) return ++ids[0];
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES ? 0 : 1);
                return null;
            }
            if (name.equals("glGetIntegerv")) {
                ((IntBuffer) args[1]).put(0, 4096);
                return null;
            }
            // Every framebuffer reports complete, so framebuffer creation does not throw.
            if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
            // Remaining calls get a zero-like value for their return type; void calls and object
            // returns get null.
            Class<?> type = method.getReturnType();
            if (type == int.class) return 0;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
    }

    private static Object objectMethod(Object proxy, java.lang.reflect.Method method, Object[] args) {
        // On an interface proxy only equals, hashCode and toString arrive here: the first two use
        // identity, and toString gets a fixed text.
        if (method.getName().equals("equals")) return proxy == args[0];
        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
        return "proxy";
    }

    private static Application app() {
        return (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
            switch (method.getName()) {
                case "getPreferences":
                    String name = (String) args[0];
                    if (!prefs.containsKey(name)) prefs.put(name, new HeadlessPreferences(Gdx.files.absolute(new File(prefsDir, name).getPath())));
                    return prefs.get(name);
                case "postRunnable":
                    synchronized (posted) {
                        // Only queued here; step() runs it on the test thread before the next
                        // render.
                        posted.add((Runnable) args[0]);
                    }
                    return null;
                case "exit":
                    exited = true;
                    return null;
                case "getType":
                    return Application.ApplicationType.HeadlessDesktop;
                case "getGraphics":
                    return Gdx.graphics;
                case "getInput":
                    return Gdx.input;
                case "getFiles":
                    return Gdx.files;
                case "getAudio":
                    return Gdx.audio;
                case "log":
                case "error":
                case "debug":
                    // Prints tag and message to standard error; the throwable of the
                    // three-argument forms is not printed.
                    System.err.println(args[0] + ": " + args[1]);
                    return null;
                default:
                    Class<?> type = method.getReturnType();
                    // All other calls answer 0 for long and int returns and null otherwise.
                    if (type == long.class) return 0L;
                    return type == int.class ? (Object) 0 : null;
            }
        });
    }

    /** Starts the game with new, empty preferences and steps it to the first screen after loading. */
    public static GalraVoGame start() {
        try {
            // Each start() gets its own temporary folder, so tests never see each other's saves.
            prefsDir = Files.createTempDirectory("prefs").toFile();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return restart();
    }

    /** Starts the game again on the same preferences, as a user's next launch. */
    public static GalraVoGame restart() {
        // The previous game is disposed first, so its resources and posted runnables do not carry
        // into the new one.
        if (game != null) stop();
        prefs.clear();
        exited = false;
        // The static mode outlives a game instance, so it is reset here as a fresh process would
        // have it.
        CurrentSetting.CURRENT_MODE = 0;
        game = new GalraVoGame(new PlatformStandIn());
        game.create();
        game.resize(640, 960);
        // Loading may take many frames while assets load off the test thread; stepUntil sleeps a
        // millisecond per frame to let it progress.
        stepUntil(() -> !(game.getScreen() instanceof com.galravo.screens.LoadingScreen), 3000);
        // Twenty more frames let the first screen's entry actions settle before the test acts.
        step(20);
        return game;
    }

    public static void stop() {
        if (game != null) game.dispose();
        synchronized (posted) {
            // Drops runnables the old game posted, so they never run against a new game.
            posted.clear();
        }
        game = null;
    }

    /** Runs what was posted to the render thread, then renders one frame. */
    public static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            List<Runnable> run;
            // The copy is taken and the list cleared under the lock, then run outside it, so a
            // runnable that posts again lands in the next frame instead of this one.
            synchronized (posted) {
                run = new ArrayList<Runnable>(posted);
                posted.clear();
            }
            for (Runnable r : run) r.run();
            game.render();
        }
    }

    /** Steps until the condition holds, failing after maxFrames; a real millisecond passes per frame for the asset loader's threads and libGDX Timer tasks. */
    public static void stepUntil(Callable<Boolean> condition, int maxFrames) {
        try {
            for (int i = 0; i < maxFrames; i++) {
                // Checked before each frame, so a condition that already holds costs no frame.
                if (condition.call()) return;
                step(1);
                Thread.sleep(1);
            }
            // One last check after the final frame, so exactly maxFrames frames are allowed.
            if (condition.call()) return;
        } catch (Exception e) {
            // Anything the condition throws is rethrown unchecked.
            throw new RuntimeException(e);
        }
        throw new AssertionError("condition not reached in " + maxFrames + " frames");
    }

    public static AbstractStage stage() {
        // Reads the current screen's field named stage; throws if neither the screen class nor any
        // superclass declares it.
        return (AbstractStage) get(game.getScreen(), "stage");
    }

    /** Taps the centre of the actor, as a finger on the screen. */
    public static void tap(Actor actor) {
        // Centre in actor-local coordinates, converted up through its parents to stage
        // coordinates.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Stage stage = actor.getStage();
        // Converted in place to screen pixels, with y counted down from the top as touch input
        // expects.
        stage.stageToScreenCoordinates(p);
        // Pointer 0 and button 0, with coordinates truncated to whole pixels; down then up at one
        // point is a click for scene2d listeners, and the frame after lets their actions run.
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
        step(1);
    }

    public static void back() {
        // Sent straight to the stage's key handling, not through Gdx.input.
        stage().keyDown(Input.Keys.BACK);
        step(1);
    }

    /** The first actor of the given type on the current stage, or null. */
    public static <T> T find(Class<T> type) {
        List<T> all = findAll(type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T> List<T> findAll(Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(stage().getRoot(), type, found);
        return found;
    }

    private static <T> void collect(Actor actor, Class<T> type, List<T> found) {
        // Pre-order walk: an actor is listed before its children, and children in group order, so
        // find returns the outermost, earliest match.
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(child, type, found);
        }
    }

    /** A field of the object by name, private ones and those of its superclasses included. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String field) {
        // Walks from the runtime class upward; the first class declaring the name wins, so a
        // subclass field hides a superclass field of the same name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                // Unchecked cast: a wrong T shows up as ClassCastException where the caller uses
                // the result.
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("no field " + field);
    }

    public static void set(Object target, String field, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                // Field.set unboxes a wrapper into a primitive field, so set(gs, "movesLeft", 1)
                // stores the int 1.
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("no field " + field);
    }

    /** Forgets the platform lines printed so far. */
    public static void clearPlatformCalls() {
        synchronized (platformOut) {
            // Empties the buffer so later checks see only new output.
            platformOut.reset();
        }
    }

    /** True when the stand-in printed a line starting with "platform: " + call since the last clear. */
    public static boolean platformCalled(String call) {
        synchronized (platformOut) {
            // Searches all text recorded since the last clear for the substring anywhere, so an
            // earlier print of the same call also matches.
            return platformOut.toString().contains("platform: " + call);
        }
    }
}
