// Stand-in for the EcoGallery library's adapter view (not served by any registry): the listener
// types that the app uses, for a gallery that hands its work on to android.widget.Gallery.
package us.feras.ecogallery;

import android.view.View;
import android.widget.Adapter;

public interface EcoGalleryAdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
    }

    interface OnItemLongClickListener {
        boolean onItemLongClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
    }
}
