/*
 * Keeps app settings in one Android SharedPreferences file, named by the static prefsName, behind
 * typed save and get methods for a best score and time, named counters, an activation key, contact
 * details and a users list. Every save writes through the editor made in the constructor and
 * commits at once, so the value is stored before the method returns. Getters fall back to fixed
 * defaults (empty string, 0, or a preset users list) for keys never written.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.qualera.AppController;

public class AppPrefs {

    private static AppPrefs instance = null;
    /**
     * Must be set before the first construction, because the constructor opens the preferences
     * file by this name.
     */
    public static String prefsName;

    int mode = Context.MODE_PRIVATE;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Nothing in this class assigns instance, so each call here constructs a new AppPrefs; all of
     * them open the same file, so values saved through one are read by any other.
     */
    public static AppPrefs getInstance() {
        return ( instance != null ? instance : new AppPrefs() );
    }

    public AppPrefs() {
        context = AppController.getInstance().getApplicationContext();
        prefs = context.getSharedPreferences(prefsName, mode);
        editor = prefs.edit();
    }

    public void saveBestTime(int secs){
        editor.putInt("best_time", secs);
        editor.commit();
    }

    public void saveActKey(String actKey){
        editor.putString("act_key", actKey);
        editor.commit();
    }

    public void saveCounter(String name, int n, boolean append){
        // With append the amount is added to the stored count, e.g. stored 3 and n = 2 give 5;
        // without it n replaces the count, and an unknown name counts from 0.
        n = (append ? getCounter(name) + n : n);
        editor.putInt(name, n);
        editor.commit();
    }

    /**
     * Returns true only for a new record: a higher score, or the same score in fewer seconds. With
     * best 80 at 40 s, 80 at 35 s is saved while 80 at 40 s or 75 at any time is rejected. Before
     * any save the best is 0 at 0 s, so a score of 0 is never stored.
     */
    public boolean saveBestScore(float score, int secs){
        float bestScore = getBestScore();
        int bestTime = getBestTime();

        /* if its less than previous score
         * or if same score but not less than previous time,
         * then do not save
         */
        if (score < bestScore || (score == bestScore && secs >= bestTime)) {
            return false;
        } else {
            editor.putFloat("best_score", score);
            editor.commit();
            // The time is committed after the score, so best_time tracks the last accepted score.
            saveBestTime(secs);
            return true;
        }
    }

    public String getActKey(){
        return prefs.getString("act_key", "");
    }

    public void saveMobileNumber(String number){
        editor.putString("mobile_number", number);
        editor.commit();
    }

    public String getMobileNumber(){
        return prefs.getString("mobile_number", "");
    }

    public void saveUsers(String users){
        editor.putString("users", users);
        editor.commit();
    }

    public String getUsers(){
        return prefs.getString("users", "USER1,USER2,USER3");
    }

    public void saveSurname(String surname){
        editor.putString("surname", surname);
        editor.commit();
    }

    public String getSurname(){
        return prefs.getString("surname", "");
    }

    public void saveOtherName(String otherName){
        editor.putString("other_name", otherName);
        editor.commit();
    }

    public String getOtherName(){
        return prefs.getString("other_name", "");
    }

    public void saveState(String state){
        editor.putString("state", state);
        editor.commit();
    }

    public String getState(){
        return prefs.getString("state", "");
    }

    public void saveBestUser(String bestUser){
        editor.putString("best_user", bestUser);
        editor.commit();
    }

    public float getBestScore(){
        return prefs.getFloat("best_score", 0);
    }

    public int getCounter(String name){
        return prefs.getInt(name, 0);
    }

    public int getBestTime(){
        return prefs.getInt("best_time", 0);
    }

    public String getBestUser(){
        return prefs.getString("best_user", "");
    }
}
