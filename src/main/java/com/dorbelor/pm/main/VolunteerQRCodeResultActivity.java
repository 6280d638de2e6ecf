/*
 * Extends QRCodeResultActivity so scans in two prefixed JSON formats open an activity's detail
 * screen: OtherCode extracts the activity id, and getActivityInfo launches ActDetailActivity and
 * then closes this screen.
 */
package com.dorbelor.pm.main;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnodor.BaseApplication;
import com.message.ui.activity.QRCodeResultActivity;
import com.message.ui.utils.EncryptUtil;
import com.dorbelor.pm.activity.ActDetailActivity;

/*
 * description 扫描结果页面
 */
public class VolunteerQRCodeResultActivity extends QRCodeResultActivity {

    /**
     * Returns true only when the scan named an activity and navigation began; other text, or a
     * payload with a different type, returns false.
     */
    @Override
    public boolean OtherCode(String scanResult) {
        if(scanResult.startsWith("KMSG+")){
            String html=scanResult.substring(5,scanResult.length());
            // The text after the five-character "KMSG+" prefix goes through
            // EncryptUtil.decryptBASE64 before parsing, and the parsed result must be a JSON
            // object or the cast fails.
            JSONObject jsonObject = (JSONObject) JSON.parse( EncryptUtil.decryptBASE64(html));
            if(jsonObject!=null&&jsonObject.containsKey("id")){
                long id=jsonObject.getLong("id");
                if ((jsonObject!=null&&jsonObject.containsKey("type")) && jsonObject.getInteger("type")==3) {
                    getActivityInfo(id);
                    return true;
                }
            }
        }else if(scanResult.startsWith("nhva#")){
            // Everything after the first "#" is raw JSON; for example, nhva#{"t":2,"v":"15"} opens
            // activity 15.
            JSONObject jsonObject=(JSONObject)JSON.parse(scanResult.substring(scanResult.indexOf("#")+1));
            long typeId=jsonObject.getLong("t");
            String value=jsonObject.getString("v");
            if(typeId==2){
                getActivityInfo(Long.valueOf(value));
                return true;
            }
        }
        return false;
    }

    @Override
    public void getActivityInfo(long id) {
        Intent in = new Intent(VolunteerQRCodeResultActivity.this, ActDetailActivity.class);
        // The id travels as the int extra "actid", so only ids within int range arrive unchanged.
        in.putExtra("actid", (int)id);
        startActivity(in);
        this.finish();
        BaseApplication.getInstance().pushInActivity(this);
    }
}
