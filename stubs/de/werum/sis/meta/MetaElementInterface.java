// Stand-in for the meta element interface of the outside model library, written for this project from its callers.
package de.werum.sis.meta;

/**
 * Ein Element eines Beschreibungsbaums. {@link #accept(MetaElementVisitor)} ruft genau die
 * visit-Methode des Besuchers fuer dieses Element auf und steigt nicht in Kindelemente ab.
 */
public interface MetaElementInterface {

    void accept(MetaElementVisitor visitor);
}
