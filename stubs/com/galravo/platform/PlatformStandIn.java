/*
 * Implements IActivityRequestHandler by printing each call with its arguments and answering
 * locally. Two pieces of state link the calls: the Facebook login flag, set by onFacebookLogin and
 * cleared by logoutFacebook, and the best-score map for each mode, raised by submitScoreFacebook
 * and read by synScoreServerToLocal and getFriendBestScore. Listener callbacks go through
 * Gdx.app.postRunnable, so they run on a later frame, after the calling method has returned.
 */
package com.galravo.platform;

import com.galravo.entity.IActivityRequestHandler;
import com.galravo.stages.CurrentSetting;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the phone platform's services: ads, Facebook sign-in and sharing, the App42 cloud
 * score store, Google Play Games leaderboards and achievements, analytics and store links. Nothing
 * leaves this machine: each call prints one line naming the call and its arguments, sign-in
 * succeeds at once, scores are kept in memory, and callbacks reach the game on the render thread.
 */
public class PlatformStandIn implements IActivityRequestHandler {
    private boolean facebookLogin = false;
    /** Best submitted score for each game mode. */
    private final Map<Integer, Integer> scores = new HashMap<Integer, Integer>();

    private void log(String call, Object... args) {
        StringBuilder line = new StringBuilder("platform: ").append(call).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        System.out.println(line.append(')'));
    }

    private void later(Runnable callback) {
        Gdx.app.postRunnable(callback);
    }

    private void completed(final ICompleted handler) {
        if (handler != null) later(new Runnable() {
            @Override
            public void run() {
                handler.onCompleted();
            }
        });
    }

    @Override public void trackScreenView(String screenName) { log("trackScreenView", screenName); }
    @Override public void trackButtonClick(String screenName, String buttonName) { log("trackButtonClick", screenName, buttonName); }
    @Override public void trackDialogView(String dialogName) { log("trackDialogView", dialogName); }
    @Override public void trackUserLanguage(String lang) { log("trackUserLanguage", lang); }

    @Override public void showAds(boolean show) { log("showAds", show); }
    @Override public void showBannerAd() { log("showBannerAd"); }
    @Override public void showSplashAd() { log("showSplashAd"); }
    @Override public void showNativeAd(int x) { log("showNativeAd", x); }
    @Override public void showSmartWall(int mode) { log("showSmartWall", mode); }
    @Override public void showSmartWallDirect() { log("showSmartWallDirect"); }

    @Override
    public Boolean isShowAdDirect() {
        log("isShowAdDirect");
        return Boolean.FALSE;
    }

    @Override public void gotoApp(String address) { log("gotoApp", address); }

    @Override
    public boolean gotoApp() {
        log("gotoApp");
        return false;
    }

    @Override public void moreApp() { log("moreApp"); }

    @Override public void showLeaderboard() { log("showLeaderboard"); }
    @Override public void showLeaderboard(int mode) { log("showLeaderboard", mode); }
    @Override public void unlockStarCollector() { log("unlockStarCollector"); }
    @Override public void increasePerfectText() { log("increasePerfectText"); }
    @Override public void increaseBoosterActivated(String boosterName) { log("increaseBoosterActivated", boosterName); }

    @Override
    public boolean isFacebookLogin() {
        log("isFacebookLogin");
        return facebookLogin;
    }

    @Override
    public boolean onFacebookLogin(final App42SocialServiceListener handler) {
        log("onFacebookLogin");
        facebookLogin = true;
        later(new Runnable() {
            @Override
            public void run() {
                handler.onLinkUserFacebookAccountSuccess();
            }
        });
        return true;
    }

    @Override public void linkUserFacebookAccount(App42SocialServiceListener handler) { log("linkUserFacebookAccount"); }

    /** Answers with the current mode and the score kept for it (none before a submit). */
    @Override
    public void synScoreServerToLocal(final App42SocialServiceListener handler) {
        log("synScoreServerToLocal");
        final int mode = CurrentSetting.CURRENT_MODE;
        final ArrayList<Integer> list = new ArrayList<Integer>();
        if (scores.containsKey(mode)) list.add(scores.get(mode));
        later(new Runnable() {
            @Override
            public void run() {
                handler.onSynScoreServerToLocalSuccess(mode, list);
            }
        });
    }

    @Override public void getLastLevelOfFriends(App42StorageLevelServiceListener handler, int maxItems) { log("getLastLevelOfFriends", maxItems); }

    /** The signed-in player's best score for the mode, as the only row; no row before a submit. */
    @Override
    public void getFriendBestScore(int mode, int level, final App42StorageServiceListener handler) {
        log("getFriendBestScore", mode, level);
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<Integer> list = new ArrayList<Integer>();
        final ArrayList<String> names = new ArrayList<String>();
        if (scores.containsKey(mode)) {
            // An empty id: the panel fetches no picture for it.
            ids.add("");
            list.add(scores.get(mode));
            names.add("Player");
        }
        later(new Runnable() {
            @Override
            public void run() {
                handler.onGetTopNRankersFromFacebookSuccess(ids, list, names);
            }
        });
    }

    @Override
    public void submitScoreFacebook(int score, int mode, final App42ScoreServiceListener handler) {
        log("submitScoreFacebook", score, mode);
        if (!scores.containsKey(mode) || scores.get(mode) < score) scores.put(mode, score);
        if (handler != null) later(new Runnable() {
            @Override
            public void run() {
                handler.onSaveUserScoreSuccess();
            }
        });
    }

    @Override public void submitLastFacebookLevel(int lastLevel, int mode) { log("submitLastFacebookLevel", lastLevel, mode); }
    @Override public void submitWin(int score, int star, int level, int facebookId) { log("submitWin", score, star, level, facebookId); }
    @Override public void submitScoreFacebookLevel(int score, int level, boolean bFinish, int star, int mode, App42ScoreServiceListener handler) { log("submitScoreFacebookLevel", score, level, bFinish, star, mode); }
    @Override public void submitWinLevel(int level, int moveLeft, int score, int failCount, int mode) { log("submitWinLevel", level, moveLeft, score, failCount, mode); }
    @Override public void submitFail(int level, int facebookId) { log("submitFail", level, facebookId); }

    @Override
    public void logoutFacebook() {
        log("logoutFacebook");
        facebookLogin = false;
    }

    @Override
    public void shareScoreOnFacebook(int score, int mode, int stars, ICompleted handler) {
        log("shareScoreOnFacebook", score, mode, stars);
        completed(handler);
    }

    @Override
    public void shareScoreOnFacebookLevel(int score, int level, int star, int facebookId, ICompleted handler) {
        log("shareScoreOnFacebookLevel", score, level, star, facebookId);
        completed(handler);
    }

    @Override
    public void shareHighScoreOnFacebook(int mode, int score, int level, ICompleted handler) {
        log("shareHighScoreOnFacebook", mode, score, level);
        completed(handler);
    }

    @Override
    public void shareGameOnFacebook(ICompleted handler) {
        log("shareGameOnFacebook");
        completed(handler);
    }

    @Override public void shareGameIntent() { log("shareGameIntent"); }
    @Override public void unlockPlayerLevel(int level, int mode) { log("unlockPlayerLevel", level, mode); }
    @Override public void showAchivementBoard() { log("showAchivementBoard"); }

    @Override
    public String readUpdateLevel(int localLevelCategory) {
        log("readUpdateLevel", localLevelCategory);
        return null;
    }

    @Override public void showOkDialog(IConfirmHandler handler, int resid) { log("showOkDialog", resid); }

    @Override
    public String getEnglishDisplayName() {
        log("getEnglishDisplayName");
        return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
    }

    @Override
    public String getCurrentLanguageCode() {
        log("getCurrentLanguageCode");
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getCurrentLanguageName() {
        log("getCurrentLanguageName");
        return Locale.getDefault().getDisplayLanguage(Locale.getDefault());
    }

    @Override public void submitScoreGamePlayServices(int score, int mode) { log("submitScoreGamePlayServices", score, mode); }

    @Override
    public void forceExit() {
        log("forceExit");
        Gdx.app.exit();
    }

    @Override public void connectGoogleGamePlayServices() { log("connectGoogleGamePlayServices"); }
}
