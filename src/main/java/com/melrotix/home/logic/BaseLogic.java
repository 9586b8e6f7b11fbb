package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.utils.DataBaseHelper;

/**
 * 
 * @description: 逻辑类基类
 */
public class BaseLogic {

    public Context c;
    /**
     * Each logic instance builds its own helper on the context it is given.
     */
    protected DataBaseHelper dataBaseHelper;

    public BaseLogic(Context context) {
        this.c = context;
        dataBaseHelper = new DataBaseHelper(c);
    }

}
