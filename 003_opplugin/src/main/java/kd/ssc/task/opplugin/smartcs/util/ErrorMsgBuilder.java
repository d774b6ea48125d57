/*
 * Turns an exception raised for one data object into a validation error entry keyed by that
 * object's primary key, with the caller's title.
 */
package kd.ssc.task.opplugin.smartcs.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ErrorMsgBuilder {

    public static ValidationErrorInfo buildErrMessage(DynamicObject obj, Exception exp, String title){
        Object pkId = obj.getPkValue();
        int dataIndex =  0;
        int rowIndex = 0;
        ErrorLevel errorLevel = ErrorLevel.Error;
        String msg = exp.getMessage();
        // The default code "error" is kept unless the exception is a KDException, whose own error
        // code replaces it.
        ErrorCode errorCode = new ErrorCode("error", "error");
        if(exp instanceof KDException) {
            KDException e = (KDException)exp;
            errorCode = e.getErrorCode();
        }
        // The data index and row index are always 0, the level is always Error, and the text is
        // the exception message, which may be null.
        ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, rowIndex, errorCode.getCode(), title, msg, errorLevel);
        return info;
    }
}
