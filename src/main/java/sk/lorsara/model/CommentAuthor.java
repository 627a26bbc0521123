/*
 * Author details for comments, matched to a Comment by authorId. When no author matches,
 * Utils.getAuthor returns a new instance of this class with every field null, so each getter here
 * may return null.
 */
package sk.lorsara.model;

public class CommentAuthor {
    /**
     * Utils.getAuthor skips any author whose id is null.
     */
    private String authorId;
    private String avatarUrl;
    private String profileUrl;
    private String screenName;

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
