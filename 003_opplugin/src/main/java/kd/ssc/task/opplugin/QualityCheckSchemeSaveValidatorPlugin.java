/*
 * Validates quality-check schemes of task_qualitycheckscheme before save and gathers every problem
 * for one entity into a single Error message. For each entity, validate checks number and name
 * through CommonValidateUtil.validatePropertyIfExisted, scoped with the ssccenter field and its
 * id. It then calls nullTip for each required field and checks the date range when timeframe is
 * "9". Most messages are followed by "\n\r". The final separator is trimmed before replaceEnding
 * and addMessage. nullTip appends to the caller's buffer and returns a boolean that validate never
 * reads.
 */
package kd.ssc.task.opplugin;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

public class QualityCheckSchemeSaveValidatorPlugin extends AbstractValidator {

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		this.setEntityKey("task_qualitycheckscheme");
	}

	@Override
	public void validate() {

		StringBuffer errorMsg = null;
		// 循环处理每个单据
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {

			// A fresh buffer per entity keeps one entity's messages out of the next entity's
			// error.
			errorMsg = new StringBuffer();
			
			// The key is parsed from its text form.
			Long id = Long.valueOf(String.valueOf(dataEntity.getBillPkId()));
			//名称属性
			String name = dataEntity.getValue("name")==null ? null : dataEntity.getValue("name").toString();
			//编码属性
			String number = dataEntity.getValue("number")==null ? null : dataEntity.getValue("number").toString();
			//共享中心属性
			Object objSSCCenter = dataEntity.getValue("ssccenter");
			// An unset ssccenter gives 0 for the uniqueness checks; the nullTip call on ssccenter
			// below still reports it as missing.
			Long ssccenter = 0L;
			if(objSSCCenter !=null) {
				DynamicObject dySSCCenter = (DynamicObject)objSSCCenter;
				ssccenter = dySSCCenter.getLong("id");				
			}
						
			
			//编码判断
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_qualitycheckscheme", id,
					"number",number,"ssccenter",ssccenter,
					//编码不能为空
					ResManager.loadKDString("编码不能为空；",
							"QualityCheckSchemeSaveValidatorPlugin_0", "ssc-task-opplugin", new Object[0])+"\n\r",
					//此编码已经存在
					ResManager.loadKDString("此编码已经存在；",
							"QualityCheckSchemeSaveValidatorPlugin_1", "ssc-task-opplugin", new Object[0])+"\n\r",
							errorMsg);
	
			//名称判断
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_qualitycheckscheme", id,
					"name",name,"ssccenter",ssccenter,
					//名称不能为空
					ResManager.loadKDString("名称不能为空；",
							"QualityCheckSchemeSaveValidatorPlugin_2", "ssc-task-opplugin", new Object[0])+"\n\r",
					//此名称已经存在
					ResManager.loadKDString("此名称已经存在；",
							"QualityCheckSchemeSaveValidatorPlugin_3", "ssc-task-opplugin", new Object[0])+"\n\r",
							errorMsg);
	
			//基础信息页签中的共享中心不能为空
			this.nullTip(dataEntity, "ssccenter", ResManager.loadKDString("共享中心不能为空；",
					"QualityCheckSchemeSaveValidatorPlugin_4", "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			//基础信息页签中的质检任务类型	不能为空
			this.nullTip(dataEntity, "qualitychecktasktype", ResManager.loadKDString("质检任务类型不能为空；",
					"QualityCheckSchemeSaveValidatorPlugin_5", "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			
			//任务分配页签中的任务分配方式不能为空
			this.nullTip(dataEntity, "dismethod", ResManager.loadKDString("任务分配方式不能为空；",
					"QualityCheckSchemeSaveValidatorPlugin_6", "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			

			//任务属性页签中的任务类型不能为空
			 this.nullTip(dataEntity, "tasktype", ResManager.loadKDString("任务类型不能为空；",
			 "QualityCheckSchemeSaveValidatorPlugin_8",
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			 //任务期限(小时)不能为空或者0
			 this.nullTip(dataEntity, "taskduration", ResManager.loadKDString("任务期限(小时)不能为空或者0；",
			 "QualityCheckSchemeSaveValidatorPlugin_9",
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			 //抽检方式不能为空或者
			 this.nullTip(dataEntity, "samplingmethod", ResManager.loadKDString("抽检方式不能为空或者；",
			 "QualityCheckSchemeSaveValidatorPlugin_10",
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			 //时间范围类型不能为空或者
			 this.nullTip(dataEntity, "timeframe", ResManager.loadKDString("时间范围类型不能为空或者；",
			 "QualityCheckSchemeSaveValidatorPlugin_11",
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			 
			// The dates are required and compared only when timeframe is exactly the string "9";
			// for any other value or null they are ignored.
			if (dataEntity.getValue("timeframe") != null && dataEntity.getValue("timeframe").toString().equals("9")) {
				//起始日期
				 this.nullTip(dataEntity, "startdate", ResManager.loadKDString("起始日期不能为空；",
				 "QualityCheckSchemeSaveValidatorPlugin_14",
				 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
				//结束日期
				 this.nullTip(dataEntity, "enddate", ResManager.loadKDString("结束日期不能为空；",
				 "QualityCheckSchemeSaveValidatorPlugin_15",
				 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
				 
				 Object objStartdate = dataEntity.getValue("startdate");
				 Object objEnddate = dataEntity.getValue("enddate");
				 // Missing dates were already reported by the nullTip calls above, so the order
				 // check runs only when both are present.
				 if(objStartdate !=null && objEnddate !=null) {
					 Date startDate = (Date)objStartdate;
					 Date endDate = (Date) objEnddate;

					 long startTime =  startDate.getTime();
					 long endTime = endDate.getTime();
					 // The comparison is strict on epoch milliseconds, so equal start and end
					 // instants pass; a start one day after the end adds the message.
					 if(startTime > endTime) {
						 errorMsg.append(ResManager.loadKDString("结束日期不能早于起始日期；",
								 "QualityCheckSchemeSaveValidatorPlugin_16",
								 "ssc-task-opplugin", new Object[0])).append("\n\r");
					 }
				 }
			}
			 

			
			//抽选组织
			this.nullTip(dataEntity, "selectedorg", ResManager.loadKDString("抽选组织不能为空；",
			 "QualityCheckSchemeSaveValidatorPlugin_17",
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			
			//审批类型
			this.nullTip(dataEntity, "isautoprocess",ResManager.loadKDString("审批类型不能为空；",
					 "QualityCheckSchemeSaveValidatorPlugin_18",
					 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			//任务分配规则
			this.nullTip(dataEntity, "disrule", ResManager.loadKDString("任务分配规则不能为空；",
			 "QualityCheckSchemeSaveValidatorPlugin_19",
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			 //质检点
			this.nullTip(dataEntity, "cpentry", ResManager.loadKDString("质检点不能为空；",
			 "QualityCheckSchemeSaveValidatorPlugin_20",
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			 //业务单据
			 this.nullTip(dataEntity, "taskbillentry", ResManager.loadKDString("业务单据不能为空；",
			 "QualityCheckSchemeSaveValidatorPlugin_24", 
			 "ssc-task-opplugin", new Object[0])+"\n\r", errorMsg);
			 
			
						 
			// Only one trailing "\n\r" is removed. For "A；\n\rB；\n\r", lastIndex is length minus
			// 2, so the result is "A；\n\rB；". If the last message was appended without the suffix
			// (the duplicate-name, scale or sample-count tips), the positions do not match and
			// nothing is cut.
			if(errorMsg.length() >0) {
				String output = errorMsg.toString();
				String suffix="\n\r";
				int lastIndex = output.lastIndexOf(suffix); 
				//去除字符串末尾的分行符号
				if(lastIndex+suffix.length()==output.length())
					output =output.substring(0, lastIndex); 
				
				this.addMessage(dataEntity,CommonValidateUtil.replaceEnding(output),ErrorLevel.Error);
			}			
		}	
			
	}
	
	/**
	 * Appends description, or a more specific tip, to errorMsg when the property counts as
	 * missing. It returns true for most failures, false for a few, and false when the value
	 * passes. cpentry and taskbillentry are routed to per-row entry checks; every other property
	 * is read directly from the entity.
	 */
	private boolean nullTip(ExtendedDataEntity dataEntity, String property, String description,
			StringBuffer errorMsg) {
		Object fieldValue = null;
		
		// For an empty cpentry collection the loop never runs, fieldValue stays null, and the null
		// check below appends description. When every row passes, the last row's cpname continues
		// to the generic checks.
		if (property.equals("cpentry")) {
			// 质检点分录中任一行质检点为空或名称重复时记录错误；否则取最后一行的质检点继续下面的校验
			DynamicObjectCollection collection = (DynamicObjectCollection) dataEntity.getValue("cpentry");
			// Holds the point names seen in earlier rows, so repeats are found in one pass.
			Set<String> cpnameSet=new HashSet<String>();
			for (DynamicObject cpEntry : collection) {
				fieldValue = cpEntry.get("cpname");
				if(fieldValue == null) {
					errorMsg.append(description);
					return true;
				}
				
				
				//在单据提交的时候，检查质检点名称是否有重复。
				DynamicObject checkPoint=(DynamicObject)fieldValue;
				String name=checkPoint.getString("name");
				// add returns false on a repeat. For rows named A, B, A the third row fails, the
				// tip is formatted with A, and no later rows are checked.
				boolean isSuccessful=cpnameSet.add(name);
				
				
				
				if(!isSuccessful) {
					String tip = ResManager.loadKDString("质检点分录列表中存在名称（%s）相同的质检点；",
							"QualityCheckSchemeSaveValidatorPlugin_21", "ssc-task-opplugin", new Object[0]);
					errorMsg.append(String.format(tip, name));
					return false;
				}
				
				
				
				
			}
		}
		else if(property.equals("taskbillentry")) {
			//业务单据分录中任一行业务单据为空、比例或样本数为空时记录错误；否则取最后一行的业务单据继续下面的校验
			DynamicObjectCollection collection = (DynamicObjectCollection) dataEntity.getValue(property);
			//一个质检方案只支持抽检最多100个业务单据
			if(collection.size() > 100) {
				// The limit is checked before any row. 101 rows fail here with no per-row
				// messages; exactly 100 rows pass on.
				String tip = ResManager.loadKDString("一个质检方案只支持抽检最多100个业务单据；", 
						"QualityCheckSchemeSaveValidatorPlugin_25",
						"ssc-task-opplugin", new Object[0]);
				errorMsg.append(String.format(tip));	
				return true;
			}
			
			// Each row needs multaskbill, then either scale or samplenum depending on
			// samplingmethod. The first failing row appends one message and ends the method. If no
			// row fails, the last row's multaskbill goes to the generic checks; if there are no
			// rows, null leads to description.
			for(DynamicObject taskBill : collection) {
				fieldValue = taskBill.get("multaskbill");
				if(fieldValue == null) {
					errorMsg.append(description);
					return true;
				}
				// samplingmethod is compared with the string "0". That value requires scale on
				// every row; any other value, or none, requires samplenum.
				Object samplingmethod=dataEntity.getValue("samplingmethod");
				if("0".equals(samplingmethod)) {
					// A scale that is unset or parses to 0 fails, for example "0".
					if(taskBill.get("scale") == null||Integer.parseInt(taskBill.getString("scale"))==0) {
						String tip = ResManager.loadKDString("比例（%）不能为空；",
								"QualityCheckSchemeSaveValidatorPlugin_12", "ssc-task-opplugin", new Object[0]);
						errorMsg.append(tip);
						return false;
					}
					else {
						continue;
					}
					
				}
				else {
					// A samplenum that is unset or parses to 0 fails, the same as scale in the
					// other branch.
					if(taskBill.get("samplenum") == null||Integer.parseInt(taskBill.getString("samplenum"))==0) {
						String tip = ResManager.loadKDString("样本数（单）不能为空或者0；",
								"QualityCheckSchemeSaveValidatorPlugin_13", "ssc-task-opplugin", new Object[0]);
						errorMsg.append(tip);
						return false;
					}
					else {
						continue;
					}
				}
			}			
		}
		else {
			fieldValue = dataEntity.getValue(property);
		}
		
		
		// This also covers entry collections with no rows, which leave fieldValue null.
		if (fieldValue == null) {
			errorMsg.append(description);
			return true;
		}

		// An empty string counts as missing.
		if (fieldValue instanceof String) {
			String fieldValueStr = fieldValue.toString();
			if (StringUtils.isEmpty(fieldValueStr)) {
				errorMsg.append(description);
				return true;
			}
			
		} else if (fieldValue instanceof DynamicObjectCollection) {
			DynamicObjectCollection collectionValue = (DynamicObjectCollection) fieldValue;
			// A collection value with no elements counts as missing.
			if (collectionValue.size() <= 0) {
				errorMsg.append(description);
				return true;
			}
		} else if (fieldValue instanceof Integer) {
			// An Integer 0 counts as missing; for example, taskduration 0 appends its message.
			// This branch returns false, unlike the others.
			Integer value = Integer.valueOf(String.valueOf(fieldValue));
			if(value==null ||value==0) {
				errorMsg.append(description);
				return false;
			}
			
		} else {
			// Any other type is judged by toString. Empty text or exactly "0" counts as missing,
			// so a Long 0 is reported.
			String fieldValueStr = fieldValue.toString();
			if (StringUtils.isEmpty(fieldValueStr) || fieldValueStr.equals("0")) {
				errorMsg.append(description);
				return true;
			}
		}

		// Reached only when the value passed every check.
		return false;
	}

}
