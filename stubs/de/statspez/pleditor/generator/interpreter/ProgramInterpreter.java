// Stand-in for the program interpreter of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.meta.MetaProgram;
import de.statspez.pleditor.generator.meta.MetaProgram.Node;
import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.pleditor.generator.runtime.InvalidValue;
import de.statspez.pleditor.generator.runtime.Value;
import de.statspez.pleditor.generator.runtime.ValueFactory;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * Fuehrt ein {@link MetaProgram} in einem {@link InterpreterContext} aus (Sprache: siehe MetaProgram).
 */
public class ProgramInterpreter
{
   /**
    * @return der Wert des Ausdrucks; bei Anweisungen der zuletzt ausgegebene Wert
    */
   public Value execute(MetaProgram program, InterpreterContext context)
   {
      Node[] statements = program.getStatements();
      Value result = InvalidValue.instance();
      for (int i = 0; i < statements.length; i++)
      {
         result = evaluate(statements[i], context);
      }
      return result;
   }

   private Value evaluate(Node node, InterpreterContext context)
   {
      ValueFactory factory = ValueFactory.instance();
      switch (node.kind)
      {
      case MetaProgram.LITERAL:
         return node.value;
      case MetaProgram.NAME:
         return context.valueOf(node.field, node.text);
      case MetaProgram.NOT:
         return factory.valueFor(!evaluate(node.left, context).asBoolean());
      case MetaProgram.AND:
         return factory.valueFor(evaluate(node.left, context).asBoolean() && evaluate(node.right, context).asBoolean());
      case MetaProgram.OR:
         return factory.valueFor(evaluate(node.left, context).asBoolean() || evaluate(node.right, context).asBoolean());
      case MetaProgram.COMPARE:
         return factory.valueFor(compare(node.text, evaluate(node.left, context), evaluate(node.right, context)));
      case MetaProgram.IN:
         ClassificationGroup group = context.getClassificationGroup(node.text);
         if (group == null)
         {
            throw new IllegalStateException("Unbekannte Klassifikation '" + node.text + "'.");
         }
         return factory.valueFor(group.contains(evaluate(node.left, context)));
      case MetaProgram.PRINT:
         Value value = evaluate(node.left, context);
         Writer console = context.getConsole();
         if (console != null)
         {
            try
            {
               console.write(value.asString());
            }
            catch (IOException e)
            {
               throw new RuntimeException(e);
            }
         }
         return value;
      default:
         throw new IllegalStateException("Unbekannter Knoten " + node.kind);
      }
   }

   private static boolean compare(String op, Value a, Value b)
   {
      if (!a.isValid() || !b.isValid())
      {
         return false;
      }
      int c;
      BigDecimal x = a.asNumber();
      BigDecimal y = b.asNumber();
      if (a.isNumber() || b.isNumber())
      {
         if (x == null || y == null)
         {
            // eine Zahl und ein Text, der keine Zahl ist: nur ungleich
            return op.equals("<>");
         }
         c = x.compareTo(y);
      }
      else
      {
         c = a.asString().compareTo(b.asString());
      }
      if (op.equals("="))
      {
         return c == 0;
      }
      if (op.equals("<>"))
      {
         return c != 0;
      }
      if (op.equals("<"))
      {
         return c < 0;
      }
      if (op.equals("<="))
      {
         return c <= 0;
      }
      if (op.equals(">"))
      {
         return c > 0;
      }
      return c >= 0;
   }
}
