/*
 * Keeps one static Context and uses it to write, read and delete int and string entries in the
 * SharedPreferences file named after the package, opened in private mode.
 * setUsingApplicationContext must run before any write, because the write methods use the context
 * without a null check. The read methods return the caller's default and the delete does nothing
 * while the context is unset. Every write and delete commits synchronously.
 */
package jp.co.quavilix.intentreceiveactivity;

import android.content.Context;
import android.content.SharedPreferences;

public class SchemeSharedPreferenceAccesser {
    /**
     * クエリーパラメーター等の情報を書き込むためのコンテキスト
     */
    static Context usingApplicationContext = null;

    /**
     * コンテキストの設定
     *
     * @param i_context 使用するアプリケーションコンテキスト
     */
    static void setUsingApplicationContext(Context i_context){
    	// Only the first non-null context is kept; later calls are ignored, so it stays for the
    	// life of the process.
    	if(usingApplicationContext == null){
    		usingApplicationContext = i_context;
    	}
    }
    /**
     * 整数の値をプレファレンス書き込みする。
     *
     * @param i_key　追加するデータの名称
     * @param i_value　追加するデータの値
     */
    static void writeToSharedPreferenceInt(String i_key, int i_value){
        // Each call reopens the same preferences file, so reads see values written by any of these
        // methods.
        SharedPreferences packagePrefs = usingApplicationContext.getSharedPreferences(usingApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        //コンテキストに値をセット
        SharedPreferences.Editor prefsEditor = packagePrefs.edit();
        // commit writes to storage before returning; its boolean result is not checked.
        prefsEditor.putInt(i_key, i_value);
        //コミット
        prefsEditor.commit();
    }
    /**
     * 文字列の値をプレファレンス書き込みする。
     *
     * @param i_key　追加するデータの名称
     * @param i_value　追加するデータの値
     */
    static void writeToSharedPreferenceString(String i_key, String i_value){
        SharedPreferences packagePrefs = usingApplicationContext.getSharedPreferences(usingApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        //コンテキストに値をセット
        SharedPreferences.Editor prefsEditor = packagePrefs.edit();
        prefsEditor.putString(i_key, i_value);
        //コミット
        prefsEditor.commit();
    }

    /**
     * プレファレンスデータを名称を指定して整数値で読み出す。
     *
     * @param　i_key　読み出すデータの名称
     * @param　i_defaultValue　読み出すデータが見つからなかった場合の設定値
     * @return 読み出したデータの値
     */
    static int readFromSharedPreferenceInt(String i_key, int i_defaultValue){
        if (usingApplicationContext == null) {
        } else {
            SharedPreferences packagePrefs = usingApplicationContext.getSharedPreferences(usingApplicationContext.getPackageName(), Context.MODE_PRIVATE);
            // getInt gives the default for a missing key, so the scheme flag reads 1 once stored
            // and the default otherwise. A key stored as a string here would throw
            // ClassCastException.
            i_defaultValue = packagePrefs.getInt(i_key, i_defaultValue);
        }
        return i_defaultValue;
    }
    /**
     * プレファレンスデータを名称を指定して文字列で読み出す。
     *
     * @param　i_key　読み出すデータの名称
     * @param　i_defaultValue　読み出すデータが見つからなかった場合の設定値
     * @return 読み出したデータの値
     */
    static String readFromSharedPreferenceString(String i_key, String i_defaultValue){
        if (usingApplicationContext == null) {
        } else {
            SharedPreferences packagePrefs = usingApplicationContext.getSharedPreferences(usingApplicationContext.getPackageName(), Context.MODE_PRIVATE);
            // A parameter that was absent at launch was removed, so it reads back as the given
            // default.
            i_defaultValue = packagePrefs.getString(i_key, i_defaultValue);
        }
        return i_defaultValue;
    }

    /**
     * プレファレンスデータを名称を指定して削除する。
     *
     * @param　i_key　削除するデータの名称
     */
    static void deleteFromSharedPreference(String i_key){
        // Without a context or key, nothing happens.
        if (usingApplicationContext == null || i_key == "" || i_key == null) {
        } else {
            SharedPreferences packagePrefs = usingApplicationContext.getSharedPreferences(usingApplicationContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = packagePrefs.edit();
            // Removing a key that is not present still commits without error.
            editor.remove(i_key).commit();
        }
    }
}
