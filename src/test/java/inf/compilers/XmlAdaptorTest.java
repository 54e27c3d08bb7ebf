/*
 * Exercises XmlAdaptor through a small note type. Its schema-checked XML holds a title attribute,
 * a text element and a content element in PDDL, which is written and read through the PDDL problem
 * adaptor found in a shared registry. Notes must survive compact writing, pretty printing and a
 * DOM round trip. Input the schema refuses, or content in an unsupported syntax, must raise
 * ParseException.
 */
package inf.compilers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ai.planning.strips.PddlAdaptorTest;
import ai.planning.strips.PddlDomainAdaptor;
import ai.planning.strips.PddlProblemAdaptor;
import ai.planning.strips.Problem;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;

import javax.xml.XMLConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlAdaptorTest {

  /** A note with a title, a text and a content in PDDL. */
  static class Note implements SyntaxAdaptable {
    final String title, text;
    final SyntaxAdaptable content;

    Note(String title, String text, SyntaxAdaptable content) {
      this.title = title; this.text = text; this.content = content;
    }

    public void write(Writer out, SyntaxAdaptor<? extends SyntaxAdaptable> s) throws ExpressivenessException, IOException {
      ((NoteAdaptor) s).write(this, out);
    }

    public void prettyPrint(int pad, Writer out, SyntaxAdaptor<? extends SyntaxAdaptable> s) throws ExpressivenessException, IOException {
      ((NoteAdaptor) s).prettyPrint(pad, this, out);
    }
  }

  /** The worked example of an XmlAdaptor: a schema, and a tree each way. */
  static class NoteAdaptor extends XmlAdaptor<Note> {
    static final String NS = "urn:note";

    /**
     * The schema is loaded from the classpath root, and reading is checked against it, which is
     * why a note without a title is refused below.
     */
    NoteAdaptor() { super(NoteAdaptor.class.getResource("/note.xsd")); }

    public Class<Note> getInternalClass() { return Note.class; }

    public String getSyntaxName() { return "note"; }

    public Element generateNodeTree(Document doc, Note n) throws ExpressivenessException {
      Element note = doc.createElementNS(NS, "n:note"), text = doc.createElementNS(NS, "n:text");
      note.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:n", NS);
      note.setAttribute("title", n.title);
      addContentText(text, n.text);
      note.appendChild(text);
      Element content = generateContentNodeTree(doc, NS, "n:content", n.content, "PDDL");
      // parseNodeTree later hands this syntax attribute to parseContentNodeTree to choose the
      // adaptor for the content.
      content.setAttribute("syntax", "PDDL");
      note.appendChild(content);
      return note;
    }

    public Note parseNodeTree(Element note) throws ExpressivenessException, ParseException {
      // Children are taken by position: the text element first, the content element directly after
      // it.
      Element text = (Element) note.getFirstChild(), content = (Element) text.getNextSibling();
      return new Note(note.getAttribute("title"), getContentText(text),
          parseContentNodeTree(content, content.getAttribute("syntax")));
    }
  }

  private static Problem problem;
  /**
   * One adaptor is shared by all tests; its registry is set once in readProblem.
   */
  private static final NoteAdaptor notes = new NoteAdaptor();

  @BeforeClass
  public static void readProblem() throws Exception {
    PddlAdaptorTest.readFile(new PddlDomainAdaptor(), "dwr-domain.pddl");
    problem = PddlAdaptorTest.readFile(new PddlProblemAdaptor(), "dwr-problem.pddl");
    SyntaxAdaptorRegistry registry = new SyntaxAdaptorRegistry();
    // Only the PDDL problem adaptor is registered, so content in any other syntax has no adaptor,
    // as the last test checks.
    registry.register(new PddlProblemAdaptor());
    notes.setSyntaxAdaptors(registry);
  }

  private static String write(Note n) throws Exception {
    StringWriter w = new StringWriter();
    notes.write(n, w);
    return w.toString();
  }

  private static Note read(String xml) throws Exception {
    return notes.read(new StringReader(xml));
  }

  @Test
  public void writtenAndPrettyPrintedNotesReadBack() throws Exception {
    // Text and title hold the characters XML must escape (<, >, &, quotes and apostrophes) to
    // check they survive each route.
    String text = "if a < b && c > d: say \"hi\" or 'bye'";
    String title = "cars <a & c> \"now\"";
    Note note = new Note(title, text, problem);
    String xml = write(note);
    StringWriter pretty = new StringWriter();
    notes.prettyPrint(0, note, pretty);
    // Reads back the compact form, the pretty-printed form, and a DOM that is built and parsed
    // with no text in between.
    Note[] backs = { read(xml), read(pretty.toString()), notes.parseDocument(notes.generateDocument(note)) };
    for (Note back : backs) {
      assertEquals(title, back.title);
      assertEquals(text, back.text);
      // Rewriting each copy must reproduce the compact output exactly, so no route loses or alters
      // anything the writer emits.
      assertEquals(xml, write(back));
    }
  }

  @Test
  public void aNoteTheSchemaRefusesGivesParseException() {
    // no title
    assertThrows(ParseException.class, () -> read("<n:note xmlns:n=\"urn:note\"><n:text>x</n:text><n:content syntax=\"PDDL\"/></n:note>"));
  }

  @Test
  public void contentInASyntaxWithNoAdaptorGivesParseException() {
    // Here the namespace is the default rather than the n prefix and the note carries a title, so
    // the failure comes from the LISP content.
    ParseException e = assertThrows(ParseException.class,
        () -> read("<note xmlns=\"urn:note\" title=\"t\"><text/><content syntax=\"LISP\">(a)</content></note>"));
    assertEquals("No SyntaxAdaptor for LISP", e.getMessage());
  }
}
