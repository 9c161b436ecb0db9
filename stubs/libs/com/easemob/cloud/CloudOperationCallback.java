/*
 * Stand-in for com.easemob.cloud.CloudOperationCallback of the Easemob chat SDK 2.x (not served by
 * Maven Central): the result of a file transfer.
 */
package com.easemob.cloud;

public interface CloudOperationCallback
{
	void onSuccess(String result);

	void onProgress(int progress);

	void onError(String message);
}
