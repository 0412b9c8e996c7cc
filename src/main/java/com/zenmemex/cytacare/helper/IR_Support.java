package com.zenmemex.cytacare.helper;

import android.content.Context;

/**
 * Picks between the LG and native IR blasters, held in static fields shared by all instances.
 */
public class IR_Support {
	private static NATIVE_IR nativeBlaster;
	private static LG_IR lgBlaster;
	
	public IR_Support(Context ctx) {
		// The phone's own emitter where it has one; the LG IR service only where it has none.
		nativeBlaster = new NATIVE_IR(ctx);
		if(nativeBlaster.mCIR_ready()){
			lgBlaster = null;
		}
		else if(lgBlaster == null){
			lgBlaster = new LG_IR(ctx);
		}
	}
	
	public boolean ir_enable()
	{
		// LG takes priority here, but changeChannel tries the native blaster first.
		if(IR_Support.lgBlaster!=null){
			return IR_Support.lgBlaster.mIR_ready();
		}
		else if(IR_Support.nativeBlaster!=null){
			return IR_Support.nativeBlaster.mCIR_ready();
		}
		else{
			return false;
		}
	}
	
	//Checks if native IR blaster is ready
	public boolean native_IR()
	{
		if(IR_Support.nativeBlaster!=null){
			return IR_Support.nativeBlaster.mCIR_ready();
		}
		else{
			return false;
		}
	}
	
	public boolean lg_IR()
	{
		if(IR_Support.lgBlaster!=null){
			return IR_Support.lgBlaster.mIR_ready();
		}
		else{
			return false;
		}
	}
	/**
	 * Only the LG blaster is closed; the next IR_Support binds a new one.
	 */
	public void stop()
	{
		if(lg_IR()){
			lgBlaster.mIR.close();
			lgBlaster = null;
		}
	}
	
	/**
	 * The request is dropped silently when the chosen blaster is busy or not ready. The busy flag
	 * is set before the channel is sent.
	 */
	public void changeChannel(String channelNo)
	{
		
		if(native_IR()){
			if(!nativeBlaster.isIRBusy()){
				 if(nativeBlaster.mCIR_ready()){
					 	nativeBlaster.setBusyIR(true);
				    	nativeBlaster.changeChannel(channelNo);
				 }
			}
        }
        else if(lg_IR()){
            if(!lgBlaster.isIRBusy()){
            	if(lgBlaster.mIR_ready()){
                	lgBlaster.setBusyIR(true);
                	lgBlaster.changeChannel(channelNo);
				 }
			}
        }
		
        
     }
	
	
}
