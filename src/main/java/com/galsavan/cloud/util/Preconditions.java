/*
 * checkNotNull throws IllegalArgumentException carrying msg when given null.
 */
package com.galsavan.cloud.util;

public class Preconditions {

    public static void checkNotNull(Object obj,String msg){
        if(obj == null){
            throw new IllegalArgumentException(msg);
        }
    }


}
