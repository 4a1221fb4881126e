package com.taltevel.helper.utils;

/**
 * Names of the string resources in config.xml that hold the activity class names.
 */
public class Define {
    /** The game activity the launcher starts. */
    public static final byte[] gameClassName = "GameActivity".getBytes();
    /** The main activity a relaunch intent is forwarded to. */
    public static final byte[] gameMainName = "GameMainActivity".getBytes();
    /** The CMCC entry activity, started instead of the game when a channel defines it. */
    public static final byte[] cmccEnterName = "CMCCEnterActivity".getBytes();
}
