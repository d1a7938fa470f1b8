package com.qualera.gen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses compute each replacement in getReplacement, reading the current match through group.
 * One instance must not run two replaceAll calls at once, since they share the matcher.
 */
public abstract class RegexReplacer{
    /**
     * The pattern of the text to be replaced.
     */
    private Pattern pattern;
    /**
     * The matcher instance.
     */
    private Matcher matcher;

    /**
     * Construct a regex string replacer.
     * The pattern argument is a regular expression pattern that
     * needs to be replaced.
     */
    public RegexReplacer(String pattern){
        this.pattern = Pattern.compile(pattern);
    }
    /**
     * Method for subclass to implement the custom replacement.
     */
    public abstract String getReplacement();
    /**
     * Valid only while replaceAll runs, i.e. from inside getReplacement.
     */
    public String group(int i){
        return matcher.group(i);
    }
    public String replaceAll(CharSequence text){
        matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer(text.length());
        while (matcher.find()){
            // An empty replacement copies the text before the match; appending getReplacement
            // directly keeps any $ or \ in it literal.
            matcher.appendReplacement(sb, "");
            sb.append(getReplacement());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
