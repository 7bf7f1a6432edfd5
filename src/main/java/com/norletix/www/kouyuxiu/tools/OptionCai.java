/*
 * Posts a "cai" vote for item sid to the set_ding_cai action. The response is ignored, and I/O
 * failures are only printed.
 */
package com.norletix.www.kouyuxiu.tools;

import android.content.Context;

import java.io.IOException;

public class OptionCai extends AbsOption {

    public OptionCai(Context context,int sid,int lessonid) {
        super(context,sid,lessonid);
    }

    @Override
    public void run() {
        HttpGP httpGP = new HttpGP();
        try {
            String url = "http://www.service.example/index.php?m=android&c=android_kouyubao&a=set_ding_cai";
            // For example, sid 42 gives the body "type=cai&id=42".
            String param = "type=cai&id="+sid;
            httpGP.getStringWithPost(url,param);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
