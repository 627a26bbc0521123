package sk.lorsara.components.webimageview.collect;

class NullOutputException
        extends NullPointerException {
    private static final long serialVersionUID = 0;

    public NullOutputException(String s) {
        super(s);
    }
}
