package inf.compilers;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A SyntaxAdaptor that converts an internal representation of syntax to and from XML.
 */
public abstract class XmlAdaptor<R extends SyntaxAdaptable> implements SyntaxAdaptor<R> {

  protected Properties props = new Properties();
  
  // indent string for pretty printing
  protected String  indentStr = "  ";
  
  // caching of parser and validator
  private DocumentBuilder theParser = null;
  private Validator theValidator = null;
  private SyntaxAdaptorRegistry theRegistry = null;

  /**
   * Note: An XmlAdaptor without a SyntaxAdaptor registry
   * cannot be used to handle embedded code in other non-XML syntaxes.
   * To do so, first register a SyntaxAdaptor registry with the "setSyntaxAdaptors" method. 
   */
  public XmlAdaptor(URL schemaUrl) {
    assert schemaUrl != null;
    try {
      // If the schema or the parser cannot be created, an IllegalStateException is thrown.
      SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      Schema schema = sf.newSchema(schemaUrl);
      this.theValidator = schema.newValidator();
      DocumentBuilderFactory pf = DocumentBuilderFactory.newInstance();
      // Coalescing turns CDATA sections into text and merges them with adjacent text. Together
      // with the ignored comments, this leaves fewer node kinds for removeCommentsAndWhiteSpace to
      // handle.
      pf.setCoalescing(true);
      pf.setIgnoringComments(true);
      // Namespace awareness is needed for validation against the W3C XML Schema and for
      // getNamespaceURI in writeQName.
      pf.setNamespaceAware(true);
      // reject document type declarations to prevent external entity resolution
      pf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      this.theParser = pf.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    } catch (SAXException e) {
      throw new IllegalStateException(e);
    }
    assert this.theValidator != null;
    assert this.theParser != null;
  }
  
  /**
   * Write the XML representation of an AST to a stream.
   * The DOM tree is generated with the generateNodeTree method.
   * @param intern The abstract syntax tree to write.
   * @param writer The place to write to.
   */
  public void write(R intern, Writer writer) throws ExpressivenessException, IOException {
    // Compact output with no added whitespace or line breaks, unlike prettyPrint.
    writeNode( generateDocument(intern), writer );
  }
  
  /**
   * Pretty-print an Abstract Syntax Tree with a common tabulation indent.
   * @param indent
   * @param intern
   * @param writer
   */
  public void prettyPrint(int indent, R intern, Writer writer) throws ExpressivenessException, IOException {
    // The offset is indent copies of indentStr, e.g. indent 2 with "  " gives four spaces before
    // the first line.
    String firstIndent = "";
    for (int i = 0; i < indent; i++) {
      firstIndent += indentStr;
    }
    prettyPrintNode(firstIndent, generateDocument(intern), writer);
  }

  /**
   * Parse a document stream into an Abstract Syntax Tree.
   * @param reader The source to read from.
   * @return An abstract syntax tree.
   * @throws ParseException When the document cannot be parsed or is invalid.
   */
  public R read(Reader reader) throws ExpressivenessException, ParseException, IOException {
    // The parser is cached and reused for every read, so its state is reset before each parse.
    this.theParser.reset();
    try {
      Document xmlDoc = this.theParser.parse( new InputSource(reader) );
      // Stripping runs before validation and before parseNodeTree, so subclasses never see
      // whitespace text or comment nodes.
      removeCommentsAndWhiteSpace(xmlDoc);
      this.theValidator.validate( new DOMSource(xmlDoc) );
      return parseNodeTree( xmlDoc.getDocumentElement() );
    } catch (SAXException se) {
      // Schema violations and parse errors both arrive as SAXException. No position is carried
      // over, so the offset is -1.
      throw new ParseException(se.getMessage(), -1);
    }
  }

  // remove any comments and white space of the given XML tree
  // so that any adaptor for this AST-based syntax
  // does not have to look out for these uninteresting nodes.
  private static void removeCommentsAndWhiteSpace(Node node) {
    NodeList children = node.getChildNodes();
    // Decided once, before any removal. Text and CDATA children are dropped only when the node
    // also has element children. A text-only element, such as one built by addContentText, keeps
    // its text.
    boolean rmWs = containsElements(children);
    int nrChild = children.getLength();
    // Walk backwards because removeChild shrinks the live NodeList; a forward walk would skip the
    // child that slides into the removed slot.
    for (int ni = nrChild - 1; ni >= 0; ni--) {
      Node childi = children.item(ni);
      switch (childi.getNodeType()) {
      case Node.ELEMENT_NODE: removeCommentsAndWhiteSpace(childi); break;
      case Node.TEXT_NODE :
      case Node.CDATA_SECTION_NODE:
        if (rmWs) {
          // Text between sibling elements is expected to be only tab, newline, form feed, carriage
          // return or space. The assertion checks this only when assertions are enabled; otherwise
          // any such text is dropped as well.
          assert childi.getNodeValue().matches( "[\\\t\\\n\\\f\\\r\\ ]*");
          node.removeChild(childi); 
        }
      break;
      case Node.COMMENT_NODE: node.removeChild(childi); break;
      default: break;
      }
    }
  }

  // check if the given node list contains any nodes that are elements
  private static boolean containsElements(NodeList nodes) {
    // Any element child is enough, so the scan order does not matter.
    for (int ni = nodes.getLength() - 1; ni >= 0; ni--) {
      Node childi = nodes.item(ni);
      if (childi.getNodeType() == Node.ELEMENT_NODE) {
        return true;
      }
    }
    return false;
  }
  
  // print an indented representation of the node
  private void prettyPrintNode(String indent, Node node, Writer writer) throws IOException {
    NodeList children;
    int nrChild;
    Document doc;
    
    switch (node.getNodeType()) {
    case Node.CDATA_SECTION_NODE:
    case Node.TEXT_NODE:
      // Text is written without escaping. Characters that need escaping are expected to be entity
      // reference nodes already, as addContentText produces them.
      assert nextEntityIndex(0, node.getNodeValue()) < 0;
      writer.write( node.getNodeValue() );
      return;
    case Node.DOCUMENT_NODE :
      writer.write( indent );
      doc = (Document) node;
      // The declaration carries only the XML version and no encoding, so the writer's encoding
      // must match what readers expect.
      writer.write("<?xml version=\"");
      writer.write( doc.getXmlVersion() );
      writer.write("\"?>");
      writer.write('\n');
      prettyPrintNode(indent, doc.getDocumentElement(), writer );
      return;
    case Node.ELEMENT_NODE:
      writer.write( indent );
      writer.write('<');
      writeQName(node, writer);
      writeAttributes( node.getAttributes(), writer );
      if ( !node.hasChildNodes() ) {
        writer.write(" />\n");
      } else {
        writer.write('>');
        children = node.getChildNodes();
        nrChild = children.getLength();
        // The first child sets the layout. Element content gets one indented line per child. Any
        // other content is written inline with writeNode, so no whitespace is added to text.
        if ( children.item(0).getNodeType() == Node.ELEMENT_NODE ) {
          writer.write('\n');
          for (int ci = 0; ci < nrChild; ci++) {
            prettyPrintNode(indent + indentStr, children.item(ci), writer);
          }
          writer.write(indent);
        } else {
          for (int ci = 0; ci < nrChild; ci++) {
            writeNode( children.item(ci), writer );
          }
        }
        writer.write("</");
        // The closing tag uses the plain node name, while the opening tag goes through writeQName.
        writer.write( node.getNodeName() );
        writer.write(">\n");
      }
      return;
    case Node.ENTITY_REFERENCE_NODE:
      writer.write('&');
      writer.write( node.getNodeName() );
      writer.write(';');
      return;
    default:
      return;
    } //switch (node.getNodeType())
  }
  
  // write the XML representation of the node onto the writer
  private void writeNode(Node node, Writer writer) throws IOException {
    NodeList children;
    int nrChild;
    Document doc;
    
    switch (node.getNodeType()) {
    case Node.CDATA_SECTION_NODE:
    case Node.TEXT_NODE:
      assert nextEntityIndex(0, node.getNodeValue()) < 0;
      writer.write( node.getNodeValue() );
      return;
    case Node.DOCUMENT_NODE :
      doc = (Document) node;
      writer.write("<?xml version=\"");
      writer.write( doc.getXmlVersion() );
      writer.write("\"?>");
      writeNode(doc.getDocumentElement(), writer );
      return;
    case Node.ELEMENT_NODE:
      writer.write('<');
      writeQName(node, writer);
      writeAttributes( node.getAttributes(), writer );
      if ( !node.hasChildNodes() ) {
        writer.write(" />");
      } else {
        writer.write('>');
        children = node.getChildNodes();
        nrChild = children.getLength();
        for (int ci = 0; ci < nrChild; ci++) {
          writeNode( children.item(ci), writer );
        }
        writer.write("</");
        writer.write( node.getNodeName() );
        writer.write('>');
      }
      return;
    case Node.ENTITY_REFERENCE_NODE:
      writer.write('&');
      writer.write( node.getNodeName() );
      writer.write(';');
      return;
    default:
      return;
    } //switch (node.getNodeType())    
  }
  
  // write the attributes nodes of NamedNodeMap attrs to the writer
  private static void writeAttributes(NamedNodeMap attrs, Writer writer) throws IOException {
    int nrAtrs = attrs.getLength();
    for (int i = 0; i < nrAtrs; i++) {
      Node attri = attrs.item(i);
      writer.write(' ');
      writeQName(attri, writer);
      writer.write("=\"");
      // entity characters in the value are written as entity references
      for (char ch : attri.getNodeValue().toCharArray()) {
        writer.write( isEntityChar(ch) ? "&" + getEntityName(ch) + ";" : String.valueOf(ch) );
      }
      writer.write('"');
    }
  }
  
  // write the QName of a node 
  private static void writeQName(Node node, Writer writer) throws IOException {
    String ns = node.getNamespaceURI();
    // A name outside the default namespace is qualified by the prefix its node name already holds.
    // Without a prefix, the namespace URI and '#' are written before it.
    if (ns != null && !node.isDefaultNamespace( ns )) {
      String prefix = node.getPrefix();
      if (prefix == null) {
        writer.write( ns );
        writer.write('#');
      }
    }
    writer.write( node.getNodeName() );
  }
  
  /****************************/
  /*   Adaptor Interface      */
  /****************************/
  
  @Override
  public void setProperty(String key, String value) {
    assert key != null;
    this.props.setProperty(key, value);
  }

  @Override
  public String getProperty(String key) {
    assert key != null;
    return this.props.getProperty(key);
  }
  
  @Override
  public void setSyntaxAdaptors(SyntaxAdaptorRegistry registry) {
    this.theRegistry = registry;
  }
  
  /****************************/
  /*   XML Adaptor Interface  */
  /****************************/
  
  /** Translates an object from the internal representation into an XML tree representation.
   *  @param intern The internal representation of the object to be translated.
   * @throws ExpressivenessException
   *  @return Translated tree representation of the given abstract syntax tree.
   */
  public Document generateDocument(R intern) throws ExpressivenessException {
    Document result = this.theParser.newDocument();
    // The document is created by the cached parser, so generateNodeTree must build its element
    // through this same document.
    result.appendChild( generateNodeTree(result, intern) );
    return result;
  }
  
  /** Translates an XML tree into the internal representation.
   * @param doc An XML document.
   * @return The internal representation.
   * @throws ParseException
   */
  public R parseDocument(Document doc) throws ExpressivenessException, ParseException {
    return this.parseNodeTree( doc.getDocumentElement() );
  }

  /**
   * Translates an object from the internal representation into an XML tree representation.
   * @param doc The Document factory to be used to generate a DOM tree.
   * @param adaptable The internal representation of the object to be translated.
   * @return The XML tree representation of the given AST.
   * @throws ExpressivenessException
   */
  public abstract Element generateNodeTree(Document doc, R adaptable) throws ExpressivenessException;
  
  /**
   * Translates an XML tree into the internal representation.
   * @param tree An XML tree.
   * @return The internal representation.
   * @throws ExpressivenessException
   * @throws ParseException
   */
  public abstract R parseNodeTree(Element tree) throws ExpressivenessException, ParseException;

  /**
   * Translate an object from the internal representation
   * into a (structured) XML tree representation of the object.
   * The SyntaxAdaptor registered for the content class and syntax is used.
   * An XmlAdaptor contributes its XML tree; any other adaptor's output is added as text.
   *  @param doc The Document factory to be used to generate a DOM tree.
   *  @param ns The namespace of the container element.
   *  @param eName The name of the container element.
   *  @param content The internal representation of the object to be translated.
   *  @param repSyntax The syntax to represent the content in.
   *  @return The XML tree representation of the generated object.
   * @throws ExpressivenessException When no SyntaxAdaptor can be found.
   */
  protected Element generateContentNodeTree(Document doc, String ns, String eName, SyntaxAdaptable content, String repSyntax) throws ExpressivenessException {
    Element elt = doc.createElementNS(ns, eName);
    // theRegistry must first be set with setSyntaxAdaptors.
    SyntaxAdaptor theAdaptor = this.theRegistry.getSyntaxAdaptor(content.getClass(), repSyntax);
    if (theAdaptor == null) {
      throw new ExpressivenessException("unable to find SyntaxAdaptor");
    } else  if (theAdaptor instanceof XmlAdaptor){
      // The nested tree is built in the same document as elt, so it can be appended without
      // importing.
      elt.appendChild( ((XmlAdaptor) theAdaptor).generateNodeTree( elt.getOwnerDocument(), content ) );
    } else {
      // XML contains code from some other (external) representation
      try {
        StringWriter contentStr = new StringWriter();
        // A non-XML adaptor writes plain text. That text is then stored as text and entity
        // reference children, which getContentText reverses.
        theAdaptor.write(content, contentStr);
        // replace characters that cannot safely appear in XML by entity references
        addContentText(elt, contentStr.toString() ); 
      } catch (IOException e) {
        e.printStackTrace();
      }      
    }   
    return elt;
  }
 
  /**
   * Translate an XML tree to an object of the internal representation class.
   * The single SyntaxAdaptor registered for the given syntax is used to read the content.
   *  @param content The XML tree containing the content.
   *  @param repSyntax The syntax of the content.
   *  @return The internal representation of the content.
   * @throws ParseException When no or more than one SyntaxAdaptor is found, or parsing failed.
   * @throws ExpressivenessException 
   */
  protected SyntaxAdaptable parseContentNodeTree( Element content, String repSyntax ) throws ParseException, ExpressivenessException {
    // try to find a SyntaxAdaptor (for the given representation syntax)
    // that contains the to be parsed $content$
    Map<Class<? extends SyntaxAdaptable>, SyntaxAdaptor<? extends SyntaxAdaptable>> allSAs = this.theRegistry.forSyntax(repSyntax);
    if ( allSAs == null || allSAs.isEmpty() ) {
      throw new ParseException("No SyntaxAdaptor for " + repSyntax, -1);
    }
    if ( allSAs.size() > 1 ) {
      throw new ParseException("Class for syntax is ambiguous.", -1);
    }
    // The two checks above leave exactly one entry.
    Entry<Class<? extends SyntaxAdaptable>,
      SyntaxAdaptor<? extends SyntaxAdaptable>> entry = allSAs.entrySet().iterator().next();
    SyntaxAdaptor<? extends SyntaxAdaptable> theAdaptor = entry.getValue();
    if ( theAdaptor instanceof XmlAdaptor) {
        XmlAdaptor<? extends SyntaxAdaptable> xAdapt = (XmlAdaptor<? extends SyntaxAdaptable>) theAdaptor;
        // The container must hold the nested tree as its first child, as generateContentNodeTree
        // appends it. A first child that is not an element fails this cast.
        Element contentElt = (Element) content.getFirstChild();
        assert contentElt != null;
        try {
          // The nested tree is checked against the nested adaptor's own schema, not this
          // adaptor's.
          xAdapt.theValidator.validate( new DOMSource(contentElt) );
        } catch (SAXException e) {
          e.printStackTrace();
          throw new ParseException(e.getMessage(), -1);
        } catch (IOException e) {
          e.printStackTrace();
        }
        return xAdapt.parseNodeTree( contentElt );
      } else {
        // The text has its entity references resolved back into characters before the non-XML
        // adaptor reads it.
        StringReader reader = new StringReader( getContentText(content) );
        SyntaxAdaptable result = null;
        try {
          // On an IOException the stack trace is printed and null is returned.
          result = theAdaptor.read(reader);
        } catch (IOException e) {
          e.printStackTrace();
        }
        reader.close();
        return result;
      }
  }
  
  /**
   * Append the given text to the element content.
   * Any characters ('<', '>', '&', ''', or '"') are replaced by the corresponding entity references.
   * @param elt The element to add to.
   * @param text The to be added string.
   */
  protected static void addContentText(Element elt, String text) {
    assert elt != null;
    assert text != null;
    // Empty text adds no child, so getContentText later returns "" through its zero-child branch.
    if (text.length() == 0) return;

    Document doc = elt.getOwnerDocument();
    int start = 0;
    // Example: "a<<b" becomes text "a", &lt;, &lt;, text "b". The eci > start check avoids an
    // empty text node between adjacent special characters.
    int eci = nextEntityIndex(0, text);
    if (eci < 0) {
      elt.appendChild( doc.createTextNode(text) );
    } else {
      do {
        if (eci > start) {
          String substr = text.substring(start, eci);
          elt.appendChild( doc.createTextNode(substr) );
        }
        String name = getEntityName( text.charAt(eci) );
        elt.appendChild( doc.createEntityReference(name) );
        // Each special character is exactly one char, so scanning resumes right after it.
        start = eci + 1;
        eci = nextEntityIndex(start, text);
      } while (eci >= 0);
      if (start < text.length() ) {
        String substr = text.substring(start, text.length());
        elt.appendChild( doc.createTextNode(substr) );
      }
    }
  }
  
  /** Concatenate the text of all children (text nodes and entity nodes) to one string.
   *  Adjacent text and cdata section children are also concatenated.
   *  Any entity references are resolved to their respective character. 
   * @param elt The element to compose.
   * @require Any entity reference child is one of the predefined XML entities.
   * @return The element text.
   */
  protected static String getContentText(Element elt) {
    int nrChildren = elt.getChildNodes().getLength();
    if (nrChildren == 0) {
      return "";
    } else if (nrChildren == 1) {
      Node child = elt.getFirstChild();
      short cType = child.getNodeType();
      if (cType == Node.CDATA_SECTION_NODE || cType == Node.TEXT_NODE) {
        return child.getTextContent();
      }
      // else let rest of this method handle result
    }
    StringBuffer result = new StringBuffer(256);
    NodeList children = elt.getChildNodes();
    for (int ci = 0; ci < children.getLength(); ci++) {
      Node child = children.item(ci);
      short cType = child.getNodeType();
      if (cType == Node.CDATA_SECTION_NODE || cType == Node.TEXT_NODE) {
        result.append( child.getTextContent() );
      } else {
        // Any child other than text, CDATA or an entity reference is not expected here. Entity
        // names other than the five predefined ones make getEntityChar throw
        // IllegalArgumentException.
        assert cType == Node.ENTITY_REFERENCE_NODE;
        // convert (expandable) entity reference
        result.append( getEntityChar( child.getNodeName() ) );
      }
    }
    return result.toString();
  }

  /**
   * Return the (predefined) character of the given entity name.
   * @param entityName The (local) entity name (no '&', '#', or ';').
   * @require The entityName is one of the predefined XML entities.
   * @return the entity character a given entity name.
   */
  private static char getEntityChar(String entityName) {
    if ( entityName.equals("amp") ) {
      return '&';
    } else if ( entityName.equals("apos") ) {
      return '\'';
    } else if ( entityName.equals("gt") ) {
      return '>';
    } else if ( entityName.equals("lt") ) {
      return '<';
    } else if ( entityName.equals("quot") ) {
      return '"';
    } else {
      throw new IllegalArgumentException("unknown entity: " + entityName);
    }
  }
  
  /**
   *  Return the predefined entity name of the given character.
   *  @param ch The character to be encoded.
   *  @require The character requires an entity reference in XML ('<', '>', '&', ''', or '"')
   *  @return the entity name of the given character.
   */  
  private static String getEntityName(char ch) {
    switch (ch) {
    case '<' : return "lt";
    case '>' : return "gt";
    case '&' : return "amp";
    case '\'': return "apos";
    case '"' : return "quot";
    default:
      throw new IllegalArgumentException("no known entity: " + ch);
    }
  }
  
  /**
   * Returns the (first) index of any of the predefined character entities ('<', '>', '&', ''', or '"')
   * in the given string.
   * @param start The start search index.
   * @param s The string to search for special characters.
   * @return the index, or -1 when no entity characters occur in the string.
   */
  private static int nextEntityIndex(int start, String s) {
    int strlen = s.length();
    for (int i = start; i < strlen; i++) {
      if ( isEntityChar( s.charAt(i) ) ) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Returns true iff the given character is an entity character ('<', '>', '&', ''', or '"').
   * These characters should always be translated as an entity reference in XML.
   * @param ch The character to test.
   * @return true iff the given character is an entity character.
   */
  private static boolean isEntityChar(char ch) {
    switch (ch) {
    case '<' : return true;
    case '>' : return true;
    case '&' : return true;
    case '\'': return true;
    case '"' : return true;
    default:
      return false;
    }
  }
  
}
