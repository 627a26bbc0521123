/*
 * Represents a section in memory: its metadata plus an owned list of rubrics. add copies the
 * section's current ID onto each rubric through setFK and then appends it, so setID must come
 * before any add. Rubrics added earlier keep the old value.
 */
package sk.lorsara.model;

import java.util.ArrayList;

public class Section {
  private String ID;

  private String title;

  private String icon;

  private String url;

  private String showInMenu;
  
  /**
   * Both constructors create this list empty, so getRubrics, get and size never see null.
   * getRubrics hands out this same list, and adding through it skips setFK.
   */
  private ArrayList<Rubric> rubrics;

  public Section(String pID, String pTitle, String pIcon) {
    super();
    ID = pID;
    title = pTitle;
    icon = pIcon;
    rubrics = new ArrayList<Rubric>();
  }

  public Section() {
    super();
    rubrics = new ArrayList<Rubric>();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String pTitle) {
    title = pTitle;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String pIcon) {
    icon = pIcon;
  }

  public String getID() {
    return ID;
  }

  public void setID(String pID) {
    ID = pID;
  }

  public ArrayList<Rubric> getRubrics() {
    return rubrics;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getShowInMenu() {
    return showInMenu;
  }

  public void setShowInMenu(String showInMenu) {
    this.showInMenu = showInMenu;
  }
  
  public Rubric get(int index) {
    return this.rubrics.get(index);
  }

  public void add(Rubric newRubric) {
    newRubric.setFK(ID);
    rubrics.add(newRubric);
  }
  
  public int size() {
    return rubrics.size();
  }
}
