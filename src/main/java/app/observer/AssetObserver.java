package app.observer;

/**
 * Told by AssetConfig when its error texts change and when they have been loaded from the asset.
 */
public interface AssetObserver {
	void onChange();

	void onLoaded();
}
