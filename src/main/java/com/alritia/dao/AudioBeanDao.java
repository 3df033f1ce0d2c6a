/*
 * Maps AudioBean objects to rows of the AUDIO_BEAN table through greenDAO. The Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind indexes and the 0-based cursor offsets
 * all follow the same ten-column order, so a column moved in one place must move in all of them.
 * Writes go through the two bindValues overloads, reads through readEntity and readKey, and the
 * primary key is the primitive id column at position 2.
 */
package com.alritia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alritia.entity.AudioBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AUDIO_BEAN".
*/
public class AudioBeanDao extends AbstractDao<AudioBean, Long> {

    public static final String TABLENAME = "AUDIO_BEAN";

    /**
     * Properties of entity AudioBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, matching the order of columns in createTable
         * and the offsets used when reading.
         */
        public final static Property AudioFile = new Property(0, String.class, "audioFile", false, "AUDIO_FILE");
        public final static Property Duration = new Property(1, String.class, "duration", false, "DURATION");
        /**
         * Only this property is marked as the primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(2, long.class, "id", true, "_id");
        public final static Property IsFavorite = new Property(3, String.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property Pic = new Property(4, String.class, "pic", false, "PIC");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property IsHavePpt = new Property(6, String.class, "isHavePpt", false, "IS_HAVE_PPT");
        public final static Property IsCheck = new Property(7, boolean.class, "isCheck", false, "IS_CHECK");
        public final static Property ShareUrl = new Property(8, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property Sort = new Property(9, int.class, "sort", false, "SORT");
    }


    public AudioBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form links the DAO to its DaoSession.
     */
    public AudioBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_BEAN\" (" + //
                "\"AUDIO_FILE\" TEXT," + // 0: audioFile
                "\"DURATION\" TEXT," + // 1: duration
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 2: id
                "\"IS_FAVORITE\" TEXT," + // 3: isFavorite
                "\"PIC\" TEXT," + // 4: pic
                "\"TITLE\" TEXT," + // 5: title
                "\"IS_HAVE_PPT\" TEXT," + // 6: isHavePpt
                "\"IS_CHECK\" INTEGER NOT NULL ," + // 7: isCheck
                "\"SHARE_URL\" TEXT," + // 8: shareUrl
                "\"SORT\" INTEGER NOT NULL );"); // 9: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioBean entity) {
        // Clearing first matters because null strings are skipped below; without it a reused
        // statement would keep the previous entity's value in those slots instead of NULL.
        stmt.clearBindings();
 
        String audioFile = entity.getAudioFile();
        if (audioFile != null) {
            stmt.bindString(1, audioFile);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(2, duration);
        }
        // The key is always bound, with no null check, since the id property is a primitive long.
        stmt.bindLong(3, entity.getId());
 
        String isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindString(4, isFavorite);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String isHavePpt = entity.getIsHavePpt();
        if (isHavePpt != null) {
            stmt.bindString(7, isHavePpt);
        }
        // The boolean is stored as 1 or 0 in the NOT NULL INTEGER column and read back by testing
        // the value against zero.
        stmt.bindLong(8, entity.getIsCheck() ? 1L: 0L);
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(9, shareUrl);
        }
        stmt.bindLong(10, entity.getSort());
    }

    /**
     * Same bindings as the overload above, for a plain Android SQLiteStatement; a change to one
     * must be repeated in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioBean entity) {
        stmt.clearBindings();
 
        String audioFile = entity.getAudioFile();
        if (audioFile != null) {
            stmt.bindString(1, audioFile);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(2, duration);
        }
        stmt.bindLong(3, entity.getId());
 
        String isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindString(4, isFavorite);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String isHavePpt = entity.getIsHavePpt();
        if (isHavePpt != null) {
            stmt.bindString(7, isHavePpt);
        }
        stmt.bindLong(8, entity.getIsCheck() ? 1L: 0L);
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(9, shareUrl);
        }
        stmt.bindLong(10, entity.getSort());
    }

    @Override
    protected final Long updateKeyAfterInsert(AudioBean entity, long rowId) {
        // The row id SQLite returns is written back to the entity so it holds the key of its new
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioBean entity) {
        if(entity != null) {
            // Returns the id boxed as Long; only a null entity yields null.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioBean entity) {
        // Any call to hasKey throws, so callers must not rely on it for this entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * offset is the cursor column where this entity's columns start, so table column i is read at
     * offset + i; for example with offset 0, title comes from column 5.
     */
    @Override
    public AudioBean readEntity(Cursor cursor, int offset) {
        AudioBean entity = new AudioBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // audioFile
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // duration
            cursor.getLong(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // isFavorite
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pic
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // isHavePpt
            cursor.getShort(offset + 7) != 0, // isCheck
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // shareUrl
            cursor.getInt(offset + 9) // sort
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioBean entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the constructor form above.
        entity.setAudioFile(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDuration(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.getLong(offset + 2));
        entity.setIsFavorite(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsHavePpt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsCheck(cursor.getShort(offset + 7) != 0);
        entity.setShareUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSort(cursor.getInt(offset + 9));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at position 2 after the offset, without building an entity.
        return cursor.getLong(offset + 2);
    }
}
