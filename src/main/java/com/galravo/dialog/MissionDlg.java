/*
 * Builds and animates the briefing panel shown before a level: a framed box with the level number,
 * a target line whose layout depends on CurrentSetting.CURRENT_MODE and the GameStage's LevelInfo,
 * and a play button. initLayout places every actor into the inherited content group. slideIn drops
 * that group in from the top and marks the dialog active once it lands, and slideOut moves it off
 * the bottom before running a callback. The play button and the back action both end by calling
 * gameStage.closeMission, so the stage learns the briefing is over either way.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.RepeatHorizontalImage;
import com.galravo.actors.SimpleImage;
import com.galravo.actors.SquareUI;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Square;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.stages.CurrentSetting;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class MissionDlg extends BaseDlg {
	private float						animTime		= 0.f;
	private float						animTotalTime	= 2.f;
	private BitmapFont					font;
	/**
	 * Supplies the level data read in initLayout and receives closeMission when the dialog is
	 * dismissed.
	 */
	private GameStage	gameStage;
	public MissionDlg(GameStage gameStage) {
		this.gameStage = gameStage;
	}

	@Override
	protected void initLayout() {
		super.initLayout();

		gameStage.getHeight();
		// Background
		RepeatHorizontalImage bgContent = new	RepeatHorizontalImage(Assets.atDialog.findRegion("box_mission_left"),
				Assets.atDialog.findRegion("box_mission_center"),
				Assets.atDialog.findRegion("box_mission_right"), 760, 217);
		// Centers the 760-wide box horizontally on the stage. Its fixed y of 468 is the anchor for
		// the target labels, squares and play button.
		bgContent.setPosition((getStage().getWidth() - bgContent.getWidth()) / 2, 468);
		content.addActor(bgContent);

		// Title: Level
		SimpleImage title = new	SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
		title.setPosition((getStage().getWidth() - title.getWidth()) / 2, 648);
		content.addActor(title);

		LevelInfo lvInfo = gameStage.getLevelInfo();

		BitmapFont fnFall = FontManager.getInstance().getFont("dialog_title");
		ExtLabel lblTitle = new	ExtLabel(LanguagesManager.getInstance().getString("alert_level") + " " + lvInfo.level, fnFall);
		lblTitle.setWidth(title.getWidth());
		lblTitle.setPosition(title.getX() - 5, 667);
		lblTitle.setAlignment(Align.center);
		lblTitle.autoFontScale();
		content.addActor(lblTitle);


		// Add	target
		font = FontManager.getInstance().getFont("fntMission");
		// Horizontal center of the title image, used to center the mode-4 description and the play
		// button.
		float fMidContent = (title.getX() + title.getWidth() / 2);

		 // Modes 4, 5 and 6 get their own target layouts; any other mode falls through to the
		 // score-target layout in the final else.
		 if (CurrentSetting.CURRENT_MODE == 5 || CurrentSetting.CURRENT_MODE == 4|| CurrentSetting.CURRENT_MODE == 6){
			if(CurrentSetting.CURRENT_MODE == 6){
				// Spacing and start x for the collect row. With a third target the gap drops to 0
				// so three pairs fit, and with only the first target the row starts further right
				// at 200. Otherwise it starts at 50 with gaps of 10. Indices 0 to 2 of
				// lstCollectTarget are read here without a check, so the list needs at least three
				// entries.
				float fSpace = 10;
				float newOriginX = 50;
				if(lvInfo.lstCollectTarget.get(2) > 0){
					fSpace = 0;
				}else if(lvInfo.lstCollectTarget.get(1) <= 0){
					newOriginX = 200;
				}

				ExtLabel lblBottom1 = new ExtLabel("Get " + lvInfo.lstCollectTarget.get(0), font);
				lblBottom1.setHeight(217);
				lblBottom1.setAlignment(Align.center);
				lblBottom1.setWrap(false);
				lblBottom1.setPosition(newOriginX, bgContent.getY() + 5);
				content.addActor(lblBottom1);

				float newOriginY  = 0;
				// Where the next 106-unit icon slot begins: the label's right edge plus the gap.
				float newOriginX1  = lblBottom1.getX() + lblBottom1.getWidth() + fSpace;
				newOriginY = bgContent.getY() + (bgContent.getHeight() - 106) / 2;

				SquareUI square = new	SquareUI(new Square(lvInfo.lstCollectType.get(0)));
				square.setOrigin(Align.center);
				// Centers the square inside a 106-by-106 slot that is itself vertically centered
				// in the box. For example, a 90-wide square in a slot starting at x 300 lands at
				// 300 + (106 - 90) / 2 = 308.
				square.setPosition(newOriginX1 + (106 - square.getWidth()) / 2,
						bgContent.getY() + (bgContent.getHeight() - 106) / 2 + (106 - square.getHeight()) / 2);
				content.addActor(square);
				square.start();
				square.removeHatGlasses();

				if(lvInfo.lstCollectTarget.get(1) > 0) {
					ExtLabel lblBottom2 = null;
					// With three targets the middle label is only the count, because the third
					// label supplies the " & " joiner; with two targets it carries " & Get"
					// itself.
					if(lvInfo.lstCollectTarget.get(2) > 0){
						lblBottom2 = new ExtLabel(" "+Integer.toString(lvInfo.lstCollectTarget.get(1)), font);
					}else {
						lblBottom2 = new ExtLabel(" & Get " + lvInfo.lstCollectTarget.get(1), font);
					}
					lblBottom2.setHeight(217);
					lblBottom2.setAlignment(Align.center);
					lblBottom2.setWrap(false);
					// The next label starts after the 106-unit slot, pulled back 15 so it sits
					// close to the icon.
					lblBottom2.setPosition(newOriginX1 + 106 - 15 , bgContent.getY() + 5);
					content.addActor(lblBottom2);
					// Advances past this label so the second icon, and the third label after it,
					// are placed further right.
					newOriginX1 = lblBottom2.getX() + lblBottom2.getWidth() + fSpace;

					SquareUI square2 = new	SquareUI(new Square(lvInfo.lstCollectType.get(1)));
					square2.setOrigin(Align.center);
					square2.removeHatGlasses();
					square2.setPosition(newOriginX1 + (106 - square2.getWidth()) / 2,
							newOriginY + (106 - square2.getHeight()) / 2);
					square2.start();
					square2.removeHatGlasses();
					content.addActor(square2);
				}

				if(lvInfo.lstCollectTarget.get(2) > 0) {
					ExtLabel lblBottom3 = new ExtLabel(" & " + lvInfo.lstCollectTarget.get(2), font);
					lblBottom3.setHeight(217);
					lblBottom3.setAlignment(Align.center);
					lblBottom3.setWrap(false);
					lblBottom3.setPosition(newOriginX1 + 106 - 15 , bgContent.getY() + 5);
					content.addActor(lblBottom3);
					// The third icon follows its own label the same way the second does.
					newOriginX1 = lblBottom3.getX() + lblBottom3.getWidth() + fSpace;

					SquareUI square3 = new	SquareUI(new Square(lvInfo.lstCollectType.get(2)));
					square3.setOrigin(Align.center);
					square3.removeHatGlasses();
					square3.setPosition(newOriginX1 + (106 - square3.getWidth()) / 2,
							newOriginY + (106 - square3.getHeight()) / 2);
					square3.start();
					square3.removeHatGlasses();
					content.addActor(square3);
				}
			} else if(CurrentSetting.CURRENT_MODE == 4){
				// Mode 4 replaces the level title text and shows one wrapped, centered description
				// instead of icons.
				lblTitle.setText("Action Mode");
				lblTitle.setFontScale(0.8f);
				ExtLabel lblDes = new	ExtLabel("Try your best to get maximum scores", font);
				// Kept 50 narrower than the box so the wrapped text has a margin; it is centered
				// on fMidContent once added.
				lblDes.setWidth(bgContent.getWidth() - 50);
				lblDes.setHeight(217);
				lblDes.setAlignment(Align.center);
				lblDes.setWrap(true);
				lblDes.setFontScale(0.8f);
				content.addActor(lblDes);
				lblDes.setPosition(fMidContent - lblDes.getWidth() / 2, bgContent.getY());
			} else if(CurrentSetting.CURRENT_MODE == 5){
				 // Levels 1 and 2 show an instruction sentence with a star icon in the middle;
				 // later levels show the star count and an optional fall1 count.
				 if (lvInfo.level <= 2) {
				 	ExtLabel lblTop = new ExtLabel("Move ", font);
					 lblTop.setHeight(217);
					 lblTop.setAlignment(Align.center);
					 lblTop.setWrap(false);
					 lblTop.setPosition(20, bgContent.getY() + 5);
					 lblTop.setFontScale(0.8f);
					 content.addActor(lblTop);

					 SquareUI square = new SquareUI(new Square(Square.Type.CookieStar));
					 square.setOrigin(Align.center);
					 square.setPosition(lblTop.getX() + lblTop.getWidth() ,
							 bgContent.getY() + (bgContent.getHeight() - square.getHeight()) / 2);
					 content.addActor(square);

					 ExtLabel lblTop1 = new ExtLabel("to bottom to collect it", font);
					 lblTop1.setHeight(217);
					 lblTop1.setFontScale(0.8f);
					 lblTop1.setAlignment(Align.center);
					 lblTop1.setWrap(false);
					 // Overlaps the icon's right edge by 15 so the sentence reads as one line.
					 lblTop1.setPosition(square.getX() + square.getWidth() - 15, bgContent.getY() + 5);
					 content.addActor(lblTop1);
				}else {
					 ExtLabel lblTop;
					 float fStartX = 200;
					 // Starts at 200 for a single target, or shifts left to 100 when a fall1
					 // target must also fit.
					 if(lvInfo.nTargetFall1 > 0) fStartX = 100;
					 lblTop = new	ExtLabel("Collect " + lvInfo.nTargetStar, font);
					 lblTop.setHeight(217);
					 lblTop.setAlignment(Align.center);
					 lblTop.setWrap(false);
					 lblTop.setPosition(fStartX, bgContent.getY() + 5);
					 content.addActor(lblTop);

					 SquareUI square = new	SquareUI(new Square(Square.Type.CookieStar));
					 square.setOrigin(Align.center);
					 // The icon slot starts 20 past the label and the square is centered in a
					 // 106-wide slot, then shifted left by 15.
					 square.setPosition(lblTop.getX() + lblTop.getWidth() + 20 + (106 - square.getWidth()) / 2 -15,
							 bgContent.getY() + (bgContent.getHeight() - 106) / 2+ (106 - square.getHeight()) / 2);
					 content.addActor(square);
					 if(lvInfo.nTargetFall1 > 0){
						 lblTop = new	ExtLabel("& " + lvInfo.nTargetFall1, font);
						 lblTop.setHeight(217);
						 lblTop.setAlignment(Align.center);
						 lblTop.setWrap(false);
						 lblTop.setPosition(square.getX() + square.getWidth() + 20 , bgContent.getY() + 5);
						 content.addActor(lblTop);

						 SquareUI square2 = new	SquareUI(new Square(Square.Type.fall1));
						 square2.setOrigin(Align.center);
						 square2.setPosition(lblTop.getX() + lblTop.getWidth() + 20 + (106 - square2.getWidth()) / 2 -15,
								 bgContent.getY() + (bgContent.getHeight() - 106) / 2+ (106 - square2.getHeight()) / 2);
						 content.addActor(square2);
					 }
				}
			}
		} else {
			// Fallback layout: three overlapping decorative squares at x 40, 80 and 100, offset
			// vertically by +20, -5 and -20, beside a wrapped score target.
			SquareUI square = new	SquareUI(new Square(Square.Type.Type3));
			square.setPosition(80, bgContent.getY() + (bgContent.getHeight() - square.getHeight()) / 2 + 20);
			square.setOrigin(Align.center);
			square.start();
			// random(1, 3) returns 1, 2 or 3 inclusive, so each square independently loses its hat
			// and glasses about one time in three.
			if(MathUtils.random(1, 3) == 2)
				square.removeHatGlasses();
			content.addActor(square);

			SquareUI square1 = new	SquareUI(new Square(Square.Type.Type1));
			square1.setOrigin(Align.center);
			square1.setPosition(40, bgContent.getY() + (bgContent.getHeight() - square1.getHeight()) / 2 - 5);
			square1.start();
			if(MathUtils.random(1, 3) == 2)
				square1.removeHatGlasses();
			content.addActor(square1);

			SquareUI square2 = new	SquareUI(new Square(Square.Type.Type2));
			square2.setOrigin(Align.center);
			square2.setPosition(100, bgContent.getY() + (bgContent.getHeight() - square2.getHeight()) / 2 - 20);
			square2.start();
			if(MathUtils.random(1, 3) == 2)
				square2.removeHatGlasses();
			content.addActor(square2);

			ExtLabel lblBottom = new ExtLabel("Get " + lvInfo.nTargetScore + " scores", font);
			// Made 300 narrower than the box and starts at x 150, so the text clears the squares
			// on the left.
			lblBottom.setWidth(bgContent.getWidth() - 300);
			lblBottom.setHeight(217);
			lblBottom.setAlignment(Align.center);
			lblBottom.setWrap(true);
			content.addActor(lblBottom);
			lblBottom.setPosition(150, bgContent.getY() + 5);
		}
		// Button play
		ExtButton btnPlay = new	ExtButton(Assets.atDialog.findRegion("btn_play"));
		// Centered under the title and straddling the box's bottom edge: half its height hangs
		// below bgContent's y, raised by 5.
		btnPlay.setPosition(fMidContent - btnPlay.getWidth() / 2, bgContent.getY() - btnPlay.getHeight() / 2 + 5);
		btnPlay.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Dialog removal and closeMission run only after the slide-out animation ends, so
				// the content stays visible while it moves.
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						ScreenManager.getInstance().getGame().showBannerAd();
						removeDialog();
						gameStage.closeMission();
					}
				}));
			}
		}));
		content.addActor(btnPlay);

		// random(15) returns 0 to 15 inclusive, so the smart wall appears about once in sixteen
		// openings, keyed by the current mode.
		if(MathUtils.random(15) == 1){
			ScreenManager.getInstance().getGame().showSmartWall(CurrentSetting.CURRENT_MODE);
		}
	}

	@Override
	protected void slideIn() {
		// markActive runs only after the drop-in animation finishes, together with one of two
		// sounds picked with equal odds.
		Utils.addDialogMoveFromTopToCenterIn(content, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (MathUtils.randomBoolean()) {
					SoundManager.getInstance().playEffect(SoundManager.SoundType.LetGo);
				} else {
					SoundManager.getInstance().playEffect(SoundManager.SoundType.LetGo2);
				}
				markActive();
			}
		}));
	}

	@Override
	protected void slideOut(RunnableAction run) {
		// run executes once the content has moved off the bottom; the callers put removeDialog in
		// it.
		Utils.addDialogMoveToBottomOut(content, run);
	}

	@Override
	public void onBack() {
		// Besides the base handling, this tells the stage the mission is closed, as the play
		// button does, but without its slide-out or banner ad.
		super.onBack();
		gameStage.closeMission();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

}
