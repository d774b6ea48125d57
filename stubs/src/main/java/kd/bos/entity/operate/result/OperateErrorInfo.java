// Stand-in for the platform's OperateErrorInfo: an error of an operation about one data entity,
// its message set after it is made.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

public class OperateErrorInfo extends ValidationErrorInfo {

    private String message;

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        super("", pkValue, 0, 0, errorCode, "", null, level);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
