// Stand-in for the parsed document builder of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.sdf.generator.meta.generated.MetaSDFDokumenterzeuger;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplate;

/**
 * Dokumenterzeuger mit seinem aufgeloesten Start-Template.
 */
public class MetaCustomSDFDokumenterzeuger extends MetaSDFDokumenterzeuger {

    private MetaSDFTemplate startTemplate;

    public MetaSDFTemplate getStartTemplate() {
        return startTemplate;
    }

    public void setStartTemplate(MetaSDFTemplate startTemplate) {
        this.startTemplate = startTemplate;
    }
}
