/*
 * Validates task_usergroup saves. For each record, the name must be filled in and unique within
 * the orgfield center, and any failure is reported as one Error message. userValidate then checks
 * the member rows and may add a second message to the same record. It requires a team leader when
 * the usegrouptl parameter is on for the creating org, reports users that appear more than once,
 * and requires at least one enabled member.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.ssc.task.opplugin.util.AbstractValidatorOWR;
import kd.ssc.task.util.CommonValidateUtil;

public class UserGroupSaveValidator extends AbstractValidatorOWR {

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		this.setEntityKey("task_usergroup");
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			StringBuffer errorMsg = new StringBuffer();
			Long id = dataEntity.getBillPkId() == null ? 0L : Long.parseLong(dataEntity.getBillPkId().toString()); // 获取id，校验是否是新增
			String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString(); // 获取名称字段的内容
			String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
			DynamicObject ssccenter = (DynamicObject) dataEntity.getValue("orgfield");
			Long orgfield = ssccenter == null ? 0L : ssccenter.getLong("id");

			// Each message text gets a newline appended, and deleteCharAt later trims the final
			// one.
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_usergroup", id, "name", name, "orgfield",
					orgfield,
					ResManager.loadKDString("名称不能为空；", "UserGroupSaveValidator_2", "ssc-task-opplugin", new Object[0])
							+ '\n',
					ResManager.loadKDString("此名称已经存在；", "UserGroupSaveValidator_3", "ssc-task-opplugin",
							new Object[0]) + '\n',
					errorMsg);

			if (errorMsg.length() > 0) {
				errorMsg.deleteCharAt(errorMsg.length() - 1);
				this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
			}

			userValidate(dataEntity);

		}
	}

	private void userValidate(ExtendedDataEntity dataEntity) {
		DynamicObjectCollection dynObjs = (DynamicObjectCollection) dataEntity.getObjectByName("entryentity");
		StringBuilder sb = new StringBuilder();

		Map<Long, Integer> dupIdMap = new HashMap<>();
		Map<Long, String> userIDNameMap = new HashMap<>();
		int entrySize = dynObjs.size();
		Set<Integer> teamLeader = new HashSet<>(8);
		for (int i = 0; i < entrySize; i++) {
			DynamicObject dynObj = dynObjs.get(i);
			if (dynObj.getBoolean("teamleader")) {
				teamLeader.add(i);
			}
			Object userObj = dynObj.get("userfield");
			if (userObj != null) {
				Long userID = ((DynamicObject) userObj).getLong("id");
				String userName = ((DynamicObject) userObj).getString("name");
				// The count records extra occurrences only. A user listed three times ends at 2,
				// and 2 is the number reported.
				Integer dupCount = dupIdMap.get(userID);
				if (dupCount != null) {
					dupCount += 1;
					dupIdMap.put(userID, dupCount);
				} else {
					dupIdMap.put(userID, 0);
					userIDNameMap.put(userID, userName);
				}
			}
		}
		DynamicObject createOrg = (DynamicObject) dataEntity.getValue("createorg");
		// createorg is dereferenced here, so the record must have one set.
		boolean openTeamleader = isOpenTeamleader(createOrg.getPkValue() + "");
		// An empty entry list skips the team-leader check, because the empty case is reported
		// below.
		if (entrySize > 0 && teamLeader.size() == 0 && openTeamleader) {
			sb.append(ResManager.loadKDString("请至少指定一名成员为组长。", "UserGroupSaveValidator_8", "ssc-task-opplugin",
					new Object[0]));
		}
		for (Map.Entry<Long, Integer> entry : dupIdMap.entrySet()) {
			int dupNumber = entry.getValue();
			String dupName = userIDNameMap.get(entry.getKey());
			if (dupNumber > 0) {
				sb.append(String.format(ResManager.loadKDString("用户--%1$s，已重复，重复数量：%2$s",
						"UserGroupSaveValidator_4", "ssc-task-opplugin", new Object[0]), dupName, dupNumber));
			}
		}

		int abortCount = 0;
		for (DynamicObject entry : dynObjs) {
			// usestatus is unboxed directly, so every row needs a non-null value. A false value
			// counts the row as disabled.
			if (!((Boolean) entry.get("usestatus")).booleanValue()) {
				abortCount++;
			}
		}
		// For example, three rows that are all disabled give abortCount 3, which equals entrySize
		// and triggers the message.
		if (entrySize == 0 || entrySize == abortCount) {
			sb.append(ResManager.loadKDString("请至少启用一名用户组成员。", "UserGroupSaveValidator_10",
					"ssc-task-opplugin", new Object[0]));
		}

		if (sb.length() > 0) {
			this.addMessage(dataEntity, sb.toString());
		}
	}

	private static boolean getBooleanParam(String paramKey, long orgId, boolean defVal) {
		// Builds the parameter key for the given org from fixed arguments, which are used as they
		// stand.
		AppParam param = new AppParam("83bfebc8000020ac", String.valueOf(12), orgId, 0L);
		Object params = SystemParamServiceHelper.loadAppParameterFromCache(param, paramKey);
		boolean result = defVal;
		if (null != params) {
			// The cached value is cast to Boolean. When no value is found, defVal is returned
			// instead.
			result = ((Boolean) params).booleanValue();
		}
		return result;
	}

	private static boolean isOpenTeamleader(String orgId) {
		// Defaulting to false means an org without this parameter does not require a team leader.
		return getBooleanParam("usegrouptl", Long.parseLong(orgId), false);
	}
}
