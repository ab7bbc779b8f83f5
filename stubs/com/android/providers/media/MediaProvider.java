/*
 * Stand-in for Android's MediaStore, which Robolectric lacks: a ContentProvider for the authority
 * "media" that the host registers. On its first query it scans the folder that the system property
 * "media.dir" names (default target/media), laid out as <artist>/<album>/<nn title>.wav with an
 * optional cover.png per album, into SQLite: the audio table, and the albums, artists and
 * artist-albums views over it. Queries and selections run as the app writes them; files open for
 * reading.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ALBUMS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/artists/#/albums", ARTIST_ALBUMS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (mDb == null) {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_art TEXT, duration INTEGER,"
                    + " is_music INTEGER, mime_type TEXT)");
            mDb.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, album_art, COUNT(*) AS numsongs"
                    + " FROM audio GROUP BY album_id");
            mDb.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
            mDb.execSQL("CREATE VIEW artist_albums AS SELECT album_id AS _id, artist_id, album, artist, album_art,"
                    + " COUNT(*) AS numsongs FROM audio GROUP BY album_id, artist_id");
            scan(new File(System.getProperty("media.dir", "target/media")));
        }
        return mDb;
    }

    private void scan(File root) {
        Map<String, Integer> artists = new LinkedHashMap<>();
        Map<String, Integer> albums = new LinkedHashMap<>();
        for (File artist : sorted(root)) {
            for (File album : sorted(artist)) {
                File cover = new File(album, "cover.png");
                for (File track : sorted(album)) {
                    if (!track.getName().endsWith(".wav")) {
                        continue;
                    }
                    artists.putIfAbsent(artist.getName(), artists.size() + 1);
                    albums.putIfAbsent(artist.getName() + "/" + album.getName(), albums.size() + 1);
                    ContentValues row = new ContentValues();
                    row.put("_data", track.getAbsolutePath());
                    row.put("_display_name", track.getName());
                    row.put("title", track.getName().replaceFirst("^\\d+ ", "").replaceFirst("\\.wav$", ""));
                    row.put("artist", artist.getName());
                    row.put("artist_id", artists.get(artist.getName()));
                    row.put("album", album.getName());
                    row.put("album_id", albums.get(artist.getName() + "/" + album.getName()));
                    row.put("album_art", cover.isFile() ? cover.getAbsolutePath() : null);
                    row.put("duration", wavDurationMs(track));
                    row.put("is_music", 1);
                    row.put("mime_type", "audio/x-wav");
                    mDb.insert("audio", null, row);
                }
            }
        }
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** The length of a PCM WAV file: its data size over its byte rate. */
    private static long wavDurationMs(File wav) {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            in.seek(28);
            long byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            in.seek(40);
            long dataSize = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            return byteRate == 0 ? 0 : dataSize * 1000 / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                selection = where("_id=" + uri.getLastPathSegment(), selection);
                // fall through
            case AUDIO:
                table = "audio";
                break;
            case ALBUM_ID:
                selection = where("_id=" + uri.getLastPathSegment(), selection);
                // fall through
            case ALBUMS:
                table = "albums";
                break;
            case ARTISTS:
                table = "artists";
                break;
            case ARTIST_ALBUMS:
                selection = where("artist_id=" + uri.getPathSegments().get(3), selection);
                table = "artist_albums";
                break;
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
        return db().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String where(String condition, String selection) {
        return selection == null ? condition : "(" + condition + ") AND (" + selection + ")";
    }

    private String column(Uri uri, String column) {
        if (MATCHER.match(uri) != AUDIO_ID) {
            return null;
        }
        try (Cursor c = db().query("audio", new String[] {column}, "_id=?", new String[] {uri.getLastPathSegment()},
                null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns a type only for a single audio row and null for every other URI. Android's
        // provider also gives directory types, such as vnd.android.cursor.dir/audio, for list
        // URIs.
        return column(uri, "mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException("no file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write throws here, while Android's MediaProvider accepts inserts, updates and
        // deletes on these URIs.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
