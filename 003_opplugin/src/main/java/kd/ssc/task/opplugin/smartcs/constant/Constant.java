/*
 * Shared limits: a comma key separator, a maximum answer length of 300, and a maximum keyword
 * length and keyword count of 6.
 */
package kd.ssc.task.opplugin.smartcs.constant;

public class Constant {

    public static final String KEY_SPLIT_CHARS = ",";
    public static final Integer MAX_ANSWER_LENGTH = 300;
    public static final Integer MAX_KEYWORD_LENGTH = 6;
    public static final Integer MAX_KEYWORDS_SIZE = 6;


}
