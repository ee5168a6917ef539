package de.quasavik.core.generator;

import com.mindprod.csv.CSVReader;

import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.model.HelpFeatureConfigValue;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Ein Provider für Daten im CSV-Format.
 */
public class CsvDataProvider
  implements DataProvider
{
  // --- OBJEKTVARIABLEN ----------------------------------------

  /**
   * Der CSV-Reader.
   */
  private final CSVReader csvReader;

  /**
   * Zeile mit den Werten der letzten gelesenen Zeile.
   */
  private String[] currentLine;

  /**
   * Mapping-Objekt.
   */
  private final Mapping mapping;
  /**
   * Konfiguration der Hilfsmerkmals-Handhabung.
   */
  private final HelpFeatureConfigValue helpFeatureConfigValue;

  /**
   * Kept as a String so unquoting can use startsWith/endsWith.
   */
  private final String csvQuote;

  /**
   * Message-Deskriptor der aktuellen Nachricht.
   */
  private StructureDescriptor messageDescriptor;

  /**
   * Letzter Record-Deskriptor.
   */
  private StructureDescriptor currentRecordDescriptor;

  /**
   * Zeile für die Hilfsmerkmale wurde gelesen.
   */
  private boolean recordLineForHelpFeaturesRead;

  /**
   * Zeile mit separaten Hilfsmerkmalen gelesen.
   */
  private boolean separateHelpFeaturesLineRead;


  // --- KONSTRUKTOREN ------------------------------

  public CsvDataProvider(Reader reader,
                         char separator,
                         char quote,
                         Mapping mapping)
      throws EOFException, IOException
  {
    super();
    this.csvQuote = String.valueOf(quote);
    this.csvReader = new CSVReader(reader, separator, quote, true, false, true);
    this.mapping = mapping;
    this.helpFeatureConfigValue = this.mapping.getHelpFeatureConfig();

    // Daten auslesen.
    this.currentLine = this.csvReader.getAllFieldsInLine();

    // Daten prüfen
    if (this.currentLine == null  ||  this.currentLine.length == 0)
    {
      // This constructor reads the first line eagerly and rejects input with no data. The other
      // reader constructor reads nothing up front.
      throw new IllegalArgumentException("Die CSV-Datei enthält keine Daten.");
    }
  } // Konstruktor


  public CsvDataProvider(Reader reader,
                         char separator,
                         char quote,
                         Mapping mapping,
                         StructureDescriptor messageDescriptor)
      throws EOFException, IOException
  {
    super();
    this.csvQuote = String.valueOf(quote);
    this.csvReader = new CSVReader(reader, separator, quote, true, false, true);
    this.mapping = mapping;
    this.helpFeatureConfigValue = this.mapping.getHelpFeatureConfig();
    // With the message descriptor preset, a later type-1 request returns null, because only one
    // message is read per provider.
    this.currentLine = null;
    this.messageDescriptor = messageDescriptor;
  } // Konstruktor


  /**
   * Datenprovider, der die Satzzeile für die Hilfsmerkmale enthaelt.
   * @param recordLine die Satzzeile mit den Hilfsmerkmalsdaten.
   * @param quote das Anführungszeichen für die CSV-Daten.
   * @param mapping mapping.
   */
  public CsvDataProvider(String[] recordLine,
                         char quote,
                         Mapping mapping,
                         StructureDescriptor messageDescriptor)
  {
    super();
    this.csvQuote = String.valueOf(quote);
    this.csvReader = null;
    this.mapping = mapping;
    this.helpFeatureConfigValue = this.mapping.getHelpFeatureConfig();

    // These line-based constructors require the EACH_RECORD help-feature mode. Any other mode
    // throws IllegalArgumentException without a message.
    if ( ! HelpFeatureConfigValue.EACH_RECORD.equals(helpFeatureConfigValue))
      throw new IllegalArgumentException();

    this.currentLine = recordLine;
    this.messageDescriptor = messageDescriptor;
    // Marks the given line as already present. The first record request then uses it instead of
    // reading, and getFieldValue does not read a help-feature line.
    this.recordLineForHelpFeaturesRead = true;
  } // Konstruktor


  /**
   * Datenprovider, der die Satzzeile für die Hilfsmerkmale enthaelt und einen bekannten Record-Deskriptor.
   * Er entspricht dem Konstruktor {@link #CsvDataProvider(String[], char, Mapping, StructureDescriptor)} mit dem Unterschied,
   * dass bereits der aktuelle Record-Deskriptor vorliegt.
   * @param recordLine die Satzzeile mit den Hilfsmerkmalsdaten.
   * @param quote das Anführungszeichen für die CSV-Daten.
   * @param mapping mapping.
   */
  public CsvDataProvider(String[] recordLine,
                         char quote,
                         Mapping mapping,
                         StructureDescriptor messageDescriptor,
                         StructureDescriptor recordDescriptor)
  {
    super();
    this.csvQuote = String.valueOf(quote);
    this.csvReader = null;
    this.mapping = mapping;
    this.helpFeatureConfigValue = this.mapping.getHelpFeatureConfig();

    if ( ! HelpFeatureConfigValue.EACH_RECORD.equals(helpFeatureConfigValue))
      throw new IllegalArgumentException();

    this.currentLine = recordLine;
    this.messageDescriptor = messageDescriptor;
    // With a record descriptor already set, getFieldValue skips all help-feature line handling.
    this.currentRecordDescriptor = recordDescriptor;
    this.recordLineForHelpFeaturesRead = true;
  } // Konstruktor


  // --- Methoden der Schnittstelle ----------------------------------------------------

  public DataProvider getDataProvider(StructureDescriptor structure)
  {
    DataProvider result;
    // Types: 1 is the message, 2 a record, 3 and 4 groups. Anything else throws.
    int type = structure.getType();

    // Typ 2: Record
    if (StructureDescriptor.TYPE_RECORD == type)
    {
      boolean readNextLine = true;

      // Special handling applies only to the first record; afterwards currentRecordDescriptor is
      // set and every record reads a new line.
      if (this.currentRecordDescriptor == null)
      {
        if (this.helpFeatureConfigValue.isEachRecord())
        {
          // In EACH_RECORD mode the line that supplied the help features is also the first record,
          // so it is not read again.
          if (this.recordLineForHelpFeaturesRead)
            readNextLine = false;
        }
        else if (this.helpFeatureConfigValue.isSeparateRow()  &&  ! this.separateHelpFeaturesLineRead)
        {
          // In separate-row mode the help-feature line is read and discarded here, unless
          // getFieldValue has already consumed it.
          try
          {
            // Hilfsmerkmale lesen, um sie dann "auszulassen".
            String[] hmmLine = this.csvReader.getAllFieldsInLine();

            if (hmmLine == null  ||  hmmLine.length == 0)
            {
              throw new RuntimeException("Die Hilfsmerkmalzeile existiert nicht.");
            }
          }
          catch (EOFException e)
          {
            throw new RuntimeException("Die Hilfsmerkmalzeile existiert nicht.", e);
          }
          catch (IOException e)
          {
            throw new RuntimeException(e);
          }
        }
      } // if kein record-Deskriptor gesetzt

      // A null line, an empty line or EOF ends the records, and null is returned.
      if (readNextLine)
      {
        try
        {
          this.currentLine = this.csvReader.getAllFieldsInLine();

          if (this.currentLine == null  ||  this.currentLine.length == 0)
          {
            result = null;
          }
          else
          {
            result = this;
          }
        }
        catch (EOFException e)
        {
          result = null;
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
      }
      else
      {
        result = this;
      }

      // This is set even when null is returned, so the first-record handling is never repeated.
      this.currentRecordDescriptor = structure;
    }
    // Typ 1: Message
    else if (StructureDescriptor.TYPE_MESSAGE == type)
    {
      if (this.messageDescriptor != null)
      {
        // Weiterer Message-Deskriptor wird nicht verarbeitet. Es kann nur eine Nachricht gelesen werden.
        result = null;
      }
      else
      {
        this.messageDescriptor = structure;

        try
        {
          this.currentLine = this.csvReader.getAllFieldsInLine();

          if (this.currentLine == null  ||  this.currentLine.length == 0)
          {
            result = null;
          }
          else
          {
            result = this;
          }
        }
        catch (EOFException e)
        {
          result = null;
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
      } // if eine Nachricht gelesen wurde
    }
    else if (StructureDescriptor.TYPE_VARIABLE_GROUP == type)
    {
      // A repeated group is available while its index is below the quantity and its first column
      // exists in the current line.
      Integer quantity = structure.getQuantity();

      if (quantity == null  ||  quantity.intValue() <= 0)
      {
        result = null;
      }
      else
      {
        Integer index = structure.getIndex();

        // The index must be non-null here, since it is unboxed directly.
        if (index.intValue() < quantity.intValue())
        {
          Integer firstCsvPosition = calculateFirstMmgrCsvPosition(structure);
          // Positions are 1-based, so a first position equal to the line length is still inside
          // the line.
          if ( (firstCsvPosition != null)  &&
               (firstCsvPosition.intValue() <= this.currentLine.length) )
          {
            result = this;
          }
          else
          {
            result = null;
          }
        }
        else
        {
          // Index liegt ausserhalb der Anzahl
          result = null;
        }
      }
    }
    else if (StructureDescriptor.TYPE_METADATA_GROUP == type)
    {
      Integer quantity = structure.getQuantity();

      // A type-4 group exists only when its quantity is exactly 1.
      if (quantity != null  &&  quantity.intValue() == 1)
      {
        result = this;
      }
      else
      {
        result = null;
      }
    }
    else
    {
      throw new IllegalArgumentException("Unbekannter Strukturdeskriptor-Typ: " + type + ". Feld: '" + structure.getPathString() + "'.");
    }

    return result;
  } // getDataProvider


  public String getFieldValue(FieldDescriptor field)
  {
    // Help features can only be read before the first record is requested.
    if (this.currentRecordDescriptor == null)
    {
      // Noch kein Record-Deskriptor: ggf. die Zeile mit den Hilfsmerkmalen lesen (Feldtyp 1: Hilfsmerkmal)

      int fieldType = field.getType();
      // EACH_RECORD mode: the first help-feature field reads the first record line on demand.
      // getDataProvider then reuses that line for the first record.
      if ( (this.recordLineForHelpFeaturesRead == false)  &&
          (this.helpFeatureConfigValue.isEachRecord())  &&
           (FieldDescriptor.TYPE_VARIABLE == fieldType) )
      {
        if (this.messageDescriptor == null)
          throw new IllegalStateException("Hilfsmerkmale müssen innerhalb einer Nachricht abgefragt werden.");

        // Identity check: only fields directly under the message descriptor count as help
        // features.
        if (field.getParent() != this.messageDescriptor)
          throw new IllegalStateException("Es handelt sich nicht um ein Hilfsmerkmal: '" + field.getPathString() + "'.");

        try
        {
          this.currentLine = this.csvReader.getAllFieldsInLine();
          if (this.currentLine == null  ||  this.currentLine.length == 0)
          {
            throw new RuntimeException("Die Daten enthalten keine Satzzeile für die Hilfsmerkmale. " + "Feld: '" + field.getPathString() + "'.");
          }
        }
        catch (EOFException e)
        {
          throw new RuntimeException("Die Daten enthalten keine Satzzeile für die Hilfsmerkmale. " + "Feld: '" + field.getPathString() + "'.", e);
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
        
        this.recordLineForHelpFeaturesRead = true;
      }
      else if (this.separateHelpFeaturesLineRead == false  &&
               this.helpFeatureConfigValue.isSeparateRow()  &&
               (FieldDescriptor.TYPE_VARIABLE == fieldType))
      {
        // Separate-row mode: the help features have their own line. Once it is read here, the
        // first record request reads a fresh line instead of discarding one.
        if (this.messageDescriptor == null)
          throw new IllegalStateException("Hilfsmerkmale müssen innerhalb einer Nachricht abgefragt werden.");

        if (field.getParent() != this.messageDescriptor)
          throw new IllegalStateException("Es handelt sich nicht um ein Hilfsmerkmal: '" + field.getPathString() + "'.");

        try
        {
          this.currentLine = this.csvReader.getAllFieldsInLine();
          if (this.currentLine == null  ||  this.currentLine.length == 0)
          {
            throw new RuntimeException("Die Daten enthalten keine Zeile für die Hilfsmerkmale. " + "Feld: '" + field.getPathString() + "'.");
          }
        }
        catch (EOFException e)
        {
          throw new RuntimeException("Die Daten enthalten keine Satzzeile für die Hilfsmerkmale. " +
                                     "Feld: '" + field.getPathString() + "'.", e);
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }

        this.separateHelpFeaturesLineRead = true;
      }
    } // if kein record-Deskriptor gesetzt

    String value;
    // The position is 1-based; minus 1 gives the array index.
    Integer position = calculatePosition(field);

    if (position != null)
    {
      try
      {
        // A column beyond the end of the line is rethrown with the field path for diagnosis.
        value = this.currentLine[position.intValue() - 1];
        value = CsvDataProvider.createValueFromCsvValue(value, this.csvQuote);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        throw new RuntimeException("Fehler beim Zugriff auf das Feld '" + field.getPathString() +
                                   "': " + e.getMessage(), e);
      }
    }
    else
    {
      value = null;
    }

    return value;
  } // getFieldValue


  /**
   * The caller owns the Reader and must close it.
   */
  public void close()
  {
    // Der Reader wird hier nicht geschlossen.
  } // close


  /**
   * Ermittelt für einen Gruppendeskriptor, wo er in der CSV-Datei beginnt.
   *
   * @param mmgrDescriptor zu prüfender Deskriptor.
   * @return 1. Position in der CSV-Datei oder {@code null}.
   */
  private Integer calculateFirstMmgrCsvPosition(StructureDescriptor mmgrDescriptor)
  {
    // The group's template position is shifted by the offsets of this occurrence and of all
    // enclosing groups.
    Integer firstPosition = mmgrDescriptor.getFirstCsvPosition();
    if (firstPosition != null)
    {
      int offset = calculateOffset(mmgrDescriptor);
      if (offset > 0)
        firstPosition = new Integer(firstPosition.intValue() + offset);
      // Im else-Fall: Es ist kein Offset dazuzurechnen
    }
    // Im else-Fall: Es kann keine 1. Position bestimmt werden, da keine besteht
    return firstPosition;
  } // calculateFirstMmgrCsvPosition
 

  /**
   * Ermittelt die absolute Position in der CSV-Liste unter
   * Beachtung der Verschiebungen durch MMGR-Indizes.
   *
   * @param field der Deskriptor des Feldes.
   * @return Position in CSV-Datei oder {@code null}.
   */
  private Integer calculatePosition(FieldDescriptor field)
  {
    Integer result;
    Integer csvPosition = field.getCsvPosition();
    
    if (csvPosition != null)
    {
      // Offset ermitteln
      int offset = calculateOffset(field.getParent());

      if (offset > 0)
      {
        // Offset hinzuaddieren.
        result = new Integer(csvPosition.intValue() + offset);
      }
      else // if (offset <= 0)
      {
        // Offset braucht nicht eingerechnet zu werden, da kein positiver Offset vorhanden ist.
        result = csvPosition;
      }
    }
    else
    {
      // Ein Feld ohne Position in der CSV-Datei.
      result = null;
    }

    return result;
  } // calculatePosition


  /**
   * Summiert die Verschiebungen der Gruppen (Typ 3 und 4) bis zum ersten Elternelement anderen Typs.
   */
  private int calculateOffset(StructureDescriptor mmgrDescriptor)
  {
    // Each type-3/4 level adds (last - first + 1) * index, and recursion stops at the first parent
    // of another type. For example, a group spanning columns 5..7 at index 2 shifts by 3 * 2 = 6,
    // so column 6 becomes 12. A null index counts as 0. First and last positions must be non-null
    // for these types.
    int result = 0;

    if (mmgrDescriptor != null)
    {
      int type = mmgrDescriptor.getType();

      if (StructureDescriptor.TYPE_METADATA_GROUP == type  ||  StructureDescriptor.TYPE_VARIABLE_GROUP == type)
      {
        Integer index = mmgrDescriptor.getIndex();
        Integer firstCsvPosition = mmgrDescriptor.getFirstCsvPosition();
        Integer lastCsvPosition = mmgrDescriptor.getLastCsvPosition();
        int offset =
          (lastCsvPosition.intValue() - firstCsvPosition.intValue() + 1) *
          (index == null ? 0 : index.intValue());

        result += offset;

        int parentOffset = calculateOffset(mmgrDescriptor.getParent());
        result += parentOffset;
      }
    }

    return result;
  } // calculateOffset


  // --- HILFSMETHODEN ---------------------------------------

  /**
   * Wandelt die gelesenen Wertzeichenfolge des Feldes in einen Java-Wert um.
   * Entfernt Quotes.
   *
   * @param value gelesene Wertzeichenfolge.
   * @param csvQuote das Anführungszeichen.
   * @return Java-Wert, des Feldes.
   */
  public static String createValueFromCsvValue(String value, String csvQuote)
  {
    // An unquoted empty value becomes null, while a quoted empty value ("") stays an empty string.
    // Null input stays null.
    if (value != null)
    {
      if (! value.startsWith(csvQuote))
      {
        if (value.length() == 0)
        {
          value = null;
        }
      }
      else
      {
        value = removeEnclosingQuotes(value, csvQuote);
      }
    }

    return value;
  } // createValueFromCsvValue


  /**
   * Entfernt die Anführungszeichen.
   *
   * @param value gelesene Wertzeichenfolge.
   * @return Java-Wert, des Feldes ohne Anführungszeichen.
   */
  private static String removeEnclosingQuotes(String value, String csvQuote)
  {
    // Strips exactly one quote at each end and leaves inner quotes untouched. The length check
    // keeps a lone quote character as it is instead of failing in substring(1, 0).
    if (value.startsWith(csvQuote) && value.endsWith(csvQuote) && (value.length() >= 2))
    {
      value = value.substring(1, value.length() - 1);
    }

    return value;
  } // removeEnclosingQuotes


} // class CsvDataProvider
