package de.quasavik.core.resource.util;

import de.quasavik.core.resource.ResourceStorageException;

import java.io.File;

/**
 * Hilfsklasse fuer Speichern und Laden von SDF-Ressourcen auf dem File-System.
 */
public class SDFFileSystemResourceStorage extends FileSystemResourceStorage {

  public SDFFileSystemResourceStorage(File directory) throws ResourceStorageException {
    super(directory);
    setFileSuffix(SDFResourceConstants.SDF_FILE_SUFFIX);
    setResourceIdPattern(SDFResourceConstants.SDF_RESOURCE_ID_PATTERN);
  }

  // Unterstuetzung aelterer Dateinamen: 20-stellige Resource-Ids aus dem Dateinamen erhalten eine fuehrende "1".
  @Override
  protected String getResourceIdFromFileName(String fileName) {
    String resourceId = super.getResourceIdFromFileName(fileName);
    // A 20-digit legacy id becomes 21 characters, the current SDF id length.
    if (resourceId.length() == 20) {
      resourceId = "1" + resourceId; //$NON-NLS-1$
    }
    return resourceId;
  }

  @Override
  protected File getStoredResourceFile(String resourceId) {
    File resourceFile = super.getStoredResourceFile(resourceId);
    if (resourceFile == null) {
      // Fallback auf aelteren Dateinamen: Resource-Id ohne erste Stelle mit Endung ".xml".
      String fileName = resourceId.substring(1);
      fileName += ".xml";
      resourceFile = new File(directory, fileName);
      if (!resourceFile.isFile()) {
        resourceFile = null;
      }
    }
    return resourceFile;
  }

}
