// Stand-in for afinal's AjaxCallBack: the callbacks FinalHttp calls on the main thread, onStart() first,
// then one of onSuccess(response body) or onFailure(error, HTTP status or 0, message). Callers override
// only the ones they need, so all three are no-ops here.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
