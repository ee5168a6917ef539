// Stand-in for the common base of the outside SDF model classes, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Basis aller Modellklassen: haelt die Attribute des Elements als Texte, wie sie der Parser aus
 * der XML-Beschreibung uebernimmt. Fehlende Zahlen gelten als 0, fehlende Schalter als false.
 */
public abstract class AbstractMetaElement implements SDFElement {

    private final Map attributes = new HashMap();

    /** Vom Parser aufgerufen. */
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    protected String text(String name) {
        return (String) attributes.get(name);
    }

    protected short code(String name) {
        String value = text(name);
        return (value == null || value.trim().length() == 0) ? 0 : Short.parseShort(value.trim());
    }

    protected long number(String name) {
        String value = text(name);
        return (value == null || value.trim().length() == 0) ? 0 : Long.parseLong(value.trim());
    }

    protected boolean flag(String name) {
        return "true".equalsIgnoreCase(text(name));
    }
}
