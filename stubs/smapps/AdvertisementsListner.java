// Stand-in for the ad SDK's listener interface, which cannot be had here: only the two methods the
// game implements for it.
package smapps;

public interface AdvertisementsListner {
	void advertisementsCallBack(int code);

	void doRepaint();
}
