/*
 * Runs a calculator in a dialog whose state lives in static fields: button presses edit
 * displayText, and = turns it into an ASCII expression and reduces it by regex replacement. The
 * reduction does all divisions, then multiplications, then additions, then subtractions, each
 * repeated until the text stops changing. lastInput and justEvaluated block repeated operators and
 * decide whether the next key starts a new entry. showCalculator must run first because it binds
 * the views that updateDisplay writes to.
 */
package com.qualera.gen;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is static, so reopening the dialog shows the previous display and history.
 */
public class Calculator {
	
	static View calculatorView;
	static View gridLayout;
	static TextView upperTextView;
	static TextView lowerTextView;
	/**
	 * Display symbols for divide, multiply and square root; buildExpression turns the first two
	 * into / and * before evaluation.
	 */
	static String divideSymbol = "\u00f7";
	static String multiplySymbol = "\u00d7";
	static String plusSymbol = "+";
	static String minusSymbol = "-";
	static String clearSymbol = "C";
	static String deleteSymbol = "Del";
	static String equalsSymbol = "=";
	static String sqrtSymbol = "\u221a";
	static String decimalSymbol = ".";
	/**
	 * Operators as shown on the display, used to stop two operators in a row and to drop a
	 * trailing operator before evaluating.
	 */
	static String[] operatorSymbols = {plusSymbol, minusSymbol, minusSymbol, multiplySymbol, divideSymbol};
	static String zeroText = "0";
	/**
	 * The lower line and the text that = evaluates; the value 0 stands for an empty entry and is
	 * replaced by the first digit.
	 */
	static String displayText = zeroText;
	static String expression = zeroText;
	static String historyText = "";
	/**
	 * Set by digits and operators, reset to 0 by = and C, and by backspace to the last character
	 * left; the decimal point key does not change it.
	 */
	static String lastInput = zeroText;
	static Map<String, String> operatorMap = new HashMap<String, String>();
	static boolean operatorMapReady = false;
	/**
	 * True right after =, so the next digit starts a new entry while an operator or square root
	 * continues from the answer.
	 */
	static boolean justEvaluated = false;
	static String numberPattern = "[\\d\\.]+|[\\+\\d\\.]+|[\\-\\d\\.]+";
	/**
	 * The lookbehind lets a match begin only where the dividend is not preceded by a digit, point
	 * or slash.
	 */
	static String divisionPattern = "(?<![\\d\\./])([\\d\\.]+)/([\\d\\.]+)";
	static String multiplicationPattern = "([\\d\\.]+)\\*([\\d\\.]+)";
	/**
	 * The left operand may carry a sign, so a minus in front of it is taken as its sign: in 10-2+3
	 * the addition pass matches -2+3.
	 */
	static String additionPattern = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)\\+([\\d\\.]+)";
	static String subtractionPattern = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)\\-([\\d\\.]+)";
	static String trailingNumberPattern = "([\\d\\.]+$)";
	/**
	 * Every operation's result is rounded to this many decimal places before formatting.
	 */
	static int decimalPlaces = 8;
	
	public static void initOperatorMap(){
		operatorMap.put(plusSymbol, plusSymbol);
		operatorMap.put(minusSymbol, minusSymbol);
		operatorMap.put(multiplySymbol, "*");
		operatorMap.put(divideSymbol, "/");
	}
	
	/**
	 * Initialises operatorMap on first use, then inflates the layout and rebinds the static views
	 * for this dialog.
	 */
	public static void showCalculator(Context context){
		if(!operatorMapReady){
			initOperatorMap();
			operatorMapReady = true;
		}
		
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View view = inflater.inflate(R.layout.calculator, null);
    	gridLayout = view.findViewById(R.id.grid_layout);
    	upperTextView = (TextView) view.findViewById(R.id.upper_textview);
    	lowerTextView = (TextView) view.findViewById(R.id.lower_textview);
    	calculatorView = view;
    	    	
    	alertDialog.setView(view);
    	// Every direct child of the grid gets the same listener and is cast to Button when
    	// clicked, so the grid must hold only buttons.
    	attachClickListeners(gridLayout);
    	alertDialog.show();
    	updateDisplay();
	}
	
	private static void attachClickListeners(View view){
		final ViewGroup grp = (ViewGroup)view;
		
		for(int i = 0; i < grp.getChildCount(); i++){
			grp.getChildAt(i).setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					onButtonPressed((Button)view);					
				}
			});
		}
	}
	
	/**
	 * Looks only at the first character, so any label starting with 0 to 9 counts as a digit key.
	 */
	private static boolean isDigit(String input){
		boolean isIt = false;
		char c = input.charAt(0);
		
		if(c >= '0' && c <= '9'){
			isIt = true;
		}
		
		return isIt;
	}
	
	/**
	 * Reduces the expression text by repeated regex replacement instead of parsing: each replacer
	 * turns a matched pair of numbers into its result as text.
	 */
	private static String evaluate(String expression){
		RegexReplacer divisionReplacer = new RegexReplacer(divisionPattern){
			public String getReplacement(){
				return SpeechTimeUtils.formatNumber(SpeechTimeUtils.roundTo(Double.valueOf(group(1)).doubleValue() / Double.valueOf(group(2)).doubleValue(), decimalPlaces));
			}
		};
		
		RegexReplacer multiplicationReplacer = new RegexReplacer(multiplicationPattern){
			public String getReplacement(){
				return SpeechTimeUtils.formatNumber(SpeechTimeUtils.roundTo(Double.valueOf(group(1)).doubleValue() * Double.valueOf(group(2)).doubleValue(), decimalPlaces));
			}
		};
		
		RegexReplacer additionReplacer = new RegexReplacer(additionPattern){
			public String getReplacement(){
				// A non-negative sum gets a leading plus so it stays apart from a number before
				// it: 10-2+3 becomes 10+1 rather than 101, then 11.
				String answer = SpeechTimeUtils.formatNumber(SpeechTimeUtils.roundTo(Double.valueOf(group(1)).doubleValue() + Double.valueOf(group(2)).doubleValue(), decimalPlaces));
				
				if(!answer.startsWith("-")){
					answer = "+" + answer;
				}
				
				return answer;
			}
		};
		
		RegexReplacer subtractionReplacer = new RegexReplacer(subtractionPattern){
			public String getReplacement(){
				String answer = SpeechTimeUtils.formatNumber(SpeechTimeUtils.roundTo(Double.valueOf(group(1)).doubleValue() - Double.valueOf(group(2)).doubleValue(), decimalPlaces));
				
				if(!answer.startsWith("-")){
					answer = "+" + answer;
				}
				
				return answer;
			}
		};
		
		String replacement = expression;
		
		// Each loop compares the text before a pass with the text after it and repeats until
		// nothing changes; running the passes in this order gives division and multiplication
		// precedence over addition and subtraction.
		while(!replacement.equals(replacement = divisionReplacer.replaceAll(replacement))){}
		while(!replacement.equals(replacement = multiplicationReplacer.replaceAll(replacement))){}
		while(!replacement.equals(replacement = additionReplacer.replaceAll(replacement))){}
		while(!replacement.equals(replacement = subtractionReplacer.replaceAll(replacement))){}
		
		// Drops the plus that the sum and difference replacers add to a non-negative result.
		if(replacement.startsWith("+")){
			replacement = replacement.substring(1, replacement.length());
		}
		
		return replacement;
	}
	
	private static void updateDisplay(){
		lowerTextView.setText(displayText);
		upperTextView.setText(historyText);
	}
	
	/**
	 * Keys are told apart by their label text, which must match the symbol fields exactly.
	 */
	private static void onButtonPressed(Button sender){
		String text = sender.getText().toString();
		
		if(justEvaluated && text.equals(equalsSymbol)){return;}
			
		// After =, any key other than an operator or square root discards the answer, including
		// Del and C.
		if(justEvaluated && !operatorMap.containsKey(text) && !sqrtSymbol.equals(text)){
			displayText = zeroText;
		}
		
		// A second operator in a row is ignored, so after 5+ pressing × leaves 5+.
		if(CommonUtils.arrayContains(operatorSymbols, text) && CommonUtils.arrayContains(operatorSymbols, lastInput)){ return; }
		if(lastInput.equals(decimalSymbol) && lastInput.equals(text)){ return; }
		 
		justEvaluated = false;
		
		if(isDigit(text)){
			// Replaces the placeholder 0, so 0 then 7 shows 7 rather than 07.
			if(displayText.equals(zeroText)){
				displayText = "";
			}
			
			displayText += text;
			lastInput = text;
		}
		else if(decimalSymbol.equals(text)){
			// A point is added only if the number at the end of the display has none; after an
			// operator findTrailingNumber returns 0, so the point is appended.
			String currentNumber = findTrailingNumber();
			
			if(!currentNumber.contains(decimalSymbol)){
				displayText += text;
			}
		}
		else if(operatorMap.containsKey(text)){
			displayText += text;
			lastInput = text;
		}
		else if(sqrtSymbol.equals(text)){
			// Only the last number is replaced by its root, so 9+16 becomes 9+4; a display ending
			// in an operator stays as it is.
			displayText = squareRoot();
		}
		else if(text.equals(deleteSymbol)){
			backspace();
		}
		else if(text.equals(clearSymbol)){
			clearAll();
		}
		else if(text.equals(equalsSymbol)){
			calculate();
		}
		
		updateDisplay();
	}
	
	private static void clearAll(){
		displayText = zeroText;
		historyText = "";
		lastInput = zeroText;
		updateDisplay();
	}
	
	private static void backspace(){
		if(displayText.equals(zeroText)){ return; }
		if(justEvaluated){ displayText = zeroText; }
		
		// One character, or an operator followed by one character such as -5, goes back to 0 so no
		// lone sign remains.
		if(displayText.length() == 1){
			displayText = zeroText;
		}
		else if(displayText.length() == 2 && CommonUtils.arrayContains(operatorSymbols, String.valueOf(displayText.charAt(0)))){
			displayText = zeroText;
		}
		else{
			displayText = displayText.substring(0, displayText.length() - 1);
		}
		
		// lastInput follows the new last character, so after deleting from 12+ it is 2 and another
		// operator is allowed again.
		lastInput = displayText.substring(displayText.length() - 1);
		
		updateDisplay();		
	}
	
	/**
	 * Records display and answer as history, e.g. 2×3=6, and resets lastInput so an operator may
	 * follow the answer.
	 */
	private static void calculate(){
		buildExpression();
		
		String answer = evaluate(expression);
		
		historyText = displayText + "=" + answer;
		displayText = answer;
		justEvaluated = true;
		lastInput = zeroText;
	}
	
	private static String buildExpression(){
		String temp = displayText;
		
		// A trailing operator is dropped before conversion, so 5+ is evaluated as 5.
		if(CommonUtils.arrayContains(operatorSymbols, lastInput)){
			temp = temp.substring(0, temp.length() - 1);
		}
		
		expression = temp.replace(divideSymbol, "/").replace(multiplySymbol, "*");
		
		return expression;
	}
	
	private static String squareRoot(){
		RegexReplacer replacer = new RegexReplacer(trailingNumberPattern){
			public String getReplacement(){
				return SpeechTimeUtils.formatNumber(SpeechTimeUtils.roundTo(Math.sqrt(Double.valueOf(group(1)).doubleValue()), decimalPlaces));
			}
		};
		
		return replacer.replaceAll(displayText);
	}
	
	/**
	 * Returns the digits and points at the end of the display, or 0 when it ends in an operator.
	 */
	private static String findTrailingNumber(){
		String number = zeroText;
		buildExpression();
		Matcher matcher = Pattern.compile(trailingNumberPattern).matcher(displayText);
		
		if(matcher.find()){
			number = matcher.group(0);
		}
		
		return number;
	}
}
