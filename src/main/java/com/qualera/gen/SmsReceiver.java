/*
 * Handles the SMS_RECEIVED broadcast: each PDU in the intent is decoded, its sender normalised,
 * and the body passed to every registered listener when the sender matches senderPattern.
 * Listeners are called in registration order inside onReceive.
 */
package com.qualera.gen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {

    private List<SmsListener> listeners = new ArrayList<SmsListener>();
    /**
     * A regular expression matched against the whole sender; it is lower-cased before use, and the
     * default ".+" accepts any non-empty sender.
     */
    public String senderPattern;

    public SmsReceiver() {
        senderPattern = ".+"; //accept any sender
    }

    public void addListener(SmsListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //---get the SMS message passed in---
        SmsMessage[] msgs;
        String msg = "";
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            String sender = "";
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                //---retrieve the SMS message received---
                try{
                    // Any exception, such as a missing pdus entry, is swallowed and ends
                    // processing of the remaining PDUs without notice.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; ++i) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        // Strips "+" and turns a 234 country-code number into a local one:
                        // "+2348031234567" becomes "2348031234567", longer than 10, so
                        // "08031234567".
                        sender = msgs[i].getOriginatingAddress().replace("+", "");
                        if (sender.startsWith("234") && sender.length() > 10){
                            sender = "0" + sender.substring(3);
                        }
                        msg = msgs[i].getMessageBody();
                        // Each PDU is reported on its own, so a message sent in several parts
                        // reaches listeners as separate pieces.
                        if (sender.matches(senderPattern.toLowerCase())) {
                            for (SmsListener listener : listeners) {
                                if (listener != null) {
                                    listener.onSmsReceived(msg, sender);
                                }
                            }
                        }
                    }
                }catch(Exception e){}
            }
        }
    }

    public interface SmsListener{
        void onSmsReceived(String message, String sender);
    }
}
