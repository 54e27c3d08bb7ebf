package inf.compilers;

import java.util.HashMap;
import java.util.Map;

/**
 * This class adresses a structure, which knows how to aggregate and exchange between
 * several SyntaxAdaptors and their classes, which are handled. It is independent from 
 * those SyntaxAdaptors, that it will only disclose the own adressation scheme.
 *
 */
public class SyntaxAdaptorRegistry
{
  /**
   * Both maps hold the same adaptors, indexed in opposite orders; register keeps them in step.
   */
  protected Map< Class<? extends SyntaxAdaptable> , Map< String, SyntaxAdaptor<? extends SyntaxAdaptable> > > byIntern;
  protected Map< String, Map< Class<? extends SyntaxAdaptable> , SyntaxAdaptor<? extends SyntaxAdaptable> > > byExtern;
  
  public SyntaxAdaptorRegistry() {
    super();
    byIntern = new HashMap< Class<? extends SyntaxAdaptable> , Map< String, SyntaxAdaptor<? extends SyntaxAdaptable> > >();
    byExtern = new HashMap< String, Map< Class<? extends SyntaxAdaptable> , SyntaxAdaptor<? extends SyntaxAdaptable> > >();
  }
  
  protected Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
  
  public void register( SyntaxAdaptor<? extends SyntaxAdaptable> adaptor ) {
    assert adaptor != null;
    Class<? extends SyntaxAdaptable> intern = adaptor.getInternalClass();
    String extern = adaptor.getSyntaxName();
    Map< String, SyntaxAdaptor<? extends SyntaxAdaptable> > byExt = byIntern.get( intern );
    if( byExt == null ) {
      byExt = new HashMap< String, SyntaxAdaptor<? extends SyntaxAdaptable> >();
      byIntern.put( intern, byExt );
    }
    // A second adaptor for the same class and syntax name replaces the first in both maps.
    byExt.put( extern, adaptor );
    Map< Class<? extends SyntaxAdaptable> , SyntaxAdaptor<? extends SyntaxAdaptable> > byInt = byExtern.get( extern );
    if( byInt == null ) {
      byInt = new HashMap< Class<? extends SyntaxAdaptable> , SyntaxAdaptor<? extends SyntaxAdaptable> >();
      byExtern.put( extern, byInt );
    }
    byInt.put( intern, adaptor );
  }

  /**
   * This method retrieves the SyntaxAdaptor registered for the syntax extern and the
   * class intern, one of its superclasses or one of its directly implemented interfaces.
   * 
   * @param intern class I'm searching for
   * @param extern name of the syntax aimed for
   * @return the matching SyntaxAdaptor or null if there is none
   */
  public SyntaxAdaptor<? extends SyntaxAdaptable> getSyntaxAdaptor( 
      Class<? extends SyntaxAdaptable> intern, String extern ) {
    assert intern != null && extern != null;
    Map< Class<? extends SyntaxAdaptable> , SyntaxAdaptor<? extends SyntaxAdaptable> > byInt = byExtern.get( extern );
    SyntaxAdaptor<? extends SyntaxAdaptable> adaptor;
    if( byInt != null ) {
      // The exact class is tried first, then its superclasses up to but excluding Object;
      // interfaces are tried only after that.
      for( Class<?> ci=intern; ci!=null && ci!=Object.class; ci=ci.getSuperclass() )
        if( (adaptor =  byInt.get( ci )) != null )
          return adaptor;
      // Only interfaces declared directly by intern are checked, not those of its superclasses or
      // super-interfaces.
      for( Class<?> ci : intern.getInterfaces() )
        if( (adaptor =  byInt.get( ci )) != null )
          return adaptor;
      return null;
    }
    else
      return null; // there's no syntax for |extern|
  }
  
  
  /**
   * Returns the registry's own inner map, not a copy, so changes by the caller affect later
   * lookups; null if the syntax has no adaptor.
   */
  public Map< Class<? extends SyntaxAdaptable> , SyntaxAdaptor<? extends SyntaxAdaptable> > forSyntax( String extern ) {
    return byExtern.get( extern );
  }
  
  /**
   * Returns the registry's own inner map, not a copy; null if no adaptor is registered for exactly
   * this class.
   */
  public Map< String, SyntaxAdaptor<? extends SyntaxAdaptable> > forClass( Class<? extends SyntaxAdaptable> intern ) {
    return byIntern.get( intern );
  }
  
  /**
   * hashCode throws, so a registry cannot be used in hash-based collections.
   */
  public int hashCode() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
}
