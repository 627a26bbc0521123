/*
 * Holds the local database schema as string constants: six CREATE TABLE statements and six DROP
 * TABLE IF EXISTS statements, both in the order section, rubric, article, article_rubric,
 * title_page, css. Every table and column name is taken from the nested constant classes, so
 * changing one constant changes every statement built from it. Running each drop statement and
 * then each create statement rebuilds the schema from scratch.
 */
package sk.lorsara.model;

/**
 * This class contains definition of database tables and fields.
 */
public class LorsaraDbSql {
  /**
   * Rubric rows are keyed by the pair of rubric id and section id, so one rubric id may repeat
   * under different sections. Its foreign key points at the section table's id, and section is
   * created before it. Article is keyed by its id alone. Article_rubric and title_page are keyed
   * by the full article, rubric and section triple, so one article can be linked into many rubrics
   * but only once per rubric and section. Css is keyed by its hash, so a given hash can be stored
   * only once.
   */
  public static final String[] DB_TABLE_CREATE = {
      "CREATE TABLE " + Section.T_SECTION + " ("
          + Section.C_SECTION_ID + " TEXT NOT NULL, "
          + Section.C_SECTION_TITLE + " TEXT NOT NULL, "
          + Section.C_SECTION_ICON + " TEXT NULL, "
          + Section.C_SECTION_URL + " TEXT NOT NULL, "
          + Section.C_SECTION_SHOW_IN_MENU + " TEXT NOT NULL, "
          + " PRIMARY KEY ( " + Section.C_SECTION_ID + " ) "
          + " ); ", 
      "CREATE TABLE " + Rubric.T_RUBRIC + " ("
          + Rubric.C_RUBRIC_ID + " TEXT NOT NULL, "
          + Rubric.C_RUBRIC_TITLE + " TEXT NOT NULL, "
          + Rubric.C_SECTION_ID + " TEXT NOT NULL, "
          + Rubric.C_RUBRIC_URL + " TEXT NOT NULL, "
          + "PRIMARY KEY ( " + Rubric.C_RUBRIC_ID + ", " + Section.C_SECTION_ID + " ), "
          + "CONSTRAINT RubricBelongsToSection FOREIGN KEY ( " + Section.C_SECTION_ID
          + " ) REFERENCES Section ( " + Section.C_SECTION_ID + " ) "
          + " ); ", 
      "CREATE TABLE " + Article.T_ARTICLE + " ("
          + Article.C_ARTICLE_ID + " TEXT NOT NULL, " 
          + Article.C_ARTICLE_TITLE + " TEXT NOT NULL, "
          + Article.C_ARTICLE_DATE_MODIFIED + " DATE NULL, " 
          + Article.C_ARTICLE_DATE_PUBLISHED + " DATE NULL, " 
          + Article.C_ARTICLE_DATE_UPDATED + " TEXT NULL, "
          + Article.C_ARTICLE_AUTHOR_NAME + " TEXT NULL, " 
          + Article.C_ARTICLE_PEREX + " TEXT NOT NULL, "  
          + Article.C_ARTICLE_TEXT + " TEXT NULL, "  
          + Article.C_ARTICLE_SHORT + " TEXT NULL, " 
          + Article.C_ARTICLE_PIC_URL + " TEXT NULL, " 
          + Article.C_ARTICLE_BIG_PIC + " TEXT NULL, " 
          + Article.C_ARTICLE_URL + " TEXT NULL, "
          + Article.C_ARTICLE_DISCUSSION_ENABLED + " INTEGER NULL, "
          + Article.C_ARTICLE_DISCUSSION_URL + " TEXT NULL, "
          + Article.C_ARTICLE_DISCUSSION_COUNT + " INTEGER NULL, "
          + "PRIMARY KEY (" + Article.C_ARTICLE_ID + ")" 
          + ");", 
      "CREATE TABLE " + ArticleRubric.T_ARTICLE_RUBRIC + " ( " 
          + ArticleRubric.C_ARTICLE_RUBRIC_ARTICLE_ID + " TEXT NOT NULL, "
          + ArticleRubric.C_ARTICLE_RUBRIC_RUBRIC_ID + " TEXT NOT NULL, " 
          + ArticleRubric.C_ARTICLE_RUBRIC_SECTION_ID + " TEXT NOT NULL, "
          + ArticleRubric.C_ARTICLE_RUBRIC_ORDER_NUMBER + " NUMBER NOT NULL, " 
          + " PRIMARY KEY ( " + ArticleRubric.C_ARTICLE_RUBRIC_RUBRIC_ID + ", " 
          + ArticleRubric.C_ARTICLE_RUBRIC_ARTICLE_ID + ", " 
          + ArticleRubric.C_ARTICLE_RUBRIC_SECTION_ID + " ) " + " ) ", 
      "CREATE TABLE " + TitlePage.T_TITLEPAGE + " ( " 
          + TitlePage.C_TITLEPAGE_ARTICLE_ID + " TEXT NOT NULL, " 
          + TitlePage.C_TITLEPAGE_RUBRIC_ID + " TEXT NOT NULL, "
          + TitlePage.C_TITLEPAGE_SECTION_ID + " TEXT NOT NULL, " 
          + "PRIMARY KEY (" + TitlePage.C_TITLEPAGE_ARTICLE_ID + ", " + TitlePage.C_TITLEPAGE_RUBRIC_ID 
          + ", " + TitlePage.C_TITLEPAGE_SECTION_ID + ")  )", 
      "CREATE TABLE " + Css.T_CSS + " ( " 
          + Css.C_CSS_TEXT + " TEXT NOT NULL, "
          + Css.C_CSS_HASH + " TEXT NOT NULL, " 
          + "PRIMARY KEY (" + Css.C_CSS_HASH + ") " + " )"
      };
  /**
   * IF EXISTS lets every statement succeed even where a table was never created, so the whole
   * array can run on a fresh or partly built database.
   */
  public static final String[] DB_TABLE_DROP = {
      "DROP TABLE IF EXISTS " + Section.T_SECTION + ";",
      "DROP TABLE IF EXISTS " + Rubric.T_RUBRIC +";"
      , "DROP TABLE IF EXISTS " + Article.T_ARTICLE + ";"
      , "DROP TABLE IF EXISTS " + ArticleRubric.T_ARTICLE_RUBRIC +";"
      , "DROP TABLE IF EXISTS " + TitlePage.T_TITLEPAGE + ";"
      , "DROP TABLE IF EXISTS " + Css.T_CSS + ";" 
      };
  /**
   * Column names for the section table. showInMenu is created as TEXT, which matches the String
   * field of the top-level Section class.
   */
  public final class Section {
    public static final String T_SECTION = "section";
    public static final String C_SECTION_ID = "idSection";
    public static final String C_SECTION_TITLE = "title";
    public static final String C_SECTION_ICON = "icon";
    public static final String C_SECTION_URL = "url";
    public static final String C_SECTION_SHOW_IN_MENU = "showInMenu";
  }

  /**
   * C_SECTION_ID must keep the same value as Section.C_SECTION_ID. The create statement defines
   * the column from this constant but builds the primary key and foreign key from Section's, so if
   * they differed the keys would name a column that does not exist.
   */
  public final class Rubric {
    public static final String T_RUBRIC = "rubric";
    public static final String C_RUBRIC_ID = "idRubric";
    public static final String C_RUBRIC_TITLE = "title";
    public static final String C_SECTION_ID = "idSection";
    public static final String C_RUBRIC_URL = "url";
  }

  /**
   * In the generated table, date_modified and date_published are DATE, date_updated is TEXT, and
   * discussion_enabled and discussion_count are INTEGER. Only id, title and perex are NOT NULL.
   */
  public final class Article {
    public static final String T_ARTICLE = "article";
    public static final String C_ARTICLE_ID = "idArticle";
    public static final String C_ARTICLE_TITLE = "title";
    public static final String C_ARTICLE_DATE_MODIFIED = "date_modified";
    public static final String C_ARTICLE_DATE_PUBLISHED = "date_published";
    public static final String C_ARTICLE_DATE_UPDATED = "date_updated";
    public static final String C_ARTICLE_AUTHOR_NAME = "author_name";
    public static final String C_ARTICLE_PEREX = "perex";
    public static final String C_ARTICLE_TEXT = "text";
    public static final String C_ARTICLE_SHORT = "short_text";
    public static final String C_ARTICLE_PIC_URL = "pic_URL";
    public static final String C_ARTICLE_BIG_PIC = "big_pic";
    public static final String C_ARTICLE_URL = "url";
    public static final String C_ARTICLE_DISCUSSION_ENABLED = "discussion_enabled";
    public static final String C_ARTICLE_DISCUSSION_URL = "discussion_url";
    public static final String C_ARTICLE_DISCUSSION_COUNT = "discussion_count";
  }

  /**
   * The id column names match those of the article, rubric and section tables, so rows line up by
   * equal names. order_number is created as NUMBER NOT NULL.
   */
  public final class ArticleRubric {
    public static final String T_ARTICLE_RUBRIC = "article_rubric";
    public static final String C_ARTICLE_RUBRIC_ARTICLE_ID = "idArticle";
    public static final String C_ARTICLE_RUBRIC_RUBRIC_ID = "idRubric";
    public static final String C_ARTICLE_RUBRIC_SECTION_ID = "idSection";
    public static final String C_ARTICLE_RUBRIC_ORDER_NUMBER = "order_number";
  }
  
  public final class TitlePage {
    public static final String T_TITLEPAGE = "title_page";
    public static final String C_TITLEPAGE_ARTICLE_ID = "idArticle";
    public static final String C_TITLEPAGE_RUBRIC_ID ="idRubric";
    public static final String C_TITLEPAGE_SECTION_ID ="idSection";
  }

  /**
   * hash is the table's primary key, so inserting a second row with an existing hash fails on that
   * constraint.
   */
  public final class Css {
    public static final String T_CSS = "css";
    public static final String C_CSS_HASH = "hash";
    public static final String C_CSS_TEXT ="text";
  }

}
