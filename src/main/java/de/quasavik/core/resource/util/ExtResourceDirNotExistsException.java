package de.quasavik.core.resource.util;

import de.quasavik.core.resource.ResourceStorageException;

/**
 * Wird erzeugt, wenn das Verzeichnis nicht existiert bzw. nicht angelegt werden kann.
 * 
 */
public class ExtResourceDirNotExistsException
    extends ResourceStorageException
{

    /**
     * Thrown by FileSystemResourceStorage when the directory neither exists nor can be created
     * with mkdirs.
     */
    public ExtResourceDirNotExistsException(String message)
    {
        super(message);
    }

}
