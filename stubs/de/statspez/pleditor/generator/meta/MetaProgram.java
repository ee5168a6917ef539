// Stand-in for the program model of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.meta;

import de.statspez.pleditor.generator.interpreter.FieldDescriptor;
import de.statspez.pleditor.generator.runtime.Value;
import de.statspez.pleditor.generator.runtime.ValueFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Ein uebersetztes Programm. Die Sprache:
 * <pre>
 * programm    := ausdruck | anweisung+
 * anweisung   := "print" "(" ausdruck ")" ";"          schreibt den Wert auf die Konsole des Kontexts
 * ausdruck    := und ( "or" und )*
 * und         := nicht ( "and" nicht )*
 * nicht       := "not" nicht | vergleich
 * vergleich   := einfach [ ( "=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=" ) einfach | "in" klassifikation ]
 * einfach     := text | zahl | "-" zahl | name | "(" ausdruck ")"
 * text        := "..." | '...'                          (\" \' \\ \n \t im Text)
 * zahl        := ziffern [ "." ziffern ]
 * name        := teil ( "." teil )* [ "#anzahl" ]      teil := bezeichner [ "[" ziffern "]" ]
 * klassifikation := name | text                        Name einer Auspraegungsgruppe
 * </pre>
 * Schluesselwoerter (klein geschrieben): and, or, not, in, print.
 * <ul>
 * <li>Der Name <code>wert</code> ist der Wert des aktuellen Feldes des Kontexts (setCurrentField), wenn
 * es eins gibt und keine Variable so heisst. Eine Wertebereichsspezifikation eines Merkmals ist ein
 * Ausdruck ueber <code>wert</code>, z.B. <code>wert in Geschlecht</code> (Name der Auspraegungsgruppe)
 * oder <code>wert &gt;= 1 and wert &lt;= 12</code>.</li>
 * <li>Ein Name ist eine Template-Variable (Parameter/Argument), sonst ein Feld des Datensatzes,
 * z.B. <code>art</code>, <code>G1[0].x</code>, <code>G1#anzahl</code> (Anzahl der Wiederholungen). In einer
 * Bedingung einer Merkmalsgruppe steht ein Name zuerst fuer das Feld dieser Gruppe in ihrer
 * aktuellen Wiederholung, dann fuer das der umgebenden Gruppen und des Satzes.</li>
 * <li>Ein fehlendes Feld hat den fehlenden Wert; jeder Vergleich mit ihm ist falsch (auch &lt;&gt;),
 * print gibt ihn als leeren Text aus.</li>
 * <li>Ist eine Seite eine Zahl (Zahlliteral, Anzahl, Index), wird die andere als Zahl gelesen
 * (Punkt oder Komma als Dezimalzeichen); ist sie keine, ist nur &lt;&gt; wahr. Zwei Texte (Textliterale,
 * Feldwerte, Argumente) werden als Texte verglichen: <code>wert = 1</code> gilt fuer "01",
 * <code>wert = '1'</code> nicht.</li>
 * <li><code>x in K</code>: x ist einer der Werte der im Kontext registrierten Klassifikation K, sonst
 * der des Wertebereichs des aktuellen Feldes, wenn er K heisst; eine unbekannte Klassifikation ist ein
 * Laufzeitfehler.</li>
 * <li>Eine Bedingung oder Spezifikation ergibt einen Wahrheitswert.</li>
 * </ul>
 */
public class MetaProgram
{
   public static final int LITERAL = 0, NAME = 1, NOT = 2, AND = 3, OR = 4, COMPARE = 5, IN = 6, PRINT = 7;

   /** Ein Knoten des Programmbaums. */
   public static class Node
   {
      public final int kind;
      public final String text; // Vergleichsoperator, Klassifikation oder Name
      public final Value value; // Literal
      public final FieldDescriptor field; // Name
      public final Node left, right;

      Node(int kind, String text, Value value, FieldDescriptor field, Node left, Node right)
      {
         this.kind = kind;
         this.text = text;
         this.value = value;
         this.field = field;
         this.left = left;
         this.right = right;
      }
   }

   private final String text;
   private final Node[] statements;

   private MetaProgram(String text, Node[] statements)
   {
      this.text = text;
      this.statements = statements;
   }

   /** Uebersetzt den Text; null, wenn er sich nicht uebersetzen laesst. */
   public static MetaProgram compile(String text)
   {
      if (text == null)
      {
         return null;
      }
      try
      {
         return new MetaProgram(text, new Parser(text).program());
      }
      catch (IllegalArgumentException e)
      {
         return null;
      }
   }

   public String getText()
   {
      return text;
   }

   /** Die Anweisungen, oder der eine Ausdruck. */
   public Node[] getStatements()
   {
      return statements;
   }

   private static class Parser
   {
      private final String s;
      private int pos;
      private String token; // das naechste Symbol: Schluesselwort, Operator, "T" Text, "Z" Zahl, "N" Name, "" Ende
      private String tokenText;
      private FieldDescriptor tokenField;

      Parser(String s)
      {
         this.s = s;
         next();
      }

      Node[] program()
      {
         List list = new ArrayList();
         if ("print".equals(token))
         {
            while ("print".equals(token))
            {
               next();
               expect("(");
               Node e = expression();
               expect(")");
               expect(";");
               list.add(new Node(PRINT, null, null, null, e, null));
            }
         }
         else
         {
            list.add(expression());
         }
         expect("");
         return (Node[]) list.toArray(new Node[list.size()]);
      }

      private Node expression()
      {
         Node n = and();
         while (accept("or"))
         {
            n = new Node(OR, null, null, null, n, and());
         }
         return n;
      }

      private Node and()
      {
         Node n = not();
         while (accept("and"))
         {
            n = new Node(AND, null, null, null, n, not());
         }
         return n;
      }

      private Node not()
      {
         if (accept("not"))
         {
            return new Node(NOT, null, null, null, not(), null);
         }
         Node n = simple();
         String op = token;
         if (op.equals("=") || op.equals("<>") || op.equals("<") || op.equals("<=") || op.equals(">") || op.equals(">="))
         {
            next();
            return new Node(COMPARE, op, null, null, n, simple());
         }
         if (accept("in"))
         {
            if (!token.equals("T") && !token.equals("N"))
            {
               throw new IllegalArgumentException("Klassifikation erwartet");
            }
            String name = tokenText;
            next();
            return new Node(IN, name, null, null, n, null);
         }
         return n;
      }

      private Node simple()
      {
         Node n;
         if (accept("("))
         {
            n = expression();
            expect(")");
            return n;
         }
         boolean minus = accept("-");
         if (token.equals("Z"))
         {
            BigDecimal number = new BigDecimal(tokenText);
            n = new Node(LITERAL, null, ValueFactory.instance().valueFor(minus ? number.negate() : number), null, null, null);
         }
         else if (minus)
         {
            throw new IllegalArgumentException("Zahl erwartet");
         }
         else if (token.equals("T"))
         {
            n = new Node(LITERAL, null, ValueFactory.instance().valueFor(tokenText), null, null, null);
         }
         else if (token.equals("N"))
         {
            n = new Node(NAME, tokenText, null, tokenField, null, null);
         }
         else
         {
            throw new IllegalArgumentException("Wert erwartet");
         }
         next();
         return n;
      }

      private boolean accept(String t)
      {
         if (token.equals(t))
         {
            next();
            return true;
         }
         return false;
      }

      private void expect(String t)
      {
         if (!accept(t))
         {
            throw new IllegalArgumentException("'" + t + "' erwartet an Stelle " + pos);
         }
      }

      private void next()
      {
         while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
         {
            pos++;
         }
         tokenField = null;
         if (pos >= s.length())
         {
            token = "";
            return;
         }
         char c = s.charAt(pos);
         if (c == '"' || c == '\'')
         {
            StringBuffer b = new StringBuffer();
            pos++;
            while (true)
            {
               if (pos >= s.length())
               {
                  throw new IllegalArgumentException("Text nicht abgeschlossen");
               }
               char d = s.charAt(pos++);
               if (d == c)
               {
                  break;
               }
               if (d == '\\' && pos < s.length())
               {
                  d = s.charAt(pos++);
                  d = (d == 'n') ? '\n' : (d == 't') ? '\t' : d;
               }
               b.append(d);
            }
            token = "T";
            tokenText = b.toString();
         }
         else if (Character.isDigit(c))
         {
            int start = pos;
            pos = digits(pos);
            if (pos + 1 < s.length() && s.charAt(pos) == '.' && Character.isDigit(s.charAt(pos + 1)))
            {
               pos = digits(pos + 1);
            }
            token = "Z";
            tokenText = s.substring(start, pos);
         }
         else if (Character.isLetter(c) || c == '_')
         {
            name();
         }
         else
         {
            String two = s.substring(pos, Math.min(pos + 2, s.length()));
            token = (two.equals("<>") || two.equals("<=") || two.equals(">=")) ? two : String.valueOf(c);
            if ("=<>()-;".indexOf(c) < 0)
            {
               throw new IllegalArgumentException("Unerwartetes Zeichen '" + c + "'");
            }
            pos += token.length();
         }
      }

      private void name()
      {
         int start = pos;
         List names = new ArrayList();
         List indices = new ArrayList();
         while (true)
         {
            int begin = pos;
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
            {
               pos++;
            }
            names.add(s.substring(begin, pos));
            Integer index = null;
            if (pos + 1 < s.length() && s.charAt(pos) == '[' && Character.isDigit(s.charAt(pos + 1)))
            {
               int end = digits(pos + 1);
               if (end >= s.length() || s.charAt(end) != ']')
               {
                  throw new IllegalArgumentException("']' erwartet");
               }
               index = Integer.valueOf(s.substring(pos + 1, end));
               pos = end + 1;
            }
            indices.add(index);
            if (pos + 1 < s.length() && s.charAt(pos) == '.'
                  && (Character.isLetter(s.charAt(pos + 1)) || s.charAt(pos + 1) == '_'))
            {
               pos++;
            }
            else
            {
               break;
            }
         }
         boolean numberOf = s.startsWith("#anzahl", pos);
         if (numberOf)
         {
            pos += "#anzahl".length();
         }
         tokenText = s.substring(start, pos);
         tokenField = new FieldDescriptor((String[]) names.toArray(new String[names.size()]),
               (Integer[]) indices.toArray(new Integer[indices.size()]), numberOf);
         boolean keyword = tokenText.equals("and") || tokenText.equals("or") || tokenText.equals("not")
               || tokenText.equals("in") || tokenText.equals("print");
         token = keyword ? tokenText : "N";
      }

      private int digits(int p)
      {
         while (p < s.length() && Character.isDigit(s.charAt(p)))
         {
            p++;
         }
         return p;
      }
   }
}
