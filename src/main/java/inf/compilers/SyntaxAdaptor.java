package inf.compilers;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;

/**
 * This interface shall be implemented by SyntaxAdaptors, which are employed to exchange
 * between an internal representation class R, which for itself is implements SyntaxAdaptable
 * and an external String representation.
 *
 */
public interface SyntaxAdaptor<R extends SyntaxAdaptable>
{
  /**
   * This method shall return the internal representing class R
   * @return R construct as from this syntax
   */
  public Class<R> getInternalClass();

  /**
   * This method shall return the name the syntax gains externally.
   * @return external syntax name or abbreviation
   */
  public String getSyntaxName();

  /**
   * Writes obj to out in this syntax. ExpressivenessException means the output was written but
   * could not express all of obj.
   */
  public void write( R obj, Writer out ) throws ExpressivenessException, IOException;
  
  /**
   * Like write, but indented by pad leading spaces.
   */
  public void prettyPrint( int pad, R obj, Writer out ) throws ExpressivenessException, IOException;
  
  /**
   * Reads an instance of R in this syntax from in.
   * @param in source of the external representation
   * @return the internal representation read
   * @throws ExpressivenessException
   * @throws ParseException
   * @throws IOException
   */
  public R read( Reader in ) throws ExpressivenessException, ParseException, IOException;
  
  /**
   * Returns the value of the property named propName.
   * @param propName
   * @return the property value
   */
  public String getProperty( String propName );
  
  /**
   * Sets the value that getProperty later returns for propName.
   */
  public void setProperty( String propName, String propValue );

  /**
   * Sets the registry used to find adaptors for content in other syntaxes.
   */
  public void setSyntaxAdaptors( SyntaxAdaptorRegistry registry );
}
