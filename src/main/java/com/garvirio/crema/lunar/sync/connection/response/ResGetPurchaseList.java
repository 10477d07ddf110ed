/*
 * Describes a purchase list response as a list of EbookInfo entries, each with product, order,
 * rental, DRM and descriptive fields, all Strings.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResGetPurchaseList extends ResBaseObject {
	
	public class EbookInfo extends CremaJsonObject {
		public String productCode;
		public String ebookId;
		public String saleType;
		public String contentsType;
		public String drmType;
		public String title;
		public String isDiaplay;
		public String purchaseListSeq;
		public String orderDate;
		public String orderSeq;
		public String orderDetailSeq;
		public String sellerOrderCd;
		public String drmSellerSeq;
		public String rating;
		public String ebookCode;
		public String thumnailUrl;
		public String categoryNo;
		public String rentStartDate;
		public String rentEndDate;
		public String serialNumber;
		public String productType;
		public String description;
		public String publishingName;
		public String authorName;
		public String rentPeriod;
		public String language;
		public String fileSize;
		public String ebookSeq;
		/**
		 * EbookInfo refers to its own type here, so an entry may hold a nested list of further
		 * entries with the same fields at each level. Every value, including dates, rating and
		 * file size, stays a String.
		 */
		public ArrayList<EbookInfo> ebookList;
	}
	
	public ArrayList<EbookInfo> ebookList;
}
