package inf.compilers;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads input from a Reader, matches sequences of characters against
 * TokenTypes and and produces Token Strings in the classical sense. TokenTypes are
 * produced from Strings describing Regular Expressions.
 */
public class LexicalAnalyzer
	{
	/**
	 * Counts the lines read: the newLineChars in whitespace tokens. Reset to 0 by setInput().
	 */
	private int lineNr;
	
	/**
	 * Identifies a character from the input that will be used to increase the number
	 * of lines read.
	 */
	private char newLineChar = '\n';
		
	/**
	 * This buffer is used to hold the matched input. Its size is set at construction time of
	 * the LexicalAnalyzer. If it is too small, an exception is permitted to be thrown.
	 * Tokens are assembled here. Matched chars are drained from this buffer to save space.
	 */
	private char[] inputBuffer;

	/**
	 * Index of the last valid char in inputBuffer. Further input gets
	 * read starting at index lastInBufChar+1.
	 */
	private int lastInBufChar;
	
    /**
     * The next char to try in the matching process is taken from inputBuffer[nextInC]
     */
	private int nextInC;
	
	/**
	 * This is set if there may be more chars to be read from matchInput.
	 */
	private boolean hasMoreChars;

	/**
	 * Is set by matchesNext() if the matcher succeeded. A subsequent call to getMatchedString()
	 * can then happen safely.
	 */
	private TokenType currentTT;
	
		
	public LexicalAnalyzer( int bufferSize ) {
		super();
		assert bufferSize > 0;
		
		// The extra 2*readBlockSize lets a full block be read past the token area; with bufferSize
		// 100 the array holds 116 chars, and nextMatchChar refuses to read once lastInBufChar
		// reaches 108.
		inputBuffer = new char[ bufferSize + readBlockSize*2 ];
	}
	
	/**
	 * This class shall not be clonable.
	 * @return nothing
	 * @throws CloneNotSupportedException always
	 */
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Create a TokenType, which matches a specific String.
	 * @param str the String to be matched
	 * @return a new token-type, named after str, which matches exactly str
	 */
	public static TokenType createTokenType( String str ) {
		// The type is named after str and matches it literally, so regex operators in str have no
		// special meaning.
		assert str != null && !str.equals("");
		return new TokenType( str, new FixedStringNode(str) );
	}
	
	/**
	 * Create a TokenType, which matches a set of Strings, specified as a Regular Expression.
	 * @param rx regular expression, see also below
	 * @param name to be associated with this token-type (not used except debugging)
	 * @return a new token-type, which matches certain strings according to a regular expression
	 * @throws ParseException if the regular expression is invalid
	 */
	public static TokenType createTokenType( String name, String rx ) throws ParseException {
		assert rx != null && !rx.equals("");
		return new TokenType( name, parseRegex(rx) );
	}
	
	public void setNewLineChar( char nlc ) {
		newLineChar = nlc;
	}

	public int getLineNr() {
		return lineNr;
	}
	
    /**
     * Set the input source for this scanner.
     * @param r
     * @throws IOException 
     * @throws IllegalStateException if input is already set (and not closed)
     */
	public void setInput( Reader r ) throws IOException {
		if( matchInput != null )
			throw new IllegalStateException("Input already set.");
		matchInput = r;
		// At end of input read returns -1, so lastInBufChar becomes -2 and hasMore() reports false
		// at once.
		lastInBufChar = matchInput.read( inputBuffer, 0, readBlockSize ) - 1;
		nextInC = 0;
		hasMoreChars = lastInBufChar >= 0;
		currentTT = null;
		lineNr = 0;
	}
	
	/**
	 * Close the input. Afterwards no more token can be parsed from it.
	 */
	public void close() {
		// Drops the Reader without calling its close(), so the caller keeps ownership of it;
		// setInput may be called again afterwards.
		matchInput = null;
		lastInBufChar = -1;
		nextInC = 0;
		hasMoreChars = false;
		currentTT = null;
	}
	
    /**
     * Checks if some more characters are available from the input or from
	 * the buffered characters. 
     * @return true if calls to matchesNext() may be fruitful
     */
	public boolean hasMore() {
		// Returns false only once the buffer is drained and the Reader has reported its end; true
		// does not promise that any TokenType will match.
		assert matchInput != null;
		if( nextInC > lastInBufChar && !hasMoreChars )
			return false;
		return true;
	}
	
	/**
	 * This method tries to match the next characters with a token-type. It is best used 
	 * along with a call to getMatchedString(). It returns true if it finds a match in the 
	 * next characters. After that, the token-type can be inspected, getMatchedString()
	 * can be called to get the matched string and ordinarily a new call to matchesNext()
	 * may happen subsequently and the process repeats itself until end-of-input.
	 * 
	 * @param tType - the token-type to match with
	 * @return true if there is a match
	 * @throws IOException 
	 */
	public boolean matchesNext( TokenType tType ) throws IOException {
		assert matchInput != null;
		// Matching always restarts at index 0, because getMatchedString shifts unconsumed chars to
		// the front. A failed match consumes nothing, so several TokenTypes can be tried in turn
		// at the same position.
		nextInC = -1;
		// Moves to index 0, filling the buffer first if it is empty.
		nextMatchChar();
		boolean matches = tType.regexRoot.matchChars( this );
		currentTT = matches ? tType : null;
		return matches;
	}
		
	/**
	 * Gets the most recently matched string. You can only call this method if a 
	 * preceding call to matchesNext() delivered the given TokenType and no
	 * further subsequent call delivered a true result.
	 * 
	 * Note that only those chars after the previous matched string will be returned.
	 * 
	 * @param tType specifies the source of the string (check if the match came from this TokenType)
	 * @return the matched string
	 * @throws NoSuchElementException
	 */
	public String getMatchedString( TokenType tType ) throws NoSuchElementException {
		// Valid only right after a successful matchesNext for the same TokenType; a failed match
		// clears currentTT.
		if( nextInC < 0 || currentTT == null || currentTT != tType )
			throw new NoSuchElementException();
		// The token is inputBuffer[0..nextInC); the chars after it are moved to the front so that
		// the buffer holds only unconsumed input.
		String result = new String( inputBuffer, 0, nextInC );
		int i, j;
		if( currentTT.isWhiteSpace ) {
			for( i=0; i < nextInC; i++ )
				if( inputBuffer[i] == newLineChar )
					lineNr++;
		}
		for( i=nextInC, j=0; i <= lastInBufChar; i++, j++ )
			inputBuffer[j] = inputBuffer[i];
		lastInBufChar -= nextInC;
		nextInC = 0;
		return result;
	}
	
	/**
	 * (Meta-Method) Calls matchesNext() and getMatchedString() to parse the next
	 * element from input, which shall come up with a certain TokenType, throws a ParseException
	 * if it does not.
	 * @param tt
	 * @param msg
	 * @throws ParseException if the given TokenType cannot be found at the current position
	 */
	public String parseToken( TokenType tt, String msg ) throws ParseException, IOException {
		if( !matchesNext(tt) ) 
			throw new ParseException("expecting \""+tt.name+"\" "+msg, getLineNr()); 
		return getMatchedString(tt);
	}
	
	/**
	 * (Experimental Meta-Method) Calls matchesNext() and (if matched) getMatchedString to parse 
	 * the next element from intput if it matches a certsahn TokenType.
	 * @param ignorableTT a tokentype which designates a ignorable set of sequences
	 * @return the matched String or null, if it cannot be matched
	 * @throws IOException
	 */
	public String ignoreToken( TokenType ignorableTT ) throws IOException {
		if( matchesNext(ignorableTT) )
			return getMatchedString( ignorableTT );
		return null;
	}

	/**
	 * This method is not available for LexicalAnalyzers
	 * @param obj is ignored
	 * @return nothing
	 * @throws UnsupportedOperationException always
	 */
	public boolean equals( Object obj ) throws UnsupportedOperationException {
		// equals and hashCode throw, so a LexicalAnalyzer cannot be a key in hash-based
		// collections; toString throws too, so string concatenation with it fails.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * This method is not available for LexicalAnalyzers
	 * @return nothing
	 * @throws UnsupportedOperationException always
	 */
	public int hashCode() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method is not available for LexicalAnalyzers
	 * @return nothing
	 * @throws UnsupportedOperationException always
	 */
	public String toString() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	
	// ------------------------------------------------------------------------------------------------
	// private stuff from here on
	// ------------------------------------------------------------------------------------------------

	/**
	 * This is set by setInput() and cleared by close(). 
	 */
	private Reader matchInput = null;


	/**
	 * The size of a block, which is read, in a call to the I/O-Reader's read() method.
	 */ 
	private static final int readBlockSize = 8;

	// ------------------------------------------------------------------------------------------------
	// matching routine calls
	// ------------------------------------------------------------------------------------------------

	private void nextMatchChar() throws IOException {
		nextInC++;
		// Reads only when matching steps past the buffered chars and the Reader may still deliver.
		// Afterwards nextInC > lastInBufChar means the input is exhausted, and every RegexNode
		// checks this as end-of-input.
		if( nextInC > lastInBufChar && hasMoreChars ) {
			// This guard keeps the block read inside inputBuffer; a token longer than the buffer
			// allows ends in this IOException.
			if( lastInBufChar+readBlockSize >= inputBuffer.length )
				throw new IOException("Token buffer overflow!");
			int charsRead = matchInput.read( inputBuffer, lastInBufChar+1, readBlockSize );
			if( charsRead > 0 ) {
				lastInBufChar += charsRead;
			}
			else {
				// A read of zero or -1 chars ends all further reading from this input.
				hasMoreChars = false;
			}
		}
	}
		
	// ------------------------------------------------------------------------------------------------
	// TokenType
	// ------------------------------------------------------------------------------------------------

	/**
	 * This class describes a TokenType as a regular expression.
	 * TokenTypes shall be created by the LexicalAnalyzer's 
	 * createTokenType() functions. They describe a set 
	 * of Strings, such that each String is a possible result
	 * of getMatchedString().
	 * A TokenType shall NOT be extended or re-implemented.
	 */
	public static class TokenType {
		/**
		 * only for debugging and toString().
		 */
		public String name;
		protected RegexNode regexRoot;
		
		/**
		 * It is necessary to mark whitespace ToKenType, because when leading
		 * whitespace is collected in one single string back into the input buffer, the
		 * line number must be updated.
		 */
		boolean isWhiteSpace = false;

		protected TokenType( String name, RegexNode rNode ) {
			super();
			this.name = name;
			regexRoot = rNode;
		}
		
		/**
		 * Mark a token type, that it is a white space token.
		 * @param ws - if true, the token type is marked as whitespace.  
		 */
		public void setWhiteSpace( boolean ws ) {
			isWhiteSpace = ws;
		}

		/**
		 * The token type is serialized as its name followed by a colon 
		 * followed by the string representation of the type's regular expression.
		 */
		public String toString() {
			return name + ':' + regexRoot.toString();
		}
	}

	/**
	 * This class stores the regular expression input and current parser position
	 * as used in the regular expression parser class functions.
	 */
	static class RegexParseState {
		protected Reader regexIn;
		protected int nextRxChar = -1;
		protected int rxPos = 0;

		/**
		 * Reads the first char, so nextRxChar is always a one-char lookahead; -1 marks the end of
		 * the regex.
		 */
		public RegexParseState( Reader regexIn ) throws IOException {
			super();
			this.regexIn = regexIn;
			nextRegexChar();
		}
			
		/**
		 * rxPos counts the chars read, so it is the 1-based position of nextRxChar; ParseException
		 * offsets use it.
		 */
		private int nextRegexChar() throws IOException {
			rxPos++;
			return nextRxChar = regexIn.read();
		}	
	}

	
	// ------------------------------------------------------------------------------------------------
	// regex node classes
	// ------------------------------------------------------------------------------------------------
	
	/**
	 * RegexNode instances are used to form a regular expression execution tree.
	 */
	abstract static class RegexNode {
		/**
		 * Returns true, if this and the remaining sub-nodes match the next characters in matchInput.
		 * Starts with check the character at inputBuffer[nextInC], if ok, will call nextMatchChar()
		 *  to proceed and at the end of its success, it will return true.
		 * @throws IOException
		 */
		abstract boolean matchChars( LexicalAnalyzer la ) throws IOException;
	}
	
	/**
	 * A RegexNode for matching a string unconditionally.
	 */
	static class FixedStringNode extends RegexNode {
		char[] theChars;
		
		FixedStringNode( String str ){
			theChars = str.toCharArray();
		}

		boolean matchChars( LexicalAnalyzer la ) throws IOException {
			for( int i=0; i<theChars.length; i++ )
				if( la.nextInC > la.lastInBufChar || theChars[i] != la.inputBuffer[la.nextInC] )
					return false;
				else
					la.nextMatchChar();
			return true;
		}
			
		public String toString() {
			return new String( theChars );
		}
	}
		
	/**
	 * A RegexNode which matches a single character. It can represent a single character in the
	 * regular expression and a pattern like [c] which circumvents exceptional characters.
	 * Exceptional characters are [ ] ( ) ? * + | \ and escaped character sequences. Escaped
	 * characters in tokens are \* which matches a single * etc. 
	 */
	static class SingleCharNode extends RegexNode {
		char theChar;

		SingleCharNode( char c ){
			theChar = c;
		}
		
		boolean matchChars( LexicalAnalyzer la ) throws IOException {
			if( la.nextInC <= la.lastInBufChar && la.inputBuffer[la.nextInC] == theChar ) {
				la.nextMatchChar();
				return true;
			}
			return false;
		}
			
		public String toString() {
			return charToString( theChar );
		}
	}

	/**
	 * This function will get down, and as long as the next character looks like a 
	 * regular single character, the pointer [RegexParseState].nextRxChar is always
	 * incremented on read() into the regular expression string.
	 * In case of escaped characters the escaped character is returned but the pointer
	 * is already forwarded after the escaped char sequence.
	 */
	private static char parseSingleChar( RegexParseState rps ) throws ParseException, IOException {
		char result;
		// Only letters and digits stand for themselves. Any other char, including '-', '_' or a
		// space, must be escaped, else "bad char"; the end of the regex (-1) also gives "bad
		// char".
		if( Character.isLetterOrDigit( rps.nextRxChar ) ) {
			result = (char) rps.nextRxChar;
			rps.nextRegexChar();
		}
		else if( rps.nextRxChar == '\\' ) {
			rps.nextRegexChar();
			if( !Character.isLetterOrDigit( rps.nextRxChar ) ) {
				result = (char) rps.nextRxChar;
				rps.nextRegexChar();
			}
			else if( rps.nextRxChar == 'u' ) {
				char[] num = new char[4];
				num[0] = (char) rps.nextRegexChar();
				num[1] = (char) rps.nextRegexChar();
				num[2] = (char) rps.nextRegexChar();
				num[3] = (char) rps.nextRegexChar();
				try {
					result = (char) Integer.parseInt( new String(num), 16 );
				}
				catch( NumberFormatException nfe ) {
					throw new ParseException( "bad unicode escape", rps.rxPos );
				}
				rps.nextRegexChar();
			}
			else 
				throw new ParseException( "escaped normal char", rps.rxPos );
		}
		else 
			throw new ParseException( "bad char", rps.rxPos );
		return result;
	}
	
	/**
	 * A RegexNode which matches a collection of characters, which is specified
	 * with a [] notation following the regular expression string syntax.
	 */
	static class CharClassNode extends RegexNode {
		/**
		 * A char array of single characters the class contains, in reverse order
		 * of their appearance in the regular expression.
		 */
		char[] sChars;
		/**
		 * A char array of character pairs defining intervals into which a single
		 * character has to fall in for a match.
		 */
		char[] ranges;
		/**
		 * Suchlike a flag for shortcut evaluation.
		 */
		char minC = 0xffff;
		/**
		 * A shortcut for ruling out a match.
		 */
		char maxC = 0x0;
		
		boolean matchChars( LexicalAnalyzer la ) throws IOException {
			if( la.nextInC > la.lastInBufChar )
				return false;
			char c = la.inputBuffer[la.nextInC];
			// minC starts at 0xffff and maxC at 0, so an empty class "[]" rejects every char here.
			if( c < minC || c > maxC )
				return false;
			int i;
			// ranges holds lower,upper pairs with the last written range first. For example,
			// "[a-z0]" gives ranges {a,z}, sChars {0}, minC '0' and maxC 'z'.
			for( i=ranges.length-1; i>=0; ) 
				if( c <= ranges[i--] && c >= ranges[i--] ) {
					la.nextMatchChar();
					return true;
				}
			for( i=sChars.length-1; i>=0; --i )
				if( sChars[i] == c ) {
					la.nextMatchChar();
					return true;
				}
			return false;
		}
			
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append('[');
			for( int i=0; i<ranges.length; ) {
				buf.append( charToString(ranges[i++]) );
				buf.append('-');
				buf.append( charToString(ranges[i++]) );
			}
			for( int i=0; i<sChars.length; i++ )
				buf.append( charToString(sChars[i]) );
			buf.append(']');
			return buf.toString();
		}
	}
	
	/**
	 * A help method for CharClassNode and SingleCharNode to convert special chars to a 
	 * String. This needs to be correct to some degree to be useful as a debug message. 
	 */
	private static String charToString( char c ) {
		if( Character.isLetterOrDigit(c) )
			return new String( new char[]{c} );
		else if( c>' ' && c<127 )
			return new String( new char[]{'\\', c} );
		else {
			char[] hexChars = {'\\','u','0','0','0','0'};
			String hexString = Integer.toHexString( c );
			int offset = hexChars.length-hexString.length();
			for( int i=hexString.length()-1; i>=0; i-- )
				hexChars[ i+offset ] = hexString.charAt(i);
			return new String( hexChars );
		}
	}

	/**
	 * The RegexParseState points to a single character which needs to be parsed, if it is a 
	 * regular char or an escaped sequence it will continue and return a suchlike node. If 
	 * it is a '[' char then a list of character specifications will be awaited and returned 
	 * as a CharClass node specification.
	 *
	 * The returned RegexNode puffers changes in the RegexParseState's nextRxChar if a recursion
	 * has been needed.
	 */
	private static RegexNode parseCharClass( RegexParseState rps ) throws ParseException, IOException {
		if( rps.nextRxChar != '[' )
			return new SingleCharNode( parseSingleChar(rps) );
		rps.nextRegexChar();
		CharClassNode result = new CharClassNode();
		LinkedList< Character > sChars = new LinkedList<Character>();
		LinkedList< Character > ranges = new LinkedList<Character>();
		char c1, c2;
		// Stops at ']' or at the end of the regex; the latter raises "']' expected" below.
		while( rps.nextRxChar != ']' && rps.nextRxChar >= 0 ) { 
			c1 = parseSingleChar( rps );
			// A '-' right after a char makes a range. With assertions on, c1 must be strictly
			// below c2, so "a-a" fails.
			if( rps.nextRxChar != '-' ) {
				// addFirst reverses the order, so sChars ends up in reverse order of appearance.
				sChars.addFirst( new Character(c1) );
				if( c1 > result.maxC )
					result.maxC = c1;
			}
			else {
				rps.nextRegexChar();
				c2 = parseSingleChar( rps );
				assert c1 < c2;
				ranges.addFirst( new Character(c2) );
				ranges.addFirst( new Character(c1) );
				if( c2 > result.maxC )
					result.maxC = c2;
			}
			// minC needs only c1, since a range's c2 lies above it.
			if( c1 < result.minC )
				result.minC = c1;
		}
		if( rps.nextRxChar < 0 )
			throw new ParseException( "']' expected", rps.rxPos );
		rps.nextRegexChar();
		result.sChars = new char[ sChars.size() ];
		int ci = 0;
		for( Character c : sChars )
			result.sChars[ci++] = c.charValue();
		result.ranges = new char[ ranges.size() ];
		ci = 0;
		for( Character c : ranges )  // pairs of lower and upper bound, last range of the expression first
			result.ranges[ci++] = c.charValue();
		return result;
	}
	
	/**
	 * The RegexParseState points to a single character which needs to be parsed, if it is a 
	 * a '(' then it will return a node depending on a (recursive) expession parse.
	 * 
	 * The returned RegexNode puffers changes in the RegexParseState's nextRxChar if a recursion
	 * has been needed.
	 */
	private static RegexNode parseClassOrGroup( RegexParseState rps ) throws ParseException, IOException {
		RegexNode result;
		if( rps.nextRxChar != '(' )
			return parseCharClass( rps );
		rps.nextRegexChar();
		// Groups recurse into the full alternatives grammar, so '|' is allowed inside parentheses.
		result = parseAlternatives( rps );
		if( rps.nextRxChar != ')' )
			throw new ParseException( "')' expected", rps.rxPos );
		rps.nextRegexChar();
		return result;
	}
	
	/**
	 * A RegexNode which matches a subexpression min..max times. Where the
	 * subexpression can be a group or single characeter.
	 */
	static class RptExprNode extends RegexNode {
		/**
		 * The minimum number of times the actual expression needs to match.
		 */
		int min;
		/**
		 * The number of times, the actual expression will be tried to match.
		 * The match-process terminates after max matches of the content.  
		 */
		int max;
		RegexNode content;
		
		RptExprNode( RegexNode node ) {
			content = node;
		}
		
		boolean matchChars( LexicalAnalyzer la ) throws IOException {
			// nextInC past lastInBufChar means the input is exhausted, so only an optional repeat
			// can succeed.
			if( la.nextInC > la.lastInBufChar )
				if( min == 0 )
					return true;
				else
					return false;
			int inC, occurances;
			// Mandatory repeats: a failure here fails the node, and the caller resets nextInC.
			for( occurances = 0; occurances < min; occurances++ )
				if( ! content.matchChars( la ) )
					return false;
			// Repetition is greedy and never gives chars back, so "a*a" cannot match any input.
			while( occurances < max ) {
				inC = la.nextInC;
				if( ! content.matchChars( la ) ) {
					// Undoes the partial advance of the failed attempt and keeps the earlier
					// repeats.
					la.nextInC = inC;
					return true;
				}
				// content matched empty input; stopping here prevents an endless loop.
				if( inC == la.nextInC ) // out an endless loop
					return true;
				occurances++;
			}
			return true;
		}
		
		public String toString() {
			boolean contp = ( content instanceof CharClassNode || content instanceof SingleCharNode );
			return	( (contp ? "" : "(") + content + (contp ? "" : ")") +
					(min==0 ? (max==1 ? "?" : "*") : "+") );
		}
	}
	
	/**
	 * The parser searches for a repeatable expression like a single character, 
	 * a character class or a group. It returns the expression node either directly or,
	 * if it can continue to get a repetition de-glob ('*', '+', '?'), 
	 * a RptExprNode is returned.
	 * 
	 * The returned RegexNode puffers changes in the RegexParseState's nextRxChar if a recursion
	 * has been needed.
	 */
	private static RegexNode parseRepeatExpr( RegexParseState rps ) throws ParseException, IOException {
		RegexNode content = parseClassOrGroup( rps );
		// Only one postfix operator is taken; a second one, as in "a**", is left over and ends in
		// a ParseException.
		if( rps.nextRxChar == '?' || rps.nextRxChar == '+' || rps.nextRxChar == '*' ) {
			RptExprNode result = new RptExprNode( content );
			if( rps.nextRxChar == '?' ) {
				result.min = 0;
				result.max = 1;
			}
			else if( rps.nextRxChar == '+' ) {
				result.min = 1;
				result.max = Integer.MAX_VALUE;
			}
			else if( rps.nextRxChar == '*' ) {
				result.min = 0;
				result.max = Integer.MAX_VALUE;
			}
			rps.nextRegexChar();
			return result;
		}
		else
			return content;
	}
	
	/**
	 * A RegexNode, which contains a sequence of RegexNode execution objects, which are
	 * to be executed one after the other. If one fails, the match has failed.
	 */
	static class SequenceNode extends RegexNode {
		RegexNode[] subNodes;
		
		/**
		 * No backtracking between sub-nodes: once one succeeds, what it consumed is final.
		 */
		boolean matchChars( LexicalAnalyzer la ) throws IOException {
			for( int i=0; i<subNodes.length; i++ )
				if( ! subNodes[i].matchChars( la ) )
					return false;
			return true;
		}
		
		public String toString() {
			String result = "";
			boolean contp;
			for( int i=0; i<subNodes.length; i++ ) {
				contp = ( subNodes[i] instanceof CharClassNode || subNodes[i] instanceof SingleCharNode );
				result += (contp ? "" : "(") + subNodes[i] + (contp ? "" : ")");
			}
			return result;
		}
	}
	
	/**
	 * If a next element (ie. a character not followed by a grouping control-char ('|',')')
	 * is found, then it is parsed and returned. If a following such an element makes it
	 * necessary to create a sequence, then a SequenceNode is created, whose matchChars()
	 * succeeds iff all sub-nodes succeed.
	 * 
	 * The returned RegexNode puffers changes in the RegexParseState's nextRxChar if a recursion
	 * has been needed.
	 */
	private static RegexNode parseSequence( RegexParseState rps ) throws ParseException, IOException {
		RegexNode first = parseRepeatExpr( rps );
		List< RegexNode > rest = new ArrayList< RegexNode >();
		// The sequence continues while the next char can start an element: a letter, digit, '\\',
		// '[' or '('. Any other char ends it, to be taken up by '|' or ')' or reported by
		// parseRegex.
		while ( ( Character.isLetterOrDigit(rps.nextRxChar) || rps.nextRxChar == '\\' || rps.nextRxChar == '[' || rps.nextRxChar == '(' ) && rps.nextRxChar >= 0 ) 
			rest.add( parseRepeatExpr( rps ) );
		if( rest.isEmpty() )
			return first;
		SequenceNode result = new SequenceNode();
		result.subNodes = new RegexNode[ rest.size() + 1 ];
		result.subNodes[0] = first;
		int ri = 1;
		for( RegexNode node : rest )
			result.subNodes[ri++] = node;
		return result;
	}
	
	/**
	 * A RegexNode, which contains a sequence of RegexNode execution objects, which are
	 * to be executed one at a time. If one returns 'false', the input position is reset
	 * and the next one is tried. If there are no more alternatives to try,
	 * then the match has failed, otherwise, the first one returning true has successfuly
	 * matched the expression and 'set' the current position in the input string accordingly.
	 */
	static class AlternativesNode extends RegexNode {
		RegexNode[] subNodes;
		boolean matchChars( LexicalAnalyzer la ) throws IOException {
			// Each alternative starts from the same position and the first to succeed wins, so in
			// "a|ab" the input "ab" matches only "a".
			int inC = la.nextInC;
			for( int i=0; i<subNodes.length; i++ )
				if( subNodes[i].matchChars( la ) )
					return true;
				else
					la.nextInC = inC;
			return false;
		}
		
		public String toString() {
			boolean contp = ( subNodes[0] instanceof CharClassNode || subNodes[0] instanceof SingleCharNode );
			String result = (contp ? "" : "(") + subNodes[0] + (contp ? "" : ")");
			for( int i=1; i<subNodes.length; i++ ) {
				contp = ( subNodes[i] instanceof CharClassNode || subNodes[i] instanceof SingleCharNode );
				result += "|" + (contp ? "" : "(") + subNodes[i] + (contp ? "" : ")");
			}
			return result;
		}
	}
	
	/**
	 * To parse an alternative structured node, we need all nodes in that alternative structure.
	 * Only one child node may -- if the entire alternative expression matches -- be the 
	 * node, from which the entire expression returns its result. Therefore backtracking is 
	 * implemented by multiple matchings and original stream positions set. If there is no 
	 * '|' no AlternativesNode is created.
	 * 
	 * The returned RegexNode puffers changes in the RegexParseState's nextRxChar if a recursion
	 * has been needed.
	 */
	private static RegexNode parseAlternatives( RegexParseState rps ) throws ParseException, IOException {
		RegexNode first = parseSequence( rps );
		List< RegexNode > rest = new ArrayList< RegexNode >();
		// An empty alternative, as in "a|", fails inside parseSequence with "bad char".
		while ( rps.nextRxChar == '|' ) {
			rps.nextRegexChar();
			rest.add( parseSequence( rps ) );
		}
		if( rest.isEmpty() )
			return first;
		AlternativesNode result = new AlternativesNode();
		result.subNodes = new RegexNode[ rest.size() + 1 ];
		result.subNodes[0] = first;
		int ri = 1;
		for( RegexNode node : rest )
			result.subNodes[ri++] = node;
		return result;
	}
	
	/**
	 * Routine to start the parsing process of a regular expression string.
	 */
	private static RegexNode parseRegex( String regexStr ) throws ParseException {
		try {
			RegexParseState rps = new RegexParseState( new StringReader(regexStr) ); 
			RegexNode result = parseAlternatives( rps );
			// All regex chars must be consumed; leftovers such as an unmatched ')' raise a
			// ParseException.
			if( rps.nextRxChar != -1 )
				throw new ParseException( "trailing regex chars", rps.rxPos );
			rps.regexIn.close();
			return result;
		}
		catch( IOException ioe ) {
			// StringReader throws IOException only after close(), so one here is reported as an
			// Error rather than a ParseException.
			throw new UnknownError( "IOException from StringReader" );
		}
	}
}
