/*
 * Stand-in for the zxing QR-code scanner screen (zxing.activity.CaptureActivity) that the home
 * screen's scan-to-connect tile opens. The scanner library is not served and it needs the camera,
 * a device not present here: this plain screen says so and gives back no result.
 */
package zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫码连接在此不可用");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
