/*
 * Stateless check of a string against a precompiled pattern of ASCII letters and digits.
 */
package garmetix.regex.validator;

import java.util.regex.Pattern;

public final class AlphaNumericValidator {
	private static final Pattern ALPHANUMERIC = Pattern.compile("^[a-zA-Z0-9]+$");
	
	private AlphaNumericValidator(){
	}
	
	/**
	 * True when the text is one or more letters or digits and nothing else.
	 */
	public static boolean alphaNumericValidator(String text){
		// Only ASCII letters count, so accented letters fail; a null text throws
		// NullPointerException from matcher.
		return ALPHANUMERIC.matcher(text).matches();
	}
}
