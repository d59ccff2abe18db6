/*
 * Lazily created process-wide singleton that carries one BaseActivity2 reference; getConfig
 * returns null until some caller has passed a value to setConfig.
 */
package com.galsavan.cloud.util;

import com.galsavan.cloud.base.BaseActivity2;

public class CryptoHolder {

    private static CryptoHolder instance;
    public static CryptoHolder getInstance(){
        if(instance == null){
            instance = new CryptoHolder();
        }
        return instance;
    }

    private CryptoHolder(){}


    private BaseActivity2 config;

    public BaseActivity2 getConfig() {
        return config;
    }

    public void setConfig(BaseActivity2 config) {
        this.config = config;
    }
}
