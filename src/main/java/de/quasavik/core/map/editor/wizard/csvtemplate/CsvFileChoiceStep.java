/*
 * Wizard page that collects an export target: a path in the text field, which means a CSV file or
 * a directory depending on the mode set by setIsChooseDirectory, plus a charset name and a field
 * separator character. Typing in the field fires a state change unless fireChanges is false, and
 * isComplete is true once the trimmed path is non-empty. The file chooser is created lazily on the
 * first button press and starts in the directory of the path stored in EditorProperties. After a
 * successful choice the path is stored back and written into the text field, with ".csv" appended
 * for file names that have no dot.
 */
package de.quasavik.core.map.editor.wizard.csvtemplate;

import de.quasavik.core.map.editor.EditorProperties;
import de.quasavik.core.map.editor.Icons;
import de.quasavik.core.map.editor.wizard.AbstractStep;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class CsvFileChoiceStep extends AbstractStep
{
  private static final String PROP_LAST_FILE = new String("editor.csvTemplateWizard.lastCsvFile");
  private static final String TAB = "TAB";
  private JTextField filepath;
  private JComboBox encoding;
  private JComboBox csvSeparator; 
  private JFileChooser fileChooser;
  private JLabel fileDescription;
  private JButton openFileChooser;
  private boolean isChooseDirectory;
  /**
   * Cleared only around programmatic edits of the text field, so those edits don't notify
   * listeners.
   */
  private boolean fireChanges = true;
  
  public CsvFileChoiceStep()
  {
    super(new GridBagLayout());
    
    this.isChooseDirectory = false;
    
    filepath = new JTextField();
    
    // The choices are the canonical names of every charset the runtime offers.
    encoding = new JComboBox(Charset.availableCharsets().keySet().toArray());
    String defaultEncoding = System.getProperty("file.encoding");
    Charset defaultCharset = null;
    if (defaultEncoding != null)
    {
      defaultCharset = Charset.forName(defaultEncoding);
    }
    if (defaultCharset != null)
    {
      // name() returns the canonical name, so it matches a combo entry even when file.encoding
      // holds an alias.
      encoding.setSelectedItem(defaultCharset.name());
    }

    csvSeparator = new JComboBox(new String[] {
      ";", ",", ".", TAB
    });
    csvSeparator.setSelectedIndex(0);
    
    filepath.getDocument().addDocumentListener(new DocumentListener()
    {
      public void removeUpdate(DocumentEvent e)
      {
        if (fireChanges)
        {
          fireStateChanged();
        }
      }
      
      public void insertUpdate(DocumentEvent e)
      {
        if (fireChanges)
        {
          fireStateChanged();
        }
      }
      
      // Plain text fields produce no attribute changes that affect the path, so this event is
      // ignored.
      public void changedUpdate(DocumentEvent e)
      {}
    });
    
    openFileChooser = new JButton(Icons.ICON_OPEN);
    openFileChooser.setToolTipText("Datei auswählen ...");
    openFileChooser.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        chooseFile();
      }
    });
    
    GridBagConstraints gbc = new GridBagConstraints();
    
    // File location
    
    gbc.weightx = 0.0;
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    fileDescription = new JLabel("CSV-Datei:");
    add(fileDescription, gbc);
    
    gbc.weightx = 1.0;
    gbc.insets.left = 5;
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(filepath, gbc);
    
    gbc.weightx = 0.0;
    gbc.gridx = 2;
    gbc.fill = GridBagConstraints.NONE;
    add(openFileChooser, gbc);
    
    gbc.gridy++;
    
    gbc.insets.left = 0;
    gbc.insets.top = 5;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 1;
    add(new JLabel("Encoding:"), gbc);
    
    gbc.insets.left = 5;
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 2;
    add(encoding, gbc);
    
    gbc.gridy++;
    
    gbc.weightx = 0.0;
    gbc.insets.left = 0;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 1;
    add(new JLabel("Feldtrenner:"), gbc);
    
    gbc.insets.left = 5;
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 2;
    add(csvSeparator, gbc);
  }
  
  public String getInfo()
  {
    if (isChooseDirectory)
    {
      return "Legen Sie das Verzeichnis für den Export fest, und konfigurieren Sie ggf. die Optionen für die erzeugten CSV-Dateien.";
    }
    
    return "Legen Sie Pfad und Name der Exportdatei fest, und konfigurieren Sie ggf. die Optionen für die erzeugte CSV-Datei.";
  }
  
  public String getTitle()
  {
    if (isChooseDirectory)
    {
      return "Verzeichnis auswählen";
    }
    
    return "CSV-Datei auswählen";
  }

  public boolean isComplete()
  {
    return isSelected();
  }

  /**
   * When the mode actually changes, the old path is cleared without firing, so a file path can't
   * stand as a directory or the reverse. Setting the same mode keeps the text and only refreshes
   * the label and tooltip.
   */
  public void setIsChooseDirectory(boolean isChooseDirectory)
  {
    if (isChooseDirectory != this.isChooseDirectory)
    {
      fireChanges = false;
      filepath.setText("");
      fireChanges = true;
    }
    
    this.isChooseDirectory = isChooseDirectory;
    
    fileDescription.setText(this.isChooseDirectory ? "Verzeichnis:" : "CSV-Datei:");
    openFileChooser.setToolTipText(this.isChooseDirectory ? "Verzeichnis auswählen ..." : "Datei auswählen ...");
  }
  
  public String getFilepath()
  {
    return filepath.getText().trim();
  }
  
  public String getEncoding()
  {
    return (String) encoding.getSelectedItem();
  }
  
  /**
   * "TAB" maps to '\011', which is horizontal tab (9). Every other entry is a one-character string
   * whose first character is used, for example ";" gives ';'.
   */
  public char getCsvSeparator()
  {
    String selectedItem = (String) csvSeparator.getSelectedItem();
    
    char result; 
    if (TAB.equals(selectedItem))
    {
      result = '\011';
    }
    else
    {
      result = selectedItem.charAt(0);
    }
    
    return result;
  }

  /**
   * Only whitespace counts as empty: "   " trims to length 0 and gives false.
   */
  public boolean isSelected()
  {
    String filePath = getFilepath();
    boolean result;
    if (filePath.length() > 0)
    {
      result = true;
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  private void chooseFile()
  {
    // The remembered directory is applied only when the chooser is first created; later calls
    // reuse the chooser, which keeps its own current directory.
    if (fileChooser == null)
    {
      fileChooser = new JFileChooser();

      EditorProperties editorProperties = EditorProperties.getInstance();
      String lastCsvFilePath = editorProperties.getProperty(PROP_LAST_FILE);
      if (lastCsvFilePath != null && lastCsvFilePath.trim().length() > 0)
      {
        File file = new File(lastCsvFilePath);
        File directory;
        // The stored path can be a directory chosen in directory mode, or a file, in which case
        // its parent is used. For a bare file name getParentFile returns null, which the check
        // below skips.
        if (file.isDirectory())
        {
          directory = file;
        }
        else
        {
          directory = file.getParentFile();
        }
        if (directory != null && directory.isDirectory())
        {
          fileChooser.setCurrentDirectory(directory);
          fileChooser.revalidate();
        }
      }
    }
    
    // Runs on every call because the mode may have changed since the chooser was last shown.
    configureFileChooser();
    
    if (isSelected())
    {
      fileChooser.setSelectedFile(new File(getFilepath()));
    }
    
    int choice = fileChooser.showOpenDialog(null);
    if (choice == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null)
    {
      File file = fileChooser.getSelectedFile();

      // Stored with forward slashes, which java.io.File also accepts on Windows when the path is
      // read back at 687.
      String filePath = file.getAbsolutePath().replace('\\', '/');
      
      EditorProperties.getInstance().setProperty(PROP_LAST_FILE, filePath);
      
      String filename = file.getAbsolutePath();
      // In file mode, "export" becomes "export.csv" while "export.txt" stays unchanged. The value
      // stored above is the path before the extension is added.
      if (!isChooseDirectory && file.getName().indexOf('.') < 0)
      {
        filename += ".csv";
      }
      
      // setText goes through the document listener while fireChanges is true, so the new path
      // updates completeness.
      filepath.setText(filename);
    }
  }
  
  private void configureFileChooser()
  {
    if (fileChooser != null)
    {
      if (isChooseDirectory)
      {
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setFileFilter(null);
      }
      else
      {
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(
          new FileFilter() {
            private static final String CSV = ".csv";
            
            public boolean accept(File file)
            {
              // Directories are accepted so the user can navigate into them, and the extension
              // check ignores case, so "DATA.CSV" is listed.
              return file != null && (file.isDirectory() || (file.isFile() && file.getName().toLowerCase().endsWith(CSV)));
            }

            public String getDescription()
            {
              return "CSV-Dateien (*.csv)";
            }
          });
      }
    }
  }
}
