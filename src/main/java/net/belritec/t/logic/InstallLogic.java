package net.belritec.t.logic;

import net.belritec.t.utils.Utils;

public class InstallLogic {
	
	/** 
	 * Checks whether the SD card is mounted; the result is not used.
	 * 
	 */
	
	
	public void run(){	
		// Nothing after this depends on whether the card is mounted.
		Utils.hasSDCardMounted();
		 
	}

}
