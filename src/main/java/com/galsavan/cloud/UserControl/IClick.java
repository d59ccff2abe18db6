/*
 * No-argument click callback that uc_top calls from its button listeners.
 */
package com.galsavan.cloud.UserControl;

/**
 *接口描述：用于监听点击效果对象
 */
public interface IClick{
    public void onClick();
}
