package sk.lorsara.activities.xmlparser;

import android.content.SharedPreferences;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import sk.lorsara.components.asyncactivity.AsyncActivityTask;
import sk.lorsara.model.LorsaraDao;

/**
 * Starts an asynchronous task to parse a given URL
 */
public class XMLLorsaraParser extends AsyncActivityTask {

	private SharedPreferences mPreferences;
	private LorsaraDao mDatabaseHandler;
	private String mUrl;
	private String mIDRubric;
	private int mPage;
	private XMLParsingTask mTask;
	private DefaultHandler mXMLHandler;
	private String mIDArticle;
	private boolean animate;
	private int mPosition;

	/**
	 * Constructs a new instance of XMLLorsaraParser with given parameters
	 * @param paURL URL to download the XML from
	 * @param databaseHandler Instance of database handler
	 * @param prefs SharedPreferences that will be used to store basic extra data about articles
	 * @param task An instance of XMLParsingTask
	 */
	public XMLLorsaraParser(String paURL, LorsaraDao databaseHandler, SharedPreferences prefs, XMLParsingTask task) {
		mUrl = paURL;
		mDatabaseHandler = databaseHandler;
		mPreferences = prefs;
		mTask = task;
	}
	
	/**
	 * Constructs a new instance of XMLLorsaraParser with given parameters
	 * @param paURL URL to download the XML from
	 * @param databaseHandler Instance of database handler
	 * @param prefs SharedPreferences that will be used to store basic extra data about articles
	 * @param task An instance of XMLParsingTask
	 * @param position Current position in some list
	 */
	public XMLLorsaraParser(String paURL, LorsaraDao databaseHandler, SharedPreferences prefs, XMLParsingTask task, int position) {
		this(paURL, databaseHandler, prefs, task);
		mPosition = position;
	}

	@Override
	protected void preExecute() {
	}

	@Override
	protected void postExecute(Object exception) {
	}

	@Override
	protected Object doInBackground(Object... o) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Element names are read from localName, which a parser fills only when namespace aware.
			spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are never resolved
            xr.setEntityResolver(new EntityResolver() {
            	@Override
            	public InputSource resolveEntity(String publicId, String systemId) {
            		// An empty source makes every external DTD or entity resolve to no content.
            		// Returning null would let the parser fetch the systemId itself.
            		return new InputSource(new StringReader(""));
            	}
            });
            URL sourceUrl = new URL(mUrl);
			// The task picks the handler. Every task except the title page and the discussion uses
			// XMLLorsaraHandler.
			switch(mTask) {
				case PARSING_TITLE_PAGE:
					mXMLHandler = new XMLTitlePageHandler(mDatabaseHandler);
					xr.setContentHandler(mXMLHandler);
					xr.parse(new InputSource(sourceUrl.openStream()));
					break;
				case PARSING_ARTICLE_DISCUSSION:
					mXMLHandler = new XMLCommentaryHandler();
					xr.setContentHandler(mXMLHandler);
					xr.parse(new InputSource(sourceUrl.openStream()));
					break;
				default:
					// mPage is 0 unless setPage was called before execution, so list positions
					// start at 0 by default.
					mXMLHandler = new XMLLorsaraHandler(mDatabaseHandler, mPreferences, mPage);
					xr.setContentHandler(mXMLHandler);
					xr.parse(new InputSource(sourceUrl.openStream()));
					break;
			}
			// setResult gets 1 on success and the thrown exception on any failure, including
			// network and malformed XML errors.
			setResult(1);
		} catch(Exception e) {
			// Parsing went very wrong, terminate the transaction explicitly
			mDatabaseHandler.endTransaction();
			e.printStackTrace();
			setResult(e);	
		}
		
		return null;
	}

	public String getIDRubric() {
		return mIDRubric;
	}

	public void setIDRubric(String idRubric) {
		mIDRubric = idRubric;
	}

	public String getIDArticle() {
		return mIDArticle;
	}

	public void setIDArticle(String mIDArticle) {
		this.mIDArticle = mIDArticle;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPage(int mPage) {
		this.mPage = mPage;
	}

	public XMLParsingTask getTask() {
		return mTask;
	}
	
	/**
	 * Sets a flag determining if list should animate next elements in
	 * @param animate True if the list should animate next elements in
	 */
	public void setAnimate(boolean animate){
		this.animate = animate;
	}
	
	public boolean shouldAnimate(){
		return animate;
	}
	
	/**
	 * Getter for XMLCommentaryHandler
	 * @return Returns the instance of XML handler if it is instance of XMLCommentaryHandler. Returns null otherwise.
	 */
	public XMLCommentaryHandler getHandler() {
		// This is also null before doInBackground has assigned a handler.
		return mXMLHandler instanceof XMLCommentaryHandler ? (XMLCommentaryHandler)mXMLHandler : null;
	}
}
