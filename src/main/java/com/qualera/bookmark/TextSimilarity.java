/*
 * Scores how alike two texts are for graded answers, plus an exact match that ignores case and
 * spaces. cosineSimilarity splits each text into words and drops stop words. It then weights each
 * word by its frequency in its own text times an inverse frequency taken over just the two texts,
 * and returns the cosine of the two weight vectors. The weights are never negative, so the result
 * runs from 0 to 1.
 */
package com.qualera.bookmark;

import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TextSimilarity {
	/**
	 * Matched case-sensitively, since tokenize does not lower-case its input, so "The" is kept
	 * while "the" is dropped.
	 */
	private static String STOP_WORDS = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";
	private static String WORD_SEPARATOR = "\\W+";
	/**
	 * For "cell divides" against "cell grows", the weights are cell 0.5 and divides 1.0, and cell
	 * 0.5 and grows 1.0. The dot product is 0.25 and each magnitude is sqrt(1.25), so the result
	 * is 0.2.
	 */
	public static double cosineSimilarity(String a, String b){
		ArrayList<String> a_tokenized = tokenize(a);
		ArrayList<String> b_tokenized = tokenize(b);
		ArrayList<ArrayList<String>> collection = new ArrayList<ArrayList<String>>();
		collection.add(a_tokenized);
		collection.add(b_tokenized);
		HashMap<String, Double> inverseFrequency = inverseDocFrequency(collection);
		HashMap<String, Double> a_tfidf = tfIdf(a_tokenized, inverseFrequency);
		HashMap<String, Double> b_tfidf = tfIdf(b_tokenized, inverseFrequency);
		return cosine(a_tfidf, b_tfidf);
	}
	public static double magnitude(HashMap<String, Double> a){
		return Math.sqrt(dotProduct(a, a));
	}
	public static double dotProduct(HashMap<String, Double> a, HashMap<String, Double> b){
		double total = 0;
		for ( Map.Entry<String, Double> entry : a.entrySet() ){
			if(b.containsKey(entry.getKey())){
				double partial = entry.getValue();
				double b_partial = b.get(entry.getKey());
				total += partial * b_partial;
			}
		}
		return total;
	}
	/**
	 * Splitting on non-word runs can give a leading empty string, which the length check drops.
	 */
	public static ArrayList<String> tokenize(String input){
		ArrayList<String> tokens = new ArrayList<String>();
		String[] split = input.split(WORD_SEPARATOR);
		String []stops = STOP_WORDS.split(",");
		if(split != null && split.length > 0){
			for(String s: split ){
				if(s.length() > 0 && !CommonUtils.arrayContains(stops, s)) tokens.add(s);
			}
		}
		return tokens;
	}
	/**
	 * Each occurrence adds 1/size, so ["x","x","y"] gives x = 2/3 and y = 1/3.
	 */
	public static HashMap<String, Double> termFrequency(ArrayList<String> tokenized){
		HashMap<String, Double> tf = new HashMap<String, Double>();
		double terms = tokenized.size();
		for(String s: tokenized){
			if(tf.containsKey(s)){
				tf.put(s, tf.get(s) + 1 / terms);
			} else {
				tf.put(s, 1 / terms);
			}
		}
		return tf;
	}
	/**
	 * Each token must have an inverse-frequency entry, which holds when that map was built from
	 * the same token lists.
	 */
	public static HashMap<String, Double> tfIdf(ArrayList<String> tokenized, HashMap<String, Double> inverseFrequency){
		HashMap<String, Double> tfidf = new HashMap<String, Double>();
		HashMap<String, Double> tf = termFrequency(tokenized);
		for( Map.Entry<String, Double> entry : tf.entrySet() ){
			tfidf.put(entry.getKey(), entry.getValue() * inverseFrequency.get(entry.getKey()).doubleValue());
		}
		return tfidf;
	}
	public static double cosine(HashMap<String, Double> a_tfidf, HashMap<String, Double> b_tfidf){
		// If either text has no tokens left, nothing is shared and the result is 0.
		double norm = magnitude(a_tfidf) * magnitude(b_tfidf);
		return norm == 0 ? 0 : dotProduct(a_tfidf, b_tfidf) / norm;
	}
	/**
	 * Uses a plain ratio with no logarithm. With two texts, a word found in both gets 1.0 and a
	 * word found in one gets 2.0, and repeats within a text count once.
	 */
	public static HashMap<String, Double> inverseDocFrequency(ArrayList<ArrayList<String>> allTokens){
		HashMap<String, Double> rawCount = new HashMap<String, Double>();
		double docs = allTokens.size();
		for(ArrayList<String> tokens: allTokens){
			HashSet<String> copy = new HashSet<String>(tokens);
			for(String s: copy){
				if(rawCount.containsKey(s)){
					rawCount.put(s, rawCount.get(s) + 1);
				} else {
					rawCount.put(s, 1.0);
				}
			}
		}
		Set<String> unique = rawCount.keySet();
		 HashMap<String, Double> inverseFrequency = new HashMap<String, Double>();
		for(String s: unique){
			inverseFrequency.put(s, docs / rawCount.get(s));
		}
		return inverseFrequency;
	}
	public static boolean equalsIgnoreSpaces(String text1, String text2){
	String a = text1.toLowerCase().replaceAll("\\s+","");
	String b = text2.toLowerCase().replaceAll("\\s+","");
	return a.equals(b);
	}
}
