/*
 * Drives one shared text-to-speech engine and supplies number, time and array conversions. initTts
 * creates the engine, but only its asynchronous init callback sets ttsReady. Because of that, the
 * first speak call usually just starts the engine and shows a retry toast. shutdownTts releases
 * the engine and clears the flag. The time helpers convert between seconds, [hours, minutes,
 * seconds] arrays and display text through secondsToHms and parseTimeToHms.
 */
package com.qualera.gen;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class SpeechTimeUtils {
    public static TextToSpeech tts = null;
    /**
     * Only the engine's init callback sets this to true; speak refuses to talk while it is false.
     */
    private static boolean ttsReady = false;

    /**
     * Ensures speak raises the music stream to maximum only on its first ready call in the
     * process.
     */
    private static boolean volumeBoosted = false;

    public static double roundTo(double number, int precision) {
        // With precision 2, 3.14159 becomes 314.159, rounds to 314, and divides back to 3.14. The
        // result is still a binary double.
        double factor = Math.pow(10, precision);
        return Math.round(number * factor) / factor;
    }

    public static int dpToPx(Context context,int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.55 gives
        // 15.5 plus 0.5, so 16.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    public static TextToSpeech initTts() {
        ttsReady = false;
        // Shutting down any earlier engine first means at most one engine is alive.
        shutdownTts();

        tts = new TextToSpeech(AppController.getInstance().getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // If init fails, the flag stays false while tts stays non-null, so speak
                        // keeps showing the toast until initTts runs again.
                        if (status == TextToSpeech.SUCCESS) {
                            tts.setLanguage(Locale.US);
                            tts.setSpeechRate(0.5F);
                            ttsReady = true;
                        }
                    }
                });

        return tts;
    }

    public static String formatNumber(double value) {
        // Prints without grouping and with up to 8 decimals, so 2.5 gives 2.5 and 1/3 gives
        // 0.33333333. The decimal separator follows the default locale.
        DecimalFormat decformat = new DecimalFormat("0");
        decformat.setMaximumFractionDigits(8);

        String result = decformat.format(value);
        if (result.length() > 2 && result.substring(result.length() - 2).equals(".0")) {
            result = result.substring(0, result.length() - 2);
        }

        return result;
    }

    private static String formatDuration(int duration, String hourText, String minuteText,
                                         String secondText, boolean longText) {
        String result = "";
        // 3725 splits into 1, 2, 5 and, with the short labels, gives " 1 hr 2 min 5 sec" including
        // the leading space. Zero hours or minutes are omitted. In long mode the plural "s" is
        // added only above 1, so 7260 gives " 2 hours 1 minute".
        int[] localTime = secondsToHms(duration);
        result += (localTime[0] == 0 ? "" : " " + localTime[0] + " " + hourText
                + (longText && localTime[0] > 1 ? "s" : ""));
        result += (localTime[1] == 0 ? "" : " " + localTime[1] + " " + minuteText
                + (longText && localTime[1] > 1 ? "s" : ""));
        // Zero seconds are shown only when nothing came before them, so 0 gives " 0 sec" but 3600
        // gives " 1 hr".
        result += (localTime[2] == 0 && result.length() != 0
                ? ""
                : " " + localTime[2] + " " + secondText
                + (longText && localTime[2] > 1 ? "s" : ""));
        return result;
    }

    //Wraps the content in an XML element named elemName. A true cData value
    //will cause the content to be wrapped into a CDATA section. Otherwise,
    //the content is inserted as direct text
    public static String wrapXmlElement(String content, String elemName, boolean cData) {
        // Neither elemName nor content is escaped; wrapXmlElement("x", "a", false) gives <a>x</a>.
        return String.format((cData
                ? "<%1$s><![CDATA[%2$s]]></%1$s>"
                : "<%1$s>%2$s</%1$s>") , elemName, content);
    }

    public static String joinStrings(List<String> elements, String delimiter) {
        StringBuilder sb = new StringBuilder();
        int limit = elements.size();

        for (int i = 0; i < limit; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }

            sb.append(elements.get(i));
        }

        return sb.toString();
    }

    public static String joinPaddedInts(int[] elements, String delimiter,
                                         String padWith, int padLength) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }

            // Each number is left-padded before joining: [1, 5, 9] with ":" and "0" to width 2
            // gives 01:05:09.
            sb.append(CommonUtils.padString(String.valueOf(elements[i]),
                    padWith, padLength, true));
        }

        return sb.toString();
    }

    public static <T> String joinArray(T[] elements, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }

            sb.append(elements[i]);
        }

        return sb.toString();
    }

    public static String joinStringArray(String[] elements, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }

            sb.append(elements[i]);
        }

        return sb.toString();
    }

    public static LinkedHashMap<String, LinkedHashMap<String, Double[]>>
                        convertMapToArrays(LinkedHashMap<String, LinkedTreeMap<String,
                                ArrayList<Double>>> oldStyle) {
        // Copies both levels in their existing iteration order, turning each list of Doubles into
        // an array of the same length.
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> newStyle = new LinkedHashMap<>();

        for (String primaryKey : oldStyle.keySet()) {
            LinkedTreeMap<String, ArrayList<Double>> oldMap = oldStyle.get(primaryKey);
            LinkedHashMap<String, Double[]> newMap = new LinkedHashMap<>();

            for (String key : oldMap.keySet()) {
                Double[] arr = new Double[oldMap.get(key).size()];
                arr = oldMap.get(key).toArray(arr);
                newMap.put(key, arr);
            }

            newStyle.put(primaryKey, newMap);
        }

        return newStyle;
    }

    public static <T> List<T> toList(T[] ary) {
        List<T> list = new ArrayList<>();
        // The returned list is a new mutable ArrayList, separate from the array.
        Collections.addAll(list, ary);
        return list;
    }

    public static void speak(Context context, String string, UtteranceProgressListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // Every utterance gets the same ID, so a progress listener cannot tell one utterance from
        // another.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speechID");
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");

        if (tts == null) {
            initTts();
        }

        // The first call after startup usually lands here, because onInit has not yet run.
        if (!ttsReady) {
            Toast.makeText(context,
                    "Still preparing speech. Please try again after 5 seconds.",
                    Toast.LENGTH_LONG).show();
        } else {
            if (!volumeBoosted) {
                AudioManager audioManager = ((AudioManager)
                        context.getSystemService(Context.AUDIO_SERVICE));
                // Sets the music stream to maximum volume without showing the volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
                volumeBoosted = true;
            }

            // A call made while the engine is speaking stops the speech and drops the new text. A
            // null listener leaves the previous listener in place, and QUEUE_FLUSH discards
            // anything still queued.
            if (tts.isSpeaking()) {
                tts.stop();
            } else {
                if (listener != null) {
                    tts.setOnUtteranceProgressListener(listener);
                }

                tts.speak(string, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }

    public static int[] secondsToHms(int timerSeconds) {
        // Uses integer division throughout: 3725 gives 1 hour, 125 seconds left, then 2 minutes
        // and 5 seconds.
        double hours = timerSeconds / 3600;
        int timeRemaining = timerSeconds - ((timerSeconds / 3600) * 60 * 60);
        double minutes = timeRemaining / 60;
        double seconds = timeRemaining - (((int)minutes) * 60);

        return new int[]{ (int)hours, (int)minutes, (int)seconds };
    }

    public static int[] parseTimeToHms(String hms) {
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        if (hms.contains(":")) {
        	// The colon form needs all three fields: "01:02:05" gives [1, 2, 5], and fewer fields
        	// throw.
        	String hmsSplit[] = hms.split(":");
            hours = Integer.valueOf(hmsSplit[0]);
            minutes = Integer.valueOf(hmsSplit[1]);
            seconds = Integer.valueOf(hmsSplit[2]);
        } else {
            // The word form reads "number unit" pairs by the unit's first letter, ignoring case.
            // "2 hours 5 min" gives [2, 5, 0]. Unknown units are ignored. An odd token count or a
            // double space throws.
            String hmsSplit[] = hms.split("\\s");
            for (int i = 0; i < hmsSplit.length; i += 2) {
                int current = Integer.valueOf(hmsSplit[i]);
                String nextType = hmsSplit[i + 1];
                if (nextType.toLowerCase().substring(0, 1).equals("h")) {
                    hours = current;
                } else if (nextType.toLowerCase().substring(0, 1).equals("m")) {
                    minutes = current;
                } else if (nextType.toLowerCase().substring(0, 1).equals("s")) {
                    seconds = current;
                }
            }
        }

        return new int[] { hours, minutes, seconds };
    }

    public static int[] unboxIntegers(Integer[] elements) {
        int[] intElements = new int[elements.length];

        for (int i = 0; i < intElements.length; i++) {
            // A null element throws when it is unboxed.
            intElements[i] = elements[i];
        }

        return intElements;
    }

    public static int[] parseIntArray(String[] elements) {
        int[] intElements = new int[elements.length];

        for (int i = 0; i < elements.length; i++) {
            // A non-numeric element throws NumberFormatException.
            intElements[i] = Integer.valueOf(elements[i]);
        }

        return intElements;
    }

    public static String[] toStringArray(List<String> list) {
        String[] array = null;
        int limit = list.size();

        if (limit == 0) {
            array = new String[0];
        } else {
            array = new String[limit];

            for (int i = 0; i < limit; i++) {
                array[i] = list.get(i);
            }
        }

        return array;
    }

    public static String[] intArrayToStrings(int[] array) {
        String[] strArray = new String[array.length];

        for (int i = 0; i < array.length; i++) {
            strArray[i] = String.valueOf(array[i]);
        }

        return strArray;
    }

    public static String[] formatDurations(Double[] durations) {
        String[] timeStr = new String[durations.length];

        for (int i = 0; i < timeStr.length; i++) {
            // Any fractional seconds are dropped by the int cast before formatting.
            timeStr[i] = formatDuration((int)durations[i].doubleValue(),
                    "hr", "min", "sec", false);
        }

        return timeStr;
    }

    public static double sumDoubles(Double[] vals) {
        double sum = 0;
        for (Double d : vals) {
            // Returns 0 for an empty array; a null element throws.
            sum += d;
        }

        return sum;
    }

    public static int parseTimeToSeconds(String hms) {
        int[] hmsSplit = parseTimeToHms(hms);
        // "01:02:05" gives 3600 + 120 + 5 = 3725.
        return ((hmsSplit[0] * 60 * 60) + (hmsSplit[1] * 60) + (hmsSplit[2]));
    }

    public static String formatClock(int seconds) {
        int[] clockDur = secondsToHms(seconds);
        // 3725 gives 01:02:05. Hours are padded but never cut, so 360000 gives 100:00:00.
        return joinPaddedInts(clockDur, ":", "0", 2);
    }

    public static void shutdownTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            // Clearing the reference makes the next speak create a new engine.
            tts = null;
        }

        ttsReady = false;
    }

    /**
     * Converts each element "X" of an array of strings to a Double value, using Double.valueOf(X)
     */
    public static Double[] parseDoubles(String[] elements) {
        Double[] dblElements = new Double[elements.length];

        for (int i = 0; i < elements.length; i++) {
            dblElements[i] = Double.valueOf(elements[i]);
        }

        return dblElements;
    }

    public static Integer[] toIntegerArray(int[] elements) {
        Integer[] intElements = new Integer[elements.length];

        for (int i = 0; i < elements.length; i++) {
            intElements[i] = elements[i];
        }

        return intElements;
    }

    /**
     * Stops any text currently being spoken.
     */
    public static void stopSpeech() {
        if (tts != null) {
            // Stops the current speech but keeps the engine and its ready state.
            tts.stop();
        }
    }

    public static String formatShortDuration(int elapsedTimerValue) {
        // 65 gives " 1 min 5 sec".
        return formatDuration(elapsedTimerValue, "hr", "min", "sec", false);
    }

    public static List<Integer> toIntegerList(int[] array) {
        List<Integer> intList = new ArrayList<>();

        for (int i : array) {
            intList.add(i);
        }

        return intList;
    }

    public static String formatLongDuration(int elapsedTimerValue) {
        // 3660 gives " 1 hour 1 minute".
        return formatDuration(elapsedTimerValue, "hour", "minute", "second", true);
    }

    public static String formatThousands(int value) {
        // Grouping follows the default locale; in US English, 1234567 gives 1,234,567.
        return String.format("%,d", value);
    }

}
