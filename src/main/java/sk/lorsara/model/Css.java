/*
 * A stylesheet's text paired with its hash, both plain strings with no checks.
 */
package sk.lorsara.model;

public class Css {
    private String hash;
    private String text;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
