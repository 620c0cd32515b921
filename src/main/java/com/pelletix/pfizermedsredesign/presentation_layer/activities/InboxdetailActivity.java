/*
 * Shows one inbox message passed in the "inboxData" intent extra and marks it read. The heading
 * and subheading go into text views and the body is rendered as HTML in a web view. Link taps are
 * sent to AppUtils.openUrl instead of loading in the web view. The read flag is written in a
 * background task, which onCreate starts before the message is shown.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.InboxMessage;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.ui.AppUtils;

public class InboxdetailActivity extends BaseActivity {

    private InboxMessage inboxMessage;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_inbox_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.inbox_message_title));

        Intent intent=getIntent();
        inboxMessage=intent.getParcelableExtra("inboxData");
        markAsRead(inboxMessage);
        showMessage();
    }
    /**
     * Only an unread message is changed, so reopening a message does not update its last-updated
     * time again.
     */
    private void markAsRead(final InboxMessage message)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params) {
                if(!message.isRead())
                {
                    message.setIsRead(true);
                    message.setLastUpdatedDate(System.currentTimeMillis());
                    // The change goes to the database off the main thread, and nothing waits for
                    // it to finish.
                    InboxMessageDao.updateMessage(message);
                }
                return null;
            }
        }.execute();
    }
    /**
     * Shows the message and opens its links outside the web view.
     */
    private void showMessage() {
        TextView txtHead = (TextView)  findViewById(R.id.txt_headet);
        TextView txtSubHead = (TextView)  findViewById(R.id.txt_sub_headet);
        WebView webView = (WebView)  findViewById(R.id.web_inbox_text);

        if(txtHead!=null)
        txtHead.setText(inboxMessage.getHeading());
        if(txtSubHead!=null)
        txtSubHead.setText(inboxMessage.getSubHeading());
        if (webView != null) {
            // The message text is rendered as UTF-8 HTML, as it is (not URL-encoded).
            webView.loadDataWithBaseURL(null, inboxMessage.getMessageText(), "text/html", "UTF-8", null);
            // Both shouldOverrideUrlLoading overloads are overridden, because the platform calls
            // one or the other. Each returns true so the web view never loads the link itself.
            webView.setWebViewClient(new WebViewClient() {

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    AppUtils.openUrl(InboxdetailActivity.this, request.getUrl().toString());
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    AppUtils.openUrl(InboxdetailActivity.this, url);
                    return true;
                }
            });
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                finish();
                break;
            default:
                // Unhandled items return false so other handlers may take them.
                return false;
        }

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        trackScreen("Inbox detail Screen");
    }
}
