/*
 * Public mutable fields hold a sweep-code apply reply and its success flag.
 */
package com.ralvitra.liveness.sample.process;

public class SweepCodeApplyDataReturn {
	public String bizSerialNum;
	public String errorCode;
	public String errorDesc;
	public String randomNumber;
	public boolean success;
	public String timeStamp;
}
