/*
 * Keeps the app's local SQLite store of books, subjects, chapter categories, mock-test questions,
 * quiz results, quotes, notifications and daily updates, and maps its rows to and from the app's
 * model objects. One helper instance is shared through getInstance, and every method works on the
 * static database handle. Many methods open that handle themselves when it is null or closed, but
 * others (result, MCQ and category methods, loadBooksByClass) use it as they find it, so some
 * earlier call or runInTransaction must have assigned it. Loaders fill a list the caller passes
 * in, and writers either insert or update by id and then insert when nothing matched.
 */
package letest.ncertbooks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import letest.ncertbooks.App;
import letest.ncertbooks.model.BoardItem;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.model.Content;
import letest.ncertbooks.model.ContentIdItem;
import letest.ncertbooks.model.MockQuestion;
import letest.ncertbooks.model.PdfItem;
import letest.ncertbooks.model.Settings;
import letest.ncertbooks.model.TitledItem;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ClassNames;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared public column names. cat_id is used by the category, mcq_data, result and
     * notification tables, and id is the key of every table, so changing one of these strings
     * changes the queries on all of those tables.
     */
    public static String catIdColumn = "cat_id", idColumn = "id", titleColumn = "title",
            subCatIdColumn = "sub_cat_id", isReadColumn = "is_read";

    /**
     * Names for the daily_updates table and its columns. They are static, unlike the other private
     * name fields, but they are read the same way.
     */
    private static String dailyUpdatesTable = "daily_updates",
            descriptionColumn = "des", updateAtColumn = "update_at", favColumn = "fav",
            statusColumn = "status", imagePathColumn = "image_path";
    private final String logTag = "DatabaseHelper";
    /**
     * Created by the first getInstance call and then reused, so it keeps the Context from that
     * first call.
     */
    private static DatabaseHelper instance;
    /**
     * One handle shared by every instance and method. Methods that do not check for null or closed
     * before use depend on an earlier assignment, for example by runInTransaction or by one of the
     * self-opening methods.
     */
    static SQLiteDatabase database;
    private Context context = null;
    public static String mockTestIdColumn = "mock_test_id";
    /**
     * Created on the first formatDate call and reused for every later one.
     */
    private SimpleDateFormat dateFormat;

    private DatabaseHelper(Context context) {
        // The file name and schema version 3. A device that holds version 1 or 2 goes through
        // onUpgrade, and a device with no file goes through onCreate.
        super(context, "ncertdb.sqlite", null, 3);
        this.context = context;
    }
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs each time a connection is configured, before onCreate or onUpgrade, so the setting
        // holds on every open handle.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Formats an epoch-millisecond timestamp as day, short month name and four-digit year, then a
     * pipe, then 12-hour time with an AM/PM marker. It uses the default locale and time zone.
     * loadResults uses it on time_init.
     */
    private String formatDate(long timestamp) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("dd MMM yyyy | hh:mm a");
        }
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return (instance);
    }


    /**
     * Every statement uses IF NOT EXISTS, so running it against a table that already exists
     * changes nothing, and onUpgrade relies on that. The result table gets AUTOINCREMENT ids that
     * SQLite assigns, while every other table takes its ids from the data that is inserted.
     * result.time_finish defaults to 0, and loadResults reads that value as "not finished".
     */
    private String createBooksSql = "CREATE TABLE IF NOT EXISTS books (" +
            "  id          INTEGER PRIMARY KEY  NOT NULL ," +
            "  subject_id  INTEGER," +
            "  title       VARCHAR," +
            "  pdf         VARCHAR," +
            "  updated_at  VARCHAR," +
            "  is_dwonload INTEGER DEFAULT 0," +
            "  status      INTEGER DEFAULT 0);",
            createMainQuoteSql = "CREATE TABLE IF NOT EXISTS main_quote (" +
                    "   id           INTEGER PRIMARY KEY  NOT NULL ," +
                    "   hindi        VARCHAR," +
                    "   english      VARCHAR," +
                    "   modify_time  VARCHAR DEFAULT (null) ," +
                    "   status       INTEGER);",
            createDailyUpdatesSql = "CREATE TABLE IF NOT EXISTS daily_updates (" +
                    "   id          INTEGER PRIMARY KEY  NOT NULL ," +
                    "   title       VARCHAR," +
                    "   des         TEXT," +
                    "   update_at   VARCHAR," +
                    "   fav         INTEGER DEFAULT 0," +
                    "   status      INTEGER DEFAULT 0," +
                    "   image_path  VARCHAR);",
            createSubjectsSql = "CREATE TABLE IF NOT EXISTS subjects (" +
                    "   id INTEGER   PRIMARY KEY  NOT NULL ," +
                    "   class_id     INTEGER," +
                    "   title        VARCHAR DEFAULT (null) ," +
                    "   status       INTEGER DEFAULT (0) );",
            createCategorySql = "CREATE TABLE IF NOT EXISTS category (" +
                    "   id INTEGER   PRIMARY KEY  NOT NULL ," +
                    "   cat_id INTEGER," +
                    "   status INTEGER DEFAULT (0) ," +
                    "   title VARCHAR );",
            createMcqDataSql = "CREATE TABLE IF NOT EXISTS mcq_data (" +
                    "   id INTEGER   PRIMARY KEY  NOT NULL ," +
                    "   cat_id INTEGER," +
                    "   small_desc VARCHAR, " +
                    "   desc VARCHAR, " +
                    "   mock_test_id INTEGER," +
                    "   que VARCHAR, " +
                    "   opt_a VARCHAR, " +
                    "   opt_b VARCHAR, " +
                    "   opt_c VARCHAR, " +
                    "   opt_d VARCHAR, " +
                    "   opt_e VARCHAR, " +
                    "   ans VARCHAR );", createResultSql = "CREATE TABLE IF NOT EXISTS result (" +
            "    id           INTEGER PRIMARY KEY AUTOINCREMENT," +
            "    title        VARCHAR," +
            "    cat_id       INTEGER," +
            "    total_que    INTEGER," +
            "    skip_que     INTEGER," +
            "    correct_ans  INTEGER," +
            "    wrong_ans    INTEGER," +
            "    time_init    VARCHAR," +
            "    time_finish  VARCHAR DEFAULT (0)," +
            "    mock_test_id INTEGER);",
            createNotificationSql = "CREATE TABLE IF NOT EXISTS notification (" +
                    "   id          INTEGER PRIMARY KEY  NOT NULL ," +
                    "   cat_id      INTEGER DEFAULT (null) ," +
                    "   title       VARCHAR," +
                    "   is_read     INTEGER DEFAULT (0) ," +
                    "   updated_at  VARCHAR DEFAULT (null) ," +
                    "   status      INTEGER," +
                    "   sub_cat_id  INTEGER);";

    /**
     * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade when needed. On
     * a null return, the singleton is replaced with a helper built on the App context, but the
     * handle returned still comes from this instance's second call.
     */
    private SQLiteDatabase openDatabase() {
        if (this.getWritableDatabase() == null) {
            instance = new DatabaseHelper(App.getInstance());
        }
        return this.getWritableDatabase();
    }

    /**
     * Same as openDatabase but with a single getWritableDatabase call. A replaced singleton does
     * not change which handle is returned.
     */
    private SQLiteDatabase openDatabaseSafe() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) {
            instance = new DatabaseHelper(App.getInstance());
        }
        return db;
    }


    /**
     * Runs once, when the database file does not exist yet, and creates all eight tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createBooksSql);
        db.execSQL(createDailyUpdatesSql);
        db.execSQL(createMainQuoteSql);
        db.execSQL(createNotificationSql);
        db.execSQL(createSubjectsSql);
        db.execSQL(createCategorySql);
        db.execSQL(createMcqDataSql);
        db.execSQL(createResultSql);
    }

    /**
     * Both known old versions run the full set of create statements. Because of IF NOT EXISTS,
     * tables that already exist keep their rows and columns, and only missing tables are added.
     * Any other oldVersion changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                db.execSQL(createBooksSql);
                db.execSQL(createDailyUpdatesSql);
                db.execSQL(createMainQuoteSql);
                db.execSQL(createNotificationSql);
                db.execSQL(createSubjectsSql);
                db.execSQL(createCategorySql);
                db.execSQL(createMcqDataSql);
                db.execSQL(createResultSql);
                break;
            case 2:
                db.execSQL(createBooksSql);
                db.execSQL(createDailyUpdatesSql);
                db.execSQL(createMainQuoteSql);
                db.execSQL(createNotificationSql);
                db.execSQL(createSubjectsSql);
                db.execSQL(createCategorySql);
                db.execSQL(createMcqDataSql);
                db.execSQL(createResultSql);
                break;
        }
    }


    /**
     * Starts a quiz attempt row. time_finish keeps its default "0" until finishResult runs. The
     * method returns the new row id, or 0 when insertOrThrow fails, and 0 matches no AUTOINCREMENT
     * row.
     */
    public long insertResult(String title, int catId, long timeInit, int mockTestId) {
        long id = 0;
        ContentValues values = new ContentValues();
        values.put(titleColumn, title);
        values.put(catIdColumn, catId);
        values.put(mockTestIdColumn, mockTestId);
        // Stored as decimal text, which finishResult and loadResults read back with
        // Long.parseLong.
        values.put(timeInitColumn, "" + timeInit);
        try {
            id = database.insertOrThrow("result", null, values);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Prints whole minutes plus the seconds left over. Example: 125000 ms gives toMinutes 2 and
     * toSeconds 125, so 125 - 120 = 5 and the text is "02 min, 05 sec". Minutes above 99 print
     * more digits, and a negative duration such as -5000 ms gives "00 min, -5 sec".
     */
    private String formatDuration(long duration) {
        return String.format("%02d min, %02d sec",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * Stores the counts and finish time on the row first, then reads the same row back to get its
     * time_init and returns the formatted duration. Example: time_init "1000" and timeFinish 61000
     * give 60000 ms, which prints as "01 min, 00 sec". The method returns null when no row has
     * this id, for example id 0 from a failed insertResult.
     */
    public String finishResult(long id, int totalQue, int skipQue, int correctAns, int wrongAns, long timeFinish) {
        ContentValues values = new ContentValues();
        values.put(totalQueColumn, totalQue);
        values.put(skipQueColumn, skipQue);
        values.put(correctAnsColumn, correctAns);
        values.put(wrongAnsColumn, wrongAns);
        values.put(timeFinishColumn, "" + timeFinish);
        database.update("result", values, idColumn + "=" + id, null);
        Cursor cursor = database.query("result", null, idColumn + "=" + id, null, null, null, null);
        String result = null;
        if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
            String timeInit = cursor.getString(cursor.getColumnIndex(timeInitColumn));
            result = formatDuration(timeFinish - Long.parseLong(timeInit));
        }
        cursor.close();
        return result;
    }


    /**
     * Column names for the result table. Java runs instance field initializers before the
     * constructor body, so declaring these below the methods that use them still leaves them set.
     */
    private String totalQueColumn = "total_que", skipQueColumn = "skip_que"; //TABLE RESULT

    private String correctAnsColumn = "correct_ans", wrongAnsColumn = "wrong_ans", timeInitColumn = "time_init",
            timeFinishColumn = "time_finish"; //TABLE RESULT

    /**
     * Removes every CR LF pair and every <p> and </p> tag. A lone \n or \r stays, and </p> is
     * stripped only when the text also contains <p>. Example: "<p>A</p>\r\n" becomes "A". Null is
     * returned as is.
     */
    public String cleanText(String text) {
        if (text != null) {
            if (text.contains("\r\n")) {
                text = text.replaceAll("\r\n", "");
            }
            if (text.contains("<p>")) {
                text = text.replaceAll("<p>", "").replaceAll("</p>", "");
            }
        }
        return text;
    }

    /**
     * where and orderBy are passed straight into the SQL; a null where returns every row. The
     * method returns an empty list when nothing matches. Question, answer and options go through
     * cleanText, but the description does not.
     */
    public ArrayList<MockQuestion> getMcqQuestions(String where, String orderBy) {
        ArrayList<MockQuestion> list = new ArrayList<>();
        Cursor cursor = database.query("mcq_data", null, where, null, null, null, orderBy);
        if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
            do {
                MockQuestion mockQuestion = new MockQuestion();
                // The desc column holds whatever insertMcqs chose: the small description when it
                // is not empty, otherwise the full one.
                mockQuestion.setDescription(cursor.getString(cursor.getColumnIndex(descColumn)));
                mockQuestion.setOptionQuestion(cleanText(cursor.getString(cursor.getColumnIndex("que"))));
                mockQuestion.setOptionAnswer(cleanText(cursor.getString(cursor.getColumnIndex("ans"))));
                String optaColumn = "opt_a";
                mockQuestion.setOptionA(cleanText(cursor.getString(cursor.getColumnIndex(optaColumn))));
                String optbColumn = "opt_b";
                mockQuestion.setOptionB(cleanText(cursor.getString(cursor.getColumnIndex(optbColumn))));
                String optcColumn = "opt_c";
                mockQuestion.setOptionC(cleanText(cursor.getString(cursor.getColumnIndex(optcColumn))));
                String optdColumn = "opt_d";
                mockQuestion.setOptionD(cleanText(cursor.getString(cursor.getColumnIndex(optdColumn))));
                String opteColumn = "opt_e";
                mockQuestion.setOptionE(cleanText(cursor.getString(cursor.getColumnIndex(opteColumn))));
                // The id column is an INTEGER, and reading it with getString returns its decimal
                // text, matching the String id that insertMcqs parses.
                mockQuestion.setId(cursor.getString(cursor.getColumnIndex(idColumn)));
                list.add(mockQuestion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    /**
     * Name of the mcq_data column that getMcqQuestions and insertMcqs read and write.
     */
    private String descColumn = "desc";//TABLE MCQ_DATA


    /**
     * Sets status to 1 on the category with this id. The chapter's status is written by
     * insertCategories and read by loadCategories. Failures are printed, not rethrown.
     */
    public void markCategoryCompleted(int id) {
        ContentValues values = new ContentValues();
        values.put(statusColumn, 1);

        try {
            // insertMcqs calls this with its mockTestId, so the category row whose id equals the
            // mock test id is the one marked. When no row matches, nothing changes and nothing is
            // thrown.
            database.update("category", values, idColumn + "=" + id, null);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Uses insert rather than insertOrThrow, so a row whose id already exists makes insert return
     * -1 and leaves the old row unchanged, including its is_read flag. updated_at comes from
     * ActivityUtils.getCurrentDateTime.
     */
    public void insertNotification(int catId, int id, String title, int subCatId) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put(catIdColumn, catId);
            values.put(idColumn, id);
            // Concatenating with "" turns a null title into the text "null".
            values.put(titleColumn, "" + title);
            values.put(updatedAtKey, ActivityUtils.getCurrentDateTime());
            values.put(subCatIdColumn, subCatId);
            database.insert(notificationTable, null, values);
            Log.e(logTag, "sussfully inserted row");

        } catch (Exception e) {
            Log.e(logTag, "" + e);
        }
    }

    /**
     * Loads the chapters whose cat_id equals catId, highest id first, and copies cat_id into each
     * chapter's subject id. The caller's list is replaced only when at least one row matches;
     * otherwise it keeps its previous contents.
     */
    public void loadCategories(int catId, List<Chapter> items) {
        List<Chapter> newItems = null;
        Cursor cursor = database.query("category", null, catIdColumn + " = " + catId, null, null, null, idColumnName + " DESC");
        if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
            newItems = new ArrayList<>(cursor.getCount());
            do {
                Chapter chapter = new Chapter();
                chapter.setChapterId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                chapter.setSubjectId(cursor.getInt(cursor.getColumnIndex(catIdColumn)));
                chapter.setStatus(cursor.getInt(cursor.getColumnIndex(statusColumn)));
                chapter.setTitle(cursor.getString(cursor.getColumnIndex(titleColumn)));
                newItems.add(chapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if ((newItems != null) && (newItems.size() > 0)) {
            items.clear();
            items.addAll(newItems);
        }
    }

    /**
     * Placeholder rows from insertQuotes have hindi set to '', so this returns up to 50 of their
     * ids, highest first, as strings. Once upsertQuotes fills a row with non-empty text, that row
     * drops out. The method returns null, not an empty array, when nothing matches.
     */
    public String[] getPendingQuoteIds() {
        String[] result = null;
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        // A NULL hindi value never equals '', so such rows are not counted as pending.
        Cursor cursor = database.query(mainQuoteTable, null, hindiColumn + " = ''", null, null, null, idColumnName + " DESC ", "50");
        if ((cursor != null) && (cursor.getCount() > 0)) {
            result = new String[cursor.getCount()];
            int i = 0;
            cursor.moveToFirst();
            do {
                result[i++] = (cursor.getInt(cursor.getColumnIndex(idColumnName))) + "";
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Lists only the books whose PDF file is present on external storage, newest id first. The
     * subject title becomes the note, and the class name from ClassNames becomes the extra. If the
     * books table has any rows, the caller's list is replaced even when no file exists and the
     * result is empty. With no rows at all, the list is left untouched.
     */
    public void loadDownloadedBooks(ArrayList<PdfItem> items) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        ArrayList<PdfItem> newItems = new ArrayList<>();
        Cursor cursor = database.query(booksTable, null, null, null, null, null, idColumnName + " DESC");
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            do {
                PdfItem pdfItem = new PdfItem();
                pdfItem.setId(cursor.getInt(cursor.getColumnIndex(idColumnName)));
                pdfItem.setTitle(cursor.getString(cursor.getColumnIndex(titleColumnName)));
                pdfItem.setPdf(cursor.getString(cursor.getColumnIndex(pdfColumn)));
                pdfItem.setUpdatedAt(cursor.getString(cursor.getColumnIndex(updatedAtColumnName)));
                // Example: a pdf value of "abc.pdf" resolves to the external storage root followed
                // by "/NCERTBOOKS_DOWNLOADS/abc.pdf".
                String getexternalPath = Environment.getExternalStorageDirectory() + "/NCERTBOOKS_DOWNLOADS/" + cursor.getString(cursor.getColumnIndex(pdfColumn));
                File dbFile = new File(getexternalPath);
                if (dbFile.exists()) {
                    // Looks up the book's subject by its subject_id to get the class id and
                    // subject title.
                    Cursor subjectCursor = database.query(subjectsTable, null, idColumnName + " = " + cursor.getInt(cursor.getColumnIndex(subjectIdColumn)), null, null, null, null);
                    if ((subjectCursor != null) && (subjectCursor.getCount() > 0)) {
                        subjectCursor.moveToFirst();
                        int classId = subjectCursor.getInt(subjectCursor.getColumnIndex(classIdColumn));
                        pdfItem.setNote(subjectCursor.getString(subjectCursor.getColumnIndex(titleColumn)));

                        // Walks every class group without breaking, so when several groups contain
                        // this class id, the last one's name ends up as the extra. The book is
                        // marked active and added after the loop even when no group matched, and
                        // in that case the extra stays unset.
                        for (Iterator<Map.Entry<Integer, LinkedHashMap<Integer, String>>> iterator = ClassNames.getClassNames().entrySet().iterator();
                             iterator.hasNext(); ) {
                            Map.Entry<Integer, LinkedHashMap<Integer, String>> mapEntry = iterator.next();
                            System.out.println(mapEntry.getKey() + " = " + mapEntry.getValue());
                            LinkedHashMap<Integer, String> classEntries = mapEntry.getValue();
                            if (classEntries.containsKey(classId)) {
                                pdfItem.setExtra(classEntries.get(classId));
                            }
                        }

                        pdfItem.setActive(true);

                        newItems.add(pdfItem);
                    } else {
                        // No subject row: look the subject id up in the class names directly
                        for (Iterator<Map.Entry<Integer, LinkedHashMap<Integer, String>>> iterator = ClassNames.getClassNames().entrySet().iterator();
                        iterator.hasNext();) {
                            Map.Entry<Integer, LinkedHashMap<Integer, String>> mapEntry = iterator.next();
                            // Unlike the branch above, this stops at the first group that contains
                            // the id. A book whose subject id is in no group is not added at all.
                            LinkedHashMap<Integer, String> classEntries = mapEntry.getValue();
                            if ((classEntries != null) && (classEntries.containsKey(cursor.getInt(cursor.getColumnIndex(subjectIdColumn))))) {
                                pdfItem.setExtra(classEntries.get(cursor.getInt(cursor.getColumnIndex(subjectIdColumn))));
                                pdfItem.setActive(true);
                                pdfItem.setNote("");
                                newItems.add(pdfItem);
                                break;
                            }
                        }
                    }
                    subjectCursor.close();
                }
            } while (cursor.moveToNext());
            items.clear();
            items.addAll(newItems);
        }
        cursor.close();
    }

    /**
     * When skipClass is true, each book of the class whose PDF exists yields one item. Because the
     * query selects a.* plus b.pdf only, that item's id and title come from the subject row, not
     * the book. When skipClass is false, every subject of the class is listed in id order,
     * whatever has been downloaded. The caller's list is always replaced, even with an empty
     * result. skipClass is a Boolean, so passing null throws when it is unboxed.
     */
    public void loadBooksByClass(ArrayList<PdfItem> items, int classId, Boolean skipClass) {
        ArrayList<PdfItem> newItems = new ArrayList<>();
        if (skipClass) {
            newItems.clear();
            // Joins each subject of the class with its books. The class id is bound through
            // selectionArgs instead of being concatenated into the SQL.
            String SQL = "SELECT a.*,b." + pdfColumn + " FROM " + subjectsTable + " a INNER JOIN " +
                    booksTable + " b ON a." + idColumnName + "=b." + subjectIdColumn +
                    " WHERE a." + classIdColumn + "=?";
            String selectionArgs[] = new String[]{String.valueOf(classId)};
            Cursor cursor = database.rawQuery(SQL, selectionArgs);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    String getexternalPath = Environment.getExternalStorageDirectory() + "/NCERTBOOKS_DOWNLOADS/" + cursor.getString(cursor.getColumnIndex(pdfColumn));
                    File dbFile = new File(getexternalPath);
                    if (dbFile.exists()) {
                        PdfItem pdfItem = new PdfItem();
                        pdfItem.setId(cursor.getInt(cursor.getColumnIndex(idColumnName)));
                        pdfItem.setTitle(cursor.getString(cursor.getColumnIndex(titleColumnName)));
                        newItems.add(pdfItem);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } else {
            Cursor cursor = database.query(subjectsTable, null, classIdColumn + " = " + classId, null,
                    null, null, idColumnName);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    PdfItem pdfItem = new PdfItem();
                    pdfItem.setId(cursor.getInt(cursor.getColumnIndex(idColumnName)));
                    pdfItem.setTitle(cursor.getString(cursor.getColumnIndex(titleColumnName)));
                    newItems.add(pdfItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        items.clear();
        items.addAll(newItems);
    }


    /**
     * With downloaded true, only the books whose file exists are kept. With false, every book of
     * the subject is kept and the ones on disk are marked active. The list is replaced only when
     * the subject has at least one book row, so in downloaded mode it can become empty.
     */
    public void loadBooksBySubject(ArrayList<PdfItem> items, int subjectId, boolean downloaded) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        ArrayList<PdfItem> newItems = new ArrayList<>();
        Cursor cursor = database.query(booksTable, null, subjectIdColumn + " = " + subjectId, null,
                null, null, idColumnName + " DESC");
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            do {
                PdfItem pdfItem = new PdfItem();
                pdfItem.setId(cursor.getInt(cursor.getColumnIndex(idColumnName)));
                pdfItem.setTitle(cursor.getString(cursor.getColumnIndex(titleColumnName)));
                pdfItem.setPdf(cursor.getString(cursor.getColumnIndex(pdfColumn)));
                pdfItem.setUpdatedAt(cursor.getString(cursor.getColumnIndex(updatedAtColumnName)));
                String getexternalPath = Environment.getExternalStorageDirectory() + "/NCERTBOOKS_DOWNLOADS/"
                        + cursor.getString(cursor.getColumnIndex(pdfColumn));
                File dbFile = new File(getexternalPath);
                if (downloaded) {
                    if (dbFile.exists()) {
                        pdfItem.setActive(true);
                        newItems.add(pdfItem);
                    }
                } else {
                    if (dbFile.exists()) {
                        pdfItem.setActive(true);
                    }
                    newItems.add(pdfItem);
                }
            } while (cursor.moveToNext());
            items.clear();
            items.addAll(newItems);
        }
        cursor.close();
    }


    /**
     * The list is cleared only when at least one row matches.
     */
    public void loadResults(ArrayList<Settings> items, String where) {
        // where is raw SQL supplied by the caller, and the rows come back newest id first.
        Cursor cursor = database.query("result", null, where, null,
                null, null, idColumn + " DESC");
        if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
            items.clear();
            do {
                Settings result = new Settings();
                result.setTitle(cursor.getString(cursor.getColumnIndex(titleColumn)));
                result.setCatId(cursor.getInt(cursor.getColumnIndex(catIdColumn)));
                result.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                result.setMockTestId(cursor.getInt(cursor.getColumnIndex(mockTestIdColumn)));
                result.setTotalCount(cursor.getInt(cursor.getColumnIndex(totalQueColumn)));
                result.setSkippedCount(cursor.getInt(cursor.getColumnIndex(skipQueColumn)));
                result.setCorrectCount(cursor.getInt(cursor.getColumnIndex(correctAnsColumn)));
                result.setWrongCount(cursor.getInt(cursor.getColumnIndex(wrongAnsColumn)));
                String timeInit = cursor.getString(cursor.getColumnIndex(timeInitColumn));
                String timeFinish = cursor.getString(cursor.getColumnIndex(timeFinishColumn));
                // For a row that was never finished, time_finish holds its default "0", so this
                // duration is meaningful only when finished is true.
                result.setTimeTaken(formatDuration(Long.parseLong(timeFinish) - Long.parseLong(timeInit)));
                // The date shown is the attempt's start time, not its finish time.
                result.setDate(formatDate(Long.parseLong(timeInit)));
                // finished is true only after finishResult has stored a finish time.
                result.setFinished(!timeFinish.equals("0"));
                items.add(result);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Adds placeholder quote rows with empty text for getPendingQuoteIds to find later. Since
     * insert returns -1 for an id that already exists, quotes that were already filled are not
     * reset. An exception, such as a null list, stops the loop and is logged.
     */
    public void insertQuotes(List<ContentIdItem> contentIdItems) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        try {
            for (ContentIdItem contentIdItem : contentIdItems) {
                ContentValues contentQuoteValues = new ContentValues();
                contentQuoteValues.put(idColumnName, contentIdItem.getId());
                contentQuoteValues.put(hindiColumn, "");
                contentQuoteValues.put(englishColumn, "");
                contentQuoteValues.put(modifyTimeColumn, "");
                database.insert(mainQuoteTable, null, contentQuoteValues);
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage() + "");
        }
    }


    /**
     * Each row is inserted on its own. A duplicate id throws, is printed, and the loop moves on to
     * the next chapter.
     */
    public void insertCategories(List<Chapter> contentIdItems, int catId) {
        for (Chapter contentIdItem : contentIdItems) {
            ContentValues values = new ContentValues();
            // The chapter id becomes the row's primary key. The status is copied from the chapter
            // as given, and markCategoryCompleted can later set it to 1.
            values.put(idColumn, contentIdItem.getChapterId());
            values.put(catIdColumn, catId);
            values.put(titleColumn, contentIdItem.getTitle());
            values.put(statusColumn, contentIdItem.getStatus());
            try {
                database.insertOrThrow("category", null, values);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores every question of a mock test, each tagged with catId and mockTestId. A duplicate id
     * is printed and skipped. At the end, the category row whose id equals mockTestId is marked
     * completed.
     */
    public void insertMcqs(List<MockQuestion> contentIdItems, int mockTestId, int catId) {
        for (MockQuestion contentIdItem : contentIdItems) {
            ContentValues values = new ContentValues();
            // A non-numeric id throws NumberFormatException outside the try block. That ends the
            // loop and skips markCategoryCompleted, and runInTransaction rolls back the rows.
            values.put(idColumn, Integer.parseInt(contentIdItem.getId()));
            values.put(catIdColumn, catId);
            values.put(mockTestIdColumn, mockTestId);
            values.put("que", contentIdItem.getOptionQuestion());
            String desc = contentIdItem.getDescription();
            String smallDesc = contentIdItem.getSmallDescription();
            // When ActivityUtils.isEmpty reports smallDesc as empty, the full description is
            // stored instead. Either way, only the desc column is written.
            values.put(descColumn, ActivityUtils.isEmpty(smallDesc) ? desc : smallDesc);
            String optaColumn = "opt_a";
            values.put(optaColumn, contentIdItem.getOptionA());
            String optbColumn = "opt_b";
            values.put(optbColumn, contentIdItem.getOptionB());
            String optcColumn = "opt_c";
            values.put(optcColumn, contentIdItem.getOptionC());
            String optdColumn = "opt_d";
            values.put(optdColumn, contentIdItem.getOptionD());
            String opteColumn = "opt_e";
            values.put(opteColumn, contentIdItem.getOptionE());
            values.put("ans", contentIdItem.getOptionAnswer());
            try {
                database.insertOrThrow("mcq_data", null, values);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runs once after the loop, even when some inserts failed as duplicates.
        markCategoryCompleted(mockTestId);
    }

    /**
     * Returns the lowest quote id, or 0 when the table is empty.
     */
    public int getFirstQuoteId() {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        Cursor cursor = database.query(mainQuoteTable, null, null, null, null, null, idColumnName + " ASC ");
        int topQuoteId = 0;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            topQuoteId = cursor.getInt(cursor.getColumnIndex(idColumnName));
        }
        cursor.close();
        return topQuoteId;
    }

    /**
     * Returns the highest book id for the subject, or 0 when it has no books.
     */
    public int getLatestBookId(int subjectId) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        Cursor cursor = database.query(booksTable, null, subjectIdColumn + " = '" + subjectId + "'", null,
                null, null, idColumnName + " DESC ");
        int topBookId = 0;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            topBookId = cursor.getInt(cursor.getColumnIndex(idColumnName));
        }
        cursor.close();
        return topBookId;
    }

    /**
     * Always clears the list first, so no filled quotes means an empty list. Only filled quotes
     * (hindi not '') are loaded. The name is the Hindi and English text joined with no separator,
     * and the label is modify_time, which becomes "null" when that column is NULL.
     */
    public void loadQuotes(ArrayList<TitledItem> items) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        items.clear();
        Cursor cursor = database.query(mainQuoteTable, null, hindiColumn + " != ''", null, null, null, idColumnName + " DESC");
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            do {
                TitledItem titledItem = new TitledItem();
                titledItem.setIndex(cursor.getInt(cursor.getColumnIndex(idColumnName)));
                titledItem.setName((cursor.getString(cursor.getColumnIndex(hindiColumn))) + (cursor.getString(cursor.getColumnIndex(englishColumn))));
                titledItem.setLabel("" + cursor.getString(cursor.getColumnIndex(modifyTimeColumn)));
                items.add(titledItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * An update by id that changes 0 rows falls through to an insert, so both new and placeholder
     * quotes end up filled. The first exception stops the rest of the list and is only logged.
     */
    public void upsertQuotes(List<BoardItem> boardItems) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        try {
            for (BoardItem contentIdItem : boardItems) {
                ContentValues values = new ContentValues();
                values.put(idColumnName, contentIdItem.getId());
                values.put(hindiColumn, contentIdItem.getHindi());
                values.put(englishColumn, contentIdItem.getEnglish());
                values.put(modifyTimeColumn, contentIdItem.getModifyTime());
                int checkQuote = database.update(mainQuoteTable, values, idColumnName + "=" + contentIdItem.getId(), null);
                if (checkQuote == 0) {
                    database.insert(mainQuoteTable, null, values);
                }
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage() + "");
        }
    }

    /**
     * Same update-then-insert pattern. class_id is overwritten with the given classId, and status
     * is not in the values, so an update leaves it as it was.
     */
    public void upsertSubjects(List<PdfItem> subjectIdItems, int classId) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        try {
            for (PdfItem contentIdItem : subjectIdItems) {
                ContentValues values = new ContentValues();
                values.put(idColumnName, contentIdItem.getId());
                values.put(titleColumnName, contentIdItem.getTitle());
                values.put(classIdColumn, classId);
                int checkQuote = database.update(subjectsTable, values, idColumnName + "=" + contentIdItem.getId(), null);
                if (checkQuote == 0) {
                    database.insert(subjectsTable, null, values);
                }
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage() + "");
        }
    }

    /**
     * Sets is_read to 1. If no notification has this id, nothing changes.
     */
    public void markNotificationRead(int id) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        ContentValues values = new ContentValues();
        values.put(isReadColumn, 1);
        database.update(notificationTable, values, idColumn + "=" + id, null);
    }

    /**
     * Plain insert: an id that already exists keeps its stored row, including fav. Null fields are
     * stored as the text "null" because of the "" concatenation.
     */
    public void insertDailyUpdates(List<Content> contentIdItems) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        try {
            for (Content contentIdItem : contentIdItems) {
                ContentValues values = new ContentValues();
                values.put(idColumnName, contentIdItem.getId());
                values.put(titleColumn, "" + contentIdItem.getTitle());
                values.put(descriptionColumn, "" + contentIdItem.getDescription());
                values.put(updateAtColumn, "" + contentIdItem.getUpdatedAt());
                values.put(imagePathColumn, "" + contentIdItem.getImage());
                database.insert(dailyUpdatesTable, null, values);
                Log.e(logTag, "sussfully inserted row");
            }
        } catch (Exception e) {
            Log.e(logTag, "" + e);
        }
    }

    /**
     * Update-then-insert by book id. is_dwonload and status are not in the values, so updating an
     * existing book keeps them.
     */
    public void upsertBooks(List<PdfItem> booksIdItems, int subjectId) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        try {
            for (PdfItem contentIdItem : booksIdItems) {
                ContentValues values = new ContentValues();
                values.put(idColumnName, contentIdItem.getId());
                values.put(titleColumnName, contentIdItem.getTitle());
                values.put(pdfColumn, contentIdItem.getPdf());
                values.put(updatedAtColumnName, contentIdItem.getUpdatedAt());
                values.put(subjectIdColumn, subjectId);
                int checkBook = database.update(booksTable, values, idColumnName +
                        "=" + contentIdItem.getId(), null);
                if (checkBook == 0) {
                    database.insert(booksTable, null, values);
                }
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage() + "");
        }
    }

    /**
     * First marks the notification with the same id as read, then copies the daily_updates row
     * with that id into content. Since id is the primary key, the loop runs at most once. With no
     * matching row, content is left unchanged. fav is copied into sortOrder.
     */
    public void loadDailyUpdate(Content content, int noticeId) {
        if (database == null || !database.isOpen()) {
            database = openDatabase();
        }
        markNotificationRead(noticeId);
        Cursor cursor = database.query(dailyUpdatesTable, null, idColumnName + " = " + noticeId, null, null, null, idColumn + " DESC");
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            do {
                content.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                content.setSortOrder(cursor.getInt(cursor.getColumnIndex(favColumn)));
                content.setTitle(cursor.getString(cursor.getColumnIndex(titleColumn)));
                content.setDescription(cursor.getString(cursor.getColumnIndex(descriptionColumn)));
                content.setUpdatedAt(ActivityUtils.formatDateTime("" + cursor.getString(cursor.getColumnIndex(updateAtColumn))));
                content.setImage(cursor.getString(cursor.getColumnIndex(imagePathColumn)));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Opens the shared handle and runs the callable inside one transaction. The helper methods it
     * calls use that same static handle, so their writes join the transaction and commit together
     * after call returns. If call throws, the exception is swallowed and every write rolls back.
     */
    public void runInTransaction(Callable<Void> callable) {
        try {

            // Assigns the shared handle before the callable runs, so helpers that use it without
            // checking find it open and inside this transaction.
            database = openDatabaseSafe();
            database.beginTransaction();
            callable.call();
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            // endTransaction without setTransactionSuccessful rolls back everything written since
            // beginTransaction.
            database = openDatabaseSafe();
            database.endTransaction();
        }
    }

    /**
     * Column and table names for the main_quote table, used by the quote methods.
     */
    private String hindiColumn = "hindi", englishColumn = "english",
            modifyTimeColumn = "modify_time", mainQuoteTable = "main_quote";
    final public String updatedAtKey = "updated_at";
    public String notificationTable = "notification";

    public int defaultLimit = 20;
    /**
     * Column names of the subjects and books tables, used by the book and subject loaders and
     * upserts.
     */
    private String classIdColumn = "class_id", subjectIdColumn = "subject_id";
    private String emptyText = "";


    /**
     * These names match the books table's create statement as written.
     */
    private String booksTable = "books", pdfColumn = "pdf", updatedAtColumnName = "updated_at",
            isDownloadedColumn = "is_dwonload";

    private String subjectsTable = "subjects";
    /**
     * Holds the same "id" value as idColumn, and the methods use the two names interchangeably.
     */
    private String idColumnName = "id";
    private String titleColumnName = "title";

}
