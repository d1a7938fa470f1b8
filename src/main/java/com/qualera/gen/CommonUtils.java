/*
 * Groups stateless helpers for Android screens and data: screen metrics, spinner adapters, string
 * padding, DOM lookups, joining file paths, seeded shuffles, integer ranges, array searches,
 * opening the Play Store listing, and regex checks. No state is shared between methods. The three
 * public range builders all delegate to buildRange.
 */
package com.qualera.gen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CommonUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenSizeCategory(Context context) {
        // Masks the layout down to its size bits, then ranks small to extra large as 1 to 4, with
        // 0 for an undefined size.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int screenSizeCode = 0;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeCode = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeCode = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeCode = 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSizeCode = 4;
                break;
            default:
                screenSizeCode = 0;
        }

        return screenSizeCode;
    }

    public static String pluralSuffix(int value) {
        return value != 1 ? "s" : "";
    }

    public static ArrayAdapter<String> createListAdapter(Context context, List<String> list) {
        // Both adapter factories use the platform's spinner dropdown row layout.
        return new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, list);
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, String[] list) {
        return new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, list);
    }

    public static String padString(String str, String padWith, int padLength, boolean isLeft) {
        String newStr = str;
        // A str already at or past padLength comes back unchanged and is never truncated. padWith
        // is added once per missing character, so a padWith of two characters makes the result
        // longer than padLength.
        int offset = padLength - newStr.length();

        if (offset > 0) {
            for (int i = 0; i < offset; i++)
                if (isLeft) {
                    newStr = padWith + newStr;
                } else {
                    newStr = newStr + padWith;
                }
        }

        return newStr;
    }

    public static String getDocumentText(Document doc, String tagName) {
        // Searches every descendant of the root and reads the first match. If no element has the
        // tag, item(0) is null and the call throws, and the same holds for getElementText and
        // getElementAttribute.
        NodeList nodes = doc.getDocumentElement().getElementsByTagName(tagName);
        return nodes.item(0).getTextContent();
    }

    public static String getElementText(Element el, String tagName) {
        NodeList nodes = el.getElementsByTagName(tagName);
        return nodes.item(0).getTextContent();
    }

    public static String getElementAttribute(Element el, String tagName, String attributeName) {
        Element tagElement = (Element) el.getElementsByTagName(tagName).item(0);
        return tagElement.getAttribute(attributeName);
    }

    public static String joinPaths(String... paths) {
        String result;

        if (paths.length == 0) {
            result = "";
        } else {
            // Chaining File constructors puts the platform separator between the parts, so ("a",
            // "b", "c") becomes a/b/c on Android.
            File file = new File(paths[0]);

            for (int i = 1; i < paths.length; ++i) {
                file = new File(file, paths[i]);
            }

            result = file.getPath();
        }

        return result;
    }

    /**
     * Shuffles the list in place. A seed of 0 uses an unseeded generator.
     *
     * @param list   original list
     */
    public static <T> List<T> shuffleList(List<T> list, int seed) {
        // A nonzero seed makes the order repeatable for lists of the same size. Each step swaps
        // position i with a random position from i to the end, so every permutation can occur. The
        // list is changed in place and the same list is returned.
        Random rnd = (seed == 0 ? new Random() : new Random(seed));
        int limit = list.size();

        for (int i = 0; i < limit; i++)
        {
            int nextRandPos = i + rnd.nextInt(limit - i);
            if (i != nextRandPos) {
                T temp = list.get(i);
                list.set(i, list.get(nextRandPos));
                list.set(nextRandPos, temp);
            }
        }

        return list;
    }

    public static List<Element> filterElementsByAttribute(List<Node> list, String attrName, String attrValue) {
        List<Element> filtered = new ArrayList<>();
        int limit = list.size();

        for (int i = 0; i < limit; i++) {
            // Every node is cast before its attribute is read, so a node that is not an Element,
            // such as a text node, throws ClassCastException.
            Element el = (Element)list.get(i);
            if (el.getAttribute(attrName).equals(attrValue)) {
                filtered.add(el);
            }
        }

        return filtered;
    }

    public static Document parseXml(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // On any parse or setup failure the stack trace is printed and null is returned, so
            // callers must check the result.
            e.printStackTrace();
        }

        return doc;
    }

    public static void loadHtml(WebView view, String html) {
        view.loadDataWithBaseURL(
                "file:///android_asset/",
                html, "text/html", "utf-8", null);
    }

    public static <T> boolean arrayContains(T[] array, T val) {
        boolean found = false;

        // A null val matches only null entries; otherwise each entry is compared by identity first
        // and then by val.equals. indexOfElement below uses the same matching.
        if (val == null) {
            for (T val2 : array) {
                if (val2 == null) {
                    found = true;
                    break;
                }
            }
        } else {
            for (T val2 : array) {
                if (val2 == val || val.equals(val2)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    public static int[] createRange(int start, int end) {
        return buildRange(start, end, 1);
    }

    public static int[] createRangeWithStep(int start, int end, int step) {
        return buildRange(start, end, step);
    }

    public static <T> T[] shuffleArray(T[] arr, int seed) {
        Random rnd = (seed == 0 ? new Random() : new Random(seed));
        int limit = arr.length;

        for (int i = 0; i < limit; i++)
        {
            int nextRandPos = i + rnd.nextInt(limit - i);
            if (i != nextRandPos) {
                T temp = arr[i];
                arr[i] = arr[nextRandPos];
                arr[nextRandPos] = temp;
            }
        }

        return arr;
    }

    public static <T> int indexOfElement(T[] array, T val) {
        int counter = 0;
        // Stays -1 when nothing matches; otherwise it becomes the index of the first match.
        int result = -1;

        if (val == null) {
            for (T val2 : array) {
                if (val2 == null) {
                    result = counter;
                    break;
                }

                counter++;
            }
        } else {
            for (T val2 : array) {
                if (val2 == val || val.equals(val2)) {
                    result = counter;
                    break;
                }

                counter++;
            }
        }

        return result;
    }

    public static void openPlayStoreListing(Context context) {
        String packageName = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(rateIntent, 0);
        for (final ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );

                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
                // The explicit component sends the intent straight to the Google Play activity
                // instead of showing a chooser.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open the web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(webIntent);
        }
    }

    public static boolean isPhoneNumber(String str) {
        // Only bare digits match: a space, a dash or a leading plus sign gives false.
        Pattern pattern = Pattern.compile("^[0-9]{11,14}$");
        Matcher matchr = pattern.matcher(str);
        //check whether the string consists of 11 to 14 digits.
        return matchr.matches();
    }

    public static int[] createRangeFromOne(int end) {
        return buildRange(1, end, 1);
    }

    /**
     * Builds an inclusive sequence that moves toward end in steps of step, which must be positive.
     * (1, 10, 3) gives 1, 4, 7, 10. (5, 1, 2) steps down to give 5, 3, 1. (1, 10, 4) stops short
     * of end at 1, 5, 9. When start equals end the result is a single value. createRangeFromOne(0)
     * gives 1, 0.
     */
    private static int[] buildRange(int start, int end, int step) {
        int direction = 1;
        int count = Math.abs(end - start) / step + 1;
        if (count != 1) {
            direction = (int) Math.signum(end - start);
        }
        int current = start;
        int index = 0;
        int[] range = new int[count];

        while (index < count) {
            range[index] = current;
            current += step * direction;
            index++;
        }

        return range;
    }

    public static String extractActivationKey(String plainText) {
        // The lookbehind requires the label with single whitespace but does not consume it, so
        // group 0 is only the key. "activation key: AB12cd more" yields AB12cd, and null is
        // returned when there is no match.
        String regex = "(?<=Activation\\sKey:\\s)(\\w+)";
        Pattern patt = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        String key = null;

        Matcher match = patt.matcher(plainText);
        if (match.find()) {
            key = match.group(0);
        }

        return key;
    }

    public static boolean isInteger(String str) {
        // matches() needs the whole string to match: an optional minus followed by one or more
        // digits. "-12" is true; "+3" and "" are false. Values beyond int range also pass.
        return str.matches("-?\\d+?");
    }
}
