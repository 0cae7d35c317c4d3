package com.zalnoto.util;

import java.util.NoSuchElementException;

/**
 * The class defines a simple tokenizer. It has 2
 * public methods: <code>nextToken</code> to get the
 * next token and <code>hasMoreTokens</code> to
 * determine if there are more tokens.
 * <br><br>
 * <pre>
 * <b>Hierarchy:</b>
 * java.lang.Object
 *   |
 *   +-com.zalnoto.util.SimpleStringTokenizer
 * </pre>
 */
public class SimpleStringTokenizer {
    private int mCurrNdx = 0;
    private String mString = "";
    private char mDelim = '\n';

    /**
     * Constructs a <code>SimpleStringTokenizer</code>
     */
    public SimpleStringTokenizer(String aString, char delim) {
	mString = aString;
	mDelim = delim;
    }

    /**
     * Gets the next token from the string
     * @return String next token
     */
    public String nextToken() {
	String nextToken = "";
	int tmpNdx = 0;
	// Past the end, a delimiter in the last position still yields one empty token. So "a,b," gives
	// "a", "b", "", and an empty string gives no tokens.
	if (mCurrNdx >= mString.length()) {
	    tmpNdx = mString.indexOf(mDelim,mCurrNdx-1);
	    if (tmpNdx == -1) throw new NoSuchElementException();
	    else {
	        mCurrNdx++;
		return nextToken;
	    }
	}
	// Adjacent delimiters give empty tokens: "a,,b" yields "a", "", "b".
	tmpNdx = mString.indexOf(mDelim, mCurrNdx);
	if (tmpNdx == -1) tmpNdx = mString.length();
	nextToken = mString.substring(mCurrNdx, tmpNdx);
	mCurrNdx = tmpNdx + 1;
	return nextToken;
    }

    /**
     * Returns true if there are more tokens
     * @return boolean   true if there are more tokens,
     *			false if there are not
     */
    public boolean hasMoreTokens() {
	if (mCurrNdx < mString.length()) return true;
	// Matches nextToken: true once more when the string ends with the delimiter.
	if (mString.indexOf(mDelim,mCurrNdx-1) != -1) return true;
	return false;
    }
}
