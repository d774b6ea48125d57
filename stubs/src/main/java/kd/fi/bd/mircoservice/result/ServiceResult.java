// Stand-in for the outside micro-service ServiceResult: success, message and data of a service
// answer, carried as JSON.
package kd.fi.bd.mircoservice.result;

import kd.bos.entity.api.ApiResult;

public class ServiceResult<T> {

    private boolean success;
    private String message;
    private T data;

    public ApiResult toApiResultWithoutData() {
        ApiResult result = new ApiResult();
        result.setSuccess(success);
        result.setMessage(message);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
