/*
 * Static helpers that build AlertDialogs for buying and activating the app. showActivationOptions
 * leads to the PIN activity, to the activation-key dialog or to showBuyOptions. showBuyOptions in
 * turn offers a sales-point request, an online purchase URL or bank instructions, each listed only
 * when its AppConfig text is non-empty. Form dialogs check input when the positive button is
 * pressed, and on failure they show a toast and open a fresh copy of themselves, because a builder
 * button closes the dialog. A correct activation key is saved to AppPrefs and reported through
 * ActivationCallback, while the sales-point form sends either an SMS or a POST request.
 */
package com.qualera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.ActivatePinActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.CodeGenerator;
import com.qualera.gen.RequestHelper;
import com.qualera.gen.SmsSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dialogs {
  public static void showBuyOptions(final Context context){
    AlertDialog.Builder options = new AlertDialog.Builder(context);
    String buy_options_name = context.getString(R.string.buy_options_name);
    // String.replace swaps every occurrence of the literal [UnitPrice] token in the title for
    // AppConfig.unitPrice.
    options.setTitle(buy_options_name.replace("[UnitPrice]", AppConfig.unitPrice));
    List<String> list = new ArrayList<>();
    // Entries are added in the order sales point, online, bank, and each is skipped when its
    // config string is empty; if all three are empty the dialog shows only its title.
    if(AppConfig.salesPointsLink.length() > 0){
      list.add(context.getString(R.string.sales_point_buy_options));
    }
    if(AppConfig.buyNowUrl.length() > 0){
      list.add(context.getString(R.string.online_buy_options));
    }
    if(AppConfig.howToBuy.length() > 0){
      list.add(context.getString(R.string.bank_buy_options));
    }
    // The listener needs a final array to map the tapped index back to its label.
    final String[] options_item_list = new String[list.size()];
    list.toArray(options_item_list);
    options.setItems(options_item_list, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        String clicked_item = options_item_list[i];
        // Choices are matched by label rather than index, because skipped entries shift the
        // indexes; with no sales-point link, index 0 is the online option. Any label that matches
        // neither of the first two goes to the bank dialog.
        if(clicked_item.equals(context.getString(R.string.sales_point_buy_options))){
          showSalesPointDialog(context);
        }else if(clicked_item.equals(context.getString(R.string.online_buy_options))){
          openOnlinePurchase(context);
        }else{
          showBuyByBankDialog(context);
        }
      }
    });
    options.show();
  }

  public static void showActivationKeyDialog(final Context context, final ActivationCallback callback){
    LayoutInflater inf = LayoutInflater.from(context);
    LinearLayout dialog_view = (LinearLayout)inf.inflate(R.layout.activation_by_key, null);
    final EditText act_key = (EditText)dialog_view.findViewById(R.id.activation_key);
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle(context.getString(R.string.provide_act_key));
    dialog.setView(dialog_view);
    dialog.setCancelable(false);
    dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Trimming and upper-casing make surrounding spaces and letter case irrelevant, and the
        // key must then be exactly 12 characters.
        String key = act_key.getText().toString().trim().toUpperCase();
        if(key.length() != 12){
          Toast.makeText(
                  context, context.getString(R.string.act_key_size_invalid), Toast.LENGTH_SHORT
          ).show();
          // The dialog is rebuilt with an empty field, so the user has to type the key again.
          showActivationKeyDialog(context, callback);
        }else{
          // The key must equal CodeGenerator.deviceKey exactly, after the upper-casing above.
          if(!key.equals(CodeGenerator.deviceKey)){
            Toast.makeText(
                    context, context.getString(R.string.wrong_act_key), Toast.LENGTH_SHORT
            ).show();
            showActivationKeyDialog(context, callback);
          }else{
            // The key is saved only after it matches.
            AppPrefs.getInstance().saveActKey(key);
            Toast.makeText(
                    context, context.getString(R.string.activation_successful),
                    Toast.LENGTH_SHORT
            ).show();
            // Callers may pass null when they don't need to know that activation succeeded.
            if(callback != null){
              callback.onActivated();
            }
          }
        }
      }
    });
    // Cancel just closes the dialog, so the callback is not called.
    dialog.setNegativeButton(context.getString(R.string.cancel), null);
    dialog.show();
  }

  public static void showBuyByBankDialog(final Context context) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle(R.string.buy_by_bank_title);
    // Not cancelable, so only the got-it button closes the instructions.
    dialog.setMessage(AppConfig.howToBuy);
    dialog.setPositiveButton(R.string.got_it, null);
    dialog.setCancelable(false);
    dialog.show();
  }

  public static void showActivationOptions(final Context context, final ActivationCallback callback){
    AlertDialog.Builder options = new AlertDialog.Builder(context);
    // AppConfig.productName fills the format placeholder of the activation_title resource.
    options.setTitle(
            String.format(
                    context.getString(R.string.activation_title), AppConfig.productName
            )
    );
    List<String> list = new ArrayList<>();
    // The PIN option is optional, but the key and none options are always listed, so the list has
    // at least two entries.
    if(AppConfig.includePinActivation){
      list.add(context.getString(R.string.pin_activation_options));
    }
    list.add(context.getString(R.string.act_key_activation_options));
    list.add(context.getString(R.string.none_activation_options));
    final String[] options_item_list = new String[list.size()];
    list.toArray(options_item_list);
    options.setItems(options_item_list, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        String clicked_item = options_item_list[i];
        // Matched by label for the same reason as in showBuyOptions; the none option falls to the
        // else branch and opens the buy options.
        if(clicked_item.equals(context.getString(R.string.pin_activation_options))){
          Intent activate_pin = new Intent(context, ActivatePinActivity.class);
          context.startActivity(activate_pin);
        }else if(clicked_item.equals(context.getString(R.string.act_key_activation_options))){
          showActivationKeyDialog(context, callback);
        }else{
          showBuyOptions(context);
        }
      }
    });
    options.show();
  }

  public static void openOnlinePurchase(Context context) {
    // The URL is used only when showBuyOptions offers the online option, which requires buyNowUrl
    // to be non-empty.
    RequestHelper.openUrl(context, AppConfig.buyNowUrl);
  }

  public static void showSalesPointDialog(final Context context) {
    LayoutInflater inf = LayoutInflater.from(context);
    View dialog_view = inf.inflate(R.layout.sales_point, null);
    final Spinner statesSpinner = (Spinner)dialog_view.findViewById(R.id.states);
    // A prompt entry is put in front of the comma-separated states resource, so spinner index 0
    // never stands for a real state.
    String[] items = ("-Your State-," + context.getString(R.string.nigeria_states)).split(",");
    ArrayAdapter adapter = CommonUtils.createArrayAdapter(context, items);
    statesSpinner.setAdapter(adapter);

    final EditText your_city = (EditText)dialog_view.findViewById(R.id.your_city);
    final RadioButton via_sms = (RadioButton)dialog_view.findViewById(R.id.via_sms);
    final RadioButton via_internet = (RadioButton)dialog_view.findViewById(R.id.via_internet);

    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle(R.string.sales_point_title);
    dialog.setView(dialog_view);
    dialog.setCancelable(false);
    dialog.setNegativeButton(R.string.cancel, null);
    dialog.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        int select_index = statesSpinner.getSelectedItemPosition();
        String city_value = your_city.getText().toString().trim().toUpperCase();
        boolean use_sms = via_sms.isChecked();
        boolean use_internet = via_internet.isChecked();

        // Index 0 means the prompt is still selected; each failed check reopens a blank form.
        if(select_index == 0){
          Toast.makeText(context, "Select a state", Toast.LENGTH_LONG).show();
          showSalesPointDialog(context);
        }else if(city_value.length() == 0){
          Toast.makeText(context, "Provide your city", Toast.LENGTH_LONG).show();
          showSalesPointDialog(context);
        }else if(!use_sms && !use_internet){
          Toast.makeText(context, "Select how you want to send it", Toast.LENGTH_LONG).show();
          showSalesPointDialog(context);
        }else{
          String my_state = statesSpinner.getSelectedItem().toString().toUpperCase();
          // If both radio buttons are checked, SMS wins and no request is sent.
          if(use_sms){
            // The buy_format resource is filled with the upper-cased state and then the city.
            String text = String.format(context.getString(R.string.buy_format), my_state, city_value);
            String to = context.getString(R.string.short_code_mobile_number);
            SmsSender.sendSms(context, text, to);
          }else{
            // The POST body carries state, city and the sales_point_location string under the keys
            // shown.
            Map<String, String> params = new HashMap<>();
            String url = context.getString(R.string.mobile_query_url);
            params.put("state", my_state);
            params.put("city", city_value);
            params.put("location", context.getString(R.string.sales_point_location));
            RequestHelper.RequestCallback callback = new RequestHelper.RequestCallback() {
              @Override
              public void onSuccess(String text) {
                // The reply dialog starts with the generic error message, which a suitable server
                // reply replaces.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.sales_point_title);
                dialog.setMessage(R.string.error_occurred);
                dialog.setPositiveButton(R.string.got_it, null);
                Gson gson = new Gson();
                Map<String, String> resp = new HashMap<>();
                try {
                  // resp.getClass() is HashMap, so Gson parses the JSON object into a plain map.
                  resp = gson.fromJson(text, resp.getClass());
                  // Both keys must be present, but the value of flag is not checked before the
                  // message is shown.
                  if(resp.containsKey("flag") && resp.containsKey("message")){
                    dialog.setMessage(resp.get("message"));
                  }
                }catch (Exception ex){
                  // an unparsable response keeps the generic error message
                }
                dialog.show();
              }

              @Override
              public void onError(String text) {
                // text describes the error
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.sales_point_title);
                dialog.setMessage(R.string.error_occurred);
                dialog.setPositiveButton(R.string.got_it, null);
                // An unknown-host failure is shown as having no internet access, and any other
                // error keeps the generic message.
                if(RequestHelper.isUnknownHostError(text)){
                  dialog.setMessage(R.string.no_access_to_internet);
                }
                dialog.show();
              }
            };
            RequestHelper.sendRequest(context, Request.Method.POST, url, params, callback);
          }
        }
      }
    });
    dialog.show();
  }

  /**
   * Called only by showActivationKeyDialog, after a matching key has been saved.
   */
  public interface ActivationCallback{
    void onActivated();
  }

}
