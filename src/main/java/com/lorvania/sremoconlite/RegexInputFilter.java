/*
 * Rejects an edit when the text it would produce neither matches the pattern nor could still grow
 * into a match.
 */
package com.lorvania.sremoconlite;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexInputFilter implements InputFilter {		
	
	private Pattern pattern;
	
    public RegexInputFilter(String regex){       
         pattern = Pattern.compile(regex);
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
    	
    	// Rebuilds the would-be text: the existing text before dstart, the inserted range, then
    	// the existing text from dend on.
    	String target = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
    					dest.subSequence(dend, dest.length()).toString();
        Matcher matcher = pattern.matcher(target);
        
        // hitEnd means more input could still change the outcome; with \d{3}, "12" is kept, but
        // "1a" fails before the end and returning empty drops the edit, while null keeps it as
        // typed.
        if(!matcher.matches() && !matcher.hitEnd()) {
            return "";
        }
        
        return null;
    }

}
