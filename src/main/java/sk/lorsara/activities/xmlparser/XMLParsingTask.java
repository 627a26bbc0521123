package sk.lorsara.activities.xmlparser;

/**
 * Parsing tasks. Defines what parsing will do with the data from XML. 
 */
public enum XMLParsingTask {
	/**
	 * Parser will fill the article and section lists for drawer menu.
	 */
	PARSING_SECTIONS,
	/**
	 * Parser will fill title page.
	 */
	PARSING_TITLE_PAGE,
	/**
	 * Parser will fill rubric with articles
	 */
	PARSING_RUBRIC,
	/**
	 * Parser will fill next articles for "infinite" scrolling
	 */
	PARSING_RUBRIC_NEXT,
	/**
	 * Parser will fill single article activity
	 */
	PARSING_ARTICLE,
	/**
	 * Parser will get discussion for the selected article
	 */
	PARSING_ARTICLE_DISCUSSION,
	/**
	 * Parser will fill articles for chronology for a given date
	 */
	PARSING_CHRONOLOGY,
	/**
	 * Parser will fill next articles for chronology for "infinite" scrolling
	 */
	PARSING_CHRONOLOGY_NEXT
}
