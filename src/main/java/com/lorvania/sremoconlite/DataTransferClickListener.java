package com.lorvania.sremoconlite;

import android.content.Intent;
import android.view.View;

/**
 * Title-bar buttons of DataTransferActivity, by view id: 0 help and 1 video open the app manual
 * (no separate video link for this screen is known), 2 exits like the back key.
 */
class DataTransferClickListener implements View.OnClickListener {
    private final DataTransferActivity activity;

    DataTransferClickListener(DataTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
            case 1: {
                AppUtil.commandSent = 1;
                AppUtil.retryCount = 0;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("path", "https://vendor.example/xe/remocon/man/kmanual.html");
                intent.putExtra("title", AppUtil.getStringRes(R.string.data_transfer_title));
                activity.startActivity(intent);
                break;
            }
            case 2:
                activity.localHandler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }
}
