/*
 * Callbacks that ResourceManager posts through its Handler while it checks, downloads and unpacks
 * resources; each stage has begin and end calls, and a load ends in finish, fail,
 * network-unavailable or error.
 */
package com.melsarix.resources;

public interface ResourceLoadingListener {

	/**
	 * order is the zero-based position of the entry among the total invalid entries being
	 * downloaded again.
	 */
	public abstract void onBeginDownloadResourceEntry(
			ManagedResources managedResources, ResourceEntry resource,
			int order, int total);

	/**
	 * ResourceManager passes 0 here; the real size arrives through onDownloadBegin.
	 */
	public abstract void onBeginDownloadResourcePackage(
			ManagedResources managedResources, long totalBytes);

	/**
	 * Amounts here and below are byte counts narrowed to int.
	 */
	public abstract void onDownloadBegin(int totalAmount);

	public abstract void onDownloadEnd(int totalAmount, int amountCompleted);

	public abstract void onDownloadProgressChanged(int amountCompleted);

	public abstract void onEndDownloadPackage(
			ManagedResources managedResources, boolean result);

	public abstract void onEndDownloadResourceEntry(
			ManagedResources managedResources, ResourceEntry resource,
			boolean result);

	public abstract void onError(ManagedResources managedResources,
			Throwable ex);

	public abstract void onFailCheckingResources(
			ManagedResources managedResources);

	public abstract void onFinishCheckingResources(
			ManagedResources managedResources);

	public abstract void onNetworkUnavailable(ManagedResources managedResources);

	public abstract void onStartCheckingResources(
			ManagedResources managedResources);

}
