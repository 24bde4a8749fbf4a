/*
 * Builds and runs the shop dialog, where coins buy boosters, promo codes are redeemed and
 * bonus-coin offers are shown. initLayout loads coin and booster counts from GalraVoGame.prefs
 * into the n* fields and lays out a coin header and a column of item rows. Each buy button goes to
 * createFloatingScore or, when coins are short, to showToolTipNotEnough. A purchase saves the coin
 * total at once, but booster counts are written only by saveBooster, which the back button, onBack
 * and onCancel each call before removing the dialog. markActive may schedule a share or rate
 * prompt, or open the free-coin dialog.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtAdFreeCoinButton;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.ShopIconText;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Settings;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class ShopDlg extends BaseDlg {
	/**
	 * Sits inside a transformed Container, so the pulse animations scale lblCoin.getParent()
	 * rather than the label itself.
	 */
	private ExtLabel lblCoin;
	private ShopIconText lblHammer;
	private ShopIconText lblBoom;
	private ShopIconText lblThunderH;
	private ShopIconText lblThunderV;

	/**
	 * Working counts loaded in initLayout; the buy buttons test these rather than prefs, and
	 * saveBooster writes them back.
	 */
	private int nCoin;
	private int nHammer;
	private int nBoom;
	private int nThunderH;
	private int nThunderV;

	private final int PRICE = 10;
	private ExtButton btnHammer;
	private ExtButton btnBoom;
	private ExtButton btnThunderH;
	private ExtButton btnThunderV;

	/**
	 * Number of times the shop layout has been built, kept under "Shop_Launch"; markActive offers
	 * the share prompt only when it equals 2.
	 */
	int launchCount;
	private GameStage gameStage;
	/**
	 * At most one not-enough-coins tooltip is kept: showToolTipNotEnough removes the old one, and
	 * its close handler clears this field.
	 */
	ToolTipDlg tooltip;

	ExtButton freeCoinButton;

	/**
	 * True only when the "IsActiveColorPop" pref is set and the level is not in Action mode; it
	 * selects the taller background and adds a fifth row.
	 */
	private boolean isAddColorPop = false;

	public ShopDlg(GameStage stage) {
		ScreenManager.getInstance().getGame().trackDialogView("ShopDlg");

		this.gameStage = stage;
	}

	@Override
	protected void initLayout() {
		super.initLayout();

		// Read, add one, write back and flush, so the count carries over to the next time the shop
		// opens.
		Settings settings = new Settings();
		launchCount = settings.getInteger("Shop_Launch");
		launchCount += 1;
		settings.putInteger("Shop_Launch", launchCount);
		settings.flush();

		float yPos;

		LevelInfo levelInfo = gameStage.getLevelInfo();
		nCoin = GalraVoGame.prefs.getInteger("Coin", 0);
		isAddColorPop = GalraVoGame.prefs.getBoolean("IsActiveColorPop", false);

		// Action-mode levels never get the fifth row, whatever the pref says.
		if (levelInfo.mode == LevelInfo.TargetMode.Action) {
			isAddColorPop = false;
		}

		nHammer = GalraVoGame.prefs.getInteger("Hammer", 0);
		nBoom = GalraVoGame.prefs.getInteger("Boom", 0);
		nThunderH = GalraVoGame.prefs.getInteger("ThunderH", 0);
		nThunderV = GalraVoGame.prefs.getInteger("ThunderV", 0);
		// Loaded even when the row is hidden, so saveBooster writes the same value back unchanged.
		nColorPop = GalraVoGame.prefs.getInteger("ColorPop", 0);

		BitmapFont font = null;
		ExtLabel label = null;

		Container ctn;
		ExtButton button;
		ExtImage img;

		SimpleImage back = new SimpleImage(Assets.atDialog.findRegion("box_pause"));

		// No colorpop promotion
		if (!isAddColorPop) {
			// Both sizes keep the top edge at 726 (300 + 426 = 726 and 196 + 530 = 726), so the
			// header and the first rows land in the same place; only the bottom grows by 104 for
			// the extra row. The x of (640 - 532) / 2 = 54 centres it on a 640-wide layout.
			back.setSize(532, 426);
			back.setPosition((640 - back.getWidth()) / 2, 300);
		}
		// Add colorpop promotion
		else {
			back.setSize(532, 530);
			back.setPosition((640 - back.getWidth()) / 2, 196);
		}

		content.addActor(back);

		// --------------------OTHER COMPONENTS------------------//
		// --------------HEADER-----------------//
		SimpleImage roof = new SimpleImage(Assets.atDialog.findRegion("roof_shop"));
		// Hangs 50 units below the top of the background, and the title plate is stacked on the
		// roof's top edge, so the whole header follows the background.
		roof.setPosition((640 - roof.getWidth()) / 2, back.getY() + back.getHeight() - 50);
		content.addActor(roof);

		SimpleImage bgTitle = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
		bgTitle.setPosition((640 - bgTitle.getWidth()) / 2, roof.getY() + roof.getHeight() - bgTitle.getHeight());
		content.addActor(bgTitle);

		font = FontManager.getInstance().getFont("dialog_title");
		label = new ExtLabel(LanguagesManager.getInstance().getString("dlg_title_shop"), font);
		label.setSize(bgTitle.getWidth(), bgTitle.getHeight());
		label.setPosition(bgTitle.getX() - 5, bgTitle.getY() + 10);
		label.setAlignment(Align.center);
		label.autoFontScale();
		content.addActor(label);

		button = new ExtButton(Assets.atDialog.findRegion("btn_back"));
		// Added to the dialog rather than to content, so content.getY() is added to convert the
		// title's y into the dialog's coordinates.
		button.setPosition(5, bgTitle.getY() + content.getY());
		addActor(button);

		// Slides out first, then saves counts, removes the dialog, tells the stage the shop closed
		// and restores the banner ad; onBack runs the same sequence.
		button.addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {

					@Override
					public void run() {
						saveBooster();
						removeDialog();
						gameStage.closeShopDialog();
						ScreenManager.getInstance().getGame().showBannerAd();
					}
				}));
			}
		}));

		// -------------COIN DISPLAY---------------//
		SimpleImage icoCoin = new SimpleImage(Assets.atDialog.findRegion("bg_coin_shop"));
		icoCoin.setPosition((640 - icoCoin.getWidth()) / 2, bgTitle.getY() - icoCoin.getHeight() + 5);
		content.addActor(icoCoin);

		img = new ExtImage(Assets.atIcon.findRegion("coin"));
		img.setSize(35, 35);
		img.setPosition(icoCoin.getX() + 15, icoCoin.getY() + (icoCoin.getHeight() - img.getHeight()) / 2);
		content.addActor(img);

		font = FontManager.getInstance().getFont("fntShop");
		lblCoin = new ExtLabel(nCoin + "", font);
		lblCoin.setWidth(90);
		lblCoin.setHeight(icoCoin.getHeight());
		lblCoin.setAlignment(Align.center);
		lblCoin.setFontScale(0.91f);
		// Wrapped in a transformed container centered on its origin (Align.center) so the scale
		// pulses, which act on lblCoin.getParent(), grow from the middle.
		ctn = new Container(lblCoin);
		ctn.setSize(lblCoin.getWidth(), lblCoin.getHeight());
		ctn.setTransform(true);
		ctn.setOrigin(Align.center);
		content.addActor(ctn);
		// Placed 20 units right of the coin icon and 3 lower, so the count sits beside the icon
		// inside the coin box.
		ctn.setPosition(img.getX() + 20, img.getY() - 3);

		font = FontManager.getInstance().getFont("fntShop");
		freeCoinButton = new ExtButton(Assets.atDialog.findRegion("bg_button_number_coin"));
		// Centred under the coin box, 7 units below it; it starts hidden.
		freeCoinButton.setPosition(icoCoin.getX() + (icoCoin.getWidth() - freeCoinButton.getWidth()) / 2, icoCoin.getY() - freeCoinButton.getHeight() - 7);
		freeCoinButton.addText("Free", font, 3, 22, 0.58f);
		content.addActor(freeCoinButton);

		freeCoinButton.addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				showFreeCoinDialog();
			}
		}));

		freeCoinButton.setVisible(false);

		// Promo code button
		button = new ExtButton(Assets.atDialog.findRegion("promo_code"));
		// Placed to the right of the coin label, 55 units past its width, and pulled down so it
		// overlaps the bottom of the coin box.
		button.setPosition(ctn.getX() + lblCoin.getWidth() + 55, ctn.getY() - button.getHeight() + 30);
		button.setScale(0.9f);
		button.autoZoom();
		content.addActor(button);

		button.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				showInputPromoCode();
			}
		}));

		// Start point to draw item
		yPos = back.getY() + back.getHeight() - 55;

		// ITEM 1 - HAMMER
		SimpleImage bg = new SimpleImage(Assets.atDialog.findRegion("bg_shop_item"));
		// The first row starts 55 units below the background's top edge; each later row starts 11
		// units below the bottom of the row above, taken from the previous bg.getY().
		bg.setPosition(320 - bg.getWidth() / 2, yPos - bg.getHeight());

		content.addActor(bg);

		// The icon with its count is wrapped like the coin label so purchases can pulse it from
		// the centre.
		lblHammer = new ShopIconText(Assets.atDialog.findRegion("hammer"), nHammer, 0.91f);
		ctn = new Container(lblHammer);
		ctn.setSize(lblHammer.getWidth(), lblHammer.getHeight());
		ctn.setTransform(true);
		ctn.setOrigin(Align.center);
		content.addActor(ctn);
		ctn.setPosition(bg.getX() - 3, bg.getY() - 5);

		label = new ExtLabel("x 3 Lollipops", font);
		label.setWidth(245);
		label.setAlignment(Align.center);
		// Offset from the container (the label's parent), which is where the icon actually sits.
		label.setPosition(lblHammer.getParent().getX() + 93, bg.getY() + 16);
		content.addActor(label);

		btnHammer = new ExtButton(Assets.atDialog.findRegion("bg_button_number_coin"));
		// Right-aligned with an 18-unit margin and centred vertically in the row.
		btnHammer.setPosition(bg.getX() + bg.getWidth() - btnHammer.getWidth() - 18, bg.getY() + (bg.getHeight() - btnHammer.getHeight()) / 2);
		// The shown price, the coin check in the listener and the price in createFloatingScore
		// type 1 are three separate 15s that must be changed together.
		btnHammer.addText(Integer.toString(15), font, 3, 20, 0.83f);
		content.addActor(btnHammer);

		btnHammer.addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				// Type 1 adds 3 hammers for 15 coins; when coins are short the tooltip or
				// free-coin dialog opens instead.
				if (nCoin >= 15) {
					createFloatingScore(btnHammer.getX(), btnHammer.getY(), 1);
				} else {
					showToolTipNotEnough(btnHammer);
				}
			}
		}));

		// ITEM 2 - BOMB
		yPos = bg.getY();
		bg = new SimpleImage(Assets.atDialog.findRegion("bg_shop_item"));
		// Same 11-unit gap below the previous row as every later row.
		bg.setPosition(320 - bg.getWidth() / 2, yPos - bg.getHeight() - 11);
		content.addActor(bg);

		lblBoom = new ShopIconText(Assets.atDialog.findRegion("bomb"), nBoom, 0.91f);
		ctn = new Container(lblBoom);
		ctn.setSize(lblBoom.getWidth(), lblBoom.getHeight());
		ctn.setTransform(true);
		ctn.setOrigin(Align.center);
		content.addActor(ctn);
		ctn.setPosition(bg.getX() - 3, bg.getY() - 5);

		label = new ExtLabel("x 2 Bombs", font);
		label.setWidth(245);
		label.setAlignment(Align.center);
		label.setPosition(lblBoom.getParent().getX() + 93, bg.getY() + 16);
		content.addActor(label);

		btnBoom = new ExtButton(Assets.atDialog.findRegion("bg_button_number_coin"));
		btnBoom.setPosition(bg.getX() + bg.getWidth() - btnBoom.getWidth() - 18, bg.getY() + (bg.getHeight() - btnBoom.getHeight()) / 2);
		btnBoom.addText(Integer.toString(20), font, 3, 20, 0.83f);
		content.addActor(btnBoom);

		btnBoom.addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (nCoin >= 20) {
					// Type codes do not follow row order: 1 hammer, 2 horizontal thunder, 3
					// vertical thunder, 4 bomb, 5 color pop.
					createFloatingScore(btnBoom.getX(), btnBoom.getY(), 4);
				} else {
					showToolTipNotEnough(btnBoom);
				}
			}
		}));

		// ITEM 3 - THUNDER_H
		yPos = bg.getY();
		bg = new SimpleImage(Assets.atDialog.findRegion("bg_shop_item"));
		bg.setPosition(320 - bg.getWidth() / 2, yPos - bg.getHeight() - 11);
		content.addActor(bg);

		lblThunderH = new ShopIconText(Assets.atDialog.findRegion("thunder_h"), nThunderH, 0.91f);
		ctn = new Container(lblThunderH);
		ctn.setSize(lblThunderH.getWidth(), lblThunderH.getHeight());
		ctn.setTransform(true);
		ctn.setOrigin(Align.center);
		content.addActor(ctn);
		ctn.setPosition(bg.getX() - 3, bg.getY() - 5);

		label = new ExtLabel("x 2 Rockets", font);
		label.setWidth(245);
		label.setAlignment(Align.center);
		label.setPosition(lblThunderH.getParent().getX() + 93, bg.getY() + 16);
		content.addActor(label);

		btnThunderH = new ExtButton(Assets.atDialog.findRegion("bg_button_number_coin"));
		// Lined up with the bomb button's x, since every row has the same width.
		btnThunderH.setPosition(btnBoom.getX(), bg.getY() + (bg.getHeight() - btnThunderH.getHeight()) / 2);
		btnThunderH.addText(Integer.toString(20), font, 3, 20, 0.83f);
		content.addActor(btnThunderH);

		btnThunderH.addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (nCoin >= 20) {
					createFloatingScore(btnThunderH.getX(), btnThunderH.getY(), 2);
				} else {
					showToolTipNotEnough(btnThunderH);
				}
			}
		}));

		// ITEM 4 - THUNDER_V
		yPos = bg.getY();
		bg = new SimpleImage(Assets.atDialog.findRegion("bg_shop_item"));
		bg.setPosition(320 - bg.getWidth() / 2, yPos - bg.getHeight() - 11);
		content.addActor(bg);

		lblThunderV = new ShopIconText(Assets.atDialog.findRegion("thunder_v"), nThunderV, 0.91f);
		ctn = new Container(lblThunderV);
		ctn.setSize(lblThunderV.getWidth(), lblThunderV.getHeight());
		ctn.setTransform(true);
		ctn.setOrigin(Align.center);
		content.addActor(ctn);
		ctn.setPosition(bg.getX() - 3, bg.getY() - 5);

		label = new ExtLabel("x 2 Rockets", font);
		label.setWidth(245);
		label.setAlignment(Align.center);
		label.setPosition(lblThunderV.getParent().getX() + 93, bg.getY() + 16);
		content.addActor(label);

		btnThunderV = new ExtButton(Assets.atDialog.findRegion("bg_button_number_coin"));
		btnThunderV.setPosition(btnBoom.getX(), bg.getY() + (bg.getHeight() - btnThunderV.getHeight()) / 2);
		btnThunderV.addText(Integer.toString(20), font, 3, 20, 0.83f);
		content.addActor(btnThunderV);

		btnThunderV.addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (nCoin >= 20) {
					createFloatingScore(btnThunderV.getX(), btnThunderV.getY(), 3);
				} else {
					showToolTipNotEnough(btnThunderV);
				}
			}
		}));

		// When this row is skipped, lblColorPop and btnColorPop stay null; type 5, which uses
		// them, is reached only from this row's button.
		if (isAddColorPop) {
			// ITEM 5 - ColorPop
			yPos = bg.getY();
			bg = new SimpleImage(Assets.atDialog.findRegion("bg_shop_item"));
			bg.setPosition(320 - bg.getWidth() / 2, yPos - bg.getHeight() - 11);
			content.addActor(bg);

			lblColorPop = new ShopIconText(Assets.atDialog.findRegion("colorpop"), nColorPop, 0.91f);
			ctn = new Container(lblColorPop);
			ctn.setSize(lblColorPop.getWidth(), lblColorPop.getHeight());
			ctn.setTransform(true);
			ctn.setOrigin(Align.center);
			content.addActor(ctn);
			ctn.setPosition(bg.getX() - 3, bg.getY() - 5);

			label = new ExtLabel("x 1 Rainbow", font);
			label.setWidth(245);
			label.setAlignment(Align.center);
			label.setPosition(lblColorPop.getParent().getX() + 93, bg.getY() + 16);
			content.addActor(label);

			btnColorPop = new ExtButton(Assets.atDialog.findRegion("bg_button_number_coin"));
			btnColorPop.setPosition(btnBoom.getX(), bg.getY() + (bg.getHeight() - btnColorPop.getHeight()) / 2);
			btnColorPop.addText(Integer.toString(30), font, 3, 20, 0.83f);
			content.addActor(btnColorPop);

			btnColorPop.addCaptureListener(Actions.run(new Runnable() {

				@Override
				public void run() {
					if (nCoin >= 30) {
						createFloatingScore(btnColorPop.getX(), btnColorPop.getY(), 5);
					} else {
						showToolTipNotEnough(btnColorPop);
					}
				}
			}));
		}

		// Passes the level mode as an int to the game's smart-wall call.
		ScreenManager.getInstance().getGame().showSmartWall(LevelInfo.TargetMode.getValueInt(levelInfo.mode));

		// An extra ad button is placed just to the right of the title plate only when the game
		// reports direct ads.
		if (ScreenManager.getInstance().getGame().isShowAdDirect()) {
			Utils.addExtraAdButton(content, "bg_button_ad", "Ad", bgTitle.getX() + bgTitle.getWidth(), bgTitle.getY(), ExtAdFreeCoinButton.ExtTypeButton.Ad, null);
		}

		checkEnabledBoosterButton();
		if (!checkEnabledFreeCoin()) {
			freeCoinButton.setVisible(false);
		}

	}

	/**
	 * Holds the last text entered in the promo prompt; canceling resets it to "".
	 */
	String promoCode = "";
	private void showInputPromoCode() {
		promoInputListener = new Input.TextInputListener() {
			@Override
			public void input(String code) {
				promoCode = code;
				checkPromoCode();
			}

			@Override
			public void canceled() {
				promoCode = "";
			}
		};

		// Opens the platform text prompt with a title, empty starting text and empty hint; the
		// answer arrives later through the listener.
		Gdx.input.getTextInput(promoInputListener, "Input Promo Code", "", "");
	}

	Input.TextInputListener promoInputListener = null;

	/**
	 * Checks in a fixed order: empty input, then codes already used on this device, then whether
	 * the code is known, and only then grants the reward.
	 */
	private void checkPromoCode() {
		if (promoCode.equals("")) {
			// refreshCoins is false here, so closing this alert reopens the promo prompt.
			alert("", "Please input your promotion code.", null, 2, 0, 0, false, false);
			return;
		}

		String code = promoCode;
		// The position of each code picks its reward in the branch below (index 0 coins, 1
		// hammers, 2 bombs, 3 and 4 rockets), so reordering this list changes what each code
		// gives.
		String[] codes = "coin50;hammer10;bomb5;thunderh5;thunderv5".split(";");

		// Redeemed codes are kept joined by ";". After "coin50" and then "bomb5" are used the pref
		// reads "coin50;bomb5", and entering "bomb5" again stops at the used-code alert.
		String prevCode = GalraVoGame.prefs.getString("PROMO_CODE", "");
		if (!prevCode.equals("")) {
			String[] prevCodes = prevCode.split(";");

			for (int i = 0; i < prevCodes.length; i++) {
				if (prevCodes[i].equals(code)) {
					alert("", "Your code is used.", null, 2, 0, 0, false, false);
					return;
				}
			}
		}

		boolean isValid = false;
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				isValid = true;
				break;
			}
		}

		// For an unknown code the loop below finds no match, so nothing is granted; closing the
		// alert reopens the prompt.
		if (!isValid) {
			alert("OK", LanguagesManager.getInstance().getString("invalid_code"), null, 0, 550, 340, false, false);
		}

		// Each reward is added both to the working count and, through the setIncrease calls, to
		// prefs.
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				String giftDetail = "";
				if (i == 0) {
					nCoin += 50;
					GalraVoGame.prefs.setIncreaseCoin(0, 50);
					giftDetail = "50 Coins";
				} else if (i == 1) {
					nHammer += 10;
					GalraVoGame.prefs.setIncreaseHammer(0, 10);
					giftDetail = "10 Hammers";
				} else if (i == 2) {
					nBoom += 5;
					GalraVoGame.prefs.setIncreaseBoom(0, 5);
					giftDetail = "5 Bombs";
				} else if (i == 3) {
					nThunderH += 5;
					GalraVoGame.prefs.setIncreaseThunderH(0, 5);
					giftDetail = "5 Rockets";
				} else if (i == 4) {
					nThunderV += 5;
					GalraVoGame.prefs.setIncreaseThunderV(0, 5);
					giftDetail = "5 Rockets";
				}

				// Appends the new code to the used list, which is written to PROMO_CODE below.
				if (!prevCode.equals("")) {
					code = prevCode + ";" + code;
				}

				lblCoin.setText(nCoin + "");
				lblHammer.setText(nHammer + "");
				lblBoom.setText(nBoom + "");
				lblThunderH.setText(nThunderH + "");
				lblThunderV.setText(nThunderV + "");

				GalraVoGame.prefs.putString("PROMO_CODE", code);
				GalraVoGame.prefs.flush();

				// refreshCoins is true, so closing this alert rereads Coin from prefs instead of
				// reopening the prompt.
				alert("OK", "Thank you! You got " + giftDetail + " to play. Let enjoy!", null, 0, 0, 0, true, false);

				break;
			}
		}
	}

	/**
	 * Shows a message box on the stage, above this dialog. Its close handler either reopens the
	 * promo prompt (refreshCoins false) or reloads the coin count from prefs (refreshCoins true),
	 * so each promo alert except the success one sends the player back to the prompt.
	 */
	private void alert(final String strButton, final String alertString, final IActivityRequestHandler.ICompleted handler, int delay, int boxWidth,
			int boxHeight, final boolean refreshCoins, Boolean modal) {
		MessageBoxDlg messageBox = new MessageBoxDlg(strButton, alertString, handler, delay, boxWidth, boxHeight, false);

		messageBox.setCloseHandler(new IActivityRequestHandler.ICompleted() {
			@Override
			public void onCompleted() {
				if (!refreshCoins) {
					showInputPromoCode();
				} else {
					nCoin = GalraVoGame.prefs.getInteger("Coin", 0);
					lblCoin.setText(nCoin + "");
				}
			}
		});

		getStage().addActor(messageBox);
	}

	/**
	 * Free coins stay available while any of the five click flags reads false; it returns false
	 * only when all five are set.
	 */
	private boolean checkEnabledFreeCoin() {
		if (!GalraVoGame.prefs.getBoolean("more_app_click"))
			return true;

		if (!GalraVoGame.prefs.getBoolean("com.galravo.jellypop2_click"))
			return true;

		if (!GalraVoGame.prefs.getBoolean("com.galravo.cookiestar_click"))
			return true;

		if (!GalraVoGame.prefs.getBoolean("com.galravo.fishcrush_click"))
			return true;

		if (!GalraVoGame.prefs.getBoolean("com.galravo.monsterbubble_click"))
			return true;

		return false;
	}

	/**
	 * When free coins are still available, the free-coin dialog opens instead of the tooltip.
	 */
	private void showToolTipNotEnough(ExtButton actor) {
		if (tooltip != null) {
			tooltip.remove();
		}

		if (checkEnabledFreeCoin()) {
			showFreeCoinDialog();
		} else {
			// Placed slightly right of and above the button's corner and tied to that button.
			tooltip = new ToolTipDlg(null, 4, LanguagesManager.getInstance().getString("tooltip_shop_not_enough_coin"), actor.getX() + 20, actor.getY() + 10, 4, actor);
			tooltip.setCloseHandler(new IActivityRequestHandler.ICompleted() {

				@Override
				public void onCompleted() {
					tooltip = null;
				}
			});
			content.addActor(tooltip);
		}
	}

	/**
	 * Writes all six working counts and flushes. Coin is written again here even though each
	 * purchase already saved it, so the pref ends up matching nCoin.
	 */
	private void saveBooster() {
		gameStage.getLevelInfo();

		GalraVoGame.prefs.putInteger("Coin", nCoin);
		GalraVoGame.prefs.putInteger("Hammer", nHammer);
		GalraVoGame.prefs.putInteger("Boom", nBoom);
		GalraVoGame.prefs.putInteger("ThunderH", nThunderH);
		GalraVoGame.prefs.putInteger("ThunderV", nThunderV);
		GalraVoGame.prefs.putInteger("ColorPop", nColorPop);

		GalraVoGame.prefs.flush();
	}

	/**
	 * Applies a purchase and plays the "-price" float. For example, with nCoin at 40, type 4
	 * leaves nCoin at 20, raises nBoom by 2 and shows "-20". Any type other than 1 to 4 falls into
	 * the color-pop branch. The listeners test coins before calling, so nCoin does not go below
	 * zero here.
	 */
	private void createFloatingScore(float x, float y, final int type) {
		int price;
		if (type == 1) {
			price = 15;
			nHammer += 3;
		} else if (type == 2) {
			price = 20;
			nThunderH += 2;
		} else if (type == 3) {
			price = 20;
			nThunderV += 2;
		} else if (type == 4) {
			price = 20;
			nBoom += 2;
		} else {
			price = 30;
			nColorPop += 1;
		}

		// The coin cost is saved immediately; the booster is counted now too, but shown only in
		// the mid-animation callback and saved later by saveBooster.
		nCoin -= price;
		GalraVoGame.prefs.putInteger("Coin", nCoin);
		GalraVoGame.prefs.flush();

		// The float starts at scale 0.01 and alpha 0, grows and rises 40 units over 0.5 s, updates
		// and pulses the labels, waits 1 s, then shrinks and fades as it moves to 40 units below
		// where it started (80 below its raised spot) before removing itself.
		final Group group = new Group();

		BitmapFont font = FontManager.getInstance().getFont("fb_username");
		ExtLabel label = new ExtLabel("-" + price, font);
		label.setAlignment(Align.center);
		group.addActor(label);

		group.setSize(label.getWidth(), label.getHeight());
		group.setPosition(x + 30, y);

		content.addActor(group);

		group.setOrigin(Align.center);
		group.setScale(0.01f);
		group.addAction(Actions.alpha(0));
		// The moveTo targets use group.getY() at build time, so both are measured from the
		// starting position, not from the raised one.
		group.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1, 0.5f), Actions.scaleTo(1, 1, 0.5f), Actions.moveTo(group.getX(), group.getY() + 40, 0.5f)),
									Actions.run(new Runnable() {

										@Override
										public void run() {
											lblCoin.setText(nCoin + "");
											// Pulse: scale up to 1.3 over 0.2 s, then back to 1
											// over 0.1 s.
											lblCoin.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));

											if (type == 1) {
												lblHammer.setText(nHammer + "");
												lblHammer.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));
											} else if (type == 2) {
												lblThunderH.setText(nThunderH + "");
												lblThunderH.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));
											} else if (type == 4) {
												lblBoom.setText(nBoom + "");
												lblBoom.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));
											} else if (type == 3) {
												lblThunderV.setText(nThunderV + "");
												lblThunderV.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));
											} else if (type == 5) {
												lblColorPop.setText(nColorPop + "");
												lblColorPop.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));
											}
										}
									}),
									Actions.delay(1),
									Actions.parallel(Actions.alpha(0, 0.5f),
													 Actions.scaleTo(0.01f, 0.01f, 0.5f),
													 Actions.moveTo(group.getX(), group.getY() - 40, 0.5f)),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											group.remove();
										}
									})
		));

		checkEnabledBoosterButton();
		SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
	}

	/**
	 * Closes at once with no slide-out, and only when a stage is attached; counts are saved before
	 * the stage is told the shop closed.
	 */
	@Override
	protected void onCancel() {
		if (gameStage != null) {
			saveBooster();
			gameStage.closeShopDialog();
			removeDialog();
			ScreenManager.getInstance().getGame().showBannerAd();
		}
	}

	/**
	 * Same close sequence as the on-screen back button.
	 */
	@Override
	public void onBack() {
		slideOut(Actions.run(new Runnable() {
			@Override
			public void run() {
				saveBooster();
				removeDialog();
				gameStage.closeShopDialog();

				ScreenManager.getInstance().getGame().showBannerAd();
			}
		}));
	}

	/**
	 * Picks at most one prompt in priority order. On the second opening it offers coins for
	 * sharing. Otherwise it offers coins for rating when ShowWinCount is a multiple of 20,
	 * ShowRateCount is at least 3 and Settings allows it (for example 40 wins and 3 rate counts; 0
	 * wins also passes). Otherwise, with fewer than 15 coins and free coins still available, it
	 * opens the free-coin dialog once. Both prompts are delayed 0.5 s by a Timer task.
	 */
	@Override
	protected void markActive() {
		super.markActive();

		LevelInfo levelInfo = gameStage.getLevelInfo();
		LevelInfo.TargetMode.getValueInt(levelInfo.mode);
		// initLayout only adds to launchCount, so this branch fires on the second opening only.
		if (launchCount == 2) {
			new Timer().scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					ConfirmDlg shareGameDlg = new ConfirmDlg(String.format(LanguagesManager.getInstance().getString("share_game_dlg"), "Jelly Pop 2"),
							new IActivityRequestHandler.IConfirmHandler() {

								@Override
								public void yes() {
									ScreenManager.getInstance().getGame().shareGameOnFacebook(null);

									// The 10-coin share bonus is saved at once, independent of
									// saveBooster.
									nCoin = nCoin + 10;
									lblCoin.setText(Integer.toString(nCoin));
									lblCoin.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));
									GalraVoGame.prefs.putInteger("Coin", nCoin);
									GalraVoGame.prefs.flush();

									ExtLabel label = new ExtLabel("+10 " + LanguagesManager.getInstance().getString("coins"), FontManager.getInstance().getFont("dialog_title"));

									label.setPosition((640 - label.getWidth()) / 2, 500);
									Utils.makeLabelFly(label, 0.7f, 100);
									content.addActor(label);
								}

								@Override
								public void no() {
								}
							});
					addActor(shareGameDlg);
				}
			}, 0.5f);

		} else if ((GalraVoGame.prefs.getInteger("ShowWinCount", 0) % 20 == 0) && (GalraVoGame.prefs.getInteger("ShowRateCount", 0) >= 3) && (Settings.isNeedShowRateDialog())) {
			// show rate dialog
			new Timer().scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					// The prompt text is filled in with the game title through String.format.
					ConfirmDlg shareGameDlg = new ConfirmDlg(String.format(LanguagesManager.getInstance().getString("rate_bonus_coin"), "Jelly Pop 2"), new IActivityRequestHandler.IConfirmHandler() {

						@Override
						public void yes() {
							nCoin = nCoin + 10;
							lblCoin.setText(Integer.toString(nCoin));
							lblCoin.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));
							GalraVoGame.prefs.putInteger("Coin", nCoin);
							GalraVoGame.prefs.flush();

							ScreenManager.getInstance().getGame().gotoApp();
							ExtLabel label = new ExtLabel("+10 " + LanguagesManager.getInstance().getString("coins"), FontManager.getInstance().getFont("dialog_title"));

							label.setPosition((640 - label.getWidth()) / 2, 500);
							Utils.makeLabelFly(label, 0.7f, 100);
							content.addActor(label);

							ScreenManager.getInstance().getGame().showBannerAd();
						}

						@Override
						public void no() {
							// Declining stores the current time under "date_firstlaunch".
							GalraVoGame.prefs.putLong("date_firstlaunch", System.currentTimeMillis());
							GalraVoGame.prefs.flush();
							ScreenManager.getInstance().getGame().showBannerAd();
						}
					});
					addActor(shareGameDlg);
				}
			}, 0.5f);
		} else if (nCoin < 15 && !GalraVoGame.prefs.getBoolean("ShowFreeCoinDialog") && checkEnabledFreeCoin()) {
			// show free coin dialog
			GalraVoGame.prefs.putBoolean("ShowFreeCoinDialog", true);
			// The flag is saved before the dialog opens, so this automatic offer shows only once
			// while the flag stays set.
			GalraVoGame.prefs.flush();
			showFreeCoinDialog();
		}
	}

	/**
	 * Opens the free-coin dialog for the current level mode. On completion, Coin is reread from
	 * prefs, since coins earned there reach this dialog only through prefs, and the free-coin
	 * button is hidden once every offer has been used.
	 */
	private void showFreeCoinDialog() {
		LevelInfo levelInfo = gameStage.getLevelInfo();
		LevelInfo.TargetMode.getValueInt(levelInfo.mode);

		FreeCoinDlg addCoinDialog = new FreeCoinDlg(levelInfo.mode, new IActivityRequestHandler.ICompleted() {

			@Override
			public void onCompleted() {
				nCoin = GalraVoGame.prefs.getInteger("Coin");
				lblCoin.setText(nCoin + "");

				if (!checkEnabledFreeCoin()) {
					freeCoinButton.setVisible(false);
				}
			}
		});
		addActor(addCoinDialog);
	}

	/**
	 * Left null unless the fifth row was built in initLayout.
	 */
	private ShopIconText lblColorPop;
	private int nColorPop;
	private ExtButton btnColorPop;

	private void checkEnabledBoosterButton() {

	}
}
