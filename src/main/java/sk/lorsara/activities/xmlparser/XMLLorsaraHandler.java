/*
 * Turns one feed into database rows and a preference in a single streaming pass, with boolean
 * flags recording which part of the feed the parser is inside. The root element opens a database
 * transaction that its end tag closes. A sections block stores its hash in preferences, then
 * deletes and rebuilds the sections with their rubrics. An articles list records which article
 * belongs to which rubric and section and writes those links with running positions when the
 * enclosing lists element closes. Articles inside that list are inserted as metadata rows, while
 * articles outside it collect full records that are updated at their discussion tag.
 */
package sk.lorsara.activities.xmlparser;

import android.content.SharedPreferences;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.ArticleRubric;
import sk.lorsara.model.Css;
import sk.lorsara.model.LorsaraDao;
import sk.lorsara.model.Rubric;
import sk.lorsara.model.Section;

/**
 * XML handler used to perform parsing of all articles and sections in a single stream.
 */
public class XMLLorsaraHandler extends DefaultHandler {
    /**
     * Receives the sections hash under the key sectionsHash each time a sections element starts.
     */
    private SharedPreferences mPreferences;
    private StringBuilder mTitlePage = new StringBuilder();
    /**
     * Collects the text of the current article_data element; it is replaced with a fresh buffer
     * after each one closes.
     */
    private StringBuilder mArticle = new StringBuilder();
    /**
     * Collects the text of the current css element and is reset after that text is stored.
     */
    private StringBuilder mCss = new StringBuilder();
	/**
	 * Section and rubric being built inside the sections block; rubrics are attached to
	 * currSection until the section end tag writes both to the database.
	 */
	private Rubric currRubric;
	private Section currSection;
	private Article currArticle;
	/**
	 * Ids from the most recent section and rubric start tags inside the articles list, paired with
	 * each following article entry.
	 */
	private String lastSection;
	private String lastRubric;
	private Css currCss;
	private LorsaraDao mDatabaseHandler;
	/**
	 * True between the sections start and end tags; while set, section and rubric tags build model
	 * objects instead of list entries.
	 */
	private boolean mParseSections;
	private boolean mParseTitlePage;
	/**
	 * True inside article_data, as isParsingCss is inside css; characters() appends text only
	 * while one of them is set.
	 */
	private boolean mParseArticle;
	private boolean mParseFooter;
	/**
	 * Next position value passed to insertArticleRubric; it is reset to mPage * 20 at each rubric
	 * in the list and incremented for each stored link.
	 */
	private int mArticleCount;
	private int mPage;
	/**
	 * Article-to-rubric links gathered inside articleslists and flushed when a lists element ends.
	 */
	private ArrayList<ArticleRubric> articleRubrics;
	private String currArticleID;
	/**
	 * The articles element has two roles: with articlelist set it holds metadata rows
	 * (articleMetaData), otherwise it holds full article records (articleBodyData).
	 */
	private boolean articlelist = false;
	private boolean articleMetaData = false;
	private boolean articleBodyData = false;
	private boolean isParsingCss = false;
	
	/**
	 * Constructs an instance of this class
	 * @param databaseHandler Instance of LorsaraDao
	 * @param prefs SharedPreferences that will be used to store the sections hash
	 * @param page Which page is being parsed
	 */
	public XMLLorsaraHandler(LorsaraDao databaseHandler, SharedPreferences prefs, int page) {
		mDatabaseHandler = databaseHandler;
		mPreferences = prefs;
		mArticleCount = 0;
		// The page number only feeds the position base computed at each rubric in the article
		// list.
		mPage = page;
	}
	
	/**
	 * Puts a value into mPreferences 
	 * @param prefName Key to be used in preferences as a mapping to the value
	 * @param prefValue Value for the preference key 
	 */
	private void putToPreferences(String prefName, String prefValue){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(prefName, prefValue);
		// Don't need to wait for the result
		editor.apply();
	}

	@Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
		
        if(localName.equals("pravdaapp")) {
        	// This transaction is ended at the matching end tag. If parsing throws,
        	// XMLLorsaraParser ends it instead.
        	mDatabaseHandler.beginTransaction();
        }
        else if(localName.equals("sections")){
        	String sectionHash = attributes.getValue("hash");
        	// Put to preferences
        	putToPreferences("sectionsHash", sectionHash);
        	// From here until the sections end tag, section and rubric tags are built into Section
        	// and Rubric objects.
        	mParseSections = true;
        	// Sections will be repopulated
        	LorsaraDao.deleteSectionsAndRubrics();
        } else {
			// section positive case
			if(mParseSections) {
				if (localName.equals("section")) {
					currSection = new Section();
					currSection.setTitle(attributes.getValue("title"));
					currSection.setIcon(attributes.getValue("icon"));
					currSection.setID(attributes.getValue("idSection"));
					currSection.setUrl(attributes.getValue("url"));
					currSection.setShowInMenu(attributes.getValue("showInMenu"));
					// Returning keeps the same tag from also reaching the article-list checks
					// below, which react to section and rubric too.
					return;
				} else if (localName.equals("rubric")) {
					currRubric = new Rubric();
					currRubric.setTitle(attributes.getValue("title"));
					currRubric.setID(attributes.getValue("idRubric"));
					currRubric.setUrl(attributes.getValue("url"));
					// Relies on the enclosing section start tag having set currSection; its
					// rubrics are written to the database when that section ends.
					currSection.add(currRubric);
					return;
				}
			}
        
				/* Start Article lists ======================================================== */
				
                if(localName.equals("articleslists")){
                	articleRubrics = new ArrayList<ArticleRubric>();
    				articlelist = true;
                } else {
                	// The articleMetaData guard keeps article tags inside an articles element from
                	// being taken as list links.
                	if(articlelist && !articleMetaData){
                	
                		if(localName.equals("section")){
                			lastSection = attributes.getValue("idSection");
                			return;
                		} else if(localName.equals("rubric")){
                		
                			lastRubric = attributes.getValue("idRubric");
                		
                			//TODO: fix the hardcoded constant 20
                			// mArticleCount makes it possible to insert articles with automaticaly increasing values
                			mArticleCount = mPage * 20;
                			return;
                		} else if(localName.equals("article")){
                			currArticleID = attributes.getValue("idArticle");
                			// Pairs the article with the latest rubric and section ids; these
                			// links are stored only when the lists element ends.
                			articleRubrics.add(new ArticleRubric(currArticleID, lastRubric, lastSection));
                			return;
                		}
                	}
                
                	/* start article metadata tag for list ===========================================*/
                
                	if(localName.equals("articles") && articlelist){
                		articleMetaData =true;
                	} else if(articleMetaData && localName.equals("article")){
                		currArticle = new Article();
                    	currArticle.setIdArticle(attributes.getValue("idArticle"));
                    	currArticle.setTitle(attributes.getValue("title"));
                    	currArticle.setIconURL(attributes.getValue("iconurl"));
                    	currArticle.setPerex(attributes.getValue("perex"));
                    	currArticle.setShortText(attributes.getValue("short"));
                    	currArticle.setDateModified(attributes.getValue("modified"));
                    	currArticle.setDatePublished(attributes.getValue("published"));
                    	Utils.logDebug("Inserting article " + currArticle.toString());
                    	// Metadata rows are inserted at the start tag because every value comes
                    	// from attributes.
                    	mDatabaseHandler.insertArticle(currArticle);
                	}
                	else if(localName.equals("articles") && !articlelist){
                		articleBodyData = true;
                	} else if(localName.equals("article") && articleBodyData){
            			// This record is not inserted here; it reaches the database through
            			// updateArticle at its discussion tag.
            			currArticle = new Article();
                    	currArticle.setIdArticle(attributes.getValue("idArticle"));
                    	currArticle.setAuthorName(attributes.getValue("authorName"));
                    	currArticle.setDateUpdated(attributes.getValue("updated"));
                    	currArticle.setDatePublished(attributes.getValue("published"));
                    	currArticle.setArticleURL(attributes.getValue("url"));
                    	currArticle.setTitle(attributes.getValue("title"));
                    	currArticle.setIconURL(attributes.getValue("iconurl"));
                    	currArticle.setPerex(attributes.getValue("perex"));
                    	currArticle.setDateModified(attributes.getValue("modified"));
                    	currArticle.setShortText(attributes.getValue("short"));
        			}
                	else if(localName.equals("article_data")){
                		mParseArticle = true;
                	} else {
                		if(localName.equals("discussion") && articleBodyData){
                			currArticle.setDiscussionEnabled(Integer.parseInt(attributes.getValue("enabled")));
                			currArticle.setDiscussionUrl(attributes.getValue("id"));
                			currArticle.setDiscussionCount(Integer.parseInt(attributes.getValue("count")));
                			// The update carries only the fields set so far, so the article text
                			// is included only if article_data closed before this tag.
                			mDatabaseHandler.updateArticle(currArticle);
                		}
                		if(localName.equals("css")){
                			currCss = new Css();
                			currCss.setHash(attributes.getValue("hash"));
                			isParsingCss = true;
                		}
                	}
                }
        }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
        if(localName.equals("article_data")){
        	mParseArticle = false;
        	// Needs currArticle from an earlier article start tag.
        	currArticle.setText(mArticle.toString());
        	mArticle = new StringBuilder();
        }
        else if(!articlelist && localName.equals("section")) {
			// Skipped inside articleslists, whose section tags only mark ids. The section row is
			// written before its rubrics.
			mDatabaseHandler.insertSection(currSection.getID(), currSection.getTitle(), currSection.getIcon(), currSection.getUrl(), currSection.getShowInMenu());
			for (int i = 0; i < currSection.size(); i++) {
				currRubric = currSection.get(i);
				mDatabaseHandler.insertRubric(currRubric.getID(), currRubric.getTitle(), currRubric.getFK(), currRubric.getUrl());
			}
        } else { 
            if(localName.equals("lists")) {
        		for(int i = 0; i < articleRubrics.size(); i++) {
        			ArticleRubric curAB = articleRubrics.get(i);
        			// Positions count up from the base set at the last rubric; with mPage 2 the
        			// base is 40, so three links get 40, 41 and 42.
        			mDatabaseHandler.insertArticleRubric(curAB.getIdArticle(), curAB.getIdRubric(), curAB.getIdSection(), mArticleCount++);
        		}
        		// Emptied so that the next lists element writes only its own links.
        		articleRubrics.clear();
            }

        	if(localName.equals("articleslists")){
            	articlelist = false;
            }
	    	else if(localName.equals("articles") && articlelist){
	    		articleMetaData = false;
	    	}
            else if(localName.equals("articles") && !articlelist){
            	articleBodyData = false;
            }
            else if(localName.equals("sections")){
            	mParseSections = false;
            }
            else if(localName.equals("css")) {
            	isParsingCss = false;
            	currCss.setText(mCss.toString());
            	mCss = new StringBuilder();
            	mDatabaseHandler.insertCss(currCss);
            }
            else if(localName.equals("pravdaapp")){
            	// Closes the transaction opened at the root start tag.
            	mDatabaseHandler.endTransaction();
            }
        }
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String line = new String(ch, start, length);
		// SAX may split one element's text over several calls, so the text is appended; article
		// text takes precedence when both flags are set.
		if (mParseArticle) {
			mArticle.append(line);
		} else if(isParsingCss){
			mCss.append(line);
		}
	}

}
