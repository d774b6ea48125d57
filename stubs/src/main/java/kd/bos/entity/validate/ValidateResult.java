// Stand-in for the platform's ValidateResult: the messages of one validator.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResult {

    private final List<ValidationErrorInfo> allErrorInfo = new ArrayList<>();
    private boolean success = true;

    public void addErrorInfo(ValidationErrorInfo info) {
        allErrorInfo.add(info);
        if (info.getLevel() != ErrorLevel.Warning) {
            success = false;
        }
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
