/*
 * Text field settings: maximum length 255, overridable by subclasses; editStyle and minLength are
 * never assigned here.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * 工单文本字段属性配置，默认长度255
 */
public class TextFieldCfg {

    private int editStyle;
    private int minLength;

    public int getEditStyle() {
        return editStyle;
    }

    public int getMaxLength() {
        return 255;
    }

    public int getMinLength() {
        return minLength;
    }
}
