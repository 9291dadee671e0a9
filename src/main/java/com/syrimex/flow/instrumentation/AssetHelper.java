/*
 * Keeps, in one lazily created shared instance, the name and id of the assigned material pick
 * rack, plus a static flag for whether the user may scan a mag rack; freeMemory resets all three
 * to null or false.
 */
package com.syrimex.flow.instrumentation;

public class AssetHelper {
	private static AssetHelper instance;
	private String materialPickRackAssigned;
	private String materialPickRackAssignedId;
	private static boolean isUserAllowedToScanMagRack = false;
	
	/**
	 * Resets the static flag, so a value set through the static setter before the first
	 * getInstance call is lost once the instance is built.
	 */
	private AssetHelper() {
		isUserAllowedToScanMagRack = false;
	}

	public static AssetHelper getInstance() {
		if (instance == null) {
			instance = new AssetHelper();
		}
		return instance;
	}

	public String getMaterialPickRackAssigned() {
		return materialPickRackAssigned;
	}

	public void setMaterialPickRackAssigned(String materialPickRackAssigned) {
		this.materialPickRackAssigned = materialPickRackAssigned;
	}

	public String getMaterialPickRackAssignedId() {
		return materialPickRackAssignedId;
	}

	public void setMaterialPickRackAssignedId(String materialPickRackAssignedId) {
		this.materialPickRackAssignedId = materialPickRackAssignedId;
	}

	public static boolean isUserAllowedToScanMagRack() {
		return isUserAllowedToScanMagRack;
	}

	public static void setIsUserAllowedToScanMagRack(boolean isUserAllowedToScanMagRack) {
		AssetHelper.isUserAllowedToScanMagRack = isUserAllowedToScanMagRack;
	}

	public void freeMemory() {
		isUserAllowedToScanMagRack = false;
		materialPickRackAssignedId = null;
		materialPickRackAssigned = null;
	}
}
