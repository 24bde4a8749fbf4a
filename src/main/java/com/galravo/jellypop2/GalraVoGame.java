/*
 * Sets up the libGDX game and gives screens a single entry point to platform services. In create
 * it builds a 640x960 camera, the shared static AssetManager and the Settings store, and counts
 * the launch. It then hands control to ScreenManager, which builds and shows the loading screen.
 * Apart from the lifecycle overrides, each public method forwards its arguments unchanged to the
 * injected IActivityRequestHandler and returns what that handler returns. The static assets and
 * prefs fields are only set between create and dispose, so other classes that read them, such as
 * FontManager, must run inside that window.
 */
package com.galravo.jellypop2;

import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.IActivityRequestHandler.App42ScoreServiceListener;
import com.galravo.entity.IActivityRequestHandler.App42SocialServiceListener;
import com.galravo.entity.IActivityRequestHandler.App42StorageLevelServiceListener;
import com.galravo.entity.IActivityRequestHandler.App42StorageServiceListener;
import com.galravo.entity.IActivityRequestHandler.ICompleted;
import com.galravo.entity.IActivityRequestHandler.IConfirmHandler;
import com.galravo.entity.Settings;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class GalraVoGame extends Game {

    /**
     * Platform bridge passed in by the launcher. The forwarding methods call it without a null
     * check, so building the game with null makes each of them throw NullPointerException.
     */
    private IActivityRequestHandler myRequestHandler;
    private OrthographicCamera camera;

    /**
     * Defaults to Desktop. Because it is static and public, any code can reassign it, and it is
     * read without an instance.
     */
    public static Platform platform = Platform.Desktop;
    /**
     * Shared settings store. It is created in create and set back to null in dispose.
     */
    public static Settings prefs;

    /**
     * Asset manager shared by every class that loads through GalraVoGame.assets. It is null before
     * create and after dispose, so a load or get outside that window throws NullPointerException.
     */
    public static AssetManager assets;

    public enum Platform {
        Desktop, Android, Web
    }

    /**
     * Only stores the handler. Graphics objects wait for create, which libGDX calls once the
     * application and its graphics context exist.
     */
    public GalraVoGame(IActivityRequestHandler handler) {
        myRequestHandler = handler;
    }

    @Override
    public void create() {
        this.camera = new OrthographicCamera(640, 960);
        // Moving the camera to half the viewport, here (320, 480), makes the view cover x from 0
        // to 640 and y from 0 to 960 rather than being centred on the origin.
        this.camera.position.set(this.camera.viewportWidth / 2,
                this.camera.viewportHeight / 2, 0);
        // Recomputes the camera matrices after the position change. Without this call the camera
        // would still use its origin-centred view.
        this.camera.update();
                
        assets = new AssetManager();
        
        prefs = new Settings();
        // Stores the launch count plus one under launch_count, so a stored 4 becomes 5. Flush
        // writes it to persistent storage right away.
        prefs.putInteger("launch_count", prefs.getLaunchCountApp() + 1);
        prefs.flush();
        
        // Must come before show, because ScreenManager.show returns without doing anything while
        // no game is set.
        ScreenManager.getInstance().initialize(this);
        // Creates the loading screen on first use, caches it and makes it the current screen.
        ScreenManager.getInstance().show(ScreenManager.Screens.LOADING);        
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen before the managers below dispose the cached
        // screens.
        super.dispose();
        
        prefs = null;
        // Disposes the cached screens and clears the singleton, so a later getInstance builds a
        // fresh manager.
        ScreenManager.getInstance().dispose();
        SoundManager.getInstance().dispose();
        Assets.dispose();
        // The shared asset manager is disposed after the managers, then set to null so later uses
        // fail at once rather than reaching freed resources.
        assets.dispose();
        assets = null;
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /*
     * 
     * define in here to direct call to call function of android activity
     * and some other
     * 
     */
    public void showAdv() {
        // showAdv and hideAdv share one handler call and differ only in the flag they pass, true
        // here and false below.
        myRequestHandler.showAds(true);
    }

    public void hideAdv() {
        myRequestHandler.showAds(false);
    }

    public void gotoApp() {
        myRequestHandler.gotoApp();
    }
    
    public void forceExit() {
        myRequestHandler.forceExit();
    }

    /**
     * Overload that passes a target URI to the handler instead of using its default target.
     */
    public void gotoApp(String uri) {
        myRequestHandler.gotoApp(uri);
    }

    public void moreApp() {
        myRequestHandler.moreApp();
    }

    public void showOkDialog(IConfirmHandler confirmDialogListener, int num) {
        myRequestHandler.showOkDialog(confirmDialogListener, num);
    }

    public void submitScoreGamePlayServices(int score,int gameMode) {
        myRequestHandler.submitScoreGamePlayServices(score, gameMode);
    }

    public void showLeaderboard() {
        myRequestHandler.showLeaderboard();
    }
    /**
     * Overload that opens the leaderboard for one game mode instead of the default board.
     */
    public void showLeaderboard(int gameMode) {
        myRequestHandler.showLeaderboard(gameMode);
    }

    public void increasePerfectText() {
        myRequestHandler.increasePerfectText();
    }

    public void unlockPlayerLevel(int level, int gameMode) {
        myRequestHandler.unlockPlayerLevel(level, gameMode);
    }

    public void increaseBoosterActivated(String boosterName) {
        myRequestHandler.increaseBoosterActivated(boosterName);
    }

    public void showBannerAd() {
        myRequestHandler.showBannerAd();
    }

    public void showNativeAd(int speed) {
        myRequestHandler.showNativeAd(speed);
    }

    /**
     * Returns the handler's boxed Boolean as is. A caller that unboxes it to boolean gets a
     * NullPointerException if the handler returns null.
     */
    public Boolean isShowAdDirect() {
       return myRequestHandler.isShowAdDirect();
    }

    public void showSmartWallDirect() {
       myRequestHandler.showSmartWallDirect();

    }

    public void unlockStarCollector() {
        myRequestHandler.unlockStarCollector();
    }

    public void showAchivementBoard() {
        myRequestHandler.showAchivementBoard();
    }

    public void shareGameIntent() {
        myRequestHandler.shareGameIntent();
    }

    public void submitScoreFacebook(final int score, final int gameMode, App42ScoreServiceListener listener){
        myRequestHandler.submitScoreFacebook(score, gameMode, listener);
    }
    public void submitScoreFacebookLevel(final int score, final int level, boolean bFinish,int star,final int gameMode, App42ScoreServiceListener scoreListener) {
        myRequestHandler.submitScoreFacebookLevel(score, level, bFinish,star,gameMode, scoreListener);
    }
    public void getLastLevelOfFriends(App42StorageLevelServiceListener listener, int game_mode) {
        myRequestHandler.getLastLevelOfFriends(listener, game_mode);
    }
    public boolean onFacebookLogin(App42SocialServiceListener listener) {
        return myRequestHandler.onFacebookLogin(listener);
    }

    public boolean isFacebookLogin() {
        return myRequestHandler.isFacebookLogin();
    }

    public void logoutFacebook() {
        myRequestHandler.logoutFacebook();
    }

    public void showSmartWall(int gameMode) {
        myRequestHandler.showSmartWall(gameMode);
    }

    public void  showSplashAd() {
        myRequestHandler.showSplashAd();
    }

    public void submitWinLevel(int level, int moveLeft, int score, int failCount, int gameMode) {
        myRequestHandler.submitWinLevel(level, moveLeft, score, failCount, gameMode);
    }

    public void submitWin(int levelId, int score, int stars, int gameMode) {
        myRequestHandler.submitWin(levelId, score, stars, gameMode);
    }

    /**
     * Returns the handler's string for this level id unchanged, with no parsing here.
     */
    public String readUpdateLevel(int levelId) {
        return myRequestHandler.readUpdateLevel(levelId);

    }

    public void submitFail(int levelId, int Score) {
        myRequestHandler.submitFail(levelId, Score);
    }

    public void shareScoreOnFacebook(int score, int gameMode,int stars, ICompleted listener) {
        myRequestHandler.shareScoreOnFacebook(score, gameMode, stars, listener);
    }
     public void shareScoreOnFacebookLevel(int score, int level, int gold, int worldMode, ICompleted listener) {
        myRequestHandler.shareScoreOnFacebookLevel(score, level, gold, worldMode, listener);
    }
    public void shareGameOnFacebook(ICompleted listener) {
        myRequestHandler.shareGameOnFacebook(listener);
    }

    public void shareHighScoreOnFacebook(final int gameMode, int score,int level, ICompleted listener) {
        myRequestHandler.shareHighScoreOnFacebook(gameMode, score, level, listener);
    }

    public void submitLastFacebookLevel(final int lastLevel, int gameMode) {
        myRequestHandler.submitLastFacebookLevel(lastLevel, gameMode);
    }

    public void linkUserFacebookAccount(App42SocialServiceListener listener) {
        myRequestHandler.linkUserFacebookAccount(listener);
    }

    public void synScoreServerToLocal(App42SocialServiceListener listener) {
        myRequestHandler.synScoreServerToLocal(listener);
    }

    public void getFriendBestScore(int gameMode, int levelId,App42StorageServiceListener listener) {
        myRequestHandler.getFriendBestScore(gameMode, levelId, listener);
    }

    /**
     * This method and the tracking methods below only pass screen, dialog, button and language
     * names through to the handler.
     */
    public void trackScreenView(String screenName) {
        myRequestHandler.trackScreenView(screenName);
    }

    public void trackDialogView(String dialogName) {
        myRequestHandler.trackDialogView(dialogName);
    }

    public void trackButtonClick(String screenName, String buttonName) {
        myRequestHandler.trackButtonClick(screenName, buttonName);
    }

    public void trackUserLanguage(String languageCode) {
        myRequestHandler.trackUserLanguage(languageCode);
    }

    /**
     * This method and the next two return the handler's language strings unchanged.
     */
    public String getCurrentLanguageCode() {
        return myRequestHandler.getCurrentLanguageCode();
    }

    public String getCurrentLanguageName() {
        return myRequestHandler.getCurrentLanguageName();
    }

    public String getEnglishDisplayName() {
        return myRequestHandler.getEnglishDisplayName();
    }

    public void connectGoogleGamePlayServices() {
        myRequestHandler.connectGoogleGamePlayServices();
    }
}
