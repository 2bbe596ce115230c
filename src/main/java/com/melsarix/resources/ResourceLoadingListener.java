package com.melsarix.resources;

public interface ResourceLoadingListener {

	public abstract void onBeginDownloadResourceEntry(
			ManagedResources ManagedResources, ResourceEntry resource,
			int order, int total);

	public abstract void onBeginDownloadResourcePackage(
			ManagedResources ManagedResources, long totalBytes);

	public abstract void onDownloadBegin(int totalAmount);

	public abstract void onDownloadEnd(int totalAmount, int amountCompleted);

	public abstract void onDownloadProgressChanged(int amountCompleted);

	public abstract void onEndDownloadPackage(
			ManagedResources ManagedResources, boolean result);

	public abstract void onEndDownloadResourceEntry(
			ManagedResources ManagedResources, ResourceEntry resource,
			boolean result);

	public abstract void onError(ManagedResources ManagedResources,
			Throwable ex);

	public abstract void onFailCheckingResources(
			ManagedResources ManagedResources);

	public abstract void onFinishCheckingResources(
			ManagedResources ManagedResources);

	public abstract void onNetworkUnavailable(ManagedResources ManagedResources);

	public abstract void onStartCheckingResources(
			ManagedResources ManagedResources);

}
