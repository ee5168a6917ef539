// Stand-in for the outside class de.werum.sis.xmlgen.XMLGeneratorUtil, written for this project from its callers.
package de.werum.sis.xmlgen;

public class XMLGeneratorUtil {

  /** Ersetzt &amp; &lt; &gt; &quot; und &apos; durch ihre XML-Entities. */
  public static String escapeStringXML(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }
}
