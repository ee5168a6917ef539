// Stand-in for the SDF element interface of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.werum.sis.meta.MetaElementInterface;

/**
 * Jedes Element einer SDF- oder SDF-Metabeschreibung.
 */
public interface SDFElement extends MetaElementInterface {
}
