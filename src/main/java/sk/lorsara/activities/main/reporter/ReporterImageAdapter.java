/*
 * Gallery adapter over a list of local image file paths: each item is the path string and its id
 * is its position. The list is held by reference, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package sk.lorsara.activities.main.reporter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import sk.lorsara.activities.misc.Utils;

public class ReporterImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mSelectedImagePath;

    public ReporterImageAdapter(Context c, List<String> selectedImagePaths) {
        mContext = c;
        mSelectedImagePath = selectedImagePaths;
    }

    public int getCount() {
        return mSelectedImagePath.size();
    }

    public Object getItem(int position) {
        return mSelectedImagePath.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // A new ImageView is created on every call, and pConvertView is never reused.
        ImageView imageView = new ImageView(mContext);

        Uri imageUri = Uri.fromFile(new File(mSelectedImagePath.get(pPosition)));
        // Picasso loads the file from the path turned into a file URI. It resizes the image to a
        // square of Utils.convertPxToDp(100) on each side and center-crops it into the view.
        Picasso.with(mContext)
                .load(imageUri)
                .resize(Utils.convertPxToDp(mContext, 100), Utils.convertPxToDp(mContext, 100))
                .centerCrop()
                .into(imageView);

        return imageView;
    }
}
