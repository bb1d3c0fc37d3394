/*
 * Reformats an editable text field against an input mask on every change, and reports to a
 * listener the formatted text and the unfilled rest of the mask's hint. afterTextChanged builds an
 * inner MaskFormatter from the mask string, runs the text through valueToString, writes the result
 * back into the Editable and keeps it in _maskedResult, which later feeds the hint update and
 * isValidString. The formatter parses the mask into one MaskCharacter per position and fills the
 * positions in order, stopping at the first one that cannot take the input. Hints reach the
 * listener only after setMaskFormattingTextWatcherListener has been called.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;

import java.util.ArrayList;

public class MaskFormattingTextWatcher implements TextWatcher
{
	
	/**
	 * True while afterTextChanged rewrites the Editable, so the nested afterTextChanged fired by
	 * that rewrite returns without reformatting.
	 */
	private Boolean isFormatting = false;
	private String _mask;
	private String _validCharacters;
	private String _invalidCharacters;
	/**
	 * Result of the last formatting pass, null before the first; compared with new text to spot
	 * deletions and appended characters.
	 */
	private String _maskedResult;
	
	private MaskFormattingTextWatcherListener _textListener = null;
	
	public MaskFormattingTextWatcher(String mask) {
		this(mask, null, null);		
	}

	public MaskFormattingTextWatcher(String mask, String validCharacters, String invalidCharacters) {
		_mask = mask;
		_validCharacters = validCharacters;
		_invalidCharacters = invalidCharacters;
	}

	/**
	 * Returns s without the character at pos, e.g. ("12-3", 2) gives "123"; pos must be inside s
	 * or substring throws.
	 */
	public static String removeCharAt(String s, int pos) {
		  return new StringBuffer(s.length() - 1).append(s.substring(0, pos)).append(s.substring(pos + 1)).toString();
	}
	
	/**
	 * With mask "##-##" and result "12-" the listener gets "12-" and hint remainder "##". Each
	 * mask position adds at most one character to a result, so the result never outgrows the hint
	 * and substring stays in range.
	 */
	private void updateDelegateHintMask() {
		if (_textListener == null) return;
		
		MaskFormatter maskFormatter = new MaskFormatter(_mask);
	    String hint = maskFormatter.getHint();

	    String maskedResult = _maskedResult;
	    if (maskedResult == null || maskedResult.length() == 0) {
	    	_textListener.updateHintMask(this, "", hint);
	    } else {
	    	_textListener.updateHintMask(this, maskedResult, hint.substring(_maskedResult.length()));
	    }
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start,
		int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
		int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	    if (!isFormatting)
	    {
	    	isFormatting = true;
	    	String mask = _mask;
	    	String stringValue = s.toString();
	    	// A current text shorter than the previous result (n < r_len) counts as a deletion
	    	// below.
	    	int r_len = (_maskedResult == null) ? 0 : _maskedResult.length();
	    	int n = stringValue.length();
	    	// When the text still contains the previous result and is two or more characters
	    	// longer, only its last character is appended to that result, e.g. previous "12-" with
	    	// text "12-34" becomes "12-4".
	    	if (_maskedResult != null && stringValue.contains(_maskedResult) && (n-r_len) > 1)
	    	{
	    		stringValue = _maskedResult + stringValue.charAt(n-1);
	    	}
	    	
	    	new StringBuilder()
	    			.append("unformatted value: ")
	    			.append(stringValue)
	    			.append("maskResult: ")
	    			.append(_maskedResult)
	    			.append(" deleting: ")
	    			.append((n < r_len));
	    	MaskFormatter formatter = new MaskFormatter(mask);
	    	formatter.setPlaceholderCharacter('\001');
	    	// Literals are appended after the input only while typing, so "12" becomes "12-". When
	    	// deleting they are not, so a backspace from "12-" to "12" stays "12" instead of
	    	// getting the dash back.
	    	formatter.setAppendLiterals(n < r_len ? false : true);
	    	formatter.setValidCharacters(_validCharacters);
	    	formatter.setInvalidCharacters(_invalidCharacters);
	    	// Input after the first rejected character is dropped, e.g. mask "##" with "1a" yields
	    	// "1".
	    	stringValue = formatter.valueToString(stringValue);
	    	new StringBuilder().append("afterTextChanged formatted value = ") .append(stringValue);
	    	    
	    	_maskedResult = stringValue;
	    	s.replace(0, s.length(), stringValue);
	    	this.updateDelegateHintMask();
	    	isFormatting = false;
	    }
	}
	
	/**
	 * One bracketed class per position, with optional ones followed by ?, e.g. mask "##-9" gives
	 * "[0-9][0-9][-][0-9]?".
	 */
	public String getMaskRegexp() {
		MaskFormatter maskFormatter = new MaskFormatter(_mask);
	    return maskFormatter.getMaskRegExp();
	}
	
	/**
	 * Compares only the length of the last result with the required count, since its characters
	 * were already filtered while formatting. With mask "##-99" the count is 3, so "12-" passes
	 * and "12" fails, as does no input at all.
	 */
	public boolean isValidString() {
		MaskFormatter maskFormatter = new MaskFormatter(_mask);
	    int maskTestStrLength = _maskedResult == null ? 0 : _maskedResult.length();
	    return maskTestStrLength >= maskFormatter.getRequiredCharacterCount();
	}
	
	/**
	 * textListener must be non-null, because it is dereferenced at once to reach its edit text.
	 */
	public void setMaskFormattingTextWatcherListener(MaskFormattingTextWatcherListener textListener) {
		_textListener = textListener;

        int inputType = textListener.getTextWatcherEditText(this).getInputType(); 
        // For text input, turn off auto-correct, auto-complete, capitalization and suggestions
        if ((inputType & InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT) {
        	// & binds tighter than |, so the five flags are cleared first and no-suggestions is
        	// then set.
        	_textListener.getTextWatcherEditText(this).setInputType(inputType & ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE & ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT & ~InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS & ~InputType.TYPE_TEXT_FLAG_CAP_SENTENCES & ~InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
		// Before any formatting this reports an empty result with the full hint.
		this.updateDelegateHintMask();
	}

	/* Formats a value according to a mask string */
	public class MaskFormatter {
	    /**
	     * When false, formatting stops at the first literal reached after the input is used up
	     * instead of writing it.
	     */
	    private boolean mAppendLiterals = true;

	    /* The mask to fill in the value to append. */
	    private String mMask;

	    /* The parsed mask. */
	    private transient MaskCharacter[] mMaskChars = new MaskCharacter[0];

	    /*
	     * Place holder character, that is inserted for any character in the matching set that is not
	     * part of the original string.
	     */
	    private char mPlaceholder = ' ';

	    /* String of characters used for validate with. null means everything is valid. */
	    private String mValidCharacters;

	    /* String of characters that are rejected. null means none are rejected. */
	    private String mInvalidCharacters;

	    private String mPlaceholderString;

	    public MaskFormatter() {
	    }

	    public MaskFormatter(String mMask) {
	        this();
	        setMask(mMask);
	    }

	    /**
	     * next is a one-element array shared by all positions, so each one can advance the input
	     * index for those after it; the first position returning false ends the pass.
	     */
	    private void append(StringBuffer buffer, String string, int[] next, String placeholder, MaskCharacter[] chars) {
	        for (int counter = 0; counter < chars.length; counter++) {
	            if (!chars[counter].append(buffer, string, next, placeholder)) {
	                break;
	            }
	        }
	    }

	    /**
	     * Returns true if literals are appended to the value string once the value has been consumed.
	     */
	    public boolean getAppendLiterals() {
	        return mAppendLiterals;
	    }

	    /**
	     * Returns the String of characters invalid for this MaskFormatter, or null if no characters are
	     * invalid.
	     */
	    public String getInvalidCharacters() {
	        return mInvalidCharacters;
	    }

	    /**
	     * Returns the mask used for the formatter.
	     */
	    public String getMask() {
	        return mMask;
	    }

	    /**
	     * Sets whether or not literals are appended to the value once the value has been consumed.
	     */
	    public void setAppendLiterals(boolean append) {
	        mAppendLiterals = append;
	    }

	    /**
	     * Returns valid character set.
	     * 
	     * @return valid character set
	     */
	    public String getValidCharacters() {
	        return mValidCharacters;
	    }

	    /**
	     * Sets the invalid characters.
	     * 
	     * @param invalid the String of invalid characters
	     */
	    public void setInvalidCharacters(String invalid) {
	        this.mInvalidCharacters = invalid;
	    }

	    /**
	     * Maps # to a digit, A to a letter or digit, ? to a letter, 9 and a to their optional
	     * forms, and a backslash to a literal of the character after it, e.g. \# to a literal #. A
	     * trailing backslash is dropped, any other character is a literal, and a null mask yields
	     * no positions.
	     */
	    private void updateInternalMask() {
	        ArrayList<MaskCharacter> fixed = new ArrayList<MaskCharacter>();
	        String mask = getMask();

	        if (mask != null) {
	            int last = mask.length();
	            for (int counter = 0; counter < last; counter++) {
	                char maskChar = mask.charAt(counter);
	                switch (maskChar) {
	                    case '#':
	                        fixed.add(new DigitMaskCharacter());
	                        break;
	                    case 'A':
	                        fixed.add(new AlphaNumericCharacter());
	                        break;
	                    case '?':
	                        fixed.add(new CharCharacter());
	                        break;
	                    case '9':
	                        fixed.add(new OptionalDigitMaskCharacter());
	                        break;
	                    case 'a':
	                        fixed.add(new OptionalAlphaNumericCharacter());
	                        break;
	                    case '\\':
	                        if ((counter + 1) < last) {
	                            char nextChar = mask.charAt(++counter);
	                            fixed.add(new LiteralCharacter(nextChar));
	                        }
	                        break;
	                    default:
	                        fixed.add(new LiteralCharacter(maskChar));
	                        break;
	                }
	            }
	        }

	        if (fixed.size() == 0) {
	            mMaskChars = new MaskCharacter[0];
	        } else {
	            mMaskChars = new MaskCharacter[fixed.size()];
	            fixed.toArray(mMaskChars);
	        }
	    }

	    /**
	     * Returns the hint (the place holders) of this mask formatter.
	     */
	    public String getHint() {
	        // An escaped literal shows itself, so \# shows the same # as a digit position.
	        String hint = "";
	        for (int index = 0; index < mMaskChars.length; index++) {
	            hint += mMaskChars[index].getHint();
	        }

	        return hint;
	    }

	    public String getMaskRegExp() {
	        String regexp = "";
	        for (int index = 0; index < mMaskChars.length; index++) {
	            regexp += mMaskChars[index].getRegExp();
	        }

	        return regexp;
	    }

	    public int getRequiredCharacterCount() {
	        int index;
	        // Literals count as required, so mask "##-99" gives 3; a mask with only optional
	        // positions gives 0.
	        for (index = mMaskChars.length - 1; index >= 0; index--) {
	            if (!mMaskChars[index].isOptional()) {
	                return index + 1;
	            }
	        }
	        return 0;
	    }

	    /**
	     * Returns the place holder the formatter is using.
	     */
	    public String getPlaceholder() {
	        return mPlaceholderString;
	    }

	    /**
	     * Returns the place holder character the formatter is using.
	     */
	    public char getPlaceholderCharacter() {
	        return mPlaceholder;
	    }

	    /**
	     * Sets the mask this formatter uses.
	     */
	    public void setMask(String mask) {
	        mMask = mask;
	        updateInternalMask();
	    }

	    /**
	     * Sets the place holder to use.
	     */
	    public void setPlaceholder(String placeholder) {
	        mPlaceholderString = placeholder;
	    }

	    /**
	     * Sets the char that is used for mask positions not covered by the value or the place holder string.
	     */
	    public void setPlaceholderCharacter(char placeholder) {
	        mPlaceholder = placeholder;
	    }

	    /**
	     * Sets the string of valid characters.
	     * 
	     * @param valid string of valid characters
	     */
	    public void setValidCharacters(String valid) {
	        this.mValidCharacters = valid;
	    }

	    /**
	     * Returns the passed in value as a string that matches the mask of this
	     * <code>MaskFormatter</code>.
	     */
	    public String valueToString(Object value) {
	        // A null value formats as an empty string. With mask "##-##" and input "123", 1 and 2
	        // fill the digits and the literal - is written without consuming 3. Then 3 fills the
	        // next digit, and the last digit, finding no input, ends the pass with "12-3".
	        String string = (value == null) ? "" : value.toString();
	        StringBuffer result = new StringBuffer();
	        String placeholderToUse = getPlaceholder();
	        append(result, string, new int[] {
	            0
	        }, placeholderToUse, mMaskChars);

	        return result.toString();
	    }

	    /**
	     * An abstract class, that has different implementations depending upon the mask specified for
	     * the MaskFormatter
	     */
	    public abstract class MaskCharacter {
	        /**
	         * Writes at most one character and returns whether later positions may continue. A
	         * literal is written while input remains or while literals are being appended, and it
	         * consumes the input character only when that character equals the literal, so a typed
	         * separator is accepted and a missing one is inserted. Other positions write and
	         * consume a valid input character, and return false on an invalid one or when input
	         * has run out.
	         */
	        public boolean append(StringBuffer buffer, String string, int[] next, String placeholder) {
	            char aChar;
	            boolean legal;

	            if (next[0] < string.length()) {
	                aChar = string.charAt(next[0]);
	                legal = true;
	            } else {
	                aChar = (char) 0;
	                legal = false;
	            }

	            if (legal || (getAppendLiterals() && isLiteral())) {
	                if (isLiteral()) {
	                    buffer.append(getChar(aChar));
	                    if (legal && aChar == getChar(aChar)) {
	                        next[0]++;
	                    }
	                } else if (next[0] >= string.length()) {
	                    // use the placeholder string where it covers this position
	                    if (placeholder != null && next[0] < placeholder.length()) {
	                        buffer.append(placeholder.charAt(next[0]));
	                    } else {
	                        buffer.append(getPlaceholderCharacter());
	                    }

	                    next[0]++;
	                } else if (isValidCharacter(aChar)) {
	                    buffer.append(getChar(aChar));
	                    next[0]++;
	                } else {
	                    return false;
	                }
	                return true;

	            }
	            return false;
	        }

	        public char getChar(char original) {
	            return original;
	        }

	        abstract public char getHint();

	        public boolean isOptional() {
	            return false;
	        }

	        public boolean isLiteral() {
	            return false;
	        }

	        /**
	         * Non-literals must be in the valid set and outside the invalid set, each test skipped
	         * when its set is null; subclasses add their own class test first.
	         */
	        public boolean isValidCharacter(char aChar) {
	            if (isLiteral()) {
	            	return getChar(aChar) == aChar;
	            }

	            char charToValidate = getChar(aChar);
	            if (getValidCharacters() != null && getValidCharacters().indexOf(charToValidate) == -1) {
	                return false;
	            }
	            return (getInvalidCharacters() == null || getInvalidCharacters().indexOf(charToValidate) == -1); 
	        }

	        public abstract String getRegExp();

	    } // End Masked Character


	    /**
	     * DigitMaskCharacter - '#': [0-9]
	     */
	    public class DigitMaskCharacter extends MaskCharacter {
	        @Override
            public char getHint() {
	            return('#');
	        }

	        @Override
            public String getRegExp() {
	        	return("[0-9]");
	        }

	        @Override
            public boolean isValidCharacter(char aChar) {
	            // Character.isDigit accepts any Unicode decimal digit, not only 0-9.
	            return (Character.isDigit(aChar)) && super.isValidCharacter(aChar);
	        }
	    }

	    /**
	     * Formats and validates like a required digit, since append never skips a position; being
	     * optional changes only the hint, the trailing ? and getRequiredCharacterCount.
	     */
	    public class OptionalDigitMaskCharacter extends DigitMaskCharacter {
	        @Override
	        public char getHint() {
	           return('9');
	        }

	        @Override
	        public String getRegExp() {
	        	return(super.getRegExp() + "?");
	        }
	        @Override
	        public boolean isOptional() {
	            return true;
	        }
	    }

	    /**
	     * AlphaNumericCharacter - 'A': [a-zA-Z0-9]
	     */
	    public class AlphaNumericCharacter extends MaskCharacter {

	        @Override
            public char getHint() {
	        	return('A');
	        }

	        @Override
            public String getRegExp() {
	        	return ("[a-zA-Z0-9]");
	        }
	        @Override
            public boolean isValidCharacter(char aChar) {
	            return (Character.isLetterOrDigit(aChar)) && super.isValidCharacter(aChar);
	        }
	    }

	    /**
	     * OptionalAlphaNumericCharacter - 'a': [a-zA-Z0-9]{0,1}
	     */
		public class OptionalAlphaNumericCharacter extends AlphaNumericCharacter
	    {
		    @Override
            public char getHint() {
		    	return ('a');
	    	}

		    @Override
            public String getRegExp() {
		    	return (super.getRegExp() + "?");
	    	}
			@Override
            public boolean isOptional() {
				return true;
			}
		}

	    /**
	     * CharCharacter - '?': [a-zA-Z]
	     */
	    public
		class CharCharacter extends MaskCharacter {

	        @Override
            public char getHint() {
	        	return('?');
	        }

	        @Override
            public String getRegExp() {
	        	return("[a-zA-Z]");
	        }
	        @Override
            public boolean isValidCharacter(char aChar) {
	            return (Character.isLetter(aChar)) && super.isValidCharacter(aChar);
	        }
	    }

	    /**
	     * getChar ignores its input and returns the literal, so append always writes it and
	     * isValidCharacter holds only for an input equal to it.
	     */
	    public class LiteralCharacter extends MaskCharacter {
			private char mLiteralCharacter; 
	        public LiteralCharacter(char literalCharacter) {
	        	mLiteralCharacter = literalCharacter;
	        }

	        @Override
            public char getChar(char original) {
	        	return(mLiteralCharacter); 
	        }

	        @Override
            public char getHint() {
	        	return(mLiteralCharacter);
	        }
	        
	        @Override
            public String getRegExp() {
	        	// '[', ']', '^' and '\' are escaped because they have special meaning inside a
	        	// character class.
	        	return("[" + ((mLiteralCharacter == '[' || mLiteralCharacter == ']' || mLiteralCharacter == '^' || mLiteralCharacter == '\\') ? "\\" + mLiteralCharacter : mLiteralCharacter) + "]");
	        }

	        @Override
            public boolean isLiteral() {
	            return true;
	        }
	    }
	}
}
