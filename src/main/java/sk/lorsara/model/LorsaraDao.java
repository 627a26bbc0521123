package sk.lorsara.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sk.lorsara.activities.misc.Utils;

public class LorsaraDao {
    private static final String TAG = LorsaraDao.class.getSimpleName();
    private static DatabaseHelper mDbHelper;
    private static Context mContext;

    public static final String DB_NAME = "Lorsara";
    public static final int DB_VERSION = 14;

    private static SQLiteDatabase mDb;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctxt
     *            the Context within which to work
     */
    public LorsaraDao(Context ctxt) {
        mContext = ctxt;
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Returns the version of this database.
     * 
     * @return The database version.
     */
    public static int getVersion() {
        return DB_VERSION;
    }

    /**
     * Static Helper class for creating, opening, and managing database
     * versions.
     * 
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String cmd : LorsaraDbSql.DB_TABLE_CREATE) {
                db.execSQL(cmd);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Utils.logInformation("Upgrading DB from version " + oldVersion + " to version " + newVersion);
            for (String cmd : LorsaraDbSql.DB_TABLE_DROP) {
                db.execSQL(cmd);
            }

            onCreate(db);
        }
    }

    public static void deleteTitlePageData() {
        int rowsDeleted = mDb.delete("title_page", null, null);
        Utils.logDebug("Deleted rows in TitlePage: " + rowsDeleted);
    }

    /**
     * Return a Cursor over the list of all sections shown in the menu
     * 
     * @return Cursor over the menu sections
     */
    public static Cursor fetchAllSectionsCursor() {
        return mDb.query("section", new String[] { "idSection", "title", "icon" },
                "showInMenu = ?", new String[] { "true" }, null, null, null);
    }
    
    public static ArrayList<Section> fetchAllSectionsWithRubrics() {
        Cursor sectionsCursor = fetchAllSectionsCursor();
        ArrayList<Section> sections = new ArrayList<Section>();
        if (sectionsCursor.moveToFirst()) {
            for (int i = 0; i < sectionsCursor.getCount(); i++) {
                String sectionId = sectionsCursor.getString(0);
                String sectionTitle = sectionsCursor.getString(1);
                String sectionUrl = sectionsCursor.getString(2);
                Section section = new Section(sectionId, sectionTitle, sectionUrl);
                if (!sectionId.equals("sk_24h"))
                {
                    Cursor rubricsCursor = fetchAllRubricsForSection(sectionId);
                    if (rubricsCursor.moveToFirst()) {
                        for (int j = 0; j < rubricsCursor.getCount(); j++) {
                            String rubricId = rubricsCursor.getString(0);
                            String rubricTitle = rubricsCursor.getString(1);
                            Rubric rubric = new Rubric(rubricId, rubricTitle, sectionId);
                            section.add(rubric);
                            rubricsCursor.move(1);
                        }
                    }
                    rubricsCursor.close();
                }
                sections.add(section);
                sectionsCursor.move(1);
            }
        }
        sectionsCursor.close();
        return sections;
    }

    public static Cursor fetchAllArticlesForRubric(String idRubric, String idSection, int limitLow, int limitHigh) {
        String MY_QUERY = "SELECT idArticle,title,pic_URL,short_text FROM article JOIN article_rubric USING(idArticle) "
                + " WHERE idRubric = ? AND idSection = ? ORDER BY order_number ASC LIMIT " + limitLow + "," + limitHigh;

        return mDb.rawQuery(MY_QUERY, new String[] { idRubric, idSection });
    }

    public static Cursor fetchArticlesForTitlePage() {
        return mDb
                .rawQuery(
                        "SELECT idArticle,a.title,a.pic_URL,a.short_text,s.title,idSection,idRubric FROM title_page JOIN article a USING(idArticle) JOIN section s USING(idSection)",
                        null);
    }

    public static Cursor fetchMainArticlesForTitlePage() {
        return mDb
                .rawQuery(
                        "SELECT idArticle,title,big_pic FROM title_page JOIN article USING(idArticle) WHERE idSection = \"HomePage\"",
                        null);
    }

    public static Cursor fetchAllArticlesForRubric(String idRubric, String idSection, int limitLow, int limitHigh, String currentDate) {
        String MY_QUERY = "SELECT idArticle,title,pic_URL,DATETIME(date_published) FROM article JOIN article_rubric USING(idArticle) "
                + " WHERE idRubric = ? AND idSection = ? AND DATE(date_published)= ? ORDER BY order_number ASC LIMIT "
                + limitLow + "," + limitHigh;

        return mDb.rawQuery(MY_QUERY, new String[] { idRubric, idSection, currentDate });
    }

    public static Article fetchArticle(String idArticle) {
        if (idArticle != null) {
            Cursor curArticle = mDb
                    .rawQuery(
                            "SELECT idArticle,title,date_published,date_updated,author_name,perex,text,url,discussion_enabled,discussion_url,discussion_count FROM article "
                                    + " WHERE idArticle = ?", new String[] { idArticle });
            if (curArticle.moveToFirst()) {
                Article article = new Article();
                article.setIdArticle(curArticle.getString(0));
                article.setTitle(curArticle.getString(1));
                article.setDatePublished(curArticle.getString(2));
                article.setDateUpdated(curArticle.getString(3));
                article.setAuthorName(curArticle.getString(4));
                article.setPerex(curArticle.getString(5));
                article.setText(curArticle.getString(6));
                article.setArticleURL(curArticle.getString(7));
                article.setDiscussionEnabled(Integer.parseInt(curArticle.getString(8)));
                article.setDiscussionUrl(curArticle.getString(9));
                article.setDiscussionCount(Integer.parseInt(curArticle.getString(10)));
                curArticle.close();
                return article;
            }
            curArticle.close();
        }
        return null;
    }

    public static String getSectionIDFromURL(String url) {
        Cursor curID = mDb.rawQuery("SELECT idSection FROM section WHERE url = ?", new String[] { url });
        String ret = "";
        if (curID.moveToFirst()) {
            ret = curID.getString(0);
        } else {
            Utils.logError("Section ID not found! For URL: " + url);
        }
        curID.close();
        return ret;
    }

    public static String getRubricIDFromURL(String url) {
        Cursor curID = mDb.rawQuery("SELECT idRubric FROM rubric WHERE url = ?", new String[] { url });
        String ret = "";
        if (curID.moveToFirst()) {
            ret = curID.getString(0);
        } else {
            Utils.logError("Rubric ID not found! For URL: " + url);
        }
        curID.close();
        return ret;
    }
    public static SparseArray<String> getArticlesIDsForRubric(String idRubric, String idSection, int mOffset, int mCount) {
        String MY_QUERY = "SELECT idArticle FROM article JOIN article_rubric USING(idArticle) "
                + " WHERE idRubric = ? AND idSection = ? ORDER BY order_number ASC LIMIT " + mOffset + ", " + mCount;
        Cursor curArticle = mDb.rawQuery(MY_QUERY, new String[] { idRubric, idSection });
        SparseArray<String> articles = new SparseArray<String>();
        if (curArticle.moveToFirst()) {
            for (int i = 0; i < curArticle.getCount(); i++) {
                articles.put(i, curArticle.getString(0));
                curArticle.move(1);
            }
        }
        curArticle.close();
        return articles;
    }
    public static SparseArray<String> getArticlesIDsForHomePage() {
        String MY_QUERY = "SELECT idArticle FROM article JOIN title_page USING(idArticle) "
                + " WHERE idRubric = ? AND idSection = ? ";
        Cursor curArticle = mDb.rawQuery(MY_QUERY, new String[] { "all", "HomePage" });
        SparseArray<String> articles = new SparseArray<String>();
        if (curArticle.moveToFirst()) {
            for (int i = 0; i < curArticle.getCount(); i++) {
                articles.put(i, curArticle.getString(0));
                curArticle.move(1);
            }
        }
        curArticle.close();
        return articles;
    }
    public static SparseArray<String> getArticlesIDsForRubric(String idRubric, String idSection, int mOffset, int mCount, String date) {
        String MY_QUERY = "SELECT idArticle FROM article JOIN article_rubric USING(idArticle) "
                + " WHERE idRubric = ? AND idSection = ? AND DATE(date_published)= ? ORDER BY order_number ASC LIMIT "
                + mOffset + ", " + mCount;
        Cursor curArticle = mDb.rawQuery(MY_QUERY, new String[] { idRubric, idSection , date });
        SparseArray<String> articles = new SparseArray<String>();
        if (curArticle.moveToFirst()) {
            for (int i = 0; i < curArticle.getCount(); i++) {
                articles.put(i, curArticle.getString(0));
                curArticle.move(1);
            }
        }
        curArticle.close();
        return articles;
    }

    /**
     * Return a Cursor over the list of all rubrics in the database for certain
     * section
     * 
     * @return Cursor over all rubrics
     */
    public static Cursor fetchAllRubricsForSection(String id) {
        return mDb.query("rubric", new String[] { "idRubric", "title", "idSection" }, 
                "idSection = ?", new String[] { id }, null, null, null);
    }

    public static String getSectionTitleFromID(String idSection) {
        Cursor sectionTitleCursor = mDb.rawQuery("SELECT title FROM section WHERE idSection = ?", new String[] { idSection });
        String ret = "";
        if (sectionTitleCursor.moveToFirst()) {
            ret = sectionTitleCursor.getString(0);
        }
        sectionTitleCursor.close();
        return ret;
    }

    public static String getRubricTitleFromID(String idSection, String idRubric) {
        Cursor rubricTitleCursor = mDb.rawQuery("SELECT title FROM rubric WHERE idSection = ? AND idRubric = ?", new String[] { idSection, idRubric });
        String ret = "";
        if (rubricTitleCursor.moveToFirst()) {
            ret = rubricTitleCursor.getString(0);
        }
        rubricTitleCursor.close();
        return ret;
    }

    public static String getArticleTitleForID(String articleID) {
        if (articleID == null) {
            return null;
        }
        Cursor sectionTitleCursor = mDb.rawQuery("SELECT title FROM article WHERE idArticle = ?", new String[] { articleID });
        String ret = "";
        if (sectionTitleCursor.moveToFirst()) {
            ret = sectionTitleCursor.getString(0);
        }
        sectionTitleCursor.close();
        return ret;
    }

    public static void deleteSectionsAndRubrics() {
        mDb.delete("rubric", null, null);
        mDb.delete("section", null, null);
    }

    public void beginTransaction() {
        if (mDb != null) {
            mDb.beginTransaction();
        }
    }

    public void endTransaction() {
        if (mDb.isDbLockedByCurrentThread()) {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        } else {
            Utils.logError(this.getClass().getSimpleName() + " - SQLiteDB transaction couldn't be closed!");
        }
    }
    
    public long insertSection(String id, String title , String icon , String url, String showInMenu) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("idSection", id);
        initialValues.put("title", title);
        initialValues.put("icon", icon);
        initialValues.put("url", url);
        initialValues.put("showInMenu", showInMenu);
        
        return mDb.replace("section", null, initialValues);
    }
    
    public long insertRubric(String id, String title , String fk , String url) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("idRubric", id);
        initialValues.put("title", title);
        initialValues.put("idSection", fk);
        initialValues.put("url", url);
        
        return mDb.replace("rubric", null, initialValues);
    }
    
    public long insertArticle(Article art)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("idArticle", art.getIdArticle());
        initialValues.put("title", art.getTitle());
        initialValues.put("date_modified", art.getDateModified());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            initialValues.put("date_published", targetFormat.format(df.parse(art.getDatePublished())));
        } catch (ParseException e) {
            initialValues.put("date_published", art.getDatePublished());
            e.printStackTrace();
        }
        initialValues.put("perex", art.getPerex());
        initialValues.put("pic_URL", art.getIconURL());
        initialValues.put("short_text", art.getShortText());
        initialValues.put("big_pic", art.getBigImage());
        initialValues.put("discussion_enabled", art.getDiscussionEnabled());
        initialValues.put("discussion_url", art.getDiscussionUrl());
        initialValues.put("discussion_count", art.getDiscussionCount());
        return mDb.replace("article", null, initialValues);
    }

    public long updateArticle(Article art)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("idArticle", art.getIdArticle());
        initialValues.put("title", art.getTitle());
        initialValues.put("date_modified", art.getDateModified());
        initialValues.put("perex", art.getPerex());
        initialValues.put("pic_URL", art.getIconURL());
        initialValues.put("big_pic", art.getBigImage());
        initialValues.put("date_published", art.getDatePublished());
        initialValues.put("date_updated", art.getDateUpdated());
        initialValues.put("author_name", art.getAuthorName());
        initialValues.put("url", art.getArticleURL());
        initialValues.put("short_text", art.getShortText());
        initialValues.put("text", art.getText());
        initialValues.put("discussion_enabled", art.getDiscussionEnabled());
        initialValues.put("discussion_url", art.getDiscussionUrl());
        initialValues.put("discussion_count", art.getDiscussionCount());
        return mDb.replace("article", null, initialValues);
    }
    
    public long insertArticleRubric(String idArticle, String idRubric, String idSection, int orderNumber) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("idArticle", idArticle);
        initialValues.put("idRubric", idRubric);
        initialValues.put("idSection", idSection);
        initialValues.put("order_number", orderNumber);
        return mDb.replace("article_rubric", null, initialValues);
    }
    
    public long insertTitlePageData(String idArticle, String idRubric, String idSection) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("idArticle", idArticle);
        initialValues.put("idRubric", idRubric);
        initialValues.put("idSection", idSection);
        return mDb.replace("title_page", null, initialValues);
    }

    public long insertCss(Css css) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("hash", css.getHash());
        initialValues.put("text", css.getText());
        return mDb.replace("css", null, initialValues);
    }
    
    public static String getArticleCss() {
        Cursor curCss = mDb.rawQuery("SELECT text FROM css",
                new String[] {});
        String articleCss = "";
        if (curCss.moveToFirst()) 
            articleCss = curCss.getString(0);
        curCss.close();
        return articleCss;
    }
    
    public static boolean isArticleModified(String articleID)
    {
        boolean modified = true;
        Cursor curArticle = mDb.rawQuery("SELECT date_updated,date_modified FROM article "
                + "WHERE idArticle = ?", new String[] { articleID });

        Article article = new Article();
        if (curArticle.moveToFirst()) {
            article.setDateUpdated(curArticle.getString(0));
            article.setDateModified(curArticle.getString(1));
        }
        curArticle.close();
        
        // An article that was never updated counts as modified
        if (article.getDateUpdated() != null && !article.getDateUpdated().equals("")) {
            if (article.getDateModified() == null || article.getDateModified().equals(""))
                modified = false;
            else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss");
                try {
                    Date dateUpdated = df.parse(article.getDateUpdated());
                    Date dateModified = df.parse(article.getDateModified());
                    if(dateModified.after(dateUpdated)){
                        modified = true;
                    }
                    else {
                        modified = false;
                    }
                } catch (ParseException e) {
                    Utils.logError(TAG + " - " + "failed to parse date " + e.toString());
                    modified = false;
                }
            }
        }
        
        return modified;
    }
    
    public static void deleteRubric(String idSection, String idRubric) {
        int rowsDeleted = mDb.delete("article", "idArticle IN ( select idArticle from article_rubric"
                + " where idRubric = ? AND idSection = ?)", new String[] { idRubric, idSection });
        Utils.logInformation("Rows deleted in article " + idSection + ":" + idRubric + " " + rowsDeleted);
        rowsDeleted = mDb.delete("article_rubric", "idRubric = ? AND idSection = ?", new String[] { idRubric, idSection });
        Utils.logInformation("Rows deleted in article_rubric " + idSection + ":" + idRubric + " " + rowsDeleted);
    }
    
    public static boolean containsRubric(String idSection, String idRubric) {
        Cursor rubricCursor = mDb.rawQuery("SELECT * FROM "
                + "section s JOIN rubric r ON r.idSection = s.idSection WHERE s.idSection = ? AND r.idRubric = ?",
                new String[] { idSection, idRubric });

        boolean ret = false;

        if(rubricCursor.moveToFirst()) ret = true;

        rubricCursor.close();

        return ret;
    }
}
