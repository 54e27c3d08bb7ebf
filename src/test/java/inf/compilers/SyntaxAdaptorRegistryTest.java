/*
 * Tests how the registry looks up syntax adaptors by class and syntax name. The exact class is
 * tried first, then its superclasses, then the interfaces a class itself declares. Registering a
 * second adaptor for the same pair replaces the first in every view.
 */
package inf.compilers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.Reader;
import java.io.Writer;

import org.junit.Test;

public class SyntaxAdaptorRegistryTest {

  interface Shape extends SyntaxAdaptable {}

  /**
   * Gives the empty write and prettyPrint bodies the interface needs, so the test classes below
   * carry no code of their own.
   */
  static abstract class Base implements SyntaxAdaptable {
    public void write( Writer out, SyntaxAdaptor<? extends SyntaxAdaptable> schreiber ) {}
    public void prettyPrint( int pad, Writer out, SyntaxAdaptor<? extends SyntaxAdaptable> schreiber ) {}
  }

  static class Box extends Base implements Shape {}

  /**
   * Declares no interface itself, which is what makes the txt lookup below fail.
   */
  static class Crate extends Box {}

  /** An adaptor that only names its class and syntax. */
  static class Stub<R extends SyntaxAdaptable> implements SyntaxAdaptor<R> {
    final Class<R> intern;
    final String syntax;
    Stub( Class<R> intern, String syntax ) { this.intern = intern; this.syntax = syntax; }
    public Class<R> getInternalClass() { return intern; }
    public String getSyntaxName() { return syntax; }
    public void write( R obj, Writer out ) {}
    public void prettyPrint( int pad, R obj, Writer out ) {}
    public R read( Reader in ) { return null; }
    public String getProperty( String propName ) { return null; }
    public void setProperty( String propName, String propValue ) {}
    public void setSyntaxAdaptors( SyntaxAdaptorRegistry registry ) {}
  }

  @Test
  public void findsTheClassThenSuperclassesThenDeclaredInterfaces() {
    SyntaxAdaptorRegistry reg = new SyntaxAdaptorRegistry();
    Stub<Box> box = new Stub<Box>( Box.class, "xml" );
    Stub<Shape> shape = new Stub<Shape>( Shape.class, "txt" );
    reg.register( box );
    reg.register( shape );
    assertSame( box, reg.getSyntaxAdaptor( Box.class, "xml" ) );
    // No adaptor is registered for Crate, so the search falls back to its superclass Box.
    assertSame( box, reg.getSyntaxAdaptor( Crate.class, "xml" ) );
    // Box has no txt adaptor, so the lookup goes on to Shape, which Box declares.
    assertSame( shape, reg.getSyntaxAdaptor( Box.class, "txt" ) );
    // Crate inherits Shape but does not declare it
    assertNull( reg.getSyntaxAdaptor( Crate.class, "txt" ) );
    assertNull( reg.getSyntaxAdaptor( Box.class, "json" ) );
    assertNull( reg.forSyntax( "json" ) );
  }

  @Test
  public void secondAdaptorForTheSamePairReplacesTheFirst() {
    SyntaxAdaptorRegistry reg = new SyntaxAdaptorRegistry();
    Stub<Box> second = new Stub<Box>( Box.class, "xml" );
    reg.register( new Stub<Box>( Box.class, "xml" ) );
    reg.register( second );
    // forClass maps syntax names to adaptors and forSyntax maps classes to adaptors; both must
    // show the replacement.
    assertSame( second, reg.forClass( Box.class ).get( "xml" ) );
    assertSame( second, reg.forSyntax( "xml" ).get( Box.class ) );
    assertSame( second, reg.getSyntaxAdaptor( Box.class, "xml" ) );
    assertEquals( 1, reg.forSyntax( "xml" ).size() );
  }
}
