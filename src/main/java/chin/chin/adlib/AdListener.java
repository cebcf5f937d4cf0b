package chin.chin.adlib;

/**
 * Cross-promo events pass the placement and the banner id. Events from AdEventDispatcher pass the
 * ad type as the first argument and the network as the second.
 */
interface AdListener {

	void onLoaded(String bannerId);

	void onFailed(String bannerId);

	void onShown(String placement, String bannerId);

	void onClicked(String placement, String bannerId);

	void onClosed(String placement, String bannerId);

	void onFinished(String placement, String bannerId);

}
