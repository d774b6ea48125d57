/*
 * Reports an error for a checkpoint that a quality-check scheme still lists. For each record it
 * reads the number and the service-center id. It then asks isUsedByCheckScheme whether any
 * task_qualitycheckscheme record in that center has a cpentry row with that number, and attaches
 * an error to the record if one exists.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 质检点禁用校验器 <br>
 */

public class CheckingPointDisableValidator extends AbstractValidator{

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // 质检点 标识：task_checkpoint
        this.setEntityKey("task_checkpoint");
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = null;
        for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
            errorMsg = new StringBuffer();
            // 编码
            String number = extendedDataEntity.getValue("number")==null?null:extendedDataEntity.getValue("number").toString();
            //业务中心
            Object objSSCCenter = extendedDataEntity.getValue("ssccenter");
            // Stays 0 when the record has no ssccenter, so the scheme lookup then filters on
            // center id 0.
            Long sscId = 0L;
            if (objSSCCenter != null) {
                DynamicObject dySSC = (DynamicObject)objSSCCenter;
                sscId = dySSC.getLong("id");
            }

            if(isUsedByCheckScheme(sscId,number)){
                errorMsg.append(String.format(ResManager.loadKDString("质检点编码为：%s 存在引用关系不能被禁用","CheckingPointDisableValidator_0","ssc-task-opplugin"),number)).append("\n\r");
            }

            // errorMsg is rebuilt for each record, so a message carries only that record's own
            // error.
            if (errorMsg.length() > 0) {
                this.addMessage(extendedDataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }

    /**
     * 质检点是否被质检方案引用使用
     */

    private boolean isUsedByCheckScheme(Long sscId,String number) {

        // A null or empty number cannot match an entry row, so the query is skipped and the record
        // passes.
        if(StringUtils.isEmpty(number)){
            return false;
        }
        QFilter sscFilter = new QFilter("ssccenter", "=", sscId);
        QFilter numberFilter = new QFilter("cpentry.cpnumber","=",number);
        if (QueryServiceHelper.exists("task_qualitycheckscheme", new QFilter[] { sscFilter,numberFilter})){
            return true;
        }

        return false;
    }
}
