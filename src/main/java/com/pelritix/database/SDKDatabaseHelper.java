/*
 * Stores per-test results for an SDK in a local SQLite file through SQLiteOpenHelper, in two
 * tables keyed by test ID. One table holds a result state and result JSON per test; the journey
 * table adds a journey state, a supported state, and start and end times. Callers insert one row
 * per test and then update it by ID, and results are read back by parsing the stored JSON text
 * with Gson into Result objects. Journey rows whose journey state is 0 count as pending, and
 * getNextTestIDtoPerform picks the next one of them. Most query methods open the database, catch
 * exceptions from the query, and close the handle in a finally block, so failures show up only as
 * default returns such as 0, false, null or an empty list.
 */
package com.pelritix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Both table schemas come from createSdkResultTable on first creation, and the version number
 * below decides when onUpgrade rebuilds them.
 */
public class SDKDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Cleared by closeDatabase and not read or assigned anywhere else here; each method takes its
     * own handle from getReadableDatabase or getWritableDatabase.
     */
    public SQLiteDatabase database;
    /**
     * Passed to the superclass once in the constructor, so reassigning this static field later
     * only affects helpers built afterwards.
     */
    public static String DB_NAME ="sdkResult.db";
    /**
     * Raising this above the version stored in the file makes the framework call onUpgrade, which
     * drops both tables and their data.
     */
    public static int DB_VERSION = 4;
    public Context mContext;

    public SDKDatabaseHelper(Context context) {
        // A null CursorFactory makes the framework use its default cursors.
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LoggerSDK.getInstance().dbLogs("onCreate  of helper " );
        // Creating both tables here gives a fresh install and an upgrade rebuild the same schema.
        createSdkResultTable(db);


    }

    /**
     * Removes every row from the plain result table through a null where clause but keeps the
     * table itself; the journey table is untouched.
     */
    public void deleteDatabase() {


        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            sqLiteDatabase.delete("sdk_test_result_table",
                    null, null);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Empties the journey table and returns whatever delete reports, or 0 if opening or deleting
     * throws.
     */
    public int deleteJourneyDatabase() {
        int result = 0;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            result =  sqLiteDatabase.delete("sdk_test_journey_result_table",
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all stored results, because both tables are dropped before
        // onCreate recreates them; no foreign keys link the tables, so the drop order does not
        // matter.
        db.execSQL("DROP TABLE IF EXISTS sdk_test_journey_result_table");
        db.execSQL("DROP TABLE IF EXISTS sdk_test_result_table");
        onCreate(db);


    }

    /**
     * Declared final so subclasses cannot change the schema creation that onCreate relies on. IF
     * NOT EXISTS lets it run against a file that already has either table. An exception is only
     * logged, so onCreate still returns normally, and later queries on a missing table throw into
     * their own catch blocks.
     */
    public final void createSdkResultTable(SQLiteDatabase db) {

        try {
            LoggerSDK.getInstance().dbLogs("createSdkResultTable " );
            // INT(6) gives sdk_test_id integer affinity; SQLite accepts the size in parentheses
            // but does not enforce it. The primary key allows one row per test ID.
            String sdkResultTableQuery = "create table IF NOT EXISTS sdk_test_result_table(sdk_test_id INT(6) PRIMARY KEY,sdk_test_result_state INT(6),sdk_test_result_json TEXT)";

            db.execSQL(sdkResultTableQuery);

            // Must stay identical to the definition in createJourneyTable, since either may be the
            // one that creates the table. The column order makes sdk_test_id index 0 for the
            // SELECT * queries below.
            String journeyTestResultTableQuery ="create table IF NOT EXISTS sdk_test_journey_result_table("+
                    "sdk_test_id INT(6) PRIMARY KEY,"+
                    "sdk_test_journey_result_state INT(1),"+
                    "sdk_test_supported_state INT(1),"
                    +"sdk_test_result_state"
                    +" INT(1),"
                    +"sdk_test_start_time INT,"
                    +"sdk_test_end_time INT,"
                    +"sdk_test_result_json TEXT)";

            db.execSQL(journeyTestResultTableQuery);
        } catch (Exception ex){
            LoggerSDK.getInstance().dbLogs("createSdkResultTable exception "+ex.getMessage() );
        }
    }


    /**
     * Returns the new row ID, or -1 when insert reports a failure such as a test ID that already
     * has a row. It returns 0 when building the values throws, for example on a null JSON object.
     * The database is opened before the try, so an open failure reaches the caller.
     */
    public   long    insertResultDeviceHistoryResultTable( int testID, int resultState,JSONObject resultJsonObject) {
        long rowInserted = 0;

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        try {
            // insertResult result regarding particular test is inserted
            ContentValues values = new ContentValues();
            values.put("sdk_test_id", testID);
            values.put("sdk_test_result_state", resultState);
            values.put("sdk_test_result_json", resultJsonObject.toString());

            rowInserted =
                    sqLiteDatabase.insert("sdk_test_result_table", null, values);


        } catch (Exception ex) {
            rowInserted = 0;

        } finally {
            sqLiteDatabase.close();
        }
        return rowInserted;
    }

    /**
     * Counts rows in the plain result table only, not the journey table, and narrows the long from
     * queryNumEntries to int; any query error gives 0.
     */
    public int  getProfilesCount() {
        int count = 0;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        try {

            count = (int) DatabaseUtils.queryNumEntries(sqLiteDatabase,
                    "sdk_test_result_table");
        } catch (Exception ex) {
            count = 0;
        } finally {
            sqLiteDatabase.close();
        }
        return count;
    }


    /**
     * The where clause is built from the ID, so a test with no row updates nothing and reports no
     * error; insertResultDeviceHistoryResultTable must create the row first. sdk_test_id itself is
     * never changed.
     */
    public void updateDeviceHistoryTable(int testID,int resultValue,JSONObject resultJsonObject) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("sdk_test_result_state", resultValue);
            values.put("sdk_test_result_json", resultJsonObject.toString());

            sqLiteDatabase.update("sdk_test_result_table",
                    values, "sdk_test_id" + "=" + testID, null);


        } catch (Exception ignore) {

        } finally {
            sqLiteDatabase.close();
        }
    }


    /**
     * True when a row with this test ID exists, whatever its stored JSON holds; any error gives
     * false.
     */
    public boolean isHistoryResultPresent(int testID) {
        boolean isPresent = false;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            // The ID is quoted as text, but the column's integer affinity makes SQLite convert '7'
            // to 7 before comparing, so integer keys still match.
            String query = "select sdk_test_result_json from "
                    + "sdk_test_result_table where "
                    + "sdk_test_id"
                    + "==" + "'" + testID + "'";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null);


            if (cursor != null && cursor.getCount() > 0) {
                isPresent = true;
            } else {
                isPresent = false;
            }
            cursor.close();

        } catch (Exception ignore) {

        } finally {
            sqLiteDatabase.close();
        }
        return isPresent;
    }

    //Get Result according to Test ID
    public Result getHistoryResult(int testID) {
        // Stays null when no row matches, when the stored JSON is an empty object, or when parsing
        // throws.
        Result result = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            String query = "select sdk_test_result_json from "
                    + "sdk_test_result_table where "
                    + "sdk_test_id"
                    + "==" + "'" + testID + "'";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null, null);


            // The primary key allows at most one matching row, so the loop body runs once or not
            // at all.
            while (cursor.moveToNext()) {
                Gson gson = new Gson();
                // The text is parsed into a JSONObject first so that an empty object can be
                // rejected before Gson maps it onto Result.
                JSONObject jsonObject = new JSONObject(cursor.getString(0));

                if (jsonObject.length() != 0) {
                    result = new Result();
                    result = gson.fromJson(String.valueOf(jsonObject), Result.class);
                }
            }
            cursor.close();

        } catch (Exception ignore) {

        } finally {
            sqLiteDatabase.close();
        }
        return result;
    }

    //method to return the list of stored device history results
    public ArrayList<Result> returnHistory() {
        // The method always returns a list, never null; the list is empty when the table is empty
        // or when the first row fails to parse.
        ArrayList<Result> alResulTest = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            String query = "select sdk_test_result_json from "
                    + "sdk_test_result_table";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null);


            // A JSON parse error on any row jumps to the catch, so the list holds only the rows
            // read before it.
            while (cursor.moveToNext()) {
                Result result = new Result();
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(cursor.getString(0));

                if (jsonObject.length() != 0) {
                    result = gson.fromJson(String.valueOf(jsonObject), Result.class);

                    // Only results whose getTestResult is 0, 1 or 2 are kept. Example: stored rows
                    // with results 1, 5 and 2 give a two-element list.
                    if (result.getTestResult() == 1 || result.getTestResult() == 0 || result.getTestResult() == 2) {
                        alResulTest.add(result);
                    } else {
                        continue;
                    }
                }
            }
            cursor.close();

        } catch (Exception ignore) {

        } finally {
            sqLiteDatabase.close();
        }
        return alResulTest;
    }


    //Journey Test


    public   long    insertJourneyResult(int testID,int journeyResultState,
                                         int supportedState,int resultState,JSONObject resultJsonObject) {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The start and end time columns are left null on insert; updateTestTime and
        // updateJourneyTestResult fill them later. It returns the row ID, -1 when insert fails on
        // a duplicate test ID, or 0 when building the values throws.
        long rowInserted = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("sdk_test_id", testID);
            values.put("sdk_test_journey_result_state", journeyResultState);
            values.put("sdk_test_supported_state", supportedState);
            values.put("sdk_test_result_state", resultState);
            values.put("sdk_test_result_json", resultJsonObject.toString());

            rowInserted =
                    sqLiteDatabase.insert("sdk_test_journey_result_table", null, values);

            LoggerSDK.getInstance().dbLogs("GlobalHelper insertJourneyResult  "+rowInserted);


        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerSDK.getInstance().dbLogs("dbHelper insertJourneyResult exception "+ex.getMessage() );

        } finally {
            sqLiteDatabase.close();
        }
        return rowInserted;
    }

    /**
     * Overwrites the journey state, result state, JSON and end time for one test, leaving the
     * supported state and start time as inserted. testEndTime is stored as given, so the caller
     * chooses its units. With no matching row, nothing changes.
     */
    public  void  updateJourneyTestResult(int testID,int journeyResultState,int resultState,
                                           JSONObject resultJsonObject,long testEndTime) {
        LoggerSDK.getInstance().dbLogs( " updateJourneyTestResult");

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("sdk_test_journey_result_state", journeyResultState);
            values.put("sdk_test_result_state", resultState);
            values.put("sdk_test_result_json", resultJsonObject.toString());
            values.put("sdk_test_end_time", testEndTime);

            sqLiteDatabase.update("sdk_test_journey_result_table",
                    values, "sdk_test_id" + "=" + testID, null);

        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerSDK.getInstance().dbLogs(" updateJourneyTestResult exception "+ex.getMessage() );

        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Changes only the journey state; setting it back to 0 returns the test to the pending set
     * used by returnJourneyPendingTestIDList and getNextTestIDtoPerform.
     */
    public  void  updateJourneyState(int testID,
                                     int journeyResultState) {
        LoggerSDK.getInstance().debugIssue( " updateJourneyTestResult");

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("sdk_test_journey_result_state", journeyResultState);

            sqLiteDatabase.update("sdk_test_journey_result_table",
                    values, "sdk_test_id" + "=" + testID, null);

        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerSDK.getInstance().dbLogs(" updateJourneyTestResult exception "+ex.getMessage() );

        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Stamps the current wall-clock time in milliseconds since the epoch into one of the two time
     * columns of the matching journey row.
     */
    public void updateTestTime(int testID, int timeType) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // time type 0 stores the start time, anything else the end time
            if (timeType == 0)
                values.put("sdk_test_start_time", System.currentTimeMillis());
            else
                values.put("sdk_test_end_time", System.currentTimeMillis());
            sqLiteDatabase.update("sdk_test_journey_result_table", values, "sdk_test_id" + "=" + testID, null);
        } catch (Exception ex) {
            LoggerSDK.getInstance().dbLogs("dbHelper updateTestTime exception " + ex.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Returns 0 when no row matches or the query fails; otherwise it returns the stored start,
     * such as the milliseconds written by updateTestTime with type 0.
     */
    public long getTestStartTime(int testID) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        long startTime = 0;
        try {
            String query = "select sdk_test_start_time from "
                    + "sdk_test_journey_result_table where sdk_test_id"
                    + "==" + "'" + testID + "'";
            Cursor cursor;
            cursor = sqLiteDatabase.rawQuery(query, null, null);
            while (cursor.moveToNext()) {
                startTime = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception ex) {
            LoggerSDK.getInstance().dbLogs("dbHelper getTestStartTime exception " + ex.getMessage());
        } finally {
            sqLiteDatabase.close();
        }

        return startTime;
    }


    /**
     * Same lookup as getHistoryResult but on the journey table, so each table can hold its own
     * result for the same test ID.
     */
    public Result getJourneyResult(int testID) {
        Result result = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            String query = "select sdk_test_result_json from "
                    + "sdk_test_journey_result_table where "
                    + "sdk_test_id"
                    + "==" + "'" + testID + "'";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null, null);


            while (cursor.moveToNext()) {
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(cursor.getString(0));

                if (jsonObject.length() != 0) {
                    result = new Result();
                    result = gson.fromJson(String.valueOf(jsonObject), Result.class);
                }
            }
            cursor.close();

        } catch (Exception ignore) {

        } finally {
            sqLiteDatabase.close();
        }
        return result;
    }

    /**
     * Applies the same filtering as returnHistory to journey rows: empty JSON objects and results
     * other than 0, 1 or 2 are skipped, and a parse error ends the scan early.
     */
    public ArrayList<Result> returnJourneyResults() {
        ArrayList<Result> resultList = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            String query = "select sdk_test_result_json from "
                    + "sdk_test_journey_result_table";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null);


            while (cursor.moveToNext()) {
                Result result = new Result();
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(cursor.getString(0));

                if (jsonObject.length() != 0) {
                    result = gson.fromJson(String.valueOf(jsonObject), Result.class);

                    if (result.getTestResult() == 1 || result.getTestResult() == 0 || result.getTestResult() == 2) {
                        resultList.add(result);
                    } else {
                        continue;
                    }
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
        return resultList;
    }

    /**
     * Returns the ID of every journey row whatever its state, in the order SQLite yields them;
     * column 0 of SELECT * is sdk_test_id per the create statement.
     */
    public ArrayList<Integer> returnJourneyTestIDList() {
        ArrayList<Integer> resultList = new ArrayList<Integer>();

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            Cursor cursor = null;

            String selectQuery = "SELECT  * FROM sdk_test_journey_result_table";


            cursor = sqLiteDatabase.rawQuery(selectQuery, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // looping through all rows and adding to list
                while (cursor.moveToNext()) {
                    Log.e("DB_BACK_FLOW", "returnJourneyTestIDList testID "+cursor.getInt(0));
                    resultList.add(cursor.getInt(0));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
        return resultList;
    }

    /**
     * Returns the ID of the first journey row SQLite yields, with no state filter. An empty table
     * or an error gives 0, which looks the same as a real test ID of 0.
     */
    public  int   returnFirstJourneyTest() {
        SQLiteDatabase  sqLiteDatabase =  getReadableDatabase();
        LoggerSDK.getInstance().dbLogs("returnFirstJourneyTest ");
        int firstTest = 0;
        try {
            Cursor cursor = null;
            String selectQuery = "SELECT  * FROM sdk_test_journey_result_table";
            cursor = sqLiteDatabase.rawQuery(selectQuery, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    firstTest = cursor.getInt(0);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().dbLogs("returnFirstJourneyTest exception "+e.getMessage() );

        } finally {
            sqLiteDatabase.close();
        }
        return firstTest;
    }

    //method to return the list of Test IDs with Pending Journey States
    public ArrayList<Integer> returnJourneyPendingTestIDList() {
        ArrayList<Integer> alPendingJourneyTestID = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            // The literal '0' is converted by integer affinity before comparing, so this matches
            // rows whose journey state is 0.
            String query = "select sdk_test_id from "
                    + "sdk_test_journey_result_table"
                    + " where sdk_test_journey_result_state"
                    + "==" + "'0'";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null, null);

            while (cursor.moveToNext()) {
                alPendingJourneyTestID.add(cursor.getInt(0));
            }
            cursor.close();

        } catch (Exception ex) {
            LoggerSDK.getInstance().dbLogs("dbHelper returnJourneyPendingTestIDList exception " + ex.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
        return alPendingJourneyTestID;
    }

    /**
     * Checks only that a row exists; unlike isValidJourneyResultPresent, it never looks at the
     * stored result.
     */
    public boolean isJourneyResultPresent(int Test) {
        boolean isPresent = false;


        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            String query = "select sdk_test_result_json from "
                    + "sdk_test_journey_result_table where "
                    + "sdk_test_id"
                    + "==" + "'" + Test + "'";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null);


            if (cursor != null && cursor.getCount() > 0) {
                isPresent = true;
            } else {
                isPresent = false;
            }
            cursor.close();

        } catch (Exception ignore) {

        } finally {
            sqLiteDatabase.close();
        }
        return isPresent;
    }

    /**
     * Same existence check as isJourneyResultPresent, but selects every column instead of only the
     * JSON.
     */
    public boolean isTestPresentInJourney(int test) {
        boolean isPresent = false;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = null;

        try {
            isPresent = false;
            String selectQuery = "SELECT  * FROM sdk_test_journey_result_table where "+
                    "sdk_test_id"
                    +"=="+"'"+test+"'";
            cursor = sqLiteDatabase.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                isPresent = true;
            }

            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            sqLiteDatabase.close();
        }
        return isPresent;
    }

    /**
     * True only when a row exists and its JSON parses to a Result whose getTestResult is 0 or 1; a
     * value of 2, which returnJourneyResults accepts, gives false here.
     */
    public boolean isValidJourneyResultPresent(int Test ) {
        boolean isPresent = false;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = null;
        try {
            LoggerSDK.getInstance().dbLogs( " data base open helper isValidJourneyResultPresent ");

            String query = "select sdk_test_result_json from "
                    + "sdk_test_journey_result_table where "
                    + "sdk_test_id"
                    + "==" + "'" + Test + "'";
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null) {
                // With no matching row, moveToFirst fails and getString(0) throws, and the catch
                // turns that into false.
                cursor.moveToFirst();

                Result result = new Result();

                Gson resultGson = new Gson();

                JSONObject resultJson = new JSONObject(cursor.getString(0));

                LoggerSDK.getInstance().dbLogs("dbHelper isValidJourneyResultPresent jsonObject "+resultJson );

                if (resultJson.length() != 0) {
                    result = resultGson.fromJson(String.valueOf(resultJson), Result.class);
                    if (result.getTestResult() == 1 || result.getTestResult() == 0) {
                        isPresent = true;
                    }
                }
            }
        } catch (Exception ignore) {

        } finally {
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
        }

        return isPresent;
    }

    /**
     * Reports true only when the journey table holds at least one row. An existing but empty table
     * also gives false, and a missing table makes rawQuery throw, which the catch leaves as false.
     */
    public boolean isJourneyTableExists() {
        LoggerSDK.getInstance().debugIssue("SDKDatabase Helper isJourneyTableExists  ");

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        boolean doesExist = false;
        try {
            Cursor cursor ;

            String Query = "select sdk_test_result_state from "
                    + "sdk_test_journey_result_table";

            cursor = sqLiteDatabase.rawQuery(Query, null, null);


            if (cursor != null && cursor.getCount() > 0) {
                doesExist = true;

            }

            cursor.close();
        } catch (Exception e) {
            LoggerSDK.getInstance().debugIssue("SDKDatabase Helper isJourneyTableExists error "+e.getMessage() );
            e.printStackTrace();
        }finally {
            sqLiteDatabase.close();
        }


        return doesExist;
    }

    /**
     * Creates only the journey table, for a file that lacks it; IF NOT EXISTS makes repeat calls
     * harmless. Its column list must match the one in createSdkResultTable.
     */
    public void createJourneyTable() {


        try {
            LoggerSDK.getInstance().debugIssue( "SDKDatabase Helper createJourneyTable  ");
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            String journeyTestResultTableQuery ="create table IF NOT EXISTS sdk_test_journey_result_table("+
                    "sdk_test_id INT(6) PRIMARY KEY,"
                    +"sdk_test_journey_result_state INT(1),"
                    +"sdk_test_supported_state INT(1),"
                    +"sdk_test_result_state"
                    +" INT(1),"
                    +"sdk_test_start_time INT,"
                    +"sdk_test_end_time INT,"
                    +"sdk_test_result_json TEXT)";

            sqLiteDatabase.execSQL(journeyTestResultTableQuery);

            LoggerSDK.getInstance().debugIssue( "SDkDatabase helper createJourneyTable query done ");

        } catch (Exception e) {
            LoggerSDK.getInstance().debugIssue( "SDkDatabase helper createJourneyTable exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the ID of the first pending journey row (journey state 0), or 0 when none is pending
     * or the query fails. With no ORDER BY, "first" means first in SQLite's scan order.
     */
    public int  getNextTestIDtoPerform() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        int nextTestID = 0;
        try {
            Cursor cursor = null;
            String selectQuery = "SELECT  * FROM sdk_test_journey_result_table where "
                    +"sdk_test_journey_result_state = 0";
            cursor = sqLiteDatabase.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                nextTestID = cursor.getInt(0);
                LoggerSDK.getInstance().dbLogs("getNextTestIDtoPerform test is " + nextTestID);
                // test 10003 (QCB) is skipped in favour of the next pending test
                if (nextTestID == 10003) {
                    LoggerSDK.getInstance().dbLogs("getNextTestIDtoPerform test is qcb");
                    // Trace: pending rows 10003 then 10007 return 10007. If 10003 is the only
                    // pending row, moveToNext fails, getInt throws, and the catch leaves
                    // nextTestID at 10003.
                    cursor.moveToNext();
                    nextTestID = cursor.getInt(0);
                    LoggerSDK.getInstance().dbLogs("getNextTestIDtoPerform next test is " + nextTestID);
                }
            }
            cursor.close();

        } catch (Exception e) {

            LoggerSDK.getInstance().dbLogs("getNextTestIDtoPerform exception "+e.getMessage() );

        } finally {
            sqLiteDatabase.close();
        }
        return nextTestID;
    }

    /**
     * Only clears the database field; the handles the other methods open are closed in their own
     * finally blocks.
     */
    public void closeDatabase() {
        if (database != null)
            database = null;
    }

}
