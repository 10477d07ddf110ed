package com.garvirio.crema.module.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * SharedPrefs
 */
public class JHPreferenceManager {

	public interface EncryptionKey
	{
		boolean isEncryptionKey(String key);
	}

	public class NoEncryptionKey implements EncryptionKey
	{
		@Override
		public boolean isEncryptionKey(String key)
		{
			return false;
		}
	}

	/**
	 * The default policy matches no key, so every string is stored as given until setEncryptionKey
	 * installs another.
	 */
	private EncryptionKey _encryptionKey = new NoEncryptionKey();


    private JHPreferenceManager(){}

    private SharedPreferences _pref;
    private SharedPreferences.Editor _editor;

    private void loadSharedPreference(Context context, String fileName) {
        _pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        _editor  = _pref.edit();
    }

    private static JHPreferenceManager _instance = null;
    /**
     * Every call rebinds the one shared instance to fileName, so a reference obtained earlier then
     * reads and writes that latest file too.
     */
    public static JHPreferenceManager getInstance(Context context, String fileName){
        if(_instance == null){
            _instance = new JHPreferenceManager();
        }
        _instance.loadSharedPreference(context, fileName);
        return _instance;
     	}
    
   /**
    * Boolean 타입 값 저장
    */
    public void setBoolean(String key, boolean value) {
        _editor.putBoolean(key, value);
        _editor.commit();
    }
    
   /**
    * Boolean 타입 값 조회, 값이 없으면 false 반환
    */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    
   /**
    * Boolean 타입 값 조회, 값이 없으면 지정한 값 반환
    */
    public boolean getBoolean(String key, boolean defValue) {
        return _pref.getBoolean(key, defValue);
    }

   /**
    * Float 타입 값 저장
    */
    public void setFloat(Context context, String key, float value) {
        _editor.putFloat(key, value);
        _editor.commit();
    }

   /**
    * Float 타입 값 저장
    */
    public void setFloat(String key, float value) {
        _editor.putFloat(key, value);
        _editor.commit();
    }
    
   /**
    * Float 타입 값 null 의 경우 0.0으로 지정
    */
    public float getFloat(String key) {
        return getFloat(key, 0f);
    }
    
   /**
    * Float 타입 값 Null 의 경우 지정한 값으로 지정
    */
    public float getFloat(String key, float defValue) {
        return _pref.getFloat(key, defValue);
    }
    
   /**
    * Int 타입 값 저장
    */
    public void setInt(String key, int value){
        _editor.putInt(key, value);
        _editor.commit();
    }

   /**
    * Int 타입 null 의 경우 0 으로 지정
    */
    public int getInt(String key){
        return getInt(key, 0);
    }
    
   /**
    * Int 타입 null 의 경우 지정한 값으로 지정
    */
    public int getInt(String key, int defValue){
        return _pref.getInt(key, defValue);
    }

   /**
    * Long 타입 값 저장
    */
    public void setLong(String key, long value){
        _editor.putLong(key, value);
        _editor.commit();
    }
    
   /**
    * long 타입 값 null 의 경우 0 으로 지정
    */
    public long getLong(String key){
        return getLong(key, 0);
    }
    
   /**
    * long 타입 값 null 의 경우 지정한 값으로 지정
    */
    public long getLong(String key, int defValue){
        // The default is an int widened to long, so defaults outside the int range cannot be
        // passed here.
        return _pref.getLong(key, defValue);
    }
    

	/**
	 * Base64 of the string's default-charset bytes; DEFAULT also appends a line break, e.g. "ab"
	 * becomes "YWI=\n".
	 */
	public String encryptedString(String item) {
		return Base64.encodeToString(item.getBytes(), Base64.DEFAULT);
	}

	public String decryptedString(String item) {
		return new String(Base64.decode(item, Base64.DEFAULT));
	}

   /**
    * String 타입 값 저장
    */
    public void setString(String key, String value) {

		// For a marked key the value must be non-null, since encoding calls getBytes on it.
		if(_encryptionKey.isEncryptionKey(key)){
			value=encryptedString(value);
		}

        _editor.putString(key, value);
        _editor.commit();
    }
    
   /**
    * String 타입 값 null 의 경우 "" 으로 지정
    */
    public String getString(String key) {
        return getString(key, "");
    }
    
   /**
    * String 타입 값 null 의 경우 지정한 값으로 지정
    */
    public String getString(String key, String defValue) {
		String result=_pref.getString(key, defValue);
		// For a marked key the default also goes through decoding, so a default passed here must
		// itself be Base64 text.
		if(_encryptionKey.isEncryptionKey(key)) {
			result = decryptedString(result);
		}
        return result;
    }

   /**
    * SharedPreference 에 저장된 데이터 클리어
    */
    public void allClear(){
        // Removes every key in the file bound by the latest getInstance call.
        _editor.clear();
        _editor.commit();
    }

	public void setEncryptionKey(EncryptionKey p_key)
	{
		_encryptionKey = p_key;
	}
}
