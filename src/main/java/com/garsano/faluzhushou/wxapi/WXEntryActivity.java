package com.garsano.faluzhushou.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The share entry. WeChat's SDK is not in the tree, so a link is shared through the system's
 * share sheet, and this screen has nothing to handle: it closes at once.
 */
public class WXEntryActivity extends Activity {

    /**
     * An ACTION_SEND chooser carrying the title as subject and the description and link as text.
     */
    public static Intent createShareIntent(Context context, String title, String desc, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, desc + "\n" + url);
        return Intent.createChooser(send, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
