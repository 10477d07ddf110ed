/*
 * Request payload for the "RequestDrmOrder" operation. It holds the order, product and rental
 * details of one purchase alongside the inherited trace and device information.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetDRMLicense extends ReqBaseObject {

	public String storeId = "";
	public String userNo = "";
	public String drmType = "";
	public String productType = "";
	public String productCode = "";
	public String ebookCode = "";
	public String orderDetailSeq = "";
	public String purchaseListSeq = "";
	public String rentPeriod = "";
	public String rentStartDate = "";
	public String rentEndDate = "";
	public String saleType = "";
	public String sellerOrderCd = "";

	/**
	 * Copies all thirteen arguments by position into the same-named fields. A null argument is
	 * stored as null, and the encryption walk then leaves that field out because it is not a
	 * String instance.
	 */
	public void setData(String storeId, String userNo, String drmType, String productType, String productCode, String ebookCode, 
			String orderDetailSeq, String purchaseListSeq, String rentPeriod, String rentStartDate, String rentEndDate, String saleType, String sellerOrderCd) {
		this.storeId = storeId;
		this.userNo = userNo;
		this.drmType = drmType;
		this.productType = productType;
		this.productCode = productCode;
		this.ebookCode = ebookCode;
		this.orderDetailSeq = orderDetailSeq;
		this.purchaseListSeq = purchaseListSeq;
		this.rentPeriod = rentPeriod;
		this.rentStartDate = rentStartDate;
		this.rentEndDate = rentEndDate;
		this.saleType = saleType;
		this.sellerOrderCd = sellerOrderCd;
	}

	@Override
	public String getMethodName() {
		return "RequestDrmOrder";
	}

}
