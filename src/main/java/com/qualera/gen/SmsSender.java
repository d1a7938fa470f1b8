/*
 * Sends a text through the default SmsManager, split into parts when needed; no sent or delivery
 * intents are passed, so no result comes back.
 */
package com.qualera.gen;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsSender {

    /**
     * Sends the message as a text to the number, split into parts when it is longer than one SMS.
     */
    public static void sendSms(Context context, String message, String number) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(number, null, parts, null, null);
    }
}
