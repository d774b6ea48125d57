// Stand-in for the platform's ValidateResultCollection: the validators' results of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public boolean hasErrorInfo() {
        for (ValidateResult result : validateErrors) {
            if (!result.isSuccess()) {
                return true;
            }
        }
        return false;
    }
}
