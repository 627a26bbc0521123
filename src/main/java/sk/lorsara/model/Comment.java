/*
 * One discussion comment as plain fields. Its authorId is looked up by Utils.getAuthor against a
 * list of CommentAuthor, which yields an empty author when no id matches.
 */
package sk.lorsara.model;

public class Comment {
    private String authorId;
    /**
     * Kept as text, with no parsing or checks.
     */
    private String created;
    private String answerUrl;
    private int depth;
    private String text;

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
