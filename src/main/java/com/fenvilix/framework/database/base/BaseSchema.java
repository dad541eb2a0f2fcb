package com.fenvilix.framework.database.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps an SQLiteOpenHelper and forwards its create and upgrade callbacks to the subclass.
 */
@SuppressWarnings({"WeakerAccess", "JavadocReference"})
public abstract class BaseSchema extends ContextWrapper {

    /**
     * Constructor that takes the application context and creates the default
     * {@link SQLiteOpenHelper} which does thorough operations for database
     * transactions.
     *
     * @param context  The application context.
     * @param name     The database name.
     * @param factory The {@link SQLiteDatabase.CursorFactory} used to create cursor objects,
     *                null is used if you don't want an override.
     * @param version  The version of this database.
     */
    public BaseSchema(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        // The application context is kept so the schema does not hold on to a short-lived context
        // such as an activity.
        super(context.getApplicationContext());

        // The helper caches its readable and writable handles so repeated calls return the same
        // objects.
        this.openHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, factory, version) {

            public SQLiteDatabase writableDatabase;

            public SQLiteDatabase readableDatabase;

            // Closes any cached handles when the helper is garbage collected.
            @Override
            public void finalize() throws Throwable {

                if (this.readableDatabase != null) {

                    this.readableDatabase.close();
                }

                if (this.writableDatabase != null) {

                    this.writableDatabase.close();
                }

                super.finalize();
            }

            @Override
            public SQLiteDatabase getReadableDatabase() {

                // The handle is reopened when it has been closed, for example after close().
                if (this.readableDatabase == null || !this.readableDatabase.isOpen()) {

                    this.readableDatabase = super.getReadableDatabase();
                }

                return this.readableDatabase;
            }

            @Override
            public SQLiteDatabase getWritableDatabase() {

                if (this.writableDatabase == null || !this.writableDatabase.isOpen()) {

                    this.writableDatabase = super.getWritableDatabase();
                }

                return this.writableDatabase;
            }

            @Override
            public void onCreate(SQLiteDatabase db) {

                // SQLiteOpenHelper calls this in a transaction on first open; subclasses create
                // their tables here.
                BaseSchema.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                // Called when the stored version is lower than the version passed to the
                // constructor.
                BaseSchema.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    // Assigned in the constructor, so it is never null once construction completes.
    public SQLiteOpenHelper openHelper;

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Close all opened and thereby used accessors on that database.
     */
    public void close() {

        // SQLiteOpenHelper.close() closes its open database object.
        this.openHelper.close();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // The helper is closed after the superclass finalizer has run.
        this.close();
    }

    /**
     * Create and/or open a database. This will be the same object returned by
     * {@link #getWritableDatabase} unless some problem, such as a full disk,
     * requires the database to be opened read-only. In that case, a read-only
     * database object will be returned. If the problem is fixed, a future call
     * to {@link #getWritableDatabase} may succeed, in which case the read-only
     * database object will be closed and the read/write object will be
     * returned in the future.
     *
     * <p class="note">
     * Like {@link #getWritableDatabase}, this method may take a long time to
     * return, so you should not call it from the application main thread,
     * including from
     * {@link android.content.ContentProvider#onCreate ContentProvider.onCreate()}.
     * </p>
     *
     * @return A database object valid until {@link #getWritableDatabase} or
     * {@link #close()} is called.
     * @throws SQLiteException if the database cannot be opened
     */
    public SQLiteDatabase getReadableDatabase() {

        return this.openHelper.getReadableDatabase();
    }

    /**
     * Create and/or open a database that will be used for reading and writing.
     * Once opened successfully, the database is cached, so you can call this
     * method every time you need to write to the database. (Make sure to call
     * {@link #close()} when you no longer need the database.) Errors such as
     * bad permissions or a full disk may cause this method to fail, but future
     * attempts may succeed if the problem is fixed.
     *
     * <p class="note">
     * Database upgrade may take a long time, you should not call this method
     * from the application main thread, including from
     * {@link android.content.ContentProvider#onCreate ContentProvider.onCreate()}.
     * </p>
     *
     * @return A read/write database object valid until {@link #close()} is
     * called
     * @throws SQLiteException if the database cannot be opened for writing
     */
    public SQLiteDatabase getWritableDatabase() {

        return this.openHelper.getWritableDatabase();
    }
}
