/*
 * Single callback that a KeyboardDialog calls once per OK press with the unparsed typed text.
 */
package app.trade.keyboard.ui.listener;

/**
 * Receives the text typed on a KeyboardDialog. viewId is the field the dialog was opened for
 * (the target id given to its constructor), so one listener can serve several fields.
 */
public interface KeyboardActionListener {
	void onInputChanged(int viewId, String text);
}
