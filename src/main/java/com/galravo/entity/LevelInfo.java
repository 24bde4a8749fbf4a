/*
 * Builds the configuration of one level from a level number and a mode id. load maps the id to a
 * TargetMode and picks a board XML file by mode and level. The file name fixes the board size, and
 * the nine comma-separated rows of the file fill matrix. A per-mode branch then derives score,
 * chain, star or collect targets and the booster and gift rates, and a shared pass clamps them.
 * All results are left in public fields that callers read after load, and the helper methods
 * compute score and chain curves from a level number.
 */
package com.galravo.entity;

import com.galravo.utils.Utils;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;
import java.util.List;

public class LevelInfo {
	

	/**
	 * Integer ids do not follow declaration order: Beginer 1, Normal 2, Expert 3, Action 4,
	 * Challenge 5, Collect 6. fromInteger and getValueInt are inverses for 1 to 6, and fromInteger
	 * returns null for any other id.
	 */
	public enum TargetMode {
		Beginer,
		Action,
		Normal,
		Expert,
		Challenge,
		Collect;

		public static TargetMode fromInteger(int x) {
			switch (x) {
			case 1:
				return Beginer;
			case 2:
				return Normal;
			case 3:
				return Expert;
			case 4:
				return Action;
			case 5:
				return Challenge;
			case 6:
				return Collect;
			}
			return null;
		}

		public static int getValueInt(TargetMode mode){
			switch (mode){
				case Challenge: return 5;
				case Action: return 4;
				case Expert: return 3;
				case Beginer: return 1;
				case Normal: return 2;
				case Collect: return 6;
				default: return 0;
			}
		}
	}
	public enum PlayMode {
		Score,
		Action,
		Kid,
		Puzzle,
		Endless,
		CellType,
		Fall,
		Kill,
		Block, Collect, Star, KillBoss, 
		KillBullet, KillCookie
	}




	/**
	 * Raw cell strings per row; load replaces each row with a split result, so row lengths follow
	 * the XML text rather than staying 9.
	 */
	public String[][] matrix;
	public int level;
	public int nStar1;
	public int nStar2;
	public int nStar3;

	public int nTime;
	public int nMove;
	public int nBooster;
	/**
	 * Board size is set from the chosen file name (7, 8 or 9), independently of the nine rows
	 * always read into matrix.
	 */
	public int nRow;
	public int nCol;
	/**
	 * Number of piece types in play; the Collect branch also uses it as the upper bound when
	 * drawing random target types.
	 */
	public int nType;
	public PlayMode playMode;
	

	// Action fall 1-2
	public int nTargetFall1;
	public int nTargetFall2;
	public int nCollectFall1;
	public int nCollectFall2;



	// score
	public int nRateGift;
	public int nGiftScore;
	public int nRateBooster;
	
	// target
	public List<Integer> lstCollectTarget;
	public List<Square.Type> lstCollectType;


	public TargetMode mode;
	
	public int nRemainFall1;
	public int nRemainFall2;

	public int nRemainStar;
	public int nCollectStar;
	
	public int nTargetKill;
	public int nRemainKill;
	public int nCollectKill;

	
	public int nTargetKill2;



	public int nTargetCellType;

	public int nTargetScore;
	public int nTargetStar;
	public int nTargetChain;
	public int nTargetCellIce2;




	public int nRemainMove;


	public float percentCollect;
	public boolean bDisplayHelp;

	public LevelInfo() {
	    matrix = new String[9][9];
	}
	
	public void load(int levelPlay, int modeId){
		XmlReader xmlReader = null;
		try{
		nStar1 = 200;
		nStar2 = 400;
		nStar3 = 600;
		nBooster = 3;
		this.level = levelPlay;
		// For a modeId outside 1 to 6, mode is null, no per-mode branch runs, and the shared pass
		// falls into the non-score else branch.
		mode = TargetMode.fromInteger(modeId);

		lstCollectType = new ArrayList<Square.Type>();
		lstCollectTarget = new ArrayList<Integer>();
		
		xmlReader = new XmlReader();
		int idx = 0;
		// Default file is Board_<modeId>_0.xml. Modes 5 and 6 choose by level (up to 10 gives
		// Board_1, up to 25 gives Board_2, otherwise Board_3), mode 4 always uses Board_3, and idx
		// stays 0 in every case.
		String name = "levels/Board_"+modeId+"_"+idx+".xml";
		if (modeId == 5){
			if (level <= 10){
				idx = 0;
				name = "levels/Board_1_"+idx+".xml";
			}else if (level <= 25){
				idx = 0;
				name = "levels/Board_2_"+idx+".xml";
			}else{
				idx = 0;
				name = "levels/Board_3_"+idx+".xml";
			}
		}else if (modeId == 6){
			if (level <= 10){
				idx = 0;
				name = "levels/Board_1_"+idx+".xml";
			}else if (level <= 25){
				idx = 0;
				name = "levels/Board_2_"+idx+".xml";
			}else{
				idx = 0;
				name = "levels/Board_3_"+idx+".xml";
			}
		}else if (modeId == 4){
			idx = 0;
			name = "levels/Board_3_"+idx+".xml";
		}
		
		// For example, Challenge level 12 loads Board_2 and gets 8x8, modeId 1 gets 7x7, and
		// modeId 3 gets 9x9.
		if (name.contains("Board_1")){
			nCol = 7;
			nRow = 7;
		}else if (name.contains("Board_3")){
			nCol = 9;
			nRow = 9;
		}else {
			nCol = 8;
			nRow = 8;
		}
		XmlReader.Element xmlLevel = xmlReader.parse(Utils.readFile(name));
		xmlLevel.getChildByName("Level");
		
		XmlReader.Element xmlRow;
		String str;
	
		// Row0 to Row8 are always read. A missing row makes getChildByName return null, and the
		// resulting exception is caught below, so the remaining fields are never set. Splitting
		// with limit -1 keeps trailing empty cells.
		for (int i=0; i < 9; i++){
			
				xmlRow = xmlLevel.getChildByName("Row"+i);	
				str = xmlRow.getText();
				matrix[i] = str.split(",", -1);
			
		}
		
		// score
		if (mode == LevelInfo.TargetMode.Beginer) {
			nRateBooster = 4;
			nRateGift = 4;
			nGiftScore = 1000;
			nType = 3;
			if (level < 5) {
				// Integer division in (level + 6) / 7 makes the bonus step in sevens. Level 3:
				// 3600 + round(2 * 0.1 * 1200) = 3840.
				nTargetScore = 1200 * level + (int) (Math.round((level - 1) * ((level + 6) / 7 * 0.1) * 1200));
			}else if (level < 16){
				nTargetScore = 1400 * level + (int) (Math.round((level - 1) * ((level + 6) / 7 * 0.1) * 1400));
			}else{
				// Levels 16 and up start from 26880, and each level from 16 adds 1450 * (1 +
				// express). express starts at 0.3 and gains 0.1 at levels 19, 23 and so on, so
				// level 16 gives 26880 + 1885 = 28765. The compound += truncates the float sum
				// back to int.
				nTargetScore = (21000 + (int) (Math.round(28 * 210.0)));
				float express = 0.3f;
				for (int i=16; i<= level; i++){
					if ((i-15)%4 == 0)
						express +=0.1f;
					nTargetScore += 1450 + 1450 * express ;
				}
			}


		} else if (mode == LevelInfo.TargetMode.Action) {

			nType = 3;

			nMove = 30;


		} else if (mode == LevelInfo.TargetMode.Collect) {
			nType = 4;
			percentCollect = 0.8f;
			lstCollectTarget = new ArrayList<Integer>();
			lstCollectType = new ArrayList<Square.Type>();
			// number of distinct piece types to collect
			int nCollectCount;
			// Each band sets the chain target, the piece-type count (3 through level 30, 4 through
			// 60, 5 above) and how many distinct types must be collected (1 to 3).
			if (level < 5){
				nType = 3;
				nTargetChain = level - 1;
				nCollectCount = 1;
			}else if (level <= 10){
				nType = 3;
				nTargetChain = level - 2;
				nCollectCount = 1;
			}else if (level <= 20){
				nTargetChain = level;
				nType = 3;
				nCollectCount = 2;
			}else if (level <= 30){
				nTargetChain = level;
				nType = 3;
				nCollectCount = 3;
			}else if (level <= 40){
				nTargetChain = level - 30;
				nType = 4;
				nCollectCount = 1;
			}else if (level <= 50){
				nTargetChain = level - 30;
				nType = 4;
				nCollectCount = 2;
			}else if (level <= 60){
				nTargetChain = level - 30;
				nType = 4;
				nCollectCount = 3;
			}else if (level <= 70){
				nTargetChain = level - 60;
				nType = 5;
				nCollectCount = 1;
			}else if (level <= 80){
				nTargetChain = level - 60;
				nType = 5;
				nCollectCount = 2;
			}else{
				nTargetChain = level - 60;
				nType = 5;
				nCollectCount = 3;
			}
			if (nType == 3){
				// Level 20 with 3 types gives 0.91, and level 50 with 4 types gives 0.835. Levels
				// 31 to 39 give values below 0.8 because level - 40 is negative there.
				percentCollect = level / 40.0f * 0.12f + 0.85f;
			}else if (nType == 4){
				percentCollect = (level - 40) / 40.0f * 0.14f + 0.8f;
			}else{
				percentCollect = (level - 70) / 80.0f * 0.12f + 0.8f;
			}
			if (percentCollect > 0.97f)
				percentCollect = 0.97f;
			lstCollectType = new ArrayList<Square.Type>();
			// Rejection sampling retries until nCollectCount distinct types are drawn;
			// nCollectCount never exceeds nType in the bands above.
			while (nCollectCount > 0){
				int randomType = MathUtils.random(1, nType);
				if (lstCollectType.indexOf(Square.numToType(randomType)) < 0){
					lstCollectType.add(Square.numToType(randomType));
					nCollectCount--;
				}
			}
			// Three zero counters are added whatever the number of chosen types.
			lstCollectTarget.add(0);
			lstCollectTarget.add(0);
			lstCollectTarget.add(0);

		} else if (mode == LevelInfo.TargetMode.Challenge) {
			if (level <= 15){
				nType = 3;
				nTargetStar = 2;
				nTargetChain = level - 1;
			}else if (level <= 75){
				nType = 3;
				// Level 40 gives (24 / 15) + 3 = 4 stars and chain 24 % 15 = 9; level 100 with 4
				// types gives 2 stars and chain 9.
				nTargetStar = (level - 16) / 15 + 3;
				nTargetChain = (level - 16) % 15;
			}else if (level <= 150){
				nType = 4;
				nTargetStar = (level - 76) / 15 + 1;
				nTargetChain = (level - 76) % 15;
			}else{
				nType = 5;
				nTargetStar = (level - 151) / 20 + 1;
				nTargetChain = (level - 151) % 20;
			}

		} else if (mode == LevelInfo.TargetMode.Normal) {
			nRateBooster = 3;
			nRateGift = 3;
			nGiftScore = 900;
			nType = 4;
			// For levels 3 and above, the shared pass after the mode branches replaces this with
			// level - 1, so getChainLevel's value stands only for levels 1 and 2.
			nTargetChain = getChainLevel(level);
			if (level < 14) {
                // Level 10: 9000 + round(9 * 0.2 * 1100) = 10980.
                nTargetScore = 900 * level + (int) (Math.round((level - 1) * ((level + 6) / 7 * 0.1) * 1100));
            }else{
                // Levels 14 and up start from 15460; the loop begins at 15, so level 14 gets the
                // base only. express rises at levels 18, 22 and so on.
                nTargetScore = (12600 + (int) (Math.round(2860.0)));
				float express = 0.3f;
				for (int i=15; i<= level; i++){
					if ((i-14)%4 == 0)
						express +=0.1f;
					nTargetScore += 950 + 950 * express ;
				}
			}
		}else if (mode == LevelInfo.TargetMode.Expert) {
			nRateBooster = 2;
			nRateGift = 2;
			nGiftScore = 800;
			nType = 5;
			nTargetChain = getChainLevel(level);
			if (level < 14) {
				nTargetScore = 750 * level + (int) (Math.round((level - 1)
						* ((level + 6) / 7 * 0.1) * 750));
			}else{
				// Base is 12450; express rises every five levels (19, 24 and so on), and each
				// level adds 750 + 900 * express.
				nTargetScore = (10500 + (int) (Math.round(1950.0)));
				float express = 0.3f;
				for (int i=15; i<= level; i++){
					if ((i-14)%5 == 0)
						express +=0.1f;
					nTargetScore += 750 + 900 * express ;
				}
			}
		}

		nTime = 0;
		if (mode == LevelInfo.TargetMode.Expert || mode == LevelInfo.TargetMode.Normal || mode == TargetMode.Beginer){
			if (level >= 3)
				nTargetChain = level-1;
		}else{
			nGiftScore = 1000;
			if (nType == 3) {
				nRateBooster = 3;
				nRateGift = 4;
			} else if (nType ==4){
				nRateBooster = 3;
				nRateGift = 3;
			}else{
				nRateBooster = 2;
				nRateGift = 2;
			}

			
		}
		if (mode == TargetMode.Action)
			nRateGift = 1;
		
		if (nTargetChain < 0)
			nTargetChain = 0;
		
		// Caps the chain at the cell count, for example 64 on an 8x8 board.
		if (nTargetChain > nRow * nCol){
			nTargetChain = nRow * nCol;
		}
		
		
		if (mode == TargetMode.Challenge ) {
			if (level <=2){
				nTargetStar =1;
			}
			if (nTargetStar > nCol-1){
				nTargetStar = nCol-1;
			}
			// Half the stars move into nTargetFall1. For example, 5 stars become 2 fall targets
			// and 3 stars, and level 40 on a 9-column board becomes 2 and 2.
			if (nTargetStar > 2){
				nTargetFall1 = nTargetStar/2;
				nTargetStar -= nTargetFall1;
			}
		}
		
		
		}catch (Exception e) {
			// A missing file or row is only printed, so fields assigned before the failure keep
			// their values.
			e.printStackTrace();
		}
		
	}

	private int getScoreChallenge1(int level){
		int nScore;
		if (level < 5) {
			nScore = 1400 * level + (int) (Math.round((level - 1)
					* ((level + 6) / 7 * 0.1) * 1400));
		}else if (level < 16){
			nScore = 1500 * level + (int) (Math.round((level - 1)
					* ((level + 16) / 17 * 0.1) * 1500));
		}else{
			// Level 16: 22500 + 6300 = 28800, and the loop then adds 1500 * 1.3 = 1950, giving
			// 30750.
			nScore = (22500 + Math.round(18 * 350));
		}
		float express = 0.3f;
		for (int i=16; i<= level; i++){
			if ((i-15)%4 == 0)
				express +=0.1f;
			nScore += 1500 + 1500 * express ;
		}
		return nScore;
	}
	
	private int getScoreChallenge2(int level){
		int nScore;

			nScore = 1400 * level + (int) (Math.round((level - 1)
					* ((level + 15) / 16 * 0.1) * 1400));

		
		
		
		float express = 0.3f;
		for (int i=15; i<= level; i++){
			if ((i-14)%4 == 0)
				express +=0.1f;
			nScore += 1400 + 1400 * express ;
		}
		return nScore;
	}
	
	private int getScoreChallenge3(int level){
		int nScore;
		if (level < 14) {
			nScore = 800 * level + (int) (Math.round((level - 1)
					* ((level + 6) / 7 * 0.1) * 800));
		}else{
			nScore = (11200 + Math.round(13 * 160));
		}
		float express = 0.3f;
		for (int i=15; i<= level; i++){
			if ((i-14)%5 == 0)
				express +=0.1f;
			nScore += 800 + 1000 * express ;
		}
		return nScore;
	}
	
	
	/**
	 * Stepped chain target; levels 16 to 20 all give 6, and level 30 and above gives 10.
	 */
	public int getChainLevel(int level){
		int chain =0;
		if (level < 2)
			chain = 0;
		else if (level < 4)
			chain = 1;
		else if (level < 7)
			chain = 2;
		else if (level < 10)
			chain = 3;
		else if (level < 13)
			chain = 4;
		else if (level < 16)
			chain = 5;
		else if (level < 19)
			chain = 6;
		else if (level < 21)
			chain = 6;
		else if (level < 24)
			chain = 7;
		else if (level < 27)
			chain = 8;
		else if (level < 30)
			chain = 9;
		else
			chain = 10;
		return chain;
	}
	
	/**
	 * Types 1, 2 and 3 scale the base linearly with a 1.5% bonus; type 2 level 4 gives 4000 + 60 =
	 * 4060. Level 1 returns the base without bonus. Type 5 returns its base directly, which stays
	 * 800 above level 20, and any other type returns 0.
	 */
	public int getTargetScore(int level, int type){
		int baseScore = 800;
		if (type == 1){
			baseScore = 1500;
			
		}else if (type == 2){
			baseScore = 1000;
		}else if (type == 3)
			baseScore = 800;
		else if (type==5){
			if (level==1)
				baseScore = 800;
			else if (level==2)
				baseScore = 900;
			else if (level==3)
				baseScore = 1000;
			else if (level==4)
				baseScore = 1100;
			else if (level<=10)
				baseScore = 1100;
			else if (level<=20)
				baseScore = 1000;
			return baseScore;
		}else 
			return 0;
		if (level == 1)
			return baseScore;
		return baseScore * level + (int) (baseScore * level * 0.015f);
	}
	
}
