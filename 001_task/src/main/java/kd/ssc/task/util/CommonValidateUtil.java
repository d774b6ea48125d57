/*
 * Provides validation helpers for data entities: checking that a field holds a value, checking by
 * database query that a value is not already used among rows matching a second field such as an
 * sscid, and tidying the final punctuation of an accumulated error message. Failures are reported
 * by appending text to a caller's StringBuffer rather than by throwing, so several checks can
 * collect their messages into one buffer.
 */
package kd.ssc.task.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import kd.bos.config.client.util.StringUtils;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CommonValidateUtil {

	/**
	 * 字段为空校验提示
	 *
	 * @param description
	 *            字段描述信息
	 * @param errorMsg
	 *            提示信息
	 * @return 字段值为null、空串、空集合或"0"时返回false,否则返回true
	 */
	public static boolean nullValidateAndTip(ExtendedDataEntity dataEntity, String property, String description,
                                             StringBuffer errorMsg) {
		// A null value always fails. A String fails only when empty, so the text "0" passes. A
		// collection fails when it has no rows. Any other value, such as a Long 0, fails when its
		// toString is empty or exactly "0", while a BigDecimal 0.00 passes because its text
		// differs.
		Object value = dataEntity.getValue(property);
		if (value != null) {
			if (value instanceof String) {
				String valueStr = value.toString();
				if (StringUtils.isEmpty(valueStr)) {
					errorMsg.append(description);
					return false;
				}
			} else if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection collection = (DynamicObjectCollection) value;
				if (collection.size() <= 0) {
					errorMsg.append(description);
					return false;
				}
			} else {
				// 其他类型根据字符串判断
				String valueStr = value.toString();
				if (StringUtils.isEmpty(valueStr) || MessageDigest.isEqual(valueStr.getBytes(StandardCharsets.UTF_8), "0".getBytes(StandardCharsets.UTF_8))) {
					errorMsg.append(description);
					return false;
				}
			}
		} else {
			errorMsg.append(description);
			return false;
		}
		return true;
	}

	public static boolean checkPropertyIfExisted(String entityName, String sscidFiledName, Object sscidValue,
			String propertyName, Object propertyValue) {
		QFilter sscFilter = new QFilter(sscidFiledName, "=", sscidValue);
		QFilter proFilter = new QFilter(propertyName, "=", propertyValue);
		QFilter[] filters = new QFilter[] { sscFilter, proFilter };
		return checkPropertyIfExisted(entityName,  filters);
	}
	
	/**
	 * Same as checkPropertyIfExisted, but skips the row with the given id, so a record being
	 * edited is not counted as a duplicate of itself.
	 */
	public static boolean checkEditedPropertyIfExisted(String entityName, String sscidFiledName, Object sscidValue,
			String propertyName, Object propertyValue, long id) {
		QFilter idFilter = new QFilter("id", "!=", id);
		QFilter sscFilter = new QFilter(sscidFiledName, "=", sscidValue);
		QFilter proFilter = new QFilter(propertyName, "=", propertyValue);
		QFilter[] filters = new QFilter[] { idFilter, sscFilter, proFilter };
		return checkPropertyIfExisted(entityName,  filters);
	}

	public static boolean checkPropertyIfExisted(String entityName, QFilter[] filters) {
		return QueryServiceHelper.exists(entityName, filters);
	}

	public static void validatePropertyIfExisted(ExtendedDataEntity dataEntity, String entityName, Long id,
			String propertyName, Object propertyValue, String ssccenterName, Long ssccenter, String nullMessage,
                                                 String existMessage, StringBuffer errorMsg) {
		// The duplicate query runs only when the field is filled, so an empty field yields just
		// nullMessage. The query compares propertyValue, not the entity's field value, and
		// messages are appended with no separator.
		boolean nullValidate = nullValidateAndTip(dataEntity, propertyName, nullMessage, errorMsg);
		if (nullValidate) {
			// The id is compared after unboxing, so a null id throws NullPointerException. An id
			// of 0 runs the plain duplicate check; any other id runs the check that excludes that
			// row.
			if (id == 0) {
				boolean flag = checkPropertyIfExisted(entityName, ssccenterName, ssccenter, propertyName,
						propertyValue);
				if (flag) {
					errorMsg.append(existMessage);
				}
			} else {
				boolean flag = checkEditedPropertyIfExisted(entityName, ssccenterName, ssccenter, propertyName,
						propertyValue, id);
				if (flag) {
					errorMsg.append(existMessage);
				}
			}
		}
	}

	/**
	 * 替换结尾的分号为句号（全角替换为全角，半角替换为半角）
	 */
	public static String replaceEnding(String errorMsg) {
		if (errorMsg == null) {
			return null;
		}
		// Trims first so trailing spaces do not hide the ending; for example "a;b; " becomes
		// "a;b.". The trimmed text is returned only when an ending is replaced; otherwise the
		// input comes back unchanged, spaces included.
		String trim = errorMsg.trim();
		if (trim.length() == 0) {
			return errorMsg;
		}
		int last = trim.length() - 1;
		char ending = trim.charAt(last);
		if ('\uff1b' == ending) {
			return trim.substring(0, last) + "。";
		}
		if (';' == ending) {
			return trim.substring(0, last) + ".";
		}
		return errorMsg;
	}

}
