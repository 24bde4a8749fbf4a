/*
 * Runs a challenge level whose goal is to collect a set number of star pieces and, when the level
 * sets one, a number of special falling pieces, instead of reaching a score. loadLevelInfo copies
 * both targets into counters and hides the score target. resetGame rebuilds the target icons,
 * count labels and hidden finish marks through initUI. When a star or special piece falls out,
 * collectFallingSquare lowers its counter, finishes the board once both counters are down, and
 * flies a copy to the matching icon; the label and finish mark change only when that flight lands,
 * and pendingAnims counts flights still running.
 */
package com.galravo.stages;

import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.actors.SquareUI;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Square;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ChallengeGameStage extends GameStage {
	
	public ChallengeGameStage() {
		super();		
		ScreenManager.getInstance().getGame().trackScreenView("Page_ChallengeGameStage");
	}
	
	/**
	 * Star target icon, its count label, and the finish mark that appears over the label once the
	 * star count reaches zero.
	 */
	ExtImage cookieStarImage;
	ExtImage starFinishImage;
	ExtLabel starLabel;
	
	/**
	 * The same three actors for the special piece; after initUI they are null when the level has
	 * no special target.
	 */
	ExtImage specialImage;
	ExtImage specialFinishImage;
	ExtLabel specialLabel;
	
	/**
	 * Pieces still to collect, lowered by one per collected piece, so they can go below zero.
	 */
	int targetStars = 0;
	int targetFalls = 0;

	@Override
	public void initStage() {
		super.initStage();
		ScreenManager.getInstance().getGame().showBannerAd();
		initTopUi();
		initBoosterUi();
		resetGame();
	}

	/**
	 * Removes the actors from a previous level so a reset doesn't stack duplicates; the special
	 * actors are also set to null because they are only recreated when the new level has a special
	 * target.
	 */
	private void initUI() {
		if (targetImage != null)
			targetImage.remove();
		if (cookieStarImage != null)
			cookieStarImage.remove();
		if (starLabel != null)
			starLabel.remove();
		if (starFinishImage != null)
			starFinishImage.remove();
		if (specialImage != null) {
			specialImage.remove();
			specialImage = null;
		}
		if (specialLabel != null) {
			specialLabel.remove();
			specialLabel = null;
		}
		if (specialFinishImage != null) {
			specialFinishImage.remove();
			specialFinishImage = null;
		}
		// A special target stacks two rows under the txt_target header, with the star row at 760
		// and the special row 40 below at 720; otherwise there is one star row at 730 under the
		// lower txt_target2 header.
		float yPos = 730;
		if (levelInfo.nTargetFall1 > 0) {
			targetImage = new SimpleImage(Assets.atPlay.findRegion("txt_target"));
			targetImage.setPosition(258, 795);
			contentGroup.addActor(targetImage);
			yPos = 760;
		}
		else {
			targetImage = new SimpleImage(Assets.atPlay.findRegion("txt_target2"));
			targetImage.setPosition(258, 775);
			contentGroup.addActor(targetImage);
		}
		
		cookieStarImage = new ExtImage(Assets.atIcon.findRegion("CookieStar"));
		cookieStarImage.setPosition(280, yPos);
		cookieStarImage.setOrigin(Align.bottomLeft);
		if (levelInfo.nTargetFall1 > 0)
			cookieStarImage.setSize(cookieStarImage.getWidth() * 0.45f, cookieStarImage.getHeight() * 0.45f);
		else
			cookieStarImage.setSize(cookieStarImage.getWidth() * 0.5f, cookieStarImage.getHeight() * 0.5f);
		contentGroup.addActor(cookieStarImage);
		
		starLabel = new ExtLabel(targetStars + "", FontManager.getInstance().getFont("play_target"));
		// The count sits 11 to the right of the icon's scaled width.
		starLabel.setPosition(cookieStarImage.getX() + cookieStarImage.getWidth() + 11, yPos + 5);
		contentGroup.addActor(starLabel);
		
		starFinishImage = new ExtImage(Assets.atIcon.findRegion("finish"));
		starFinishImage.setPosition(starLabel.getX() - 4F, starLabel.getY() - 2F);
		contentGroup.addActor(starFinishImage);
		starFinishImage.setVisible(false);
		
		targetLabel.setWidth(130);
		targetLabel.setX(targetLabel.getX() + 90);
			
		if (levelInfo.nTargetFall1 > 0) {
			specialImage = new ExtImage(Assets.atIcon.findRegion("special"));
			specialImage.setPosition(280, yPos - 40);
			specialImage.setOrigin(Align.bottomLeft);
			specialImage.setSize(specialImage.getWidth() * 0.4f, specialImage.getHeight() * 0.4f);
			contentGroup.addActor(specialImage);
			
			specialLabel = new ExtLabel(Integer.toString(levelInfo.nTargetFall1), FontManager.getInstance().getFont("play_target"));
			specialLabel.setPosition(starLabel.getX(), yPos - 40 + 5);
			contentGroup.addActor(specialLabel);
			
			specialFinishImage = new ExtImage(Assets.atIcon.findRegion("finish"));
			specialFinishImage.setPosition(specialLabel.getX() - 4F, specialLabel.getY() - 2F);
			contentGroup.addActor(specialFinishImage);
			specialFinishImage.setVisible(false);
		}								
	}
	
	@Override
	public void resetGame() {
		super.resetGame();
		// initUI reads levelInfo and targetStars, so it runs after the base reset.
		initUI();
	}

	@Override
	protected boolean isTargetReached() {
		// Both counters must be down to zero; a piece collected past its target takes one below.
		return (targetStars <= 0) && (targetFalls <= 0);
	}

	@Override
	protected void loadLevelInfo() {
		// The level number is stored per mode under CurrentLevel followed by the mode number,
		// defaulting to level 1.
		int currentLevel = GalraVoGame.prefs.getInteger("CurrentLevel" + CurrentSetting.CURRENT_MODE, 1);
		levelInfo = new LevelInfo();
		levelInfo.load(currentLevel, CurrentSetting.CURRENT_MODE);
		targetStars = levelInfo.nTargetStar;
		targetFalls = levelInfo.nTargetFall1;
		targetLabel.setText(Integer.toString(levelInfo.nTargetScore));
		// The score target is set but hidden, since this mode's goal is the pieces.
		targetLabel.setVisible(false);
	}

	@Override
	protected void collectFallingSquare(final SquareUI square, final Square.Type type) {
		// Any other piece type goes to the base stage unchanged.
		if ((type != Square.Type.CookieStar) && (type != Square.Type.fall1)) {
			super.collectFallingSquare(square, type);
		} else {
			if (type == Square.Type.CookieStar) {
				targetStars--;
				SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCookieStar);
			} else {
				targetFalls--;
				SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCookieStar);
			}
			// The board is finished as soon as the counters allow it, before the flight starts, so
			// the labels lag until the flight lands.
			if (isTargetReached()) {
				boardUI.finishGame();
			}
			// Raised here and lowered in the landing callback, so it counts flights still in the
			// air.
			pendingAnims++;
			// A copy of the square flies from the board to its target icon
			final SquareUI flyingSquare = new SquareUI(new Square(type));
			Vector2 sPos = square.localToStageCoordinates(new Vector2(0, 0));
			flyingSquare.setScale(boardUI.getScaleX(), boardUI.getScaleY());
			flyingSquare.setPosition(sPos.x, sPos.y);
			addActor(flyingSquare);
			flyingSquare.stop();
			// Special pieces fly to specialImage, which exists only when the level's nTargetFall1
			// is above zero.
			Actor targetImg = type == Square.Type.CookieStar ? cookieStarImage : specialImage;
			sPos = targetImg.localToStageCoordinates(new Vector2(0, 0));
			// The board square is removed only after its stage position has been read for the
			// flight start.
			square.remove();
			Utils.addActionMoveCellTypeToTarget(flyingSquare, sPos.x, sPos.y, targetImg.getWidth(), targetImg.getHeight(), 
					Actions.run(new Runnable() {
				
				@Override
				public void run() {
					flyingSquare.remove();
					pendingAnims--;
					if (type == Square.Type.CookieStar) {
						// The label reads the counter at landing time, so with overlapping flights
						// each one shows the latest count.
						starLabel.setText("" + targetStars);
						if (targetStars <= 0) {
							showWithBounce(starFinishImage, starLabel);
						}
					} else {
						specialLabel.setText("" + targetFalls);
						if (targetFalls <= 0) {
							showWithBounce(specialFinishImage, specialLabel);
						}
					}
				}
			}));
		}
	}
}
