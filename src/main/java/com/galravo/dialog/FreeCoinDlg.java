/*
 * Builds a dialog that pays a one-time coin reward for each of five promotional links. initLayout
 * draws the panel, title, close button and intro text, then calls createItem once per row,
 * stepping a shared y downward. Each row stores its claim under the preference
 * "<packageName>_click", adds its amount to the "Coin" preference and tells the caller through
 * plusCoinHandler before opening the target. On later openings the stored flag makes that row's
 * button disabled from the start, so each reward can be taken once per saved preference set.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class FreeCoinDlg extends BaseDlg {

    /**
     * Called after a claim has been saved, so the caller can refresh any coin display; it may be
     * null, and the click handler checks for that.
     */
    private IActivityRequestHandler.ICompleted plusCoinHandler;
    private LevelInfo.TargetMode mode;

    public FreeCoinDlg(final LevelInfo.TargetMode mode, final IActivityRequestHandler.ICompleted plusCoinHandler) {
        this.mode = mode;
        this.plusCoinHandler = plusCoinHandler;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        ScreenManager.getInstance().getGame().showBannerAd();

        ScreenManager.getInstance().getGame().trackDialogView("FreeCoinDlg");

        SimpleImage box = new SimpleImage(Assets.atDialog.findRegion("box_pause"));
        box.setHeight(700);
        // The layout assumes a 640-wide content area, so subtracting the width and halving centers
        // the box horizontally; at y 10 with height 700, its top edge is at 710.
        box.setPosition((640 - box.getWidth()) / 2, 10);
        content.addActor(box);

        SimpleImage title = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        // The title banner straddles the box's top edge: half of it sits above the edge and half
        // below.
        title.setPosition((640 - title.getWidth()) / 2, box.getY() + box.getHeight() - title.getHeight() / 2);
        content.addActor(title);

        BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
        int total_lock = GalraVoGame.prefs.getInteger("CurrentLevel" + LevelInfo.TargetMode.getValueInt(mode));
        ExtLabel lblCongrate = new ExtLabel(LanguagesManager.getInstance().getString("free_coin"), titleFont);
        lblCongrate.setWidth(title.getWidth());
        lblCongrate.setPosition(title.getX(), title.getY() +
                (title.getHeight() - lblCongrate.getHeight()) / 2 + 8);
        lblCongrate.setAlignment(Align.center);
        lblCongrate.autoFontScale();
        content.addActor(lblCongrate);

        BitmapFont textFont = FontManager.getInstance().getFont("button");

        ExtButton closeBtn = new ExtButton(Assets.atDialog.findRegion("btn_close"));
        // The close button is pinned 53 px from the right edge and 50 px below the top, inside the
        // top-right corner.
        closeBtn.setPosition(box.getX() + box.getWidth() - 53, box.getY() + box.getHeight() - 50);

        closeBtn.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog();
                    }
                }));
            }
        }));

        content.addActor(closeBtn);

        BitmapFont textNumFont = FontManager.getInstance().getFont("fntMission");

        // The first row y is 190 below the box top. With the box top at 710, that is 520, and the
        // intro text sits 20 higher at 540.
        float text_x = box.getX() + 30, text_y = box.getY() + box.getHeight() - 190;

        ExtLabel text = new ExtLabel(LanguagesManager.getInstance().getString("need_free_coin"), textNumFont);
        text.setSize(box.getWidth() - 40, 100);
        text.setWrap(true);
        text.setAlignment(Align.center);
        text.setPosition(text_x, text_y + 20);
        text.setFontScale(0.8f);
        content.addActor(text);

        // Each step below sets the next row's y. Plain rows are 55 apart and rows with a logo get
        // 90 to 110, so the rows land at 465, 410, 320, 210 and 100.
        text_y -= 55;

        // Every coin button shares this x, 128 px left of the box's right edge, so the buttons
        // line up in one column.
        float btton_x = box.getX() + box.getWidth() - 128;

        // "more_app" is not a package; createItem's click handler treats it as the one case that
        // calls moreApp instead of gotoApp.
        createItem(text_x, text_y, btton_x, 10, "Play more games", "more_app", null);
        text_y -= 55;
        createItem(text_x, text_y, btton_x, 10, "Rate Jelly Pop 2", "com.galravo.jellypop2", null);
        text_y -= 90;
        createItem(text_x, text_y, btton_x, 10, "Download \r\nCookie Star", "com.galravo.cookiestar", "logo_cookie_star");
        text_y -= 110;
        createItem(text_x, text_y, btton_x, 10, "Download \r\nFish Crush", "com.galravo.fishcrush", "logo_fish_crush");
        text_y -= 110;
        createItem(text_x, text_y, btton_x, 10, "Download \r\nMonster Bubble", "com.galravo.monsterbubble", "logo_monster_bubble");
    }

    /**
     * Adds one reward row at (text_x, text_y), with the coin button at (btton_x, text_y).
     * packageName serves both as the preference key prefix and as the target that is opened; logo
     * may be null when the row has no image.
     */
    private void createItem(float text_x, float text_y, float btton_x, final int amount, String text, final String packageName, String logo) {

        BitmapFont textNumFont = FontManager.getInstance().getFont("fntMission");

        float font_scale = 0.7f;
        // Download rows hold two lines because of the embedded line break, so they use a smaller
        // scale to fit the row height.
        if (text.contains("Download")) font_scale = 0.6f;
        // the label may shift down, the coin button stays on the row's y
        float label_y = text_y;
        if (logo != null) {
            SimpleImage logoImg = new SimpleImage(Assets.atDialog.findRegion(logo));
            logoImg.setSize(100, 100);
            // The 100x100 logo is moved down by (100 - 43) / 2 = 28.5 from the row's y, and the
            // label then starts 10 px to the right of it.
            logoImg.setPosition(text_x, text_y - (logoImg.getHeight() - 43) / 2);
            content.addActor(logoImg);

            text_x += logoImg.getWidth() + 10;
            label_y -= 18;
        }

        // A row that is both a logo row and a Download row drops its label by 18 + 10 = 28 in
        // total.
        if (text.contains("Download")) label_y -= 10;

        ExtLabel label = new ExtLabel(text, textNumFont);
        label.setPosition(text_x, label_y);
        label.setFontScale(font_scale);
        content.addActor(label);

        String bgName = "bg_button_number_coin";
        boolean click = false;
        // A stored flag means this row was claimed on an earlier opening, so the button is built
        // with the greyed background and disabled at the end of createItem.
        if (GalraVoGame.prefs.getBoolean(packageName + "_click")) {
            click = true;
            bgName = "bg_button_number_coin_dis";
        }

        final ExtButton coin = new ExtButton(Assets.atDialog.findRegion(bgName));
        coin.setPosition(btton_x, text_y);
        coin.addText("+" + amount, FontManager.getInstance().getFont("fntShop"), 3, 20, 0.83f);
        content.addActor(coin);

        coin.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The claim flag is written and flushed before the coins are added, then the coin
                // total is flushed on its own. For example, with 50 stored and an amount of 10,
                // "Coin" becomes 60.
                GalraVoGame.prefs.putBoolean(packageName + "_click", true);
                GalraVoGame.prefs.flush();

                int curCoin = GalraVoGame.prefs.getInteger("Coin");
                GalraVoGame.prefs.putInteger("Coin", curCoin + amount);
                GalraVoGame.prefs.flush();

                // This runs only after the new total is flushed, so a handler that reads "Coin"
                // sees the updated value.
                if (plusCoinHandler != null) {
                    plusCoinHandler.onCompleted();
                }

                ExtLabel added = new ExtLabel("+" + amount + " " + LanguagesManager.getInstance().getString("coins"), FontManager.getInstance().getFont("dialog_title"));
                added.setPosition((640 - added.getWidth()) / 2, 500);
                Utils.makeLabelFly(added, 0.7f, 100);
                content.addActor(added);

                // Disabling the button in the same tap stops a second claim while the dialog stays
                // open; the background swap matches the look of rows claimed earlier.
                coin.setTouchable(Touchable.disabled);
                coin.setBackground(Assets.atDialog.findRegion("bg_button_number_coin_dis"));
                if (packageName.equals("more_app")) {
                    ScreenManager.getInstance().getGame().moreApp();
                } else
                    ScreenManager.getInstance().getGame().gotoApp(packageName);
            }
        }));

        if (click) coin.setTouchable(Touchable.disabled);
    }

}
