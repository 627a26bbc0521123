/*
 * Rebuilds the title page tables from one feed inside a database transaction, which opens at the
 * root element and closes at its end tag. Before the articles element opens, section, rubric and
 * article tags collect links from each article to the section and rubric it appears under. The
 * close of lists writes those links in feed order. Inside articles, every article tag becomes an
 * inserted row built only from its attributes, so element text is ignored.
 */
package sk.lorsara.activities.xmlparser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.ArticleRubric;
import sk.lorsara.model.LorsaraDao;

public class XMLTitlePageHandler extends DefaultHandler {
	private LorsaraDao mDatabaseHandler;
	/**
	 * Created at the root element and emptied after each lists flush.
	 */
	private ArrayList<ArticleRubric> articleRubrics;
	private String currArticleID;
	/**
	 * Set while inside articles; it decides whether an article tag is a list link or a row to
	 * insert.
	 */
	private boolean articleMetaData = false;
	private Article currArticle;
	/**
	 * Ids from the latest section and rubric tags, attached to each later list article; null until
	 * such a tag has been seen.
	 */
	private String lastSection;
	private String lastRubric;
	public XMLTitlePageHandler(LorsaraDao databaseHandler) {
		mDatabaseHandler = databaseHandler;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
		
        if(localName.equals("pravdaapp")) {
        	// The transaction is ended at the pravdaapp end tag, or by XMLLorsaraParser if parsing
        	// throws.
        	mDatabaseHandler.beginTransaction();
        	// Delete old title page data
        	LorsaraDao.deleteTitlePageData();
        	articleRubrics = new ArrayList<ArticleRubric>();
        } else {
    		if(!articleMetaData){
            	
            	if(localName.equals("section")){
            		lastSection = attributes.getValue("idSection");
            		return;
            	} else if(localName.equals("rubric")){
            		lastRubric = attributes.getValue("idRubric");
            		return;
            	} else if(localName.equals("article")){
            		currArticleID = attributes.getValue("idArticle");
            		// For example, section A, then rubric B, then articles X and Y yield the links
            		// (X,B,A) and (Y,B,A).
            		articleRubrics.add(new ArticleRubric(currArticleID, lastRubric, lastSection));
            		return;
            	}
            }
            
            // Any articles element switches mode here, whereas XMLLorsaraHandler also checks that
            // it is inside an article list.
            if(localName.equals("articles")){
            	articleMetaData =true;
            } else if(articleMetaData && localName.equals("article")){
            	currArticle = new Article();
            	currArticle.setIdArticle(attributes.getValue("idArticle"));
            	currArticle.setTitle(attributes.getValue("title"));
            	currArticle.setIconURL(attributes.getValue("iconurl"));
            	// The sphp_icon attribute is stored as the big image; XMLLorsaraHandler does not
            	// read it.
            	currArticle.setBigImage(attributes.getValue("sphp_icon"));
            	currArticle.setPerex(attributes.getValue("perex"));
            	currArticle.setDateModified(attributes.getValue("modified"));
            	currArticle.setDatePublished(attributes.getValue("published"));
            	currArticle.setShortText(attributes.getValue("short"));
            	Utils.logDebug("Inserting " + currArticle.toString());
            	// Rows are inserted as each start tag is read, since every value comes from
            	// attributes.
            	mDatabaseHandler.insertArticle(currArticle);
            }
        }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
        if(localName.equals("lists")) {

    		for(int i = 0; i < articleRubrics.size(); i++) {
    			ArticleRubric curAB = articleRubrics.get(i);
    			Utils.logDebug("Inserting article rubric for title page " + 
    			curAB.getIdArticle() + " " + curAB.getIdRubric() + " " + curAB.getIdSection());
    			// Unlike XMLLorsaraHandler, no position value is stored. The rows are written in
    			// feed order.
    			mDatabaseHandler.insertTitlePageData(curAB.getIdArticle(), curAB.getIdRubric(), curAB.getIdSection());
    		}
    		// Cleared so that a later lists element writes only its own links.
    		articleRubrics.clear();
        }

    	if(localName.equals("articles") ){
    		articleMetaData = false;
    	} else if(localName.equals("pravdaapp")) {
    		// Closes the transaction opened at the root start tag.
    		mDatabaseHandler.endTransaction();
    	}
	}

	/**
	 * Left empty because every stored value comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

}
