package de.quasavik.core.map.editor.util;

import de.quasavik.core.generator.generation.DocumentBuilderInterpreter;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The {@link XmlWriter} is used to write XML documents to a {@link Writer}. It
 * provides an interface for intelligent writing and indentation. The XmlWriter
 * can be configured to skip indentation and line breaks.
 * 
 */
public class XmlWriter {

	// FIELDS ==================================================================

	private static final int DEFAULT_INDENT_WIDTH = 2;

	private static final String LINEBREAK = System
			.getProperty("line.separator");

	private Writer out;

	private boolean writeIndentation;

	private int indentationWidth;

	private int currentIndentation;

	/**
	 * Names of the tags opened so far; closeTag pops them, so closing tags always come in reverse
	 * order of opening.
	 */
	private Stack tagStack;

	// CONSTRUCTORS ============================================================

	/**
	 * Constructs a new XmlWriter with default indentation width of
	 * {@value #DEFAULT_INDENT_WIDTH}.
	 * 
	 * @param out
	 *            a {@link Writer} used to write the output.
	 * @param writeIndentation
	 *            if true the XML document is intelligently indented and
	 *            line-breaks are inserted.
	 */
	public XmlWriter(Writer out, boolean writeIndentation) {
		this(out, writeIndentation, DEFAULT_INDENT_WIDTH, 0);
	}

	/**
	 * indentationOffset is a starting level, not a character count; each level is indentationWidth
	 * spaces.
	 */
	public XmlWriter(Writer out, boolean writeIndentation, int indentationWidth, int indentationOffset) {
		this.out = out;
		this.writeIndentation = writeIndentation;
		this.indentationWidth = indentationWidth;
		this.currentIndentation = indentationOffset;
		this.tagStack = new Stack();
	}

	// PUBLIC METHODS ==========================================================

	/**
	 * Writes the &lt;?xml version="1.0" encoding="$encoding"?&gt; tag
	 * 
	 * @param encoding
	 *            the encoding to be used to write the XML document
	 * @throws IOException
	 */
	public void openXml(String encoding) throws IOException {
		// No line break is written here; with indentation on, the next openTag starts a new line.
		out.write("<?xml version=\"1.0\" encoding=\"");
		out.write(encoding);
		out.write("\"?>");
	}

	/**
	 * Writes an opening XML tag.
	 * 
	 * @param tagName
	 *            the name of the tag without angle brackets (&lt;&gt;)
	 * @throws IOException
	 */
	public void openTag(String tagName) throws IOException {
		openTag(tagName, null);
	}

	/**
	 * Writes an opening XML tag with XML attributes.
	 * 
	 * @param tagName
	 *            the name of the tag without angle brackets (&lt;&gt;)
	 * @param attributes
	 *            a map containing attribut names (key) and values (value), can
	 *            be null
	 * @throws IOException
	 */
	public void openTag(String tagName, Map attributes) throws IOException {
		// Indentation is written before the level is raised, so the tag sits at its parent's
		// level.
		writeIndentation(true);
		
		// push tagName on stack
		tagStack.push(tagName);
		currentIndentation++;
		
		// write tag name
		out.write("<");
		out.write(tagName);
		
		// write attributes
		if (attributes != null && attributes.size() > 0) {
			Set entries = attributes.entrySet();
			Iterator it = entries.iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys and values must be Strings, or the cast throws ClassCastException.
				// Attributes come out in the map's iteration order.
				String attName = (String) entry.getKey();
				String attValue = (String) entry.getValue();
				
				writeAttribute(attName, attValue);
			}
		}
		
		out.write(">");
	}

	public void closeTag() throws IOException {
		closeTag(true);
	}
	
	/**
	 * Closes a tag in the ending in the current line without adding a new line
	 * and indentation.
	 * 
	 * @throws IOException
	 */
	public void closeTagInCurrentLine() throws IOException {
		closeTag(false);
	}
	
	/**
	 * With nothing open this writes nothing and leaves the indentation level unchanged.
	 */
	public void closeTag(boolean newLine) throws IOException {
		if (!tagStack.isEmpty()) {
			// Lowered first so the closing tag lines up with its opening tag.
			currentIndentation--;
			if (newLine) {
				writeIndentation(newLine);
			}
			String tag = (String) tagStack.pop();
			out.write("</");
			out.write(tag);
			out.write(">");
		}
	}

	/**
	 * Writes the text escaped by cvrtXml; no CDATA section markers are written.
	 */
	public void writeCData(String data) throws IOException {
		// cvrt xml-specific chars like & < > etc.
		out.write(cvrtXml(data));
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		// Closes the underlying Writer; tags still open are not closed.
		out.close();
	}

	/**
	 * Returns the level of indentation.
	 * 
	 * @return the current indentation level
	 */
	public int getCurrentIndentation() {
		return currentIndentation;
	}

	// PRIVATE METHODS =========================================================

	/**
	 * Writes a XML attribute.
	 * 
	 * @param attName
	 *            the name of the XML attribute
	 * @param attValue
	 *            the value of the XML attribute
	 * @throws IOException
	 */
	private void writeAttribute(String attName, String attValue)
			throws IOException {

		// An attribute with a null name or value is left out entirely.
		if (attName == null || attValue == null) {
			return;
		}

		out.write(" ");
		out.write(attName);
		out.write("=\"");
		out.write(cvrtXml(attValue));
		out.write("\"");
	}

	private void writeIndentation(boolean lineBreak) throws IOException {
		// With indentation off, no line breaks are written either.
		if (!writeIndentation) {
			return;
		}

		if (lineBreak) {
			out.write(LINEBREAK);
		}

		// Example: width 2 at level 3 gives 6 spaces.
		int indentChars = indentationWidth * currentIndentation;

		for (int i = 0; i < indentChars; i++) {
			out.write(" ");
		}
	}

	/**
	 * Converts xml chars to entities.
	 * 
	 * @param text
	 *            the string to convert
	 * @return the converted string
	 */
	private String cvrtXml(String text) {
		return DocumentBuilderInterpreter.XmlEscapeMethod.escapeString(text);
	}

}
