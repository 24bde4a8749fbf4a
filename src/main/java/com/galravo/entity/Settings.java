/*
 * Stores game progress in libGDX Preferences under the name "Settings". Every value is written as
 * the Base64 text of its string form and decoded again on read. Typed getters fall back to a
 * default when the key is absent or decoding fails, and the integer and long getters also fall
 * back when the decoded text is not all digits. Score, star, level-unlock, collected-colour and
 * item-count helpers build keys from a mode number and an optional level number, then go through
 * the typed accessors. Most helper setters flush at once, while the put methods and activeLevel
 * leave saving to a later flush().
 */
package com.galravo.entity;

import com.galravo.jellypop2.GalraVoGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;

/**
 * preferences manager
 */
public class Settings {
	// lưu điểm và số sao
	private Preferences prefs;

	public Settings() {
		// Every accessor below reads and writes this one instance, so a change is visible at once
		// but is stored only after flush().
		prefs = Gdx.app.getPreferences("Settings");
	}

	// put values
	public void putBoolean(String key, boolean value) {
		// Booleans are stored as encoded "true" or "false"; getBoolean compares
		// case-insensitively, so any other decoded text reads as false.
		prefs.putString(key, encode(Boolean.toString(value)));
	}

	public void putFloat(String key, float value) {
		prefs.putString(key, encode(Float.toString(value)));
	}

	public void putInteger(String key, int value) {
		prefs.putString(key, encode(Integer.toString(value)));
	}

	public void putLong(String key, long value) {
		prefs.putString(key, encode(Long.toString(value)));
	}

	public void putString(String key, String value) {
		// A null value is saved as an encoded empty string, so getString later returns "" for that
		// key rather than the caller's default.
		prefs.putString(key, encode(value == null ? "" : value));
	}

	// get values
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		// Passing null as the default lets a missing key be told apart from a stored value; text
		// whose decode fails also becomes null and yields defValue.
		String value = prefs.getString(key, null);
		if (value != null)
			value = decode(value);
		return value != null ? value.equalsIgnoreCase("true") : defValue;
	}

	public float getFloat(String key, float defValue) {
		String value = prefs.getString(key, null);
		if (value != null)
			value = decode(value);
		return value != null ? Float.parseFloat(value) : defValue;
	}

	public float getFloat(String key) {
		return getFloat(key, 0.0f);
	}

	public int getInteger(String key, int defValue) {
		String value = prefs.getString(key, null);
		if (value != null)
			value = decode(value);
		// Only unsigned digit strings parse: a stored -5 decodes to "-5", fails the check and
		// returns defValue.
		if (value != null && value.matches("\\d+"))
			return Integer.parseInt(value);
		return defValue;
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public long getLong(String key, long defValue) {
		String value = prefs.getString(key, null);
		if (value != null)
			value = decode(value);
		// Same digit-only rule as getInteger, so a negative long reads back as defValue.
		if (value != null && value.matches("\\d+"))
			return Long.parseLong(value);
		return defValue;
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		String value = prefs.getString(key, null);
		if (value != null)
			value = decode(value);
		return value == null ? defValue : value;
	}

	// save on file
	public void flush() {
		// Put methods alone do not persist; this writes every pending change to storage.
		prefs.flush();
	}

	// encode & decode values
	private String encode(String value) {
		// Any exception is swallowed and null returned.
		try {
			return Base64Coder.encodeString(value);
		} catch (Exception e) {
		}
		return null;
	}

	private String decode(String value) {
		try {
			// Malformed Base64 gives null here, which every getter treats like a missing key.
			return Base64Coder.decodeString(value);
		} catch (Exception e) {
		}
		return null;
	}

	/*
	 * 
	 * 
	 * Begin of SCORE
	 */
	public int getScore(int mode, int number) {
		// The key is mode, "_Score" and level joined: mode 2, level 7 gives "2_Score7", while the
		// two-argument form uses "2_Score" for a per-mode value.
		return getInteger(mode + "_Score" + number);
	}

	public void setScore(int mode, int number, int score) {
		putInteger(mode + "_Score" + number, score);
		flush();
	}

	public int getScore(int mode) {
		return getInteger(mode + "_Score");
	}

	public void setScore(int mode, int score) {
		putInteger(mode + "_Score", score);
		flush();
	}

	/*
	 * 
	 * 
	 * Begin of Active level
	 */
	public void activeLevel(int mode, int number) {
		// Marks a level unlocked without flushing, so it persists only with a later flush(), such
		// as the one inside setScore or setStar.
		putBoolean(mode + "_Active" + number, true);

	}

	public boolean isLevelActive(int mode, int number) {
		return getBoolean(mode + "_Active" + number);

	}

	/*
	 * 
	 * 
	 * Begin of STAR
	 */
	public void setStar(int mode, int number, int star) {
		// Key example: mode 1, level 3 gives "1_Star3"; the value is flushed at once.
		putInteger(mode + "_Star" + number, star);
		flush();
	}

	public int getStar(int mode, int number) {
		return getInteger(mode + "_Star" + number);
	}

	public void setStar(int mode, int star) {
		putInteger(mode + "_Star", star);
		flush();
	}

	public int getStar(int mode) {
		return getInteger(mode + "_Star");
	}

	/*
	 * 
	 * Other
	 */
	

	public static boolean isNeedShowRateDialog() {
		boolean isNeed = false;
		// The rate prompt is due only while the "dontshowagain" flag is unset and a day has passed
		// since the stored first launch.
		if (GalraVoGame.prefs.getBoolean("dontshowagain") == false) { // check if app has been show
			isNeed = true;
			// 1000*60*60*24 is 86,400,000 ms, one day; with no stored first-launch time the
			// default 0 puts the deadline long past, so the prompt is due.
			if (System.currentTimeMillis() < (GalraVoGame.prefs.getLong("date_firstlaunch", 0) + (1000 * 60 * 60 * 24)))// check if not reach one day
				isNeed = false;
		}
		return isNeed;
	}
	

	public int getLaunchCountApp() {
		return getInteger("launch_count");
	}


	/*
	 * 
	 * Begin of level
	 */
	public static int getMaxLevel(int mode) {
		// Returns 1 for every mode; the argument is ignored.
		return 1;
	}

	public static boolean isLevelMode(int i) {
		// Reports false for every index.
		return false;
	}

	public static int getMaxMode() {
		return 4;
	}

	public int getCollectRed(int mode) {
		// The key spelling "_red_coolect" must stay as is to keep reading counts already saved
		// under it.
		return getInteger(mode + "_red_coolect");
	}

	public void setCollectRed(int mode, int count) {
		putInteger(mode + "_red_coolect", count);
		flush();
	}

	public int getCollectGreen(int mode) {
		return getInteger(mode + "_green_coolect");
	}

	public void setCollectGreen(int mode, int count) {
		putInteger(mode + "_green_coolect", count);
		flush();
	}

	public int getCollectYellow(int mode) {
		return getInteger(mode + "_yellow_coolect");
	}

	public void setCollectYellow(int mode, int count) {
		putInteger(mode + "_yellow_coolect", count);
		flush();
	}

	// the first parameter is not used; the stored count grows by amount
	public void setIncreaseCoin(int mode, int amount) {
		// Read, add and write under one shared key, so the count is global across modes; a total
		// below zero is stored as text such as "-3" and then reads back as 0 through getInteger's
		// digit check.
		int base = getInteger("Coin");
		base = amount + base;
		putInteger("Coin", base);
		flush();

	}

	public void setIncreaseThunderH(int mode, int amount) {
		// Same read-add-write pattern on the key "ThunderH"; mode is ignored here too.
		int base = getInteger("ThunderH");
		base = amount + base;
		putInteger("ThunderH", base);
		flush();

	}

	public void setIncreaseThunderV(int mode, int amount) {
		int base = getInteger("ThunderV");
		base = amount + base;
		putInteger("ThunderV", base);
		flush();

	}

	public void setIncreaseBoom(int mode, int amount) {
		int base = getInteger("Boom");
		base = amount + base;
		putInteger("Boom", base);
		flush();

	}

	public void setIncreaseHammer(int mode, int amount) {
		int base = getInteger("Hammer");
		base = amount + base;
		putInteger("Hammer", base);
		flush();

	}

	public void setIncreaseColor(int mode, int amount) {
		int base = getInteger("ColorPop");
		base = amount + base;
		putInteger("ColorPop", base);
		flush();

	}

}
