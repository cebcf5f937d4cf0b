package chin.chin.adlib;

/**
 * Events from AdEventDispatcher pass the ad type as bannerId and the network as textId.
 */
interface BannerListener2 {

	void onLoaded(String bannerId);

	void onFailed(String bannerId);

	void onShown(String bannerId, String textId);

	void onClicked(String bannerId, String textId);

	void onClosed(String bannerId, String textId);

	void onFinished(String bannerId, String textId);

}
