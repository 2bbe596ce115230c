/*
 * Keeps the game's persistent values in one private SharedPreferences file named record: two best
 * scores, the music setting, the leaderboard and notice flags, and a nickname. Each method opens
 * that file by name, so this class holds no state of its own. Each writer calls commit(), which
 * writes to storage on the calling thread before returning, and its success result is ignored.
 * Readers supply defaults for keys never written: 0 for both scores and the notice flag, 1 for the
 * music and leaderboard flags, and null for the nickname.
 */
package com.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * history
 *
 */
public class History {
    /**
     * Every method shares this file name, so renaming it makes earlier saved values unreachable.
     */
    private static final String CONSTANCE_XML_NAME = "record"; // constance xml name
    private static final String CONSTANCE_FLAG_SCORE = "score"; //time mode score key
    /**
     * Key strings must stay stable, since changing one leaves the saved value under the old name.
     */
    private static final String CONSTANT_FLAG_SHOWLEADER = "showleader";
    private static final String CONSTANT_FLAG_SHOWNOTICE = "shownotice";
    private static final String CONSTANCE_FLAG_ClASSIC_SCORE = "score_classic"; //classical mode score key 
    private static final String CONSTANCE_FLAG_NICKNAME = "nickname";
    private static final String CONSTANCE_FLAG_PLAYMUSIC = "playmusic";
    private static final String CONSTANCE_FLAG_LEADERBOARD = "leaderboard"; 
    /**
     * write time mode score
     * @param context this context is activity
     * @param score score
     */
    public static void writeTimeModeScore(Context context, int score)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        // commit() blocks until the write finishes; the activity calls this from onDestroy on the
        // UI thread.
        mSharedPreferences.edit().putInt(CONSTANCE_FLAG_SCORE, score).commit();
        Log.e("JIANGJIAN", "writeTimeModeScore=" + score);
    }
    /** 
     * getTimeModeScore
     * @param context this context is activity
     * @return score
     */
    public static int  getTimeModeScore(Context context)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no time-mode score has been saved yet, so a first leaderboard submission
        // sends 0.
        int score = mSharedPreferences.getInt(CONSTANCE_FLAG_SCORE, 0);
        Log.e("JIANGJIAN", "getTimeModeScore=" + score);
        return score;
    }
    /**
     * writeClassicModeScore
     * @param context this context is activity
     * @param score score;
     */
    public static void writeClassicModeScore(Context context, int score)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putInt(CONSTANCE_FLAG_ClASSIC_SCORE, score).commit();
        Log.e("JIANGJIAN", "writeClassicModeScore=" + score);
    }
    /** 
     * getClassicModelScore
     * @param context this context is activity
     * @return score
     */
    public static int getClassicModeScore(Context context)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        // Returns 0 until the activity writes the native classic best score in onDestroy.
        int score = mSharedPreferences.getInt(CONSTANCE_FLAG_ClASSIC_SCORE, 0);
        Log.e("JIANGJIAN", "getClassicModeScore=" + score);
        return score;
    }
    /**
     * Write Notice
     * @param context
     * @param noticeFlag
     */
    public static void writeNotice(Context context, int noticeFlag){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putInt(CONSTANT_FLAG_SHOWNOTICE, noticeFlag).commit();    	
    }
    /**
     * Get Notice
     * @param context
     * @return notice flag, 0 if not set
     */
    public static int getNotice(Context context){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        int noticeFlag = mSharedPreferences.getInt(CONSTANT_FLAG_SHOWNOTICE, 0);
        return noticeFlag;
    }
    /**
     * write nickName
     * @param context
     * @param strNickName
     */
    public static void writeNickName(Context context, String strNickName)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(CONSTANCE_FLAG_NICKNAME,strNickName).commit();
    }
    /**
     * get nick name
     * @param context
     * @return nick name
     */
    public static String getNickName(Context context)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        // Returns null when no nickname has been written, so callers must handle a missing name.
        String strNickNameString = mSharedPreferences.getString(CONSTANCE_FLAG_NICKNAME, null);
        return strNickNameString;
    }
    public static void writePlayMusic(Context context, int playMusic)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putInt(CONSTANCE_FLAG_PLAYMUSIC,playMusic).commit();
    }
    public static int getPlayMusic(Context context)
    {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        // Defaults to 1, so a fresh install starts with playMusicFlag at 1 and sounds enabled.
        int score = mSharedPreferences.getInt(CONSTANCE_FLAG_PLAYMUSIC, 1);
        return score;
    }
    public static void writeLeaderflag(Context context,int showleaderflag)
    {
    	 SharedPreferences mSharedPreferences = context.getSharedPreferences(
                 CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
         // WriteLeaderShow calls this on a background thread, so the synchronous commit stays off
         // the UI thread.
         mSharedPreferences.edit().putInt(CONSTANT_FLAG_SHOWLEADER, showleaderflag).commit();
    }
    public static int getLeaderflag(Context context)
    {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(
                CONSTANCE_XML_NAME, Context.MODE_PRIVATE);
        // Defaults to 1 until the activity saves a 0 or 1 from touch-up codes 0x30 or 0x40.
        int showleaderflag = mSharedPreferences.getInt(CONSTANT_FLAG_SHOWLEADER, 1);
        return showleaderflag;
    }
}
