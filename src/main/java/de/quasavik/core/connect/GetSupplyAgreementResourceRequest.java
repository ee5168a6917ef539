/*
 * Builds a request for the supply-agreement resource of a survey. Both constructors pass their
 * arguments unchanged to GetSurveyResourceRequest. The only behaviour this class adds is the
 * resource type it reports, TYPE_SUPPLYAGREEMENT.
 */
package de.quasavik.core.connect;

import de.quasavik.core.resource.ResourceType;

public class GetSupplyAgreementResourceRequest extends GetSurveyResourceRequest {

  /**
   * Takes the same year, interpreter and period form as the base constructor and is subject to its
   * IllegalArgumentException rule.
   */
  public GetSupplyAgreementResourceRequest(String statId, String collector,
      String year, String interpreter, String period, String currentResourceId)
      throws IllegalArgumentException {
    super(statId, collector, year, interpreter, period, currentResourceId);
  }

  public GetSupplyAgreementResourceRequest(String statId, String collector,
      String referencePeriod, String currentResourceId) {
    super(statId, collector, referencePeriod, currentResourceId);
  }

  /**
   * Gibt an, welche Art von Ressource angefragt wird.
   * 
   * @return eine Konstante, die den angefragten Ressourcetyp angibt.
   */
  @Override
  public ResourceType getResourceType() {
    return ResourceType.TYPE_SUPPLYAGREEMENT;
  }
}
