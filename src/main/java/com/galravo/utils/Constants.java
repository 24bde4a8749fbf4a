package com.galravo.utils;

public class Constants {
    /** Extension, with its dot, of the sound and music files. */
    public static final String SOUND_EXT = ".ogg";
    /** Seconds the Power booster doubles the scores. */
    public static final float MAX_POWER_2_TIME = 10f;
}
