/*
 * Tests the shop dialog: buying boosters, free-coin offers and promo codes, each from level 1 with
 * a chosen number of coins. openShop starts the level with BoostersTest.play, sets the coins and
 * opens the shop; press taps a button and steps 30 frames; button finds an ExtButton by its
 * dialog-atlas region, and other test classes reuse these helpers. Purchases change the coin count
 * at once, while boosters reach the preferences and booster buttons only when the shop closes.
 */
package com.galravo;

import com.galravo.actors.BoosterButton;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.dialog.FreeCoinDlg;
import com.galravo.dialog.InputPromoCodeDlg;
import com.galravo.dialog.MessageBoxDlg;
import com.galravo.dialog.ShopDlg;
import com.galravo.dialog.ToolTipDlg;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.LanguagesManager;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galravo.GameHarness.*;
import static org.junit.Assert.*;

public class ShopTest {
    @After
    public void tearDown() {
        stop();
    }

    /** The button drawn with this dialog-atlas region inside the group. */
    static ExtButton button(Group in, String region) {
        for (ExtButton b : findAll(ExtButton.class))
            if (b.isDescendantOf(in) && ((ExtImage) get(b, "background")).getBackground() == Assets.atDialog.findRegion(region)) return b;
        return null;
    }

    /** Level 1 with this many coins, the shop opened from the booster bar's shop button. */
    static ShopDlg openShop(int coins, Object... prefs) {
        GameStage stage = BoostersTest.play("Easy", prefs);
        // Coins are set after the level starts and before the shop opens.
        GalraVoGame.prefs.putInteger("Coin", coins);
        tap(get(stage, "shopButton"));
        // Waits up to 60 frames for the shop, then 20 more for it to settle.
        stepUntil(() -> find(ShopDlg.class) != null, 60);
        step(20);
        return find(ShopDlg.class);
    }

    static void press(ExtButton b) {
        tap(b);
        step(30);
    }

    static String coinLabel(ShopDlg shop) {
        return ((ExtLabel) get(shop, "lblCoin")).getText().toString();
    }

    @Test
    public void buyingSpendsCoinsAtOnceAndTheBoostersAreSavedWhenTheShopCloses() {
        // IsActiveColorPop is passed so the ColorPop purchase goes through.
        ShopDlg shop = openShop(130, "IsActiveColorPop", true);
        GameStage stage = (GameStage) stage();
        assertTrue(GalraVoGame.prefs.getBoolean("Is_Shop_Clicked"));
        for (String b : new String[]{"btnHammer", "btnBoom", "btnThunderH", "btnThunderV", "btnColorPop"}) press(get(shop, b));
        // Costs per press: 15 + 20 + 20 + 20 + 30 = 105, leaving 130 - 105 = 25.
        assertEquals(130 - 15 - 20 - 20 - 20 - 30, GalraVoGame.prefs.getInteger("Coin"));
        // Boosters are not saved while the shop is open.
        assertEquals(0, GalraVoGame.prefs.getInteger("Hammer"));
        step(30);
        assertEquals("25", coinLabel(shop));
        press(button(shop, "btn_back"));
        step(20);
        assertNull(find(ShopDlg.class));
        // Units each press gives: 3 hammers, 2 of each bomb and thunder, 1 colour pop.
        int[] bought = {3, 2, 2, 2, 1};
        String[] keys = {"Hammer", "Boom", "ThunderH", "ThunderV", "ColorPop"};
        String[] buttons = {"hammerButton", "bombButton", "thunderHButton", "thunderVButton", "colorPopButton"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], bought[i], GalraVoGame.prefs.getInteger(keys[i]));
            assertEquals(keys[i], bought[i], ((BoosterButton) get(stage, buttons[i])).getNumber());
        }
        assertEquals(25, GalraVoGame.prefs.getInteger("Coin"));
        // The shop button's _lblNumber shows the coin count.
        assertEquals("25", ((ExtLabel) get(get(stage, "shopButton"), "_lblNumber")).getText().toString());
    }

    @Test
    public void freeCoinOffersEachPayOnceThenTooFewCoinsShowsATip() {
        ShopDlg shop = openShop(10);
        // The first low-coin opening offers free coins by itself, once.
        FreeCoinDlg free = find(FreeCoinDlg.class);
        assertNotNull(free);
        // ShowFreeCoinDialog marks that the offer opened by itself, so it does so only once.
        assertTrue(GalraVoGame.prefs.getBoolean("ShowFreeCoinDialog"));
        step(20);
        press(button(free, "btn_close"));
        assertNull(find(FreeCoinDlg.class));
        // Too few coins for lollipops: the offers come back while any is unclaimed.
        press(get(shop, "btnHammer"));
        free = find(FreeCoinDlg.class);
        assertNotNull(free);
        assertEquals(10, GalraVoGame.prefs.getInteger("Coin"));
        clearPlatformCalls();
        // Package names in the order findAll returns the offer buttons.
        String[] packages = {"more_app", "com.galravo.jellypop2", "com.galravo.cookiestar", "com.galravo.fishcrush", "com.galravo.monsterbubble"};
        List<ExtButton> offers = new ArrayList<ExtButton>();
        for (ExtButton b : findAll(ExtButton.class))
            if (b.isDescendantOf(free) && b != button(free, "btn_close")) offers.add(b);
        assertEquals(5, offers.size());
        for (int i = 0; i < offers.size(); i++) {
            press(offers.get(i));
            // Each offer adds 10: i = 0 gives 20 and i = 4 gives 60.
            assertEquals(20 + 10 * i, GalraVoGame.prefs.getInteger("Coin"));
            assertTrue(packages[i], GalraVoGame.prefs.getBoolean(packages[i] + "_click"));
            assertEquals(20 + 10 * i + "", coinLabel(shop));
        }
        assertTrue(platformCalled("moreApp()"));
        // The first offer calls moreApp and the other four call gotoApp with their package.
        for (int i = 1; i < packages.length; i++) assertTrue(platformCalled("gotoApp(" + packages[i] + ")"));
        press(offers.get(0));
        // A second press of a claimed offer pays nothing: coins stay 60.
        assertEquals(60, GalraVoGame.prefs.getInteger("Coin"));
        press(button(free, "btn_close"));
        // Spend it all on bombs; with every offer taken, a tip says there are too few coins.
        for (int i = 0; i < 3; i++) press(get(shop, "btnBoom"));
        assertEquals(0, GalraVoGame.prefs.getInteger("Coin"));
        press(get(shop, "btnBoom"));
        // With every offer claimed, too few coins show a tooltip instead of the offers.
        assertNull(find(FreeCoinDlg.class));
        ToolTipDlg tip = find(ToolTipDlg.class);
        assertNotNull(tip);
        assertEquals(LanguagesManager.getInstance().getString("tooltip_shop_not_enough_coin"), get(tip, "text"));
    }

    /** Taps the shop's promo button, then reads and closes each message in turn, as the prompt reopens. */
    static List<String> enterPromo(ShopDlg shop, String... answers) {
        // Answers are queued for the text prompt, which takes one each time it opens.
        textAnswers.addAll(Arrays.asList(answers));
        press(button(shop, "promo_code"));
        List<String> messages = new ArrayList<String>();
        // Each closed message reopens the prompt, until one is not followed by a message box.
        for (MessageBoxDlg msg; (msg = find(MessageBoxDlg.class)) != null; ) {
            messages.add(get(msg, "text"));
            press(button(msg, "btn_close"));
        }
        return messages;
    }

    @Test
    public void promoCodesAreCheckedAndEachPaysOnce() {
        ShopDlg shop = openShop(20);
        // Empty and unknown codes explain and ask again; a valid one pays and does not ask again.
        assertEquals(Arrays.asList("Please input your promotion code.", LanguagesManager.getInstance().getString("invalid_code"),
                "Thank you! You got 50 Coins to play. Let enjoy!"), enterPromo(shop, "", "nope", "coin50", "spare"));
        // spare is still queued, which shows the prompt did not reopen after the valid code.
        assertEquals("spare", textAnswers.poll());
        // 20 starting coins plus 50 from the code gives 70.
        assertEquals(70, GalraVoGame.prefs.getInteger("Coin"));
        assertEquals("70", coinLabel(shop));
        assertEquals(Arrays.asList("Your code is used.", "Thank you! You got 10 Hammers to play. Let enjoy!"), enterPromo(shop, "coin50", "hammer10"));
        assertEquals(Arrays.asList("Your code is used.", "Your code is used."), enterPromo(shop, "hammer10", "coin50"));
        // Used codes are stored in PROMO_CODE in the order used, joined by semicolons.
        assertEquals("coin50;hammer10", GalraVoGame.prefs.getString("PROMO_CODE"));
        assertEquals(70, GalraVoGame.prefs.getInteger("Coin"));
        assertEquals(10, GalraVoGame.prefs.getInteger("Hammer"));
        press(button(shop, "btn_back"));
        assertEquals(70, GalraVoGame.prefs.getInteger("Coin"));
        assertEquals(10, GalraVoGame.prefs.getInteger("Hammer"));
        // After the shop closes, the 10 hammers reach both the preferences and the hammer button.
        assertEquals(10, ((BoosterButton) get(stage(), "hammerButton")).getNumber());
    }

    @Test
    public void promoDialogReadsTheCodeTypedInItsField() {
        BoostersTest.home();
        InputPromoCodeDlg dlg = new InputPromoCodeDlg();
        stage().addActor(dlg);
        step(20);
        // The dialog is built directly on the home screen, with no shop around it.
        ExtButton ok = BoostersTest.button(dlg, "OK");
        press(ok);
        // OK with an empty field shows a tooltip, not a message box.
        assertEquals("Please input your promotion code.", get(find(ToolTipDlg.class), "text"));
        int coins = GalraVoGame.prefs.getInteger("Coin");
        // Types into the first TextField found.
        find(TextField.class).setText("coin50");
        press(ok);
        assertEquals(coins + 50, GalraVoGame.prefs.getInteger("Coin"));
        assertEquals("coin50", GalraVoGame.prefs.getString("PROMO_CODE"));
    }
}
