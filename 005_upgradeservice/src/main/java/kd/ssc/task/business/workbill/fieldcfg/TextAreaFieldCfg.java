/*
 * Multi-line text settings whose only change is raising the maximum length to 2000.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * 工单多行文本字段属性配置，默认长度2000
 */
public class TextAreaFieldCfg extends TextFieldCfg {

    @Override
    public int getMaxLength() {
        return 2000;
    }
}
