/*
 * Checks calculation factors before save. The number must be a letter followed by letters, digits
 * or underscores. When the data source is "1", a field mapping must exist, and its entries "0" and
 * "1" must each name a field. Any other data source is treated as a Java plugin: the plugin class
 * is loaded and instantiated, and it must implement ICustomAchieveFactorPlugin. A bad number ends
 * the checks for that record, but the mapping loop can add two errors to one record.
 */
package kd.ssc.task.opplugin.achieve;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.StringUtils;
import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;

/**
 * @description: 计算因子保存校验类
 */
public class CalFactorSaveValidator extends AbstractValidator {

    @Override public void validate() {

        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject calFactor = dataEntity.getDataEntity();
            String number = calFactor.getString("number");
            // A null or empty number passes here, because checkEngLetter returns true in that
            // case.
            if (!checkEngLetter(number)) {
                addErrorMessage(dataEntity,ResManager.loadKDString("编码必须以英文字母开头，可包含大小写英文字母、数字、下划线。","CalFactorSaveValidator_5","ssc-task-opplugin",new Object[0]));
                continue;
            }
            String dataSource = calFactor.getString("datasource");
            //参数读取
            if ("1".equals(dataSource)) {
                String fieldMapping = calFactor.getString("fieldmapping");
                if (StringUtils.isEmpty(fieldMapping)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("绩效考核时间参数映射不能为空。", "CalFactorSaveValidator_0", "ssc-task-opplugin", new Object[0]));
                } else {
                    // The mapping JSON is read as an object keyed "0", "1", "2", and each entry is
                    // an object holding "fieldNumber".
                    Map<String,Map<String,String>> fieldMap = (Map<String, Map<String,String>>) SerializationUtils.fromJsonString(fieldMapping, Map.class);
                    // Indexes 0 to 2 are read, but only a blank entry at 0 or 1 adds an error, and
                    // a blank at 2 is accepted. If both 0 and 1 are blank, two messages are added.
                    for (int i = 0; i < 3; i++) {
                        Map<String,String> mapping = fieldMap.get(String.valueOf(i));
                        String fieldNumber = mapping.get("fieldNumber");
                        if (StringUtils.isEmpty(fieldNumber)) {
                            if(i==0){
                                addErrorMessage(dataEntity, ResManager.loadKDString("绩效考核时间参数映射不能为空。", "CalFactorSaveValidator_0", "ssc-task-opplugin", new Object[0]));
                            }else if(i==1){
                                addErrorMessage(dataEntity, ResManager.loadKDString("用户参数映射不能为空。", "CalFactorSaveValidator_1", "ssc-task-opplugin", new Object[0]));
                            }
                        }
                    }
                }

            } else {
                //自定义插件，反射实例化后校验
                String javaPlugin = calFactor.getString("javaplugin");
                try {
                    // The no-argument constructor is called only to test the instance's type; the
                    // instance is not kept.
                    Object javaPluginInstance = Class.forName(javaPlugin).newInstance();
                    if (!(javaPluginInstance instanceof ICustomAchieveFactorPlugin))  {
                        addErrorMessage(dataEntity, ResManager.loadKDString("该插件没有实现ICustomAchieveFactorPlugin接口。", "CalFactorSaveValidator_2", "ssc-task-opplugin", new Object[0]));
                    }
                } catch (ClassNotFoundException e) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("未找该java插件。","CalFactorSaveValidator_3","ssc-task-opplugin",new Object[0]));
                } catch (InstantiationException | IllegalAccessException e) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("实例化该类失败。","CalFactorSaveValidator_4","ssc-task-opplugin",new Object[0]));
                }
            }
        }
    }

    /**
     * Returns true when the number matches the pattern, and also returns true when it is null or
     * empty.
     */
    private static boolean checkEngLetter(String number) {
        boolean isMatch;
        if (null != number && !number.isEmpty()) {
            // For example, "a1_b" matches, while "1ab" and "a-b" do not.
            String eng = "^[a-zA-Z][a-zA-Z0-9_]*$";
            //以英文字母开头，其后可为大小写英文字母、数字、下划线
            Pattern pattern = Pattern.compile(eng);
            Matcher matcher = pattern.matcher(number);
            if (matcher.matches()) {
                isMatch = true;
            } else {
                isMatch = false;
            }
        } else {
            //如果为空不进行校验直接返回
            isMatch = true;
        }
        return isMatch;
    }
}
