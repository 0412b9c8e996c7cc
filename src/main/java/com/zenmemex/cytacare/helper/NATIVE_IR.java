/*
 * Sends channel numbers through the device's consumer infrared emitter, using one stored pattern
 * per digit. The constructor runs irInit, which fetches ConsumerIrManager and fills irData by
 * converting each digit's hex word string with hex2dec, but only when an emitter exists.
 * changeChannel splits a channel string into digits and posts a Runnable to the Handler made in
 * irInit. That Runnable sends the digits in order through irSend and clears the busy flag that
 * changeChannel set. isIRBusy and setBusyIR expose that flag to callers.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NATIVE_IR {
    ConsumerIrManager mCIR;
    private Context mContext;
    private Handler mHandler;
    /**
     * Maps each digit from 0 to 9 to its transmit pattern in microseconds; it stays null when no
     * emitter was found.
     */
    private SparseArray<int[]> irData;
    /**
     * True from a changeChannel call until its posted task finishes, unless setBusyIR changes it.
     */
    private boolean busyIR=false;
    public NATIVE_IR(Context context) {
        mContext=context;
        irInit();
    }
    /*
     * init cir
     */
    public void irInit() {
        // new Handler() binds to the looper of the calling thread, so changeChannel's task later
        // runs on that thread.
        mHandler = new Handler();
        mCIR = (ConsumerIrManager) mContext.getSystemService(Context.CONSUMER_IR_SERVICE);
        // Both checks must pass for irData to be filled; otherwise it stays null.
        if (mCIR != null) {
            if (mCIR.hasIrEmitter()) {
                initIRData();
            }
        }
    }
    /*
     * send ir signal
     */
    public boolean irSend(int code) {
        // For any code without a stored pattern, such as 10 or -1, this sends nothing and returns
        // false. It relies on irData having been filled at init.
        int[] pattern = irData.get(code);
        if (pattern != null) {
            // transmit takes the carrier frequency in hertz and a pattern of on/off durations in
            // microseconds, the unit that hex2dec produces.
            mCIR.transmit(53000, pattern);
            return true;
        }
        return false;
    }
    /*
     * store ir signals in SparseArray, keyed by digit
     */
    protected void initIRData() {
        // Keys are the digit values that changeChannel parses from each character.
        irData = new SparseArray<>();
        irData.put(0, hex2dec("0000 004F 0000 0022 0034 0032 0022 0042 0012 001F 0015 002F 0012 0032 0012 002F 0015 002F 0012 0032 0012 0032 0012 0042 0012 0051 0012 0010 0012 001F 0012 0032 0012 0064 0012 0032 0012 0FE8 0034 0032 0022 0042 0012 001F 0012 0032 0012 0054 0012 000D 0015 002F 0012 0032 0012 0032 0012 0042 0012 0051 0012 0010 0012 001F 0012 0032 0012 0042 0012 0054 0012 147F"));
        irData.put(1, hex2dec("0000 004F 0000 0022 0034 0032 0022 0044 0012 001F 0012 002F 0012 0032 0012 0032 0012 002F 0015 002F 0012 0042 0012 0032 0012 0042 0012 001F 0012 0022 0012 002F 0012 0064 0012 0032 0012 0FE8 0034 0032 0022 0042 0015 001F 0012 002F 0012 0054 0012 0010 0012 002F 0012 0032 0012 0042 0012 0032 0012 0042 0012 001F 0012 0022 0012 002F 0012 0042 0012 0054 0012 147F"));
        irData.put(2, hex2dec("0000 004F 0000 0022 0034 0032 0022 0042 0012 001F 0012 0032 0012 0032 0012 002F 0015 002F 0012 0032 0012 0042 0012 0042 0012 0032 0012 001F 0012 001F 0012 0032 0012 0032 0012 002F 0012 101C 0034 0032 0022 0042 0012 001F 0015 002F 0012 0054 0012 0010 0012 002F 0012 0032 0012 0042 0012 0042 0012 0032 0012 001F 0012 001F 0012 0032 0012 0054 0012 000D 0012 147F"));
        irData.put(3, hex2dec("0000 004E 0000 0022 0035 0032 0023 0042 0013 0023 0013 0030 0013 0032 0013 0032 0013 0030 0013 0032 0013 0042 0013 0055 0013 0020 0013 0020 0013 0020 0013 0032 0013 0032 0013 0042 0013 103E 0035 0032 0023 0042 0013 0023 0013 0030 0013 0055 0013 0010 0013 0030 0013 0032 0013 0042 0013 0055 0013 0020 0013 0020 0013 0020 0013 0032 0013 0055 0013 0020 0013 14C2"));

        irData.put(4, hex2dec("0000 004E 0000 0020 0035 0032 0023 0045 0013 0020 0013 0030 0015 0030 0013 0032 0013 0030 0015 0030 0013 0032 0013 0042 0013 0052 0025 0032 0013 0030 0013 0065 0013 0020 0013 1031 0032 0032 0025 0042 0013 0020 0013 0032 0013 0052 0013 0010 0013 0032 0013 0030 0013 0032 0013 0042 0013 0055 0023 0032 0013 0030 0013 0042 0013 0045 0013 14C2"));
        irData.put(5, hex2dec("0000 004E 0000 0020 0035 0030 0025 0042 0013 0020 0013 0032 0013 0032 0013 0030 0013 0032 0013 0032 0013 0030 0013 0055 0013 0042 0023 0032 0013 0032 0013 0065 0013 0030 0013 101F 0035 0030 0025 0042 0013 0020 0013 0032 0013 0052 0013 0010 0013 0032 0013 0032 0013 0030 0013 0055 0013 0042 0023 0032 0013 0032 0013 0042 0013 0052 0013 14C2"));
        irData.put(6, hex2dec("0000 004E 0000 0020 0035 0030 0025 0042 0013 0020 0013 0032 0013 0032 0013 0030 0013 0032 0013 0032 0013 0030 0013 0065 0013 0032 0023 0032 0013 0032 0013 0030 0013 0032 0013 1051 0035 0030 0025 0042 0013 0020 0013 0032 0013 0052 0013 0010 0013 0032 0013 0032 0013 0030 0013 0065 0013 0032 0023 0032 0013 0032 0013 0052 0013 0010 0013 14C2"));
        irData.put(7, hex2dec("0000 0050 0000 0020 0034 002F 0024 0041 0012 001F 0012 0031 0012 002F 0012 0031 0012 0031 0012 002F 0012 0041 0015 001F 0012 0062 0022 0031 0012 002F 0015 002F 0012 0041 0012 0FD9 0034 002F 0024 0041 0012 001F 0012 0031 0012 0050 0012 0010 0012 0031 0012 002F 0012 0043 0012 001F 0012 0062 0022 0031 0012 002F 0015 0050 0012 001F 0012 143D"));
        irData.put(8, hex2dec("0000 004E 0000 0020 0035 0032 0023 0042 0013 0020 0013 0032 0013 0032 0013 0030 0013 0032 0013 0032 0013 0042 0013 0032 0013 0052 0025 0030 0013 0032 0013 0032 0013 0052 0013 102E 0035 0032 0023 0042 0013 0020 0013 0032 0013 0055 0013 000D 0013 0032 0013 0032 0013 0042 0013 0032 0013 0052 0025 0030 0013 0032 0013 0052 0013 0032 0013 14C2"));
        irData.put(9, hex2dec("0000 004F 0000 0020 0032 0032 0022 0044 0012 001F 0012 002F 0015 002F 0012 0032 0012 0032 0012 002F 0012 0042 0012 0042 0012 0042 0025 0032 0012 002F 0012 0032 0012 0064 0012 0FE8 0034 0032 0022 0042 0012 0022 0012 002F 0012 0054 0012 0010 0012 002F 0012 0032 0012 0042 0012 0042 0012 0042 0025 002F 0015 002F 0012 0054 0012 0042 0012 147F"));

    }

    /**
     * Needs at least four single-space-separated hex words. It drops the first four and returns
     * the rest, counts of carrier cycles, as microseconds in order, which transmit expects.
     * Example: "0000 004F 0000 0002 0010 0020" (carrier 52470 Hz) gives [304, 609]. A non-hex
     * word throws NumberFormatException.
     */
    protected int[] hex2dec(String hex){
        int[] out;
        // Copied into an ArrayList because the list from Arrays.asList cannot shrink, and the
        // removals below need that.
        List<String> arrl=new ArrayList<String>(Arrays.asList(hex.split(" ")));
        arrl.remove(0);							// ignore first element fixed value 0000
        int f=Integer.parseInt(arrl.remove(0),16);	// frequency constant
        arrl.remove(0);							// ignore third element
        arrl.remove(0);							// ignore fourth element
        String s;
        // The first pass turns each remaining hex word into its decimal string; for example, 001F
        // becomes 31.
        for (int i=0;i<arrl.size();i++) {
            s=arrl.get(i);
            s=Integer.toString(Integer.parseInt(s,16));
            arrl.set(i,s);
        }

        // Example: a word of 0064 (100) gives 1000000 / 24.1246 = 41451 Hz, the carrier frequency
        // that turns each count of cycles into microseconds below.
        f=(int) (1000000/(f*0.241246));
        out=new int[arrl.size()];
        int i=0;
        for (String value : arrl) {
            // The long literal keeps the product within range, since a word of FFFF times one
            // million exceeds int. For example, with a carrier of 41451 a count of 31 gives 747.
            out[i]=(int) (Integer.parseInt(value)*1000000L/f);
            i++;
        }
        Log.d("logatag","frequency: "+f);
        return out;
    }
    /*
     * Check if IR module is ready
     */
    public boolean mCIR_ready(){
        // Queries the emitter on each call; a true result matches the condition under which irData
        // was filled at init.
        return mCIR != null && mCIR.hasIrEmitter();
    }
    /*
     * check if IR module is busy
     */
    public boolean isIRBusy(){ return busyIR; }
    /*
     * set IR module Busy or Available
     */
    public void setBusyIR(boolean busy){ busyIR=busy; }
    /*
     * send channelNo to ir transmitter
     */
    public void changeChannel(String channelNo) {
        busyIR = true;
        Log.e("logatag", "channelNo: "+channelNo);
        // Each character must be a decimal digit. For example, "105" gives keyCode [1, 0, 5], and
        // any other character throws NumberFormatException.
        final int[] keyCode = new int[channelNo.length()];

        for (int i=0; i<channelNo.length(); i++){
            keyCode[i] = Integer.parseInt(String.valueOf(channelNo.charAt(i)));
        }
        Log.e("logatag","keyCode: "+ Arrays.toString(keyCode));
        Runnable task = new Runnable() {

            @Override
            public void run() {
                boolean success = false;
                // A short buzz marks the start of the sequence; the longer buzz at the end
                // confirms that every digit was sent.
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(10);
                for (int i=0;i<keyCode.length;i++){
                    success= irSend(keyCode[i]);
                    // Stops at the first digit without a pattern, so later digits are not sent.
                    if (!success) break;
                }
                // An empty channel string leaves success false, so there is no confirming buzz,
                // but busyIR is still cleared.
                if (success) { vibrator.vibrate(100); }
                busyIR = false;
            }
        };
        // Posting returns at once; the digits go out when the handler's looper runs the task.
        mHandler.post(task);
    }
}
