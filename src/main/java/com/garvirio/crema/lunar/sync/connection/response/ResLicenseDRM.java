package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResLicenseDRM extends ResBaseObject{
	
	/**
	 * ebook Device Id
	 */
	public String deviceId;
	/**
	 * ebook Device Type
	 */
	public String deviceType;
	/**
	 * DRM type
	 */
	public String drmType;
	/**
	 * ebook code
	 */
	public String ebookCode;
	public String orderDetailSeq;	
	public String orderSeq;
	public String purchaseListSeq;
	public String productCode;
	public String productType;
	public String rentEndDate;
	public String rentPeriod;
	public String rentStartDate;
	public String saleType;
	public String sellerOrderCd;
	public String storeId;
	
	/**
	 * user number
	 */
	public String userNo;
	public String license;
	
	/**
	 * extra object
	 */
	public String objLicense;
	/**
	 * Mapped to its own object, while objLicense above stays a String.
	 */
	public MaLicenseInfo maLicenseInfo;
	/**
	 * Holds entries of the lowercase nested class trace, not the TraceInfo types used by the other
	 * responses.
	 */
	public ArrayList<trace> traceParam;
	
	/**
	 * Non-static inner class, so an instance belongs to an enclosing ResLicenseDRM.
	 */
	public class MaLicenseInfo extends CremaJsonObject{
		/**
		 * MA ID
		 */
		public String maCid;
		
		/**
		 * MA download url
		 */
		public String maDownloadUrl;
		
		/**
		 * MA Licence ID
		 */
		public String maLicenseId;
		
		/**
		 * MA Sp ID
		 */
		public String maSpId;
	}
		
	public class trace extends CremaJsonObject{
		/**
		 * Viewer version
		 */
		public String applicationVersion;
		/**
		 * Android Device Model
		 */
		public String deviceModel;
		
		/**
		 * Viewer package
		 */
		public String packageName;
		
		/**
		 * Android OS version
		 */
		public String osVersion;
	}
}
