// Stand-in for the Umeng update SDK's UmengUpdateListener, which no registry serves: the
// callback UmengUpdateAgent reports update checks to.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
