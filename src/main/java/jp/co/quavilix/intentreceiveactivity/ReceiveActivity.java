/*
 * Receives a custom-scheme launch and passes its data on to MainActivity through the package's
 * private shared preferences. When the intent carries a URI, the scheme name is stored as the int
 * 1. For ACTION_VIEW, the "code" and "state" query parameters are stored as strings. A 10 ms
 * delayed message then starts MainActivity and finishes this activity. The handler reaches the
 * activity only through the static mThisActivity, which onCreate sets just before posting the
 * message.
 */
package jp.co.quavilix.intentreceiveactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.quavilix.asdk.MainActivity;

/**
 * カスタムスキームのインテントを受け取るためのアクティビティ
 *
 * 受け取ったスキームとクエリーパラメーターをプレファレンスに保存し、MainActivityへ遷移する。
 */
public class ReceiveActivity extends Activity{

	/**
	 * Cleared by the handler after finishing, so a later delayed message finds null and does
	 * nothing.
	 */
	private static Activity mThisActivity;
	/**
	 * カスタムスキーム起動時のクエリーパラメータを設定
	 */
	static final String[] uriQueryParameterList = new String[]{
		"code",
		"state"
	};
	/**
	 * 10ミリ秒遅延してActivity遷移のための遅延ハンドラメッセージの設定
	 */
	private static Handler mMoveActivityHandler = new Handler(){
        public void handleMessage(Message msg){
            if(mThisActivity != null){
	            Intent i = new Intent(mThisActivity.getApplication(), MainActivity.class);
	            // The application context supplies the package for the Intent. CLEAR_TOP removes
	            // activities stacked above an existing MainActivity in that task.
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	            		Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            mThisActivity.startActivity(i);
	            mThisActivity.finish();
	            mThisActivity = null;
            }
        }
	};
	/*
	 * (非 Javadoc)
	 * 呼び出しインテントのクエリーパラメーター値をすべてプレファレンスに書き出したあと、次の遷移先アクティビティに遷移する。
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

//		Java標準機能プレファレンス機能を利用して呼び出し後の画面で使えるようにパラメーターを渡す。
        SchemeSharedPreferenceAccesser.setUsingApplicationContext(getApplicationContext());
        //呼び出されたスキームを記録
        if (getIntent().getData() != null)
            SchemeSharedPreferenceAccesser.writeToSharedPreferenceInt(getIntent().getData().getScheme(), 1);
        //送られたインテントの値をすべて保存する。
        Intent intent = getIntent();
        String action = intent.getAction();
        // The scheme above is recorded for any intent with data, but the query parameters are
        // stored only for ACTION_VIEW.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri dataUri = intent.getData();
            if (dataUri != null) {
                // クエリーパラメータの読み出し
                for(int i = 0; i < uriQueryParameterList.length ; i++){
                    // An absent parameter yields null, and putString with null removes the key, so
                    // a stale "state" from an earlier launch does not survive.
                    String tmpStr = dataUri.getQueryParameter(uriQueryParameterList[i]);
                    SchemeSharedPreferenceAccesser.writeToSharedPreferenceString(uriQueryParameterList[i], tmpStr);
                }
            }
        }
        mThisActivity = ReceiveActivity.this;
        // The message value 0 is ignored by handleMessage.
        mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
    }
    /**
     * Back is swallowed while this activity waits for the delayed switch.
     */
    @Override
    public void onBackPressed(){
        //もどるのファンクションキーだけはうけつけない。
    }
}
