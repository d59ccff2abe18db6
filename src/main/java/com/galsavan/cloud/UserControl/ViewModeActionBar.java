package com.galsavan.cloud.UserControl;

/**
 * Read by uc_top.setViewMode. A constant with no case there shows back and hides operate and the
 * shadow.
 */
public enum ViewModeActionBar //标题栏枚举
{

    Lawyer_White_HAD_OPERATE,//展示使用白色背景的按钮,右边有操作按钮及事件
    Lawyer_White_NOT_OPERATE,//展示使用白色背景按钮,右边没有操作按钮
    SAVE_EVIDENCE_NOT_OPERATE,//展示保存生成的证据标题模式,右边没有操作按钮
    SAVE_EVIDENCE_HAD_OPERATE,//展示保存生成的证据标题模式,右边有操作按钮及事件
    SAVE_EVIDENCE_ONLY_TITLE,//展示仅有标题,不存在任何按钮
    DEFAULT_HAD_OPERATE,//默认的模式,有两个按钮
    DEFAULT_NOT_OPERATE,//默认的模式,只有返回按钮
    DEFAULT_ONLY_TITLE//默认的模式,仅有标题
}
