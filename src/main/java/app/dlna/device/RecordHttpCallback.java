/*
 * HTTP callback created with the record-data manager; it prints a failure's message to standard
 * output and does nothing with a successful response.
 */
package app.dlna.device;

import com.pelvalix.mirror.dlna.http.HttpCallback;
import com.pelvalix.mirror.dlna.manager.RecordDataManager;

public class RecordHttpCallback implements HttpCallback {
    public RecordHttpCallback(RecordDataManager manager) {
    }

    @Override
    public void onFailed(Exception e) {
        System.out.println("e.getMessage() ============ "+e.getMessage());
    }

    @Override
    public void onRespnose(String response) {

    }
}
