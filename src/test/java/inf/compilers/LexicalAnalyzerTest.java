package inf.compilers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import inf.compilers.LexicalAnalyzer.TokenType;

import java.io.StringReader;
import java.text.ParseException;

import org.junit.Test;

public class LexicalAnalyzerTest {

  @Test
  public void tokenisesInOrderAndCountsLines() throws Exception {
    TokenType let = LexicalAnalyzer.createTokenType( "let" );
    TokenType id = LexicalAnalyzer.createTokenType( "id", "[a-z\\_][a-z0-9\\_]*" );
    TokenType num = LexicalAnalyzer.createTokenType( "num", "\\-?[0-9]+(\\.[0-9]+)?" );
    TokenType op = LexicalAnalyzer.createTokenType( "op", "\\+\\=|\\u00d7" );
    TokenType ws = LexicalAnalyzer.createTokenType( "ws", "[\\ \\u000a]+" );
    ws.setWhiteSpace( true );
    LexicalAnalyzer la = new LexicalAnalyzer( 32 );
    la.setInput( new StringReader( "let x_1 +=\n-3.25\u00d7 y\n\nz" ) );
    assertEquals( "let", la.parseToken( let, "" ) );
    assertEquals( " ", la.ignoreToken( ws ) );
    assertEquals( "x_1", la.parseToken( id, "" ) );
    la.ignoreToken( ws );
    assertEquals( "+=", la.parseToken( op, "" ) );
    la.ignoreToken( ws );
    assertEquals( "-3.25", la.parseToken( num, "" ) );
    assertNull( la.ignoreToken( ws ) );
    assertEquals( "\u00d7", la.parseToken( op, "" ) );
    la.ignoreToken( ws );
    // one newline read so far, though more are buffered
    assertEquals( 1, la.getLineNr() );
    assertEquals( "y", la.parseToken( id, "" ) );
    assertEquals( "\n\n", la.ignoreToken( ws ) );
    assertEquals( "z", la.parseToken( id, "" ) );
    assertFalse( la.hasMore() );
    assertEquals( 3, la.getLineNr() );
  }

  @Test
  public void wrongTokenOrMalformedRegexGivesParseException() throws Exception {
    LexicalAnalyzer la = new LexicalAnalyzer( 16 );
    la.setInput( new StringReader( "x" ) );
    assertThrows( ParseException.class, () -> la.parseToken( LexicalAnalyzer.createTokenType( "let" ), "" ) );
    // the failed match consumed nothing
    assertEquals( "x", la.parseToken( LexicalAnalyzer.createTokenType( "x" ), "" ) );
    for( String rx : new String[] { "a-b", "[ab", "(ab", "\\a", "a|" } )
      assertThrows( rx, ParseException.class, () -> LexicalAnalyzer.createTokenType( "bad", rx ) );
  }
}
