/*
 * Click listener for a single home page article. It packs the article's id and title, the fixed
 * rubric "all" and section "HomePage", the title page flag and the given position into a Bundle,
 * then starts ArticleActivity with it.
 */
package sk.lorsara.activities.main.titlepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sk.lorsara.activities.article.ArticleActivity;
import sk.lorsara.model.Article;

/**
 * Listener pre spravne zobrazenie clanku a informacii po jeho kliku.
 */
public class TitlePageArticleOnClickListener implements View.OnClickListener {

    private Activity mActivity;
    private Article mArticle;
    private int mPosition;

    public TitlePageArticleOnClickListener(Activity activity, int position, Article article) {
        mActivity = activity;
        mPosition = position;
        mArticle = article;
    }

    public void onClick(View v) {
        Bundle sArgs = new Bundle();

        // Uses the same bundle keys as TitlePage.getBundleForActivity.
        sArgs.putString("idArticle", mArticle.getIdArticle());
        sArgs.putString("title", mArticle.getTitle());
        sArgs.putString("idRubric", "all");
        sArgs.putString("idSection", "HomePage");
        sArgs.putBoolean("fromTitlePage", true);
        sArgs.putInt("position", mPosition);

        Intent intent = new Intent(mActivity, ArticleActivity.class);
        intent.putExtras(sArgs);
        mActivity.startActivity(intent);

    }
}
