// Stand-in for the platform's ApiResult: the answer of a web API or AI command.
package kd.bos.entity.api;

import kd.bos.exception.KDException;

public class ApiResult {

    private boolean success;
    private String errorCode;
    private String message;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static ApiResult fail(String message) {
        ApiResult result = new ApiResult();
        result.setMessage(message);
        return result;
    }

    public static ApiResult ex(Exception e) {
        ApiResult result = fail(e.getMessage());
        if (e instanceof KDException && ((KDException) e).getErrorCode() != null) {
            result.setErrorCode(((KDException) e).getErrorCode().getCode());
        }
        return result;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
