package com.melrotix.home.logic;

import com.melrotix.home.utils.Utils;

/**
 * Takes no context, unlike the other logic classes.
 */
public class InstallLogic {

    public void run(){
        if(Utils.hasSDCardMounted()){
        }
        
    }
}
