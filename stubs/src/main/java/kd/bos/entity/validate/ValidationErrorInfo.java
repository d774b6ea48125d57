// Stand-in for the platform's ValidationErrorInfo: one message about one data entity.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public class ValidationErrorInfo {

    private final Object pkValue;
    private final int dataEntityIndex;
    private final int rowIndex;
    private final String errorCode;
    private final String title;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(String errorKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.errorCode = errorCode;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    public ValidationErrorInfo(String errorKey, ExtendedDataEntity dataEntity, String errorCode, String title,
                               String message, ErrorLevel level) {
        this(errorKey, dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(), 0, errorCode, title, message, level);
    }

    public Object getPkValue() {
        return pkValue;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
