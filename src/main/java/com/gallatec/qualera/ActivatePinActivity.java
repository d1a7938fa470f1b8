/*
 * Activates the product with a PIN and a phone number, over one of two routes picked by radio
 * button. Over the internet, activateWithPin posts the PIN through RequestHelper and parses the
 * JSON reply. Over SMS, the activity texts AppConfig.smsParserNumber and registers a receiver that
 * waits for a reply holding the activation key. Either success stores the key in AppPrefs and
 * offers to move on to ProfileActivity. The fields busy, pendingRequest and smsReceiver carry the
 * in-flight state: the proceed button submits when idle and cancels when busy, and
 * cancelPendingWork, also run from onDestroy, tears down whichever route is open.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.RequestHelper;
import com.qualera.gen.SmsReceiver;
import com.qualera.gen.SmsSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivatePinActivity extends AppCompatActivity  implements View.OnClickListener {

    /**
     * Preference key under which visits to this screen are counted.
     */
    private static String usageKey = "usage_pinact";

    ViewPager viewPager;
    PinPagerAdapter pagerAdapter;
    TextView productKeyView;
    EditText pinEdit;
    EditText phoneEdit;
    Button proceedButton;
    RadioButton smsRadio;
    RadioButton internetRadio;
    TextView waitView;
    ProgressBar progressBar;

    /**
     * Inputs disabled while work is in flight; the proceed button is left out because it turns
     * into a cancel button.
     */
    List<View> views = new ArrayList<>();
    /**
     * Non-null only while the SMS route is listening; cancelPendingWork relies on this to avoid
     * unregistering the receiver twice, which Android rejects with an exception.
     */
    SmsReceiver smsReceiver = null;
    /**
     * Tag returned by RequestHelper.sendRequest, used to cancel the request through AppController;
     * both callback outcomes reset it to null.
     */
    String pendingRequest = null;
    /**
     * Always the inverse of the last setFormEnabled argument; onClick uses it to choose between
     * cancelling and submitting.
     */
    boolean busy = false;

    /**
     * Formats activate_text_format with the short product name, the PIN and the product key, in
     * that order, and texts the result to smsParserNumber; the reply is caught by the receiver
     * that activateWithSms registers.
     */
    private void showActivationResult(String pin) {
        String message = String.format(getString(R.string.activate_text_format),
                AppConfig.productShortName, pin, AppConfig.productKey);
        SmsSender.sendSms(getApplicationContext(), message, AppConfig.smsParserNumber);
    }

    private void activateWithPin(String pin, String phone) {
        final String productKey = AppConfig.productKey;
        final String productId = AppConfig.productShortName;
        final String url = getString(R.string.mobile_query_url);
        // The parameter template is filled with productId, productKey, pin and phone in that
        // order, so its placeholders must follow the same order.
        final String params = String.format(getString(R.string.mobile_query_pin_activation_param),
                productId, productKey, pin, phone);

        // Captured because inside the anonymous callback `this` is the callback, and the dialogs
        // need the activity as their context.
        final Activity activity = this;
        RequestHelper.RequestCallback callback = new RequestHelper.RequestCallback() {

            @Override
            public void onSuccess(String result) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.successful);
                // By default the button only dismisses the dialog; it is replaced below only when
                // the activation succeeds.
                dialogBuilder.setPositiveButton(R.string.got_it, null);

                HashMap<String, String> mapType = new HashMap<>();
                Gson gson = new Gson();
                final String KEY_MESSAGE = getString(R.string.key_message);
                final String KEY_ACTIVATION_KEY = getString(R.string.key_activaton_key);
                final String KEY_FLAG = getString(R.string.key_flag);

                try {
                    // Parsed into a raw HashMap, so the reply must be a flat JSON object whose
                    // flag, message and key are strings. A non-string value, a missing flag
                    // (statusFlag null) or malformed JSON all end in the catch and its generic
                    // error dialog.
                    Map<String, String> map = gson.fromJson(result, mapType.getClass());
                    String statusFlag = map.get(KEY_FLAG);
                    String message = map.get(KEY_MESSAGE);
                    String activationKey = map.get(KEY_ACTIVATION_KEY);

                    // Only the exact string "1" counts as success; any other flag shows the
                    // server's message under the oops title.
                    if (statusFlag.equals("1")) {
                        AppPrefs appPrefs = AppPrefs.getInstance();
                        // The key is saved before the user taps the button, so it persists even if
                        // the dialog is dismissed some other way.
                        appPrefs.saveActKey(activationKey);
                        dialogBuilder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                                startActivity(intent);
                                // Finishing here removes this screen from the back stack, so back
                                // from the profile does not return to it.
                                finish();
                            }
                        });
                    } else {
                        dialogBuilder.setTitle(R.string.oops);
                    }
                    dialogBuilder.setMessage(message);
                } catch (Exception ex) {
                    dialogBuilder.setTitle(R.string.oops);
                    dialogBuilder.setMessage(R.string.error_occurred);
                }
                // The form is re-enabled and the tag cleared before the dialog shows, so a later
                // cancel does not target the finished request.
                setFormEnabled(true);
                pendingRequest = null;
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }

            @Override
            public void onError(String error) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.oops);
                dialogBuilder.setPositiveButton(R.string.got_it, null);
                // An unknown-host error is reported as no internet access; every other error is
                // reported as the server being unreachable.
                if (RequestHelper.isUnknownHostError(error)) {
                    dialogBuilder.setMessage(R.string.no_access_to_internet);
                } else {
                    dialogBuilder.setMessage(R.string.unable_to_connect_to_server);
                }
                setFormEnabled(true);
                pendingRequest = null;
                dialogBuilder.show();
            }
        };

        // The returned tag is kept so the proceed button, now acting as cancel, or onDestroy can
        // cancel this request.
        pendingRequest = RequestHelper.sendRequest(getApplicationContext(), Request.Method.POST, url,
                params, callback);
    }

    private void activateWithSms(String phone) {
        final Activity activity = this;
        // A new receiver is made on every attempt; the busy check in onClick ensures any earlier
        // receiver has already been unregistered by cancelPendingWork.
        smsReceiver = new SmsReceiver();
        SmsReceiver.SmsListener smsListener = new SmsReceiver.SmsListener() {
            @Override
            public void onSmsReceived(String content, String sender) {
                // Messages with no extractable key are ignored, and the receiver keeps listening
                // for the next one.
                String activationKey = CommonUtils.extractActivationKey(content);
                if (activationKey != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle(R.string.successful);
                    alertDialog.setPositiveButton(R.string.got_it, null);
                    alertDialog.setMessage(getString(R.string.activationkey_name) + ": " + activationKey);
                    AppPrefs appPrefs = AppPrefs.getInstance();
                    appPrefs.saveActKey(activationKey);

                    alertDialog.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alertDialog.show();
                    // The receiver is unregistered after the first key, so a second matching SMS
                    // cannot raise another dialog or overwrite the key.
                    cancelPendingWork();
                }
            }
        };
        smsReceiver.senderPattern = String.format(getString(R.string.sms_name), AppConfig.smsParserNumber);
        smsReceiver.addListener(smsListener);
        // Listen for the incoming reply SMS carrying the activation key
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered at runtime, so it only listens while this activity holds it;
        // cancelPendingWork must undo this registration.
        registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * Single switch for the in-flight UI: it toggles the inputs, the proceed label (proceed or
     * cancel), the spinner and the wait text, and keeps busy in step.
     */
    private void setFormEnabled(boolean enabled) {
        for (View view : views)
            view.setEnabled(enabled);
        if (enabled) {
            proceedButton.setText(R.string.proceed_name);
            progressBar.setVisibility(View.GONE);
            waitView.setVisibility(View.GONE);
        } else {
            proceedButton.setText(R.string.cancel);
            progressBar.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.VISIBLE);
        }
        busy = !enabled;

    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(title);
        toolbar.setTitle(title);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public static void recordUsage() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.saveCounter(usageKey, 1, true);
    }

    public static Map<String, Integer> getUsageMap() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        Map<String, Integer> result = new HashMap<>();
        result.put(usageKey, appPrefs.getCounter(usageKey));
        return result;
    }

    /**
     * Trims and upper-cases both inputs the same way submitActivation does, so the checked values
     * match the ones sent. All three checks always run, so every error shows at once; for example,
     * a short PIN and an unchecked medium produce both the field error and the toast.
     */
    private boolean validateInputs() {
        String pin = pinEdit.getText().toString().trim().toUpperCase();
        String phone = phoneEdit.getText().toString().trim().toUpperCase();
        boolean result = true;
        // The PIN must have exactly as many characters as the pin_size integer resource; a PIN one
        // character short or long is rejected.
        if (pin.length() != getResources().getInteger(R.integer.pin_size)) {
            pinEdit.setError(getString(R.string.pin_size_invalid));
            result = false;
        }

        if (!CommonUtils.isPhoneNumber(phone)) {
            phoneEdit.setError(getString(R.string.invalid_mobile_number));
            result = false;
        }

        if (!smsRadio.isChecked() && !internetRadio.isChecked()) {
            Toast.makeText(this, getString(R.string.select_send_medium),
                    Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    private void submitActivation() {
        String pin = pinEdit.getText().toString().trim().toUpperCase();
        String phone = phoneEdit.getText().toString().trim().toUpperCase();
        // The SMS route sends the PIN message and then starts listening for the reply; otherwise
        // the PIN is posted over the network.
        if (smsRadio.isChecked()) {
            showActivationResult(pin);
            activateWithSms(phone);
        } else
            activateWithPin(pin, phone);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setContentDescription("Pleas wait");
    }

    /**
     * Each part is null-checked and reset, so calling this again, for example a cancel followed by
     * onDestroy, does nothing.
     */
    private void cancelPendingWork() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (pendingRequest != null) {
            AppController appController = AppController.getInstance();
            appController.cancelPendingRequests(pendingRequest);
            pendingRequest = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The proceed button doubles as cancel: while busy it aborts the work and restores the
        // form, otherwise it validates and submits.
        if (v.getId() == R.id.proceed_btn) {
            if (busy) {
                cancelPendingWork();
                setFormEnabled(true);
            }
            else if (validateInputs()) {
                setFormEnabled(false);
                submitActivation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_pin);
        setupToolbar(getString(R.string.activate_with_pin));

        productKeyView = (TextView) findViewById(R.id.product_key_view);
        pinEdit = (EditText) findViewById(R.id.pin_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
        proceedButton = (Button) findViewById(R.id.proceed_btn);
        smsRadio = (RadioButton) findViewById(R.id.via_sms);
        internetRadio = (RadioButton) findViewById(R.id.via_internet);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        waitView = (TextView) findViewById(R.id.wait_view);

        productKeyView.setText(String.format("%s: %s", getString(R.string.productkey_name),
                AppConfig.productKey));

        // The pager always holds exactly one page, taken from the existing layout.
        pagerAdapter = new PinPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        proceedButton.setOnClickListener(this);
        // Only these inputs are toggled by setFormEnabled; their order does not matter.
        views.add(pinEdit);
        views.add(phoneEdit);
        views.add(smsRadio);
        views.add(internetRadio);
        ActivatePinActivity.recordUsage();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the SMS receiver is unregistered and the queued request
        // cancelled before the activity goes away.
        cancelPendingWork();
        super.onDestroy();
    }

    /**
     * Adapter that exposes a view already present in the layout instead of inflating a page;
     * isViewFromObject matches by identity because instantiateItem returns the view itself.
     */
    class PinPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return  1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View retval;
            // Position is ignored because getCount is always 1; the page is looked up by id and
            // never added to the container.
            retval = findViewById(R.id.page1);
            return retval;
        }
    }
}
