/*
 * Two tap callbacks that the purchasable button view forwards to its owner.
 */
package GUI.Layouts;

/**
 * Receives the taps of a PurchasableButtonView.
 */
public interface PurchasableButtonDelegate {
	void onAnteprimaClick();

	void onAcquistaClick();
}
