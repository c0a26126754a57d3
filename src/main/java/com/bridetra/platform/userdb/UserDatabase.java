/*
 * Keeps local records of logged-in users in the SQLite table dk_user in dk_user.db and reads back
 * the most recent login. DbHelper creates the table at schema version 4. On upgrade, rebuildTable
 * reads the existing rows with the old version's column list, drops and recreates the table, then
 * writes each row back through insertUser. readUser maps one cursor row to a UserRecord according
 * to the old schema. loadLoginUser reads the newest row by loginmarktime, then closes everything
 * and drops the helper, so each instance serves a single load.
 */
package com.bridetra.platform.userdb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.bean.UserRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class UserDatabase
{
    private static final String[] TYPE_COLUMNS;
    private static final String[] LOGIN_COLUMNS;
    private static final String[] FULL_COLUMNS;
    /**
     * Version 3 layout: the first fifteen columns of the current table, without sessionid91,
     * ramseckey91 or d1 to d3.
     */
    private static final String[] BASIC_COLUMNS;
    /**
     * Version 2 layout: the user id is in userid, and none of the later id and token columns such
     * as dkuserid or bduss exist yet.
     */
    private static final String[] LEGACY_COLUMNS;
    private static UserDatabase instance;
    private Context context;
    private DbHelper helper;

    static {
        TYPE_COLUMNS = new String[] { "logintype", "registtype", "username" };
        // Columns read by loadLoginUser. Any name looked up there must also be in this list, or
        // getColumnIndex returns -1.
        LOGIN_COLUMNS = new String[] { "bduserid", "dkuserid", "username", "sessionid", "bduss", "bdptoken", "baidu91userid", "baidu91token", "logintype", "sessionid91", "ramseckey91" };
        FULL_COLUMNS = new String[] { "bduserid", "username", "sessionid", "phonenumber", "kubi", "registtype", "logouttime", "userstate", "logintype", "loginmarktime", "dkuserid", "bduss", "bdptoken", "baidu91userid", "baidu91token", "sessionid91", "ramseckey91", "d1", "d2", "d3" };
        BASIC_COLUMNS = new String[] { "bduserid", "username", "sessionid", "phonenumber", "kubi", "registtype", "logouttime", "userstate", "logintype", "loginmarktime", "dkuserid", "bduss", "bdptoken", "baidu91userid", "baidu91token" };
        LEGACY_COLUMNS = new String[] { "userid", "username", "sessionid", "phonenumber", "kubi", "registtype", "logouttime", "userstate", "logintype", "d1", "d2", "d3", "loginmarktime" };
        UserDatabase.instance = null;
    }

    public UserDatabase(final Context context) {
        this.helper = null;
        this.context = context;
        // SQLiteOpenHelper opens the file only when a database is first requested, so construction
        // does no disk work.
        this.helper = new DbHelper(context);
    }

    // The instance is never cached: each instance releases its helper after one read.
    public static synchronized UserDatabase getInstance(final Context context) {
        return (UserDatabase.instance == null) ? new UserDatabase(context) : UserDatabase.instance;
    }

    /**
     * Runs from onUpgrade. Rows are saved only when the old version is 2 or 3; from any other
     * version the list stays empty and the new table starts with no rows. The rows must be read
     * before the DROP, because they exist nowhere else afterwards.
     */
    private void rebuildTable(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        ArrayList<UserRecord> queryUsers = new ArrayList<UserRecord>();
        switch (oldVersion) {
            case 2: {
                queryUsers = this.queryUsers(sqLiteDatabase, 2);
                break;
            }
            case 3: {
                queryUsers = this.queryUsers(sqLiteDatabase, 3);
                break;
            }
        }
        // Drop and create share one transaction, so the table is replaced in a single step. The
        // SQLException is rethrown unchanged, and endTransaction in finally rolls back unless
        // setTransactionSuccessful was reached.
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS dk_user");
            sqLiteDatabase.execSQL("create table dk_user(_id INTEGER PRIMARY KEY,bduserid TEXT,username TEXT,sessionid TEXT,phonenumber TEXT,kubi TEXT,registtype INTEGER,logouttime DOUBLE,userstate INTEGER,logintype INTEGER,loginmarktime DOUBLE,dkuserid TEXT,bduss TEXT,bdptoken TEXT,baidu91userid TEXT,baidu91token TEXT,sessionid91 TEXT,ramseckey91 TEXT,d1 TEXT,d2 TEXT,d3 TEXT)");
            sqLiteDatabase.setTransactionSuccessful();
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            sqLiteDatabase.endTransaction();
        }
        // Reinsertion starts only after the schema transaction has ended. queryUsers returns rows
        // newest first, so the new _id values follow that order.
        final Iterator<UserRecord> iterator = queryUsers.iterator();
        while (iterator.hasNext()) {
            this.insertUser(iterator.next(), sqLiteDatabase);
        }
    }

    /**
     * Writes one record in its own transaction. Any exception is printed and swallowed, so a bad
     * row is skipped and the migration loop goes on with the next. The result is 0 on both paths.
     */
    private synchronized int insertUser(final UserRecord userRecord, final SQLiteDatabase db) {
        final String selection = "dkuserid=?";
        try {
            db.beginTransaction();
            final Cursor query = db.query("dk_user", null, selection, new String[] { String.valueOf(userRecord.getDkUserId()) }, null, null, null);
            // The seventeen placeholders match the bind calls below; d1 to d3 are never written
            // and stay NULL.
            final SQLiteStatement compileStatement = db.compileStatement("INSERT INTO dk_user (bduserid, username, sessionid, phonenumber, kubi, registtype, logouttime, userstate, logintype, loginmarktime, dkuserid, bduss, bdptoken, baidu91userid, baidu91token,sessionid91,ramseckey91) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            StatementBinder.bind(compileStatement, 1, userRecord.getBdUserId());
            StatementBinder.bind(compileStatement, 2, userRecord.getUsername());
            StatementBinder.bind(compileStatement, 3, userRecord.getSessionId());
            StatementBinder.bind(compileStatement, 4, userRecord.getPhoneNumber());
            StatementBinder.bind(compileStatement, 5, userRecord.getKubi());
            StatementBinder.bind(compileStatement, 6, userRecord.getRegistType());
            // Dates are stored as epoch milliseconds, and a null date is stored as 0. For example,
            // a Date whose getTime() is 1500 is stored as 1500.
            StatementBinder.bind(compileStatement, 7, (userRecord.getLogoutTime() != null) ? userRecord.getLogoutTime().getTime() : 0L);
            StatementBinder.bind(compileStatement, 8, userRecord.getUserState());
            StatementBinder.bind(compileStatement, 9, userRecord.getLoginType());
            StatementBinder.bind(compileStatement, 10, (userRecord.getLoginMarkTime() != null) ? userRecord.getLoginMarkTime().getTime() : 0L);
            StatementBinder.bind(compileStatement, 11, userRecord.getDkUserId());
            StatementBinder.bind(compileStatement, 12, userRecord.getBduss());
            StatementBinder.bind(compileStatement, 13, userRecord.getBdpToken());
            StatementBinder.bind(compileStatement, 14, userRecord.getBaidu91UserId());
            StatementBinder.bind(compileStatement, 15, userRecord.getBaidu91Token());
            // When sessionId91 or ramSecKey91 is null, its placeholder is left unbound, and SQLite
            // stores an unbound parameter as NULL.
            if (userRecord.getSessionId91() != null) {
                StatementBinder.bind(compileStatement, 16, userRecord.getSessionId91());
            }
            if (userRecord.getRamSecKey91() != null) {
                StatementBinder.bind(compileStatement, 17, userRecord.getRamSecKey91());
            }
            compileStatement.executeInsert();
            compileStatement.close();
            query.close();
            // Marking success here is what lets the endTransaction in finally commit the row. An
            // exception skips this line, so the row is rolled back.
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return 0;
    }

    /**
     * Reads every row of the old table using the column list for the given version, newest
     * loginmarktime first, and skips rows that readUser rejects. Any failure, including a missing
     * column, is rethrown as an SQLiteException carrying the original's toString, and the cursor
     * is closed on every path. Versions other than 2 and 3 return an empty list.
     */
    private ArrayList<UserRecord> queryUsers(final SQLiteDatabase sqLiteDatabase, final int version) {
        final ArrayList<UserRecord> list = new ArrayList<UserRecord>();
        Cursor cursor = null;
        try {
            switch (version) {
                case 2: {
                    cursor = sqLiteDatabase.query("dk_user", UserDatabase.LEGACY_COLUMNS, null, null, null, null, "loginmarktime DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final UserRecord user = this.readUser(cursor, 2);
                            if (user != null) {
                                list.add(user);
                            }
                        } while (cursor.moveToNext());
                    }
                    break;
                }
                case 3: {
                    cursor = sqLiteDatabase.query("dk_user", UserDatabase.BASIC_COLUMNS, null, null, null, null, "loginmarktime DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final UserRecord user = this.readUser(cursor, 3);
                            if (user != null) {
                                list.add(user);
                            }
                        } while (cursor.moveToNext());
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            throw new SQLiteException(ex.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds a UserRecord from the cursor's current row using the column names of the given schema
     * version. Any other version returns a record with no fields set.
     */
    private UserRecord readUser(final Cursor cursor, final int version) {
        final UserRecord userRecord = new UserRecord();
        switch (version) {
            default: {
                return userRecord;
            }
            case 2: {
                // Version 2 has no dkuserid column, so its userid becomes the dk user id, which
                // insertUser then writes into the new dkuserid column.
                userRecord.setDkUserId(cursor.getString(cursor.getColumnIndex("userid")));
                userRecord.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                userRecord.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
                userRecord.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
                userRecord.setKubi(cursor.getString(cursor.getColumnIndex("kubi")));
                userRecord.setRegistType(cursor.getInt(cursor.getColumnIndex("registtype")));
                userRecord.setLogoutTime(new Date(cursor.getLong(cursor.getColumnIndex("logouttime"))));
                userRecord.setUserState(cursor.getInt(cursor.getColumnIndex("userstate")));
                final int loginType = cursor.getInt(cursor.getColumnIndex("logintype"));
                // Login type 2 from version 2 becomes 3 in the new layout; for example, a row with
                // logintype 2 is written back with 3. Rows with type 3 return null and are left
                // out of the migration, and other values pass through unchanged.
                if (loginType == 2) {
                    userRecord.setLoginType(3);
                }
                else {
                    if (loginType == 3) {
                        return null;
                    }
                    userRecord.setLoginType(loginType);
                }
                userRecord.setLoginMarkTime(new Date(cursor.getLong(cursor.getColumnIndex("loginmarktime"))));
                break;
            }
            case 3: {
                // Version 3 already has the newer id and token columns, so values copy across by
                // name. sessionid91 and ramseckey91 do not exist yet and stay null, which leaves
                // those placeholders unbound in insertUser.
                userRecord.setBdUserId(cursor.getString(cursor.getColumnIndex("bduserid")));
                userRecord.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                userRecord.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
                userRecord.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
                userRecord.setKubi(cursor.getString(cursor.getColumnIndex("kubi")));
                userRecord.setRegistType(cursor.getInt(cursor.getColumnIndex("registtype")));
                userRecord.setLogoutTime(new Date(cursor.getLong(cursor.getColumnIndex("logouttime"))));
                userRecord.setUserState(cursor.getInt(cursor.getColumnIndex("userstate")));
                userRecord.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
                userRecord.setLoginMarkTime(new Date(cursor.getLong(cursor.getColumnIndex("loginmarktime"))));
                userRecord.setDkUserId(cursor.getString(cursor.getColumnIndex("dkuserid")));
                userRecord.setBduss(cursor.getString(cursor.getColumnIndex("bduss")));
                userRecord.setBdpToken(cursor.getString(cursor.getColumnIndex("bdptoken")));
                userRecord.setBaidu91UserId(cursor.getString(cursor.getColumnIndex("baidu91userid")));
                userRecord.setBaidu91Token(cursor.getString(cursor.getColumnIndex("baidu91token")));
                break;
            }
        }
        return userRecord;
    }

    /**
     * Returns the user with the newest loginmarktime, or null when the table is empty. Any
     * exception is rethrown as an SQLiteException. The finally block closes the database and
     * cursor and clears the helper, so this runs once per instance, and the next read needs a new
     * instance from getInstance.
     */
    public SynLoginUserInfo loadLoginUser() {
        SynLoginUserInfo synLoginUserInfo = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.helper.getReadableDatabase();
            cursor = db.query("dk_user", UserDatabase.LOGIN_COLUMNS, null, null, null, null, "loginmarktime DESC");
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                synLoginUserInfo = new SynLoginUserInfo();
                synLoginUserInfo.setBduid(cursor.getString(cursor.getColumnIndex("bduserid")));
                synLoginUserInfo.setDkuid(cursor.getString(cursor.getColumnIndex("dkuserid")));
                synLoginUserInfo.setDktoken(cursor.getString(cursor.getColumnIndex("sessionid")));
                synLoginUserInfo.setUid_91(cursor.getString(cursor.getColumnIndex("baidu91userid")));
                synLoginUserInfo.setToken_91(cursor.getString(cursor.getColumnIndex("baidu91token")));
                synLoginUserInfo.setSessionid_91(cursor.getString(cursor.getColumnIndex("sessionid91")));
                synLoginUserInfo.setRamseckey_91(cursor.getString(cursor.getColumnIndex("ramseckey91")));
                synLoginUserInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                final int loginType = cursor.getInt(cursor.getColumnIndex("logintype"));
                // A login type outside 0 to 3 leaves the login type on the result unset.
                switch (loginType) {
                    case 0: {
                        synLoginUserInfo.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_VISITOR);
                        break;
                    }
                    case 1: {
                        synLoginUserInfo.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BRIDETRA);
                        break;
                    }
                    case 2: {
                        synLoginUserInfo.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_91);
                        break;
                    }
                    case 3: {
                        synLoginUserInfo.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BAIDU);
                        break;
                    }
                }
                final UserRecord userCredentials = new UserRecord();
                userCredentials.setBdUserId(cursor.getString(cursor.getColumnIndex("bduserid")));
                userCredentials.setDkUserId(cursor.getString(cursor.getColumnIndex("dkuserid")));
                userCredentials.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                userCredentials.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
                userCredentials.setBduss(cursor.getString(cursor.getColumnIndex("bduss")));
                userCredentials.setBdpToken(cursor.getString(cursor.getColumnIndex("bdptoken")));
                userCredentials.setBaidu91UserId(cursor.getString(cursor.getColumnIndex("baidu91userid")));
                userCredentials.setBaidu91Token(cursor.getString(cursor.getColumnIndex("baidu91token")));
                userCredentials.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
                userCredentials.setSessionId91(cursor.getString(cursor.getColumnIndex("sessionid91")));
                userCredentials.setRamSecKey91(cursor.getString(cursor.getColumnIndex("ramseckey91")));
            }
        }
        catch (Exception ex) {
            throw new SQLiteException(ex.toString());
        }
        finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            clearHelper();
        }
        return synLoginUserInfo;
    }

    private synchronized void clearHelper() {
        this.helper = null;
    }

    public class DbHelper extends SQLiteOpenHelper
    {
        public DbHelper(final Context context) {
            // Version 4 is the current schema. When this number is higher than the version stored
            // in the file, SQLiteOpenHelper calls onUpgrade on the next open.
            super(context, "dk_user.db", null, 4);
        }

        @Override
        public void onCreate(final SQLiteDatabase sqLiteDatabase) {
            // Same CREATE statement as in rebuildTable. The two must stay identical so that fresh
            // installs and upgraded ones end up with the same schema.
            sqLiteDatabase.execSQL("create table dk_user(_id INTEGER PRIMARY KEY,bduserid TEXT,username TEXT,sessionid TEXT,phonenumber TEXT,kubi TEXT,registtype INTEGER,logouttime DOUBLE,userstate INTEGER,logintype INTEGER,loginmarktime DOUBLE,dkuserid TEXT,bduss TEXT,bdptoken TEXT,baidu91userid TEXT,baidu91token TEXT,sessionid91 TEXT,ramseckey91 TEXT,d1 TEXT,d2 TEXT,d3 TEXT)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            // Only an increase in version rebuilds the table; otherwise nothing happens.
            if (newVersion > oldVersion) {
                rebuildTable(sqLiteDatabase, oldVersion, newVersion);
            }
        }
    }
}
