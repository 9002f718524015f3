package com.meltavex.meltavex2.persistence.db;

/**
 * This class contains all config keys used for meltavex2.
 */
public abstract class BYConfiguration {
	/**
	 * Config key for auto update status.
	 */
	public static final String AUTO_UPDATE = "auto_update";

	/**
	 * Config key for default font name.
	 */
	public static final String DEFAULT_FONT_NAME = "default_font_name";

	/**
	 * Config key for default font size.
	 */
	public static final String DEFAULT_FONT_SIZE = "default_font_size";

	/**
	 * Config key for default font bold.
	 */
	public static final String DEFAULT_FONT_BOLD = "default_font_bold";

	/**
	 * Config key for default font italic.
	 */
	public static final String DEFAULT_FONT_ITALIC = "default_font_italic";

	/**
	 * Config key for default font underline.
	 */
	public static final String DEFAULT_FONT_UNDERLINE = "default_font_underline";

	/**
	 * Config key for video playback quality.
	 */
	public static final String VIDEO_QUALITY = "video_quality";

	/**
	 * Config key for the integer version of the database.
	 */
	public static final String DB_VERSION = "db_version";

	/**
	 * Config key for activation buffer size.
	 */
	public static final String ACTIVATION_BUFFER_SIZE = "activation_buffer_size";

	/**
	 * Config key for the number of days between the sessions on each probability level.
	 */
	public static final String DAYS_BOX_1 = "box_1_days";
	/**
	 * Config key for the number of days between the sessions on each probability level.
	 */
	public static final String DAYS_BOX_2 = "box_2_days";
	/**
	 * Config key for the number of days between the sessions on each probability level.
	 */
	public static final String DAYS_BOX_3 = "box_3_days";
	/**
	 * Config key for the number of days between the sessions on each probability level.
	 */
	public static final String DAYS_BOX_4 = "box_4_days";
	/**
	 * Config key for the number of days between the sessions on each probability level.
	 */
	public static final String DAYS_BOX_5 = "box_5_days";
	/**
	 * Config key for the number of days between the sessions on each probability level.
	 */
	public static final String DAYS_BOX_6 = "box_6_days";
	/**
	 * Config key for the probability distribution on each level.
	 */
	public static final String PROBABILITY_BOX_1 = "box_1_prob";
	/**
	 * Config key for the probability distribution on each level.
	 */
	public static final String PROBABILITY_BOX_2 = "box_2_prob";
	/**
	 * Config key for the probability distribution on each level.
	 */
	public static final String PROBABILITY_BOX_3 = "box_3_prob";
	/**
	 * Config key for the probability distribution on each level.
	 */
	public static final String PROBABILITY_BOX_4 = "box_4_prob";
	/**
	 * Config key for the probability distribution on each level.
	 */
	public static final String PROBABILITY_BOX_5 = "box_5_prob";
	/**
	 * Config key for the probability distribution on each level.
	 */
	public static final String PROBABILITY_BOX_6 = "box_6_prob";
	/**
	 * Config key for the number of daily long-term learning filecards
	 */
	public static final String FILECARDS_PER_SESSION_LONGTERM = "filecards_per_day_longterm";

	/**
	 * Config key for the identifier of the learning engine matching the probabilityDAO object.
	 */
	public static final String CURRENT_LEARN_ENGINE = "current_learnengine";
	/**
	 * Config key to hold the settings if a sync is required before logout.
	 */
	public static final String DEFAULT_FORCE_SYNC_DIALOG = "default_force_sync_dialog";
	/**
	 * Config key to hold the new settings if a sync is required before logout.
	 */
	public static final String DEFAULT_FORCE_NEW_SYNC = "default_force_new_sync";

	/**
	 * Config key for automatically displaying the crib instead of the front side in multiple choice questions
	 */
	public static final String ALWAYS_SHOW_CRIB = "always_show_crib";

	/**
	 * Config key for swapping question and answer of filecards.
	 */
	public static final String CARDS_TWISTED = "twist_question_answer";

	/**
	 * Config key for the sequence of random question_answerbox_ids.
	 */
	public static final String RANDOM_ORDER_SEQUENCE = "random_order_sequence";
}
