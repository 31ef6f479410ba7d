/*
 * On confirmation, empties the result cache database synchronously inside the click callback, then
 * starts ClearCacheTask to delete cached files in the background.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

import cn.sylevan.video.client.db.ResultCacheDao;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
    ClearCacheConfirmListener(ClearCacheClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResultCacheDao dao = new ResultCacheDao(owner.activity);
        dao.clear();
        ClearCacheTask task = new ClearCacheTask(this);
        task.execute();
    }

    final ClearCacheClickListener owner;
}
