package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Number of current holders. Each acquireDatabase must be matched by exactly one
     * releaseDatabase.
     */
    private AtomicInteger openCount = new AtomicInteger();

    public synchronized static void initializeInstance(SQLiteOpenHelper helper) {
        // Only the first helper is kept. Later calls change nothing.
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    // Closes the database once the last holder releases it.
    public synchronized void releaseDatabase() {
        // Both methods lock the same instance, so a close cannot interleave with an acquire.
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    // Opens the database for the first holder and shares it with later ones.
    public synchronized SQLiteDatabase acquireDatabase() {
        // After the last release, the next acquire opens the database again through the helper.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

}
