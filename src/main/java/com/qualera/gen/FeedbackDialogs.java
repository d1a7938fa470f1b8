/*
 * Shows feedback and error-report dialogs and posts what the user enters to the report_url
 * endpoint through RequestHelper. When that request fails, it offers to send the same text by SMS
 * to a short code. Both dialogs build their POST body from buildReportParams output, joined with
 * "&" to form fields of their own, and on success show the server's JSON "message" field as a
 * toast. An empty feedback message, or an error report with no location ticked, reopens the same
 * dialog. shareText and showSupportPage hand off to the system share chooser and to
 * RequestHelper.openUrl.
 */
package com.qualera.gen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.gallatec.smashexams.post.utme.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays a variety of feedback related dialog boxes.
 * To show:
 *  showFeedbackDialog(context);
 *  showErrorReportDialog(context,question);
 *  shareText(context,text,subject);
 *  showSupportPage(context);
 *
 */
public class FeedbackDialogs {
        
    public static String lastMessage = "";
    
    public static enum ReportType {
        ERROR_REPORT,
        FEEDBACK
    };
    
    
    public static void showFeedbackDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.feedback_name);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.feedback, null);
        // messageBox is final so the send listener can read its text at the moment the button is
        // pressed.
        final TextView messageBox = (TextView)linearLayout.findViewById(R.id.message_box);

        builder.setView(linearLayout);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                String message = messageBox.getText().toString();
                if(message.length()==0){
                    Toast.makeText(context,R.string.feedback_message_empty,Toast.LENGTH_LONG).show();
                    // The button press has already closed the dialog, so a fresh one is shown; any
                    // text typed before is not carried over.
                    showFeedbackDialog(context);
                }else{
                    String url = context.getString(R.string.report_url);
                    String reportParams;
                    // Only the message is URI-encoded; name, email and type are sent as empty
                    // fields.
                    reportParams = buildReportParams(ReportType.FEEDBACK,context)+"&"+
                        String.format("name=%s&email=%s&type=%s&msg=%s","","","",Uri.encode(message));
                    RequestHelper.RequestCallback callback = new RequestHelper.RequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            // The response must parse as a JSON object; its "message" value is
                            // shown as received.
                            Map<String, String> responseMap = gson.fromJson(response, new HashMap().getClass());
                            Toast.makeText(context, responseMap.get("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onError(String response) {
                            // The SMS fallback carries the raw, unencoded message after a
                            // "FEEDBACK*" prefix.
                            showSendFailedDialog(context,"FEEDBACK*"+message);
                        }
                    };
                    RequestHelper.sendRequest(context, Request.Method.POST, url, reportParams, callback);
                }
            }

        });
        builder.show();
    }
    
    public static void showErrorReportDialog(final Context context,final String question){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.where_is_the_error);
        // One flag per item of R.array.error_locations; the listener stores into this array by
        // item index, so it must have as many entries as that list.
        final boolean[] checkedItems = {false, false, false,false};

        builder.setMultiChoiceItems(R.array.error_locations, checkedItems, 
            new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialogInterface, int which,boolean clicked) {
                    checkedItems[which] = clicked;
                }
            });

        builder.setNegativeButton(R.string.cancel, null);
        
        builder.setPositiveButton(R.string.continue_name,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                String source = "";
                int index = 0;
                // Builds a dot-separated list of ticked indexes, e.g. ticking the first and third
                // items gives "0.2".
                for(boolean checked:checkedItems){
                    String current = String.valueOf(index);
                    if(checked==true){
                        source = source + (source.length()==0?current:"."+current);
                    }
                    index++;
                }
                if(source.length()==0){
                    // With nothing ticked the dialog is shown again instead of sending a report
                    // without a source.
                    showErrorReportDialog(context,question);
                }else{
                    String appName = AppConfig.productShortName;
                    String versionName = AppConfig.productVersion;
                    // message is only used for the SMS fallback; the POST sends source and the
                    // encoded question as separate fields.
                    final String message = String.format(context.getString(R.string.report_error_sms_format),appName,versionName,source,question);
                    String url = context.getString(R.string.report_url);
                    String reportParams = buildReportParams(ReportType.ERROR_REPORT,context)+"&"+
                        String.format("name=%s&phone=%s&email=%s&source=%s&detail=%s&question=%s","","","",source,"",Uri.encode(question));
                    RequestHelper.RequestCallback callback = new RequestHelper.RequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            Map<String, String> responseMap = gson.fromJson(response, new HashMap().getClass());
                            Toast.makeText(context, responseMap.get("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onError(String response) {
                            showSendFailedDialog(context,message);
                        }
                    };
                    RequestHelper.sendRequest(context, Request.Method.POST,url,reportParams,callback);
                }
            }
        });
        builder.show();
    }

    public static String buildReportParams(ReportType type,Context context){
        AppPrefs prefs = AppPrefs.getInstance();
        String mobileNumberParam = prefs.getMobileNumber()==null?"":Uri.encode(prefs.getMobileNumber());
        // ReportType names become lower-case location values, e.g. ERROR_REPORT gives
        // "error_report".
        String reportType = type.toString().toLowerCase();
        
        // Only the phone number is URI-encoded; product key, name and version are inserted as
        // stored, and a missing number yields an empty phone field.
        return "location="+reportType+
            "&pk="+AppConfig.productKey+
            "&pn="+AppConfig.productShortName+
            "&pv="+AppConfig.productVersion+
            "&phone="+mobileNumberParam;
    }
    
    public static void shareText(Context context,String text,String subject){
       Intent share = new Intent(android.content.Intent.ACTION_SEND); 
       share.setType("text/plain");
       share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
       share.putExtra(android.content.Intent.EXTRA_TEXT, text);
       // Wrapping the send intent in a chooser makes the user pick the sharing app each time.
       context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_using))); 
    }
    
    public static void showSupportPage(Context context){
        RequestHelper.openUrl(context, AppConfig.facebookPage);
    }
    
    /**
     * Asks whether to resend by SMS; Yes passes message to SmsSender with the
     * R.string.short_code_mobile_number recipient, and No only closes the dialog.
     */
    private static void showSendFailedDialog(final Context context, final String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.oops);
        builder.setMessage(R.string.report_error_internet_failed);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                SmsSender.sendSms(context,message,context.getString(R.string.short_code_mobile_number));
            }
        });
        builder.show();        
    }
}
