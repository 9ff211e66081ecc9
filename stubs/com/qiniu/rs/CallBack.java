/* Stand-in for the cloud file store's client (not served anywhere reachable): an upload's outcome. */
package com.qiniu.rs;

public abstract class CallBack {
	public abstract void onProcess(long current, long total);

	public abstract void onSuccess(UploadCallRet ret);

	public abstract void onFailure(CallRet ret);
}
