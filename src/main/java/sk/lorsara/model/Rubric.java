/*
 * A rubric with id, title and url, tied to its section through FK. The three-argument constructor
 * sets everything but url, which stays null until setUrl is called. MainActivity passes getID as
 * the rubric id when opening a rubric list.
 */
package sk.lorsara.model;

public class Rubric {
  private String ID;

  private String title;

  private String url;

  /**
   * ID of the section the rubric belongs to.
   */
  private String FK;

  /**
   * Leaves every field null, for callers that fill the rubric through its setters.
   */
  public Rubric() {
    super();
  }

  public Rubric(String pID, String pTitle, String pSectionID) {
    super();
    ID = pID;
    title = pTitle;
    FK = pSectionID;
  }

  public String getID() {
    return ID;
  }

  public void setID(String pID) {
    ID = pID;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String pTitle) {
    title = pTitle;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getFK() {
    return FK;
  }

  public void setFK(String pFK) {
    FK = pFK;
  }
}
