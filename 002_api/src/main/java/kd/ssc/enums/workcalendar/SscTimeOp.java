/*
 * Maps the four calendar time operations to string codes; WorkCalendarServiceHelper folds them
 * into two stored types, leave ("1") and overtime ("3").
 */
package kd.ssc.enums.workcalendar;

/**
 * 工作日历时间段操作：1请假，2销假，3加班，4取消加班
 */
public enum SscTimeOp {

    ASKFORLEAVE("1"),
    CANCLELEAVE("2"),
    OVERTIME("3"),
    CANCLEOVERTIME("4");

    private final String value;

    SscTimeOp(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SscTimeOp getSscTimeOp(String value) {
        for (SscTimeOp op : values()) {
            // An unknown or null code matches no constant, so the caller gets null.
            if (op.value.equals(value)) {
                return op;
            }
        }
        return null;
    }
}
