/*
 * Shows the pictures of an ImageGallery taken from the starting Intent in a ViewPager, one
 * inflated page per picture with its image, title and author. Both the gallery ("gallery") and the
 * first page shown ("imagePosition") come from Intent extras. The anonymous adapter reads the
 * gallery's list on every call, so the page count and the contents of each page follow that list.
 */
package sk.lorsara.activities.article.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.lorsara.activities.TrackedActivity;
import sk.lorsara.components.webimageview.WebImageView;
import sk.lorsara.model.ImageGallery;
import sk.lorsara.model.Picture;
import sk.prosoft.lorsara.R;

/**
 * Shows the pictures of an article's gallery full size, one a page, from the one tapped.
 */
public class ArticleGalleryActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_article_gallery);

        // The Intent must carry an ImageGallery under this key, because every adapter method below
        // uses it with no null check.
        final ImageGallery gallery = (ImageGallery) getIntent().getSerializableExtra("gallery");
        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return gallery.getPictures().size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Picture picture = gallery.getPicture(position);
                // The page is inflated with attachToRoot false and then added by hand, so the view
                // returned is exactly the child that isViewFromObject and destroyItem later match.
                View page = getLayoutInflater().inflate(R.layout.v_gallery_picture, container, false);
                ((WebImageView) page.findViewById(R.id.gallery_picture_image)).setImageUrl(picture.getPicUrl());
                ((TextView) page.findViewById(R.id.gallery_picture_title)).setText(picture.getPicTitle());
                ((TextView) page.findViewById(R.id.gallery_picture_author)).setText(picture.getAuthor());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Each page is its own key object, so removing the key removes the page that
                // instantiateItem added.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // This runs after setAdapter so the pager has pages to move to. With no extra, the default
        // 0 opens the first picture.
        pager.setCurrentItem(getIntent().getIntExtra("imagePosition", 0));
    }

    @Override
    public String getActivityName() {
        return "Aktivita: Galéria";
    }
}
