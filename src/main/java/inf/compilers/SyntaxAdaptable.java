package inf.compilers;

import java.io.IOException;
import java.io.Writer;

/**
 * This interface shall be implemented by all classes to be handled by a syntax adaptor. These
 * are basically the adptables own classes. 
 *
 */
public interface SyntaxAdaptable
{
  /**
   * Writes this instance in schreiber's syntax. ExpressivenessException comes after writing when
   * that syntax cannot express all of it.
   */
  public void write( Writer out, SyntaxAdaptor<? extends SyntaxAdaptable> schreiber ) throws ExpressivenessException, IOException;

  /**
   * This method shall write out this instance to the Writer argument out in a readable way.
   * @param pad number of leading spaces 
   * @param out Writer to write out to
   * @param schreiber a syntax adaptable used for formatting
   * @throws IOException if out fails
   * @throws ExpressivenessException if schreiber is unable to express all of the functionality that
   * shall be written
   */
  public void prettyPrint( int pad, Writer out, SyntaxAdaptor<? extends SyntaxAdaptable> schreiber ) throws ExpressivenessException, IOException;

}
