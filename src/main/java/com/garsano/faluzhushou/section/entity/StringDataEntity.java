/*
 * Response entity whose payload is a single string in the public field data.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

public class StringDataEntity extends BaseEntity {
    public String data; //返回值内容
}
