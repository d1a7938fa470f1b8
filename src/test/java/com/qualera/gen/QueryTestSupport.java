/*
 * Shared helpers for the Robolectric tests that talk to the query server or send and receive SMS.
 * openActivity reloads the configuration and returns a fresh activity with the SMS record cleared.
 * startServer launches the server once as a separate java process and waits for its port, and
 * stopServer kills it. await drains the main looper until a condition holds, while
 * OnePartSmsManager and smsIntent let tests see outgoing texts whole and feed incoming ones to a
 * receiver.
 */
package com.qualera.gen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Starts and stops the query server stand-in, waits for answers, and makes incoming SMS broadcasts. */
public class QueryTestSupport {

    /**
     * Holds the running server process, or null when none runs. Being static, it is shared by
     * every test class in the JVM, so a server stays up until stopServer runs or the JVM exits.
     */
    private static Process server;

    /** Loads the configuration, opens the activity and forgets the texts sent before. */
    public static <T extends Activity> T openActivity(Class<T> activityClass) {
        // configLoaded is cleared so that static configuration from an earlier test is not kept.
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        return activity;
    }

    /** Runs README's command (java stubs/server/QueryServer.java, port 8089) and waits until it listens. */
    public static void startServer() throws Exception {
        // A second call while the server runs does nothing, so every test may call this in any
        // order.
        if (server != null) return;
        // Runs the source file with the same java binary that runs the tests, resolving the path
        // against the working directory. The output is discarded so that an unread pipe cannot
        // block the child.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/QueryServer.java")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The hook kills the child if the JVM exits without stopServer having run.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Up to 1200 tries, 50 ms apart, wait about a minute before giving up.
        for (int i = 0; i < 1200; i++) {
            // A successful connect proves the server is listening, and try-with-resources closes
            // the probe socket at once.
            try (Socket socket = new Socket("localhost", 8089)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the query server stand-in did not start");
    }

    public static void stopServer() throws Exception {
        if (server == null) return;
        server.destroy();
        // Waiting for the exit keeps a later startServer from connecting to a dying process.
        server.waitFor();
        server = null;
    }

    /** Volley answers on the main looper: run it until the condition holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling plus a 20 ms sleep, so roughly 20 s or more. Idling runs
        // the Volley callbacks posted to the main looper, and the sleep gives the network thread
        // time to work.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is read once more, so a timeout fails with a message.
        assertTrue("no answer came", done.getAsBoolean());
    }

    /**
     * Robolectric's SmsManager shadow records what is sent, but divideMessage asks the phone's SMS
     * service, which Robolectric has not: here a text is one part (robolectric.properties).
     * The default SmsManager outlives a test, so tests clear what it recorded.
     */
    @Implements(SmsManager.class)
    public static class OnePartSmsManager extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            // A new ArrayList is returned because the declared type is ArrayList and a
            // singletonList cannot be changed.
            return new ArrayList<>(Collections.singletonList(text));
        }
    }

    /** The broadcast of an incoming SMS: one GSM SMS-DELIVER PDU with the text in UCS-2. */
    public static Intent smsIntent(String sender, String text) {
        String digits = sender.replace("+", "");
        // Address digits are packed two per byte with the halves swapped, and an odd count gets an
        // F filler: "2345" is written as 0x32 0x54, and "123" as 0x21 0xF3.
        String swapped = digits.length() % 2 == 0 ? digits : digits + "F";
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes, and leaves out the filler.
        pdu.write(digits.length());
        // The leading + is carried by the address type byte, 0x91 for an international number and
        // 0x81 otherwise, not by the digits.
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < swapped.length(); i += 2)
            pdu.write(Integer.parseInt("" + swapped.charAt(i + 1) + swapped.charAt(i), 16));
        byte[] head = {0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0};
        // UTF-16BE gives the UCS-2 bytes for characters in the basic plane. The length byte
        // written before them keeps only the low eight bits, so texts must stay under 128
        // characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(head, 0, head.length);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // pdus is an Object[] holding byte arrays, the shape a receiver reads from this broadcast.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()});
    }
}
