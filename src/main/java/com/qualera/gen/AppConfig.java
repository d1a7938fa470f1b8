/*
 * Holds the app's settings as static fields that loadConfiguration fills once from an encrypted
 * JSON asset, and keeps bookmarks and exam results as two small XML files in the app's storage.
 * loadConfiguration decrypts the asset and copies its keys into the fields. It then passes several
 * of them to CodeGenerator to obtain productKey, substitutes bracketed placeholders into the
 * display texts and seeds both XML files. Every bookmark and result method reads its whole file,
 * edits the Jsoup tree under the first root element and writes the whole document back.
 * buildUsageParams and sendUsageReport gather profile data from AppPrefs and per-activity counts
 * into one POST.
 */
package com.qualera.gen;

import android.support.v7.app.AlertDialog;
import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.ActivatePinActivity;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.DictionaryActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.ExamResultActivity;
import com.gallatec.qualera.ForcadosActivity;
import com.gallatec.qualera.ProfileActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.SchoolAdviserActivity;
import com.gallatec.qualera.SelectExamActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.SubjectActivity;
import com.gallatec.qualera.WebsiteActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * All members are static, so the values set by loadConfiguration are shared by the whole process
 * and read by other classes without any instance being passed around.
 */
public class AppConfig {
	
	public static String productName;
	public static String productVersion;
	public static String authorId;
	public static String productKey;
	public static String productShortName;
	public static String productCode;
	/**
	 * Raw value of the config's data key, a JSON array of strings that loadConfiguration parses
	 * into contentDetails.
	 */
	public static String dataPayload;
	/**
	 * Question counts are kept as the strings found in the config and are not parsed here.
	 */
	public static String questionCount;
	public static String objectiveQuestionCount;
	public static String theoryQuestionCount;
	/**
	 * File names for result history and bookmarks, opened through FileHelper.createFile; both
	 * files hold an XML document with one root element.
	 */
	public static String historyFileName = "fn2.tf";
	public static String bookmarkFileName = "fn3.tf";
	/**
	 * Content of an empty store: clearResults and clearBookmarks write it, and getResults and
	 * getBookmarks return an empty list only when the file equals it exactly.
	 */
	public static String emptyXml = "<xml></xml>";
	public static String[] contentDetails = null;
	
	/**
	 * The defaults below are overwritten by loadConfiguration; a key missing from the config turns
	 * its field into null, since Map.get returns null for it.
	 */
	public static String supportEmail = "";
	public static String supportPhone = "08000000001, 08000000002";
	/**
	 * Holds {0}, {1} and {2}, which loadConfiguration fills with productName, productVersion and
	 * productKey after the bracketed placeholders.
	 */
	public static String buyNowUrl = "https://www.studyapp.example/product.php?pn={0}&pv={1}&pk={2}";
	public static String facebookPage = "https://www.facebook.com/studyapp";
	public static String primaryColor = "";
	public static String secondaryColor = "";
	public static String menuColor = "";
	public static String aboutText = "";
	public static String howToBuy = "";
	public static String websitePages = "";
	public static String smsParserNumber = "08000000003"; 
	/**
	 * Boolean.valueOf gives true only for the text true in any letter case, so a missing or
	 * different value turns PIN activation off.
	 */
	public static Boolean includePinActivation = true;
	public static String examName = "";
	public static String activateLink = "https://www.studyapp.example/activate";
	public static String salesPointsLink = "https://www.studyapp.example/sales";
	public static String unitPrice = "1500";
	/**
	 * Display form of unitPrice with thousands separators, such as 1500 shown as 1,500; recomputed
	 * from the config's UnitPrice.
	 */
	public static String unitPriceFormatted = "1,500";
	/**
	 * Substituted for the [Device] placeholder in the about, how-to-buy, buy URL and not-activated
	 * texts.
	 */
	public static String deviceName = "ANDROID";
	
	/* configurables */
	public static LinkedHashMap<String, String> websitePagesMap = new LinkedHashMap<String, String>();
	
	/** Directory Names */
	public static String feedbackDir = "feedback";
	/**
	 * Only resDir is used in this class: the config asset is read from resDir/configFile, that is
	 * res/mconf.tdl with these defaults.
	 */
	public static String resDir = "res";
	public static String miscDir = "misc";
	public static String dataDir = "data";
	public static String imgsDir = "imgs";
	public static String advDir = "adv";
	/** END Directory Names */
	
	/** Settings */
	public static String settingsFile = "ssetting.tds";
	/** END Settings */
	
	/** Configurations */
	public static String configFile = "mconf.tdl";
	/** END Configurations */
	
	/** User names */
	public static List<String> userNames = new ArrayList<String>();
	/** End User names */
	
	public static boolean configLoaded = false;
	/**
	 * String resources read in loadConfiguration, then given the same placeholder substitution as
	 * aboutText.
	 */
	public static String notActivatedText = "";
	public static String dictionaryNotActivatedText = "";
	
	/**
	 * Returns CodeGenerator.deviceKey, the value isKeyValid compares with the stored activation
	 * key; it is not the productName field.
	 */
	public static String getProductName(){
		return CodeGenerator.deviceKey;
	}
	
	/**
	 * Builds a one-line HTML banner of three coloured spans with the arguments inserted as given,
	 * so buildScoreHtml("30", "12:05", "Good") shows Score: 30, Time: 12:05 and Remark: Good side
	 * by side.
	 */
	public static String buildScoreHtml(String score, String time, String remark){
		
		return String.format("<div style='color:#fff;font-size:12px;font-weight:normal;font-family:verdana;padding:0;marging:0;'>%1$s %2$s %3$s</div>",
				String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#43ac6a;'><b>Score:</b> %1$s</span>", score),
				String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#ff6600;'><b>Time:</b> %1$s</span>", time),
				String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#43ac6a;'><b>Remark:</b> %1$s</span>", remark));
	}
	
	/**
	 * Runs its body only until configLoaded is true, which is set as the very last step. Any
	 * exception is printed and leaves configLoaded false, so a later call starts over, while
	 * fields assigned before the failure keep their new values.
	 */
	public static void loadConfiguration(Context context){
		if(!configLoaded){
			
			String content = FileHelper.readAssetEncoded(context, String.format("%1$s/%2$s", resDir, configFile), true);
			
			try{
				
				String decrypted = CryptoUtils.decryptWithDefaultKey(content);
				Gson gson = new Gson();
				
				Map<String, String> map = new HashMap<String, String>();
				
				// Gson fills a raw HashMap here, so every config value, including data, must be a
				// JSON string: a number or array arrives as another type and fails when it is read
				// into a String field.
				map = gson.fromJson(decrypted, map.getClass());
				
				productName = map.get("ProductName");
				productShortName = map.get("ProductShortName");
				productVersion = map.get("ProductVersion");
				authorId = map.get("AuthorID");
				supportEmail = map.get("SupportEmailAddress");
				supportPhone = map.get("SupportPhoneNumber");
				buyNowUrl = map.get("BuyNowUrl");
				facebookPage = map.get("FacebookPage");
				primaryColor = map.get("PrimaryColor");
				secondaryColor = map.get("SecondaryColor");
				menuColor = map.get("MenuColor");
				aboutText = map.get("About");
				howToBuy = map.get("HowToBuy");
				// A config without WebsitePages makes trim throw, which aborts the load before
				// configLoaded is set.
				websitePages = map.get("WebsitePages").trim();
				smsParserNumber = map.get("SMSParserNumber"); 
				includePinActivation = Boolean.valueOf(map.get("IncludePINActivation"));
				examName = map.get("ExamName");
				
				// WebsitePages is split on CRLF only, and each line must split on the bar into
				// exactly two parts, as in Home|page1\r\nNews|page2 giving two entries; other
				// lines are skipped, and a repeated key keeps its first position but takes the
				// later value.
				if(websitePages.length() > 0){
					String lines[] = websitePages.split(Pattern.quote("\r\n"));
					String lineParts[];
					
					for(String line : lines){
						lineParts = line.split(Pattern.quote("|"));
						
						if(lineParts.length == 2){
							websitePagesMap.put(lineParts[0], lineParts[1]);
						}
					}
				}
				
				activateLink = map.get("ActivateLink");
				salesPointsLink = map.get("SalesPointsLink");
				unitPrice = map.get("UnitPrice");
				
				// These three keys are lower-case in the config, unlike the others, and Map
				// lookups are case-sensitive.
				questionCount = map.get("questioncount");
				
				objectiveQuestionCount = map.get("objective_questioncount");
				theoryQuestionCount = map.get("theory_questioncount");
				
				// Short name followed by version, e.g. ABC and 2 give ABC2; it becomes the
				// AppPrefs preference name before ensureDataFiles below calls
				// AppPrefs.getInstance.
				productCode = productShortName + productVersion;
				AppPrefs.prefsName = productCode;
				
				// CodeGenerator must receive all of these inputs, including the pchar alphabet,
				// before refreshDeviceCodes runs; productKey is read from CodeGenerator.deviceId
				// only after that call.
				CodeGenerator.appContext = context;
				CodeGenerator.productKey = productName;
				CodeGenerator.appSecret = productShortName;
				CodeGenerator.versionName = productVersion;
				CodeGenerator.packageName = authorId;
				CodeGenerator.alphabet = context.getString(R.string.pchar);
				CodeGenerator.refreshDeviceCodes();
				productKey = CodeGenerator.deviceId;
				notActivatedText = context.getString(R.string.not_activated_practice);
				dictionaryNotActivatedText = context.getString(R.string.dictionary_not_activated);
				
				// UnitPrice is parsed again with Integer.valueOf, so it must be a plain integer
				// such as 1500; text like 1,500 throws NumberFormatException and aborts the load.
				unitPriceFormatted = SpeechTimeUtils.formatThousands(Integer.valueOf(map.get("UnitPrice")));
				
				// placeHolders and values are parallel arrays: index i of one is replaced by index
				// i of the other, so both must keep the same order and length.
				String placeHolders[] =  { "[SupportEmailAddress]", "[SupportPhoneNumber]", "[SMSParserNumber]",
						"[ProductKey]", "[ProductName]", "[ProductShortName]", "[SalesPointsLink]", "[UnitPrice]",
						"[ExamName]", "[ProductVersion]", "[Device]"
					};
				
				// Built after productKey and unitPriceFormatted are set, so the texts receive the
				// device-derived key and the formatted price; a null entry makes String.replace
				// throw, so each of these config keys must be present.
				String values[] =  { supportEmail, supportPhone, smsParserNumber, 
						productKey, productName, productShortName, salesPointsLink, unitPriceFormatted, 
						examName, productVersion, deviceName
					};
				
				for(int i = 0; i < placeHolders.length; i++){
					String placeHolder = placeHolders[i];
					String value = values[i];
					// Each placeholder is replaced everywhere in all five texts, e.g. [UnitPrice]
					// in howToBuy becomes 1,500 with the default price.
					aboutText = aboutText.replace(placeHolder, value);
					howToBuy = howToBuy.replace(placeHolder, value);
					buyNowUrl = buyNowUrl.replace(placeHolder, value);
					notActivatedText = notActivatedText.replace(placeHolder, value);
					dictionaryNotActivatedText = dictionaryNotActivatedText.replace(placeHolder, value);
				}
				
				// Positional markers are filled last, so a buy URL may use both bracketed and
				// numbered markers.
				buyNowUrl = buyNowUrl.replace("{0}", productName);
				buyNowUrl = buyNowUrl.replace("{1}", productVersion);
				buyNowUrl = buyNowUrl.replace("{2}", productKey);
				
				// Only writes files that are empty and reloads the user names, so calling it
				// again is harmless.
				ensureDataFiles(context);
				
				dataPayload = map.get("data");
				
				// The one-element array only gives Gson the String[] class; its contents are
				// replaced, and a missing data key leaves contentDetails null.
				contentDetails = new String[]{ "hold" };
				contentDetails = gson.fromJson(dataPayload, contentDetails.getClass());
				
				ensureDataFiles(context);
				// Set only after every step above succeeded, which is what makes later calls skip
				// the body.
				configLoaded = true;								
			} catch (Exception e) {
				// Failures are only printed; callers learn of them through configLoaded staying
				// false.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Names are trimmed and upper-cased, so case variants count as one entry. The newest name goes
	 * first. The list is persisted comma-joined, so a name containing a comma comes back as
	 * several entries when reloaded.
	 */
	public static void addUserName(Context context, String text){
		// A new name is inserted and the whole list saved through AppPrefs.saveUsers at once; a
		// name already present, such as ada when ADA exists, changes neither the list nor the
		// saved value.
		text = text.trim().toUpperCase();
		if(!userNames.contains(text)){
			userNames.add(0, text);
			AppPrefs prefs = AppPrefs.getInstance();
			prefs.saveUsers(SpeechTimeUtils.joinStrings(userNames, ","));
		}
	}
	
	private static void loadUserNames(String content){
		// Replaces the in-memory list rather than merging into it; an empty stored string splits
		// into one empty name, and the saved order, newest first, is kept.
		userNames.clear();
		String names[] = content.split(",");
		
		for(int i = 0; i < names.length; i++){
			userNames.add(names[i]);
		}
	}
	
	public static List<Element> getBookmarks(Context context){
		// Relies on the file holding a root element, which ensureDataFiles seeds; the exact
		// emptyXml text is answered without parsing.
		File file = FileHelper.createFile(context, bookmarkFileName);
		String content = FileHelper.readFile(file);
		if(content.equals(emptyXml)){
			return new ArrayList<Element>();
		}		
		
		org.jsoup.nodes.Document doc = Jsoup.parse(content, "", Parser.xmlParser());
		// doc.child(0) is the root element; all bm elements beneath it are returned, newest first
		// because addBookmark prepends.
		Element root = doc.child(0);
		return root.getElementsByTag("bm");
	}
	
	/** BEGIN Analytics codes **/
	public static Map<String, String> buildUsageParams(){
		
		// Values come from the static fields, so before loadConfiguration succeeds pk, pn, pv and
		// ai are null.
		AppPrefs prefs = AppPrefs.getInstance();
		
		String placeholder = "";
		
		Map<String, String> usage = new HashMap<String, String>();
		
		usage.put("pk", productKey);
		usage.put("ak", prefs.getActKey());
		usage.put("pn", productShortName);
		usage.put("pv", productVersion);
		usage.put("ai", authorId);
		
		// Other name then surname, trimmed, so a blank surname leaves just the other name; when
		// both are blank the best user's name is sent instead.
		String fullname = (prefs.getOtherName() + " " + prefs.getSurname()).trim();
		
		if(fullname.length() <= 0) fullname = prefs.getBestUser();
		
		usage.put("un", fullname);
		usage.put("us", prefs.getState());
		usage.put("up", prefs.getMobileNumber());
		usage.put("upp", placeholder);
		// Best score and time are turned into text by string concatenation.
		usage.put("bs", prefs.getBestScore() + "");
		usage.put("bt", prefs.getBestTime() + "");
		usage.put("dv", "ANDROID");
		
		// Per-activity counts travel as one JSON string under uc, nested inside the string map.
		Map<String, Integer> counts = collectActivityCounts();
		
		String json = new Gson().toJson(counts);
		
		usage.put("uc", json);
		
		return usage;
	}
	
	public static void addBookmark(Context context, String bookmarkText){
		File file = FileHelper.createFile(context, bookmarkFileName);
		String content = FileHelper.readFile(file);
		org.jsoup.nodes.Document doc = Jsoup.parse(content, "", Parser.xmlParser());
		Element root = doc.child(0);		
		
		org.jsoup.nodes.Document bookmarkDoc = Jsoup.parse(bookmarkText, "", Parser.xmlParser());
		// bookmarkText must contain a bm element with an id; without one get(0) throws before the
		// file is written or the dialog shown.
		String bmId = bookmarkDoc.getElementsByTag("bm").get(0).attr("id");
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.bookmark_name);
		alertDialog.setPositiveButton(R.string.got_it, null);
		
		// Both branches add the bookmark; a duplicate is any element in the file whose id equals
		// the new one, and the new entry goes first so the newest bookmark is listed at the top.
		if(root.getElementsByTag("bm").size() == 0){
			root.prepend(bookmarkText);
			FileHelper.writeFile(file, doc.html());
			alertDialog.setMessage(context.getString(R.string.bookmark_just_added));
		}
		else{
			if(root.getElementsByAttributeValue("id", bmId).size() == 0){
				root.prepend(bookmarkText);
				FileHelper.writeFile(file, doc.html());
				alertDialog.setMessage(context.getString(R.string.bookmark_just_added));
			}
			else{			
				// A duplicate leaves the file unchanged and only shows the notice.
				alertDialog.setMessage(R.string.bookmark_already_added);
			}
		}
		
		// A dialog is shown in every case, so context must be able to host one.
		alertDialog.show();		
	}
	
	public static List<Element> getResults(Context context){
		// Same read and empty check as getBookmarks, returning res elements instead.
		File file = FileHelper.createFile(context, historyFileName);
		String content = FileHelper.readFile(file);
		
		if(content.equals(emptyXml)){
			return new ArrayList<Element>();
		}
		
		org.jsoup.nodes.Document doc = Jsoup.parse(content, "", Parser.xmlParser());
		Element root = doc.child(0);
		return root.getElementsByTag("res");
	}
	
	/**
	 * Merges the usage maps of the fourteen activities in the listed order; if two share a key,
	 * the later activity's count replaces the earlier one.
	 */
	public static Map<String, Integer> collectActivityCounts(){
		Map<String, Integer> mp = new HashMap<String, Integer>();
		
		mp.putAll(AboutActivity.getUsageMap());
		mp.putAll(ActivatePinActivity.getUsageMap());
		mp.putAll(BookmarkActivity.getUsageMap());
		mp.putAll(DictionaryActivity.getUsageMap());
		mp.putAll(ExamActivity.getUsageMap());
		mp.putAll(ExamResultActivity.getUsageMap());
		mp.putAll(ForcadosActivity.getUsageMap());
		mp.putAll(ProfileActivity.getUsageMap());
		mp.putAll(ResultHistoryActivity.getUsageMap());
		mp.putAll(SchoolAdviserActivity.getUsageMap());
		mp.putAll(SelectExamActivity.getUsageMap());
		mp.putAll(StartActivity.getUsageMap());
		mp.putAll(SubjectActivity.getUsageMap());
		mp.putAll(WebsiteActivity.getUsageMap());

		return mp;
	}
	
	/**
	 * Sends the usage map as JSON under data, with location set to usage, to the URL in the
	 * mobile_query_url resource; it uses the application instance as context, so no activity is
	 * needed.
	 */
	public static void sendUsageReport(){
		Gson gson = new Gson();
		
		Map<String, String> usageParams = buildUsageParams();
		
		Map<String, String> data = new HashMap<String, String>();
		
		data.put("location", "usage");
		data.put("data", gson.toJson(usageParams));
		
		String apiUrl = AppController.getInstance().getString(R.string.mobile_query_url);
		
		RequestHelper.sendRequest(AppController.getInstance(), Request.Method.POST, apiUrl, data, null);
		
	}
	
	/**
	 * Prepends resultText under the root with no duplicate check, so the newest result comes
	 * first; returns true on every path that does not throw, and exceptions from these steps reach
	 * the caller.
	 */
	public static boolean addResult(Context context, String resultText){
		boolean added = true;
		
		File file = FileHelper.createFile(context, historyFileName);
		String content = FileHelper.readFile(file);
		org.jsoup.nodes.Document doc = Jsoup.parse(content, "", Parser.xmlParser());
		Element root = doc.child(0);
		root.prepend(resultText);
		FileHelper.writeFile(file, doc.html());
				
		return added;
	}
	
	public static Element getResultByDate(Context context, String dateTaken){
		File file = FileHelper.createFile(context, historyFileName);
		String content = FileHelper.readFile(file);
		org.jsoup.nodes.Document doc = Jsoup.parse(content, "", Parser.xmlParser());
		Element root = doc.child(0);
		
		// Returns the first entry whose date attribute matches; with no match get(0) throws
		// IndexOutOfBoundsException, so the date must belong to an existing result.
		return root.getElementsByAttributeValue("date", dateTaken).get(0);
	}
	
	/**
	 * Overwriting with emptyXml makes the next getResults return an empty list without parsing;
	 * false means creating or writing the file threw.
	 */
	public static boolean clearResults(Context context){
		boolean cleared = false;
		
		try{
			File file = FileHelper.createFile(context, historyFileName);
			FileHelper.writeFile(file, emptyXml);
			
			cleared = true;
		}
		catch(Exception e){
			
		}
		
		return cleared;
	}
	
	/**
	 * True only when the stored activation key equals CodeGenerator.deviceKey exactly; a null
	 * stored key gives false.
	 */
	public static boolean isKeyValid(Context context){
		return ( AppConfig.getProductName().equals( AppPrefs.getInstance().getActKey() ) );
	}
	
	/**
	 * Removes only the first entry with that date; with no match get(0) throws, which is caught,
	 * so false is returned and the file stays as it was.
	 */
	public static boolean removeResult(Context context, String dateTaken){
		boolean removed = false;
		
		try{
			File file = FileHelper.createFile(context, historyFileName);
			String content = FileHelper.readFile(file);
			org.jsoup.nodes.Document doc = Jsoup.parse(content, "", Parser.xmlParser());
			Element root = doc.child(0);
			root.getElementsByAttributeValue("date", dateTaken).get(0).remove();
			FileHelper.writeFile(file, doc.html());
			
			removed = true;
		}
		catch(Exception e){
			
		}
		
		return removed;
	}
	
	/**
	 * Same as clearResults, for the bookmark file.
	 */
	public static boolean clearBookmarks(Context context){
		boolean cleared = false;
		
		try{
			File file = FileHelper.createFile(context, bookmarkFileName);
			FileHelper.writeFile(file, emptyXml);
			
			cleared = true;
		}
		catch(Exception e){
			
		}
		
		return cleared;
	}

	public static boolean removeBookmark(Context context, String id){
		boolean removed = false;
		
		try{
			File file = FileHelper.createFile(context, bookmarkFileName);
			String content = FileHelper.readFile(file);
			org.jsoup.nodes.Document doc = Jsoup.parse(content, "", Parser.xmlParser());
			Element root = doc.child(0);			
			
			// The attribute matched is named by the bookmark_id string resource; no match returns
			// false and leaves the file unchanged.
			root.getElementsByAttributeValue(context.getString(R.string.bookmark_id), id).get(0).remove();
			FileHelper.writeFile(file, doc.html());
			
			removed = true;
		}
		catch(Exception e){
			
		}
		
		return removed;
	}
	
	/**
	 * A zero-length file is given the emptyXml root so the parse-and-child(0) code in the other
	 * methods has an element to work on; files with content are left alone.
	 */
	private static void ensureDataFiles(Context context){
		File file = FileHelper.createFile(context, bookmarkFileName);
		if(file.length() == 0){
            FileHelper.writeFile(file, emptyXml);
        }
		file = FileHelper.createFile(context, historyFileName);
		if(file.length() == 0){
            FileHelper.writeFile(file, emptyXml);
        }
		
		// Replaces userNames with the comma-separated list stored in AppPrefs.
		loadUserNames(AppPrefs.getInstance().getUsers());
	}
}
