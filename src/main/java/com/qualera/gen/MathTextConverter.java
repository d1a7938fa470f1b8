/*
 * Turns question text containing HTML markup, entities and math symbols into spoken-style plain
 * English. convertMathSymbols runs an ordered list of regex rewrites, then rewrites three known
 * table layouts and replaces remaining symbol characters. Next it strips tags and decodes entities
 * through toPlainText and decodeHtmlEntities. It applies a second rule list only when
 * looksLikeMath judges the text mathematical, and last of all reorders currency words. The only
 * shared state is the read-only ENTITY_MAP, filled once from ENTITIES when the class loads.
 */
package com.qualera.gen;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Pattern;

public class MathTextConverter{
    
    /**
     * Pairs of character and entity name; lookups go by name, so the static block builds the map
     * the other way round.
     */
    private static final String[][] ENTITIES = (new String[][] { { "\"", "quot" }, { "&", "amp" },
        { "<", "lt" }, { ">", "gt" }, { "\u00a0", "nbsp" }, { "¡", "iexcl" }, { "¢", "cent" },
        { "£", "pound" }, { "¤", "curren" }, { "¥", "yen" }, { "¦", "brvbar" }, { "§", "sect" },
        { "¨", "uml" }, { "©", "copy" }, { "ª", "ordf" }, { "«", "laquo" }, { "¬", "not" },
        { "\u00ad", "shy" }, { "®", "reg" }, { "¯", "macr" }, { "°", "deg" }, { "±", "plusmn" },
        { "²", "sup2" }, { "³", "sup3" }, { "´", "acute" }, { "µ", "micro" }, { "¶", "para" },
        { "·", "middot" }, { "¸", "cedil" }, { "¹", "sup1" }, { "º", "ordm" }, { "»", "raquo" },
        { "¼", "frac14" }, { "½", "frac12" }, { "¾", "frac34" }, { "¿", "iquest" },
        { "À", "Agrave" }, { "Á", "Aacute" }, { "Â", "Acirc" }, { "Ã", "Atilde" }, { "Ä", "Auml" },
        {  "Å", "Aring" }, {  "Æ", "AElig" }, { "Ç", "Ccedil" }, {  "È", "Egrave" },
        {  "É", "Eacute" }, { "Ê", "Ecirc" }, { "Ë", "Euml" }, {  "Ì", "Igrave" }, 
        { "Í", "Iacute" }, { "Î", "Icirc" }, { "Ï", "Iuml" }, {  "Ð", "ETH" }, 
        { "Ñ", "Ntilde" }, {  "Ò", "Ograve" }, { "Ó", "Oacute" }, { "Ô", "Ocirc" }, 
        { "Õ", "Otilde" }, { "Ö", "Ouml" }, {  "×", "times" }, { "Ø", "Oslash" }, 
        { "Ù", "Ugrave" }, {  "Ú", "Uacute" }, { "Û", "Ucirc" }, { "Ü", "Uuml" }, 
        { "Ý", "Yacute" }, { "Þ", "THORN" }, { "ß", "szlig" }, { "à", "agrave" }, 
        { "á", "aacute" }, { "â", "acirc" }, { "ã", "atilde" }, { "ä", "auml" }, 
        { "å", "aring" }, { "æ", "aelig" }, {  "ç", "ccedil" }, {  "è", "egrave" }, 
        { "é", "eacute" }, { "ê", "ecirc" }, {  "ë", "euml" }, {  "ì", "igrave" }, 
        { "í", "iacute" }, { "î", "icirc" }, {  "ï", "iuml" }, {  "ð", "eth" }, 
        { "ñ", "ntilde" }, {  "ò", "ograve" }, { "ó", "oacute" }, { "ô", "ocirc" }, 
        { "õ", "otilde" }, { "ö", "ouml" }, {  "÷", "divide" }, { "ø", "oslash" }, 
        { "ù", "ugrave" }, {  "ú", "uacute" }, { "û", "ucirc" }, { "ü", "uuml" }, 
        { "ý", "yacute" }, { "þ", "thorn" }, { "ÿ", "yuml" }
    });
    private static final HashMap<String, CharSequence> ENTITY_MAP;
    
    
    static {
        // A name such as "amp" returns "&"; keys are case-sensitive, so "Agrave" and "agrave" stay
        // distinct.
        ENTITY_MAP = new HashMap<String, CharSequence>();
        for (String[] entity : ENTITIES)
            ENTITY_MAP.put(entity[1], entity[0]);
    }
    

    
    /**
     * Returns the same string object when nothing decodes; the StringWriter is only built once a
     * first entity is found. Empty input returns at once, and null throws. Example "a&lt;b": the
     * '&' at index 1 sets marker to 2 and ';' is found at 4. "lt" maps to "<", so "a" and "<" are
     * written and prior becomes 5. The tail "b" is appended at the end, giving "a<b".
     */
    public static final String decodeHtmlEntities(String string) 
{
    //The position in the string being examined; an entity starts when the character before it is '&'.
    int marker = 1;
    //The StringWriter allocated lazily only if and when we find an entity
    StringWriter writer = null;
    int length = string.length();
    //The position in the string up to which we have copied to the StringWriter
    int prior = 0;

    while (true) 
    {
        // Advance until the character before marker is an '&'
        if (marker < length && string.charAt(marker - 1) != '&') {
            marker++;
            continue;
        }
        if (marker >= length) 
        {
            if (writer != null) 
            {
                // If we have done some decoding,
                // we need to append the end of the string.
                writer.append(string.substring(prior, length));
                string = writer.toString();
            }
            return string;
        }

        // Look at most seven characters ahead for the closing ';'
        int endMarker;
        // endMarker stops at the first ';', at the end of the string, or at marker + 7, so at most
        // six characters between '&' and ';' can form an entity.
        for (endMarker = marker; endMarker < length && endMarker < marker + 6 + 1 && string.charAt(endMarker) != ';'; endMarker++) {}
        /*  if: the potential entity is too long or does not end with ';'.
         *      
         * if: there is a '&' or '&#' at the end of the string, which is
         *      shorter than the smallest entity.
         */
        if (endMarker == length || endMarker < marker + 2 || endMarker == marker + 6 + 1) 
        {
            // No entity found: pass through the unconverted string
            marker++;
            continue;
        }
        if (string.charAt(marker) == '#') 
        {
            // Numeric entity
            int numberStart = marker + 1;
            int radix = 10;
            // Example: "&#65;" parses "65" in base 10 and "&#x41;" parses "41" in base 16, both
            // giving 'A'; "&#x;" leaves an empty number, which parseInt rejects.
            char charAfterHashSign = string.charAt(numberStart);
            if (charAfterHashSign == 'x' || charAfterHashSign == 'X') {
                // Advance past the 'x' or 'X'
                numberStart++;
                radix = 16;
            }
            try 
            {
                int parsed = Integer.parseInt(string.substring(numberStart, endMarker), radix);
                if (writer == null) {
                    writer = new StringWriter(string.length());
                }
                // Add text between this and prior entity
                writer.append(string.substring(prior, marker - 1));
                // Code points above 0xffff are written as a surrogate pair
                if (parsed > 0xffff) 
                {
                    char[]  chars = Character.toChars(parsed);
                    writer.write(chars[0]);
                    writer.write(chars[1]);
                } 
                else 
                {
                    writer.write(parsed);
                }
            } catch (NumberFormatException e) {
                // The text between marker and endMarker is not a number;
                // it is passed through unconverted
                marker++;
                continue;
            }
        } 
        else 
        {
            // Named entity
            CharSequence entity = ENTITY_MAP.get(string.substring(marker, endMarker));
            if (entity == null) {
                marker++;
                continue;
            }
            if (writer == null) {
                writer = new StringWriter(string.length());
            }
            // Add text between this and prior entity
            writer.append(string.substring(prior, marker - 1));
            // Add the converted text for the unescaped
            writer.append(entity);
        }
        // Move beyond the ';' and reset mark for the next entity
        marker = endMarker + 1;
        // Text before the entity was copied only up to marker - 1, leaving out the '&', and prior
        // now skips past the ';', so the whole entity is replaced by its decoded text.
        prior = marker;
    }
} //end decodeHtmlEntities()
    
    
    /**
     * Collapses whitespace before a tag, turns <br> forms into newlines, removes every tag, then
     * decodes entities. Line breaks are converted before tags are stripped so they survive.
     * Decoding comes last so a "&lt;" in the text is not removed as a tag. An unclosed '<' removes
     * everything after it.
     */
    public static String toPlainText(String text)
    {
        return decodeHtmlEntities(text
            .replaceAll("(>|$)(\\s|\\n|\\r)+<", "><")
            .replaceAll("<(br|BR)\\s{0,1}\\/{0,1}>","\n")
            .replaceAll("<[^>]*(>|$)", ""));
    }

    
    /*
        Converts math symbols, entities and some HTML tables
        of a question into readable text.
    */
    public static String convertMathSymbols(String string){
        // LinkedHashMap keeps insertion order and the rules run one after another in that order,
        // so each pattern sees the output of the ones before it; keys are regular expressions
        // matched case-insensitively.
        LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
        //Order is very important
        map.put("&#179&radic;" ," cube root of ");
        // The cube-root rule above must come first, since the &radic; rule below would otherwise
        // consume its second half. A '*' counts as multiplication only when letters, digits or
        // spaces follow it.
        map.put("(?<=[a-z0-9\\s]{0,10})\\*(?=[a-z0-9\\s]+)" ," multiplied by ");
        map.put("&radic;" ," square root of ");
       
        map.put("&#177;" ," plus or minus ");
        map.put("&#215;" ," multiplied by ");
        map.put("&#247;" ," divided by ");
        map.put("&#402;" ," function of ");
        
        map.put("&#945;" ," alpha ");
        map.put("&#952;" ," theta ");
        map.put("&#969;" ," omega ");
        map.put("&#966;" ," phi ");
        map.put("&#947;" ," gamma ");
        map.put("&#948;" ," delta ");
        map.put("&#949;" ," epsilon ");
        map.put("&#950;" ," zeta ");
        map.put("&#963;" ," sigma ");
        map.put("&#946;" ," beta ");
        map.put("&#954;" ," kappa ");
        map.put("&#955;" ," lamda ");
        map.put("&#956;" ," mu ");
        map.put("&#961;" ," rho ");
        map.put("&#960;" ," pi ");
        map.put("&#957;" ," nu ");
        map.put("&#958;" ," xi ");
        map.put("&#951;" ," eta ");
        map.put("&#964;" ," tau ");
        
        map.put("&#8592;" ," comes from ");
        map.put("&#8594;" ," leads to ");
        map.put("&#8593;" ," points to ");
        map.put("&#8595;" ," points to ");
        map.put("&#8596;" ," comes from and leads to ");
        
        map.put("&#8656;" ," comes from ");
        map.put("&#8658;" ," leads to ");
        map.put("&#8659;" ," points to ");
        map.put("&#8657;" ," points to ");
        map.put("&#8660;" ," comes from and leads to ");
        
        map.put("&#8476;" ," is a real number ");
        map.put("&#8482;" ," trade mark ");
        map.put("&#8704;" ," for all ");
        map.put("&#8706;" ," is partially ");
        map.put("&#8711;" ," nabla ");
        map.put("&#8707;" ," exists ");
        map.put("&#8709;" ," is empty ");
        map.put("&#8712;" ," is an element of ");
        map.put("&#8713;" ," not an element of ");
        map.put("&#8721;" ," summation of ");
        map.put("&#8719;" ," product of ");
        map.put("&#8730;" ," square root of ");
        map.put("&#8733;" ," is proportional to ");
        map.put("&#8734;" ," infinity ");
        map.put("&#8736;" ," angle ");
        map.put("&#8745;" ," intersection ");
        map.put("&#8746;" ," union ");
        map.put("&#8756;" ," therefore ");
        map.put("&#8747;" ," integral of ");
        
        map.put("&#8776;" ," almost equal to ");
        map.put("&#8800;" ," not equal to ");
        map.put("&#8801;" ," equivalent to ");
        map.put("&#8805;" ," is greater than or equal to ");
        //Only when not followed by '<'
        map.put("\\>\\=(?!\\s*\\<)" ," is greater than or equal to ");
        map.put("&#8804;" ," is less than or equal to ");
        map.put("\\<\\=" ," is less than or equal to ");
        map.put("&#8834;" ," is subset of ");
        map.put("&#8835;" ," is superset of ");
        map.put("&#8836;" ," is not subset of ");
        map.put("&#8838;" ," is subset or equal to ");
        map.put("&#8839;" ," is superset or equal to ");
        map.put("&#8853;" ," plus operation ");
        map.put("&#8855;" ," times operation ");
        map.put("&#8869;" ," is perpendicular to ");
        
        map.put("&#178;" ," raised to the power 2 ");
        map.put("&#179;" ," raised to the power 3 ");
        map.put("&#176;" ," degree ");
        map.put("&#916;" ," delta ");
        map.put("&#937;" ," omega ");
        map.put("&#8358;" ," naira ");
        map.put("&#8636;" ," is a product of ");
        map.put("&#8637;" ," is a product of ");
        map.put("&#8640;" ," produces ");
        map.put("&#8641;" ," produces ");
        map.put("&#8651;" ," produces and results from ");
        map.put("&#8652;" ," produces and results from ");
        
        map.put("&#8486;" ," ohm ");
   
        // Adds ". " before each closing cell tag so cell contents stay separated once tags are
        // removed.
        map.put("</td\\>", ". </td>");
        // An '=', '-' or '/' standing alone between two tags is spoken, e.g. ">=<" becomes "> is
        // equal to <"; the lookahead on the '>=' rule above leaves this case for here.
        map.put(">\\s*\\=\\s*\\<", "> is equal to <");
        map.put(">\\s*\\-\\s*\\<", "> minus <");
        map.put(">\\s*/\\s*\\<", "> over <");
        map.put("\u2013", "-");
        // A '<' followed by a space, sign or digit cannot start a tag, so it is spoken here; left
        // in place, toPlainText would strip it and the text after it as markup.
        map.put("<(?=[\\s\\+\\-\\d])", " less than");
        
        // Example: "x - 3" becomes "x minus 3"; the hyphen needs whitespace before it and a digit,
        // tag or entity after it.
        map.put("\\s-\\s*(?=[\\d<>&])", " minus ");
        
        // Example: "4 x 5" becomes "4 multiplied by 5"; an x touching a digit, as in "4x5", is
        // left alone.
        map.put("(?<=\\d)\\s+[xX]\\s+(?=\\d)", " multiplied by ");
        
        
        
        
        // Span rules only match the exact inline style text. A raised span holding "o" or "0"
        // reads as a degree, and it must run before the generic raised-span rule below.
        map.put(
            "<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">\\s*[o0]"
            , "<span > degree "
        );
        map.put(
            "</span>/<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">"
            , " / "
        );
        
      
        
        // A raised span preceded by whitespace loses its style here, so the generic rule below no
        // longer matches it; only raised text attached to the previous character is read as a
        // power.
        map.put(
            "\\s+<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">"
            , " <span> "
        );        
        map.put(
            "</span>/<span\\sstyle\\=\"position:relative;left:-3px;top:7px;font-size:15px;\">"
            , " / "
        );        
        map.put(
            "\\s*<span\\sstyle\\=\"position:\\srelative;left:3px;top:-7px;\\sfont-size:15px;\">"
            , " <span> "
        );
        // Example: "x<span style=...top:-6px...>2</span>" becomes "x <span ...> raised to the
        // power of 2</span>", and tag stripping later leaves "x  raised to the power of 2".
        map.put(
            "<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">"
            , " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> raised to the power of "
        );
        map.put(
            "<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">"
            , " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> to base "
        );
        // A slash between digits becomes "over", e.g. "3/4" gives "3 over 4".
        map.put(
            "(?<=\\d)\\s*/\\s*(?=\\d+)"
            , " over "
        );
        
        for(String regex:map.keySet())
        {
            string = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
                .matcher(string).replaceAll(map.get(regex));
        }
        
        // Fraction tables are rewritten first, then matrix tables, then bordered tables; each
        // pattern recognises its table only by its exact opening markup.
        string = convertTables(
            convertMatrixTables(
                convertFractionTables(string)
            )
        );
        
        //Replace remaining symbol characters by their spoken form
        StringBuilder sb = new StringBuilder();
        final int length = string.length();
        // Catches symbols present as literal characters rather than entities: a character with
        // code 8730 is looked up as "&#8730;" and replaced by " square root of ". ASCII characters
        // are never replaced here.
        for(int i=0; i<length; ++i)
        {
            char c = string.charAt(i);
            if(c>127&&map.containsKey("&#"+(int)c+";"))
            {
                sb.append(map.get("&#"+(int)c+";"));
            }
            else
            {
                sb.append(c);
            }
        }
        // Tags are stripped and entities decoded only after every rule that reads markup has run.
        string = toPlainText(sb.toString());

        
        // The map is reused for a second rule set; clearing it keeps the first rules from running
        // again.
        map.clear();
        map.put("!" ," factorial ");
        map.put("\\slog(?=\\d+)" ," log ");
        map.put("\\((?=[\\w\\+\\-/\\s,]{1,10}\\))" ,"(open bracket ");
        map.put("(?<=\\([\\w\\+\\-/\\s,]{1,10})\\)" ," close bracket) ");

        // Tags are gone by now, so any '<' or '>' left is literal, including ones just decoded
        // from "&lt;" and "&gt;".
        map.put(">" ," greater than ");
        map.put("<" ," less than ");
        // Every remaining hyphen becomes minus, and the whole set runs only for text that
        // looksLikeMath accepts.
        map.put("\\-" ," minus ");
        // Example: " no. of apples" becomes " number of apples"; every alternative needs a space
        // before "no".
        map.put("(\\sno\\.\\sof\\s)|(^\\sno\\.\\sof\\s)|(\\sno\\sof\\s)|(^\\sno\\sof\\s)" ," number of ");
        if(looksLikeMath(string)){
            for(String regex:map.keySet())
            {
                string = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
                    .matcher(string).replaceAll(map.get(regex));
            }
        }
        
        string = convertCurrency(string);
        
        return string;
    }
    
    
    /**
     * Removes digit runs, single letters other than a and i standing between whitespace, and the
     * exact sequence "+-=". Text counts as math when more than 5% of it, or more than 10
     * characters, was removed. Example: "2 + 3 = 5" has length 9 and strips to 6, which is 66.7%,
     * so the result is true. Empty text gives 0/0, a NaN that fails the comparison, so the result
     * is false.
     */
    public static Boolean looksLikeMath(String string){
        int fullLength = string.length();
        int strippedLength = string.replaceAll("(\\d+)|(\\s+[b-hj-z]\\s+)|(\\+\\-\\=)","").length();
        double percent = (strippedLength*100.0)/(fullLength*1.0);
        if(percent<95.0||fullLength-strippedLength>10){
            return true;
        }
        return false;
    }
    
    
    // Moves a currency word after the amount that follows it
    public static String convertCurrency(String string){
        // Example: "pay naira 2,500 now" becomes "pay 2,500 naira now". The amount may contain
        // commas and periods, so a sentence-ending period moves with it, and the currency word
        // must have a space before it.
        return new RegexReplacer(
               "\\s(naira|dollar|\\$)\\s+([\\w,\\.]+)"
            )
        {
             @Override
             public String getReplacement()
             {
                 final String spokenUnit = group(1);
                 final String wholeNum = group(2);
   
                return String.format(
                    " %s %s"
                    ,wholeNum
                    ,spokenUnit
                );
             }
        }.replaceAll(string);
    }
    
    /**
     * Inside a fraction table, horizontal rules become " divided by " and cells opening with '+'
     * or '-' are spoken as plus or minus; the lookbehind and lookahead keep the table's opening
     * cell and closing tag in place.
     */
    private static String convertFractionTables(String string)
    {
        return new RegexReplacer(
                "(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>"+
                "\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)"
            )
        {
             @Override
             public String getReplacement()
             {
                return group(1).replaceAll("(\\<hr\\s+size\\=\"1\"\\s*/*>)|(\\<hr\\s*>)|(\\<hr\\s*/>)", " divided by ")
                    .replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>\\+", "<td> plus ")
                    .replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>-", " <td> minus ");
             }
        }.replaceAll(string);
    }
    
    private static String convertMatrixTables(String string)
    {
        return new RegexReplacer(
                "(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"border-left:2px\\ssolid\\sblack;border-right:2px\\ssolid\\sblack;position:\\srelative;border-collapse:collapse;\"\\>"+
                "\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)"
            )
        {
             @Override
             public String getReplacement()
             {
                // The first row's <tr> lies inside the lookbehind and is never rewritten, so a
                // "First row" cell is prepended; every later <tr> gets a "Next row" cell, and each
                // cell ends with a comma.
                return "<tr><td><br> Matrix. First row<br></td></tr>"+group(1)
                        .replaceAll("\\</td>", ",</td> ")
                        .replaceAll("\\<tr\\>", "<tr><td><br>Next row<br> </td> ");
             
            }
        }.replaceAll(string);
        
    }
    
    private static String convertTables(String string)
    {
        return new RegexReplacer(
                "(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\"+
                "sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>"+
                "\\<tr\\>\\<td\\sstyle\\=\"border:1px\\ssolid\\sblack;text-align:center;\"\\>)(.+)?(?=\\</table\\>)"
            )
        {
             @Override
             public String getReplacement()
             {
                // Same row handling as matrix tables, announced as a table; it matches only tables
                // whose first cell has a solid one-pixel border.
                return "<tr><td><br> Table. First row<br></td></tr>"+group(1)
                        .replaceAll("\\</td>", ",</td> ")
                        .replaceAll("\\<tr\\>", "<tr><td><br>Next row<br> </td> ");
             }
        }.replaceAll(string);
        
    }
    
}
