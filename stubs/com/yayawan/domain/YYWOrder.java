// Stand-in for the game channel SDK's order: what MainActivity.pay hands to Kgame.pay.
package com.yayawan.domain;

public class YYWOrder {
	public final String cpOrderId;
	public final String productId;
	public final String productName;
	public final long price;
	public final String ext;

	public YYWOrder(String cpOrderId, String productId, String productName, long price, String ext) {
		this.cpOrderId = cpOrderId;
		this.productId = productId;
		this.productName = productName;
		this.price = price;
		this.ext = ext;
	}
}
