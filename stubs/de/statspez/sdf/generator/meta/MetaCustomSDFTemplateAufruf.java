// Stand-in for the parsed template call of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.sdf.generator.meta.generated.MetaSDFTemplate;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAufruf;

import java.util.HashMap;
import java.util.Map;

/**
 * Aufruf mit seinen aufgeloesten Templates: einem fuer den ganzen Aufruf und je Struktur
 * gesondert angegebenen.
 */
public class MetaCustomSDFTemplateAufruf extends MetaSDFTemplateAufruf {

    private MetaSDFTemplate template;
    private final Map templatesForStruktur = new HashMap();

    public MetaSDFTemplate getTemplate() {
        return template;
    }

    public void setTemplate(MetaSDFTemplate template) {
        this.template = template;
    }

    /** Das fuer die Struktur angegebene Template, sonst das Template des Aufrufs. */
    public MetaSDFTemplate getTemplateFor(String struktur) {
        MetaSDFTemplate result = (MetaSDFTemplate) templatesForStruktur.get(struktur);
        return result != null ? result : template;
    }

    public void setTemplateFor(String struktur, MetaSDFTemplate template) {
        templatesForStruktur.put(struktur, template);
    }
}
