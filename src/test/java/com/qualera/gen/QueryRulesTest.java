/*
 * Checks the rules applied to request and SMS data: decoding a query string into an ordered map,
 * telling an unknown-host failure from other network errors, recognising phone numbers, pulling an
 * activation key from a message, and how SmsReceiver rewrites senders and filters them by
 * senderPattern before calling its listeners. Robolectric lets the receiver parse real PDU intents
 * built by QueryTestSupport.smsIntent.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QueryRulesTest {

    @Test
    public void parseQueryStringDecodesThePairsInOrder() {
        Map<String, String> map = RequestHelper.parseQueryString("location=pin&pn=SE&msg=Hello%2C+there&phone=");
        // Keys come back in the order they appear in the string, + and %2C are decoded, and an
        // empty value stays an empty string.
        assertEquals(Arrays.asList("location", "pn", "msg", "phone"), new ArrayList<>(map.keySet()));
        assertEquals("Hello, there", map.get("msg"));
        assertEquals("", map.get("phone"));
        // An empty string gives an empty map, not a map with one empty key.
        assertTrue(RequestHelper.parseQueryString("").isEmpty());
    }

    @Test
    public void onlyAnUnknownHostWithDetailCountsAsNoInternet() {
        // Matching ignores case and needs the exception name followed by a colon and some detail;
        // the bare class name, other exceptions, an empty string and null all give false.
        assertTrue(RequestHelper.isUnknownHostError("java.net.UnknownHostException: Unable to resolve host"));
        assertTrue(RequestHelper.isUnknownHostError("JAVA.NET.UNKNOWNHOSTEXCEPTION: x"));
        assertFalse(RequestHelper.isUnknownHostError("java.net.UnknownHostException"));
        assertFalse(RequestHelper.isUnknownHostError("java.net.ConnectException: Failed to connect to localhost"));
        assertFalse(RequestHelper.isUnknownHostError(""));
        assertFalse(RequestHelper.isUnknownHostError(null));
    }

    @Test
    public void aPhoneNumberIsElevenToFourteenDigits() {
        // Only eleven to fourteen plain digits pass: ten or fifteen digits fail, and so does a
        // leading +.
        assertTrue(CommonUtils.isPhoneNumber("08031234567"));
        assertTrue(CommonUtils.isPhoneNumber("23480312345678"));
        assertFalse(CommonUtils.isPhoneNumber("0803123456"));
        assertFalse(CommonUtils.isPhoneNumber("234803123456789"));
        assertFalse(CommonUtils.isPhoneNumber("+2348031234567"));
    }

    @Test
    public void theActivationKeyIsTheWordAfterItsLabel() {
        // The key runs from after "Activation Key: " up to the period, and the label matches in
        // any case. Without a space after the colon, nothing is found and null is returned.
        assertEquals("AB12CD34EF56", CommonUtils.extractActivationKey("Your Activation Key: AB12CD34EF56. Thank you"));
        assertEquals("xy7", CommonUtils.extractActivationKey("activation key: xy7"));
        assertNull(CommonUtils.extractActivationKey("Activation Key:AB12"));
        assertNull(CommonUtils.extractActivationKey("Your PIN is not valid"));
    }

    @Test
    public void smsReceiverRewritesNigerianSendersAndMatchesTheWholePattern() {
        List<String> got = new ArrayList<>();
        SmsReceiver receiver = new SmsReceiver();
        receiver.addListener((message, sender) -> got.add(sender + " " + message));
        // senderPattern must match the whole sender after the rewrite. A +234 number is turned
        // into its local form starting with 0, so the first two messages reach the listener with
        // the same local number.
        receiver.senderPattern = "08012345678";
        receiver.onReceive(RuntimeEnvironment.getApplication(), QueryTestSupport.smsIntent("+2348012345678", "a"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), QueryTestSupport.smsIntent("08012345678", "b"));
        // A different last digit and one extra digit both fail, which shows the pattern is matched
        // in full rather than searched.
        receiver.onReceive(RuntimeEnvironment.getApplication(), QueryTestSupport.smsIntent("+2348012345679", "c"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), QueryTestSupport.smsIntent("080123456789", "d"));
        // With .+ any sender passes, and a short number comes through unchanged.
        receiver.senderPattern = ".+";
        receiver.onReceive(RuntimeEnvironment.getApplication(), QueryTestSupport.smsIntent("2345", "e"));
        assertEquals(Arrays.asList("08012345678 a", "08012345678 b", "2345 e"), got);
    }
}
