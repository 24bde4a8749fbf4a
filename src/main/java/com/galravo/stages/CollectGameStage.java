/*
 * Runs a collect level, where the goal is a count for each piece type, taken from levelInfo's
 * lstCollectType and lstCollectTarget. loadTarget builds one row, made of an icon, a count label
 * and a hidden finish mark, for each target above zero, and keeps four parallel lists indexed by
 * row. collectSquareType maps a collected type to its row, lowers that row's count, finishes the
 * board once every count is zero, and flies a copy to the row icon. The label updates when the
 * copy lands, and the square is then passed to the base stage.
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
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;

public class CollectGameStage extends GameStage {
	
	public CollectGameStage() {
		super();
		ScreenManager.getInstance().getGame().trackScreenView("Page_CollectGameStage");
	}

	/**
	 * Parallel lists with one entry per target row; entry i of each list belongs to the same piece
	 * type.
	 */
	private ArrayList<ExtLabel> listLabel = new ArrayList<ExtLabel>();
	private ArrayList<SquareUI> listImage = new ArrayList<SquareUI>();
	private ArrayList<Integer> listCount = new ArrayList<Integer>();
	private ArrayList<ExtImage> listFinish = new ArrayList<ExtImage>();

	@Override
	public void initStage() {
		super.initStage();
		ScreenManager.getInstance().getGame().showBannerAd();
		
		initTopUi();
		initBoosterUi();
		resetGame();
	}
	
	/**
	 * Removes and clears the previous rows before rebuilding, so running on each reset leaves a
	 * single set.
	 */
	private void loadTarget() {
		for (ExtLabel label : listLabel) {
			label.remove();
		}
		for (SquareUI image : listImage) {
			image.remove();
		}
		for (ExtImage image : listFinish) {
			image.remove();
		}
		listCount.clear();
		listLabel.clear();
		listFinish.clear();
		listImage.clear();
		targetImage.remove();
		float yPos = 735;
		// Reads entry 1, and entry 2 when entry 1 is above zero. Rows then start lower at 720, and
		// a new txt_target header is added only if entry 2 is zero.
		if (levelInfo.lstCollectTarget.get(1) > 0) {
			if (levelInfo.lstCollectTarget.get(2) == 0) {
				targetImage = new SimpleImage(Assets.atPlay.findRegion("txt_target"));
				targetImage.setPosition(258, 795);
				contentGroup.addActor(targetImage);
			}
			yPos = 720;
		}
		else {
			targetImage = new SimpleImage(Assets.atPlay.findRegion("txt_target2"));
			targetImage.setPosition(258, 775);
			contentGroup.addActor(targetImage);
		}
		BitmapFont font = FontManager.getInstance().getFont("play_target");
		for (int i = 0; i < levelInfo.lstCollectTarget.size(); i++) {
			if (levelInfo.lstCollectTarget.get(i) > 0) {
				SquareUI cell = new SquareUI(new Square(levelInfo.lstCollectType.get(i)));
				// The y position uses the list position i rather than the row number, so a skipped
				// zero target leaves a 40 gap; targets [3,0,2] give rows at 735 and 815.
				float y = yPos + i * 40;
				cell.setPosition(280, y);
				cell.setOrigin(Align.bottomLeft);
				cell.setScale(0.5f);
				cell.setSize(cell.getWidth() * 0.5f, cell.getHeight() * 0.5f);
				contentGroup.addActor(cell);
				cell.start();
				cell.removeHatGlasses();
				listImage.add(cell);
				
				ExtLabel label = new ExtLabel(Integer.toString(levelInfo.lstCollectTarget.get(i)), font);
				label.setPosition(cell.getX() + cell.getWidth() + 11, y + 5);
				label.setFontScale(0.9f);
				contentGroup.addActor(label);
				listLabel.add(label);
				
				ExtImage finishImage = new ExtImage(Assets.atIcon.findRegion("finish"));
				finishImage.setPosition(label.getX(), label.getY());
				contentGroup.addActor(finishImage);
				finishImage.setVisible(false);
				listFinish.add(finishImage);
				
				// The remaining count starts at the level's target for this type.
				listCount.add(levelInfo.lstCollectTarget.get(i));
			}
		}
	}
	
	@Override
	public void resetGame() {
		super.resetGame();
		loadTarget();
		// Brings the board to the front of its parent after loadTarget has added its actors.
		boardUI.toFront();
	}

	@Override
	protected void loadLevelInfo() {
		int currentLevel = GalraVoGame.prefs.getInteger("CurrentLevel" + CurrentSetting.CURRENT_MODE, 1);
		levelInfo = new LevelInfo();
		levelInfo.load(currentLevel, CurrentSetting.CURRENT_MODE);
		targetLabel.setText(Integer.toString(levelInfo.nTargetScore));
		targetLabel.setVisible(false);
	}

	@Override
	protected boolean isTargetReached() {
		// True only when every row count is zero; an empty list also counts as reached.
		for(Integer targetQuantity : listCount) {
			if (targetQuantity > 0)
				return false;
		}
		return true;
	}

	@Override
	protected void collectSquareType(final SquareUI square, final Square.Type type, final boolean showAnim) {
		int typeIndex = levelInfo.lstCollectType.indexOf(type);
		// Types that are not collect targets, or whose target count is zero, skip the animation
		// and counting.
		if (typeIndex < 0 || levelInfo.lstCollectTarget.get(typeIndex) == 0) {
			super.collectSquareType(square, type, showAnim);
			return;
		}
		// The parallel lists hold only the targets above zero, so zero targets listed before this
		// type are not counted in its index.
		final int index = typeIndex - Collections.frequency(levelInfo.lstCollectTarget.subList(0, typeIndex), 0);
		// With targets [2,0,5], the third type has typeIndex 2 with one zero before it, so it maps
		// to row 1.
		final Actor targetImg = listImage.get(index);
		// The count stops at zero, so pieces collected past the target change nothing.
		if (listCount.get(index) > 0) {
			listCount.set(index, listCount.get(index) - 1);
		}
		// Checked on every collection, so finishGame is called again for each target piece
		// collected after all counts reach zero.
		if (isTargetReached()) {
			boardUI.finishGame();
		}
		if (targetImg != null) {
			SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCollectJelly);
			pendingAnims++;
			// A copy of the square flies from the board to its target icon
			final SquareUI flyingSquare = new SquareUI(new Square(levelInfo.lstCollectType.get(index)));
			Vector2 sPos = square.localToStageCoordinates(new Vector2(0, 0));
			flyingSquare.setScale(boardUI.getScaleX(), boardUI.getScaleY());
			flyingSquare.setPosition(sPos.x, sPos.y);
			addActor(flyingSquare);
			flyingSquare.stop();
			
			sPos = targetImg.localToStageCoordinates(new Vector2(0, 0));
			
			Utils.addActionMoveCellTypeToTarget(flyingSquare, sPos.x, sPos.y, targetImg.getWidth(), targetImg.getHeight(), 
					Actions.run(new Runnable() {
				
				@Override
				public void run() {
					flyingSquare.remove();
					pendingAnims--;
					// The label shows the count at landing time, not at collection time.
					listLabel.get(index).setText(Integer.toString(listCount.get(index)));
					// The visibility check makes the finish mark bounce only once per row.
					if ((listCount.get(index) <= 0) && !listFinish.get(index).isVisible()) {
						showWithBounce(listFinish.get(index), listLabel.get(index));
					}
				}
			}));
		}
		// Target types also get the base collection, after their count and flight are set up.
		super.collectSquareType(square, type, showAnim);
	}
	
	@Override
	public void releaseObject() {
		super.releaseObject();
		// Empties the row lists after the base release.
		listCount.clear();
		listLabel.clear();
		listFinish.clear();
		listImage.clear();
	}
}
