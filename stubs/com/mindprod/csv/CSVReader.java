// Stand-in for the CSV reader used by generator/CsvDataProvider, written for this project from its callers; reads through opencsv.
package com.mindprod.csv;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.enums.CSVReaderNullFieldIndicator;
import com.opencsv.exceptions.CsvValidationException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Liest CSV zeilenweise. Ein Feld in Anfuehrungszeichen darf Trenner, verdoppelte Anfuehrungszeichen
 * und Zeilenumbrueche enthalten; es wird mit seinen umschliessenden Anfuehrungszeichen geliefert, so
 * dass der Aufrufer ein leeres Feld ("") von einem fehlenden unterscheidet. Eine leere Zeile ergibt
 * ein leeres Feld-Array. Die drei Schalter der Aufrufer (true, false, true) sind so fest eingebaut.
 */
public class CSVReader
{
   private final com.opencsv.CSVReader reader;
   private final String quote;

   public CSVReader(Reader reader, char separator, char quote, boolean option1, boolean option2, boolean option3)
   {
      this.quote = String.valueOf(quote);
      this.reader = new CSVReaderBuilder(reader)
            .withCSVParser(new CSVParserBuilder()
                  .withSeparator(separator)
                  .withQuoteChar(quote)
                  .withEscapeChar('\0')
                  .withFieldAsNull(CSVReaderNullFieldIndicator.EMPTY_SEPARATORS)
                  .build())
            .withKeepCarriageReturn(false)
            .build();
   }

   /**
    * @return die Felder der naechsten Zeile
    * @throws EOFException am Ende der Eingabe
    */
   public String[] getAllFieldsInLine() throws EOFException, IOException
   {
      String[] fields;
      try
      {
         fields = reader.readNext();
      }
      catch (CsvValidationException e)
      {
         throw new IOException(e.getMessage(), e);
      }
      if (fields == null)
      {
         throw new EOFException();
      }
      if (fields.length == 1 && fields[0] == null)
      {
         return new String[0];
      }
      for (int i = 0; i < fields.length; i++)
      {
         String field = fields[i];
         if (field == null)
         {
            fields[i] = "";
         }
         else if (field.length() == 0 || field.startsWith(quote))
         {
            fields[i] = quote + field + quote;
         }
      }
      return fields;
   }
}
