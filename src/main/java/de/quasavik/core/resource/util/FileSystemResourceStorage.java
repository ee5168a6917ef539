package de.quasavik.core.resource.util;

import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.resource.ResourceStorage;
import de.quasavik.core.resource.ResourceStorageException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ressource-Speicher im Dateisystem.
 * <p>
 * Sind Dateisperren nicht unterstützt, kann durch 
 * Überladen von {@link #setFileLocks()} die Sperrung deaktiviert werden.
 */
public class FileSystemResourceStorage 
    implements ResourceStorage
{
    /**
     * Dateisuffix von Dateien, in der die Daten des letzten Kontrolldatums gespeichert werden.
     */
    private static final String LAST_UPDATE_CHECK_FILE_SUFFIX = ".lastupdate";
    
    /**
     * Kodierung, in der Zeit für LastUpdate gespeichert werden.
     */
    private final static String LAST_UPDATE_ENCODING = "ISO-8859-1";
    
    /**
     * Formatstring für Datum und Zeit.
     */
    private final static String DATE_FORMAT_STR = "yyyyMMddHHmmssSSS";
    
    /**
     * Log der Klasse
     */
    private static ClientLogger LOG = ClientLogger.getLogger(FileSystemResourceStorage.class);
    
    /**
     * Verzeichnis, in dem die Ressourcen gespeichert werden.
     */
    protected File directory = null;
    
    /**
     * Dateisuffix eines Ressource-Dateinamens.
     */
    private String fileSuffix = null;
    
    /**
     * RessourceId-Muster.
     */
    private Pattern resourceIdPattern = null;
    
    
    
    /**
     * Erzeugt ein {@link FileSystemResourceStorage}.
     * 
     * @param directory Verzeichnis, in denen Ressourcen gespeichert werden sollen.
     * @throws ResourceStorageException falls das Verzeichnis nicht existiert und nicht
     * angelegt werden kann.
     */
    public FileSystemResourceStorage(File directory)
        throws ResourceStorageException
    {
        this.directory = directory;
        // This check has to run before isDirectory, which would otherwise throw
        // NullPointerException on a null directory.
        Contract.verify(directory != null, "Ressourcenverzeichnis ist erforderlich!");
        if (!this.directory.isDirectory()) 
        {
            // mkdirs also creates missing parent directories. Any false return leads to the
            // exception.
            if (!this.directory.mkdirs())
            {
                throw new ExtResourceDirNotExistsException("Ressourcenverzeichnis '" + directory.getAbsolutePath() +
                        "' muss existieren oder angelegt werden können!");
            }
        }
    }
    
    
    
    /**
     * Setzt Suffix des Ressource-Dateinamens.
     * 
     * @param suffix Suffix des Ressource-Dateinamens.
     */
    public void setFileSuffix(String suffix)
    {
        // Appended directly to the id, so any separator such as a dot belongs in the suffix
        // itself. With null, resource files are named by the bare id.
        this.fileSuffix = suffix;
    }
    
    
    
    /**
     * Setzt das Muster, das die Ressource-Ids im Speicherverzeichnis beachten.
     * 
     * @param pattern Muster, das die Ressource-Ids beachten.
     */
    public void setResourceIdPattern(String pattern)
    {
        // Null removes the pattern. After that no ids are checked on save, and getResourceIds
        // collects nothing.
        if (pattern == null)
        {
            this.resourceIdPattern = null;
        }
        else
        {
            this.resourceIdPattern = Pattern.compile(pattern);
        }
    }
    
    
    
    /**
     * Setzt das Muster, das die Ressource-Ids im Speicherverzeichnis beachten.
     * 
     * @param pattern Muster, das die Ressource-Ids beachten.
     */
    public void setResourceIdPattern(Pattern pattern)
    {
        this.resourceIdPattern = pattern;
    }
    
    
    
    /**
     * Speichert eine Ressource.
     * 
     * @param resourceId Id der Ressource
     * @param resourceData Inhalt der Ressource
     * @throws ResourceStorageException bei Fehlern der 
     * Speichervorrichtung oder der Ressourceverwaltung.
     */
    public void saveResource(String resourceId, byte[] resourceData)
        throws ResourceStorageException
    {
        checkResourceId(resourceId);
        // Empty data is rejected because getResource treats a zero-length file as still being
        // written and fails on it.
        if ((resourceData == null) || (resourceData.length == 0))
        {
            throw new ResourceStorageException("Keine Daten zur Ressource übergeben!");
        }
        RandomAccessFile fileAccess = null;
        try
        {
            // Ressourcedatei besorgen und exklusiv sperren.
            File resourceFile = getResourceFile(resourceId);
            // Mode "rw" opens an existing file or creates a new one.
            fileAccess = new RandomAccessFile(resourceFile, "rw");
            // The exclusive lock is taken before any byte is written, so readers holding shared
            // locks cannot overlap the write. The lock is not released explicitly; it ends when
            // the file is closed.
            lockFile(resourceFile, fileAccess.getChannel(), false);
            // Alten Inhalt verwerfen, sonst bleibt bei einer kürzeren Ressource der Rest stehen.
            fileAccess.setLength(0);
            // The stream writes through the same descriptor as the locked RandomAccessFile.
            FileOutputStream fOut = new FileOutputStream(fileAccess.getFD());
            OutputStream out = new BufferedOutputStream(fOut);
            out.write(resourceData);
            // Closing flushes the buffer and closes the shared descriptor, which ends the lock.
            out.close();
            // Der Dateideskriptor ist mit dem Stream bereits geschlossen.
            fileAccess = null;
        }
        catch (IOException e)
        {
            throw new ResourceStorageException(e);
        }
        finally
        {
            // Non-null only if something failed before the stream was closed. A failing close is
            // printed and not thrown, so it does not hide the original exception.
            if (fileAccess != null)
            {
                try
                {
                    fileAccess.close();
                }
                catch (Exception e)
                {
                    // auf Error Stream des Terminals ausgeben.
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    
    /**
     * Liest eine Ressource aus dem Speicher.
     * 
     * @param resourceId Id der Ressource
     * @return Daten der Ressource oder null, wenn keine Ressourcedatei existiert.
     * @throws ResourceStorageException bei Fehlern der 
     * Speichervorrichtung oder der Ressourceverwaltung.
     */
    public byte[] getResource(String resourceId)
        throws ResourceStorageException
    {
        byte[] resourceData = null;
        // Unlike saveResource, this does not check the id against the pattern. A missing file
        // returns null rather than throwing.
        File resourceFile = getStoredResourceFile(resourceId);
        if (resourceFile != null)
        {
            FileInputStream fIn = null;
            try
            {
                fIn = new FileInputStream(resourceFile);
                FileChannel fileChannel = fIn.getChannel();
                // A shared lock lets several readers in at once, but it waits while a writer holds
                // the exclusive lock.
                lockFile(resourceFile, fileChannel, true);
                long fileSize = resourceFile.length();
                // The size is taken after locking, so a completed write is already visible.
                if (fileSize == 0)
                {
                    // Die Datei kann gerade erst angelegt und noch leer sein.
                    // Also warten wir einen Moment und versuchen es erneut.
                    fIn.close();
                    // Cleared so that the finally block does not close the stream a second time if
                    // the sleep is interrupted.
                    fIn = null;
                    // There is exactly one retry after 2 seconds. A file that is still empty then
                    // is reported as an error.
                    Thread.sleep(2000);
                    fIn = new FileInputStream(resourceFile);
                    fileChannel = fIn.getChannel();
                    lockFile(resourceFile, fileChannel, true);
                    fileSize = resourceFile.length();
                    if (fileSize == 0)
                    {
                        throw new ResourceStorageException("Die Ressource '" + resourceId + "' ist leer!");
                    }
                }
                BufferedInputStream in = new BufferedInputStream(fIn);
                // Sized to the file, so the buffer is exactly filled when the file did not change,
                // and toByteArray then returns it without copying.
                MyByteArrayOutputStream out = new MyByteArrayOutputStream((int)fileSize);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, len);
                }
                // Closing the stream also closes its channel, which releases the shared lock.
                in.close();
                fIn = null;
                out.flush();
                resourceData = out.toByteArray();
            }
            catch (IOException e)
            {
                throw new ResourceStorageException(e);
            }
            catch (InterruptedException e)
            {
                throw new ResourceStorageException(e);
            }
            finally
            {
                if (fIn != null)
                {
                    try
                    {
                        fIn.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        return resourceData;
    }
    
    
    
    /**
     * Liest die Ids der Ressourcen im Speicher vom der Speichervorrichtung. 
     * <p>
     * Ids von Dateien, die dem Wert des Feldes {@link #fileSuffix} nicht entsprechen,
     * werden nicht in die Liste eingetragen. Ids, die dem Ressource-Id-Muster 
     * {@link #resourceIdPattern} nicht entsprechen, werden nicht in die Liste aufgenommen.
     * 
     * @return Liste mit Ressource-Ids.
     * @throws ResourceStorageException bei Fehlern der 
     * Speichervorrichtung.
     */
    public List getResourceIds()
        throws ResourceStorageException
    {
        // A fresh filter is used on every call, because the filter accumulates ids in its own
        // list.
        GetResourceIdsFileFilter getResourceIdsFileFilter = createFileFilter();
        // The filter collects ids and always returns false. So on success this array is empty, and
        // null only signals a listing error.
        File[] filesInDir = directory.listFiles(getResourceIdsFileFilter);
        if (filesInDir == null)
        {
            throw new ResourceStorageException("Fehler beim Lesen der Dateien des Verzeichnisses '" + 
                    directory.getAbsolutePath() + "'.");
        }
        // The order follows the directory listing, which the file system does not guarantee.
        return getResourceIdsFileFilter.getResourceIdList();
    }
    
    
    
    /**
     * Rückgabe des Datums/Zeit der letzten Aktualisierung der lokalen Komponente. Ist kein 
     * Kontrolldatum gespeichert, gilt die Änderungszeit der Ressourcendatei.
     * 
     * @param resourceId Ressource-Id.
     * @return Datum/Zeit der letzten Aktualisierung
     * @throws ResourceStorageException wenn die Ressource-Id ungültig ist oder keine 
     * Ressourcedatei existiert.
     */
    public Date getLastUpdateCheck(String resourceId)
        throws ResourceStorageException
    {
        checkResourceId(resourceId);
        File lastUpdateCheckFile = getLastUpdateCheckFile(resourceId);
        Date lastUpdateDate = null;
        if (lastUpdateCheckFile.isFile())
        {
            // Once the control file exists, this never yields null. Unreadable content falls back
            // to the control file's modification time.
            lastUpdateDate = getLastUpdateDate(lastUpdateCheckFile);
        }
        // Wenn noch kein Kontrolldatum gespeichert wurde, 
        // gilt die Änderungszeit der Ressourcendatei.
        if (lastUpdateDate == null)
        {
            File resourceFile = getStoredResourceFile(resourceId);
            if (resourceFile == null)
            {
                throw new ResourceStorageException("Es existiert keine Ressourcedatei für RessourceId " +
                        resourceId + ".");
            }
            // If the time cannot be read, lastModified returns 0, which becomes the epoch date.
            long lastModified = resourceFile.lastModified();
            lastUpdateDate = new Date(lastModified);
        }
        return lastUpdateDate;
    }
    
    
    
    /**
     * Setzt das Datum/Zeit der letzten Aktualisierung der lokalen Komponente.
     * 
     * @param resourceId Ressource-Id.
     * @param date Zeit der letzten Aktualisierung.
     * @throws ResourceStorageException wenn die Ressource-Id ungültig ist, keine 
     * Ressourcedatei existiert oder das Schreiben fehlschlägt.
     */
    public void setLastUpdateCheck(String resourceId, Date date)
        throws ResourceStorageException
    {
        Contract.verify(date != null, "Datum ist erforderlich");
        checkResourceId(resourceId);
        // A control date is only stored for a resource whose file already exists.
        File resourceFile = getStoredResourceFile(resourceId);
        if (resourceFile == null)
        {
            throw new ResourceStorageException("Es existiert keine Ressourcedatei für RessourceId " + 
                    resourceId + ".");
        }
        RandomAccessFile fileAccess = null;
        try
        {
            // Datei für das Kontrolldatum besorgen und exklusiv sperren.
            File lastUpdateFile = getLastUpdateCheckFile(resourceId);
            fileAccess = new RandomAccessFile(lastUpdateFile, "rw");
            lockFile(lastUpdateFile, fileAccess.getChannel(), false);
            FileOutputStream fOut = new FileOutputStream(fileAccess.getFD());
            OutputStream out = new BufferedOutputStream(fOut);
            // A new formatter is created per call because SimpleDateFormat must not be shared
            // between threads. It uses the default time zone, so writer and reader must run in the
            // same zone.
            String dateStr = new SimpleDateFormat(DATE_FORMAT_STR).format(date);
            // The 17-character format, year down to milliseconds, holds only digits, so this gives
            // 17 bytes.
            byte[] data = dateStr.getBytes(LAST_UPDATE_ENCODING);
            out.write(data);
            out.close();
            fileAccess = null;
        }
        catch (IOException e)
        {
            throw new ResourceStorageException(e);
        }
        finally
        {
            if (fileAccess != null)
            {
                try
                {
                    fileAccess.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    
    /**
     * Erzeugt einen File-Filter, der das Dateisuffix und das Ressource-Id-Muster beachtet.
     * 
     * @return FileFilter, das das Dateisuffix und das Ressource-Id-Muster beachtet.
     */
    protected GetResourceIdsFileFilter createFileFilter()
    {
        // Subclasses overriding this must also return a new instance on every call, since the id
        // list is not cleared.
        return new GetResourceIdsFileFilter();
    }
    
    
    
    /**
     * Liefert die Ressource-Id anhand des Dateinamens.
     * 
     * @param fileName Dateiname
     * @return Ressource-Id
     */
    protected String getResourceIdFromFileName(String fileName)
    {
        if (fileSuffix != null)
        {
            // Assumes the name ends with the suffix. The filter checks that before calling this.
            // For example, "0105010003.sdf" with suffix ".sdf" gives "0105010003".
            return fileName.substring(0, fileName.length() - fileSuffix.length());
        }
        return fileName;
    }
    
    
    
    /**
     * Erzeugt das für das Kontrolldatum verwendete Datei-Objekt
     * 
     * @param resourceId Ressource-Id
     * @return Datei-Objekt
     */
    protected File getLastUpdateCheckFile(String resourceId)
    {
        // For example, id "0105010003" with suffix ".sdf" gives "0105010003.sdf.lastupdate". The
        // extra ending keeps control files out of the suffix match in the filter.
        String fileName = resourceId + fileSuffix + LAST_UPDATE_CHECK_FILE_SUFFIX;
        return new File(directory, fileName);
    }
    
    
    
    /**
     * Erzeugt das für beim Speichern verwendete Datei-Objekt.
     * 
     * @param resourceId Ressource-Id
     * @return Datei-Objekt
     */
    protected File getResourceFile(String resourceId)
    {
        // The naming rule must match getStoredResourceFile and getResourceIdFromFileName, or
        // stored files would not be found or listed again.
        String resourceFileName;
        if (fileSuffix == null)
        {
            resourceFileName = resourceId;
        }
        else
        {
            resourceFileName = resourceId + fileSuffix;
        }
        return new File(directory, resourceFileName);
    }
    
    
    
    /**
     * Liefert aus einem Suchverzeichnis ein Datei-Objekt, das zu einer Ressource-Id passt.
     * 
     * @param resourceId Ressource-Id
     * @return Datei-Objekt oder null, wenn keine solche Datei existiert.
     */
    protected File getStoredResourceFile(String resourceId)
    {
        String resourceFileName;
        if (fileSuffix == null)
        {
            resourceFileName = resourceId;
        }
        else
        {
            resourceFileName = resourceId + fileSuffix;
        }
        File resourceFile = new File(directory, resourceFileName);
        File result;
        // isFile is also false for directories, so a directory with the resource name counts as
        // missing.
        if (!resourceFile.isFile())
        {
            result = null;
        }
        else
        {
            result = resourceFile;
        }
        return result;
    }
    
    
    
    /**
     * Prüft das Muster einer Ressource-Id, wenn dies konfiguriert wurde.
     * 
     * @param resourceId Zu prüfende Ressource-Id
     * @throws ResourceStorageException wenn die Ressource-Id nicht dem konfigurierten Muster entspricht.
     */
    private void checkResourceId(String resourceId)
        throws ResourceStorageException
    {
        // Without a configured pattern, every id passes.
        if (resourceIdPattern != null)
        {
            Matcher m = resourceIdPattern.matcher(resourceId);
            if (!m.matches())
            {
                throw new ResourceStorageException("Ungültige RessourceId: " + resourceId + ".");
            }
        }
    }
    
    
    /**
     * Versucht mehrfach, die Datei vor parallelem Zugriff zu schützen.
     * 
     * @param file Datei
     * @param fileChannel DateiKanal
     * @param shared true: kooperative Sperre; false: Versuch der exklusiven Sperre
     * @throws ResourceStorageException wenn die Datei nicht gesperrt werden konnte.
     * @throws IOException bei Fehlern beim Sperren.
     */
    private void lockFile(File file, FileChannel fileChannel, boolean shared)
        throws ResourceStorageException, IOException
    {
        // Subclasses switch locking off here for file systems without lock support.
        if (!setFileLocks())
        {
            return;
        }
        FileLock lock;
        // Anzahl der Versuche
        int retry = 10;
        do
        {
            OverlappingFileLockException overlappingFileLockException = null;
            try
            {
                if (shared)
                {
                    // tryLock never blocks. It returns null while another process holds a
                    // conflicting lock. The range 0 to Long.MAX_VALUE covers the whole file,
                    // including any later growth.
                    lock = fileChannel.tryLock(0, Long.MAX_VALUE, true);
                }
                else
                {
                    lock = fileChannel.tryLock(0, Long.MAX_VALUE, false);
                }
            }
            catch (OverlappingFileLockException e)
            {
                // Kept so that, after the last attempt, the exception is attached as the cause.
                overlappingFileLockException = e;
                // Die Datei ist bereits innerhalb dieser JVM gesperrt.
                lock = null;
            }
            if (lock == null)
            {
                retry--;
                if (retry < 0)
                {
                    if (overlappingFileLockException != null)
                    {
                        throw new ResourceStorageException("Die Datei '" + file.getAbsolutePath() + 
                                "' konnte nicht " + (shared ? "zum Lesen" : "zum Schreiben") + 
                                " gesperrt werden.",
                                overlappingFileLockException);
                    }
                    throw new ResourceStorageException("Die Datei '" + file.getAbsolutePath() + 
                            "' konnte nicht " + (shared ? "zum Lesen" : "zum Schreiben") + 
                            " gesperrt werden.");
                }
                else
                {
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the retries; the caller sees the interrupt status.
                        Thread.currentThread().interrupt();
                        throw new ResourceStorageException(e);
                    }
                }
            }
        } while (lock == null);
    }
    
    
    
    /**
     * Definiert, ob Dateisperren eingerichtet werden sollen. 
     * <p>
     * Überladen Sie die Methode, falls Dateisperren nicht unterstützt werden.
     * 
     * @return true / false
     */
    protected boolean setFileLocks()
    {
        return true;
    }
    
    
    
    /**
     * Liest Datum/Zeit der letzten Aktualisierungsüberprüfung aus der 
     * Kontrolldatei.
     * 
     * @param lastUpdateFile Kontrolldatei.
     * @return Datum/Zeit der letzten Aktualisierungsüberprüfung
     */
    private Date getLastUpdateDate(File lastUpdateFile)
    {
        Date date = null;
        try
        {
            FileInputStream fIn = null;
            try
            {
                fIn = new FileInputStream(lastUpdateFile);
                FileChannel fileChannel = fIn.getChannel();
                // The shared lock waits for a running setLastUpdateCheck, and in.close releases it
                // again.
                lockFile(lastUpdateFile, fileChannel, true);
                BufferedInputStream in = new BufferedInputStream(fIn);
                ByteArrayOutputStream out = new MyByteArrayOutputStream(DATE_FORMAT_STR.length());
                // Sized to the 17 characters the format writes.
                byte[] buffer = new byte[DATE_FORMAT_STR.length()];
                int len;
                while ((len = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, len);
                }
                in.close();
                fIn = null;
                out.flush();
                byte[] data = out.toByteArray();
                String dateStr = new String(data, LAST_UPDATE_ENCODING);
                date = new SimpleDateFormat(DATE_FORMAT_STR).parse(dateStr);
            }
            finally
            {
                if (fIn != null)
                {
                    try
                    {
                        fIn.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including lock timeouts and unparsable text, ends up here and is
            // logged, not thrown.
            LOG.error("LastUpdate konnte aus der Datei '" + lastUpdateFile.getAbsolutePath() + 
                    "' nicht extrahiert werden.", e);
            if (date == null)
            {
                // Falls back to the modification time of the control file, not the resource file.
                date = new Date(lastUpdateFile.lastModified());
            }
        }
        return date;
    }
    
    
    
    /**
     * Liefert den internen Puffer ohne Kopie, wenn er vollständig gefüllt ist.
     */
    private final static class MyByteArrayOutputStream
        extends ByteArrayOutputStream
    {
        private MyByteArrayOutputStream(int size)
        {
            super(size);
        }
        
        
        
        public synchronized byte[] toByteArray()
        {
            // The internal array is returned only when it is exactly full. Each instance is local
            // and discarded after this call, so nothing else writes to the returned array.
            if (count == buf.length)
            {
                return buf;
            }
            else
            {
                return super.toByteArray();
            }
        }
    }
    
    
    
    /**
     * Filter für Files.
     */
    protected class GetResourceIdsFileFilter 
        implements FileFilter
    {
        /**
         * Liste zu den gefundenen Ressource-Ids.
         */
        protected List resourceIdList = new ArrayList();
        
        
        
        /**
         * Liste zu den gefundenen Ressource-Ids.
         * 
         * @return Liste zu den gefundenen Ressource-Ids.
         */
        protected List getResourceIdList()
        {
            return resourceIdList;
        }
        
        
        
        /**
         * Sammelt die Ids der Dateien, die dem Dateisuffix und dem Muster entsprechen.
         * 
         * @param pathname zu prüfende Datei
         * @return immer false, da nur die gesammelten Ids benötigt werden.
         */
        public boolean accept(File pathname)
        {
            // Directories are never collected.
            if (pathname.isFile())
            {
                String fileName = pathname.getName();
                boolean accept = true;
                if (fileSuffix != null)
                {
                    if (!fileName.endsWith(fileSuffix))
                    {
                        accept = false;
                    }
                }
                if (accept)
                {
                    // Ids are only collected when a pattern is set. Without one, the list stays
                    // empty.
                    if (resourceIdPattern != null)
                    {
                        String resourceId = getResourceIdFromFileName(fileName);
                        Matcher m = resourceIdPattern.matcher(resourceId);
                        if (m.matches())
                        {
                            // Datei entspricht dem Dateinamenssuffix und dem Pattern.
                            resourceIdList.add(resourceId);
                        }
                    }
                }
            }
            // Always false, so listFiles returns an empty array. The result is delivered through
            // resourceIdList.
            return false;
        }
    }
}
