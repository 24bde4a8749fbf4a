/*
 * Represents one board cell: its piece Type plus layered state such as lock, ice and chain levels,
 * monster hit points, an attached Booster and a Match path. The Type constructor and setType apply
 * the same per-type setup, turning locker2 into locker with lock level 2 and marking blocking
 * types, while del() empties the cell. swap exchanges piece state between two cells. Static
 * converters map level-data numbers to Types and Boosters and back. Predicates such as isCanSelect
 * and isCanFall read the type and isBlock together.
 */
package com.galravo.entity;

import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;

public class Square {
	private Type _type;
	/**
	 * Six basic colours plus icon_special; this is the set isNormalCell tests against.
	 */
	private static List<Type> _lstNormalType = Arrays.asList(Type.Type1,Type.Type2,Type.Type3,Type.Type4,Type.Type5,Type.Type6,Type.icon_special);
	public boolean mustFall;
	public Booster booster;
	public int nLevel;
	public int cellTypeLevel;
	public boolean isMonster;//monster
	public boolean isProccess=false;
	public int nIceLevel;// ice
	public int nChainLevel;// chain
	public Match mPath;
	public int remainBlood;
	public boolean isBlock;// block
	public boolean isRandomSpecial;
	public int nLockerLevel;// Locker level
	public boolean isDelUpperType;
	public boolean isFill;
	public boolean isCreatingSpecial;
	public boolean isExcuteAfterCreated;
	public boolean isExcuteAfterFall;

	public Square(Type type) {
		_type = type;
		mustFall = false;
		booster = Booster.None;
		nLevel = 1;
		cellTypeLevel = 0;
		isMonster = false;
		nIceLevel = 0;
		nChainLevel = 0;
		isRandomSpecial = false;
		mPath = new Match();
		// monster1 and monster2 both start with 2 hit points, and monster2 and monster3 also
		// block; every other type keeps isBlock false and remainBlood 0.
		if (_type == Type.monster1) {
			remainBlood = 2;	
		}else if (_type == Type.monster2) {
			remainBlood = 2;	
			isBlock = true;
		}else if (_type == Type.monster3) {
			isBlock = true;
		}
		
		if (_type == Type.locker) {
			isBlock = true;
			nLockerLevel = 1;
		} else if (_type == Type.locker2) {
			// locker2 is never kept as a type: it becomes locker with nLockerLevel 2, so getType()
			// returns locker and only nLockerLevel tells the two apart.
			_type = Type.locker;
			isBlock = true;
			nLockerLevel = 2;
		}
	}

	
	 /**
	  * Copies piece and layer state, but mPath is assigned by reference, so both squares share one
	  * Match object. isFill, isRandomSpecial, isDelUpperType and isProccess start at their
	  * defaults, and the two creation flags are forced false.
	  */
	 public Square (Square cell)
     {
         this._type = cell._type;
         this.mustFall = cell.mustFall;
         this.nLevel = cell.nLevel;
         this.nChainLevel = cell.nChainLevel;
         this.nIceLevel = cell.nIceLevel;
         this.nLockerLevel = cell.nLockerLevel;
         this.cellTypeLevel = cell.cellTypeLevel;
         this.remainBlood = cell.remainBlood;
         this.booster = cell.booster;
         this.isBlock = cell.isBlock;
         this.isMonster = cell.isMonster;
         
         this.mPath = cell.mPath;
         
         this.isCreatingSpecial = false;
         this.isExcuteAfterCreated = false;
         this.isExcuteAfterFall = cell.isExcuteAfterFall;

         this.booster = cell.booster;
         
	 }

	public void del() {
		// setType already resets layers and flags; the following lines also clear what setType
		// leaves alone, such as mustFall, booster, the path and isRandomSpecial.
		setType(Type.sqEmpty);
		mustFall = false;
		nLevel = 1;
		nChainLevel = 0;
		nIceLevel = 0;
		nLockerLevel = 0;
		isBlock = false;
		isMonster = false;
		booster = Booster.None;
		mPath.clear();// Match
		isCreatingSpecial = false;
		isExcuteAfterCreated = false;
		isExcuteAfterFall = false;
		isRandomSpecial=false;
	}

	public Type getType() {
		return _type;
	}

	public void setType(Type _type) {
		// Resets lock, ice, chain, level and monster flags before the same type-specific setup the
		// constructor uses; booster, mustFall, mPath and remainBlood for non-monster types are
		// kept.
		this._type = _type;
		nChainLevel = 0;
		nIceLevel = 0;
		isBlock = false;
		 nLockerLevel = 0;
		nLevel = 1;
		isMonster = false;
		isCreatingSpecial = false;
		isExcuteAfterCreated = false;
		this._type = _type;
		if (_type == Type.monster2) {
			remainBlood = 2;	
			isBlock = true;
		}else if (_type == Type.monster1) {
			remainBlood = 2;		
		}else if (_type == Type.monster3) {
			isBlock = true;
		}
		if (_type == Type.locker) {
			isBlock = true;
			nLockerLevel = 1;
		} else if (_type == Type.locker2) {
			this._type = Type.locker;
			isBlock = true;
			nLockerLevel = 2;
		}

	}

	public void setGift(Booster _booster) {
		this.booster = _booster;
	}

	public enum Booster {
		None, Time, ThunderV, ThunderH, Special, Boom, Power, Hammer, Coin,Painter, Gun,Bullet,Color;
		/**
		 * Codes 7 to 10 all yield Coin and 12 yields Color; 0 and any unlisted code give None.
		 */
		public static Booster numToBooster(int matchType) {
			switch (matchType) {
			case 2:
				return Power;
			case 3:
				return ThunderH;
			case 4:
				return ThunderV;
			case 5:
				return Boom;
			case 6:
				return Special;
			case 7:
				return Coin;
			case 8:
				return Coin;
			case 9:
				return Coin;
			case 10:
				return Coin;
			case 11:
				return Bullet;
				case 12:
					return Color;
			case 1:
				return Time;
			default:
				return None;
			}
		}
		
		
	public static Booster randomBooster(boolean isThunderVSp,boolean isThunderHSp) {
		// MathUtils.random(int,int) includes both ends. With both flags false the range is 2..6
		// (Power, ThunderH, ThunderV, Boom, Special); a true isThunderVSp lowers the start to 1,
		// adding Time, and a true isThunderHSp raises the end to 10, adding Coin for 7 to 10.
		return numToBooster(MathUtils.random((!isThunderVSp?2:1), (!isThunderHSp?6:10)));
	}
	}

	public enum Type {
		sqEmpty, Type1, Type2, Type3, Type4, Type5, Type6, Type12, Type22, Type32, Type42, Type52, Type62, Type13, Type23, Type33, Type43, Type53, Type63, icon_special, 
		fall1, fall2, monster1, monster2,monster3, Hole, locker, box2,locker2,
		Gift, CookieStar, Coin, ThunderH, ThunderV,
		Boom ,Hammer,Color;
	}

	/**
	 * Compares only the piece type, ignoring levels and booster; as an overload taking Square it
	 * is not the equals(Object) that collections call.
	 */
	public boolean equals(Square cell) {
		return (cell._type == _type);
	}

	public boolean equals(Type type) {
		return (type == _type);
	}

	public boolean isEmpty() {
		return _type == Type.sqEmpty;
	}

	/**
	 * Codes 7, 16, 18 and any unlisted number give sqEmpty; 17 yields locker2, which the
	 * constructor and setType turn into locker.
	 */
	public static Type numToType(int num) {
		switch (num) {
		case 1:
			return Type.Type1;
		case 2:
			return Type.Type2;
		case 3:
			return Type.Type3;
		case 4:
			return Type.Type4;
		case 5:
			return Type.Type5;
		case 6:
			return Type.Type6;
		case 8:
			return Type.fall2;
		case 9:
			return Type.fall1;
		case 10:
			return Type.monster1;
		case 11:
			return Type.monster2;
		case 12:
			return Type.monster3;
		case 13:
			return Type.Hole;
		case 14:
			return Type.locker;
		case 15:
			return Type.box2;
		case 17:
			return Type.locker2;
		case 16:
			return Type.sqEmpty;
		case 19:
			return Type.icon_special;

		default:
			return Type.sqEmpty;
		}
	}

	public void assignCellType(int type) {
		// Only 0, 1, 2 and 5 are accepted, each stored as itself; any other code leaves
		// cellTypeLevel unchanged.
		switch (type) {
		case 0:
			cellTypeLevel = 0;
			break;
		case 1:
			cellTypeLevel = 1;
			break;
		case 2:{
			cellTypeLevel = 2;}
			break;
		case 5:
			cellTypeLevel = 5;
			break;
		default:
			break;
		}
	}

	public void assignUpperType(int type) {
		// Codes 1 to 8 encode ice times 3 plus chain: 7 is 2*3+1, giving ice 2 and chain 1. Each
		// code sets isBlock but writes only the levels it names, so earlier ice or chain values
		// survive; 0 clears isBlock without clearing levels, and other codes change nothing.
		switch (type) {
		case 0:
			isBlock = false;
			break;
		case 1:
			isBlock = true;
			nChainLevel = 1;
			break;
		case 2:
			isBlock = true;
			nChainLevel = 2;
			 
			break;
		case 3:
			isBlock = true;
			nIceLevel = 1;
			break;
		case 4:
			isBlock = true;
			nIceLevel = 1;
			nChainLevel = 1;
			break;
		case 5:
			isBlock = true;
			nIceLevel = 1;
			nChainLevel = 2;
			break;
		case 6:
			isBlock = true;
			nIceLevel = 2;
			break;
		case 7:
			isBlock = true;
			nIceLevel = 2;
			nChainLevel = 1;
			break;
		case 8:
			isBlock = true;
			nIceLevel = 2;
			nChainLevel = 2;
			break;

		default:
			break;
		}
	}

	public static int typeToNumber(Type type) {
		// Only a partial inverse of numToType: monster2, monster3, locker, box2, icon_special and
		// every type without a case return 0.
		switch (type) {
		case Type1:
			return 1;
		case Type2:
			return 2;
		case Type3:
			return 3;
		case Type4:
			return 4;
		case Type5:
			return 5;
		case Type6:
			return 6;
		case Hole:
			return 13;
		case monster1:
			return 10;
		case fall1:
			return 9;
		case fall2:
			return 8;
		case sqEmpty:
		default:
			return 0;
		}
	}

	public String getStringType() {
		// Appends nLevel to the type name when it is not 1, so Type3 at level 2 gives "Type32"; a
		// locker appends its lock level instead, giving "locker1" or "locker2".
		return _type != Type.locker ? (_type.toString() + (nLevel == 1 ? "": nLevel)) : _type.toString() + nLockerLevel;
	}

	public static boolean isNormalCell(Type type) {
		return _lstNormalType.contains(type);
	}

	public boolean isFallType() {
		return _type == Type.CookieStar ||
			   _type == Type.fall1 ||
			   _type == Type.fall2 || 
			   _type == Type.Boom || 
			   _type == Type.Coin || 
			   _type == Type.Gift || 
			   _type == Type.ThunderH || 
			   _type == Type.ThunderV||
			   _type == Type.Hammer||
			   _type == Type.Color;
	}
	

	public boolean isNeighborType() {
		return (_type == Type.locker) || (nIceLevel > 0);
	}

	public boolean isMonster() {
		// Checks the type, not the isMonster field, and leaves out monster3.
		return (_type == Type.monster1) ||(_type == Type.monster2);
	}

	public boolean isCanSelect() {
		// Holes, empty cells and any blocked cell, such as one under a lock, ice or chain or a
		// blocking monster, cannot be chosen.
		return _type != Type.Hole && !isBlock && _type != Type.sqEmpty;
	}

	public boolean isCanFall() {
		return _type != Type.sqEmpty && _type != Type.Hole && !isBlock;
	}

	public void swap(Square cell) {
		// Exchanges piece and layer state so a piece moves between board positions; mustFall,
		// cellTypeLevel, isRandomSpecial and the creation flags are not exchanged and stay with
		// each square.
		Type type = cell._type;
		cell._type = this._type;
		this._type = type;
		

		int level = cell.nLevel;
	  	cell.nLevel = this.nLevel;
		this.nLevel = level;
		
		int remainBlood = cell.remainBlood;
		cell.remainBlood = this.remainBlood;
		this.remainBlood = remainBlood;
		
		int chainLevel = cell.nChainLevel;
		cell.nChainLevel = this.nChainLevel;
		this.nChainLevel = chainLevel;
		
		int locker = cell.nLockerLevel;
		cell.nLockerLevel = this.nLockerLevel;
		this.nLockerLevel = locker;

		
		int iceLevel = cell.nIceLevel;
		cell.nIceLevel = this.nIceLevel;
		this.nIceLevel= iceLevel;
		

		Booster gift = cell.booster;
		cell.booster = this.booster;
		this.booster = gift;		
		
		Match mPath=cell.mPath;
		cell.mPath=this.mPath;
		this.mPath=mPath;
		
		boolean isFill=cell.isFill;
		cell.isFill=this.isFill;
		this.isFill=isFill;
		
		boolean isBlock=cell.isBlock;
		cell.isBlock=this.isBlock;
		this.isBlock=isBlock;
		
		boolean isExcute=cell.isExcuteAfterFall;
		cell.isExcuteAfterFall=this.isExcuteAfterFall;
		this.isExcuteAfterFall=isExcute;
		
		
		boolean isMonster=cell.isMonster;
		cell.isMonster=this.isMonster;
		this.isMonster=isMonster;

	}


}
