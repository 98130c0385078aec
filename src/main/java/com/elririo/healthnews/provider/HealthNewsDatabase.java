/*
 * Stores per-article state for health news feeds in two SQLite tables: health_news_table keeps
 * read, favorite and flagged flags keyed by article id and feed type, and health_news_data_table
 * keeps the saved article content keyed by news_id and type. The mark methods insert or update the
 * flag row, saveNews inserts or updates the content row, and deleteNews removes content only while
 * no flag row for it is favorite or flagged. getSavedNewsList joins the two tables to rebuild
 * LatestNews objects for the saved lists. All public methods except the static bitmap helper are
 * synchronized on this instance, and the private check helpers run on the caller's open database.
 */
package com.elririo.healthnews.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elririo.common.news.model.HealthNewsFeedsEnumerator;
import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.model.LatestNewsList;
import com.elririo.healthnews.fragments.SavedNewsListFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class HealthNewsDatabase {

    /**
     * Supplies the database handle every method opens; the close calls in the finally blocks act
     * on what this helper returns.
     */
    private HealthNewsSQLiteOpenHelper helper;

    /**
     * Passing the application context lets the helper outlive any single screen that creates this
     * object.
     */
    public HealthNewsDatabase(Context appContext) {
        helper = new HealthNewsSQLiteOpenHelper(appContext);
    }

    // ====================================================== /
    // ==========[ reads ]=================================== /
    // ====================================================== /

    // The reads close the helper's one shared database, so they hold the writes' lock: a read
    // can't close it under a write on another thread.

    public synchronized List<Long> getReadNews(HealthNewsFeedsEnumerator item) {
        // Returns the ids of rows of this feed type whose read flag is 1; an empty list means no
        // match or a logged SQLException.
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        List<Long> newsIdsList = new ArrayList<Long>();

        try {
            String[] columns = { "id" };
            String where = "read = 1 AND type = ? ";
            String[] conditions = { item.code() };

            cursor = db.query("health_news_table", columns, where, conditions, null, null, null, null);

            // moveToFirst on an empty cursor leaves it after the last row, so the isAfterLast
            // check below skips the loop and the list stays empty.
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                do {
                    newsIdsList.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            // The error is only logged, so callers cannot tell a failed query from an empty
            // result.
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return newsIdsList;
    }

    /**
     * Same query shape as getReadNews, filtering on favorite = 1 for the given feed type.
     */
    public synchronized List<Long> getFavoriteNews(HealthNewsFeedsEnumerator item) {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        List<Long> newsIdsList = new ArrayList<Long>();

        try {
            String[] columns = { "id" };
            String where = "favorite = 1 AND type = ? ";
            String[] conditions = { item.code() };

            cursor = db.query("health_news_table", columns, where, conditions, null, null, null, null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                do {
                    newsIdsList.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return newsIdsList;
    }

    /**
     * Same query shape as getReadNews, filtering on flagged = 1 for the given feed type.
     */
    public synchronized List<Long> getFlaggedNews(HealthNewsFeedsEnumerator item) {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        List<Long> newsIdsList = new ArrayList<Long>();

        try {
            String[] columns = { "id" };
            String where = "flagged = 1 AND type = ? ";
            String[] conditions = { item.code() };

            cursor = db.query("health_news_table", columns, where, conditions, null, null, null, null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                do {
                    newsIdsList.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return newsIdsList;
    }

    // ====================================================== /
    // ==========[ updates ]================================= /
    // ====================================================== /

    public synchronized void maskNewAsRead(long newsId , HealthNewsFeedsEnumerator item , boolean read) {
        // Upserts one flag on the row for (newsId, type): the existence check and the write run on
        // the same handle.
        SQLiteDatabase db = helper.getWritableDatabase();

        // The update path writes only the read column plus the key columns, so the row's favorite
        // and flagged values stay as they were.
        if (checkIfEntryExists(newsId, item, db)) {
            ContentValues values = new ContentValues();
            values.put("id", newsId);
            values.put("type", item.code());
            // The boolean goes into ContentValues and SQLite stores it as 1 or 0, which the "= 1"
            // filters in the reads match.
            values.put("read", read);

            String where = "id = ? AND type = ?";
            String[] whereConditions = { String.valueOf(newsId) , item.code() };

            db.update("health_news_table", values, where, whereConditions);
        } else {
            ContentValues values = new ContentValues();
            values.put("id", newsId);
            values.put("type", item.code());
            values.put("read", read);
            // A new row starts with the other two flags at 0, so marking an unseen article as read
            // does not make it favorite or flagged.
            values.put("favorite", 0);
            values.put("flagged", 0);

            db.insert("health_news_table", null, values);
        }
    }

    /**
     * Works like maskNewAsRead but for the favorite column; a new row gets read and flagged set to
     * 0.
     */
    public synchronized void maskNewAsFavorite(long newsId , HealthNewsFeedsEnumerator item , boolean favorite) {
        SQLiteDatabase db = helper.getWritableDatabase();

        if (checkIfEntryExists(newsId, item, db)) {
            ContentValues values = new ContentValues();
            values.put("id", newsId);
            values.put("type", item.code());
            values.put("favorite", favorite);

            String where = "id = ? AND type = ?";
            String[] whereConditions = { String.valueOf(newsId) , item.code() };
            db.update("health_news_table", values, where, whereConditions);
        } else {
            ContentValues values = new ContentValues();
            values.put("id", newsId);
            values.put("type", item.code());
            values.put("read", 0);
            values.put("favorite", favorite);
            values.put("flagged", 0);

            db.insert("health_news_table", null, values);
        }
    }

    /**
     * Works like maskNewAsRead but for the flagged column; a new row gets read and favorite set to
     * 0.
     */
    public synchronized void maskNewAsFlagged(long newsId , HealthNewsFeedsEnumerator item , boolean flagged) {
        SQLiteDatabase db = helper.getWritableDatabase();

        if (checkIfEntryExists(newsId, item, db)) {
            ContentValues values = new ContentValues();
            values.put("id", newsId);
            values.put("type", item.code());
            values.put("flagged", flagged);

            String where = "id = ? AND type = ?";
            String[] whereConditions = { String.valueOf(newsId) , item.code() };

            db.update("health_news_table", values, where, whereConditions);
        } else {
            ContentValues values = new ContentValues();
            values.put("id", newsId);
            values.put("type", item.code());
            values.put("read", 0);
            values.put("favorite", 0);
            values.put("flagged", flagged);

            db.insert("health_news_table", null, values);
        }
    }

    // ====================================================== /
    // ==========[ news ]==================================== /
    // ====================================================== /

    public synchronized void saveNews(LatestNews news, HealthNewsFeedsEnumerator item) {
        // Upserts the article content for (news id, type): an existing row is updated in place,
        // otherwise a row is inserted with the key columns included.
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            if (checkIfNewsIsSaved(news.getId(), item, db)) {
                ContentValues values = new ContentValues();
                values.put("title", news.getTitle());
                values.put("subtitle", news.getSubtitle());
                values.put("teaser", news.getTeaser());
                // The date is stored as ISO-8601 text in a fixed-width pattern, which is what
                // getSavedNewsList parses back and what its descending order by date sorts on.
                values.put("date", ISODateTimeFormat.dateTime().print(new DateTime(news.getDate())));
                values.put("specialties", news.getSpecialtiesAsString());
                values.put("body", news.getBody());
                values.put("link", news.getLink());
                values.put("image_url", news.getImageUrl());
                // With no image in memory the column is left out of the update, so an image stored
                // earlier is kept instead of being cleared.
                if (news.getImage() != null) {
                    // Quality 100 makes the JPEG encoder keep as much detail as it can, so the
                    // stored blob is as large as JPEG allows for this bitmap.
                    values.put("image", getByteArrayFromBitmap(news.getImage(), 100));
                }
                values.put("thumb_image_url", news.getThumbImageUrl());
                if (news.getThumbImage() != null) {
                    values.put("thumb_image", getByteArrayFromBitmap(news.getThumbImage(), 100));
                }

                // The content table uses news_id for the article id, while the flag table uses id.
                String where = "news_id = ? AND type = ?";
                String[] whereConditions = { String.valueOf(news.getId()) , item.code() };

                db.update("health_news_data_table", values, where, whereConditions);
            } else {
                ContentValues values = new ContentValues();
                values.put("news_id", news.getId());
                values.put("type", item.code());
                values.put("title", news.getTitle());
                values.put("subtitle", news.getSubtitle());
                values.put("teaser", news.getTeaser());
                values.put("date", ISODateTimeFormat.dateTime().print(new DateTime(news.getDate())));
                values.put("specialties", news.getSpecialtiesAsString());
                values.put("body", news.getBody());
                values.put("link", news.getLink());
                values.put("image_url", news.getImageUrl());
                if (news.getImage() != null) {
                    values.put("image", getByteArrayFromBitmap(news.getImage(), 100));
                }
                values.put("thumb_image_url", news.getThumbImageUrl());
                if (news.getThumbImage() != null) {
                    values.put("thumb_image", getByteArrayFromBitmap(news.getThumbImage(), 100));
                }

                db.insert("health_news_data_table", null, values);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Saved content is removed only when the flag row for the same id and type is neither favorite
     * nor flagged; otherwise the call does nothing, so a favorite article stays in the saved list.
     */
    public synchronized void deleteNews(long newsId , HealthNewsFeedsEnumerator item) {
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            // Both checks read health_news_table, but the delete targets health_news_data_table;
            // with no flag row both checks return false and the content is deleted.
            if (!checkIfEntryIsFavorite(newsId, item, db) && !checkIfEntryIsFlagged(newsId, item, db)) {
                String where = "news_id = ? AND type = ?";
                String[] whereConditions = { String.valueOf(newsId) , item.code() };
                db.delete("health_news_data_table", where, whereConditions);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Builds the saved list for the given tab: FAVORITES and FLAGGED add a filter on the joined
     * flag row, and any other value returns every saved article, newest first.
     */
    public synchronized LatestNewsList getSavedNewsList(SavedNewsListFragment.SavedNewsTypeEnumerator item) {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        // saved news data joined with their favorite / flagged state
        String sql = "select d.*, n.{6}, n.{7} from {0} d left join {1} n on d.{2} = n.{3} and d.{4} = n.{5}";

        LatestNewsList savedNewsList = new LatestNewsList();
        try {
            // MessageFormat fills the numbered slots, giving "select d.*, n.favorite, n.flagged
            // from health_news_data_table d left join health_news_table n on d.news_id = n.id and
            // d.type = n.type".
            sql = MessageFormat.format(sql, "health_news_data_table", "health_news_table", "news_id", "id", "type", "type", "favorite", "flagged");
            if (item.equals(SavedNewsListFragment.SavedNewsTypeEnumerator.FAVORITES)) {
                // Filtering on a column of the left-joined table drops content rows that have no
                // flag row, so only articles with a matching favorite flag remain.
                sql += " where n.favorite = 1 ";
            } else if (item.equals(SavedNewsListFragment.SavedNewsTypeEnumerator.FLAGGED)) {
                sql += " where n.flagged = 1 ";
            }
            // The order is applied to the ISO date text written by saveNews, newest first.
            sql += " order by d.date desc";
            cursor = db.rawQuery(sql, null);

            // moveToFirst returns false on an empty result, so no LatestNews is built and the
            // empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    LatestNews latestNews = new LatestNews(cursor.getLong(cursor.getColumnIndex("news_id")));
                    latestNews.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    latestNews.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                    latestNews.setTeaser(cursor.getString(cursor.getColumnIndex("teaser")));
                    // Parses the text written by saveNews; text in any other format throws and is
                    // caught below.
                    latestNews.setDate(ISODateTimeFormat.dateTime().parseDateTime(cursor.getString(cursor.getColumnIndex("date"))).toDate());
                    latestNews.setSpecialties(cursor.getString(cursor.getColumnIndex("specialties")));
                    latestNews.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    latestNews.setLink(cursor.getString(cursor.getColumnIndex("link")));
                    latestNews.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                    byte[] imageByteArr = cursor.getBlob(cursor.getColumnIndex("image"));
                    // A row saved without an image has no blob, so the image stays unset rather
                    // than decoding zero bytes.
                    if (imageByteArr != null && imageByteArr.length > 0) {
                        latestNews.setImage(BitmapFactory.decodeByteArray(imageByteArr, 0, imageByteArr.length));
                    }
                    latestNews.setThumbImageUrl(cursor.getString(cursor.getColumnIndex("thumb_image_url")));
                    byte[] thumbImageByteArr = cursor.getBlob(cursor.getColumnIndex("thumb_image"));
                    if (thumbImageByteArr != null && thumbImageByteArr.length > 0) {
                        latestNews.setThumbImage(BitmapFactory.decodeByteArray(thumbImageByteArr, 0, thumbImageByteArr.length));
                    }
                    // Saved entries are shown as read and complete, so the caller does not need to
                    // fetch them again.
                    latestNews.setUnread(false);
                    latestNews.setFullyLoaded(true);
                    latestNews.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
                    latestNews.setFlagged(cursor.getInt(cursor.getColumnIndex("flagged")) == 1);

                    savedNewsList.add(latestNews);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return savedNewsList;
    }

    // ====================================================== /
    // ==========[ helpers ]================================= /
    // ====================================================== /

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] bArray = bos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the ignored IOException cannot
            // lose data.
            bos.close();
        } catch (IOException e) { }
        return bArray;
    }

    /**
     * Counts matching flag rows in one query; any count above zero means true, so duplicate rows
     * for the same key still count as present.
     */
    private boolean checkIfEntryExists(long newsId , HealthNewsFeedsEnumerator type, SQLiteDatabase db ) {
        long num = 0;
        SQLiteStatement statement = null;

        try {
            // The statement is closed in finally, but the database is not, because it belongs to
            // the calling method that opened it.
            statement = db.compileStatement("SELECT COUNT(*) FROM health_news_table WHERE id = ? AND type = ?");
            statement.bindLong(1 , newsId);
            statement.bindString(2, type.code());
            num = statement.simpleQueryForLong();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return num > 0;
    }

    /**
     * Like checkIfEntryExists, with favorite = 1 added to the filter; it returns false when there
     * is no flag row.
     */
    private boolean checkIfEntryIsFavorite(long newsId , HealthNewsFeedsEnumerator type, SQLiteDatabase db ) {
        long num = 0;
        SQLiteStatement statement = null;

        try {
            statement = db.compileStatement("SELECT COUNT(*) FROM health_news_table WHERE id = ? AND type = ? AND favorite = 1");
            statement.bindLong(1 , newsId);
            statement.bindString(2, type.code());
            num = statement.simpleQueryForLong();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return num > 0;
    }

    /**
     * Like checkIfEntryExists, with flagged = 1 added to the filter; it returns false when there
     * is no flag row.
     */
    private boolean checkIfEntryIsFlagged(long newsId , HealthNewsFeedsEnumerator type, SQLiteDatabase db ) {
        long num = 0;
        SQLiteStatement statement = null;

        try {
            statement = db.compileStatement("SELECT COUNT(*) FROM health_news_table WHERE id = ? AND type = ? AND flagged = 1");
            statement.bindLong(1 , newsId);
            statement.bindString(2, type.code());
            num = statement.simpleQueryForLong();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return num > 0;
    }

    /**
     * Checks the content table, keyed by news_id and type, so saveNews can choose between update
     * and insert.
     */
    private boolean checkIfNewsIsSaved(long newsId , HealthNewsFeedsEnumerator type, SQLiteDatabase db ) {
        long num = 0;
        SQLiteStatement statement = null;

        try {
            statement = db.compileStatement("SELECT COUNT(*) FROM health_news_data_table WHERE news_id = ? AND type = ?");
            statement.bindLong(1 , newsId);
            statement.bindString(2, type.code());
            num = statement.simpleQueryForLong();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return num > 0;
    }

}
