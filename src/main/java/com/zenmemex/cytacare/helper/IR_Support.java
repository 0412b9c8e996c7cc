package com.zenmemex.cytacare.helper;

import android.content.Context;

/**
 * Picks between the LG and native IR blasters, held in static fields shared by all instances.
 */
public class IR_Support {
	private static NATIVE_IR IRBlaster;
	private static LG_IR lgBlaster;
	private Context mContext;
	
	public IR_Support(Context ctx) {
		mContext = ctx;
		// The phone's own emitter where it has one; the LG IR service only where it has none.
		IRBlaster = new NATIVE_IR(ctx);
		if(IRBlaster.mCIR_ready()){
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
		else if(IR_Support.IRBlaster!=null){
			return IR_Support.IRBlaster.mCIR_ready();
		}
		else{
			return false;
		}
	}
	
	//Checks if native IR blaster is ready
	public boolean native_IR()
	{
		if(IR_Support.IRBlaster!=null){
			return IR_Support.IRBlaster.mCIR_ready();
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
	public void changeChannel(String ch_id)
	{
		
		if(native_IR()){
			if(!IRBlaster.isIRBusy()){
				 if(IRBlaster.mCIR_ready()){
					 	IRBlaster.setBusyIR(true);
				    	IRBlaster.changeChannel(ch_id);
				 }
			}
        }
        else if(lg_IR()){
            if(!lgBlaster.isIRBusy()){
            	if(lgBlaster.mIR_ready()){
                	lgBlaster.setBusyIR(true);
                	lgBlaster.changeChannel(ch_id);
				 }
			}
        }
		
        
     }
	
	
}
