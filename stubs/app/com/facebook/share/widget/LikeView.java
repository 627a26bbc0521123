// Stand-in for the Facebook SDK's like button (a social service, not rebuilt here): a plain button
// that shows "Páči sa mi to" and keeps the object it was given; a tap does nothing.
package com.facebook.share.widget;

import android.content.Context;
import android.widget.Button;

public class LikeView extends Button {

    public enum ObjectType {
        UNKNOWN, OPEN_GRAPH, PAGE
    }

    private String mObjectId;
    private ObjectType mObjectType = ObjectType.UNKNOWN;

    public LikeView(Context context) {
        super(context);
        setText("Páči sa mi to");
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        mObjectId = objectId;
        mObjectType = objectType;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public ObjectType getObjectType() {
        return mObjectType;
    }
}
