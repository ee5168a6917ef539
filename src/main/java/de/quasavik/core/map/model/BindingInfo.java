/*
 * Holds the name, type, description, comment and an ordered list of named attributes of one bound
 * SDF element. All fields start null except the attribute list, which starts empty and grows only
 * through addAttribute.
 */
package de.quasavik.core.map.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Angaben zum gebundenen SDF-Element einer Bindung, wie sie der Editor
 * anzeigt.
 */
public class BindingInfo {

  private String name;
  private String type;
  private String description;
  private String comment;
  private List attributes = new ArrayList();

  public BindingInfo() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void addAttribute(BindingInfoAttribute attribute) {
    attributes.add(attribute);
  }

  /**
   * Fills a new array of exactly the list's size in insertion order, so an empty list gives an
   * empty array, never null.
   */
  public BindingInfoAttribute[] getAttributes() {
    return (BindingInfoAttribute[]) attributes.toArray(new BindingInfoAttribute[attributes.size()]);
  }
}
