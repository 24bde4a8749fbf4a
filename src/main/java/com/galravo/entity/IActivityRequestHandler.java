/*
 * Declares the contract the game core uses to reach platform services: analytics tracking, ads,
 * app links, leaderboards and achievements, Facebook login with score sync and sharing, dialogs
 * and language queries. The nested interfaces are callbacks that carry results back. The App42
 * listeners return social and storage results, ICompleted reports a finished share,
 * IConfirmHandler reports a dialog answer, and IGameEvent receives board events that carry cell
 * and world-coordinate arguments. Every listener-taking method except onFacebookLogin is void, so
 * the outcome of those calls reaches the caller only through the listener it passed in.
 */
package com.galravo.entity;

import com.galravo.actors.SquareUI;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

public interface IActivityRequestHandler {

    // analytics

    public void trackScreenView(String screenName);

    public void trackButtonClick(String screenName, String buttonName);

    public void trackDialogView(String dialogName);

    public void trackUserLanguage(String lang);

    // monetize
    void showAds(boolean show);

    void showBannerAd();

    void showSplashAd();

    void showNativeAd(int x);

    void showSmartWall(int mode);

    void showSmartWallDirect();

    /**
     * Returns a boxed Boolean, so the declared type permits null, and a caller that unboxes the
     * result directly throws if an implementation returns null.
     */
    Boolean isShowAdDirect();

    public void gotoApp(String address);

    /**
     * The no-argument overload reports its outcome as a boolean, unlike the overload that takes an
     * address.
     */
    public boolean gotoApp();

    void moreApp();

    // google service
    void showLeaderboard();

    void showLeaderboard(int mode);

    void unlockStarCollector();

    public void increasePerfectText();

    void increaseBoosterActivated(String boosterName);

    // facebook
    boolean isFacebookLogin();

    /**
     * The only Facebook method here that both returns a value and takes a listener, so a caller
     * can branch on the immediate result and still wait for the callback.
     */
    boolean onFacebookLogin(App42SocialServiceListener handler);

    void linkUserFacebookAccount(App42SocialServiceListener handler);

    /**
     * On success the listener's onSynScoreServerToLocalSuccess receives the open level and a list
     * of scores.
     */
    void synScoreServerToLocal(App42SocialServiceListener handler);

    public void getLastLevelOfFriends(App42StorageLevelServiceListener handler, int maxItems);

    /**
     * The result arrives through onGetTopNRankersFromFacebookSuccess as three lists that are read
     * by matching index.
     */
    public void getFriendBestScore(int mode, int level,
                                   App42StorageServiceListener handler);

    void submitScoreFacebook(int score, int mode,
                             App42ScoreServiceListener handler);

    void submitLastFacebookLevel(int lastLevel, int mode);

    void submitWin(int score, int star, int level, int facebookId);

    // submit action mode
    void submitScoreFacebookLevel(int score, int level, boolean bFinish, int star, int mode, App42ScoreServiceListener handler);

    void submitWinLevel(int level, int moveLeft, int score, int failCount, int mode);

    void submitFail(int level, int facebookId);


    void logoutFacebook();

    // share facebook
    void shareScoreOnFacebook(int score, int mode, int stars, ICompleted handler);

    void shareScoreOnFacebookLevel(int score, int level, int star, int facebookId, ICompleted handler);

    void shareHighScoreOnFacebook(int mode, int score, int level, ICompleted handler);

    void shareGameOnFacebook(ICompleted handler);

    void shareGameIntent();

    // achivement
    void unlockPlayerLevel(int level, int mode);

    void showAchivementBoard();

    // assets translate string
    String readUpdateLevel(int localLevelCategory);


    // show message
    void showOkDialog(IConfirmHandler handler, int resid);

    // lang
    String getEnglishDisplayName();

    String getCurrentLanguageCode();

    String getCurrentLanguageName();

    /**
     * Two-outcome callback passed to showOkDialog; an implementation calls yes or no.
     */
    public interface IConfirmHandler {
        public void yes();

        public void no();
    }

    public interface IGameEvent {
        public void refreshFail();

        /**
         * Overload that also carries the world position where the score change happened; the
         * single-argument form carries only the amount.
         */
        void changeScore(float x, float y, int score);

        public void changeScore(int score);

        public void collectFall(SquareUI cellDest, Square.Type pieceType);

        void collectType(SquareUI cellDest, Square.Type pieceType, boolean bonus);

        void finishState();

        public void collectCoin(float x, float y);

        void removeCellType(Actor actor);

        public void removeChain(SquareUI piece);

        void decreaseMove(boolean bStart);

        void achieveMultilier(int multiplier);

        void killMonster(SquareUI cellDest, Square.Type type);

        void changeEmotionPlay(int num);

        void collectMonsterCookie(SquareUI cell, boolean deadLock);

        void addRandomBooster(float worldX, float worldY, int numBooster1, int numBooster2, Square.Booster linePiece);

        void fireBullet(float worldX, float worldY);

        void fireBoss(float worldX, float worldY, float x, float y, SquareUI cellDest);

        void boardInitFinish();
    }

    public interface ICompleted {
        void onCompleted();
    }

    /**
     * Parameters are ordered row first (y), then column (x).
     */
    public interface IEffect {
        public void proccessSquare(int y, int x);
    }

    /**
     * The three lists are parallel, so index i of each describes the same ranker.
     */
    public static interface App42StorageServiceListener {
        public void onGetTopNRankersFromFacebookSuccess(List<String> rankerList, List<Integer> scoreList, List<String> facebookIdList);
    }

    public static interface App42ScoreServiceListener {
        public void onSaveUserScoreSuccess();

    }

    public static interface App42SocialServiceListener {
        public void onLinkUserFacebookAccountSuccess();

        public void onSynScoreServerToLocalSuccess(int openLevel, ArrayList<Integer> arrScore);

    }

    /**
     * Declares two separate completions, one for linking the account and one for the score sync.
     */
    public static interface IFBLoginCompleted {

        public void onLinkAccountComplete();

        public void onSynScoreCompleted();
    }

    public static interface App42StorageLevelServiceListener {
        public void onGetLastLevelOfFriendsSuccess(List<String> rankerList, List<Integer> scoreList);
    }

    void submitScoreGamePlayServices(int score, int mode);

    void forceExit();

    void connectGoogleGamePlayServices();


}
