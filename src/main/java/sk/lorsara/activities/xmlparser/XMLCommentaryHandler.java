package sk.lorsara.activities.xmlparser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.lorsara.model.Comment;
import sk.lorsara.model.CommentAuthor;

/**
 * Parses the XML feed for commentary.
 */
public class XMLCommentaryHandler extends DefaultHandler {	
	
	/**
	 * List of parsed comments
	 */
	private ArrayList<Comment> comments;
	/**
	 * List of parsed comment authors
	 */
	private ArrayList<CommentAuthor> commentAuthors;
	/**
	 * Buffer used to parse comment body from the XML stream
	 */
	private StringBuilder commentarySB = new StringBuilder();
	/**
	 * Current comment parsed
	 */
	private Comment currentComment = new Comment();
	/**
	 * Parser will switch to true when parsing the comment body and will append read data into commentarySB
	 */
	private boolean isParsingCommentBody;
	/**
	 * Holds link for an entire discussion
	 */
	private String disussionUrl;
	/**
	 * Number of comments in an entire discussion
	 */
	private int discussionCount;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// The root element creates fresh lists, so the getters return null until a pravdaapp
		// element has been seen.
		if(localName.equals("pravdaapp")) {
			comments = new ArrayList<Comment>();
			commentAuthors = new ArrayList<CommentAuthor>();
		} else if(localName.equals("discussion")) {
			disussionUrl = attributes.getValue("viewUrl");
			try {
				// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
				// count, so both fall back to 0.
				discussionCount = Integer.parseInt(attributes.getValue("count"));
			} catch (NumberFormatException e) {
				discussionCount = 0;
			}
		} else {
			if(localName.equals("post")) {
				// Each post replaces currentComment. It is added to the list only at the post's
				// end tag, so its text element must be nested inside the post to be kept.
				currentComment = new Comment();
				currentComment.setAuthorId(attributes.getValue("authorId"));
				currentComment.setCreated(attributes.getValue("created"));
				currentComment.setAnswerUrl(attributes.getValue("answerUrl"));
				try {
					currentComment.setDepth(Integer.parseInt(attributes.getValue("depth")));
				} catch (NumberFormatException e) {
					currentComment.setDepth(0);
				}
			}
			if(localName.equals("text")) {
				isParsingCommentBody = true;
				// Each text element gets a fresh buffer so the bodies of different posts never run
				// together.
				commentarySB = new StringBuilder();
			}
			if(localName.equals("author")) {
				CommentAuthor author = new CommentAuthor();
				author.setAuthorId(attributes.getValue("id"));
				author.setAvatarUrl(attributes.getValue("avatarUrl"));
				author.setProfileUrl(attributes.getValue("profileUrl"));
				author.setScreenName(attributes.getValue("screenName"));
				// Authors are collected apart from posts. Comments refer to them only through a
				// matching authorId.
				commentAuthors.add(author);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("text")) {
			isParsingCommentBody = false;
			// characters() may deliver one text node in several chunks, so the body is complete
			// only at the end tag.
			currentComment.setText(commentarySB.toString());
		}
		if(localName.equals("post")) {
			comments.add(currentComment);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
			String line = new String(ch, start, length);
			// Character data outside a text element, such as whitespace between tags, is dropped.
			if(isParsingCommentBody) {
				commentarySB.append(line);
			}
	}

	/**
	 * Getter for comments
	 * @return List of parsed comments
	 */
	public ArrayList<Comment> getComments() {
		return comments;
	}

	/**
	 * Getter for comment authors
	 * @return List of parsed comment authors
	 */
	public ArrayList<CommentAuthor> getCommentAuthors() {
		return commentAuthors;
	}

	/**
	 * Returns a URL that leads to whole discussion
	 * @return URL of an entire discussion
	 */
	public String getDisussionUrl() {
		return disussionUrl;
	}

	/**
	 * Returns how many comments in total are in a given discussion
	 * @return Number of comments
	 */
	public int getDiscussionCount() {
		return discussionCount;
	}
}
