/*
 * Defines the local SQLite schema as string constants and leaves opening, closing, rekeying and
 * resetting the database to subclasses. Table names, full-schema CREATE statements, seed rows for
 * learning methods and default option pairs are all static, so an adapter can create a new
 * database in a fixed order: run SQL_DB_DUMP_SCHEMECREATE from first to last, then
 * SQL_DB_DUMP_INSERTDEFAULTS, then write SQL_DEFAULT_OPTIONS into by_option. Most CREATE INDEX
 * entries in that array lack IF NOT EXISTS, so the array as a whole expects a database that does
 * not yet have those indexes. The package-private CREATE_TABLE_* strings repeat single entries of
 * the array so one table can be created on its own.
 */
package com.meltavex.meltavex2.persistence.db;

/**
 * Holds no instance state of its own, so every subclass shares the same static schema text and
 * must supply the five lifecycle methods declared at the end.
 */
public abstract class BYAbstractDatabaseAdapter {

    //
    // database file name and schema version
    //
    protected static final String DATABASE_NAME = "bydatabase.db";

    /**
     * A protected schema version number that subclasses can read. No upgrade statements are kept
     * in this class, so raising this number does nothing here beyond changing the value they see.
     */
    protected static final int DATABASE_VERSION = 36;

    //
    // database entities
    //
    public static final String ENTITY_CATEGORY = "by_category";

    /**
     * The card table is the most referenced parent in the schema: cloze items, choices, media,
     * learn-method state, statistics, user data, answer statistics and prediction features all
     * point at filecard_id. The column name is not uniform, however: by_answer_statistics and
     * by_prediction_feature use fk_filecardID, while the rest use fk_filecard_id.
     */
    public static final String ENTITY_FILECARD = "by_filecard";

    /**
     * Lessons form a tree, because fk_lesson_id refers back to by_lesson itself, and each lesson
     * also belongs to a category through fk_category_id. Cards, media, selection links, answer
     * statistics and prediction rows refer to lesson_id.
     */
    public static final String ENTITY_LESSON = "by_lesson";

    /**
     * UNIQUE(media_cloud_id, lobby_id) lets SQLite accept any number of rows in which either
     * column is NULL, since NULLs never compare equal in a unique constraint. Rows from the epub
     * configuration table point here through fk_media_id.
     */
    public static final String ENTITY_MEDIA = "by_media";

    /**
     * learn_method_id is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, so ids come from the
     * seed inserts: 0, 1 and 2. UNIQUE(name) makes a second run of those inserts fail on the first
     * duplicate name instead of adding copies.
     */
    public static final String ENTITY_LEARN_METHOD = "by_learn_method";

    /**
     * Ties one category to one learning method. Its lessons are listed in the separate
     * selection-lesson join table rather than in a column of this table.
     */
    public static final String ENTITY_LEARN_SELECTION = "by_learn_selection";

    /**
     * A join table with no primary key of its own. UNIQUE(fk_learn_selection_id, fk_lesson_id) ON
     * CONFLICT REPLACE means that adding the pair (3, 7) twice leaves a single row instead of
     * raising a constraint error.
     */
    public static final String ENTITY_LEARN_SELECTION_LESSON = "by_learn_selection_lesson";

    /**
     * usernames are unique, so inserting an existing username fails under SQLite's default ABORT
     * conflict handling, because no ON CONFLICT clause is given.
     */
    public static final String ENTITY_USER = "by_user";

    /**
     * Holds the answer choices for one card, with is_right stored as an integer flag and an
     * optional explanation text.
     */
    public static final String ENTITY_CHOICE = "by_choice";

    /**
     * key is the primary key and also carries UNIQUE ON CONFLICT REPLACE, so writing an existing
     * key deletes the old row and inserts a new one. Any column left out of that insert, such as
     * last_modified or changed, falls back to its default instead of keeping the old value. The
     * seed pairs come from SQL_DEFAULT_OPTIONS.
     */
    public static final String ENTITY_OPTION = "by_option";

    /**
     * Stores per-card state for each learning method, with current_box starting at 1. The index on
     * (fk_filecard_id, fk_learn_method_id) is not unique, so nothing in the schema stops two rows
     * for the same card and method.
     */
    public static final String ENTITY_FILECARD_LEARN_METHOD = "by_filecard_learn_method";

    /**
     * Keeps right and wrong answer counters per card and per hardwareID. Both counters default to
     * 0, so a newly inserted row starts with no recorded answers.
     */
    public static final String ENTITY_FILECARD_STATISTICS = "by_filecard_statistics";

    /**
     * UNIQUE(fk_learn_method_id, hardwareID, date, exam_ref) ON CONFLICT REPLACE overwrites an
     * entry that repeats all four values. Because exam_ref may be NULL and SQLite treats NULLs as
     * distinct, two entries with method 1, the same device, the same date and exam_ref NULL are
     * both kept.
     */
    public static final String ENTITY_LEARN_HISTORY = "by_learn_history";

    /**
     * authority is a TEXT primary key, and the feature table points at it, so features are grouped
     * under one authority string each.
     */
    public static final String ENTITY_AUTHORITY = "by_authority";

    /**
     * The primary key combines feature_id and fk_authority, so the same feature_id can appear once
     * under each authority.
     */
    public static final String ENTITY_FEATURE = "by_feature";

    /**
     * Its CREATE statement exists twice, as CREATE_TABLE_GLOSSARY and as an entry of
     * SQL_DB_DUMP_SCHEMECREATE, and the two texts currently match.
     */
    public static final String ENTITY_GLOSSARY = "by_glossary";

    /**
     * UNIQUE(uuid, fk_filecard_id) ON CONFLICT REPLACE makes a repeated uuid on the same card
     * replace the earlier item, while the same uuid on a different card is stored as a separate
     * row.
     */
    public static final String ENTITY_CLOZE_ITEM = "by_cloze_item";

    /**
     * Created by CREATE_TABLE_EPUBCONFIG as well as by the full schema array, and both texts
     * currently match.
     */
    public static final String ENTITY_EPUBCONFIG = "by_epubconfig";

    /**
     * Holds one row of box counts per (lesson_id, learn_method_id) pair, as UNIQUE requires.
     * learn_method_id defaults to 0, the same id the seed inserts give to 'Randommode'.
     */
    public static final String ENTITY_STATISTICS_OVERVIEW = "by_statistics_overview";

    /**
     * fk_filecard_id is UNIQUE, so each card has at most one user-data row, while NULL card ids
     * never collide with each other. The filecard_user_data_cloud_id column is declared without a
     * type.
     */
    public static final String ENTITY_FILECARD_USER_DATA = "by_filecard_user_data";

    /**
     * Keyed by a TEXT uuid rather than an autoincrement id. The full schema array follows this
     * table with an index on fk_filecardID, an index that CREATE_TABLE_ANSWER_STATISTICS alone
     * does not create.
     */
    public static final String ENTITY_ANSWER_STATISTICS = "by_answer_statistics";

    /**
     * Each detail row uses the answer's uuid as its own primary key, so one answer statistic has
     * at most one detail row.
     */
    public static final String ENTITY_ANSWER_STATISTICS_DETAILS = "by_answer_statistics_detail";

    /**
     * Rows are keyed by a TEXT learn_session_id, and answer detail rows point to them through
     * fk_learn_session.
     */
    public static final String ENTITY_LEARN_SESSION_STATISTIC = "by_learn_session_statistic";

    /**
     * One row per card, as UNIQUE(fk_filecardID) requires, even though each row also stores a
     * learning method id.
     */
    public static final String ENTITY_PREDICTION_FEATURE = "by_prediction_feature";

    /**
     * Shares its exact column layout with the prediction weight table, so only the table name
     * tells the two apart.
     */
    public static final String ENTITY_PREDICTION_OFFSET = "by_prediction_offset";

    /**
     * Same columns as the offset table: an integer id plus right_answered and wrong_answered
     * stored as REAL.
     */
    public static final String ENTITY_PREDICTION_WEIGHT = "by_prediction_weight";

    /**
     * Stores a mean and a std value per row, both REAL and NOT NULL.
     */
    public static final String ENTITY_PREDICTION_NORMALIZE = "by_prediction_normalize";

    /**
     * One row per lesson, as UNIQUE(fk_lessonID) requires, with count and right kept as integers.
     */
    public static final String ENTITY_PREDICTION_LESSON = "by_prediction_lesson";

    //
    // single table create statements
    //
    static final String CREATE_TABLE_ANSWER_STATISTICS = "CREATE TABLE IF NOT EXISTS by_answer_statistics (uuid TEXT PRIMARY KEY, "
            + "fk_filecardID INTEGER NOT NULL, "
            + "right_answer INTEGER NOT NULL, "
            + "fk_learning_methodID INTEGER NOT NULL, "
            + "current_box INTEGER NOT NULL, "
            + "hardwareID TEXT NOT NULL, "
            + "start_time INTEGER NOT NULL, "
            + "answer_time INTEGER NOT NULL, "
            + "fk_lessonID INTEGER, "
            + "FOREIGN KEY(fk_filecardID) REFERENCES by_filecard (filecard_id), "
            + "FOREIGN KEY(fk_learning_methodID) REFERENCES by_learn_method (learn_method_id), "
            + "FOREIGN KEY(fk_lessonID) REFERENCES by_lesson (lesson_id))";

    /**
     * The foreign key to by_learn_session_statistic can be declared before that table exists,
     * because SQLite only checks such references when rows change. This is why the full schema
     * array can create this table before the session table. BOOL gets SQLite's NUMERIC affinity.
     */
    static final String CREATE_TABLE_ANSWER_STATISTICS_DETAIL = "CREATE TABLE IF NOT EXISTS by_answer_statistics_detail (fk_answer_statistic TEXT PRIMARY KEY"
            + ", target_box INTEGER NOT NULL, first_answered BOOL NOT NULL"
            + ", fk_learn_session TEXT NOT NULL, FOREIGN KEY(fk_answer_statistic) REFERENCES by_answer_statistics (uuid)"
            + ", FOREIGN KEY(fk_learn_session) REFERENCES by_learn_session_statistic (learn_session_id) "
            + ")";

    /**
     * UNIQUE(fk_media_id) ON CONFLICT REPLACE keeps one row per media item whatever config_key
     * says. Inserting ('a','1') and then ('b','2') for media 5 leaves only the row with key 'b'.
     * config_id is also regenerated when a row is replaced.
     */
    static final String CREATE_TABLE_EPUBCONFIG = "CREATE TABLE IF NOT EXISTS by_epubconfig (config_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", fk_media_id INTEGER NOT NULL, config_key TEXT NOT NULL"
            + ", config_value TEXT NOT NULL, FOREIGN KEY(fk_media_id) REFERENCES by_media(media_id)"
            + ", UNIQUE(fk_media_id) ON CONFLICT REPLACE)";

    /**
     * glossary_cloud_id defaults to 0 and is UNIQUE. A second row inserted without an explicit
     * cloud id therefore collides on 0 and is rejected under the default ABORT handling. language
     * falls back to 'German' when not given.
     */
    static final String CREATE_TABLE_GLOSSARY = "CREATE TABLE IF NOT EXISTS by_glossary (glossary_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", glossary_cloud_id INTEGER NOT NULL DEFAULT 0"
            + ", term TEXT NOT NULL ,definition TEXT NOT NULL ,search_term TEXT NOT NULL "
            + ",search_definition TEXT NOT NULL "
            + ",last_modified INTEGER NOT NULL DEFAULT 0"
            + ",language TEXT NOT NULL DEFAULT 'German'"
            + ",UNIQUE(glossary_cloud_id) )";

    /**
     * start_target and end_target are REAL while duration and start_time are INTEGER. rating
     * defaults to 0, so an insert that leaves rating out still passes the NOT NULL check.
     */
    static final String CREATE_TABLE_LEARN_SESSION_STATISTIC = "CREATE TABLE IF NOT EXISTS by_learn_session_statistic (learn_session_id TEXT PRIMARY KEY"
            + ", start_time INTEGER NOT NULL, duration INTEGER NOT NULL"
            + ", start_target REAL NOT NULL, end_target REAL NOT NULL"
            + ", learn_method INTEGER NOT NULL, variant INTEGER NOT NULL"
            + ", rating INTEGER NOT NULL DEFAULT 0" + ")";

    /**
     * The table declares no primary key, so rows are addressed by SQLite's implicit rowid.
     * UNIQUE(fk_filecardID) has no ON CONFLICT clause, so inserting a second row for card 12, even
     * under another learning method, aborts unless the statement itself asks for REPLACE or the
     * existing row is updated.
     */
    static final String CREATE_TABLE_PREDICTION_FEATURE = "CREATE TABLE IF NOT EXISTS by_prediction_feature (fk_filecardID INTEGER NOT NULL, "
            + "card_cloudID INTEGER, "
            + "box INTEGER NOT NULL, "
            + "fk_learning_methodID INTEGER NOT NULL, "
            + "type INTEGER NOT NULL, "
            + "count INTEGER NOT NULL, "
            + "right INTEGER NOT NULL, "
            + "right_in_a_row INTEGER NOT NULL, "
            + "last_answered INTEGER NOT NULL, "
            + "last_modified INTEGER NOT NULL, "
            + "UNIQUE (fk_filecardID), "
            + "FOREIGN KEY(fk_learning_methodID) REFERENCES by_learn_method (learn_method_id), "
            + "FOREIGN KEY(fk_filecardID) REFERENCES by_filecard (filecard_id) "
            + ")";

    /**
     * Same conflict rule as the card feature table: a second insert for one fk_lessonID aborts
     * unless the statement requests replacement. lesson_cloudID is the only nullable column.
     */
    static final String CREATE_TABLE_PREDICTION_LESSON = "CREATE TABLE IF NOT EXISTS by_prediction_lesson (fk_lessonID INTEGER NOT NULL, "
            + "lesson_cloudID INTEGER, "
            + "count INTEGER NOT NULL, "
            + "right INTEGER NOT NULL, "
            + "last_modified INTEGER NOT NULL, "
            + "UNIQUE (fk_lessonID), "
            + "FOREIGN KEY(fk_lessonID) REFERENCES by_lesson (lesson_id) "
            + ")";

    /**
     * INTEGER PRIMARY KEY without AUTOINCREMENT is the rowid alias, so a new row takes one more
     * than the current largest id. Ids freed by deleting the top row can therefore be given out
     * again.
     */
    static final String CREATE_TABLE_PREDICTION_NORMALIZE = "CREATE TABLE IF NOT EXISTS by_prediction_normalize (prediction_normalize_id INTEGER PRIMARY KEY, "
            + "mean REAL NOT NULL, "
            + "std REAL NOT NULL "
            + ")";

    /**
     * Every column except the id is NOT NULL REAL, so an insert must supply both right_answered
     * and wrong_answered.
     */
    static final String CREATE_TABLE_PREDICTION_OFFSET = "CREATE TABLE IF NOT EXISTS by_prediction_offset (prediction_offset_id INTEGER PRIMARY KEY, "
            + "right_answered REAL NOT NULL, "
            + "wrong_answered REAL NOT NULL "
            + ")";

    /**
     * Same layout and same rowid behaviour as the offset table, with both values required on every
     * insert.
     */
    static final String CREATE_TABLE_PREDICTION_WEIGHT = "CREATE TABLE IF NOT EXISTS by_prediction_weight (prediction_weight_id INTEGER PRIMARY KEY, "
            + "right_answered REAL NOT NULL, "
            + "wrong_answered REAL NOT NULL "
            + ")";

    //
    // list of all available table names.
    //
    protected static final String[] SQL_TABLE_NAMES = new String[] { ENTITY_CATEGORY,
            ENTITY_FILECARD, ENTITY_LESSON, ENTITY_CHOICE, ENTITY_MEDIA, ENTITY_LEARN_SELECTION,
            ENTITY_LEARN_SELECTION_LESSON, ENTITY_LEARN_METHOD, ENTITY_USER, ENTITY_OPTION,
            ENTITY_FILECARD_LEARN_METHOD, ENTITY_FILECARD_STATISTICS, ENTITY_LEARN_HISTORY,
            ENTITY_AUTHORITY, ENTITY_FEATURE, ENTITY_GLOSSARY, ENTITY_CLOZE_ITEM,
            ENTITY_EPUBCONFIG, ENTITY_STATISTICS_OVERVIEW, ENTITY_ANSWER_STATISTICS,
            ENTITY_ANSWER_STATISTICS_DETAILS, ENTITY_LEARN_SESSION_STATISTIC,
            ENTITY_PREDICTION_FEATURE, ENTITY_PREDICTION_LESSON, ENTITY_PREDICTION_NORMALIZE,
            ENTITY_PREDICTION_OFFSET, ENTITY_PREDICTION_WEIGHT };

    //
    // entity category
    //
    protected static final String[] SQL_DB_DUMP_SCHEMECREATE = new String[] {
            "CREATE TABLE IF NOT EXISTS by_category (category_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", category_cloud_id INTEGER, name TEXT NOT NULL"
                    + ", commercial_category INTEGER(1) NOT NULL DEFAULT 0"
                    + ", examCategory INTEGER(1) NOT NULL DEFAULT 0, last_modified INTEGER"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", deleted INTEGER(1) NOT NULL DEFAULT 0, UNIQUE(category_cloud_id))",
            //
            // entity lesson
            //
            "CREATE TABLE IF NOT EXISTS by_lesson (lesson_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", lesson_cloud_id INTEGER, fk_category_id INTEGER NOT NULL, fk_lesson_id INTEGER"
                    + ", order_id INTEGER, name TEXT NOT NULL"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", deleted INTEGER(1) NOT NULL DEFAULT 0, multimedia INTEGER(1) NOT NULL DEFAULT 0"
                    + ", media_name TEXT NULL DEFAULT NULL, learnGroup_ref INTEGER, learnGroupExam_ref INTEGER, is_demo INTEGER(1) NOT NULL DEFAULT 0, UNIQUE(lesson_cloud_id), FOREIGN KEY(fk_category_id) REFERENCES by_category(category_id), FOREIGN KEY(fk_lesson_id) REFERENCES by_lesson(lesson_id));",
            "CREATE INDEX lesson_index ON by_lesson (fk_lesson_id);",
            "CREATE INDEX lesson_category_deleted_index ON by_lesson (fk_category_id,fk_lesson_id,deleted);",
            //
            // entity filecard
            //
            "CREATE TABLE IF NOT EXISTS by_filecard (filecard_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", filecard_cloud_id INTEGER, fk_lesson_id INTEGER NOT NULL, order_id INTEGER"
                    + ", spec INTEGER NOT NULL, question TEXT NOT NULL, crib TEXT, answer TEXT"
                    + ", shareable INTEGER(1) NOT NULL DEFAULT 1"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", deleted INTEGER(1) NOT NULL DEFAULT 0, expiration_date INTEGER DEFAULT 0"
                    + ", display_type TEXT, casesensitive INTEGER(1) DEFAULT 0"
                    + ", pretend_possible_answers INTEGER(1) DEFAULT 0"
                    + ", favourite INTEGER(1) NOT NULL DEFAULT 0,UNIQUE(filecard_cloud_id), FOREIGN KEY(fk_lesson_id) REFERENCES by_lesson(lesson_id));",
            "CREATE INDEX filecard_index ON by_filecard (filecard_id,fk_lesson_id,deleted);",
            "CREATE INDEX filecard_lesson_deleted_index ON by_filecard (fk_lesson_id, deleted);",
            "CREATE INDEX filecard_expiration_date_index ON by_filecard (expiration_date, deleted);",
            //
            // entity cloze_item
            //
            "CREATE TABLE IF NOT EXISTS by_cloze_item (input_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", uuid TEXT NOT NULL"
                    + ", fk_filecard_id INTEGER NOT NULL, answer TEXT NOT NULL, belongs_to TEXT"
                    + ", order_id BIGINT, FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id)"
                    + ", UNIQUE (uuid, fk_filecard_id) ON CONFLICT REPLACE)",
            "CREATE INDEX cloze_item_index ON by_cloze_item (fk_filecard_id);",
            //
            // entity choice
            //
            "CREATE TABLE IF NOT EXISTS by_choice (choice_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", fk_filecard_id INTEGER NOT NULL, answer TEXT NOT NULL"
                    + ", is_right INTEGER NOT NULL"
                    + ", explanation TEXT, FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id))",
            //
            // entity option
            //
            "CREATE TABLE IF NOT EXISTS by_option (key TEXT PRIMARY KEY NOT NULL"
                    + ", value TEXT, last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", UNIQUE (key) ON CONFLICT REPLACE)",
            //
            // entity user
            //
            "CREATE TABLE IF NOT EXISTS by_user (user_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", username TEXT NOT NULL"
                    + ", password TEXT NOT NULL"
                    + ", user_cloud_id TEXT NOT NULL"
                    + ", legalVersion INTEGER NOT NULL DEFAULT 0, anonymous INTEGER NOT NULL DEFAULT 0"
                    + ", UNIQUE(username))",
            //
            // entity media
            //
            "CREATE TABLE IF NOT EXISTS by_media (media_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", media_cloud_id INTEGER"
                    + ", fk_filecard_id INTEGER, fk_lesson_id INTEGER, filename TEXT NOT NULL"
                    + ", type TEXT NULL DEFAULT NULL, original_name TEXT NULL DEFAULT NULL"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", deleted INTEGER(1) NOT NULL DEFAULT 0, lobby_id INTEGER, UNIQUE(media_cloud_id, lobby_id), FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id)"
                    + ",FOREIGN KEY(fk_lesson_id) REFERENCES by_lesson(lesson_id))",
            //
            // entity learnmethod
            //
            "CREATE TABLE IF NOT EXISTS by_learn_method (learn_method_id INTEGER PRIMARY KEY"
                    + ", name TEXT NOT NULL, UNIQUE(name))",
            //
            // entity learnselection
            //
            "CREATE TABLE IF NOT EXISTS by_learn_selection (learn_selection_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", fk_category_id INTEGER NOT NULL, fk_learn_method_id INTEGER NOT NULL"
                    + ", deleted INTEGER(1) NOT NULL DEFAULT 0"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", FOREIGN KEY(fk_category_id) REFERENCES by_category(category_id)"
                    + ", FOREIGN KEY(fk_learn_method_id) REFERENCES by_learn_method(learn_method_id) )",
            //
            // entity learnselection_lesson
            //
            "CREATE TABLE IF NOT EXISTS by_learn_selection_lesson (" +
                    "fk_learn_selection_id INTEGER NOT NULL" +
                    ", fk_lesson_id INTEGER NOT NULL" +
                    ", UNIQUE(fk_learn_selection_id, fk_lesson_id) ON CONFLICT REPLACE" +
                    ", FOREIGN KEY(fk_learn_selection_id) REFERENCES by_learn_selection(learn_selection_id)" +
                    ", FOREIGN KEY(fk_lesson_id) REFERENCES by_lesson(lesson_id))",
            //
            // entity filecard_learnmethod
            //
            "CREATE TABLE IF NOT EXISTS by_filecard_learn_method ("
                    + "filecard_learn_method_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", fk_filecard_id INTEGER NOT NULL, fk_learn_method_id INTEGER NOT NULL"
                    + ", current_box INTEGER NOT NULL DEFAULT 1"
                    + ", last_learned INTEGER NOT NULL DEFAULT 0"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", deleted INTEGER NOT NULL DEFAULT 0, changed INTEGER NOT NULL DEFAULT 0"
                    + ", active INTEGER NOT NULL DEFAULT 0, learnGroupExam_ref INTEGER"
                    + ", FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id)"
                    + ", FOREIGN KEY(fk_learn_method_id) REFERENCES by_learn_method(learn_method_id));"
                    + "",
            "CREATE INDEX learnmethod_index ON by_filecard_learn_method (fk_filecard_id,fk_learn_method_id);",
            "CREATE INDEX learnmethod_learnhistory_index ON by_filecard_learn_method (deleted, fk_learn_method_id, current_box, learnGroupExam_ref);",
            //
            // entity filecard_statistics
            //
            "CREATE TABLE IF NOT EXISTS by_filecard_statistics ("
                    + "filecard_statistics_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", fk_filecard_id INTEGER NOT NULL, hardwareID TEXT NOT NULL"
                    + ", right_answered_count INTEGER NOT NULL DEFAULT 0"
                    + ", wrong_answered_count INTEGER NOT NULL DEFAULT 0"
                    + ", deleted INTEGER(1) NOT NULL DEFAULT 0"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id)" + " )",
            //
            // entity learn_history
            //
            "CREATE TABLE IF NOT EXISTS by_learn_history ("
                    + "learn_history_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", fk_learn_method_id INTEGER NOT NULL, hardwareID TEXT NOT NULL"
                    + ", date INTEGER NOT NULL, duration INTEGER NOT NULL"
                    + ", right_answered_count INTEGER NOT NULL, wrong_answered_count INTEGER NOT NULL"
                    + ", filecards_answered INTEGER NOT NULL, factor_of_success REAL NOT NULL"
                    + ", cards_in_box_1 INTEGER NOT NULL, cards_in_box_2 INTEGER NOT NULL"
                    + ", cards_in_box_3 INTEGER NOT NULL, cards_in_box_4 INTEGER NOT NULL"
                    + ", cards_in_box_5 INTEGER NOT NULL, cards_in_box_6 INTEGER NOT NULL"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0, exam_ref INTEGER"
                    + ", duration_ms INTEGER"
                    + ", UNIQUE(fk_learn_method_id, hardwareID, date, exam_ref) ON CONFLICT REPLACE"
                    + ", FOREIGN KEY(fk_learn_method_id) REFERENCES by_learn_method(learn_method_id)"
                    + " )",
            //
            // entity authority
            //
            "CREATE TABLE IF NOT EXISTS by_authority (authority TEXT PRIMARY KEY"
                    + ", expirationDate INTEGER )",
            //
            // entity feature
            //
            "CREATE TABLE IF NOT EXISTS by_feature (feature_id INTEGER NOT NULL"
                    + ", featureCode TEXT NOT NULL, fk_authority TEXT NOT NULL"
                    + ", FOREIGN KEY(fk_authority) REFERENCES by_authority(authority)" + ","
                    + "PRIMARY KEY (feature_id, fk_authority))",
            //
            // entity statistics_overview
            //
            "CREATE TABLE IF NOT EXISTS by_statistics_overview ("
                    + "category_id INTEGER NOT NULL, lesson_parent_id INTEGER NOT NULL DEFAULT 0"
                    + ", lesson_id INTEGER NOT NULL"
                    + ", learn_method_id INTEGER NOT NULL DEFAULT 0"
                    + ", in_selection INTEGER(1) NOT NULL DEFAULT 0"
                    + ", cards_unseen INTEGER UNSIGNED NOT NULL DEFAULT 0"
                    + ", cards_in_box_1 INTEGER UNSIGNED NOT NULL DEFAULT 0"
                    + ", cards_in_box_2 INTEGER UNSIGNED NOT NULL DEFAULT 0"
                    + ", cards_in_box_3 INTEGER UNSIGNED NOT NULL DEFAULT 0"
                    + ", cards_in_box_4 INTEGER UNSIGNED NOT NULL DEFAULT 0"
                    + ", cards_in_box_5 INTEGER UNSIGNED NOT NULL DEFAULT 0"
                    + ", cards_in_box_6 INTEGER UNSIGNED NOT NULL DEFAULT 0"
                    + ", favourite_card_count INTEGER INTEGER(1) NOT NULL DEFAULT 0"
                    + ", UNIQUE(lesson_id, learn_method_id)" + ")",
            //
            // entity filecard_user_data
            //
            "CREATE TABLE IF NOT EXISTS by_filecard_user_data ("
                    + "id INTEGER PRIMARY KEY"
                    + ", last_modified INTEGER NOT NULL DEFAULT 0"
                    + ", deleted INTEGER(1) NOT NULL DEFAULT 0"
                    + ", changed INTEGER(1) NOT NULL DEFAULT 0"
                    + ", favourite BOOLEAN NOT NULL"
                    + ", fk_filecard_id Integer UNIQUE"
                    + ", filecard_user_data_cloud_id" + ", FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard (filecard_id)"
                    + ")",
            //
            // entity answer_statistics
            //
            "CREATE TABLE IF NOT EXISTS by_answer_statistics (uuid TEXT PRIMARY KEY, "
                    + "fk_filecardID INTEGER NOT NULL, "
                    + "right_answer INTEGER NOT NULL, "
                    + "fk_learning_methodID INTEGER NOT NULL, "
                    + "current_box INTEGER NOT NULL, "
                    + "hardwareID TEXT NOT NULL, "
                    + "start_time INTEGER NOT NULL, "
                    + "answer_time INTEGER NOT NULL, "
                    + "fk_lessonID INTEGER, "
                    + "FOREIGN KEY(fk_filecardID) REFERENCES by_filecard (filecard_id), "
                    + "FOREIGN KEY(fk_learning_methodID) REFERENCES by_learn_method (learn_method_id), "
                    + "FOREIGN KEY(fk_lessonID) REFERENCES by_lesson (lesson_id))",

            "CREATE INDEX IF NOT EXISTS answer_statistics_index ON by_answer_statistics (fk_filecardID)",
            //
            // entity glossary
            //
            "CREATE TABLE IF NOT EXISTS by_glossary (glossary_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", glossary_cloud_id INTEGER NOT NULL DEFAULT 0"
                    + ", term TEXT NOT NULL ,definition TEXT NOT NULL ,search_term TEXT NOT NULL "
                    + ",search_definition TEXT NOT NULL "
                    + ",last_modified INTEGER NOT NULL DEFAULT 0"
                    + ",language TEXT NOT NULL DEFAULT 'German'"
                    + ",UNIQUE(glossary_cloud_id) )",
            //
            // entity by_epubconfig
            //
            "CREATE TABLE IF NOT EXISTS by_epubconfig (config_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", fk_media_id INTEGER NOT NULL, config_key TEXT NOT NULL"
                    + ", config_value TEXT NOT NULL, FOREIGN KEY(fk_media_id) REFERENCES by_media(media_id)"
                    + ", UNIQUE(fk_media_id) ON CONFLICT REPLACE)",

            "CREATE TABLE IF NOT EXISTS by_prediction_feature (fk_filecardID INTEGER NOT NULL, "
                    + "card_cloudID INTEGER, "
                    + "box INTEGER NOT NULL, "
                    + "fk_learning_methodID INTEGER NOT NULL, "
                    + "type INTEGER NOT NULL, "
                    + "count INTEGER NOT NULL, "
                    + "right INTEGER NOT NULL, "
                    + "right_in_a_row INTEGER NOT NULL, "
                    + "last_answered INTEGER NOT NULL, "
                    + "last_modified INTEGER NOT NULL, "
                    + "UNIQUE (fk_filecardID), "
                    + "FOREIGN KEY(fk_learning_methodID) REFERENCES by_learn_method (learn_method_id), "
                    + "FOREIGN KEY(fk_filecardID) REFERENCES by_filecard (filecard_id) "
                    + ")",

            "CREATE TABLE IF NOT EXISTS by_prediction_lesson (fk_lessonID INTEGER NOT NULL, "
                    + "lesson_cloudID INTEGER, "
                    + "count INTEGER NOT NULL, "
                    + "right INTEGER NOT NULL, "
                    + "last_modified INTEGER NOT NULL, "
                    + "UNIQUE (fk_lessonID), "
                    + "FOREIGN KEY(fk_lessonID) REFERENCES by_lesson (lesson_id) "
                    + ")",

            "CREATE TABLE IF NOT EXISTS by_prediction_normalize (prediction_normalize_id INTEGER PRIMARY KEY, "
                    + "mean REAL NOT NULL, "
                    + "std REAL NOT NULL "
                    + ")",

            "CREATE TABLE IF NOT EXISTS by_prediction_offset (prediction_offset_id INTEGER PRIMARY KEY, "
                    + "right_answered REAL NOT NULL, "
                    + "wrong_answered REAL NOT NULL "
                    + ")",

            "CREATE TABLE IF NOT EXISTS by_prediction_weight (prediction_weight_id INTEGER PRIMARY KEY, "
                    + "right_answered REAL NOT NULL, "
                    + "wrong_answered REAL NOT NULL "
                    + ")",
            //
            // entity by_answer_statistics_detail
            //
            "CREATE TABLE IF NOT EXISTS by_answer_statistics_detail (fk_answer_statistic TEXT PRIMARY KEY"
                    + ", target_box INTEGER NOT NULL, first_answered BOOL NOT NULL"
                    + ", fk_learn_session TEXT NOT NULL, FOREIGN KEY(fk_answer_statistic) REFERENCES by_answer_statistics (uuid)"
                    + ", FOREIGN KEY(fk_learn_session) REFERENCES by_learn_session_statistic (learn_session_id) "
                    + ")",
            //
            // learn_session_statistic
            //
            "CREATE TABLE IF NOT EXISTS by_learn_session_statistic (learn_session_id TEXT PRIMARY KEY"
                    + ", start_time INTEGER NOT NULL, duration INTEGER NOT NULL"
                    + ", start_target REAL NOT NULL, end_target REAL NOT NULL"
                    + ", learn_method INTEGER NOT NULL, variant INTEGER NOT NULL"
                    + ", rating INTEGER NOT NULL DEFAULT 0" + ")" };

    //
    // learnmethods
    //
    protected static final String[] SQL_DB_DUMP_INSERTDEFAULTS = new String[] {
            "INSERT INTO by_learn_method (learn_method_id, name) VALUES (0, 'Randommode')",
            "INSERT INTO by_learn_method (learn_method_id, name) VALUES (1, 'Longtermmemorymode')",
            "INSERT INTO by_learn_method (learn_method_id, name) VALUES (2, 'Exammode')" };

    //
    // default options.
    //
    protected static final String[][] SQL_DEFAULT_OPTIONS = new String[][] {
            { "db_version", "1.0" }, { "twist_question_answer", "1" },
            { "always_show_crib", "0" }, { "video_quality", "0" }, { "box_1_days", "1" },
            { "box_2_days", "3" }, { "box_3_days", "10" }, { "box_4_days", "30" },
            { "box_5_days", "50" }, { "box_6_days", "80" }, { "box_1_prob", "50" },
            { "box_2_prob", "30" }, { "box_3_prob", "10" }, { "box_4_prob", "5" },
            { "box_5_prob", "3" }, { "box_6_prob", "2" }, { "current_learnengine", "0" },
            { "auto_update", "0" }, { "activation_buffer_size", "30" },
            { "filecards_per_day_longterm", "30" }, { "random_order_sequence", "0" },
            { "default_font_name", "" }, { "default_font_size", "" },
            { "default_font_bold", "" }, { "default_font_italic", "" },
            { "default_font_underline", "" }, { "default_force_new_sync", "1" }};

    /**
     * Opens the database without a password argument. It may throw any checked exception, so every
     * caller must catch or pass on Exception.
     */
    public abstract void open() throws Exception;

    /**
     * Overload that takes a passwort string, and what the string is used for is left entirely to
     * the subclass. Like the plain open(), it may throw any checked exception.
     */
    public abstract void open(String passwort) throws Exception;

    /**
     * Declares no checked exception, so an implementation cannot throw a checked exception out of
     * close and has to handle it inside.
     */
    public abstract void close();

    /**
     * Receives a new passwort for a database that is already open, and may throw any checked
     * exception to its caller.
     */
    public abstract void rekey(String passwort) throws Exception;

    /**
     * The contract is left to subclasses. Like close, it declares no checked exception, so an
     * implementation must deal with those itself.
     */
    public abstract void reset();
}
