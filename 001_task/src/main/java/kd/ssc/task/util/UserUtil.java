/*
 * Returns the id of the user on the current request context.
 */
package kd.ssc.task.util;

import kd.bos.context.RequestContext;

public class UserUtil {

	/**
	 * 当前登录用户ID
	 */
	public static Long getUserID() {
		return RequestContext.get().getCurrUserId();
	}
}
