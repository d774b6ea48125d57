package kd.sdk.fi.ssc.extpoint.achieve;

/**
 * 自定义计算因子插件（计算因子的 javaplugin 须实现此接口）
 */
public interface ICustomAchieveFactorPlugin {
}
