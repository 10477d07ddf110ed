/*
 * Base for request and response payloads whose public String fields are encrypted before sending
 * and decrypted after parsing. init passes the Base64-decoded key and IV bytes to SecurityUtil.
 * encode and decode wrap its Triple-DES CBC calls and turn a null result into an empty string.
 * encodeValues and decodeValues walk the public fields by reflection and recurse into nested
 * CremaJsonObject fields and ArrayList elements, so one call on a request or response covers the
 * whole tree.
 */
package com.garvirio.crema.lunar.sync.connection;

import android.util.Base64;

import com.garvirio.crema.module.db.TableObject;
import com.garvirio.crema.module.network.security.SecurityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 암호화 데이타 객체.
 */
public class CremaJsonObject extends TableObject{
	static byte[] _key = Base64.decode("ldHQoiJTVucrBbXRjz0QA+NmAGViOfXB".getBytes(), Base64.DEFAULT);
	static byte[] _iv = Base64.decode("a3ZnIRCNQio=".getBytes(), Base64.DEFAULT);

	public static void init() {
		SecurityUtil.setTripleDesKeyAndIV(_key, _iv);
	}

	public String encode(String str, String charset) {
		String encode = SecurityUtil.encryptTripleDesCBC(str, charset);
		return (encode != null) ? encode : "";
	}

	public String decode(String str, String charset) {
		String decode = "";
		// Null or empty input returns "" without calling SecurityUtil.
		if (str == null || str.length() == 0)
			return decode;
		
		decode = SecurityUtil.decryptTripleDesCBC(str, charset);
		return (decode != null) ? decode : "";
	}
	
	
	// 문자열 필드 값을 encrypt하여 setting.
	public void encodeValues(String charset) {
		// getFields returns only public fields, including inherited ones. Null fields fail every
		// instanceof check and are left as they are.
		Field[] fields = this.getClass().getFields();

		// Any exception ends the walk at that point and is only printed, so later fields stay
		// unprocessed. One example is an ArrayList holding elements that are not CremaJsonObject,
		// which throws a ClassCastException.
		try {
			for(Field field : fields) {
				if(field.get(this) instanceof String) {
					field.set(this, encode((String)field.get(this), charset));
				} else if(field.get(this) instanceof ArrayList) {
					for(CremaJsonObject obj : (ArrayList<CremaJsonObject>)field.get(this)) {
						obj.encodeValues(charset);
					}
				} else if(field.get(this) instanceof CremaJsonObject) {
					((CremaJsonObject)field.get(this)).encodeValues(charset);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 문자열 필드 값을 decrypt하여 setting.
	public void decodeValues(String charset) {
		try {
			for (Field field : this.getClass().getFields()) {
				if(field.get(this) instanceof String) {
					String value = (String)field.get(this);
					if(!value.equals("null")) { /* 'null' 문자열은 decrypt하지 않음 */
						// Decrypted values are trimmed. A value whose decryption returns null
						// becomes "".
						field.set(this, decode(value, charset).trim());
					}
				} else if(field.get(this) instanceof ArrayList) {
					for(CremaJsonObject obj : (ArrayList<CremaJsonObject>)field.get(this)) {
						obj.decodeValues(charset);
					}
				} else if(field.get(this) instanceof CremaJsonObject) {
					((CremaJsonObject)field.get(this)).decodeValues(charset);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
