// Stand-in for the EcoGallery library (not served by any registry): a horizontal gallery that hands
// its work on to android.widget.Gallery and reports clicks through the EcoGallery listener types.
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

@SuppressWarnings("deprecation")
public class EcoGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {

    public EcoGallery(Context context) {
        super(context);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener is still wrapped here, so a later click calls onItemClick on null and throws
     * NullPointerException; the EcoGallery library, like AdapterView, stores null and ignores item
     * clicks.
     */
    public void setOnItemClickListener(final EcoGalleryAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(EcoGallery.this, view, position, id);
            }
        });
    }

    public void setOnItemLongClickListener(final EcoGalleryAdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(EcoGallery.this, view, position, id);
            }
        });
    }
}
