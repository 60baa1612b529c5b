/*
 * Holds the seven string values of a sweep-code apply request. All are assigned once in the
 * constructor, and the class has no other members.
 */
package com.ralvitra.liveness.sample.process;

public class SweepCodeApplyData {
	private String applyData;
	private String authCodeControlVersion;
	private String authMode;
	private String cardReaderVersion;
	private String custNum;
	private String liveDetectCtrlVer;
	private String timeStamp;

	/**
	 * The arguments are stored exactly as given, with no null or format checks.
	 */
	public SweepCodeApplyData(String applyData,
			String authCodeControlVersion, String authMode,
			String cardReaderVersion, String custNum,
			String liveDetectCtrlVer, String timeStamp) {
		super();
		this.applyData = applyData;
		this.authCodeControlVersion = authCodeControlVersion;
		this.authMode = authMode;
		this.cardReaderVersion = cardReaderVersion;
		this.custNum = custNum;
		this.liveDetectCtrlVer = liveDetectCtrlVer;
		this.timeStamp = timeStamp;
	}

}
