/*
 * Plain holder for one purchase: its sku, token, developer payload, managed type and an integer
 * state, all public fields set by the constructor.
 */
package com.brarolor.billing;

public class PurchaseInfo {
	public String sku;
	public String token;
	public String developerPayload;
	public BrarolorInAppPurchaseManager.Managed managedType;
	public int state;

	public PurchaseInfo(String sku, String token, String developerPayload,
			BrarolorInAppPurchaseManager.Managed managedType, int state) {
		this.sku = sku;
		this.token = token;
		this.managedType = managedType;
		this.developerPayload = developerPayload;
		this.state = state;
	}
}
