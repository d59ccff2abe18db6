package com.garsano.faluzhushou.general.base;

import java.io.Serializable;

/**
 * The envelope of every answer of the back end: {"code":200,"msg":"...","data":...}. Subclasses
 * keep the payload in their own {@code data} field.
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CODE_SUCCESS = 200;

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
