/*
 * Describes a hidden-product response: one ebook record, the user and store identifiers, a device
 * and a device list, and client trace details, on top of the inherited result fields. The nested
 * classes are inner classes, so each one needs a ResHiddenProduct instance to be created.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResHiddenProduct extends ResBaseObject {

	public class EbookInfo extends CremaJsonObject {
		public String orderDetailSeq;
		public String categoryNo;
		public String contentsType;
		public String rentStartDate;
		public String rentEndDate;
		public String description;
		public String serialNumber;
		public String sellerOrderCd;
		public String thumnailUrl;
		public String title;
		public String ebookCode;
		public String orderSeq;
		public String ebookId;
		public String drmType;
		public String orderDate;
		public String rating;
		public String productType;
		public String purchaseListSeq;
		public String drmSellerSeq;
		public String authorName;
		public String language;
		public String publishingName;
		public String fileSize;
		public String rentPeriod;
		public String productCode;
		public String saleType;
	}

	public class TraceInfo extends CremaJsonObject {
		public String deviceModel;
		public String osVersion;
		public String packageName;
		public String applicationVersion;
	}

	public class DeviceInfo extends CremaJsonObject {
		public String deviceId;
		public String status;
		public String deviceName;
		public String deviceType;

		/**
		 * DeviceInfo keeps its own resultCode and resultMessage, so each device in deviceList can
		 * carry a result apart from the response-level code that isSuccess checks.
		 */
		public String resultCode;
		public String resultMessage;
	}

	public String userNo;
	public String storeId;
	public String userId;
	public String password;

	public DeviceInfo deviceInfo;
	public ArrayList<DeviceInfo> deviceList;

	public EbookInfo ebook;

	public TraceInfo trace;
}
