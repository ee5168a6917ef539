/*
 * Base for resources held as an id plus raw bytes; subclasses choose the character encoding used
 * when the bytes are read as text.
 */
package de.quasavik.core.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Klasse zum verwalten von Ressourcen.
 * 
 *
 */
public abstract class Resource implements SurveyDbResource {
    
    private String resourceId;
    private byte[] resourceData;

    public Resource(String resourceId, byte[] resourceData) {
        this.resourceId = resourceId;
        this.resourceData = resourceData;
    }

    /* (non-Javadoc)
     * @see de.quasavik.core.resource.SurveyDbResource#getResourceId()
     */
    public String getResourceId() {
        return this.resourceId;
    }
    
    /**
     * Each call returns a new reader over a new stream, so it starts at the first byte and the
     * caller must close it; a null encoding falls back to the platform default charset.
     */
    public Reader getReader() {
        Reader reader = null;
        String encoding = getEncoding();
        if (encoding == null) {
            reader = new InputStreamReader(getInputStream());
        } else {
            try {
                reader = new InputStreamReader(getInputStream(), encoding);
            } catch (UnsupportedEncodingException e) {
                // sollte nie passieren andernfalls unterstützt das System die angegebene Kodierung nicht...
                throw new RuntimeException(e);
            }
        }
        return reader;
    }

    /**
     * Liefert die Kodierung des Streams
     */
    protected abstract String getEncoding();

    /**
     * Fails if the byte array is null, since ByteArrayInputStream needs an array.
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(this.resourceData);
    }
}
