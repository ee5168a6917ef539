/*
 * Base class for the editor tests, which run the real MappingEditor window and drive it the way a
 * user would. Before each test it copies the sample descriptions into two folders under a
 * temporary root, points EditorProperties at them and opens the editor on the event dispatch
 * thread. The helpers split into two kinds: onEdt/call run code on that thread and wait for it,
 * while dialogOf, click and menu only post work there, because the action may open a modal dialog
 * that blocks until it is answered. waitForDialog and waitUntilClosed poll the window list from
 * the test thread.
 */
package de.quasavik.core.map.editor;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the mapping editor on a local resource folder filled with the sample descriptions and
 * drives it like a user: menus, buttons, modal dialogs and file choosers (needs a display, e.g.
 * Xvfb).
 */
public abstract class EditorTestCase {

  /**
   * Absolute, so the copy paths do not depend on the working directory.
   */
  protected static final File PROJECT = new File(System.getProperty("basedir", ".")).getAbsoluteFile();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  protected File work;

  protected MappingEditor editor;

  @Before
  public void startEditor() throws Exception {
    // All test files live under the temporary root, which JUnit deletes after each test.
    work = tmp.getRoot();
    File sdf = new File(work, "sdf");
    File sdfMeta = new File(work, "sdfmeta");
    sdf.mkdirs();
    sdfMeta.mkdirs();
    for (File f : new File(PROJECT, "stubs/server/resources").listFiles()) {
      // Names of 21 digits starting with 1, such as 147112630019999000001.xml, go to the survey
      // folder. Names of 10 digits starting with 01, such as 0102000001.xml, go to the meta
      // folder; all other files are skipped.
      if (f.getName().matches("1\\d{20}\\.xml")) {
        Files.copy(f.toPath(), new File(sdf, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      } else if (f.getName().matches("01\\d{8}\\.xml")) {
        Files.copy(f.toPath(), new File(sdfMeta, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    // These paths must be set before the editor is built, so it reads the temporary folders rather
    // than configured ones.
    EditorProperties.getInstance().setProperty("resourceconfig.survey.dir", sdf.getPath());
    EditorProperties.getInstance().setProperty("resourceconfig.sdfmeta.dir", sdfMeta.getPath());
    // Swing components are created and shown on the event dispatch thread.
    editor = call(() -> {
      MappingEditor e = new MappingEditor();
      e.setVisible(true);
      return e;
    });
  }

  @After
  public void stopEditor() throws Exception {
    // The dirty flag is cleared first, so shutdown sees no unsaved changes from the test.
    onEdt(() -> {
      if (editor.getTool() != null) {
        editor.getTool().setDirtyFlag(false);
      }
      editor.shutdown();
    });
  }

  protected static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Runs the callable on the event dispatch thread and rethrows its exception in the test thread,
   * so a failure inside Swing code fails the test.
   */
  protected static <T> T call(Callable<T> c) throws Exception {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(c.call());
      } catch (Exception e) {
        error.set(e);
      }
    });
    if (error.get() != null) {
      throw error.get();
    }
    return result.get();
  }

  /** Runs a user action that opens a modal dialog and returns that dialog. */
  protected static JDialog dialogOf(Runnable action) throws Exception {
    // invokeLater and not invokeAndWait: a modal dialog blocks the action until it closes, so
    // waiting for the action would wait forever.
    SwingUtilities.invokeLater(action);
    return waitForDialog();
  }

  protected static JDialog waitForDialog() throws Exception {
    // Polls up to 200 times at 50 ms, about ten seconds, and returns the last showing modal dialog
    // in the window list.
    for (int i = 0; i < 200; i++) {
      JDialog found = call(() -> {
        JDialog last = null;
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
            last = (JDialog) w;
          }
        }
        return last;
      });
      if (found != null) {
        return found;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("kein Dialog erschienen");
  }

  /** Waits until no modal dialog is shown any more and the event queue is empty. */
  protected static void waitUntilClosed(JDialog dialog) throws Exception {
    // Gives the dialog up to about ten seconds to close; the empty task afterwards lets events
    // queued before it finish.
    for (int i = 0; i < 200 && call(dialog::isShowing); i++) {
      Thread.sleep(50);
    }
    onEdt(() -> { });
  }

  protected static void answer(JDialog dialog, int option) throws Exception {
    JOptionPane pane = find(dialog, JOptionPane.class, null);
    // Setting the value of the option pane closes its dialog with that answer, as a click on the
    // matching button would.
    onEdt(() -> pane.setValue(Integer.valueOf(option)));
    waitUntilClosed(dialog);
  }

  protected static void choose(JDialog dialog, File file) throws Exception {
    JFileChooser chooser = find(dialog, JFileChooser.class, null);
    onEdt(() -> {
      chooser.setSelectedFile(file);
      // approveSelection acts like the approve button, so the editor receives the chosen file.
      chooser.approveSelection();
    });
    waitUntilClosed(dialog);
  }

  /** Clicks the button without waiting, since a click may open a modal dialog. */
  protected static void click(Container root, String text) throws Exception {
    AbstractButton button = find(root, AbstractButton.class, text);
    SwingUtilities.invokeLater(button::doClick);
  }

  /** Clicks the menu entry of the main window with the given text; the entry must be enabled. */
  protected void menu(String text) throws Exception {
    JMenuItem item = call(() -> findMenuItem(editor.getJMenuBar().getSubElements(), text));
    assertNotNull("Menüeintrag " + text, item);
    SwingUtilities.invokeLater(item::doClick);
  }

  private static JMenuItem findMenuItem(MenuElement[] elements, String text) {
    for (MenuElement element : elements) {
      // Disabled entries are skipped, so an entry whose action is not available is reported as
      // missing instead of being clicked.
      if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText()) && ((JMenuItem) element).isEnabled()) {
        return (JMenuItem) element;
      }
      JMenuItem found = findMenuItem(element.getSubElements(), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The first component of the type (with the text, if given) below root. */
  protected static <T extends Component> T find(Container root, Class<T> type, String text) throws Exception {
    List<T> all = findAll(root, type);
    for (T c : all) {
      // A given text only matches buttons; any other component type is never found when text is
      // not null.
      if (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
        return c;
      }
    }
    throw new AssertionError(type.getSimpleName() + " " + text + " nicht gefunden");
  }

  protected static <T extends Component> List<T> findAll(Container root, Class<T> type) throws Exception {
    // The component tree is walked on the event dispatch thread.
    return call(() -> {
      List<T> result = new ArrayList<T>();
      collect(root, type, result);
      return result;
    });
  }

  private static <T> void collect(Component c, Class<T> type, List<T> result) {
    // Pre-order depth-first traversal, so find() returns the first match in that order.
    if (type.isInstance(c)) {
      result.add(type.cast(c));
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        collect(child, type, result);
      }
    }
  }
}
